/*
 * Parses with one cursor over the text: value() dispatches on the next non-blank character and
 * recurses for objects and arrays, and parse() rejects anything left over. write() renders maps,
 * lists, numbers, booleans and null directly and quotes everything else through toString. The
 * static readers never throw on a missing or mistyped value; instead they give an empty container,
 * null, false or the given default.
 */
package stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A tiny JSON reader and writer for the server stand-in (org.json is only there on Android).
 * Objects read as LinkedHashMap, arrays as ArrayList, whole numbers as Long, other numbers as
 * Double. Doubles are written with a decimal point (0.0), as the app's readers that test for a
 * Double expect.
 */
public final class Json {

    private final String text;
    private int pos;

    private Json(String text) {
        this.text = text;
    }

    public static Object parse(String text) {
        Json parser = new Json(text);
        Object value = parser.value();
        if (parser.next() != 0) {
            throw new IllegalArgumentException("JSON: trailing text at " + parser.pos);
        }
        return value;
    }

    /** Skips blanks and answers the next character (0 at the end) without taking it. */
    private char next() {
        while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) {
            pos++;
        }
        return pos < text.length() ? text.charAt(pos) : 0;
    }

    private boolean skip(char c) {
        boolean found = next() == c;
        pos += found ? 1 : 0;
        return found;
    }

    private void expect(char c) {
        if (!skip(c)) {
            throw new IllegalArgumentException("JSON: '" + c + "' expected at " + pos);
        }
    }

    private Object value() {
        char c = next();
        if (c == '{' || c == '[') {
            pos++;
            boolean isObject = c == '{';
            Map<String, Object> map = new LinkedHashMap<>();
            List<Object> list = new ArrayList<>();
            if (!skip(isObject ? '}' : ']')) {
                do {
                    if (isObject) {
                        expect('"');
                        String key = string();
                        expect(':');
                        map.put(key, value());
                    } else {
                        list.add(value());
                    }
                } while (skip(','));
                expect(isObject ? '}' : ']');
            }
            return isObject ? map : list;
        }
        if (skip('"')) {
            return string();
        }
        for (Object literal : new Object[] {true, false, null}) {
            if (text.startsWith(String.valueOf(literal), pos)) {
                pos += String.valueOf(literal).length();
                return literal;
            }
        }
        int start = pos;
        // Any run of sign, digit, dot and exponent characters is taken as one number, which is
        // looser than the JSON grammar: text such as 1-2 reaches Double.valueOf and throws
        // NumberFormatException there.
        while (pos < text.length() && "+-0123456789.eE".indexOf(text.charAt(pos)) >= 0) {
            pos++;
        }
        String number = text.substring(start, pos);
        if (number.isEmpty()) {
            throw new IllegalArgumentException("JSON: value expected at " + pos);
        }
        return number.matches("-?\\d{1,18}") ? (Object) Long.valueOf(number) : Double.valueOf(number);
    }

    /** The rest of a string whose opening quote has been taken. */
    private String string() {
        StringBuilder b = new StringBuilder();
        for (; text.charAt(pos) != '"'; pos++) {
            char c = text.charAt(pos);
            if (c == '\\') {
                c = text.charAt(++pos);
                int at = "nrtbf".indexOf(c);
                if (c == 'u') {
                    c = (char) Integer.parseInt(text.substring(pos + 1, pos + 5), 16);
                    pos += 4;
                } else if (at >= 0) {
                    c = "\n\r\t\b\f".charAt(at);
                }
            }
            b.append(c);
        }
        pos++;
        return b.toString();
    }

    public static String write(Object value) {
        StringBuilder b = new StringBuilder();
        write(b, value);
        return b.toString();
    }

    private static void write(StringBuilder b, Object v) {
        if (v instanceof Map) {
            b.append('{');
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                quote(b, String.valueOf(e.getKey()));
                b.append(':');
                write(b, e.getValue());
                b.append(',');
            }
            close(b, '}');
        } else if (v instanceof List) {
            b.append('[');
            for (Object element : (List<?>) v) {
                write(b, element);
                b.append(',');
            }
            close(b, ']');
        } else if (v == null || v instanceof Number || v instanceof Boolean) {
            b.append(v);
        } else {
            quote(b, v.toString());
        }
    }

    private static void close(StringBuilder b, char c) {
        if (b.charAt(b.length() - 1) == ',') {
            b.setLength(b.length() - 1);
        }
        b.append(c);
    }

    private static void quote(StringBuilder b, String text) {
        b.append('"');
        for (char c : text.toCharArray()) {
            if (c == '"' || c == '\\') {
                b.append('\\').append(c);
            } else if (c < 0x20) {
                b.append(String.format("\\u%04x", (int) c));
            } else {
                b.append(c);
            }
        }
        b.append('"');
    }

    // --- readers over parsed values ---

    @SuppressWarnings("unchecked")
    public static Map<String, Object> obj(Object v) {
        return v instanceof Map ? (Map<String, Object>) v : new LinkedHashMap<>();
    }

    @SuppressWarnings("unchecked")
    public static List<Object> arr(Object v) {
        return v instanceof List ? (List<Object>) v : new ArrayList<>();
    }

    /** The value as text; a whole Double as a whole number. */
    public static String str(Map<String, Object> m, String key) {
        Object v = m.get(key);
        return v instanceof Double && (Double) v == Math.rint((Double) v) ? Long.toString(((Double) v).longValue()) : v == null ? null : v.toString();
    }

    public static long num(Map<String, Object> m, String key, long otherwise) {
        return (long) dbl(m, key, otherwise);
    }

    public static double dbl(Map<String, Object> m, String key, double otherwise) {
        Object v = m.get(key);
        try {
            return v instanceof Number ? ((Number) v).doubleValue() : v == null ? otherwise : Double.parseDouble(v.toString().trim());
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }

    public static boolean bool(Map<String, Object> m, String key) {
        return Boolean.parseBoolean(String.valueOf(m.get(key)));
    }

    /** An object from key, value pairs. */
    public static Map<String, Object> of(Object... keyValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int k = 0; k + 1 < keyValues.length; k += 2) {
            m.put((String) keyValues[k], keyValues[k + 1]);
        }
        return m;
    }
}
