package tmc.taxiid.partner.services;

import tmc.taxiid.partner.data.Rit;

/**
 * Merges a Rit received from the server into the stored Rit. The rule for which fields get copied
 * depends on the server call the Rit came from.
 */
public class RitUpdateHelper {

	public static enum FromAction {
		getReserveringen, getRitAndroid
	}

	/**
	 * Returns null when newRit is null. Returns newRit itself when nothing is stored. Otherwise it
	 * returns the stored rit, changed in place.
	 */
	public static Rit updateRitFromServerIntoDatabase(FromAction fromAction, Rit newRit,
			Rit rit) {
		Rit ret = null;
		if (newRit == null) {
			return ret;
		}
		if (rit == null) {/**
		 * no stored entry exists for this rit, keep the server's version
		 */
			return newRit;
		}
		if (fromAction == FromAction.getReserveringen) {
			ret = _getReserveringenAndroid_updateRitFromServerIntoDatabase(
					newRit, rit);
		} else if (fromAction == FromAction.getRitAndroid) {
			ret = _getRitAndroid_updateRitFromServerIntoDatabase(newRit, rit);
		} else {/**
		 * not a known FromAction, abort
		 */
			return ret;
		}
		return ret;
	}

	/**
	 * update all properties with the properties from newRit
	 * 
	 * @param newRit
	 *            the <code>Rit</code> with the updated/new properties
	 * @param rit
	 *            the current <code>Rit</code> object ,int the sqlite db or
	 *            returned from getRit call
	 * @return rit, with the values of newRit
	 */
	static Rit _getReserveringenAndroid_updateRitFromServerIntoDatabase(
			Rit newRit, Rit rit) {
		rit.calc_distance = newRit.calc_distance;
		rit.driver_phonenumber = newRit.driver_phonenumber;
		rit.payment_method = newRit.payment_method;
		rit.est_min_pickup = newRit.est_min_pickup;
		rit.datum = newRit.datum;
		rit.rit_id = newRit.rit_id;
		rit.sortOrder = newRit.sortOrder;
		rit.klant_id = newRit.klant_id;
		rit.show_amount = newRit.show_amount;
		rit.arr_synoniem_text = newRit.arr_synoniem_text;
		rit.amount_text = newRit.amount_text;
		rit.opmerking = newRit.opmerking;
		rit.currentphone = newRit.currentphone;
		rit.driver_naam = newRit.driver_naam;
		rit.dep_adress = newRit.dep_adress;
		rit.alternative_rit_id = newRit.alternative_rit_id;
		rit.dispatcher_phone_number = newRit.dispatcher_phone_number;
		rit.driver_lname = newRit.driver_lname;
		rit.latitude = newRit.latitude;
		rit.time_matched = newRit.time_matched;
		rit.type = newRit.type;
		rit.status = newRit.status;
		rit.contactpersoon = newRit.contactpersoon;
		rit.allow_redispatch = newRit.allow_redispatch;
		rit.lang = newRit.lang;
		rit.calc_method = newRit.calc_method;
		rit.dep_city = newRit.dep_city;
		rit.completion_error_number = newRit.completion_error_number;
		rit.longitude = newRit.longitude;
		rit.amount = newRit.amount;
		rit.calc_traveltime = newRit.calc_traveltime;
		rit.dep_synoniem_text = newRit.dep_synoniem_text;
		rit.telefoon = newRit.telefoon;
		rit.aantal_personen = newRit.aantal_personen;
		// Only update the arrival coordinates if the new value is not 0
		if (newRit.arr_latitude != 0) {
			rit.arr_latitude = newRit.arr_latitude;
		}
		if (newRit.arr_longitude != 0) {
			rit.arr_longitude = newRit.arr_longitude;
		}
		// An empty or null field list keeps the stored fields. The list object is shared with
		// newRit, not copied.
		if (newRit.fields != null && newRit.fields.size() > 0) {
			rit.fields = newRit.fields;
		}
		return rit;
	}

