package com.ixvonor.api.callback;

import android.util.Pair;

/**
 * Receives (success, message) of a card removal.
 */
public class RemoveCardCallback extends ApiCallback<Pair<Boolean, String>> {
}
