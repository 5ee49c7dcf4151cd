/*
 * Holds the business_clients list from a REST response. Other JSON properties are ignored, and the
 * field stays null when the key is absent.
 */
package tmc.taxiid.partner.data.jsonwrappers;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

import tmc.taxiid.partner.data.VasteKlant;

@JsonIgnoreProperties(ignoreUnknown = true)
public class VasteKlantRestResult extends RestResult   {
    public List<VasteKlant> business_clients;
}
