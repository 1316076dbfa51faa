package com.cardinalcommerce.shared.userinterfaces;

import java.io.Serializable;

/**
 * Stand-in for Cardinal Commerce's UiCustomization (the 3-D Secure 2 SDK
 * org.jfrog.cardinalcommerce.gradle:cardinalmobilesdk), which no registry here serves. Braintree's
 * ThreeDSecureRequest creates one in its constructor and writes it to a Parcel as a Serializable,
 * so 3-D Secure needs the class to exist; the app requests 3-D Secure 1, which never hands it to
 * Cardinal, so it holds nothing.
 */
public class UiCustomization implements Serializable {

    public UiCustomization() {
    }
}
