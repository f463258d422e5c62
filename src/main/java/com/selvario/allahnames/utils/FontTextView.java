/*
 * A TextView that, in each of its three constructors, swaps in a font loaded from the app's assets
 * and adds a drop shadow, so layouts get the styling without any extra calls.
 */
package com.selvario.allahnames.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class FontTextView extends TextView {

    public FontTextView(Context context) {
        super(context);
        setType(context);
    }
    
    public FontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setType(context);
    }

    public FontTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setType(context);
    }

    /**
     * A new Typeface is loaded from the asset on every call, so each instance reads the font file
     * itself. The shadow has radius 1.5 and is offset 5 px right and 5 px down.
     */
    private void setType(Context context) {
    	setTypeface(Typeface.createFromAsset(context.getAssets(), "foo.ttf"));
    	setShadowLayer(1.5f, 5, 5, getContext().getResources().getColor(android.R.color.background_dark));
    }
}
