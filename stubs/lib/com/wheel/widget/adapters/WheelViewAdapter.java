// Stand-in for the android-wheel widget's adapter interface (com.wheel.widget.adapters), written for
// this app; it has only what WheelView needs: the item count and the text of an item.
package com.wheel.widget.adapters;

public interface WheelViewAdapter {
	int getItemsCount();

	CharSequence getItemText(int index);
}
