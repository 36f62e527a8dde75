package com.garvonia.mixedit.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;

/**
 * Shows a content view over a view group, beside a given rectangle (usually the frame of the view
 * that was tapped). It covers the whole group, and a tap outside the content dismisses it.
 */
public class PopoverView extends FrameLayout {

	public interface PopoverViewDelegate {
		void popoverViewDidDismiss(PopoverView view);
	}

	private final View content;
	private Point contentSize = new Point(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	private PopoverViewDelegate delegate;

	public PopoverView(Context context, View content) {
		super(context);
		this.content = content;
		content.setBackgroundColor(Color.rgb(250, 250, 210));
	}

	public void setDelegate(PopoverViewDelegate delegate) {
		this.delegate = delegate;
	}

	public void setContentSizeForViewInPopover(Point size) {
		contentSize = size;
	}

	// The view's frame in screen coordinates
	public static Rect getFrameForView(View v) {
		int[] location = new int[2];
		v.getLocationOnScreen(location);
		return new Rect(location[0], location[1], location[0] + v.getWidth(), location[1] + v.getHeight());
	}

	/**
	 * Puts the content beside rect (in screen coordinates): to its right where it fits, else to its
	 * left, level with it and kept inside the group. Arrows are not drawn, so arrowDirections only
	 * says that any side will do.
	 */
	public void showPopoverFromRectInViewGroup(ViewGroup group, Rect rect, int arrowDirections, boolean animated) {
		int[] origin = new int[2];
		group.getLocationOnScreen(origin);
		Rect frame = new Rect(rect);
		frame.offset(-origin[0], -origin[1]);
		int left = frame.right + contentSize.x <= group.getWidth() ? frame.right : frame.left - contentSize.x;
		int top = frame.centerY() - contentSize.y / 2;
		LayoutParams params = new LayoutParams(contentSize.x, contentSize.y);
		params.leftMargin = Math.max(0, Math.min(left, group.getWidth() - contentSize.x));
		params.topMargin = Math.max(0, Math.min(top, group.getHeight() - contentSize.y));
		addView(content, params);
		group.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		if (animated) {
			AlphaAnimation fadeIn = new AlphaAnimation(0, 1);
			fadeIn.setDuration(200);
			content.startAnimation(fadeIn);
		}
	}

	private void dismissPopover() {
		((ViewGroup) getParent()).removeView(this);
		if (delegate != null) delegate.popoverViewDidDismiss(this);
	}

	// Touches that the content does not take land here: a tap outside the content dismisses it
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		Rect frame = new Rect();
		content.getHitRect(frame);
		if (event.getAction() == MotionEvent.ACTION_UP && !frame.contains((int) event.getX(), (int) event.getY())) dismissPopover();
		return true;
	}
}
