package net.cysalix.android.common.helper;

import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class FontUtils {

    /**
     * Sets the typeface on every TextView (buttons and edit texts included) in the view tree.
     */
    public static void setCustomFont(View view, Typeface typeface) {
        if (view instanceof TextView) {
            ((TextView) view).setTypeface(typeface);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                setCustomFont(group.getChildAt(i), typeface);
            }
        }
    }
}
