/*
 * Answers the app's ordering API and the Braintree gateway calls from one in-memory state, and
 * every request is handled under the server's lock. handle sends /braintree/ paths to gateway and
 * all other paths to api, which turns each Fault into an ERROR reply. checkBasket prices a basket
 * against the venue file, and the payment methods later find that basket by its basketId. The
 * gateway turns card details into nonces, which addCard, getNonceFromVaultedToken and the payments
 * then use; the client token from token() carries the fingerprint that the gateway checks. Nothing
 * is persisted, so a new server starts over from the data files.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDateTime;
import java.time.YearMonth;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import static stubserver.Json.arr;
import static stubserver.Json.bool;
import static stubserver.Json.dbl;
import static stubserver.Json.num;
import static stubserver.Json.obj;
import static stubserver.Json.str;

/**
 * Stand-in for the venue's ordering server, which can't be had here, and for the Braintree
 * gateway endpoints that the Braintree Android SDK 3.15 calls through the client token's URLs.
 * A JDK-only HTTP server on the loopback address; its state (accounts, saved cards, reward
 * transactions, vouchers, priced baskets, orders, bills) lives in memory.
 * <p>
 * App API: POST /&lt;method&gt; with a JSON object; replies {"response":"OK",...} or
 * {"response":"ERROR","error":{"code","title","message",...}}. Baskets are
 * priced from the venue file the app ships; loyalty cards, rewards, vouchers, open bills, the
 * sign-up form and the gateway settings are the data files beside this class.
 * Gateway: GET /braintree/configuration, POST /braintree/v1/payment_methods/credit_cards,
 * POST /braintree/v1/payment_methods/&lt;nonce&gt;/three_d_secure/lookup and
 * POST /braintree/v1/paypal_hermes/create_payment_resource (PayPal's browser page itself is not served).
 * <p>
 * Alone: java -cp &lt;classes&gt; stubserver.StubServer &lt;port&gt; &lt;venue.json&gt; [&lt;data dir&gt;]
 */
public class StubServer {

    private static final String EMAIL = "[^@\\s]+@[^@\\s]+\\.[^@\\s]+";
    private static final String SLOT_FORMAT = "yyyy-MM-dd'T'HH:mm:ssZ";

    /** An error answer: code, title, message and the optional extra fields the app reads. */
    static final class Fault extends RuntimeException {
        final Map<String, Object> error;

        Fault(int code, String title, String message) {
            super(message);
            error = Json.of("code", code, "title", title, "message", message);
        }

        Fault field(String key, String description) {
            arr(error.computeIfAbsent("missingFields", k -> new ArrayList<>())).add(Json.of("Key", key, "Description", description));
            return this;
        }
    }

    static final class Account {
        String email, password, facebookId, loyaltyCard;
        boolean verified;
        final Map<String, Object> profile = new LinkedHashMap<>();
        final List<Card> cards = new ArrayList<>();
        final List<Object> orders = new ArrayList<>();
    }

    static final class Card {
        String token, bin, lastFour, cardType;
        int month, year;
        boolean declined, verified;

        boolean expired() {
            return YearMonth.of(year, month).isBefore(YearMonth.now());
        }
    }

    static final class Tx {
        String id, card;
        Account account;
        Map<String, Object> reward;
        int quantity;
        boolean closed;
    }

    static final class Priced {
        String id, timeslot;
        long venueId, serviceId;
        Long salesAreaId;
        double total;
        boolean paid;
        final List<Object> lines = new ArrayList<>(), voucherLines = new ArrayList<>();
        final List<String> voucherCodes = new ArrayList<>();
        final List<Tx> txs = new ArrayList<>();
    }

    private final long venueId;
    private final String currency, venueName;
    private final Map<String, Object> signUp, gateway;
    private final Map<String, Map<String, Object>> products = new HashMap<>(), portions = new HashMap<>(),
            displayRecords = new HashMap<>(), choices = new HashMap<>(), loyaltyCards = new HashMap<>(),
            rewards = new LinkedHashMap<>(), vouchers = new HashMap<>();
    private final Map<String, String> productNames = new HashMap<>();
    private final Map<String, List<Long>> portionGroups = new HashMap<>();
    private final Map<Long, String> courseNames = new HashMap<>();
    private final Map<Long, Map<String, Object>> bills = new LinkedHashMap<>();

    private final Map<String, Account> accounts = new HashMap<>(), sessions = new HashMap<>();
    private final Map<String, Card> nonces = new HashMap<>();
    private final Map<String, Tx> txs = new HashMap<>();
    private final Map<String, Priced> baskets = new HashMap<>();
    private final Set<String> fingerprints = new HashSet<>(), redeemedVouchers = new HashSet<>();
    private final Map<String, String> voucherHolds = new HashMap<>();
    private final List<Object> guestOrders = new ArrayList<>();
    private final Map<String, Fault> failures = new HashMap<>();
    private long sequence = 1000, orderNumber = 10000;

    private HttpServer server;
    private ExecutorService executor;
    private boolean verbose;

    /** Reads the venue file the app ships and the data files beside this class, from the repo root. */
    public StubServer() {
        this("src/main/assets/venue.json", "stubs/server/stubserver");
    }

