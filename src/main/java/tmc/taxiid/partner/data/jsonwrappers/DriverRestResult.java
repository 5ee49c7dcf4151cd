/*
 * Binds a driver's token, names, phone and company name from a REST response.
 */
package tmc.taxiid.partner.data.jsonwrappers;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class DriverRestResult extends RestResult{
	@JsonProperty
	public String token;
	@JsonProperty
	public String name;
	@JsonProperty
	public String lname;
	@JsonProperty
	public String telefoon;
	@JsonProperty
	public String company_name;

}
