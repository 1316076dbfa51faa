/*
 * Maps each sign-up field type to a processor that inflates its row, registers one ApiAttribute
 * kept in step with the widget by a listener, and returns the row's validators, and to a converter
 * that shapes that attribute's value for the request. A caller looks up MAP_PROCESSOR_TYPE by the
 * field's "type", calls onCreateView, may call onDisableView when isDisabledField holds, and later
 * passes the validators to onValidate. Both maps share the same five keys, and each processor
 * instance is shared by every form, so per-field state lives only in the listeners and validators
 * that onCreateView creates.
 */
package com.ixvonor.wla;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.ixvonor.activity.signup.NativeRegistrationActivity;
import com.ixvonor.activity.signup.constants.ApiAttribute;
import com.obtavo.model.Accessor;
import com.obtavo.txdvenues.CoreActivity;
import com.obtavo.txdvenues.R;
import com.obtavo.txdvenues.prefs.StyleHelper;
import com.alnomex.signup.ValidationObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the rows of the sign-up form from the server's config. Each config field
 * {"type", "name", "label", "required", "disabled"} is turned into a view by the processor
 * registered for its type, with one ApiAttribute that follows the user's input and the validators
 * that must pass before it is sent. The converter registered for the type turns the attribute's
 * value into what the API takes.
 */
public abstract class ElementProcessor {

    /**
     * Turns a form value into the value sent to the API.
     */
    public interface IConverter {

        /**
         * Every registered converter calls toString on the value, so the attribute must hold a
         * non-null value.
         */
        Object deconstruct(ApiAttribute pApiAttribute);
    }

    public static final String TYPE_TEXT = "text";
    public static final String TYPE_EMAIL = "email";
    public static final String TYPE_PASSWORD = "password";
    public static final String TYPE_CHECKBOX = "checkbox";
    public static final String TYPE_LOYALTY_CARD = "loyalty_card";

    /**
     * Opaque grey in ARGB form, applied as the text colour of disabled widgets.
     */
    public static final int DISABLED_COLOR = 0xFF9E9E9E;

    /**
     * Types whose view has no outline to mark; their errors show as text only.
     */
    public static final Collection<String> LIST_OUTLINE_LIMITED = Collections.singletonList(TYPE_CHECKBOX);

    /**
     * Keyed by the config field's "type"; get returns null for a type with no entry.
     */
    public static final Map<String, ElementProcessor> MAP_PROCESSOR_TYPE;
    public static final Map<String, IConverter> MAP_CONVERTER_TYPE;

    static {
        final Map<String, ElementProcessor> lProcessors = new HashMap<>();
        // CAP_WORDS makes the keyboard capitalise the first letter of each word.
        lProcessors.put(TYPE_TEXT, new TextProcessor(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS));
        lProcessors.put(TYPE_EMAIL, new TextProcessor(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS));
        // The password variation masks the typed characters.
        lProcessors.put(TYPE_PASSWORD, new TextProcessor(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD));
        // Number class gives a numeric keyboard, so the card number is entered as digits.
        lProcessors.put(TYPE_LOYALTY_CARD, new TextProcessor(InputType.TYPE_CLASS_NUMBER));
        lProcessors.put(TYPE_CHECKBOX, new CheckboxProcessor());
        // Wrapped as unmodifiable, so no type can be added or replaced after class loading.
        MAP_PROCESSOR_TYPE = Collections.unmodifiableMap(lProcessors);

        final IConverter lTrimmed = new IConverter() {
            @Override
            public Object deconstruct(ApiAttribute pApiAttribute) {
                // Leading and trailing whitespace is dropped, so " Ann " is sent as "Ann".
                return pApiAttribute.getValue().toString().trim();
            }
        };
        final Map<String, IConverter> lConverters = new HashMap<>();
        lConverters.put(TYPE_TEXT, lTrimmed);
        lConverters.put(TYPE_EMAIL, lTrimmed);
        lConverters.put(TYPE_PASSWORD, new IConverter() {
            @Override
            public Object deconstruct(ApiAttribute pApiAttribute) {
                // Sent exactly as typed, spaces included.
                return pApiAttribute.getValue().toString();
            }
        });
        lConverters.put(TYPE_LOYALTY_CARD, new IConverter() {
            @Override
            public Object deconstruct(ApiAttribute pApiAttribute) {
                // Removes every whitespace character, inner ones too: "1234 5678 " becomes
                // "12345678".
                return pApiAttribute.getValue().toString().replaceAll("\\s", "");
            }
        });
        lConverters.put(TYPE_CHECKBOX, new IConverter() {
            @Override
            public Object deconstruct(ApiAttribute pApiAttribute) {
                // The checkbox value is a Boolean, so toString gives "true" or "false" and
                // parseBoolean turns it back; any other string would give false.
                return Boolean.parseBoolean(pApiAttribute.getValue().toString());
            }
        });
        MAP_CONVERTER_TYPE = Collections.unmodifiableMap(lConverters);
    }

