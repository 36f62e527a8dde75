/*
 * Stand-in for the kankan wheel library, which no registry serves: only what this app calls.
 */
package kankan.wheel.widget;

/** Told each time a wheel's current item changes. */
public interface OnWheelChangedListener {
	void onChanged(WheelView wheel, int oldValue, int newValue);
}
