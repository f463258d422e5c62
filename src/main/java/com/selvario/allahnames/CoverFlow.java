package com.selvario.allahnames;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;

/**
 * Gallery des images des noms, inflatée par les layouts main et moreinformation
 */
public class CoverFlow extends Gallery {

	public CoverFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
