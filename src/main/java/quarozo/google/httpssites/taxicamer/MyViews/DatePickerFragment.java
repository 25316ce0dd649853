package quarozo.google.httpssites.taxicamer.MyViews;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.DatePicker;

import java.util.Calendar;

/**
 * Opens a date picker set on today and hands the picked date to the OnDateSet callback.
 */
public class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

    public interface OnDateSet {
        /**
         * @param month from 0, as the picker gives it
         */
        void set(int year, int month, int day);
    }

    private OnDateSet onDateSet;

    public void setOnDateSet(OnDateSet onDateSet) {
        this.onDateSet = onDateSet;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Calendar c = Calendar.getInstance();
        return new DatePickerDialog(getActivity(), this, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        onDateSet.set(year, month, day);
    }
}
