/*
 * Models one ride that Jackson fills from JSON and ORMLite stores in its own table keyed by
 * rit_id. As a DaoRestResult it saves itself through createOrUpdate and reports itself as a
 * one-item list. The two countdowns, timetoaccept and rit_experation_time, share one lastModified
 * timestamp. Once more than a second has passed, each countdown getter subtracts the elapsed time,
 * rewrites the stored value and moves the timestamp forward, so reading them advances them.
 * Display helpers build start, destination, price, content and ticker text, falling back to "?" or
 * the rit_id when fields are empty.
 */
package tmc.taxiid.partner.data;

import android.text.Html;
import android.text.TextUtils;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import tmc.taxiid.partner.Application;
import tmc.taxiid.partner.data.jsonwrappers.DaoRestResult;

@JsonAutoDetect
@JsonIgnoreProperties(ignoreUnknown = true)
@DatabaseTable
public class Rit extends DaoRestResult<Rit> implements Serializable {
	
	
	/**
	 * Jackson and ORMLite's default enum mapping both go by constant name, so renaming a constant
	 * breaks reading stored or received values.
	 */
	public static enum Status {unknown, send, matching, broadcast, accepting, matched, waiting_for_time, accepted, active, client_pickup, arrived, canceled, completed, refused};
	private static final long serialVersionUID = 1L;
	
	/**
	 * These lists come from Arrays.asList, so they are fixed-size, and add or remove throws
	 * UnsupportedOperationException.
	 */
	public static List<Status> DONE_STATI = Arrays.asList(Status.completed, Status.canceled);
	public static List<Status> TODO_STATI = Arrays.asList(Status.accepted, Status.active);
	public static List<Status> AANBOD_STATI = Arrays.asList(Status.matched, Status.waiting_for_time);
	/**
	 * isActief tests this list: accepting, accepted, active, matched, client_pickup and arrived
	 * count as active, but waiting_for_time and broadcast do not.
	 */
	public static List<Status> ACTIVE_STATI = Arrays.asList(
			Status.active, 
			Status.accepted, 
			Status.accepting, 
			Status.active,
			Status.matched, 
			Status.client_pickup, 
			Status.arrived
			);
	public static List<Status> OPERATOR_STATI = Arrays.asList(Status.send, Status.matching);
	
	/**
	 * Primary key, so createOrUpdate replaces any stored row with the same rit_id.
	 */
	@DatabaseField(id = true)
	public long rit_id;
	
	@DatabaseField
	public boolean allow_redispatch;
	
	/**
	 * The filter flags and sortOrder are skipped by Jackson in both directions, so their values
	 * exist only in memory and in the database row.
	 */
	@DatabaseField @JsonIgnore
	public boolean filter1;
	@DatabaseField @JsonIgnore
	public boolean filter2;
	@DatabaseField @JsonIgnore
	public boolean filter3;
	@DatabaseField @JsonIgnore
	public boolean filter4;
	@DatabaseField @JsonIgnore
	public boolean filter5;
	@DatabaseField @JsonIgnore
	public boolean filter6;
	@DatabaseField @JsonIgnore
	public boolean filter7;
	@DatabaseField @JsonIgnore
	public boolean filter8;
	@DatabaseField @JsonIgnore
	public boolean filter9;
	@DatabaseField @JsonIgnore
	public boolean filter10;
	@DatabaseField @JsonIgnore
	public boolean filter11;
	@DatabaseField @JsonIgnore
	public boolean filter12;
	@DatabaseField @JsonIgnore
	public boolean filter13;
	@DatabaseField @JsonIgnore
	public boolean filter14;
	@DatabaseField @JsonIgnore
	public boolean filter15;
	
	@DatabaseField @JsonIgnore
	public int sortOrder;
		
	@DatabaseField
	public String type;
	
	@DatabaseField
	public Status status;
	
	/**
	 * Stored as one serialized column, which is why RitField implements Serializable. Jackson
	 * leaves this field unfilled.
	 */
	@DatabaseField(dataType = DataType.SERIALIZABLE) @JsonIgnore
	public ArrayList<RitField> fields;
	
	@DatabaseField
	public int alternative_rit_id;

	@DatabaseField
	public int klant_id;

	@DatabaseField
	public int aantal_personen; 

	@DatabaseField
	public int alt_rit_id;
	
	@DatabaseField
	public String contactpersoon;
	
	@DatabaseField
	public String telefoon;
	
	@DatabaseField
	public String currentphone;
	
	@DatabaseField
	public String opmerking;
	
	@DatabaseField
	public String completion_error_number;
	
	@DatabaseField
	public String lang;
	
	@DatabaseField
	public Date est_min_pickup;
	
	@DatabaseField
	public String payment_method;
	
	/**
	 * A float, so fractional seconds survive the decrements in the getters.
	 */
	@DatabaseField
	public float timetoaccept;

	/**
	 * Boxed, so an absent value is null rather than 0.
	 */
	@DatabaseField
	public Integer rit_experation_time;
	
	@DatabaseField
	public String dispatcher_phone_number;
	
