/*
 * Carries the dispatch outcome of a broadcast request as one of four reactions, next to the shared
 * RestResult fields.
 */
package tmc.taxiid.partner.data.jsonwrappers;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class BroadCastRestResult extends RestResult{
	public enum AvailabilityReaction{
		refused,
		selected,
		accepted,
		pending;
	}
	
	public AvailabilityReaction dispatchResult;

}
