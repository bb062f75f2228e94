// Stand-in for the android-wheel widget's OnWheelScrollListener (com.wheel.widget), written for this
// app (EditProfile).
package com.wheel.widget;

public interface OnWheelScrollListener {
	void onScrollingStarted(WheelView wheel);

	void onScrollingFinished(WheelView wheel);
}
