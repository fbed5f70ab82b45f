package com.norrenia.fs.ui.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * Text field of the app's forms. It can hold a validator, shows a check mark on its right when
 * its value is accepted and an error when it is not.
 */
public class FormEditText extends EditText {

    private static final String ERROR_MESSAGE = "Invalid value";

    private IValidator mValidator;

    public FormEditText(Context aContext, AttributeSet aAttrs) {
        super(aContext, aAttrs);
    }

    public void setValidator(IValidator aValidator) {
        mValidator = aValidator;
    }

    /**
     * Runs the validator (no validator accepts any value), then shows the check mark if the value
     * is accepted or the error if it is not.
     *
     * @return true if the value is accepted
     */
    public boolean validate() {
        boolean valid = mValidator == null || mValidator.isValid(getValue());
        if (valid) {
            errorOff();
            checkmarkOn();
        } else {
            checkmarkOff();
            errorOn();
        }
        return valid;
    }

    /**
     * @return the text as a string, never null
     */
    public String getValue() {
        return getText().toString();
    }

    public void setValue(String aValue) {
        setText(aValue);
    }

    /**
     * @return the text field itself (this view is the field)
     */
    public EditText getEditText() {
        return this;
    }

    public void checkmarkOn() {
        setRightDrawable(getContext().getResources().getDrawable(android.R.drawable.checkbox_on_background));
    }

    public void checkmarkOff() {
        setRightDrawable(null);
    }

    public void errorOn() {
        setError(ERROR_MESSAGE);
    }

    public void errorOff() {
        setError(null);
    }

    /**
     * Replaces the right compound drawable and keeps the others from the layout.
     */
    private void setRightDrawable(Drawable aDrawable) {
        Drawable[] drawables = getCompoundDrawables();
        setCompoundDrawablesWithIntrinsicBounds(drawables[0], drawables[1], aDrawable, drawables[3]);
    }

    /**
     * Decides whether a field's value is accepted.
     */
    public interface IValidator {
        boolean isValid(String aValue);
    }

    /**
     * Accepts any non-empty value.
     */
    public static class NotEmptyValidator implements IValidator {

        private static final NotEmptyValidator sInstance = new NotEmptyValidator();

        private NotEmptyValidator() {
        }

        public static NotEmptyValidator getInstance() {
            return sInstance;
        }

        @Override
        public boolean isValid(String aValue) {
            return !TextUtils.isEmpty(aValue);
        }
    }
}
