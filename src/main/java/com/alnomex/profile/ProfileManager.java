package com.alnomex.profile;

import com.alnomex.profile.observable.UserProfileObserver;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the observers of the user's profile and tells them when it changes.
 */
public class ProfileManager {

    private static final ProfileManager INSTANCE = new ProfileManager();

    private final List<UserProfileObserver> mObservers = new ArrayList<>();

    private ProfileManager() {
    }

    public static ProfileManager getInstance() {
        return INSTANCE;
    }

    public void registerObserver(UserProfileObserver pObserver) {
        // Duplicates are ignored, so each observer is told once per change.
        if (!mObservers.contains(pObserver)) {
            mObservers.add(pObserver);
        }
    }

    public void unregisterObserver(UserProfileObserver pObserver) {
        mObservers.remove(pObserver);
    }

    /**
     * Called when the stored profile changes (sign-in, sign-out, update, loyalty card).
     */
    public void notifyObservers() {
        // The loop iterates a copy, so an observer may register or unregister during the call
        // without a ConcurrentModificationException.
        for (UserProfileObserver lObserver : new ArrayList<>(mObservers)) {
            lObserver.updateUserProfile();
        }
    }
}
