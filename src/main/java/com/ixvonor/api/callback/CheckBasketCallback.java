/*
 * Types ApiCallback for basket-check results, leaving both handlers empty.
 */
package com.ixvonor.api.callback;

import com.ixvonor.api.response.CheckBasketResponse;

public class CheckBasketCallback extends ApiCallback<CheckBasketResponse> {
}
