// Stand-in for the Advanced RecyclerView 0.6.2 class
// com.h6ah4i.android.widget.advrecyclerview.animator.GeneralItemAnimator (not served here):
// the recyclerview's own DefaultItemAnimator does the animating.
package com.h6ah4i.android.widget.advrecyclerview.animator;

import android.support.v7.widget.DefaultItemAnimator;

public abstract class GeneralItemAnimator extends DefaultItemAnimator {
}
