// Stand-in for the picker library cn.qqtheme.framework.picker (not served): the part shared by
// DatePicker, OptionPicker and NumberPicker, a dialog with number wheels, cancel and submit.
package cn.qqtheme.framework.picker;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

public abstract class BasePicker {

	protected Activity activity;
	private int textSize = 16;
	protected int textColor = Color.BLACK;
	private int cancelTextColor = Color.BLACK;
	private int submitTextColor = Color.BLACK;

	public BasePicker(Activity activity) {
		this.activity = activity;
	}

	public void setTextSize(int textSize) {
		this.textSize = textSize;
	}

	public void setTextColor(int textColor) {
		this.textColor = textColor;
	}

	public void setCancelTextColor(int cancelTextColor) {
		this.cancelTextColor = cancelTextColor;
	}

	public void setSubmitTextColor(int submitTextColor) {
		this.submitTextColor = submitTextColor;
	}

	/** Adds the picker's wheels (and labels) to the dialog's row. */
	protected abstract void addWheels(LinearLayout layout);

	/** Hands the wheels' values to the listener. */
	protected abstract void onSubmit();

	protected NumberPicker makeWheel(int min, int max, int value) {
		NumberPicker wheel = new NumberPicker(activity);
		wheel.setMinValue(min);
		wheel.setMaxValue(max);
		wheel.setValue(value);
		wheel.setWrapSelectorWheel(false);
		wheel.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
		// Text size and color reach the wheels only from API 29, where NumberPicker got these
		// setters. Below that they are dropped, while the library's own wheel views take them on
		// any version.
		if (Build.VERSION.SDK_INT >= 29) {
			wheel.setTextColor(textColor);
			wheel.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, textSize,
					activity.getResources().getDisplayMetrics()));
		}
		return wheel;
	}

	public void show() {
		LinearLayout layout = new LinearLayout(activity);
		layout.setGravity(Gravity.CENTER);
		addWheels(layout);
		AlertDialog dialog = new AlertDialog.Builder(activity).setView(layout)
				.setNegativeButton("取消", null)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						onSubmit();
					}
				}).show();
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(cancelTextColor);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(submitTextColor);
	}
}
