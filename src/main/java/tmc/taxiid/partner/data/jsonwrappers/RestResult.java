/*
 * Common fields of every REST response: a boxed result flag that stays null when absent, a message
 * and two error texts.
 */
package tmc.taxiid.partner.data.jsonwrappers;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class RestResult {
	public Boolean result;
	public String msg ;
	public String error ;
	public String error_msg ;
}
