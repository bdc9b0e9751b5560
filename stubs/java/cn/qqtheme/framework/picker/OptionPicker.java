// Stand-in for the picker library cn.qqtheme.framework.picker (not served): picks one of a list
// of texts on a wheel and hands its position and text to the listener.
package cn.qqtheme.framework.picker;

import android.app.Activity;
import android.widget.LinearLayout;

public class OptionPicker extends BasePicker {

	protected String[] options;
	protected int selectedIndex = 0;
	private OnOptionPickListener listener;
	private android.widget.NumberPicker wheel;

	public OptionPicker(Activity activity, String[] options) {
		super(activity);
		this.options = options;
	}

	public void setOnOptionPickListener(OnOptionPickListener listener) {
		this.listener = listener;
	}

	@Override
	protected void addWheels(LinearLayout layout) {
		wheel = makeWheel(0, options.length - 1, selectedIndex);
		wheel.setDisplayedValues(options);
		layout.addView(wheel);
	}

	@Override
	protected void onSubmit() {
		selectedIndex = wheel.getValue();
		if (listener != null) {
			listener.onOptionPicked(selectedIndex, options[selectedIndex]);
		}
	}

	public interface OnOptionPickListener {
		void onOptionPicked(int position, String option);
	}
}
