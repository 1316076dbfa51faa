package com.alnomex.profile.observable;

/**
 * Told when the signed-in user's profile has changed.
 */
public interface UserProfileObserver {

    /**
     * This takes no parameters, so the observer has to read the changed profile itself.
     */
    void updateUserProfile();
}
