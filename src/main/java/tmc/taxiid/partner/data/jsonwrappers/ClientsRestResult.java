/*
 * Reads a business_clients list from a REST response and turns each entry into a new VasteKlant
 * holding only its name and business client id.
 */
package tmc.taxiid.partner.data.jsonwrappers;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;
import java.util.List;

import tmc.taxiid.partner.data.VasteKlant;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ClientsRestResult extends RestResult {
	public List<WrapperBusinessClient> business_clients;

	/**
	 * Each VasteKlant is new and unsaved: id stays 0 and phone and remark stay null.
	 * business_clients must be non-null.
	 */
	public List<VasteKlant> getData() {
		List<VasteKlant> vasteKlantenList = new ArrayList<VasteKlant>();
		for(WrapperBusinessClient wrapperBusinessClient : business_clients){
			VasteKlant vasteKlant = new VasteKlant();
			vasteKlant.locatie_naam = wrapperBusinessClient.naam;
			vasteKlant.business_client_id = wrapperBusinessClient.business_client_id;
			vasteKlantenList.add(vasteKlant);
		}
		return vasteKlantenList;
	}
	
	/**
	 * Only naam and business_client_id are read; other keys per client are skipped.
	 */
	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class WrapperBusinessClient{
		public String naam;
		public int business_client_id;
	}
}
