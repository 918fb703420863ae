/*
 * Receives an ObservableScrollView's new and previous scroll offsets.
 */
package com.dalrodor.mazika.android.view.component;

public interface ScrollViewListener
{

	void onScrollChanged(ObservableScrollView observableScrollView, int x, int y, int oldx, int oldy);

}
