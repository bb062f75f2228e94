// Stand-in for the android-wheel widget's OnWheelChangedListener (com.wheel.widget), written for this
// app (EditProfile).
package com.wheel.widget;

public interface OnWheelChangedListener {
	void onChanged(WheelView wheel, int oldValue, int newValue);
}
