package dorlaren.coachwcl.mobile.fragment.dialog;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.widget.DatePicker;

import androidx.fragment.app.DialogFragment;

/**
 * Date picker opened on the year, month (zero-based, as Calendar.MONTH) and day of its arguments;
 * the date set is passed to the host activity in the same form.
 */
public class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {
	
	public interface DatePickerListener {
		public void onDatePicked(int year, int month, int day);
	}
	
	private DatePickerListener mListener;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			mListener = (DatePickerListener) activity;
		}
		catch(ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement DatePickerListener");
		}
	}
	
	@Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
		Bundle bundle = getArguments();
		
        return new DatePickerDialog(getActivity(), this, bundle.getInt("year"), bundle.getInt("month"), bundle.getInt("day"));
	}
	
	@Override
	public void onDateSet(DatePicker view, int year, int month, int day) {
		mListener.onDatePicked(year, month, day);
	}
}
