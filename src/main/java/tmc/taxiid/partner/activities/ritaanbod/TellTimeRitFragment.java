package tmc.taxiid.partner.activities.ritaanbod;

import tmc.taxiid.partner.BaseFragment;

/**
 * After accepting an offer the driver tells in how many minutes he is at the pickup address. The
 * answer goes to the offer screen, which sends it.
 */
public class TellTimeRitFragment extends BaseFragment {

    /**
     * The pickup button without a number: the driver is there now.
     */
    void onClickBtnPickup() {
        tellTime(0);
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
        // In another host, or once the fragment is detached and getActivity() is null, a tap sends
        // nothing. The activity's insertTime does the sending.
        if (getActivity() instanceof RitAanbodActivity) {
            ((RitAanbodActivity) getActivity()).insertTime(minutes);
        }
    }

}
