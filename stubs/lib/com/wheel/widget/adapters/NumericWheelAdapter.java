// Stand-in for the android-wheel widget's NumericWheelAdapter (com.wheel.widget.adapters), written for
// this app (EditProfile); it has only the members the app and WheelView call.
package com.wheel.widget.adapters;

import android.content.Context;

public class NumericWheelAdapter implements WheelViewAdapter {
	private final int minValue;
	private final int maxValue;
	private final String format;

	/** Items are minValue..maxValue, shown with format (e.g. "%2d cm"); the context is not needed here. */
	public NumericWheelAdapter(Context context, int minValue, int maxValue, String format) {
		this.minValue = minValue;
		this.maxValue = maxValue;
		this.format = format;
	}

	public int getItemsCount() {
		return maxValue - minValue + 1;
	}

	public CharSequence getItemText(int index) {
		// Any index gets text here, while android-wheel gives null outside the range.
		return String.format(format, minValue + index);
	}
}
