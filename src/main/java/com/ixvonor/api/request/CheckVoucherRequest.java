package com.ixvonor.api.request;

import com.ixvonor.api.iOrderClient;
import com.ixvonor.data.Basket;
import com.ixvonor.data.DaoVoucher;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Checks a voucher code for a basket. The server answers a voucher line, which becomes a new,
 * unsaved DaoVoucher of that basket.
 */
public class CheckVoucherRequest extends ApiRequest.Obj<DaoVoucher, iOrderClient<?>>
{
    public final static String KEY_VOUCHER = "voucher"
            ,KEY_VOUCHER_CODE = "voucherCode"
            ,KEY_NAME = "name"
            ,KEY_TYPE = "type"
            ,KEY_AMOUNT = "Amount";

    /**
     * The basket id is kept apart from the parameter map so interpret can tie the returned voucher
     * to the same basket.
     */
    private final Long mBasketId;

    public CheckVoucherRequest(final long pVenueId, final Basket pBasket, final String pVoucherCode)
    {
        super(new HashMap<String, Object>() {{
            put("siteId", pVenueId);
            // A null basket throws NullPointerException here, before any request is made.
            put("basketId", pBasket.getId());
            put(KEY_VOUCHER_CODE, pVoucherCode);
        }});
        mBasketId = pBasket.getId();
    }

    @Override
    public final String getMethod()
    {
        return "checkVoucher";
    }

    @Override
    public final DaoVoucher interpret(final iOrderClient<?> pClient, final JSONObject pReply) throws JSONException
    {
        // Passing null means each reply gives a new DaoVoucher rather than updating an existing
        // one.
        return createResponseVoucher(pReply, null, mBasketId);
    }

    /**
     * Reads a voucher line {"voucher": {voucherCode, name, type}, "Amount": number} into the given
     * voucher, or into a new one when it is null, as one voucher of the given basket.
     */
    public static DaoVoucher createResponseVoucher(final JSONObject pJson, final DaoVoucher pVoucher, final Long pBasketId) throws JSONException
    {
        // getJSONObject and getString throw JSONException when "voucher" or its voucherCode is
        // missing. Missing name and type become "", and a missing Amount becomes 0.
        final JSONObject lJson = pJson.getJSONObject(KEY_VOUCHER);
        final DaoVoucher lVoucher = pVoucher != null ? pVoucher : new DaoVoucher();

        lVoucher.setVoucherCode(lJson.getString(KEY_VOUCHER_CODE));
        lVoucher.setName(lJson.optString(KEY_NAME, ""));
        lVoucher.setType(lJson.optString(KEY_TYPE, ""));
        // Amount is read from the outer reply, not from the voucher object.
        lVoucher.setAmount(pJson.optDouble(KEY_AMOUNT, 0));
        // Every voucher from this reply counts as a single line.
        lVoucher.setQuantity(1);
        lVoucher.setBasketId(pBasketId);

        return lVoucher;
    }
}
