/*
 * Names the driver profile values and their types. Each name and type matches a key and field type
 * in Driver_, the preferences wrapper for the "Driver" file. The two must stay aligned, because
 * SharedPreferences throws ClassCastException when a key is read as a type other than the one
 * stored.
 */
package tmc.taxiid.partner.data;

public interface Driver {
	
	int driver_id();
	
	int company_id();
	
	int foreign_driver_id();
	
	String status();
	
	String driver_type();
	
	String pasnummer();
	
	String aanhef();
	
	boolean stropdas();
	
	String name();
	
	String lname();
	
	String telefoon();
	
	String email();
	
	String rijbewijsnr();
	
	String bsn();
	
	String geb_datum();
	
	String account_status();
	
	String address();
	
	String postcode();
	
	String city();
	
	String tel_status();
	
	String tel_validate_code();
	
	boolean tel_validate_code_status();
	
	String email_status();
	
	boolean reminder_email();
	
	boolean reminder_email2();
	
	String datum_created();
	
	int lang_id();
	
	boolean license_blocked();
	
	boolean hidden();
	
	int centrale_id();	
	
	String main_contact_email();
	
	String company_name();
	
	String driver_name();
	
	String driver_lname();
	
	float saldo();
	
	boolean accepted_app_conditions();
	
	boolean taxiid_netwerk();
	
	String main_logo_url();
	
	String tab_logo_text();
	
	String countryName();
}
