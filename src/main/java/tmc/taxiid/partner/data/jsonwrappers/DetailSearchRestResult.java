/*
 * Copies address parts from a detail search response onto a Location. Jackson fills
 * SearchResultWrapper and its address components, and setTypes turns each component's type strings
 * into Type values. getData then walks the components and writes long_name into street, house
 * number, city, country or zip code when the matching type is present.
 */
package tmc.taxiid.partner.data.jsonwrappers;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

import tmc.taxiid.partner.data.Location;

@JsonIgnoreProperties(ignoreUnknown = true)
public class DetailSearchRestResult extends RestResult {
	public SearchResultWrapper result;

	/**
	 * Mutates and returns the same Location passed in; result must be non-null. When several
	 * components carry the same type, the last one wins, and a component with several types can
	 * set several fields.
	 */
	public Location getData(Location location) {

		// With no components the Location is returned unchanged.
		if(result.address_components != null)
		{
			for(AddressComponentsWrapper addressComponentsWrapper:result.address_components)
			{
				if(addressComponentsWrapper.types.contains(AddressComponentsWrapper.Type.route))
					location.street = addressComponentsWrapper.long_name;
				if(addressComponentsWrapper.types.contains(AddressComponentsWrapper.Type.street_number))
					location.housenr = addressComponentsWrapper.long_name;
				if(addressComponentsWrapper.types.contains(AddressComponentsWrapper.Type.locality))
					location.city = addressComponentsWrapper.long_name;
				if(addressComponentsWrapper.types.contains(AddressComponentsWrapper.Type.country))
					location.country = addressComponentsWrapper.long_name;
				if(addressComponentsWrapper.types.contains(AddressComponentsWrapper.Type.postal_code))
					location.zipcode = addressComponentsWrapper.long_name;
			}
			
		}

		
		return location;
	}

	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class SearchResultWrapper {
		public List<AddressComponentsWrapper> address_components;
		public String name;
		public String vicinity;
	}

	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class AddressComponentsWrapper {
		public enum Type{unknown,street_address,route,street_number,locality,country,postal_code}
		public String long_name;
		public String short_name;
		public List<Type> types;
		
		/**
		 * Drops strings that are not Type names, because valueOf throws and the catch skips them:
		 * ["route","political"] gives [route]. When nothing matches, the list becomes [unknown],
		 * so types is never empty and such a component fills no Location field.
		 */
		@JsonProperty("types")
		public void setTypes(String[] typeStrings){
			types = new ArrayList<AddressComponentsWrapper.Type>();
			for(String s : typeStrings)
			{
				Type t =  Type.unknown;;
				try{
					t = Type.valueOf(s);
					types.add(t);
				}
				catch (Throwable e){
					
				}
			}
			if(types.size() == 0) types.add(Type.unknown);
		}
		
	}
}
