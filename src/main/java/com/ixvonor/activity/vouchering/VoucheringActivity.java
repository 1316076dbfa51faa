/*
 * Applies a typed voucher code to the current basket and offers a static helper that voids one.
 * Applying sends the venue, basket and code to the server. On success the returned voucher is
 * inserted through the DAO, the basket's vouchers are reset, and the screen finishes with
 * RESULT_OK. On failure an alert is shown and the screen stays open. Voiding goes the other way:
 * the voucher is deleted through the DAO, the basket is reset, and the caller's Runnable runs. In
 * both flows the server confirms before any local change is made.
 */
package com.ixvonor.activity.vouchering;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.ixvonor.api.callback.ApiCallback;
import com.ixvonor.api.iOrderClient;
import com.ixvonor.api.response.ApiError;
import com.ixvonor.api.response.ApiResponse;
import com.ixvonor.data.Basket;
import com.ixvonor.data.DaoVoucher;
import com.obtavo.model.Accessor;
import com.obtavo.txdvenues.BaseActivity;
import com.obtavo.txdvenues.R;
import com.obtavo.txdvenues.TXDApplication;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Voucher entry: the code is checked by the server, and the voucher it returns is stored in the
 * current basket before the screen finishes with RESULT_OK.
 */
public class VoucheringActivity extends BaseActivity {

    private EditText etVoucherCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vouchering);
        etVoucherCode = $(R.id.et_voucherCode);
        final Button lApply = $(R.id.btn_applyVoucher);
        lApply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The code is trimmed before the check, so surrounding spaces are never sent to
                // the server.
                onApplyVoucher(etVoucherCode.getText().toString().trim());
            }
        });
    }

    private void onApplyVoucher(String pCode) {
        // Input rejected by isValidEntity gets an alert and no request, so no progress prompt is
        // opened.
        if (!iOrderClient.isValidEntity(pCode)) {
            alert("Voucher", "Please enter a voucher code.");
            return;
        }
        final ProgressDialog lProgress = showProgressPrompt("Checking voucher...");
        // The basket is captured once, so the basket sent with the request is the one reset on
        // success.
        final Basket lBasket = Accessor.getCurrent().getCurrentBasket();
        try {
            getTXDApplication().getIOrderClient().checkVoucher(Accessor.getCurrent().getCurrentVenueId(), lBasket, pCode, new ApiCallback<DaoVoucher>() {
                @Override
                public void onRequestResult(iOrderClient pClient, ApiResponse pApiResponse, DaoVoucher pVoucher) {
                    // ApiCallback's base handling runs before this screen's own steps.
                    super.onRequestResult(pClient, pApiResponse, pVoucher);
                    lProgress.dismiss();
                    // The voucher is stored first and the basket reset after. This is the same
                    // order as the delete-then-reset in onVoidVoucherRequest.
                    Accessor.getCurrent().getDaoSession().getDaoVoucherDao().insert(pVoucher);
                    lBasket.resetVouchers();
                    // RESULT_OK tells the caller a voucher was added. Leaving by back keeps the
                    // default RESULT_CANCELED.
                    setResult(RESULT_OK);
                    finish();
                }

                @Override
                public void onRequestFailed(JSONObject pJSONObject, ApiError pApiError) {
                    super.onRequestFailed(pJSONObject, pApiError);
                    lProgress.dismiss();
                    // The screen stays open so another code can be tried.
                    alert(pApiError.getTitle(), pApiError.getMessage());
                }
            });
        } catch (JSONException e) {
            // Only the prompt is closed and no alert is shown.
            lProgress.dismiss();
            e.printStackTrace();
        }
    }

    /**
     * Voids a voucher of the current basket on the server. On success the voucher leaves the
     * basket and the database and pOnVoided runs; on failure pProgress is closed and the error is
     * shown.
     */
    public static void onVoidVoucherRequest(final BaseActivity pActivity, final DaoVoucher pVoucher, final Runnable pOnVoided, final ProgressDialog pProgress) {
        // The caller owns pProgress and may already have closed it, so each dismiss below first
        // checks isShowing.
        try {
            ((TXDApplication) pActivity.getApplication()).getIOrderClient().voidVoucher(Accessor.getCurrent().getCurrentVenueId(), pVoucher, new ApiCallback<JSONObject>() {
                @Override
                public void onRequestResult(iOrderClient pClient, ApiResponse pApiResponse, JSONObject pReply) {
                    super.onRequestResult(pClient, pApiResponse, pReply);
                    Accessor.getCurrent().getDaoSession().getDaoVoucherDao().delete(pVoucher);
                    Accessor.getCurrent().getCurrentBasket().resetVouchers();
                    // pProgress is not touched on success. pOnVoided runs only after the store and
                    // the basket no longer hold the voucher.
                    pOnVoided.run();
                }

                @Override
                public void onRequestFailed(JSONObject pJSONObject, ApiError pApiError) {
                    super.onRequestFailed(pJSONObject, pApiError);
                    if (pProgress.isShowing()) {
                        pProgress.dismiss();
                    }
                    // The alert is shown through the caller's activity, since this helper has no
                    // screen of its own.
                    pActivity.alert(pApiError.getTitle(), pApiError.getMessage());
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
            // Here the request was never sent, so the voucher stays in the basket and the
            // database.
            if (pProgress.isShowing()) {
                pProgress.dismiss();
            }
        }
    }
}
