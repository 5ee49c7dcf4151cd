/*
 * An event that holds a DialogInterface reference, set once at construction and exposed as a final
 * field.
 */
package tmc.taxiid.partner.events;

import android.content.DialogInterface;

public class DialogClosedEvent {
    public final DialogInterface dialog;

    public DialogClosedEvent(DialogInterface dialog) {
        this.dialog = dialog;
    }
}
