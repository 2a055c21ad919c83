/*
 * Lets the user pick the date range for a statistics search, either a preset period from the
 * spinner or begin and end dates chosen by hand. Every date is an int array ordered day, month,
 * year, with zero-based months as Calendar uses them. The calendar field fixes "today" at the
 * moment onCreate runs. applyPeriod rewrites beginDate, endDate and their text views.
 * clampSelectedDate pulls a picked date back between defaultMinDate and today, and pickerDate
 * feeds the date picker dialog, which takes its fields in reverse order.
 */
package telvetor.universe.screens;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.text.format.Time;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Calendar;
import java.util.GregorianCalendar;

import telvetor.universe.R;
import telvetor.universe.storage.StatsSnapshot;
import telvetor.universe.utils.PinLockActivity;

public class SearchStatisticsActivity extends PinLockActivity{
	
	Spinner periodSpinner;
	Time maxDate,minDate,selectedDate;
	int period;
	static final int defaultMinDate[] = {1, Calendar.JANUARY, 2011};
	int beginDate[],endDate[],pickerDate[];
	TextView beginDateView, endDateView, pickerDateView;
	GregorianCalendar calendar;
	
	// keeps a picked date between defaultMinDate and today
	static void clampSelectedDate(final SearchStatisticsActivity activity, final int[] date) {
		// Time.set takes day, month, year, the same order as the arrays, so the fields copy
		// straight across. maxDate is reset from calendar on each call, so the upper bound is the
		// day onCreate ran.
		activity.selectedDate.set(date[0], date[1], date[2]);
		activity.maxDate.set(activity.calendar.get(Calendar.DAY_OF_MONTH), activity.calendar.get(Calendar.MONTH), activity.calendar.get(Calendar.YEAR));
		// An out-of-range date is overwritten in the caller's own array, so the caller sees the
		// clamped value afterwards. A date inside the range is left untouched and no toast
		// appears.
		if (activity.selectedDate.before(activity.minDate)) {
			date[0] = defaultMinDate[0];
			date[1] = defaultMinDate[1];
			date[2] = defaultMinDate[2];
			Toast.makeText(activity, R.string.ss_err_mindata, Toast.LENGTH_SHORT).show();
		} else if (activity.selectedDate.after(activity.maxDate)) {
			date[0] = activity.calendar.get(Calendar.DAY_OF_MONTH);
			date[1] = activity.calendar.get(Calendar.MONTH);
			date[2] = activity.calendar.get(Calendar.YEAR);
			Toast.makeText(activity, R.string.ss_err_max_data, Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Period 3 keeps whatever dates are already set and updates no view. Any other value first
	 * sets both ends to today and then widens them. A value outside 0 to 3 leaves both ends at
	 * today.
	 */
	final void applyPeriod(final int period){
		this.period = period;
		if (period != 3){
			beginDate[0] = endDate[0] = calendar.get(Calendar.DAY_OF_MONTH);
			beginDate[1] = endDate[1] = calendar.get(Calendar.MONTH);
			beginDate[2] = endDate[2] = calendar.get(Calendar.YEAR);
			switch (period) {
			case 0:
				final GregorianCalendar calc = new GregorianCalendar(endDate[2], endDate[1], endDate[0]);
				// Steps back to the locale's first day of the week. With Sunday (1) first and
				// today a Wednesday (4), it adds -3; with Monday (2) first and today a Sunday (1),
				// -6. The calendar rolls over into the previous month or year, so all three fields
				// are copied.
				calc.add(Calendar.DAY_OF_MONTH, -((calc.get(Calendar.DAY_OF_WEEK) - calc.getFirstDayOfWeek() + 7) % 7));
				beginDate[0] = calc.get(Calendar.DAY_OF_MONTH);
				beginDate[1] = calc.get(Calendar.MONTH);
				beginDate[2] = calc.get(Calendar.YEAR);
				calc.add(Calendar.DAY_OF_MONTH, 6);
				endDate[0] = calc.get(Calendar.DAY_OF_MONTH);
				endDate[1] = calc.get(Calendar.MONTH);
				endDate[2] = calc.get(Calendar.YEAR);
				break;
			// Current month: only the day fields change. In a 30-day month the range runs from 1
			// to 30 of that month, and month and year stay as today's.
			case 1:
				beginDate[0] = 1;
				endDate[0] = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
				break;
			// Whole current year: 1 January to the last day of December. That last day is read
			// from a December calendar of the same year, so it is 31.
			case 2:
				beginDate[0] = 1;
				final GregorianCalendar cld = new GregorianCalendar(endDate[2], Calendar.DECEMBER, 1);
				endDate[0] = cld.getActualMaximum(Calendar.DAY_OF_MONTH);
				beginDate[1] = Calendar.JANUARY;
				endDate[1] = Calendar.DECEMBER;
				break;
			}
			beginDateView.setText(StatsSnapshot.formatDisplayDate(beginDate));
			endDateView.setText(StatsSnapshot.formatDisplayDate(endDate));
		}
		
	}
	
	@Override
	public void onCreate(final Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.search_statictics);
		calendar = new GregorianCalendar();
		maxDate = new Time();
		minDate = new Time();
		selectedDate = new Time();
		minDate.set(defaultMinDate[0],defaultMinDate[1],defaultMinDate[2]);
		beginDate = new int[3];
		endDate = new int[3];
		beginDateView = (TextView) this.findViewById(R.id.ss_begin_data);
		endDateView = (TextView) this.findViewById(R.id.ss_end_data);
		periodSpinner = (Spinner) this.findViewById(R.id.ss_spinner_default);
		final ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.ss_spinner_arr, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		periodSpinner.setAdapter(adapter);
		periodSpinner.setOnItemSelectedListener(new SearchSpinnerListener(this));
		periodSpinner.setSelection(0);
		applyPeriod(0);
		final Button btn = (Button) this.findViewById(R.id.btn_common_bottom);
		btn.setText(R.string.ss_btn);
		btn.setOnClickListener(new SearchConfirmListener(this));
		beginDateView.setOnClickListener(new BeginDateClickListener(this));
		endDateView.setOnClickListener(new EndDateClickListener(this));
	}
	
	static final int DATE_DIALOG_ID = 1;
	
	@Override
	protected final Dialog buildDialog(final int id) {
		Dialog d = null;
		switch (id) {
		case DATE_DIALOG_ID:
			d = new DatePickerDialog(this, dateSetListener, pickerDate[2], pickerDate[1], pickerDate[0]);
			break;
		}
		return d;
	}
	
	@Override
	protected void onPrepareDialog(final int id, final Dialog d){
		super.onPrepareDialog(id, d);
		switch(id){
			case DATE_DIALOG_ID:
				final DatePickerDialog dpd = (DatePickerDialog) d;
				dpd.updateDate(pickerDate[2], pickerDate[1], pickerDate[0]);
				break;
		}
	}
	/**
	 * Created during field initialisation with this activity, so the listener already exists when
	 * buildDialog passes it to the picker.
	 */
	private DatePickerDialog.OnDateSetListener dateSetListener = new SearchDateSetListener(this);
}
