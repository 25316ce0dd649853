/*
 * A caller builds this dialog fragment, gives it an OnTimeSet through setOnTimeSet, then shows it.
 * onCreateDialog makes the platform dialog, and onTimeSet passes the confirmed time to the
 * callback.
 */
package quarozo.google.httpssites.taxicamer.MyViews;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.format.DateFormat;
import android.widget.TimePicker;

import java.util.Calendar;

/**
 * Opens a time picker set on the current time and hands the picked time to the OnTimeSet callback.
 */
public class TimePickerFragment extends DialogFragment implements TimePickerDialog.OnTimeSetListener {

    public interface OnTimeSet {
        void set(int hourOfDay, int minutes);
    }

    private OnTimeSet onTimeSet;

    public void setOnTimeSet(OnTimeSet onTimeSet) {
        this.onTimeSet = onTimeSet;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Calendar c = Calendar.getInstance();
        // The clock style follows the device's 12/24-hour setting, but hourOfDay reaches the
        // callback as 0 to 23 either way.
        return new TimePickerDialog(getActivity(), this, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), DateFormat.is24HourFormat(getActivity()));
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minutes) {
        // setOnTimeSet must have been called before the user confirms.
        onTimeSet.set(hourOfDay, minutes);
    }
}
