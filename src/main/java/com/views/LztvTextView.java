/*
 * Subclasses TextView with no extra behaviour; the three constructors pass straight to TextView,
 * so it can be built in code or inflated from XML.
 */
package com.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class LztvTextView extends TextView {

	public LztvTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public LztvTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LztvTextView(Context context) {
		super(context);
	}
}
