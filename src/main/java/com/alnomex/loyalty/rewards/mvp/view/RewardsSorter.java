/*
 * Orders reward items for display through a set of comparators. Most of them sort the items that
 * meet one condition first and return 0 when both or neither meet it, so the tie can pass on to
 * the next comparator. RewardsChainComparator runs any of these comparators in the order given to
 * its constructor, and the first non-zero result decides. The order of the arguments therefore
 * sets which condition has the highest priority.
 */
package com.alnomex.loyalty.rewards.mvp.view;

import com.ixvonor.data.RewardItem;
import com.alnomex.reward.RewardHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class RewardsSorter {

    public static class RewardAlphabeticalNameComparator implements Comparator<RewardItem> {
        @Override
        public int compare(RewardItem o1, RewardItem o2) {
            // Compares names without regard to case, so "apple" and "Apple" tie and "apple" sorts
            // before "Banana".
            return o1.getRewardName().compareToIgnoreCase(o2.getRewardName());
        }
    }

    public static class RewardExpiryDateComparator implements Comparator<RewardItem> {

        /**
         * Sorts by available-to date, earliest first, and places items with no date after dated
         * ones. A date that is empty or fails to parse is treated as absent, so the item sorts
         * last instead of ending the comparison with an error.
         */
        public int compare(RewardItem item1, RewardItem item2) {

            Date dateItem1 = null;
            Date dateItem2 = null;

            // The pattern has no zone field, so both strings are parsed in the JVM default time
            // zone and are compared consistently with each other.
            SimpleDateFormat parser = new SimpleDateFormat("yyyy-MM-dd\'T\'HH:mm:ss");
            try {
                if (!item1.getAvailableToDate().isEmpty()) {
                    dateItem1 = parser.parse(item1.getAvailableToDate());
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
            try {
                if (!item2.getAvailableToDate().isEmpty()) {
                    dateItem2 = parser.parse(item2.getAvailableToDate());
                }

            } catch (ParseException e) {
                e.printStackTrace();
            }

            // The null checks run before the date comparison and send undated items to the end.
            // For example, an undated item1 and a dated item2 give 1; two undated items give 0.
            if (dateItem1 == null && dateItem2 != null) return 1;
            if (dateItem1 != null && dateItem2 == null) return -1;
            if (dateItem1 == null && dateItem2 == null) return 0;

            // Gives 1 when item1 expires later, 0 for the same instant and -1 otherwise, so
            // earlier expiry comes first.
            return dateItem1.after(dateItem2) ? 1 : (dateItem1.equals(dateItem2)) ? 0 : -1;
        }
    }

    public static class RewardInBasketComparator implements Comparator<RewardItem> {
        @Override
        public int compare(RewardItem o1, RewardItem o2) {
            // Items with a positive basket amount come before items with none. When both or
            // neither are in the basket, the result is 0.
            if (RewardHelper.getAmountInBasket(o1) > 0) {
                if (RewardHelper.getAmountInBasket(o2) == 0) {
                    return -1;
                }
            } else if (RewardHelper.getAmountInBasket(o2) > 0) {
                return 1;
            }
            return 0;
        }
    }

    public static class RewardStatusComparator implements Comparator<RewardItem> {
        @Override
        public int compare(RewardItem o1, RewardItem o2) {
            // Items in the SUPPORTED state sort ahead of items in any other state.
            if (RewardHelper.getRewardState(o1) == RewardHelper.RewardState.SUPPORTED) {
                if (RewardHelper.getRewardState(o2) != RewardHelper.RewardState.SUPPORTED) {
                    return -1;
                }
            } else if (RewardHelper.getRewardState(o2) == RewardHelper.RewardState.SUPPORTED) {
                return 1;
            }
            return 0;
        }
    }

    public static class RewardDisableComparator implements Comparator<RewardItem> {
        @Override
        public int compare(RewardItem o1, RewardItem o2) {
            // Enabled items sort ahead of disabled ones.
            if (!RewardHelper.isDisabled(o1)) {
                if (RewardHelper.isDisabled(o2)) {
                    return -1;
                }
            } else if (!RewardHelper.isDisabled(o2)) {
                return 1;
            }
            return 0;
        }
    }

    public static class RewardAvailabilityComparator implements Comparator<RewardItem> {
        @Override
        public int compare(RewardItem o1, RewardItem o2) {

            // An item counts as available when it has a positive balance or some quantity in the
            // basket. Available items sort first; for example, balance 0 with 1 in the basket
            // still counts as available.
            if ((o1.getBalance() > 0 || RewardHelper.getAmountInBasket(o1) > 0)) {
                if (!(o2.getBalance() > 0 || RewardHelper.getAmountInBasket(o2) > 0))
                    return -1;
            } else if ((o2.getBalance() > 0 || RewardHelper.getAmountInBasket(o2) > 0)) {
                return 1;
            }
            return 0;
        }
    }

    public static class RewardsChainComparator implements Comparator<RewardItem> {

        /**
         * This list is backed by the varargs array, so the comparators are kept in the order they
         * were passed in.
         */
        private List<Comparator<RewardItem>> listComparators;

        @SafeVarargs
        public RewardsChainComparator(Comparator<RewardItem>... comparators) {
            this.listComparators = Arrays.asList(comparators);
        }

        @Override
        public int compare(RewardItem rewardItem1, RewardItem rewardItem2) {
            // Tries each comparator in turn and stops at the first non-zero result. The method
            // returns 0 only when every comparator ties.
            for (Comparator<RewardItem> comparator : listComparators) {
                int result = comparator.compare(rewardItem1, rewardItem2);
                if (result != 0) {
                    return result;
                }
            }
            return 0;
        }
    }
}
