/*
 * A saved address row for a driver, stored with ORMLite and read from JSON by Jackson, which skips
 * unknown keys. Setters route the address, plaatsnaam, housenumber and int_alias keys into the
 * inherited street, city, housenr and internationalalias fields.
 */
package tmc.taxiid.partner.data;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@JsonIgnoreProperties(ignoreUnknown = true)
@DatabaseTable
public class FavoriteAddress extends Location {
	
	/**
	 * Primary key, read from favorite_id; an id of 0 or -1 makes toString show the title alone.
	 */
	@JsonProperty(value="favorite_id")
	@DatabaseField(id=true)
	public long id;
	
	@DatabaseField
	public long driver_id;
	
	@JsonProperty(value="plaats_syn")
	@DatabaseField
	public String title;
	
	@JsonProperty(value = "address")
	public void setAddress(String addres) {
		street = addres;
	}
	
	@JsonProperty(value = "plaatsnaam")
	public void setPlaats(String plaats){
		city = plaats;
	}
	
	@JsonProperty(value = "housenumber")
	public void setHousenumber(String housenumber){
		housenr = housenumber;
	}
	
	@Override
	public String getTitle()
	{
		return title;
	}
	
	@Override
	public String toString()
	{
		// With id 12, title "Home", street "Main", housenr "3" and city "Town", the result is
		// "Home (Main 3, Town)"; a null part prints as "null".
		boolean hasTitle = title != null && !title.isEmpty();
		if (id == 0 && hasTitle) {
			return title;
		} else if (id == -1 && hasTitle) {
			return title;
		} else if (hasTitle){
			return title + " (" + street + " "+ housenr + ", "+ city + ")";
		} else { // zonder titel alleen het adres
			return street + " "+ housenr + ", "+ city;
		}
	}
	
	@JsonProperty(value="int_alias")
	public void setInternationalAlias(String ialias)
	{
		this.internationalalias  = ialias;
	}
	
}
