/*
 * Holds one taxi's driver, car, company, display, capacity, position and status data as a plain
 * serializable bean that Jackson fills from JSON, skipping unknown keys. Fields with an
 * initializer keep that value when the JSON leaves the key out.
 */
package tmc.taxiid.partner.data;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Taxi implements Serializable{
	private static final long serialVersionUID = -3204193100422957084L;
	/**
	 * Jackson maps status strings to these constants by exact name, so "gps_only" binds but any
	 * other spelling fails to bind.
	 */
	public enum Status {occupied, free, gps_only, offline};

	public int driver_id = 1;
	public int car_id = 13;

	public boolean own_company;
	public String driver_type = "driver_type";
	public String marker_color;

	public String display_field_1;
	public String display_field_2;
	public String display_field_3;
	public String name = "Piet";
	public String lname = "Jansen";
	public String  telefoon = "0600000000";
	public String company_name = "company_name";
	public String	license_plate = "license_plate";
	public int	person_capacity = 4;
	public int gps_id = 1;	
	public String drivername;

	public int carvalue;
	public String voertuigtype;
	public int company_id;
	public int rating;
	public int eurosigns;
	public int green;
	public int catalogue_value_rating;
	
	public double latitude;
	public double longitude;
	public double distance = 0.9f;

	public Status taxi_status;

	/**
	 * Bound by exact constant name like Status; car_type starts as car when the key is absent.
	 */
	public enum CarType {car,van,limo,station};
	
	public CarType car_type = CarType.car;

	public boolean is_favorite = false;

}
