// Stand-in for the picker library cn.qqtheme.framework.picker (not served): picks a year and a
// month on two wheels and hands them to the listener as text.
package cn.qqtheme.framework.picker;

import android.app.Activity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

public class DatePicker extends BasePicker {

	public static final int YEAR_MONTH = 1;

	private int startYear = 1900;
	private int endYear = 2100;
	private int selectedYear = 1900;
	private int selectedMonth = 1;
	private OnYearMonthPickListener listener;
	private NumberPicker yearWheel, monthWheel;

	/** Only the YEAR_MONTH mode is offered. */
	public DatePicker(Activity activity, int mode) {
		super(activity);
	}

	public void setRange(int startYear, int endYear) {
		this.startYear = startYear;
		this.endYear = endYear;
	}

	public void setSelectedItem(int year, int month) {
		selectedYear = year;
		selectedMonth = month;
	}

	public void setOnDatePickListener(OnYearMonthPickListener listener) {
		this.listener = listener;
	}

	@Override
	protected void addWheels(LinearLayout layout) {
		yearWheel = makeWheel(startYear, endYear, selectedYear);
		monthWheel = makeWheel(1, 12, selectedMonth);
		layout.addView(yearWheel);
		layout.addView(monthWheel);
	}

	@Override
	protected void onSubmit() {
		selectedYear = yearWheel.getValue();
		selectedMonth = monthWheel.getValue();
		if (listener != null) {
			listener.onDatePicked(String.valueOf(selectedYear), String.valueOf(selectedMonth));
		}
	}

	public interface OnYearMonthPickListener {
		void onDatePicked(String year, String month);
	}
}
