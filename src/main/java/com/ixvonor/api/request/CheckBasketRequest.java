/*
 * Sends a basket's items, vouchers and loyalty rewards to the checkBasket call, then reads the
 * reply back into the current basket and a list of basketable lines. The constructor converts each
 * basketable to JSON once and uses a visitor to put it into the lines, voucherLines or
 * loyaltyLines array. It also stores the basket id, which interpret later uses to match stored
 * vouchers and rewards. interpret writes the basket id, total, braintree token and forfeit amount
 * onto the current basket, then rebuilds item lines with createResponseBasketItem. convertToJSON
 * and createResponseBasketItem both recurse through choiceLines.
 */
package com.ixvonor.api.request;

import android.util.Log;

import com.ixvonor.api.APIErrorHandler;
import com.ixvonor.api.iOrderClient;
import com.ixvonor.api.response.ApiError;
import com.ixvonor.api.response.CheckBasketResponse;
import com.ixvonor.data.AztecChoice;
import com.ixvonor.data.AztecChoiceDao;
import com.ixvonor.data.AztecChoiceGroup;
import com.ixvonor.data.Basket;
import com.ixvonor.data.BasketItem;
import com.ixvonor.data.DaoVoucher;
import com.ixvonor.data.DaoVoucherDao;
import com.ixvonor.data.DisplayRecord;
import com.ixvonor.data.IBasketableVisitor;
import com.ixvonor.data.IBasketableVisitor.Basketable;
import com.ixvonor.data.PortionChoiceGroupDisplay;
import com.ixvonor.data.RewardItem;
import com.ixvonor.data.RewardItemDao;
import com.obtavo.model.Accessor;
import com.obtavo.util.Util;
import com.alnomex.choices.util.ChoiceUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CheckBasketRequest extends ApiRequest.Obj<CheckBasketResponse, iOrderClient<?>>
{
	/**
	 * Format of a portion choice group display id: "c/", then the ingredient id, then the display
	 * record id. For example, ingredient 12 and record 40 give "c/12/40".
	 */
	public final static String PORTION_CHOICE_GROUP_DISPLAY_FORMAT = "c/%s/%s";

    /**
     * JSON keys used both in the request body and in the reply lines. On a reply line, KEY_ID and
     * KEY_ID_ALT are both read, and the capitalised one wins when both are present.
     */
    public final static String LINES = "lines"
    		,VOUCHER_LINES = "voucherLines"
            ,REWARD_LINES = "loyaltyLines"
    		,KEY_ID = "id"
    		,KEY_ID_ALT = "Id"
    		,KEY_MENU_ID = "menuId"
    		,KEY_COURSE_ID = "courseId"
    		,KEY_INGREDIENT_ID = "ingredientId"
    		,KEY_PROMOTION_ID = "promotionId"
            ,KEY_LOYALTY_REWARD_ID = "loyaltyRewardId"
    		,KEY_QUANTITY = "quantity"
    		,KEY_PORTION_TYPE_ID = "portionTypeId"
    		,KEY_DISPLAY_RECORD_ID = "displayRecordId"
    		,KEY_CHOICE_ID = "choiceId"
    		,KEY_CHOICE_INDEX = "choiceIndex"
    		,KEY_CHOICE_LINES = "choiceLines"
    		,KEY_NAME = "name"
    		,KEY_TARIFF_PRICE = "tariffPrice"
    		,KEY_PROMO_DESC= "promotionDescription"
    		,KEY_AMOUNT = "amount"
    		,KEY_EPOS_NAME = "eposName"
    		,KEY_FORFEIT_AMOUNT="forfeitAmount";
    
    /**
     * Turns one basket item, and by recursion its children, into a request line. An item with a
     * display record sends its product's ingredient id, epos name, portion type and display record
     * id. Otherwise, when a portion choice group is set, its choice group id goes in the
     * ingredient slot along with its display record id. Items without a display record always send
     * portion type 1.
     */
    public static JSONObject convertToJSON(final BasketItem pBasketItem) throws JSONException
    {
    	final JSONObject json = new JSONObject();

    	if (pBasketItem.getDisplayRecord() != null)
    	{
    		Log.d("TXD/API", "valid display record case");

    		//TODO: should probably grab the climegroup object from PortionChoiceGroupDisplay here (which isn't null) and put in the displayRecordId
    		
    		json.put(KEY_INGREDIENT_ID, pBasketItem.getDisplayRecord().getAztecProduct().getProductId());

			json.put(KEY_EPOS_NAME,  pBasketItem.getDisplayRecord().getAztecProduct().getEposName());

    		json.put(KEY_PORTION_TYPE_ID, pBasketItem.getPortionTypeId());
    	
    		json.put(KEY_DISPLAY_RECORD_ID, pBasketItem.getDisplayRecord().getDisplayRecordId());
    	
    		Log.d("TXD/API", pBasketItem.getDisplayRecordUId());
    	}
    	else
    	{
    		if (pBasketItem.getPortionChoiceGroup() != null)
    		{
    			//if this displayRecord is null then the ingredientId will have been used for choiceGroupId property
    			json.put(KEY_INGREDIENT_ID, pBasketItem.getPortionChoiceGroup().getDisplayRecord().getAztecChoiceGroup().getId());
    			json.put(KEY_DISPLAY_RECORD_ID, pBasketItem.getPortionChoiceGroup().getDisplayRecord().getId());

			}
    		//the portiontypeid is irrelevant (but required by API specification) for portionchoicegroup basket insertion
    		json.put(KEY_PORTION_TYPE_ID, 1);//is 1 the right portionTypeId?
    	}

    	// The line id is sent only when the item's quantity is not implicit.
    	if (!pBasketItem.isQuantityImplicit())
    	{
    		json.put(KEY_ID, pBasketItem.lineId);
    	}

    	// The menu id key is left out when the item has no menu id.
    	if (pBasketItem.getMenuId() != null && pBasketItem.getMenuId() != Long.valueOf(0))
        {
			json.put(KEY_MENU_ID, pBasketItem.getMenuId());

		}
    	
    	// Quantity is always sent, whatever kind of line this is.
    	json.put(KEY_QUANTITY, pBasketItem.getQuantity());

    	// Course id is sent only for items without a parent id, so lines nested under choiceLines
    	// carry none.
    	if (pBasketItem.getParentId() == null)//change to getParentItem == null
    	{
    		json.put(KEY_COURSE_ID, pBasketItem.getCourseId());
    	}
    	
    	// A choice index marks a choice line, and its choice group id is sent alongside it under
    	// choiceId.
    	if (pBasketItem.getChoiceIndex() != null)
    	{
			json.put(KEY_CHOICE_INDEX, pBasketItem.getChoiceIndex());
			json.put(KEY_CHOICE_ID, pBasketItem.getChoiceGroupId());
        }

    	// The default and outOfStock flags are written only when true and are never sent as false.
    	if(pBasketItem.getIsDefault()){
        	json.put("default", true);
    	}

		if(ChoiceUtil.isOutOfStock(pBasketItem)){
			json.put("outOfStock", true);
		}

    	
    	List<BasketItem> list = pBasketItem.getChildren();
    	
    	// An empty child list leaves choiceLines out instead of sending an empty array.
    	if (list.size() > 0)
    	{
    		JSONArray array = new JSONArray();
    		
    		for (BasketItem item : list)
    		{
    			array.put(convertToJSON(item));
    		}
    		
    		json.put(KEY_CHOICE_LINES, array);
    	}
    	
    	return json;
    }
    
    /**
     * Basket id captured at construction. interpret uses it to limit voucher and reward lookups to
     * rows stored for this basket.
     */
    private final long mBasketId;
    
    /**
     * Builds the parameters inside an anonymous HashMap initialiser, because the call to super
     * must come first. Items, vouchers and rewards are merged in that order into one list. Each is
     * converted to JSON once, and the visitor then puts that JSON into the array for its concrete
     * type.
     */
    public CheckBasketRequest(final long pVenueId, final Basket pBasket) throws JSONException
    {
        super(new HashMap<String, Object>(){{

            final List<Basketable> items = new ArrayList<Basketable>();
            items.addAll(pBasket.getItems());
            items.addAll(pBasket.getVouchers());
            items.addAll(pBasket.getRewards());

        	final JSONArray basketItemJsonArray = new JSONArray();
        	final JSONArray voucherJsonArray = new JSONArray();
            final JSONArray rewardsJsonArray = new JSONArray();

            Log.d("TXD/API8", "basket " + pBasket.getRewards().size());

            // Transaction ids already added. A reward whose transaction id was seen before is
            // skipped, so two rewards sharing id "T1" give one loyaltyLines entry.
            final List<String> rewrdUniqueTransactionId = new ArrayList<String>();
            for (final Basketable basketable : items) {

                // Converted before visiting, so each visitor branch only has to choose the target
                // array.
                final JSONObject json = basketable.convertToJSON();

                basketable.onVisited(new IBasketableVisitor() {
                    @Override
                    public void onVisit(DaoVoucher pAztecVoucher) {
                        voucherJsonArray.put(json);
                    }

                    @Override
                    public void onVisit(BasketItem pBasketItem) {
                        basketItemJsonArray.put(json);
                    }

                    @Override
                    public void onVisit(RewardItem rewardItem) {
                        if (!rewrdUniqueTransactionId.contains(rewardItem.getTransactionId())) {
                            rewardsJsonArray.put(json);
                            rewrdUniqueTransactionId.add(rewardItem.getTransactionId());
                        }
                    }
                });

            }


        	put(LINES, basketItemJsonArray);
        	put(VOUCHER_LINES, voucherJsonArray);
            put(REWARD_LINES, rewardsJsonArray);


        	put("salesAreaId", pBasket.getSalesAreaId());
            
        	// siteId and venueId both carry the same venue id.
        	put("siteId", pVenueId);
        	put("venueId", pVenueId);
        	// The loyalty code comes from the current preferences, not from the basket.
        	put("userLoyaltyCard",Accessor.getCurrent().getPreferences().getLoyaltyCode());

    		// serviceId carries the order type as a Long. Click-and-collect orders also get a
    		// timeslot, added only when valid. An invalid timeslot is only logged, and the request
    		// still goes out without it.
    		put("serviceId", new Long(pBasket.getOrderType()));
    		if(pBasket.getOrderType() == Basket.EOrderingMode.CLICK_AND_COLLECT.getId())
    		{
	    		if(iOrderClient.isValidEntity(pBasket.getTimeSlot()))
	    		{
	    			put("timeslot", pBasket.getTimeSlot());
	    		}
	    		else Log.e("TXD/API", "Timeslot was missing in request body for Click&Collect order!");
    		}
    		
        }});
        
        // Assigned after super returns. The initialiser above reads pBasket directly and never
        // this field.
        mBasketId = pBasket.getId();
    }
    
    private long getBasketId(){
    	return mBasketId;
    }
    
    @Override
    public final String getMethod()
    {
        return "checkBasket";
    }
    
    
    /**
     * Any response value other than OK, ignoring case, is reported as the unreadable-reply error
     * for "This screen". A missing response key makes getString throw instead.
     */
    @Override
	public ApiError getError(JSONObject object) throws JSONException {
		
    		final String response = object.getString("response");

            return response.equalsIgnoreCase("OK") ? null : APIErrorHandler.formatApiError(APIErrorHandler.API_ERROR_MAP.get(APIErrorHandler.UNREADABLE_REPLY), "This screen");
	}

    
    /**
     * The basketId and basketTotal keys are required; the braintree token becomes "" when absent.
     * The lines array is required, while voucherLines and loyaltyLines are optional. Returned
     * items come first, then matched vouchers, then matched rewards.
     */
    @Override
    public final CheckBasketResponse interpret(final iOrderClient<?> pObject, final JSONObject pInput) throws JSONException
    {
    	Accessor.getCurrent().getCurrentBasket().basketResponseId = pInput.getString("basketId");
    	Accessor.getCurrent().getCurrentBasket().basketTotal = pInput.getDouble("basketTotal");

    	String braintreeToken = pInput.optString("braintreeToken", "");
        Accessor.getCurrent().getCurrentBasket().braintreeToken = braintreeToken;

    	onUpdateForfeitedAmount(pInput);
    	
		final List<Basketable> list = new ArrayList<Basketable>(0);
	
		for (final JSONObject json : Util.arrayJSONToList(pInput.getJSONArray(LINES)))
		{
			list.add(createResponseBasketItem(json));
		}
		
		if(pInput.has(VOUCHER_LINES)){
			
			// For each voucher line, the first stored voucher with the same code and this
			// request's basket id takes the reply's amount. It is then saved and added to the
			// result. Invalid or unknown codes are skipped without error.
			for (final JSONObject json : Util.arrayJSONToList(pInput.getJSONArray(VOUCHER_LINES)))
			{
				final JSONObject voucher = json.getJSONObject("voucher");
				final String voucherCode = voucher.optString("voucherCode", null);
				
				if(iOrderClient.isValidEntity(voucherCode))
				{
					final List<DaoVoucher> vouchers = Accessor.getCurrent().getDaoSession().getDaoVoucherDao().queryBuilder()
							.where(DaoVoucherDao.Properties.VoucherCode.eq(voucherCode), DaoVoucherDao.Properties.BasketId.eq(getBasketId()))
							.list();
					
					if(vouchers.size() > 0){
						
						final DaoVoucher currentVoucher = vouchers.get(0);
						// Reads the capitalised "Amount", not KEY_AMOUNT, and falls back to 0 when
						// it is absent.
						currentVoucher.setAmount(json.optDouble("Amount", 0));
						
						Accessor.getCurrent().getDaoSession().getDaoVoucherDao().insertOrReplaceInTx(currentVoucher);
						list.add(currentVoucher);
					}
				}
			}
		}

        if(pInput.has(REWARD_LINES)){

            // Each reward line has its own try, so a malformed line is logged and skipped without
            // losing the others. Matching uses the transaction id and this basket's id. The first
            // match gets the quantity, the reward id and the metaData name ("" when missing), and
            // is saved.
            for (final JSONObject json : Util.arrayJSONToList(pInput.getJSONArray(REWARD_LINES)))
            {
                try
                {
                    final String transactionId = json.getString("transactionId");
                    if(iOrderClient.isValidEntity(transactionId))
                    {
                        final List<RewardItem> rewards = Accessor.getCurrent().getDaoSession().getRewardItemDao().queryBuilder()
                                .where(RewardItemDao.Properties.TransactionId.eq(transactionId), RewardItemDao.Properties.BasketId.eq(getBasketId()))
                                .list();

                        if (rewards.size() > 0) {

                            final RewardItem currentReward = rewards.get(0);
                            currentReward.setQuantity(json.getInt("quantity"));
                            // String.valueOf keeps numeric and text reward ids alike; for example,
                            // 42 becomes "42".
                            currentReward.setRewardId(String.valueOf(json.get("rewardId")));
                            String rewardName = json.has("metaData") && json.getJSONObject("metaData").has("name") ? json.getJSONObject("metaData").getString("name"):"";
                            currentReward.setRewardName(rewardName);

                            Accessor.getCurrent().getDaoSession().getRewardItemDao().insertOrReplaceInTx(currentReward);
                            list.add(currentReward);
                        }
                    }
                }
                catch (Exception e){
                    Log.e("error",e.getMessage());
                }
            }


        }

		return new CheckBasketResponse(list);
    }
    
    /**
     * Update forfeit amount
     * @throws JSONException 
     */
    private void onUpdateForfeitedAmount(JSONObject pInput) throws JSONException {
    	
    	// If the key is absent, the forfeit is reset; a JSON null leaves it as it is. If it is
    	// present but not numeric, getDouble throws.
    	if(pInput.has(KEY_FORFEIT_AMOUNT))
    	{
    		if(!pInput.isNull(KEY_FORFEIT_AMOUNT))
    		{
    			double forfeitedAmount = pInput.getDouble(KEY_FORFEIT_AMOUNT);
    			Accessor.getCurrent().getCurrentBasket().setForfeitedAmount(forfeitedAmount);
    		}
    	}
    	else 
    	{
    		Accessor.getCurrent().getCurrentBasket().resetForfeitedAmount();
    	}
    	
	}

    /**
     * Rebuilds a basket item from one reply line and recurses into its choiceLines. Keys are
     * applied in a fixed order, so later ones override earlier ones. For example, name replaces a
     * promotionDescription, and tariffPrice replaces amount.
     */
    public static BasketItem createResponseBasketItem(final JSONObject pJson) throws JSONException
    {
		final BasketItem basketItem = new BasketItem();
		
		// Every rebuilt item gets id -1.
		basketItem.setId(-1L);
		
		if(pJson.has(KEY_ID))
		{
			basketItem.lineId = pJson.getLong(KEY_ID);
		}
		
		if(pJson.has(KEY_ID_ALT))
		{
			basketItem.lineId = pJson.getLong(KEY_ID_ALT);
		}
		
		// A menu id of 0 is treated the same as no menu id.
		if(pJson.has(KEY_MENU_ID) && pJson.getLong(KEY_MENU_ID) != 0)
		{
			basketItem.setMenuId(pJson.getLong(KEY_MENU_ID));
		}
		
		if(pJson.has(KEY_INGREDIENT_ID))
		{
			basketItem.ingredientId = pJson.getLong(KEY_INGREDIENT_ID);
		}
		
		if(pJson.has(KEY_COURSE_ID))
		{
			basketItem.setCourseId(pJson.getLong(KEY_COURSE_ID));
		}
		
		// On a promotion line, amount is required because getDouble throws when it is absent.
		// Quantity defaults to 1 only when the line has no quantity key.
		if(pJson.has(KEY_PROMOTION_ID))
		{
			basketItem.promotionId = pJson.getLong(KEY_PROMOTION_ID);
			basketItem.tariffPrice = pJson.getDouble(KEY_AMOUNT);
			
			if(pJson.has(KEY_PROMO_DESC))
			{
				basketItem.itemName = pJson.getString(KEY_PROMO_DESC);
			}
			
			if(pJson.has(KEY_LOYALTY_REWARD_ID))
			{
				basketItem.loyaltyRewardId = pJson.getLong(KEY_LOYALTY_REWARD_ID);
			}
			
			if(!pJson.has(KEY_QUANTITY))
			{
				basketItem.setQuantity(1);
			}
		}
		
		// Quantity is read only together with portionTypeId, and is then required.
		if(pJson.has(KEY_PORTION_TYPE_ID))
		{	
			basketItem.setPortionTypeId(pJson.getInt(KEY_PORTION_TYPE_ID));	
			basketItem.setQuantity(pJson.getInt(KEY_QUANTITY));
		}
		
		if(pJson.has(KEY_TARIFF_PRICE))
		{
			basketItem.tariffPrice = pJson.getDouble(KEY_TARIFF_PRICE);
		}
		
		if(pJson.has(KEY_NAME))
		{
			basketItem.itemName = pJson.getString(KEY_NAME);			
		}
		
		// When choiceIndex is present, choiceId must be present too, or getLong throws.
		if(pJson.has(KEY_CHOICE_INDEX))
		{
			basketItem.setChoiceGroupId(pJson.getLong(KEY_CHOICE_ID));
			basketItem.setChoiceIndex(pJson.getInt(KEY_CHOICE_INDEX));
		}
		
		// Joins the ingredient id read above with the display record id; for example, ingredient
		// 12 and record 40 give "12/40". This is why ingredientId must be read before this step.
		if(pJson.has(KEY_DISPLAY_RECORD_ID))
		{
			basketItem.setDisplayRecordUId(String.format("%s/%s", basketItem.ingredientId, pJson.getLong(KEY_DISPLAY_RECORD_ID)));
		}
		
		// Collects the children's choice groups in positional order. When a display record is
		// stored and the line has eposName, they come from the product's portion choice group
		// displays for this portion type. Otherwise the one group loaded by this item's choice
		// group id is used.
		if (pJson.has(KEY_CHOICE_LINES))
        {
            final DisplayRecord displayRecord = Accessor.getCurrent().getDaoSession().getDisplayRecordDao().load(basketItem.getDisplayRecordUId());
            
            final ArrayList<AztecChoiceGroup> assignedChoiceGroups = new ArrayList<AztecChoiceGroup>();
            if (displayRecord!=null && pJson.has(KEY_EPOS_NAME))
            {
            	for (PortionChoiceGroupDisplay v : displayRecord.getAztecProduct().getPortionById(basketItem.getPortionTypeId()).getPortionChoiceGroupDisplayList())
    			{
    				assignedChoiceGroups.add(v.getDisplayRecord().getAztecChoiceGroup());
    			}
            }
            else
            {
            	Log.d("TXD/API", "basket item portionchoice case");
            	
            	// In this branch displayRecordId must be present, or getLong throws.
            	basketItem.setPortionChoiceGroupDisplayId(String.format(PORTION_CHOICE_GROUP_DISPLAY_FORMAT, basketItem.ingredientId, pJson.getLong(KEY_DISPLAY_RECORD_ID)));
            	
            	Log.d("TXD/API", "basket is assigned choice for "+pJson.getLong(KEY_DISPLAY_RECORD_ID));
            	Log.d("TXD/API", "PortionChoiceGroupDisplayId is "+basketItem.getPortionChoiceGroupDisplayId());
            	
            	// This loop only logs the stored display ids and changes nothing.
            	for (PortionChoiceGroupDisplay p : Accessor.getCurrent().getDaoSession().getPortionChoiceGroupDisplayDao().loadAll())
            	{
            		Log.d("TXD/API", ""+p.getId());
            	}	
            	
            	assignedChoiceGroups.add(Accessor.getCurrent().getDaoSession().getAztecChoiceGroupDao().load(basketItem.getChoiceGroupId()));//TODO: Grab the choicegroup object from PortionChoiceGroupDisplay in here?

            }
            
            JSONArray choiceLines = pJson.getJSONArray(KEY_CHOICE_LINES);
            final int choiceLinesLength = choiceLines.length(); 
            for(int i = 0; i < choiceLinesLength; i++)
            {
            	//recursively build the child line
            	final BasketItem choiceItem = createResponseBasketItem(choiceLines.getJSONObject(i));
            	// The child's choice index picks its group by position. When the child's display
            	// record uid equals a choice's uid in that group, the child takes that choice's
            	// default flag; if several match, the last one wins.
            	if(choiceItem.getChoiceIndex()!=null)
            	{
            		final AztecChoiceGroup choiceGroup = assignedChoiceGroups.get(choiceItem.getChoiceIndex());
            		
            		List<AztecChoice> assignedChoices = choiceGroup.getAztecChoiceList();
            		
            		for (AztecChoice assignedChoice : assignedChoices)
            		{
            			if (choiceItem.getDisplayRecordUId() != null && assignedChoice.getDisplayRecordUId() != null)
            			{
	            			if (choiceItem.getDisplayRecordUId().equals(assignedChoice.getDisplayRecordUId()))
	            			{
	            				choiceItem.setIsDefault(assignedChoice.getIsDefault());
	            			}
            			}
            		}
            	}
            	
				// Children are added in reply order, including those without a choice index.
				basketItem.addChild(choiceItem);
            }      
            
        }
		
		Log.d("TXD/API", "Returning basketItem with ingredientId "+basketItem.ingredientId+", "+pJson);

		return basketItem;
    }

    /**
     * Inserts the choice index between the two halves of the display record uid; for example,
     * "12/40" with index 2 becomes "12/2/40". Returns the first stored choice with that id, or
     * null. A uid without a slash makes substring throw.
     */
    public static final AztecChoice getAztecChoice(final BasketItem basketItem)
    {
        final int slash = basketItem.getDisplayRecordUId().indexOf('/');
        final String id = basketItem.getDisplayRecordUId().substring(0, slash) +"/"+ basketItem.getChoiceIndex() +"/"+ basketItem.getDisplayRecordUId().substring((slash + 1), basketItem.getDisplayRecordUId().length());

        List<AztecChoice> choices = Accessor.getCurrent().getDaoSession().getAztecChoiceDao().queryBuilder()
                .where(AztecChoiceDao.Properties.Id.eq(id))
                .list();

        // The query already filters on this id; the loop rechecks equality and returns the first
        // match.
        for(AztecChoice choice : choices){
            if(choice.getId().equals(id)){
                return choice;
            }
        }

        return null;


    }
	

}
