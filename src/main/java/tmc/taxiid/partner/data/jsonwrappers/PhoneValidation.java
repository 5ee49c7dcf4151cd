/*
 * Binds whether email validation should start and the tokens on offer, each as a DriverRestResult.
 */
package tmc.taxiid.partner.data.jsonwrappers;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PhoneValidation extends RestResult{
	
	@JsonProperty
	boolean startEmailValidation;
	
	/**
	 * Package-private; read through getAvailableTokens, which may return null when the key is
	 * absent.
	 */
	@JsonProperty
	ArrayList<DriverRestResult> availableTokens;

	public ArrayList<DriverRestResult> getAvailableTokens() {
		return availableTokens;
	}

	/**
	 * @return the startEmailValidation
	 */
	public boolean startEmailValidation() {
		return startEmailValidation;
	}

}
