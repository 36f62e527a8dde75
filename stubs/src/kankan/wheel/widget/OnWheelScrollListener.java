/*
 * Stand-in for the kankan wheel library, which no registry serves: only what this app calls.
 */
package kankan.wheel.widget;

/** Told when a touch starts and stops scrolling a wheel. */
public interface OnWheelScrollListener {
	void onScrollingStarted(WheelView wheel);

	void onScrollingFinished(WheelView wheel);
}