	/**
	 * useGetSet makes ORMLite go through getLastModified and setLastModified. DATE_LONG stores the
	 * date as a long. A new object starts the countdown baseline at construction time.
	 */
	@DatabaseField(useGetSet = true, dataType = DataType.DATE_LONG)
	private Date lastModified = new Date();
	
	@DatabaseField
	public String dep_city;
	
	@DatabaseField
	public int arr_gps_id;
	
	@DatabaseField
	public double arr_latitude;
	
	@DatabaseField
	public double arr_longitude;
	
	@DatabaseField
	public int person_capacity;
	
	@DatabaseField
	public String dep_adress;
	
	@DatabaseField
	public String arr_city;
	
	@DatabaseField
	public Date time_matched;
	
	@DatabaseField
	public Date datum;
	
	@DatabaseField
	public double latitude;
	
	@DatabaseField
	public double longitude;
	
	@DatabaseField
	public String arr_synoniem_text;
	
	@DatabaseField
	public String dep_synoniem_text;
	
	@DatabaseField
	public String driver_lname;
	
	@DatabaseField
	public String arr_adress;

	@DatabaseField
	public String amount_text;
	
	@DatabaseField
	public String calc_traveltime;
	
	@DatabaseField
	public String driver_phonenumber;
	
	@DatabaseField
	public String show_amount;	
	
	@DatabaseField
	public String driver_naam;
	
	@DatabaseField
	public String amount;
	
	@DatabaseField
	public String calc_distance;
	
	@DatabaseField
	public String calc_method;

	public void setTimetoaccept(int timetoaccept) {
		setTimetoaccept(timetoaccept, new Date().getTime());
	}
	
	/**
	 * Taking an explicit time dates the value to when it was measured instead of when it is set.
	 * Both countdown getters then subtract from that moment.
	 */
	public void setTimetoaccept(int timetoaccept, long time) {
		this.timetoaccept = timetoaccept;
		this.lastModified = new Date(time);
	}
	
	public void setTimetoaccept(float timetoaccept, long time) {
		this.timetoaccept = timetoaccept;
		this.lastModified = new Date(time);
	}

	/**
	 * A null argument leaves both the value and the timestamp untouched.
	 */
	public void setRitExperationTime(Integer rit_experation_time) {
		if(rit_experation_time != null) {
			this.rit_experation_time = rit_experation_time;
			this.lastModified = new Date(new Date().getTime());
		}
	}
	
	public void setRitExperationTime(int rit_experation_time, long time) {
		this.lastModified = new Date(time);
		this.rit_experation_time = rit_experation_time;
	}

	/**
	 * With no timestamp yet, it starts one now and returns the value unchanged. Gaps of 1000 ms or
	 * less change nothing and keep adding up. For example, a value of 30 read 2500 ms after the
	 * baseline becomes 27.5 and the baseline resets to now. Nothing clamps the result at zero.
	 */
	public float getTimetoacceptFloat(){
		if(lastModified == null) {
			lastModified = new Date();
			return timetoaccept;
		}
		long time_diff = new Date().getTime() - getLastModified().getTime();
		if(time_diff > 1000) { // Kleine update is toegestaan.
			this.lastModified = new Date();
			timetoaccept = timetoaccept - (((float) time_diff) / 1000f);
		}
		return timetoaccept;
	}
	
	/**
	 * Same decrement as the float getter, then rounds up: 27.5 gives 28, and -0.5 gives 0, so the
	 * result turns negative only from -1 on.
	 */
	public int getTimetoaccept(){
		if(lastModified == null) {
			lastModified = new Date();
			return (int) Math.ceil(timetoaccept);
		}
		long time_diff = new Date().getTime() - getLastModified().getTime();
		if(time_diff > 1000) { // Kleine update is toegestaan.
			lastModified = new Date();
			timetoaccept = timetoaccept - (((float) time_diff) / 1000f);
		}
		return (int) Math.ceil(timetoaccept);
	}
	

	
	/**
	 * Integer-second decrement: a 2500 ms gap subtracts 2 and moves the baseline by 2 s, so the
	 * half second counts in a later read.
	 */
	public int getRitExperationTime(){
		// All three countdown getters share lastModified, so reading one moves the baseline for
		// the others. After 2500 ms, getTimetoaccept resets it to now, and an immediate call here
		// subtracts nothing.
		if(lastModified == null) {
			lastModified = new Date();
			return rit_experation_time;
		}
		long time_diff = new Date().getTime() - getLastModified().getTime();
		if(time_diff > 1000) { // Kleine update is toegestaan.
			lastModified = new Date(getLastModified().getTime() + (time_diff / 1000) * 1000);
			rit_experation_time = rit_experation_time - ((int) (time_diff / 1000));
		}
		return rit_experation_time;
	}

	public Date getLastModified() {
		return lastModified;
	}

	public void setLastModified(Date lastModified) {
		this.lastModified = lastModified;
	}

	/**
	 * A null status is not in the list, so it counts as not active.
	 */
	public static boolean isActief(Status status) {
		return ACTIVE_STATI.contains(status);
	}

