/*
 * Binds whether an SMS was sent and the available tokens, as package-private fields with no
 * accessors.
 */
package tmc.taxiid.partner.data.jsonwrappers;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;

@JsonIgnoreProperties(ignoreUnknown = true)
public class MobileValidation extends RestResult{
	
	@JsonProperty
	boolean smsSend;
	
	@JsonProperty
	ArrayList<String> availableTokens;

}
