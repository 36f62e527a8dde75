/*
 * Stand-in for the kankan wheel library, which no registry serves: only what this app calls.
 */
package kankan.wheel.widget.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/** Makes a wheel's rows: each row is the item layout, with the item's text in its text view. */
public abstract class WheelTextAdapter {
	protected final Context context;
	private int itemResource;
	private int itemTextResource;

	protected WheelTextAdapter(Context context) {
		this.context = context;
	}

	public abstract int getItemsCount();

	protected abstract CharSequence getItemText(int index);

	public void setItemResource(int itemResource) {
		this.itemResource = itemResource;
	}

	public void setItemTextResource(int itemTextResource) {
		this.itemTextResource = itemTextResource;
	}

	/** A row showing the item at index, or an empty row of the same size when index is -1. */
	public View getItem(int index, ViewGroup parent) {
		View row = itemResource == 0 ? new TextView(context)
				: LayoutInflater.from(context).inflate(itemResource, parent, false);
		TextView text = itemTextResource == 0 ? (TextView) row : (TextView) row.findViewById(itemTextResource);
		text.setText(index < 0 ? "" : getItemText(index));
		return row;
	}
}