    /**
     * Creates the field's view (not yet attached to pParent), adds exactly one attribute for it to
     * pAttributes, pre-filled from the attribute of the same name in pPublishedAttributes.
     */
    public abstract ValidationObject onCreateView(CoreActivity pActivity, View pParent, List<ApiAttribute> pAttributes, List<ApiAttribute> pPublishedAttributes, JSONObject pField, String pLabel, boolean pIsApply) throws JSONException;

    /**
     * pView must be a row inflated by the same processor, since the widget is found by its id in
     * that row.
     */
    public abstract void onDisableView(View pView);

    public static boolean isDisabledField(JSONObject pField) {
        // A field without a "disabled" key counts as enabled.
        return pField.optBoolean("disabled", false);
    }

    /**
     * Runs the validators in order and shows the first failure in the row's error text, or clears
     * it. pIsApply also marks the row's input field, pIsValidateCheckboxes its check box.
     */
    public static boolean onValidate(Context pContext, View pView, List<NativeRegistrationActivity.IValidator> pValidators, boolean pIsApply, boolean pIsValidateCheckboxes) {
        // Null means valid; the loop stops at the first failure, so only that validator's message
        // is shown and later ones are not run.
        String lError = null;
        for (NativeRegistrationActivity.IValidator lValidator : pValidators) {
            if (!lValidator.isValid()) {
                lError = lValidator.getInvalidString();
                break;
            }
        }
        // findViewById returns null when the row has no such view, so each of the three lookups is
        // checked before use.
        final TextView lErrorView = pView.findViewById(R.id.tv_error);
        if (lErrorView != null) {
            lErrorView.setText(lError);
            lErrorView.setVisibility(lError == null ? View.GONE : View.VISIBLE);
        }
        final TextView lInput = pView.findViewById(R.id.et_value);
        if (pIsApply && lInput != null) {
            // setError(null) removes an earlier mark, so a row that now passes is cleared.
            lInput.setError(lError);
        }
        // CheckBox is a TextView, so this lookup gives access to setError for the check box row.
        final TextView lCheckBox = pView.findViewById(R.id.cb_value);
        if (pIsValidateCheckboxes && lCheckBox != null) {
            lCheckBox.setError(lError);
        }
        return lError == null;
    }

    private static String getInitialValue(List<ApiAttribute> pPublishedAttributes, String pName) {
        // Null when no published attribute has this name or its value is null; otherwise the
        // value's string form.
        final ApiAttribute lPublished = ApiAttribute.get(pPublishedAttributes, pName);
        return (lPublished != null && lPublished.getValue() != null) ? lPublished.getValue().toString() : null;
    }

    private static String getTitle(String pLabel, String pName) {
        // With no label the name stands in, so "first_name" shows as "first name".
        return pLabel != null ? pLabel : pName.replace('_', ' ');
    }

    /**
     * Text, e-mail, password and loyalty card fields: an EditText whose text is the value.
     */
    private static final class TextProcessor extends ElementProcessor {

        private final int mInputType;

        TextProcessor(int pInputType) {
            mInputType = pInputType;
        }

