/*
 * Holds what one menu entry shows (title, subtitle and icon resource id), plus the Action it
 * triggers and whether it opens as a dropdown.
 */
package tmc.taxiid.partner.data;

public class InstellingItem {
	public String mTitle;
	public String mSubTitle;
	public int mIconResource;
    public Action mAction;
    public boolean mDropdown;

    public enum Action { LOGOUT, SELECT_VEHICLE, FAVORITE_DRIVER, FAVORITE_ADDRESS, SELECT_LANGUAGE, LOCATIE_BEPALING, GIVE_FEEDBACK, HELP }
    
    public InstellingItem(String title, String subTitle, int icon, Action action, boolean dropdown) {
    	mTitle = title;
    	mSubTitle = subTitle;
    	mIconResource = icon;
        mAction = action;
        mDropdown = dropdown;
    }
}
