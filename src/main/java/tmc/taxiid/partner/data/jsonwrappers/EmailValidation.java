/*
 * Binds whether a validation email was sent and the validation type. The fields are
 * package-private and reached through @JsonProperty and the two getters.
 */
package tmc.taxiid.partner.data.jsonwrappers;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class EmailValidation extends RestResult{
	
	@JsonProperty
	boolean emailValidationSend;
	
	@JsonProperty
	String validationType;

	public String getValidationType() {
		return validationType;
	}

	/**
	 * @return the emailValidationSend
	 */
	public boolean emailValidationSend() {
		return emailValidationSend;
	}

}
