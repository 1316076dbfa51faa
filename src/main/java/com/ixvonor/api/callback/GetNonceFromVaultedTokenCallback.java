package com.ixvonor.api.callback;

/**
 * Receives the one-use payment nonce of a saved card.
 */
public class GetNonceFromVaultedTokenCallback extends ApiCallback<String> {
}
