/*
 * A list row holding a title, a subtitle, an Action tag and a dropdown flag. setUserObject
 * attaches a String and returns the item, so it can be chained straight after the constructor.
 */
package tmc.taxiid.partner.data;

public class BetaalWijzeItem {
	
	public static enum Action
	{
		DEBITEUR,
		CUSTOMER,
		DATE,
		PERSONS,
		PAYMENT_METHOD
	}

	public String mTitle;
	public String mSubTitle;
	public Action mAction;
	public boolean mDropdown;
	public Object userObject;
	
	
	public BetaalWijzeItem(String title, String subTitle, Action action, boolean dropdown) {
		this.mTitle = title;
		this.mSubTitle = subTitle;
		this.mAction = action;
		this.mDropdown = dropdown;
	}
	
	public BetaalWijzeItem setUserObject(String obj)
	{
		userObject = obj;
		return this;
	}
	
	
	

}
