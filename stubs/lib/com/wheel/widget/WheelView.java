// Stand-in for the android-wheel widget's WheelView (com.wheel.widget), written for this app
// (EditProfile's height picker); it has only the members the app calls, plus the constructor a layout
// needs. It shows the current item's text; a vertical drag of one step moves one item.
package com.wheel.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.wheel.widget.adapters.WheelViewAdapter;

import java.util.ArrayList;
import java.util.List;

public class WheelView extends View {
	private WheelViewAdapter adapter;
	private int currentItem = 0;
	private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/** Height of one item; a drag of this many pixels moves one item. */
	private final float step;
	private float lastY;

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		textPaint.setColor(Color.BLACK);
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
				24, getResources().getDisplayMetrics()));
		step = textPaint.getFontSpacing() * 1.5f;
	}

	public void setViewAdapter(WheelViewAdapter adapter) {
		this.adapter = adapter;
		requestLayout();
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/** Out-of-range indexes are brought to the nearest item. */
	public void setCurrentItem(int index) {
		if (adapter == null || adapter.getItemsCount() == 0) {
			return;
		}
		// This clamps, so 10 on a five-item wheel selects 4; android-wheel instead ignores an
		// out-of-range index unless the wheel is cyclic.
		index = Math.max(0, Math.min(index, adapter.getItemsCount() - 1));
		if (index == currentItem) {
			return;
		}
		int old = currentItem;
		currentItem = index;
		for (OnWheelChangedListener l : changingListeners) {
			l.onChanged(this, old, currentItem);
		}
		invalidate();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || adapter == null) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = event.getY();
			// Scroll listeners hear a start on touch down and a finish on lift, even with no
			// movement; android-wheel reports the start when scrolling begins and the finish after
			// the wheel settles.
			for (OnWheelScrollListener l : scrollingListeners) {
				l.onScrollingStarted(this);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// Dragging up brings the next (larger) item, as on a wheel.
			float dy = event.getY() - lastY;
			if (dy <= -step) {
				setCurrentItem(currentItem + 1);
				lastY -= step;
			} else if (dy >= step) {
				setCurrentItem(currentItem - 1);
				lastY += step;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			for (OnWheelScrollListener l : scrollingListeners) {
				l.onScrollingFinished(this);
			}
			break;
		}
		return true;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float width = 0;
		if (adapter != null) {
			for (int i = 0; i < adapter.getItemsCount(); i++) {
				width = Math.max(width, textPaint.measureText(adapter.getItemText(i).toString()));
			}
		}
		int w = (int) (width + step) + getPaddingLeft() + getPaddingRight();
		int h = (int) (step * 3) + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (adapter == null || adapter.getItemsCount() == 0) {
			return;
		}
		float y = getHeight() / 2f - (textPaint.ascent() + textPaint.descent()) / 2;
		canvas.drawText(adapter.getItemText(currentItem).toString(), getWidth() / 2f, y, textPaint);
	}
}
