package com.alnomex.signup;

import android.view.View;

import com.ixvonor.activity.signup.NativeRegistrationActivity;

import java.util.List;

/**
 * A form row: the field's key, its view and the validators that must pass before it is sent.
 */
public class ValidationObject {

    private final String mKey;
    private final View mView;
    private final List<NativeRegistrationActivity.IValidator> mValidationList;

    /**
     * The list is stored as passed, not copied, so later changes to it show through
     * getiValidationList.
     */
    public ValidationObject(String pKey, View pView, List<NativeRegistrationActivity.IValidator> pValidationList) {
        mKey = pKey;
        mView = pView;
        mValidationList = pValidationList;
    }

    public String getKey() {
        return mKey;
    }

    public View getView() {
        return mView;
    }

    public List<NativeRegistrationActivity.IValidator> getiValidationList() {
        return mValidationList;
    }
}
