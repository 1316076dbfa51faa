/*
 * Static queries over the current preferences and style settings, read fresh on every call, that
 * tell the loyalty screens whether a card is stored and which loyalty features apply.
 */
package com.alnomex.loyalty;

import com.obtavo.model.Accessor;
import com.obtavo.txdvenues.prefs.StyleHelper;

public class LoyaltyHelper {

    public static boolean userHasLoyaltyCard(){
        String loyaltyCardCode = getLoyaltyCardCode();
        // Null and empty codes both mean no card.
        if(loyaltyCardCode != null && loyaltyCardCode.length() > 0){
            return true;
        }
        return false;
    }

    public static String getLoyaltyCardCode(){
        return Accessor.getCurrent().getPreferences().getLoyaltyCode();
    }

    public static boolean canUserAssociateCard(){
        return StyleHelper.getInstance().cardcanAssociateLoyaltyCard();
    }

    public static boolean supportLoyalty(){
        return Accessor.getCurrent().getPreferences().getSupportsLoyalty();
    }

}
