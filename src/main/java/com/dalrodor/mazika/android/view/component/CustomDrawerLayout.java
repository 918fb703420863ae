package com.dalrodor.mazika.android.view.component;

import android.content.Context;
import android.support.v4.widget.DrawerLayout;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;

import com.dalrodor.mazika.android.view.UiEngine;

/**
 * The side-menu drawer of every screen with a menu (R.id.drawerLayoutHomeForm in base_activity).
 * MazikaBaseActivity opens and closes it on the right for a right-to-left language and on the
 * left otherwise, so the drawer is placed on that side when the layout is inflated, whatever the
 * layout direction (a language change restarts the screens).
 */
public class CustomDrawerLayout extends DrawerLayout {

    public CustomDrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        int side = UiEngine.isCurrentLanguageRTL(getContext()) ? Gravity.RIGHT : Gravity.LEFT;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            // Only the drawer has a gravity; the content child has none.
            if (lp.gravity != Gravity.NO_GRAVITY) {
                lp.gravity = side;
            }
        }
    }
}
