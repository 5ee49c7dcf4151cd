/*
 * Holds an address with coordinates, mapped to a database row and to JSON whose address keys are
 * plaats, adres and huisnummer.
 */
package tmc.taxiid.partner.data;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@JsonIgnoreProperties(ignoreUnknown = true)
@DatabaseTable
public class Location {
	
	@JsonProperty("plaats")
	@DatabaseField
	public String city = "";
	@JsonProperty("adres")
	@DatabaseField
	public String street = "";
	/**
	 * Stored in the database column housenumber, not housenr.
	 */
	@JsonProperty("huisnummer")
	@DatabaseField(columnName = "housenumber")
	public String housenr = "";
	
	@JsonProperty("internationalalias")
	@DatabaseField
	public String internationalalias;
	
	@DatabaseField
	public String zipcode = "";
	@DatabaseField
	public String country = "";
	@DatabaseField
	public double longitude; 
	@DatabaseField
	public double latitude;
	
	public boolean current = false;
	
	public String reference;
	
	
	public Location() { }
	
	/**
	 * Takes latitude first, although the body assigns longitude first.
	 */
	public Location(double latitude, double longitude) {
		this.longitude = longitude;
		this.latitude = latitude;
	}
	
    /**
     * Always returns null.
     */
    public String getTitle() {
    	return null;
    }

}
