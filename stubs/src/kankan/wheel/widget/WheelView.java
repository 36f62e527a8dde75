/*
 * Stand-in for the kankan wheel library, which no registry serves: only what this app calls.
 */
package kankan.wheel.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Interpolator;
import android.widget.LinearLayout;

import java.util.ArrayList;

import kankan.wheel.widget.adapters.WheelTextAdapter;

/**
 * Shows the adapter's rows around the current item, which is marked. A finger dragged up or down
 * moves the current item one step for each row height it travels.
 */
public class WheelView extends LinearLayout {
	private WheelTextAdapter adapter;
	private int currentItem;
	private int visibleItems = 5;
	private boolean cyclic;
	private final ArrayList<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	private final ArrayList<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();
	private float lastTouchY;
	private boolean scrolling;

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		setBackgroundColor(Color.rgb(235, 235, 235));
	}

	public void setViewAdapter(WheelTextAdapter adapter) {
		this.adapter = adapter;
		currentItem = 0;
		showRows();
	}

	public void setVisibleItems(int count) {
		visibleItems = count;
		showRows();
	}

	public void setCyclic(boolean cyclic) {
		this.cyclic = cyclic;
		showRows();
	}

	/** This stand-in moves without animation, so it has no use for the interpolator. */
	public void setInterpolator(Interpolator interpolator) {
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(int index) {
		setCurrentItem(index, false);
	}

	/**
	 * The animated flag is ignored in this stub, so the item always changes at once, unlike the
	 * kankan wheel library, whose wheel scrolls to the new item with an animation when animated is
	 * true.
	 */
	public void setCurrentItem(int index, boolean animated) {
		int count = adapter == null ? 0 : adapter.getItemsCount();
		if (count == 0) return;
		index = cyclic ? (index % count + count) % count : Math.max(0, Math.min(index, count - 1));
		if (index == currentItem) return;
		int old = currentItem;
		currentItem = index;
		showRows();
		for (OnWheelChangedListener listener : changingListeners)
			listener.onChanged(this, old, currentItem);
	}

	private void showRows() {
		removeAllViews();
		if (adapter == null) return;
		int count = adapter.getItemsCount();
		for (int offset = -visibleItems / 2; offset <= visibleItems / 2; offset++) {
			int index = currentItem + offset;
			if (cyclic && count > 0) index = (index % count + count) % count;
			else if (index < 0 || index >= count) index = -1;
			View row = adapter.getItem(index, this);
			if (offset == 0) row.setBackgroundColor(Color.rgb(170, 200, 240));
			addView(row);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				lastTouchY = event.getY();
				return true;
			case MotionEvent.ACTION_MOVE:
				float rowHeight = Math.max(1, getHeight() / (float) visibleItems);
				int steps = (int) ((lastTouchY - event.getY()) / rowHeight);
				if (steps != 0) {
					if (!scrolling) {
						scrolling = true;
						for (OnWheelScrollListener listener : scrollingListeners)
							listener.onScrollingStarted(this);
					}
					lastTouchY -= steps * rowHeight;
					setCurrentItem(currentItem + steps);
				}
				return true;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (scrolling) {
					scrolling = false;
					for (OnWheelScrollListener listener : scrollingListeners)
						listener.onScrollingFinished(this);
				}
				return true;
		}
		return super.onTouchEvent(event);
	}
}
