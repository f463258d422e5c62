/*
 * A preference category header restyled on creation: it takes the framework's own category view
 * and gives it the app's background drawable and white, centred text.
 */
package com.selvario.allahnames.utils;

import android.content.Context;
import android.graphics.Color;
import android.preference.PreferenceCategory;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selvario.allahnames.R;

public class CustomPreferenceCategory extends PreferenceCategory {

	public CustomPreferenceCategory(Context context) {
		super(context);
	}

	public CustomPreferenceCategory(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomPreferenceCategory(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected View onCreateView(ViewGroup parent) {
		// The cast assumes the superclass builds a plain TextView for the header; any other view
		// type makes this throw ClassCastException.
		TextView categoryView = (TextView)super.onCreateView(parent); 
		categoryView.setBackgroundResource(R.drawable.custom_pref_background);
		categoryView.setTextColor(Color.WHITE);
		categoryView.setGravity(Gravity.CENTER);
		return categoryView; 
	}
}
