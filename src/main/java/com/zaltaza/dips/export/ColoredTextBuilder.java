/*
 * Its single method appends a piece of text and spans exactly that range, so each piece keeps its
 * own style and the builder is returned for chaining.
 */
package com.zaltaza.dips.export;

import android.text.SpannableStringBuilder;
import android.text.Spanned;

/**
 * Builds display text from pieces that each carry their own span, such as a colour.
 */
public class ColoredTextBuilder extends SpannableStringBuilder {

	public ColoredTextBuilder appendStyled(String text, Object span) {
		int start = length();
		append(text);
		// EXCLUSIVE_EXCLUSIVE keeps later appends from taking this span, and empty text gives a
		// zero-length span.
		setSpan(span, start, length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return this;
	}
}