    public StubServer(String venueFile, String dataDir) {
        Map<String, Object> venueData = read(Path.of(venueFile));
        Map<String, Object> venue = obj(venueData.get("venue"));
        venueId = num(venue, "id", 0);
        currency = str(venue, "currencyCode");
        venueName = str(venue, "name");
        index(venueData, "products", "productId", products);
        index(venueData, "portions", "id", portions);
        index(venueData, "displayRecords", "id", displayRecords);
        index(venueData, "choices", "id", choices);
        for (Map<String, Object> record : displayRecords.values()) {
            productNames.putIfAbsent(str(record, "aztecProductId"), str(record, "displayName"));
        }
        for (Object course : arr(venueData.get("courses"))) {
            courseNames.put(num(obj(course), "id", 0), str(obj(course), "name"));
        }
        // A portion's choice groups in sortOrder: the position is the choice lines' choiceIndex.
        Map<Long, Long> groupOfRecord = new HashMap<>();
        for (Object record : arr(venueData.get("choiceGroupDisplayRecords"))) {
            groupOfRecord.put(num(obj(record), "id", 0), num(obj(record), "choiceGroupId", 0));
        }
        List<Object> displays = new ArrayList<>(arr(venueData.get("portionChoiceGroupDisplays")));
        displays.sort((a, b) -> Long.compare(num(obj(a), "sortOrder", 0), num(obj(b), "sortOrder", 0)));
        for (Object display : displays) {
            Map<String, Object> d = obj(display);
            portionGroups.computeIfAbsent(str(d, "aztecPortionId"), k -> new ArrayList<>())
                    .add(groupOfRecord.get(num(d, "displayRecordId", 0)));
        }

        Path dir = Path.of(dataDir);
        signUp = read(dir.resolve("signup-config.json"));
        gateway = read(dir.resolve("gateway.json"));
        Map<String, Object> loyalty = read(dir.resolve("loyalty.json"));
        index(loyalty, "cards", "number", loyaltyCards);
        index(loyalty, "rewards", "rewardId", rewards);
        Map<String, Object> voucherData = read(dir.resolve("vouchers.json"));
        for (Object voucher : arr(voucherData.get("vouchers"))) {
            vouchers.put(str(obj(voucher), "voucherCode").toUpperCase(), obj(voucher));
        }
        for (Object bill : arr(read(dir.resolve("bills.json")).get("openAccounts"))) {
            bills.put(num(obj(bill), "accountId", 0), obj(bill));
        }
    }

    private static Map<String, Object> read(Path file) {
        try {
            return obj(Json.parse(Files.readString(file, StandardCharsets.UTF_8)));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static void index(Map<String, Object> data, String array, String key, Map<String, Map<String, Object>> into) {
        for (Object element : arr(data.get(array))) {
            into.put(str(obj(element), key), obj(element));
        }
    }

    /** Starts on 127.0.0.1 at the port (0 = a free one) and returns the port. */
    public synchronized int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        executor = Executors.newFixedThreadPool(4, runnable -> {
            Thread thread = new Thread(runnable, "stubserver");
            thread.setDaemon(true);
            return thread;
        });
        server.setExecutor(executor);
        server.start();
        return server.getAddress().getPort();
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
        }
    }

    /** The base URL the app's client setting takes, e.g. http://127.0.0.1:8787/ */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** For tests: the next call of this method answers this error instead of doing its work. */
    public synchronized void failNext(String method, int code, String title, String message) {
        failures.put(method, new Fault(code, title, message));
    }

    /**
     * For tests: saves a card in a registered account's vault without the Braintree flow and
     * returns its token (the card is checked as the gateway checks it).
     */
    public synchronized String saveCard(String email, String number, int month, int year) {
        Account account = accounts.get(email.toLowerCase());
        Map<String, Object> reply = new LinkedHashMap<>();
        Card card = card(Json.of("number", number, "expirationMonth", month, "expirationYear", year), reply, false);
        if (account == null || card == null) {
            throw new IllegalArgumentException(account == null ? "no account " + email : Json.write(reply));
        }
        return vault(account, card).token;
    }

