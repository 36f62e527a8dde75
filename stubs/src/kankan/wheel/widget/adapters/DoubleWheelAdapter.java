/*
 * Stand-in for the kankan wheel library, which no registry serves: only what this app calls.
 */
package kankan.wheel.widget.adapters;

import android.content.Context;

/** The numbers min to max in steps of increment, each written with format. */
public class DoubleWheelAdapter extends WheelTextAdapter {
	private final float min;
	private final float max;
	private final float increment;
	private final String format;

	public DoubleWheelAdapter(Context context, float min, float max, float increment, String format) {
		super(context);
		this.min = min;
		this.max = max;
		this.increment = increment;
		this.format = format;
	}

	@Override
	public int getItemsCount() {
		// Rounded, as the steps are not exact in floating point
		return max < min ? 0 : (int) ((max - min) / increment + 0.5f) + 1;
	}

	@Override
	protected CharSequence getItemText(int index) {
		return String.format(format, min + index * increment);
	}
}