        @Override
        public ValidationObject onCreateView(CoreActivity pActivity, View pParent, List<ApiAttribute> pAttributes, List<ApiAttribute> pPublishedAttributes, JSONObject pField, String pLabel, boolean pIsApply) throws JSONException {
            // getString throws JSONException when "type" or "name" is missing, and onCreateView
            // passes it on to its caller.
            final String lType = pField.getString("type");
            final String lName = pField.getString("name");
            final String lTitle = getTitle(pLabel, lName);
            final View lView = LayoutInflater.from(pActivity).inflate(R.layout.listitem_wla_edittext, null, false);
            ((TextView) lView.findViewById(R.id.tv_label)).setText(lTitle);
            final EditText lEditText = lView.findViewById(R.id.et_value);
            lEditText.setInputType(mInputType);

            final ApiAttribute lAttribute = new ApiAttribute(lType, lName, "", false);
            String lInitial = getInitialValue(pPublishedAttributes, lName);
            // A published value wins; the stored loyalty code is used only when none was
            // published, and may itself be null.
            if (lInitial == null && lType.equals(TYPE_LOYALTY_CARD)) {
                // The card already linked to the account, which NativeRegistrationActivity.onEmbed
                // then shows disabled.
                lInitial = Accessor.getCurrent().getPreferences().getLoyaltyCode();
            }
            if (lInitial != null) {
                // setText runs before the watcher is added, so the watcher does not see it, which
                // is why the attribute is set by hand on the next line.
                lEditText.setText(lInitial);
                lAttribute.setValue(lInitial);
            }
            lEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // The attribute holds the full raw text; trimming and space removal happen
                    // later in the type's converter.
                    lAttribute.setValue(s.toString());
                }
            });
            // Exactly one attribute is added per call, in the order rows are created.
            pAttributes.add(lAttribute);

            final List<NativeRegistrationActivity.IValidator> lValidators = new ArrayList<>();
            // A field without "required" is optional and gets no emptiness check.
            if (pField.optBoolean("required", false)) {
                lValidators.add(new NativeRegistrationActivity.IValidator() {
                    @Override
                    public boolean isValid() {
                        // Whitespace alone counts as empty, so "   " fails.
                        return lEditText.getText().toString().trim().length() > 0;
                    }

                    @Override
                    public String getInvalidString() {
                        // A title "First Name" gives "Please enter your first name."
                        return "Please enter your " + lTitle.toLowerCase() + ".";
                    }
                });
            }
            if (lType.equals(TYPE_EMAIL)) {
                lValidators.add(new NativeRegistrationActivity.IValidator() {
                    @Override
                    public boolean isValid() {
                        final String lText = lEditText.getText().toString().trim();
                        // Empty passes so an optional e-mail may be left blank; for a required one
                        // the check added above runs first and reports the emptiness.
                        return lText.isEmpty() || StyleHelper.isEmail(lText);
                    }

                    @Override
                    public String getInvalidString() {
                        return "Please enter a valid e-mail address.";
                    }
                });
            }
            // The validators read the EditText itself at validation time, not the attribute.
            return new ValidationObject(lName, lView, lValidators);
        }

        @Override
        public void onDisableView(View pView) {
            final EditText lEditText = pView.findViewById(R.id.et_value);
            // Only editing is blocked; the text and the attribute value stay as they are.
            lEditText.setEnabled(false);
            lEditText.setTextColor(DISABLED_COLOR);
        }
    }

    /**
     * A check box whose value is true or false.
     */
    private static final class CheckboxProcessor extends ElementProcessor {

        @Override
        public ValidationObject onCreateView(CoreActivity pActivity, View pParent, List<ApiAttribute> pAttributes, List<ApiAttribute> pPublishedAttributes, JSONObject pField, String pLabel, boolean pIsApply) throws JSONException {
            final String lName = pField.getString("name");
            final String lTitle = getTitle(pLabel, lName);
            final View lView = LayoutInflater.from(pActivity).inflate(R.layout.listitem_wla_checkbox, null, false);
            final CheckBox lCheckBox = lView.findViewById(R.id.cb_value);
            lCheckBox.setText(lTitle);

            // Starts as Boolean.FALSE, so the value is never a string for this type.
            final ApiAttribute lAttribute = new ApiAttribute(pField.getString("type"), lName, Boolean.FALSE, false);
            // parseBoolean gives false for null and for anything but "true" in any case, so with
            // no published value the box starts unticked.
            lCheckBox.setChecked(Boolean.parseBoolean(getInitialValue(pPublishedAttributes, lName)));
            // Set after setChecked and before the listener exists, so the attribute matches the
            // initial state without relying on the listener.
            lAttribute.setValue(lCheckBox.isChecked());
            lCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton pButton, boolean pIsChecked) {
                    // Stored as a Boolean, which the checkbox converter reads back through
                    // toString.
                    lAttribute.setValue(pIsChecked);
                }
            });
            pAttributes.add(lAttribute);

            final List<NativeRegistrationActivity.IValidator> lValidators = new ArrayList<>();
            if (pField.optBoolean("required", false)) {
                lValidators.add(new NativeRegistrationActivity.IValidator() {
                    @Override
                    public boolean isValid() {
                        // A required box passes only while ticked.
                        return lCheckBox.isChecked();
                    }

                    @Override
                    public String getInvalidString() {
                        // A title "Terms" gives: Please tick "Terms" to continue.
                        return "Please tick \"" + lTitle + "\" to continue.";
                    }
                });
            }
            return new ValidationObject(lName, lView, lValidators);
        }

        @Override
        public void onDisableView(View pView) {
            final CheckBox lCheckBox = pView.findViewById(R.id.cb_value);
            lCheckBox.setEnabled(false);
            // The check box's text is the title, so the greyed colour applies to the label too.
            lCheckBox.setTextColor(DISABLED_COLOR);
        }
    }
}
