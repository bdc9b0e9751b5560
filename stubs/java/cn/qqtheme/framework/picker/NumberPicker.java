// Stand-in for the picker library cn.qqtheme.framework.picker (not served): picks a whole number
// of a range, shown with its unit label; the listener gets the number as text.
package cn.qqtheme.framework.picker;

import android.app.Activity;
import android.widget.LinearLayout;
import android.widget.TextView;

public class NumberPicker extends OptionPicker {

	private int start;
	private String label;

	public NumberPicker(Activity activity) {
		super(activity, new String[0]);
	}

	public void setRange(int start, int end) {
		this.start = start;
		options = new String[end - start + 1];
		for (int i = 0; i < options.length; i++) {
			options[i] = String.valueOf(start + i);
		}
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public void setSelectedItem(int number) {
		selectedIndex = number - start;
	}

	@Override
	protected void addWheels(LinearLayout layout) {
		super.addWheels(layout);
		if (label != null) {
			TextView tv = new TextView(activity);
			tv.setText(label);
			tv.setTextColor(textColor);
			layout.addView(tv);
		}
	}
}
