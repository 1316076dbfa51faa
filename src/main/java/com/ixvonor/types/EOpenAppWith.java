package com.ixvonor.types;

/**
 * The screen the app opens with, as stored in the settings row and named by the API.
 */
public enum EOpenAppWith {

    NEAREST("nearest"),
    FAVOURITES("favourites"),
    NEARBY("nearby"),
    BROWSE_ALL("browse_all");

    /**
     * These strings are the values stored and sent, so changing one breaks matching with existing
     * data.
     */
    private final String mApiEquivalent;

    EOpenAppWith(String pApiEquivalent) {
        mApiEquivalent = pApiEquivalent;
    }

    public String getApiEquivalent() {
        return mApiEquivalent;
    }
}
