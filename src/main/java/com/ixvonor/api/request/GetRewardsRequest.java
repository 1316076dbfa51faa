/*
 * Fetches the user's loyalty rewards for a site through userGetRewards, sending only siteId. Each
 * entry of the reply's rewards array becomes a RewardItem. Most fields are read with a type check
 * and a fallback, so missing or wrongly typed values become "", 0 or false instead of failing.
 */
package com.ixvonor.api.request;

import android.util.Log;

import com.ixvonor.api.iOrderClient;
import com.ixvonor.api.response.GetRewardslResponse;
import com.ixvonor.data.RewardItem;
import com.obtavo.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetRewardsRequest extends ApiRequest.Obj<GetRewardslResponse, iOrderClient<?>>
{
	
	
	/**
	 *  This request calls the userGetRewards method
	 * 
	 * @param pVenueId
	 *            - the site/venue for which to get the rewards
	 */
	public GetRewardsRequest(final long pVenueId)
	{
		super(new HashMap<String, Object>() {{
			
		    put("siteId", pVenueId);
		}});
		
	}

	@Override
	public final String getMethod()
	{
		return "userGetRewards";
	}

	@Override
	public final GetRewardslResponse interpret(final iOrderClient<?> pOrderClient, final JSONObject pResponseJSON) throws JSONException
	{
		final List<RewardItem> rewardItems = new ArrayList<RewardItem>();

        // A missing rewards array makes getJSONArray throw out of interpret, while a failure
        // inside one entry drops only that entry.
        JSONArray jsonArray = pResponseJSON.getJSONArray("rewards");
        for(int i = 0; i < jsonArray.length(); ++i)
        {
            // Any exception in this block is caught below; that entry is dropped and the loop goes
            // on.
            try {
               
            	// A non-object entry fails this cast and is skipped through the catch below.
            	JSONObject item = (JSONObject)jsonArray.get(i);
                Log.d("API7", "reward " + i +"  "+ item.toString());

                // Text fields fall back to "" when missing or not a string; for example, a numeric
                // displayName becomes "".
                String displayName = (item.has("displayName") && (item.get("displayName") instanceof String)) ? item.getString("displayName")  : "";
                String costType = (item.has("costType") && (item.get("costType") instanceof String)) ? item.getString("costType") : "";
               
                // price, cost and percent are read when the value is a number, whole (5) or not
                // (5.5); anything else falls back to 0.
                double price = (item.has("price") && (item.get("price") instanceof Number)) ? item.getDouble("price") : 0;
                
                // displayReward and isUnlimited default to false when missing, and present values
                // go through Util.getBool.
                boolean displayReward = item.has("displayReward") ? Util.getBool(item, "displayReward") : false;
                
                String displayDescription = (item.has("displayDescription")&& (item.get("displayDescription") instanceof String)) ? item.getString("displayDescription"): "";
                
                // balance has no type check, so a value getDouble cannot convert throws and the
                // whole entry is dropped.
                double balance = item.has("balance") ? item.getDouble("balance") : 0;

                boolean isUnlimited = item.has("isUnlimited") ? Util.getBool(item, "isUnlimited") : false;
                double cost = (item.has("cost") && (item.get("cost") instanceof Number)) ? item.getDouble("cost") : 0;
                    
                // id and rewardId each have their own try, so a bad value leaves 0 or "" and the
                // entry is kept.
                long id = 0;
                try{
                    if(item.has("id"))
                        id = item.getLong("id");
                }
                catch (Exception e){
                    Log.d("API7", "error: " + e.getMessage());
                }

                String rewardId = "";
                try{
                    // rewardId is stored as text whether the reply sends a number or a string; for
                    // example, 7 becomes "7".
                    if(item.has("rewardId"))
                        rewardId = String.valueOf(item.get("rewardId"));
                }
                catch (Exception e){
                    Log.d("API7", "error: " + e.getMessage());
                }

                double percent = (item.has("percent") && (item.get("percent") instanceof Number)) ? item.getDouble("percent") : 0;

                String availableToDate = (item.has("availableToDate") && (item.get("availableToDate") instanceof String)) ? item.getString("availableToDate"): "";

                String type = (item.has("type") && (item.get("type") instanceof String)) ? item.getString("type"): "";

                rewardItems.add(new RewardItem(id, rewardId, displayName, price, percent, displayDescription, availableToDate, balance, cost,isUnlimited, displayReward,costType, type));
                
            }
            catch (Exception e) {
               Log.d("TXD/API7", e.getMessage());
            }
        }

        // The list keeps reply order minus any dropped entries, and is empty when no entry parses.
        return new GetRewardslResponse(rewardItems);
	}
}
