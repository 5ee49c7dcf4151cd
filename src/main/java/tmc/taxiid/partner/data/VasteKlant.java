/*
 * A fixed client location that is stored as an OrmLite table row and bound from JSON, which uses
 * its name as both its title and its string form.
 */
package tmc.taxiid.partner.data;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@JsonIgnoreProperties(ignoreUnknown = true)
@DatabaseTable
public class VasteKlant extends Location {
	/**
	 * The JSON key location_id is also the table's primary key, so a DAO createOrUpdate replaces
	 * the row that has the same location_id.
	 */
	@JsonProperty("location_id")
	@DatabaseField(id=true)
	public int id;
	@JsonProperty("business_client_id")
	@DatabaseField
	public int business_client_id;
	@JsonProperty("naam")
	@DatabaseField
	public String locatie_naam;
	@DatabaseField
	public String telefoonnummer;
	@DatabaseField
	public String opmerking;
	
	/**
	 * Returns locatie_naam, so this is null for an instance whose name was never set.
	 */
	@Override
	public String getTitle(){
	    return locatie_naam;
	}
	
	@Override
	public String toString(){
	    return locatie_naam;
	}
}
