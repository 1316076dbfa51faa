/*
 * Types ApiCallback for the saved-card list that getCards builds.
 */
package com.ixvonor.api.callback;

import com.ixvonor.api.response.GetCardsResponse;

public class GetCardsCallback extends ApiCallback<GetCardsResponse> {
}
