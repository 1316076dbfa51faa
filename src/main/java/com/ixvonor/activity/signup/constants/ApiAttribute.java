package com.ixvonor.activity.signup.constants;

import java.io.Serializable;
import java.util.List;

/**
 * One value of the sign-up form, sent to the API under its key. The type is the config type of
 * the field ("text", "email", "checkbox", ...) and picks the converter that turns the value into
 * what the API takes. Attributes travel between screens as a Serializable list.
 */
public class ApiAttribute implements Serializable {

    /**
     * The UID is fixed, so editing the class does not by itself break lists serialized with the
     * earlier form.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Stands in for a field that shows something but sends nothing, so that the attributes stay
     * aligned by index with the form's rows.
     */
    public static final ApiAttribute ATTRIBUTE_API_PSEUDO = new ApiAttribute(null, null, null, false);

    private final String mType;
    private final String mKey;
    /**
     * The value must itself be Serializable for the attribute list to travel between screens.
     */
    private Object mValue;
    // True when the value came from outside the form (e.g. Facebook) rather than from the user.
    private final boolean mIsProvided;

    public ApiAttribute(String pType, String pKey, Object pValue, boolean pIsProvided) {
        mType = pType;
        mKey = pKey;
        mValue = pValue;
        mIsProvided = pIsProvided;
    }

    /**
     * The first attribute with the given key, or null.
     */
    public static ApiAttribute get(List<ApiAttribute> pAttributes, String pKey) {
        for (ApiAttribute lAttribute : pAttributes) {
            // Attributes with a null key, such as ATTRIBUTE_API_PSEUDO, are skipped, so a null
            // pKey never matches anything.
            if (lAttribute.getKey() != null && lAttribute.getKey().equals(pKey)) {
                return lAttribute;
            }
        }
        return null;
    }

    public String getType() {
        return mType;
    }

    public String getKey() {
        return mKey;
    }

    public Object getValue() {
        return mValue;
    }

    public void setValue(Object pValue) {
        mValue = pValue;
    }
}
