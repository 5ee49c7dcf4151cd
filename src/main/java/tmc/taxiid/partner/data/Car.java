/*
 * A Serializable car record that Jackson binds from JSON, ignoring unknown keys. Named annotations
 * map snake_case keys such as license_plate onto camelCase fields. Bare @JsonProperty fields use
 * the field name itself, so energyLabel and constructionYear expect exactly those keys.
 */
package tmc.taxiid.partner.data;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Car implements Serializable 
{
	
	private static final long serialVersionUID = 1L;
	
	@JsonProperty(value="car_id")
	public int id;
	
	/**
	 * String fields start as "", so a missing key leaves an empty string; foreignCarId has no
	 * default and stays null.
	 */
	@JsonProperty(value="license_plate")
	public String licensePlate = "";
	
	@JsonProperty
	public String color = "";
	
	@JsonProperty
	public String brand = "";
	
	@JsonProperty
	public String type = "";
	
	@JsonProperty
	public String co2 ="";
	
	@JsonProperty(value="persons_capacity")
	public int personsCapacity;
	
	@JsonProperty
	public String energyLabel = "";
	
	@JsonProperty(value="company_name")
	public String companyName = "";
	
	@JsonProperty(value="foreign_car_id")
	public String foreignCarId;
			
	@JsonProperty
	public int constructionYear;
	
	@JsonProperty
	public boolean wheelchair;
	
	@JsonProperty(value="include_network")
	public boolean includeNetwork;
	
	@JsonProperty
	public double latitude;
	
	@JsonProperty
	public double longitude;
	
	@JsonProperty(value="catalogue_value")
	public double catalogueValue;
	
	/**
	 * String conversion yields only the license plate.
	 */
	@Override
	public String toString()
	{
		return licensePlate;
	}
	
}
