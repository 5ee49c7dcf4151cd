/*
 * An immutable event that carries one of two main-screen modes, KAART or LIJST.
 */
package tmc.taxiid.partner.events;

public class MainScreenModeChange {
    public static enum Mode {KAART, LIJST}

    public final Mode mode;

    public MainScreenModeChange(Mode mode) {
        this.mode = mode;
    }
}
