/*
 * An event that carries BaseActivity classes, which isActivityExcluded matches against a given
 * activity.
 */
package tmc.taxiid.partner.events;

import java.util.ArrayList;
import java.util.Arrays;

import tmc.taxiid.partner.BaseActivity;

public class FinishActivityEvent {

    ArrayList<Class<? extends BaseActivity>> exclude = new ArrayList<Class<? extends BaseActivity>>();

    public FinishActivityEvent(){

    }
    public FinishActivityEvent(Class<? extends BaseActivity>... excluded) {
        this.exclude.addAll(Arrays.asList(excluded));
    }

    /**
     * Matching uses isInstance, so a subclass of an excluded class also counts. When no classes
     * were given, every activity returns false.
     */
    public boolean isActivityExcluded(BaseActivity activity) {
        for (Class<?> clazz:exclude){
            if (clazz.isInstance(activity)){
                return true;
            }
        }
        return false;
    }
}
