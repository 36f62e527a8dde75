/*
 * Stand-in for the kankan wheel library, which no registry serves: only what this app calls.
 */
package kankan.wheel.widget.adapters;

import android.content.Context;

/** The whole numbers min to max in steps of increment, each written with format when one is given. */
public class NumericWheelAdapter extends WheelTextAdapter {
	private final int min;
	private final int max;
	private final int increment;
	private final String format;

	public NumericWheelAdapter(Context context, int min, int max) {
		this(context, min, max, 1, null);
	}

	public NumericWheelAdapter(Context context, int min, int max, String format) {
		this(context, min, max, 1, format);
	}

	public NumericWheelAdapter(Context context, int min, int max, int increment, String format) {
		super(context);
		this.min = min;
		this.max = max;
		this.increment = increment;
		this.format = format;
	}

	@Override
	public int getItemsCount() {
		return max < min ? 0 : (max - min) / increment + 1;
	}

	@Override
	protected CharSequence getItemText(int index) {
		int value = min + index * increment;
		return format == null ? Integer.toString(value) : String.format(format, value);
	}
}
