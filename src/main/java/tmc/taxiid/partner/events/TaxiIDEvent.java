/*
 * A base event that keeps the sending class. didIDoThat matches an object of that class or of any
 * subclass.
 */
package tmc.taxiid.partner.events;

public class TaxiIDEvent {
    private final Class caller;

    public TaxiIDEvent(Class at) {
        caller = at;
    }

    public boolean didIDoThat(Object object) {
        return caller.isAssignableFrom(object.getClass());
    }
}
