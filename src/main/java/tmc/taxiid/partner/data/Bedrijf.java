/*
 * A Location whose title is its company name, plus a booking phone number.
 */
package tmc.taxiid.partner.data;

public class Bedrijf extends Location
{
	
	public String company_name;
	public String booking_phone_number;
	
	
	@Override
	public String getTitle()
	{
		return company_name;
	}
	
	

}
