// Stand-in for the Advanced RecyclerView 0.6.2 class
// com.h6ah4i.android.widget.advrecyclerview.animator.RefactoredDefaultItemAnimator (not served here).
package com.h6ah4i.android.widget.advrecyclerview.animator;

public class RefactoredDefaultItemAnimator extends GeneralItemAnimator {
}
