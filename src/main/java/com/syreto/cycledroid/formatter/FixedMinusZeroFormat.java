/*
 * Overrides the double format of DecimalFormat so that a result equal to "-" followed by the
 * formatted zero is replaced by that zero.
 */
package com.syreto.cycledroid.formatter;

import java.text.DecimalFormat;
import java.text.FieldPosition;

/**
 * A DecimalFormat that shows a small negative value that rounds to zero as zero, not as "-0".
 */
class FixedMinusZeroFormat extends DecimalFormat {

	FixedMinusZeroFormat(String pattern) {
		super(pattern);
	}

	@Override
	public StringBuffer format(double number, StringBuffer result, FieldPosition position) {
		String formatted = super.format(number, new StringBuffer(), position).toString();
		String zero = super.format(0.0, new StringBuffer(), new FieldPosition(0)).toString();
		// With pattern "0.0", -0.04 formats as "-0.0", which equals "-" plus "0.0", so "0.0" is
		// appended; -0.06 gives "-0.1" and is kept.
		return result.append(formatted.equals("-" + zero) ? zero : formatted);
	}
}