	/**
	 * Only indexes 1 to 8 are handled; any other index, including 9 to 15, changes nothing.
	 */
	public void setFilter(int index, boolean value) {
		switch(index) {
		case 1:
			filter1 = value;
			break;
		case 2:
			filter2 = value;
			break;
		case 3:
			filter3 = value;
			break;
		case 4:
			filter4 = value;
			break;
		case 5:
			filter5 = value;
			break;
		case 6:
			filter6 = value;
			break;
		case 7:
			filter7 = value;
			break;
		case 8:
			filter8 = value;
			break;
		}
		
		
	}
	
	public boolean isActief() {
		return isActief(status);
	}

	/**
	 * A non-empty synonym wins. Otherwise it joins the address and city with ", " (for example
	 * "Main 1" and "X" give "Main 1, X"), uses whichever one is present alone, or returns "?" when
	 * both are empty or null.
	 */
	public String getSimpleDestText() {
		if(!TextUtils.isEmpty(arr_synoniem_text)) {
			return arr_synoniem_text;
		} else {
			StringBuilder builder = new StringBuilder();
			if(!TextUtils.isEmpty(arr_adress)) {
				builder.append(arr_adress);
				if(!TextUtils.isEmpty(arr_city)) {
					builder.append(", ");
				}
			}
			if(!TextUtils.isEmpty(arr_city)) {
				builder.append(arr_city);
			}
			if(builder.length() > 0) {
				return builder.toString();
			} else {
				return "?";
			}
		}
	}
	
	/**
	 * Same rule as getSimpleDestText, applied to the departure fields.
	 */
	public String getSimpleStartText() {
		if(!TextUtils.isEmpty(dep_synoniem_text)) {
			return dep_synoniem_text;
		} else {
			StringBuilder builder = new StringBuilder();
			if(!TextUtils.isEmpty(dep_adress)) {
				builder.append(dep_adress);
				if(!TextUtils.isEmpty(dep_city)) {
					builder.append(", ");
				}
			}
			if(!TextUtils.isEmpty(dep_city)) {
				builder.append(dep_city);
			}
			if(builder.length() > 0) {
				return builder.toString();
			} else {
				return "?";
			}
		}
	}
	
	/**
	 * Non-empty amount_text is returned as is; only otherwise is the currency sign combined with
	 * amount.
	 */
	public String getPriceString() {
		if(!TextUtils.isEmpty(amount_text)) {
			return amount_text;
		} else {
			// Reads the stored currency sign and passes "&euro;" as the fallback.
			String currency = new Preferences_(Application.getInstance()).appSettingsCurrencySign().getOr("&euro;");
			try {
				// URL-decoding first, then HTML-decoding turns entities like "&euro;" into the
				// symbol.
				currency = URLDecoder.decode(currency, "UTF-8");
				currency = Html.fromHtml(currency).toString();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			// Joins sign and amount with one space; a null amount is formatted as "null".
			return String.format("%s %s", currency, amount);
		}
	}
	
	@Override
	public void createOrUpdate(Dao<Rit, ?> dao) throws SQLException {
		dao.createOrUpdate(this);
	}

	/**
	 * Builds a new one-element list on each call, so changes to the list do not touch this object.
	 */
	@Override
	public List<Rit> getData() {
		ArrayList<Rit> list = new ArrayList<>(); 
		list.add(this);
		return list;
	}

	/**
	 * Empty body: Rit rows are not removed through this hook.
	 */
	@Override
	public void deleteOld(Dao<Rit, ?> dao) throws SQLException {
	}

	/**
	 * The date uses the default locale's long date and short time. Each address line is added only
	 * when its text is not "?", prefixed by the given letter. With datum null, start "A" and
	 * destination "?", the result is "\n" followed by letterStart and "A".
	 */
	public String getContentText(String letterStart, String letterDest) {
		StringBuilder builder = new StringBuilder();
		if(datum != null) {
			builder.append(SimpleDateFormat.getDateTimeInstance(SimpleDateFormat.LONG, SimpleDateFormat.SHORT, Locale.getDefault()).format(datum));
		}
		if(!"?".equals(getSimpleStartText())) {
			builder.append("\n");
			builder.append(letterStart).append(getSimpleStartText());
		}
		if(!"?".equals(getSimpleDestText())) {
			builder.append("\n");
			builder.append(letterDest).append(getSimpleDestText());
		}
		
		return builder.toString();
	}
	
	/**
	 * A null status makes the switch throw NullPointerException.
	 */
	public String getTickerText() {
		switch(status) {
		// While the ride is being offered or picked up, the start address comes first, then the
		// destination, then the rit_id.
		case accepted:
		case accepting:
		case broadcast:
		case matched:
		case matching:
		case client_pickup:
			if(!"?".equals(getSimpleStartText())) {
				return getSimpleStartText();
			} else if(!"?".equals(getSimpleDestText())) {
				return getSimpleDestText();
			}
			return Long.toString(rit_id);
		// Once under way, only the destination is tried. When it is "?", control falls through
		// into default and returns the rit_id.
		case active:
		case arrived:
			if(!"?".equals(getSimpleDestText())) {
				return getSimpleDestText();
			}
		default:
			return Long.toString(rit_id);
		}
	}

}