	/***
	 * copies the properties of the server rit into the given rit
	 * 
	 * @param serverRit
	 *            the current <code>Rit</code> object after a polling or ritlaunching
	 * @param rit
	 *            the current <code>Rit</code> object ,int the sqlite db or
	 *            returned from getRit call
	 * @return rit, with the values of serverRit
	 */
	static Rit _getRitAndroid_updateRitFromServerIntoDatabase(Rit serverRit,
			Rit rit) {
		// Several assignments below repeat earlier ones with the same source value, so reordering
		// them changes nothing. This variant also copies the arr_city, arr_adress, arr_gps_id and
		// result fields, and it copies the arrival coordinates even when they are 0.
		rit.status = serverRit.status;
		rit.est_min_pickup = serverRit.est_min_pickup;
		rit.datum = serverRit.datum;
		rit.rit_id = serverRit.rit_id;
		rit.longitude = serverRit.longitude;
		rit.klant_id = serverRit.klant_id;
		rit.latitude = serverRit.latitude;

		rit.time_matched = serverRit.time_matched;
		rit.arr_city = serverRit.arr_city;
		rit.payment_method = serverRit.payment_method;
		rit.est_min_pickup = serverRit.est_min_pickup;
		rit.datum = serverRit.datum;
		rit.rit_id = serverRit.rit_id;
		rit.klant_id = serverRit.klant_id;
		rit.show_amount = serverRit.show_amount;
		rit.result = serverRit.result;
		rit.currentphone = serverRit.currentphone;
		rit.arr_gps_id = serverRit.arr_gps_id;
		rit.arr_longitude = serverRit.arr_longitude;
		rit.arr_latitude = serverRit.arr_latitude;
		rit.latitude = serverRit.latitude;
		rit.time_matched = serverRit.time_matched;
		rit.driver_naam = serverRit.driver_naam;
		rit.type = serverRit.type;
		rit.driver_lname = serverRit.driver_lname;
		rit.status = serverRit.status;
		rit.contactpersoon = serverRit.contactpersoon;
		rit.dep_synoniem_text = serverRit.dep_synoniem_text;
		rit.arr_adress = serverRit.arr_adress;
		rit.lang = serverRit.lang;
		rit.calc_method = serverRit.calc_method;
		rit.dep_adress = serverRit.dep_adress;
		rit.dep_city = serverRit.dep_city;
		rit.completion_error_number = serverRit.completion_error_number;
		rit.longitude = serverRit.longitude;
		rit.amount = serverRit.amount;
		rit.arr_synoniem_text = serverRit.arr_synoniem_text;
		rit.telefoon = serverRit.telefoon;
		rit.aantal_personen = serverRit.aantal_personen;

		// A time-to-accept of 0 leaves the stored value in place.
		if (serverRit.getTimetoaccept() != 0) {
			rit.setTimetoaccept(serverRit.getTimetoaccept());
		}
		rit.aantal_personen = serverRit.aantal_personen;

		// Only replace the custom fields when the server sent some
		if (serverRit.fields != null && serverRit.fields.size() > 0) {
			rit.fields = serverRit.fields;
		}
		return rit;
	}

	/**
	 * update all properties with the properties from newRit
	 * 
	 * @param newRit
	 *            the <code>Rit</code> with the updated/new properties
	 * @param rit
	 *            the current <code>Rit</code> object ,int the sqlite db or
	 *            returned from getRit call
	 * @return rit, with the values of newRit
	 */
	static Rit _getRit_updateRitFromServerIntoDatabase(final Rit newRit,
			final Rit rit) {
		rit.arr_city = newRit.arr_city;
		rit.payment_method = newRit.payment_method;
		rit.est_min_pickup = newRit.est_min_pickup;
		rit.datum = newRit.datum;
		rit.rit_id = newRit.rit_id;
		rit.klant_id = newRit.klant_id;
		rit.show_amount = newRit.show_amount;
		rit.result = newRit.result;
		rit.currentphone = newRit.currentphone;
		rit.arr_gps_id = newRit.arr_gps_id;
		rit.arr_longitude = newRit.arr_longitude;
		rit.arr_latitude = newRit.arr_latitude;
		rit.latitude = newRit.latitude;
		rit.time_matched = newRit.time_matched;

		rit.driver_naam = newRit.driver_naam;
		rit.type = newRit.type;
		rit.driver_lname = newRit.driver_lname;
		rit.status = newRit.status;
		rit.contactpersoon = newRit.contactpersoon;
		rit.dep_synoniem_text = newRit.dep_synoniem_text;
		rit.arr_adress = newRit.arr_adress;
		rit.lang = newRit.lang;
		rit.calc_method = newRit.calc_method;
		rit.dep_adress = newRit.dep_adress;
		rit.dep_city = newRit.dep_city;
		rit.completion_error_number = newRit.completion_error_number;
		rit.longitude = newRit.longitude;
		rit.amount = newRit.amount;
		rit.arr_synoniem_text = newRit.arr_synoniem_text;
		rit.telefoon = newRit.telefoon;
		rit.aantal_personen = newRit.aantal_personen;
		// Only this variant copies the expiration time.
		rit.setRitExperationTime(newRit.rit_experation_time);
		if (newRit.getTimetoaccept() != 0) {/**
		 * if the timeout is '0' then disregard this value
		 */

			rit.setTimetoaccept(newRit.getTimetoaccept());
		}
		// Only replace the custom fields when the server sent some
		if (newRit.fields != null && newRit.fields.size() > 0) {
			rit.fields = newRit.fields;
		}

		return rit;
	}

}
