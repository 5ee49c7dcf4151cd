/*
 * An immutable event that holds a single boolean, allowAutoFocus, fixed at construction.
 */
package tmc.taxiid.partner.events;

public class AllowAutoFocusChange {

    public final boolean allowAutoFocus;

    public AllowAutoFocusChange(boolean allowAutoFocus) {
        this.allowAutoFocus = allowAutoFocus;
    }
}
