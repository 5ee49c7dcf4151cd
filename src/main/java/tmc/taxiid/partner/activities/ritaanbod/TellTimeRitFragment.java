package tmc.taxiid.partner.activities.ritaanbod;

import android.app.TimePickerDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.TimePicker;

import java.util.Calendar;

import tmc.taxiid.partner.BaseFragment;
import tmc.taxiid.partner.R;

/**
 * After accepting an offer the driver tells in how many minutes he is at the pickup address: a
 * fixed number of minutes, or a clock time through the pickup button. The answer goes to the
 * offer screen, which sends it.
 */
public class TellTimeRitFragment extends BaseFragment {

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((TextView) view.findViewById(R.id.tellTimeTitle)).setText(getString("scherm_opgeventijd_titel"));
        ((TextView) view.findViewById(R.id.tellTimeHelp)).setText(getString("scherm_ritten_tijd_helptekst"));
        ((Button) view.findViewById(R.id.btnPickup)).setText(getString("action_options_wijzigpickuptijd"));
    }

    void onClickBtnPickup() {
        final Calendar now = Calendar.getInstance();
        new TimePickerDialog(getBaseActivity(), new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                // A clock time earlier than now is taken as that time tomorrow.
                int minutes = (hourOfDay * 60 + minute) - (now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE));
                if (minutes < 0) {
                    minutes += 24 * 60;
                }
                tellTime(minutes);
            }
        }, now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), true).show();
    }

    void onClickBtnPickup5() {
        tellTime(5);
    }

    void onClickBtnPickup10() {
        tellTime(10);
    }

    void onClickBtnPickup15() {
        tellTime(15);
    }

    void onClickBtnPickup20() {
        tellTime(20);
    }

    void onClickBtnPickup30() {
        tellTime(30);
    }

    void onClickBtnPickup40() {
        tellTime(40);
    }

    void onClickBtnPickup50() {
        tellTime(50);
    }

    private void tellTime(int minutes) {
        if (getActivity() instanceof RitAanbodActivity) {
            ((RitAanbodActivity) getActivity()).insertTime(minutes);
        }
    }

}