    public static void main(String[] args) throws IOException {
        if (args.length < 2) {
            System.err.println("usage: StubServer <port> <venue.json> [<data dir>]");
            System.exit(2);
        }
        StubServer stub = new StubServer(args[1], args.length > 2 ? args[2] : "stubs/server/stubserver");
        stub.verbose = true;
        int port = stub.start(Integer.parseInt(args[0]));
        System.out.println("stubserver: ordering API and gateway on http://127.0.0.1:" + port + "/");
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        Object reply;
        try {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String host = exchange.getRequestHeaders().getFirst("Host");
            // URLs in tokens and in the configuration are built from the Host header the client
            // sent, so they point at the address by which the client reached the server.
            String base = "http://" + (host != null ? host : "127.0.0.1:" + server.getAddress().getPort()) + "/";
            String path = exchange.getRequestURI().getPath();
            // All state is read and changed under this lock, so the four pool threads run requests
            // one at a time.
            synchronized (this) {
                if (path.startsWith("/braintree/")) {
                    Map<String, Object> out = new LinkedHashMap<>();
                    status = gateway(path.substring("/braintree/".length()), exchange.getRequestURI().getRawQuery(), body, base, out);
                    reply = out;
                } else {
                    reply = api(path.substring(1), body, base);
                }
            }
            if (verbose) {
                System.out.println(exchange.getRequestMethod() + " " + path + " " + body + "\n  -> " + status + " " + Json.write(reply));
            }
        } catch (RuntimeException e) {
            // api catches its own exceptions, so this catch is reached only by a runtime failure
            // in a gateway call or while reading the request. App methods answer 200 even for
            // errors, which they carry in the body.
            status = 500;
            reply = Json.of("error", Json.of("message", String.valueOf(e)));
        }
        byte[] out = Json.write(reply).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, out.length);
        exchange.getResponseBody().write(out);
        exchange.close();
    }

    private Map<String, Object> api(String method, String body, String base) {
        try {
            Map<String, Object> p = body.isBlank() ? new LinkedHashMap<>() : obj(Json.parse(body));
            // A queued failure is taken only after the body has parsed. A request whose body fails
            // to parse answers code -100 and leaves the failure queued for the next call of that
            // method.
            Fault failure = failures.remove(method);
            if (failure != null) {
                throw failure;
            }
            return call(method, p, base);
        } catch (Fault f) {
            return Json.of("response", "ERROR", "error", f.error);
        } catch (RuntimeException e) {
            return Json.of("response", "ERROR", "error", Json.of("code", -100, "title", "Bad request", "message", String.valueOf(e)));
        }
    }

    private Map<String, Object> call(String method, Map<String, Object> p, String base) {
        switch (method) {
            case "checkBasket": return checkBasket(p, base);
            case "getBraintreeToken": site(p); return ok("braintreeToken", token(base));
            case "checkVoucher": return checkVoucher(p);
            case "voidVoucher": return voidVoucher(p);
            case "getTimeslots": return timeslots(p);
            case "userGetRewards": return rewards(p);
            case "debitLoyaltySiteReward": return debit(p);
            case "creditLoyaltySiteReward": return credit(p);
            case "getSignUpConfig": return ok("register", signUp.get("register"), "editUser", signUp.get("editUser"),
                    "linkLoyaltyAccount", signUp.get("linkLoyaltyAccount"));
            case "registerUser": return register(p);
            case "loginUser": return login(p);
            case "updateUser": return update(p);
            case "verifyLoyaltyCard": return verifyLoyalty(p);
            case "resetLoyaltyPin": return resetPin(p);
            case "getCards": return cards(p);
            case "addCard": return addCard(p);
            case "removeCard": return removeCard(p);
            case "getNonceFromVaultedToken": return vaultedNonce(p);
            case "makeBrainTreePayment": return pay(p);
            case "makeBrainTreePayMyBillPayment": return payBill(p);
            case "getUserOrders": return ok("orders", account(p).orders);
            case "getOpenAccount": return openAccount(p);
            case "retrieveBill": return bill(p);
            default: throw new Fault(-1, "Unknown method", "The server has no method " + method + ".");
        }
    }

    private static Map<String, Object> ok(Object... keyValues) {
        Map<String, Object> reply = Json.of("response", "OK");
        reply.putAll(Json.of(keyValues));
        return reply;
    }

    private long site(Map<String, Object> p) {
        if (num(p, "siteId", venueId) != venueId) {
            throw new Fault(-100, "Unknown venue", "This server serves venue " + venueId + " only.");
        }
        return venueId;
    }

    private Account account(Map<String, Object> p) {
        String token = str(p, "authToken");
        Account account = token == null ? null : sessions.get(token);
        if (account == null) {
            throw new Fault(-503, "Session expired", "Please sign in again.");
        }
        return account;
    }

    private String id(String prefix) {
        return prefix + (++sequence) + UUID.randomUUID().toString().substring(0, 8);
    }

    private static double round(double amount) {
        return Math.round(amount * 100) / 100.0;
    }

    private static boolean blank(Object value) {
        return value == null || value.toString().trim().isEmpty();
    }

    // ---------------------------------------------------------------- pricing

    private Map<String, Object> checkBasket(Map<String, Object> p, String base) {
        Priced basket = new Priced();
        basket.venueId = site(p);
        basket.serviceId = num(p, "serviceId", 1);
        basket.salesAreaId = p.get("salesAreaId") == null ? null : num(p, "salesAreaId", -1);
        basket.timeslot = str(p, "timeslot");
        if (basket.serviceId == 2 && !isFutureSlot(basket.timeslot)) {
            throw new Fault(-204, "Collection time", "The collection time is no longer available. Please choose another one.");
        }
        double remaining = 0;
        for (Object line : arr(p.get("lines"))) {
            Map<String, Object> in = obj(line), out = new LinkedHashMap<>();
            remaining += priceLine(in, out) * num(in, "quantity", 1);
            basket.lines.add(out);
        }
        remaining = round(remaining);

        // Rewards first, then discount vouchers, then payment vouchers; what a voucher can't use is forfeited.
        List<Object> loyaltyLines = new ArrayList<>();
        for (Object line : arr(p.get("loyaltyLines"))) {
            Tx tx = txs.get(str(obj(line), "transactionId"));
            if (tx == null || tx.closed || tx.quantity <= 0) {
                continue;
            }
            remaining -= Math.min(remaining, dbl(tx.reward, "value", 0) * tx.quantity);
            basket.txs.add(tx);
            loyaltyLines.add(Json.of("transactionId", tx.id, "quantity", tx.quantity, "rewardId", str(tx.reward, "rewardId"),
                    "metaData", Json.of("name", str(tx.reward, "displayName"))));
        }
        List<Map<String, Object>> applied = new ArrayList<>();
        for (Object line : arr(p.get("voucherLines"))) {
            applied.add(voucher(str(obj(line), "voucherCode"), null));
        }
        applied.sort((a, b) -> Boolean.compare("payment".equals(a.get("type")), "payment".equals(b.get("type"))));
        double forfeit = 0;
        for (Map<String, Object> voucher : applied) {
            double amount = Math.min(dbl(voucher, "amount", 0), remaining);
            remaining -= amount;
            forfeit += dbl(voucher, "amount", 0) - amount;
            basket.voucherLines.add(voucherLine(voucher, round(amount)));
            basket.voucherCodes.add(str(voucher, "voucherCode").toUpperCase());
        }
        basket.id = id("B");
        basket.total = round(remaining);
        baskets.put(basket.id, basket);
        Map<String, Object> reply = ok("basketId", basket.id, "basketTotal", basket.total, "braintreeToken", token(base),
                "lines", basket.lines, "voucherLines", basket.voucherLines, "loyaltyLines", loyaltyLines);
        if (forfeit > 0.004) {
            reply.put("forfeitAmount", round(forfeit));
        }
        return reply;
    }

    /** Fills the priced echo of a product line and answers its unit price (portion plus choices). */
    private double priceLine(Map<String, Object> in, Map<String, Object> out) {
        String ingredient = str(in, "ingredientId");
        long portionId = num(in, "portionTypeId", 1);
        Map<String, Object> product = products.get(ingredient), portion = portions.get(ingredient + "/" + portionId);
        if (product == null || portion == null || bool(product, "isOutOfStock") || bool(portion, "isOutOfStock")) {
            throw unavailable(ingredient);
        }
        echo(in, out, "id", "menuId");
        out.put("ingredientId", num(in, "ingredientId", 0));
        echo(in, out, "courseId");
        out.put("portionTypeId", portionId);
        out.put("quantity", num(in, "quantity", 1));
        echo(in, out, "displayRecordId");
        Map<String, Object> record = displayRecords.get(ingredient + "/" + str(in, "displayRecordId"));
        out.put("eposName", str(product, "eposName"));
        out.put("name", record != null ? str(record, "displayName") : str(product, "eposName"));
        double unit = dbl(portion, "price", 0);
        List<Long> groups = portionGroups.getOrDefault(str(portion, "id"), new ArrayList<>());
        List<Object> choiceLines = new ArrayList<>();
        for (Object line : arr(in.get("choiceLines"))) {
            Map<String, Object> choiceIn = obj(line), choiceOut = new LinkedHashMap<>();
            unit += priceChoice(choiceIn, choiceOut, groups);
            choiceLines.add(choiceOut);
        }
        out.put("tariffPrice", round(unit));
        if (!choiceLines.isEmpty()) {
            out.put("choiceLines", choiceLines);
        }
        return unit;
    }

    /** A choice line must name a choice of the group at its index in the portion; a taken-off default costs nothing. */
    private double priceChoice(Map<String, Object> in, Map<String, Object> out, List<Long> groups) {
        String ingredient = str(in, "ingredientId");
        int index = (int) num(in, "choiceIndex", -1);
        long group = num(in, "choiceId", -1);
        Map<String, Object> choice = choices.get(ingredient + "/" + index + "/" + str(in, "displayRecordId"));
        Map<String, Object> product = products.get(ingredient);
        if (choice == null || product == null || bool(product, "isOutOfStock") || index < 0 || index >= groups.size()
                || groups.get(index) != group || num(choice, "choiceGroupId", 0) != group) {
            throw unavailable(ingredient);
        }
        long quantity = num(in, "quantity", 1);
        double price = quantity > 0 ? dbl(choice, "supplementPrice", 0) : 0;
        echo(in, out, "id");
        out.put("ingredientId", num(in, "ingredientId", 0));
        out.put("portionTypeId", num(in, "portionTypeId", 1));
        out.put("quantity", quantity);
        out.put("choiceIndex", index);
        out.put("choiceId", group);
        echo(in, out, "displayRecordId");
        Map<String, Object> record = displayRecords.get(str(choice, "displayRecordUId"));
        out.put("name", record != null ? str(record, "displayName") : str(product, "eposName"));
        out.put("tariffPrice", round(price));
        return price;
    }

    private static void echo(Map<String, Object> in, Map<String, Object> out, String... keys) {
        for (String key : keys) {
            if (in.get(key) != null) {
                out.put(key, in.get(key));
            }
        }
    }

    private Fault unavailable(String ingredient) {
        String name = productNames.getOrDefault(ingredient, "An item");
        Fault fault = new Fault(-216, "Product Unavailable", name + " is not available at the moment. It has been taken out of your basket.");
        fault.error.put("ingredientId", ingredient != null && ingredient.matches("-?\\d+") ? Long.parseLong(ingredient) : -1L);
        return fault;
    }

    private static boolean isFutureSlot(String slot) {
        for (String format : new String[] {SLOT_FORMAT, "yyyy-MM-dd'T'HH:mm:ssXXX"}) {
            try {
                return slot != null && new SimpleDateFormat(format).parse(slot).after(new Date());
            } catch (ParseException e) {
                // try the next form
            }
        }
        return false;
    }

    private Map<String, Object> timeslots(Map<String, Object> p) {
        site(p);
        long quarter = 15 * 60 * 1000L;
        long first = (System.currentTimeMillis() / quarter + 3) * quarter;
        List<Object> slots = new ArrayList<>();
        SimpleDateFormat format = new SimpleDateFormat(SLOT_FORMAT);
        for (int i = 0; i < 12; i++) {
            slots.add(format.format(new Date(first + i * quarter)));
        }
        return ok("timeslots", slots);
    }

    // ---------------------------------------------------------------- vouchers

    /**
     * The voucher of a code, refused when unknown (-302), expired or used up (-993). A check for a
     * basket holds a single-use voucher for it until it is voided or paid (-993 for other baskets).
     */
    private Map<String, Object> voucher(String code, String basket) {
        String key = code == null ? "" : code.trim().toUpperCase();
        Map<String, Object> voucher = vouchers.get(key);
        if (voucher == null) {
            throw new Fault(-302, "Voucher Error", "The voucher code " + code + " is not valid.");
        }
        String expires = str(voucher, "expires");
        if (redeemedVouchers.contains(key) || (expires != null && LocalDateTime.parse(expires).isBefore(LocalDateTime.now()))) {
            throw new Fault(-993, "Voucher Error", "The voucher " + code + " has expired or has already been used.");
        }
        String holder = basket == null || !bool(voucher, "singleUse") ? basket : voucherHolds.putIfAbsent(key, basket);
        if (holder != null && !holder.equals(basket)) {
            throw new Fault(-993, "Voucher Error", "The voucher " + code + " is in use in another basket.");
        }
        return voucher;
    }

    private Map<String, Object> checkVoucher(Map<String, Object> p) {
        site(p);
        Map<String, Object> reply = ok();
        reply.putAll(voucherLine(voucher(str(p, "voucherCode"), String.valueOf(p.get("basketId"))), null));
        return reply;
    }

    private static Map<String, Object> voucherLine(Map<String, Object> voucher, Double amount) {
        return Json.of("voucher", Json.of("voucherCode", voucher.get("voucherCode"), "name", voucher.get("name"), "type", voucher.get("type"),
                "amount", dbl(voucher, "amount", 0)), "Amount", amount != null ? amount : dbl(voucher, "amount", 0));
    }

    private Map<String, Object> voidVoucher(Map<String, Object> p) {
        site(p);
        String key = String.valueOf(str(p, "voucherCode")).trim().toUpperCase();
        if (!vouchers.containsKey(key)) {
            throw new Fault(-302, "Voucher Error", "The voucher code " + str(p, "voucherCode") + " is not valid.");
        }
        voucherHolds.remove(key);
        return ok();
    }

    // ---------------------------------------------------------------- rewards

    /** The signed-in account whose loyalty card has been verified with its PIN (-992 otherwise). */
    private Account loyalAccount(Map<String, Object> p) {
        site(p);
        Account account = account(p);
        if (account.loyaltyCard == null || !account.verified) {
            throw new Fault(-992, "Loyalty account not verified", "Please verify your loyalty card to use your rewards.");
        }
        return account;
    }

    private long balance(String card, Map<String, Object> reward) {
        Map<String, Object> balances = obj(loyaltyCards.get(card).get("balances"));
        return num(balances, str(reward, "rewardId"), bool(reward, "isUnlimited") ? 1 : 0);
    }

    private void changeBalance(String card, Map<String, Object> reward, long change) {
        if (!bool(reward, "isUnlimited")) {
            Map<String, Object> balances = obj(loyaltyCards.get(card).computeIfAbsent("balances", k -> new LinkedHashMap<>()));
            balances.put(str(reward, "rewardId"), balance(card, reward) + change);
        }
    }

    private Map<String, Object> rewards(Map<String, Object> p) {
        Account account = loyalAccount(p);
        List<Object> list = new ArrayList<>();
        for (Map<String, Object> reward : rewards.values()) {
            list.add(Json.of("id", reward.get("id"), "rewardId", reward.get("rewardId"), "displayName", reward.get("displayName"),
                    "displayDescription", reward.get("displayDescription"), "costType", reward.get("costType"), "type", reward.get("type"),
                    "price", dbl(reward, "price", 0), "percent", dbl(reward, "percent", 0), "cost", dbl(reward, "cost", 0),
                    "displayReward", bool(reward, "displayReward"), "isUnlimited", bool(reward, "isUnlimited"),
                    "balance", (double) balance(account.loyaltyCard, reward), "availableToDate", reward.get("availableToDate")));
        }
        return ok("rewards", list);
    }

    /** Debits the card up to the quantity now in the basket, in a new or the given transaction. */
    private Map<String, Object> debit(Map<String, Object> p) {
        Account account = loyalAccount(p);
        Map<String, Object> reward = rewards.get(str(p, "rewardId"));
        int quantity = (int) num(p, "quantity", 1);
        if (reward == null || quantity < 1) {
            throw new Fault(-100, "Rewards", "This reward can't be redeemed.");
        }
        String txId = str(p, "transactionId");
        Tx tx = txId == null ? null : txs.get(txId);
        if (txId != null && (tx == null || tx.closed || tx.account != account)) {
            throw new Fault(-422, "Rewards", "Redemption of rewards is unavailable for this basket.");
        }
        int more = quantity - (tx == null ? 0 : tx.quantity);
        long balance = balance(account.loyaltyCard, reward);
        if (!bool(reward, "isUnlimited") && more > balance) {
            throw new Fault(-420, "Rewards", "You have " + balance + " of " + str(reward, "displayName") + " left.");
        }
        if (tx == null) {
            tx = new Tx();
            tx.id = id("T");
            tx.account = account;
            tx.card = account.loyaltyCard;
            tx.reward = reward;
            txs.put(tx.id, tx);
        }
        changeBalance(tx.card, reward, -more);
        tx.quantity = quantity;
        return ok("transactionId", tx.id);
    }

    /** Gives rewards of a transaction back to the card: -421 when nothing is left to give, -422 when it was paid or is unknown. */
    private Map<String, Object> credit(Map<String, Object> p) {
        site(p);
        Account account = account(p);
        Tx tx = txs.get(str(p, "transactionId"));
        if (tx == null || tx.closed || tx.account != account) {
            throw new Fault(-422, "Rewards", "Redemption of rewards is unavailable for this transaction.");
        }
        if (tx.quantity <= 0) {
            throw new Fault(-421, "Rewards", "This reward has already been given back.");
        }
        long quantity = num(p, "quantity", tx.quantity);
        int back = (int) (quantity > 0 && quantity < tx.quantity ? quantity : tx.quantity);
        tx.quantity -= back;
        changeBalance(tx.card, tx.reward, back);
        return ok();
    }

    // ---------------------------------------------------------------- accounts

    private Map<String, Object> session(Account account, String token) {
        Map<String, Object> user = new LinkedHashMap<>(account.profile);
        user.put("email", account.email);
        user.put("loyalty_card", account.loyaltyCard == null ? "" : account.loyaltyCard);
        return ok("authToken", token, "user", user, "loyaltyCode", account.loyaltyCard == null ? "" : account.loyaltyCard);
    }

    private String signIn(Account account) {
        String token = id("S") + UUID.randomUUID();
        sessions.put(token, account);
        return token;
    }

    /** Required fields of a sign-up config list that are missing, and a malformed e-mail, as field errors. */
    private void checkFields(String list, Map<String, Object> user, boolean passwordOptional, Fault fault) {
        for (Object element : arr(signUp.get(list))) {
            Map<String, Object> field = obj(element);
            String name = str(field, "name");
            if (bool(field, "required") && !bool(field, "disabled") && blank(user.get(name))
                    && !(passwordOptional && "password".equals(name))) {
                fault.field(name, str(field, "label") + " is required.");
            }
        }
        if (!blank(user.get("email")) && !str(user, "email").trim().matches(EMAIL)) {
            fault.field("email", "Please enter a valid e-mail address.");
        }
        if (fault.error.containsKey("missingFields")) {
            throw fault;
        }
    }

    private Account cardOwner(String card) {
        for (Account account : accounts.values()) {
            if (card.equals(account.loyaltyCard)) {
                return account;
            }
        }
        return null;
    }

    private static void setProfile(Account account, Map<String, Object> user) {
        for (Map.Entry<String, Object> field : user.entrySet()) {
            if (!field.getKey().endsWith("password") && !field.getKey().equals("email") && !field.getKey().equals("loyalty_card")) {
                account.profile.put(field.getKey(), field.getValue());
            }
        }
    }

    private Map<String, Object> register(Map<String, Object> p) {
        Map<String, Object> user = obj(p.get("user"));
        String facebookId = str(p, "facebook_user_id");
        checkFields("register", user, facebookId != null, new Fault(-300, "Registration failed", "Please check the highlighted fields."));
        String email = str(user, "email").trim();
        if (accounts.containsKey(email.toLowerCase())) {
            throw new Fault(-301, "Registration failed", "This e-mail address is already registered.")
                    .field("email", "This e-mail address is already registered.");
        }
        String card = blank(user.get("loyalty_card")) ? null : str(user, "loyalty_card").trim();
        if (card != null && (!loyaltyCards.containsKey(card) || cardOwner(card) != null)) {
            throw new Fault(-300, "Registration failed", "Please check the highlighted fields.")
                    .field("loyalty_card", "This loyalty card can't be used.");
        }
        Account account = new Account();
        account.email = email;
        account.password = str(user, "password");
        account.facebookId = facebookId;
        account.loyaltyCard = card;
        setProfile(account, user);
        accounts.put(email.toLowerCase(), account);
        return session(account, signIn(account));
    }

    /** By e-mail and password, or by Facebook user id (a Facebook user object without a password). */
    private Map<String, Object> login(Map<String, Object> p) {
        String password = str(p, "password"), facebookId = str(p, "id");
        Account account = null;
        if (password != null) {
            account = accounts.get(String.valueOf(str(p, "email")).trim().toLowerCase());
            account = account != null && password.equals(account.password) ? account : null;
        } else if (facebookId != null) {
            for (Account candidate : accounts.values()) {
                account = facebookId.equals(candidate.facebookId) ? candidate : account;
            }
        }
        if (account == null) {
            throw new Fault(-310, "Login failed", password != null ? "The e-mail address or password is wrong."
                    : "No account is registered for this Facebook user.");
        }
        return session(account, signIn(account));
    }

    private Map<String, Object> update(Map<String, Object> p) {
        Account account = account(p);
        Map<String, Object> user = obj(p.get("user"));
        checkFields("editUser", user, true, new Fault(-300, "Update failed", "Please check the highlighted fields."));
        if (!blank(user.get("password")) || !blank(user.get("existing_password"))) {
            if (!String.valueOf(user.get("existing_password")).equals(account.password)) {
                throw new Fault(-311, "Update failed", "The current password is wrong.")
                        .field("existing_password", "The current password is wrong.");
            }
            if (blank(user.get("password"))) {
                throw new Fault(-300, "Update failed", "Please enter a new password.").field("password", "Please enter a new password.");
            }
            account.password = str(user, "password");
        }
        setProfile(account, user);
        return session(account, str(p, "authToken"));
    }

    private Map<String, Object> verifyLoyalty(Map<String, Object> p) {
        Account account = account(p);
        String number = blank(p.get("loyalty_card")) ? "" : str(p, "loyalty_card").trim();
        Map<String, Object> card = loyaltyCards.get(number);
        if (card == null || (cardOwner(number) != null && cardOwner(number) != account)) {
            throw new Fault(-320, "Loyalty card", "This loyalty card can't be linked to your account.")
                    .field("loyalty_card", "Unknown or already linked loyalty card.");
        }
        if (!str(card, "pin").equals(str(p, "pin"))) {
            throw new Fault(-320, "Loyalty card", "The PIN is wrong.").field("pin", "The PIN is wrong.");
        }
        account.loyaltyCard = number;
        account.verified = true;
        return ok("message", "Your " + str(card, "name") + " card is now linked to your account.", "loyaltyCode", number);
    }

    private Map<String, Object> resetPin(Map<String, Object> p) {
        String number = blank(p.get("loyalty_card")) ? "" : str(p, "loyalty_card").trim();
        if (!loyaltyCards.containsKey(number)) {
            throw new Fault(-320, "Loyalty card", "We could not find this loyalty card.").field("loyalty_card", "Unknown loyalty card.");
        }
        return ok("message", "Your PIN has been sent to the e-mail address registered for the card ending "
                + number.substring(Math.max(0, number.length() - 4)) + ".");
    }

    // ---------------------------------------------------------------- saved cards

    private static Map<String, Object> cardJson(Card card) {
        return Json.of("token", card.token, "cardType", card.cardType, "lastFourDigits", card.lastFour, "isExpired", card.expired(),
                "expirationMonth", card.month, "expirationYear", card.year);
    }

    private Card vault(Account account, Card card) {
        for (Card saved : account.cards) {
            if (saved.bin.equals(card.bin) && saved.lastFour.equals(card.lastFour) && saved.month == card.month && saved.year == card.year) {
                return saved;
            }
        }
        card.token = id("card_");
        account.cards.add(card);
        return card;
    }

    private Card savedCard(Account account, String token) {
        for (Card card : account.cards) {
            if (card.token.equals(token)) {
                return card;
            }
        }
        return null;
    }

    private Map<String, Object> cards(Map<String, Object> p) {
        site(p);
        Account account = account(p);
        if (account.cards.isEmpty()) {
            throw new Fault(-968, "No saved cards", "You have no saved payment cards.");
        }
        List<Object> list = new ArrayList<>();
        for (Card card : account.cards) {
            list.add(cardJson(card));
        }
        return ok("cards", list);
    }

    /** Saves the card behind a nonce; the nonce stays usable for one payment. */
    private Map<String, Object> addCard(Map<String, Object> p) {
        site(p);
        Account account = account(p);
        Card card = nonces.get(str(p, "nonce"));
        if (card == null) {
            throw new Fault(-212, "Card not saved", "The card details have expired. Please enter the card again.");
        }
        return ok("card", cardJson(vault(account, card)));
    }

    private Map<String, Object> removeCard(Map<String, Object> p) {
        site(p);
        Account account = account(p);
        Card card = savedCard(account, str(p, "token"));
        account.cards.remove(card);
        return ok("success", card != null, "message", card != null ? "The card has been removed." : "The card was not found.");
    }

    private Map<String, Object> vaultedNonce(Map<String, Object> p) {
        Card card = savedCard(account(p), str(p, "token"));
        if (card == null) {
            throw new Fault(-968, "Saved card", "This saved card was not found.");
        }
        String nonce = id("tokencc_");
        nonces.put(nonce, card);
        return ok("nonce", nonce);
    }

    // ---------------------------------------------------------------- payments and orders

    /** Takes the payment through the nonce, a saved card or, for nothing to pay, none; -212 when refused. */
    private String charge(Account account, Map<String, Object> p, double amount) {
        String nonce = str(p, "nonce"), token = str(p, "vaultedToken");
        Card card;
        if (nonce != null) {
            // The nonce is removed before the card is checked, so after a decline or an expired
            // card the same nonce answers as unknown.
            card = nonces.remove(nonce);
        } else if (token != null) {
            card = account == null ? null : savedCard(account, token);
        } else if (amount < 0.005) {
            return "";
        } else {
            throw new Fault(-212, "Payment declined", "A payment method is needed for " + currency + " " + String.format("%.2f", amount) + ".");
        }
        if (card == null || card.declined || card.expired()) {
            throw new Fault(-212, "Payment declined", card == null ? "The payment method is unknown or has been used already."
                    : card.declined ? "The card was declined by the bank." : "The card has expired.");
        }
        return card.cardType + " ending " + card.lastFour;
    }

    private Map<String, Object> pay(Map<String, Object> p) {
        site(p);
        String token = str(p, "authToken");
        Account account = token == null ? null : sessions.get(token);
        Priced basket = baskets.get(str(p, "basketId"));
        if (basket == null || basket.paid) {
            throw new Fault(-100, "Basket", basket == null ? "Please check your basket again." : "This basket has been paid already.");
        }
        String email = account != null ? account.email : str(p, "email");
        if (blank(email) || !email.trim().matches(EMAIL)) {
            throw new Fault(-300, "E-mail", "Please enter a valid e-mail address.").field("email", "Please enter a valid e-mail address.");
        }
        double tip = round(dbl(p, "tip", 0)), amount = round(basket.total + tip);
        String paidBy = charge(account, p, amount);

        basket.paid = true;
        for (String code : basket.voucherCodes) {
            voucherHolds.remove(code);
            if (bool(vouchers.get(code), "singleUse")) {
                redeemedVouchers.add(code);
            }
        }
        List<Object> lines = new ArrayList<>(basket.lines);
        for (Tx tx : basket.txs) {
            tx.closed = true;
            lines.add(Json.of("loyaltyTransactionId", tx.id, "rewardId", tx.reward.get("rewardId"), "quantity", tx.quantity,
                    "name", tx.reward.get("displayName"), "itemPrice", dbl(tx.reward, "value", 0), "itemDiscountPercent", 0.0,
                    "ingredientId", num(tx.reward, "id", 0), "aztecId", tx.reward.get("rewardId")));
        }
        String reference = "MOA-" + UUID.randomUUID().toString().substring(0, 8).toUpperCase();
        Map<String, Object> order = Json.of("basketId", basket.id, "basketTotal", basket.total, "grandTotal", amount, "tip", tip);
        String table = str(p, "tableNumber");
        if (table != null && table.trim().matches("\\d{1,9}")) {
            order.put("tableNumber", Long.parseLong(table.trim()));
        }
        if (basket.serviceId == 2 && basket.timeslot != null) {
            order.put("timeSlot", basket.timeslot);
        }
        if (basket.salesAreaId != null) {
            order.put("salesAreaId", basket.salesAreaId);
        }
        order.putAll(Json.of("orderTimestamp", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new Date()), "moaOrderIdentifier", reference,
                "accountNumber", ++orderNumber, "venueId", basket.venueId, "paidBy", paidBy, "email", email.trim(),
                "basket", lines, "voucherLines", basket.voucherLines));
        (account != null ? account.orders : guestOrders).add(0, order);
        return ok("success", false, "accountNumber", String.valueOf(orderNumber), "uniqueReference", reference);
    }

    private Map<String, Object> openAccount(Map<String, Object> p) {
        site(p);
        long table = num(p, "tableNumber", -1);
        for (Map<String, Object> bill : bills.values()) {
            if (num(bill, "tableNumber", 0) == table) {
                return ok("accountId", bill.get("accountId"), "tableNumber", table);
            }
        }
        throw new Fault(-330, "Pay my bill", "Table " + table + " has no open bill.");
    }

    private Map<String, Object> knownBill(long accountId) {
        Map<String, Object> bill = bills.get(accountId);
        if (bill == null) {
            throw new Fault(-331, "Pay my bill", "We couldn't find the bill " + accountId + ".");
        }
        return bill;
    }

    private static double billTotal(Map<String, Object> bill) {
        double total = 0;
        for (Object item : arr(bill.get("items"))) {
            total += dbl(obj(item), "price", 0) * num(obj(item), "quantity", 1);
        }
        return round(total);
    }

    private Map<String, Object> bill(Map<String, Object> p) {
        site(p);
        Map<String, Object> bill = knownBill(num(p, "accountId", -1));
        List<Object> items = new ArrayList<>();
        for (Object element : arr(bill.get("items"))) {
            Map<String, Object> item = obj(element);
            long course = num(item, "courseId", 0), quantity = num(item, "quantity", 1);
            items.add(Json.of("id", item.get("id"), "courseId", course, "courseName", courseNames.getOrDefault(course, ""),
                    "name", item.get("name"), "quantity", quantity, "price", round(dbl(item, "price", 0) * quantity)));
        }
        double total = billTotal(bill);
        return ok("accountId", bill.get("accountId"), "tableNumber", bill.get("tableNumber"), "accountTotal", total,
                "outstandingBalanceToPay", round(Math.max(0, total - dbl(bill, "paid", 0))), "items", items);
    }

    /** Pays (part of) a table's bill; the amount is taken off its outstanding balance. */
    private Map<String, Object> payBill(Map<String, Object> p) {
        site(p);
        Map<String, Object> bill = knownBill(num(p, "accountNumber", -1));
        double outstanding = round(billTotal(bill) - dbl(bill, "paid", 0)), amount = round(dbl(p, "amount", 0));
        if (amount <= 0 || amount > outstanding + 0.004) {
            throw new Fault(-212, "Payment declined", outstanding <= 0 ? "This bill has been paid already."
                    : "The amount to pay must be more than nothing and at most " + String.format("%.2f", outstanding) + ".");
        }
        String token = str(p, "authToken");
        charge(token == null ? null : sessions.get(token), p, round(amount + dbl(p, "tip", 0)));
        bill.put("paid", round(dbl(bill, "paid", 0) + amount));
        return ok("success", true, "accountNumber", String.valueOf(bill.get("accountId")),
                "uniqueReference", "PMB-" + UUID.randomUUID().toString().substring(0, 8).toUpperCase());
    }

    // ---------------------------------------------------------------- Braintree gateway

    /** The client token: Base64 of one JSON that is both the client token and the gateway configuration. */
    private String token(String base) {
        // Each call issues a new fingerprint and none is ever dropped, so every token handed out
        // stays valid at the gateway until the server stops.
        String fingerprint = id("fp_");
        fingerprints.add(fingerprint);
        Map<String, Object> token = configuration(base);
        token.put("authorizationFingerprint", fingerprint);
        token.put("configUrl", base + "braintree/configuration");
        return Base64.getEncoder().encodeToString(Json.write(token).getBytes(StandardCharsets.UTF_8));
    }

    private Map<String, Object> configuration(String base) {
        return Json.of("clientApiUrl", base + "braintree", "assetsUrl", base + "braintree", "environment", gateway.get("environment"),
                "merchantId", gateway.get("merchantId"), "challenges", gateway.get("challenges"),
                "creditCards", Json.of("supportedCardTypes", gateway.get("supportedCardTypes")),
                "threeDSecureEnabled", bool(gateway, "threeDSecureEnabled"), "paypalEnabled", bool(gateway, "paypalEnabled"),
                // PayPal's "offline" environment; the checkout page it sends the buyer to is not served here.
                "paypal", Json.of("displayName", venueName, "clientId", "paypal-stub-client", "environment", "offline",
                        "currencyIsoCode", currency, "privacyUrl", base + "paypal/privacy", "userAgreementUrl", base + "paypal/terms",
                        "touchDisabled", true));
    }

    /**
     * The fingerprint and other fields may come in the JSON body or in the query string, and a
     * query pair overwrites a body key of the same name.
     */
    private int gateway(String path, String query, String body, String base, Map<String, Object> out) {
        Map<String, Object> p = body.isBlank() ? new LinkedHashMap<>() : obj(Json.parse(body));
        for (String pair : query == null ? new String[0] : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                p.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        if (!fingerprints.contains(str(p, "authorizationFingerprint"))) {
            out.put("error", Json.of("message", "Authorization fingerprint is invalid"));
            return 401;
        }
        if (path.equals("configuration")) {
            out.putAll(configuration(base));
            return 200;
        }
        // The nonce is kept in memory with no expiry until a payment or a 3-D Secure lookup uses
        // it. Braintree's nonces, unlike these, lapse after three hours.
        if (path.equals("v1/payment_methods/credit_cards")) {
            Card card = card(obj(p.get("creditCard")), out, true);
            if (card == null) {
                return 422;
            }
            String nonce = id("tokencc_");
            nonces.put(nonce, card);
            out.put("creditCards", List.of(nonceJson(nonce, card)));
            return 200;
        }
        if (path.equals("v1/paypal_hermes/create_payment_resource")) {
            // PayPal one-time payment: the URL of the checkout page the SDK opens in the browser (the hand-off).
            out.put("paymentResource", Json.of("redirectUrl", base + "paypal/checkout?token=" + id("EC-")));
            return 200;
        }
        // The lookup uses up the nonce in the path and gives a new nonce for the same Card. Every
        // card is treated as enrolled and authenticated, whereas Braintree's answer depends on the
        // card and its issuer.
        if (path.startsWith("v1/payment_methods/") && path.endsWith("/three_d_secure/lookup")) {
            Card card = nonces.remove(path.substring("v1/payment_methods/".length(), path.length() - "/three_d_secure/lookup".length()));
            if (card == null) {
                out.put("error", Json.of("message", "Payment method nonce is invalid"));
                return 422;
            }
            // Frictionless: no acsUrl, so no challenge; the answer carries a new, verified nonce.
            card.verified = true;
            String nonce = id("tokencc_");
            nonces.put(nonce, card);
            out.put("paymentMethod", nonceJson(nonce, card));
            out.put("lookup", Json.of("acsUrl", null, "md", "", "termUrl", "", "pareq", "", "threeDSecureVersion", "1.0.2",
                    "transactionId", id("3ds_")));
            return 200;
        }
        out.put("error", Json.of("message", "Not found: " + path));
        return 404;
    }

    /** Checks card details as the gateway does; on a fault fills the 422 answer and returns null. */
    private Card card(Map<String, Object> in, Map<String, Object> out, boolean challenges) {
        String number = String.valueOf(in.get("number")).replaceAll("[\\s-]", "");
        List<Object> errors = new ArrayList<>();
        Card card = new Card();
        card.cardType = cardType(number);
        int sum = 0;
        for (int i = 0; i < number.length() && number.matches("\\d{12,19}"); i++) {
            int digit = number.charAt(number.length() - 1 - i) - '0';
            sum += i % 2 == 0 ? digit : digit * 2 > 9 ? digit * 2 - 9 : digit * 2;
        }
        if (!number.matches("\\d{12,19}") || sum % 10 != 0) {
            errors.add(Json.of("field", "number", "message", "Credit card number is invalid"));
        } else if (!arr(gateway.get("supportedCardTypes")).contains(card.cardType)) {
            errors.add(Json.of("field", "number", "message", "Credit card type is not accepted by this merchant account"));
        }
        card.month = (int) num(in, "expirationMonth", 0);
        card.year = (int) num(in, "expirationYear", 0);
        card.year += card.year < 100 ? 2000 : 0;
        if (card.month < 1 || card.month > 12 || card.year > 2099 || card.expired()) {
            errors.add(Json.of("field", "expirationDate", "message", "Expiration date is invalid"));
        }
        List<Object> asked = challenges ? arr(gateway.get("challenges")) : new ArrayList<>();
        if (asked.contains("cvv") && !String.valueOf(in.get("cvv")).matches("\\d{3,4}")) {
            errors.add(Json.of("field", "cvv", "message", "CVV is invalid"));
        }
        if (asked.contains("postal_code") && blank(obj(in.get("billingAddress")).get("postalCode"))) {
            errors.add(Json.of("field", "billingAddress", "fieldErrors", List.of(Json.of("field", "postalCode", "message", "Postal code is required"))));
        }
        if (!errors.isEmpty()) {
            out.put("error", Json.of("message", "Credit card is invalid"));
            out.put("fieldErrors", List.of(Json.of("field", "creditCard", "fieldErrors", errors)));
            return null;
        }
        card.bin = number.substring(0, 6);
        card.lastFour = number.substring(number.length() - 4);
        // Declines come only from the declinedCards list in gateway.json. They show at payment,
        // when charge refuses the card, and not when the card is tokenized or saved.
        card.declined = arr(gateway.get("declinedCards")).contains(number);
        return card;
    }

    /**
     * Only five brands are told apart. JCB (35) and Diners Club (30, 36, 38) numbers, which
     * Braintree recognises, come out as Unknown, and UnionPay's 62 comes out as Maestro.
     */
    private static String cardType(String number) {
        int two = number.length() >= 2 ? Integer.parseInt(number.substring(0, 2)) : 0;
        int four = number.length() >= 4 ? Integer.parseInt(number.substring(0, 4)) : 0;
        if (two == 34 || two == 37) {
            return "American Express";
        } else if (number.startsWith("4")) {
            return "Visa";
        } else if ((two >= 51 && two <= 55) || (four >= 2221 && four <= 2720)) {
            return "MasterCard";
        } else if (four == 6011 || two == 65 || (four >= 6440 && four <= 6499)) {
            return "Discover";
        } else if (two == 50 || (two >= 56 && two <= 69)) {
            return "Maestro";
        }
        return "Unknown";
    }

    private static Map<String, Object> nonceJson(String nonce, Card card) {
        Map<String, Object> json = Json.of("type", "CreditCard", "nonce", nonce, "description", "ending in " + card.lastFour.substring(2),
                "consumed", false, "details", Json.of("cardType", card.cardType, "lastTwo", card.lastFour.substring(2), "lastFour", card.lastFour,
                        "bin", card.bin, "expirationMonth", String.format("%02d", card.month), "expirationYear", String.valueOf(card.year)));
        if (card.verified) {
            json.put("threeDSecureInfo", Json.of("liabilityShifted", true, "liabilityShiftPossible", true, "status", "authenticate_successful",
                    "enrolled", "Y", "threeDSecureVersion", "1.0.2"));
        }
        return json;
    }
}
