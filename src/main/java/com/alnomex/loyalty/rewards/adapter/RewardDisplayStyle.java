/*
 * Styles for showing rewards, each tied to a text name.
 */
package com.alnomex.loyalty.rewards.adapter;

public enum RewardDisplayStyle {

	BOOKMARK("bookmark"), INLINE("inline");
	private String mName;

	private RewardDisplayStyle(String name) {
		mName = name;
	}

	public String getName() {
		return mName;
	}

	/**
	 * Matches names ignoring case, e.g. "Inline" gives INLINE; unknown or null input returns null.
	 */
	public static RewardDisplayStyle getValue(String name) {
		for (RewardDisplayStyle enumName : RewardDisplayStyle.values()) {
			if (enumName.getName().equalsIgnoreCase(name)) {
				return enumName;
			}
		}
		return null;
	}

}
