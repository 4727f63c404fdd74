/*
 * Turns a confirmed dialog into a cancelled one when the validator rejects the text, so
 * EditTextPreference keeps its old value.
 */
package com.syreto.cycledroid.widget;

import android.content.Context;
import android.preference.EditTextPreference;
import android.text.Editable;
import android.util.AttributeSet;

/**
 * A text preference that saves only text its validator accepts.
 */
public class ValidatablePreference extends EditTextPreference {

	public interface ValueValidator {
		boolean validate(Editable text);
	}

	private ValueValidator validator = null;

	public ValidatablePreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setValidator(ValueValidator validator) {
		this.validator = validator;
	}

	@Override
	protected void onDialogClosed(boolean positiveResult) {
		// The validator runs only on a positive result, and a null validator accepts everything.
		super.onDialogClosed(positiveResult
				&& (validator == null || validator.validate(getEditText().getText())));
	}
}
