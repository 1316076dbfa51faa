/*
 * Debits a loyalty reward at a site through the debitLoyaltySiteReward call, sending the site id,
 * the reward's type and id, and the quantity. interpret reads the transaction id from the reply
 * and sets it on a RewardItem built from the given item at construction. It returns that item
 * together with the quantity.
 */
package com.ixvonor.api.request;

import com.ixvonor.api.iOrderClient;
import com.ixvonor.api.response.DebitRewardsResponse;
import com.ixvonor.data.RewardItem;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class DebitRewardsRequest extends ApiRequest.Obj<DebitRewardsResponse, iOrderClient<?>>
{
	private RewardItem reward;
	private int quantity;
	
	public DebitRewardsRequest(final long pVenueId, RewardItem item,
            String transactionId, int quantityOfItems){
		super(new HashMap<String, Object>() {{
			
		    put("siteId", pVenueId);
            put("type", item.getType());
            put("rewardId", item.getRewardId());
		    put("quantity", quantityOfItems);

            // transactionId is sent only when it is non-null and non-empty.
            if(transactionId != null && transactionId.length() > 0) {
                put("transactionId", transactionId);
            }
		}});
		
		reward = new RewardItem(item);
		quantity = quantityOfItems;
	}

	@Override
	public final String getMethod()
	{
		return "debitLoyaltySiteReward";
	}

	@Override
	public final DebitRewardsResponse interpret(iOrderClient<?> client, JSONObject input) throws JSONException {
		
		// The reply must carry transactionId, or getString throws.
		final String transactionId = input.getString("transactionId");
		reward.setTransactionId(transactionId);
		
		return new DebitRewardsResponse(transactionId, reward, quantity);
	}
}
