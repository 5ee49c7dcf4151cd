/*
 * A plain holder for one vehicle and its driver (ids, status, car type, position, rating and
 * contact number) with no behavior of its own. Most fields start at fixed default values.
 */
package tmc.taxiid.partner.data;

public class PaymentMethod {

	private static final long	serialVersionUID	= -3204193100422957084L;
	public int			car_id =13;
	public String drivername;

    public CarType car_type = CarType.car;
    public enum Status { occupied, free, gps_only };

    public Status taxi_status;

    public int green;
    public String driver_type = "driver_type";
    public boolean own_company;
    public int carvalue;
    public int company_id;
    public String company_name = "company_name";
    public String license_plate = "license_plate";
    public int person_capacity = 4;
    public String voertuigtype;
    public int gps_id = 1;
    public int catalogue_value_rating;
    
    public double latitude, longitude;
    /**
     * 0.9f is a float literal, so the stored double is its widened value, 0.8999999761581421, not
     * exactly 0.9.
     */
    public double distance = 0.9f;
    
    public String lname = "Voorbeeld";

	public String name = "Piet";

	public int eurosigns;

	public int rating;

	public String telefoon = "0600000000";

	public boolean favorite = false;

    public enum CarType { car, van, limo, station }
}
