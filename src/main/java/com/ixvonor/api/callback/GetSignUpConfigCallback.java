package com.ixvonor.api.callback;

import com.ixvonor.api.iOrderClient;
import com.ixvonor.api.response.ApiResponse;
import com.ixvonor.data.ApiHistory;
import com.ixvonor.data.ApiHistoryDao;
import com.obtavo.model.Accessor;

import org.json.JSONObject;

/**
 * Keeps the latest sign-up config as the one ApiHistory row of endpoint "getSignUpConfig", which
 * the registration screen builds its form from (also offline, from the last one kept).
 */
public class GetSignUpConfigCallback extends ApiCallback<JSONObject> {

    private static final String ENDPOINT = "getSignUpConfig";

    @Override
    public void onRequestResult(final iOrderClient pClient, final ApiResponse pApiResponse, final JSONObject pConfig) {
        final ApiHistoryDao lDao = Accessor.getCurrent().getDaoSession().getApiHistoryDao();
        // Old rows are deleted first so the endpoint keeps at most one row. The delete and the
        // insert run as separate steps, not one transaction.
        lDao.deleteInTx(lDao.queryBuilder().where(ApiHistoryDao.Properties.Endpoint.eq(ENDPOINT)).list());

        final ApiHistory lHistory = new ApiHistory();
        lHistory.setEndpoint(ENDPOINT);
        // Kept as JSON text; readers parse it back.
        lHistory.setResponse(pConfig.toString());
        lDao.insert(lHistory);
    }
}
