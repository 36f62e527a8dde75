package com.garvonia.mixedit.utils;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * A list of tappable rows, one for each title given to addBasicItem. The rows are shown by
 * commit(), and a tap on a row tells the ClickListener that row's index.
 */
public class UITableView extends LinearLayout {

	public interface ClickListener {
		void onClick(int index);
	}

	private final ArrayList<String> titles = new ArrayList<String>();
	private ClickListener clickListener;

	public UITableView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	public void addBasicItem(String title) {
		titles.add(title);
	}

	public void setClickListener(ClickListener listener) {
		clickListener = listener;
	}

	public void commit() {
		removeAllViews();
		float density = getResources().getDisplayMetrics().density;
		for (int i = 0; i < titles.size(); i++) {
			final int index = i;
			TextView row = new TextView(getContext());
			row.setText(titles.get(i));
			row.setTextSize(18);
			row.setTextColor(Color.BLACK);
			row.setBackgroundColor(Color.rgb(230, 236, 245));
			int padding = (int) (14 * density);
			row.setPadding(padding, padding, padding, padding);
			LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			params.setMargins(0, (int) (8 * density), 0, 0);
			row.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (clickListener != null) clickListener.onClick(index);
				}
			});
			addView(row, params);
		}
	}

	// A disabled row is greyed out, and a tap on it does nothing
	public void disableItemAt(int index) {
		getChildAt(index).setEnabled(false);
		((TextView) getChildAt(index)).setTextColor(Color.GRAY);
	}

	public void enableItemAt(int index) {
		getChildAt(index).setEnabled(true);
		((TextView) getChildAt(index)).setTextColor(Color.BLACK);
	}
}
