/*
 * Describes one standplaats with its position, address parts, distance, status and a list of
 * company wrappers. As a Location, its title is standplaats_name, so a null name gives a null
 * title.
 */
package tmc.taxiid.partner.data;

import java.util.List;

import tmc.taxiid.partner.data.jsonwrappers.TaxisRestResult;

public class Standplaats extends Location{

	
	public int standplaats_id;
	public boolean standplaats_markering;
	public double distance;
	public double latitude;
	public double longitude;
	public String straatnaam;
	public String huisnummer;
	public boolean gepubliceerd;
	public String standplaats_name;
	public int gps_id;
	public List<TaxisRestResult.BedrijfWrapper> bedrijven;
	public String status;
	public boolean station;
	public int company_id;
	public int sort;
	
	public int lang_id;

	public String postcode;
	public String plaats;
	public String opmerking;

	@Override
	public String getTitle() {
		return standplaats_name;
	}

}
