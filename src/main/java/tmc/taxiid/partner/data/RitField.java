/*
 * Holds one named value of a ride with its type and details, read from JSON with unknown
 * properties ignored.
 */
package tmc.taxiid.partner.data;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.PROTECTED_AND_PUBLIC)
@JsonIgnoreProperties(ignoreUnknown = true)
public class RitField implements Serializable{
	
	
	/**
	 * Fixed because Rit stores lists of these as serialized bytes; changing it makes stored rows
	 * unreadable.
	 */
	private static final long serialVersionUID = 1L;
	

	@JsonProperty
	public String value;
	
	@JsonProperty
	public String name;
	
	@JsonProperty
	public String type;
	
	@JsonProperty
	public String details;

}
