/*
 * A message row that ORMLite stores and Jackson reads from JSON, skipping unknown keys. Jackson
 * fills send_type through a setter, which maps any unmatched name to unknown. compareTo sorts by
 * date first and by id second.
 */
package tmc.taxiid.partner.data;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.Date;

import tmc.taxiid.partner.Application;

@JsonIgnoreProperties(ignoreUnknown = true)
@DatabaseTable
public class Bericht implements Serializable, Comparable<Bericht> {
	
	private static final long serialVersionUID = 1L;
	
	public enum SendOrReceived
	{
		send,
		received,
		recieved,
		ritaanbod,
		unknown
	}

	/**
	 * Primary key of the table; compareToById treats 0 as the largest possible id.
	 */
	@DatabaseField(id = true)
	public int driver_tv_message_id;

	@DatabaseField
	public Date message_date;

	@DatabaseField
	public String action;

	@DatabaseField
	public String message;

	@DatabaseField
	public String drivername;

	@DatabaseField
	public String color;

	@DatabaseField
	public String var_1;
	
	@DatabaseField
	public SendOrReceived send_type;
	
	
	/**
	 * valueOf throws on a null or unmatched name. Either case stores unknown and reports the error
	 * silently, so the rest of the JSON read goes on.
	 */
	@JsonProperty(value="send_type")
	public void setSend_type(final String s)
	{
		try {
			send_type = SendOrReceived.valueOf(s);
		} catch (Throwable t) {
			send_type = SendOrReceived.unknown;
			Application.getErrorReporter().handleSilentException(t);
		}
	}
		
	
	/*
	 * Eerst op datum, bij gelijke datum op id.
	 */
	@Override
	public int compareTo(Bericht bericht) 
	{
		int comparison = compareToByDate(bericht);
		if (comparison==0)
		{
			comparison = compareToById(bericht);
		}
		return comparison;
	}

	private int compareToById(Bericht bericht)
	{
		// Zero ids become Integer.MAX_VALUE, so with equal dates a message with id 0 sorts after
		// one with id 5.
		int thisDriver_tv_message_id = this.driver_tv_message_id == 0 ? Integer.MAX_VALUE : this.driver_tv_message_id;
		int otherDriver_tv_message_id = bericht.driver_tv_message_id == 0 ? Integer.MAX_VALUE : bericht.driver_tv_message_id;
		
		int comparison = 0;
		try {
			comparison = Integer.compare(thisDriver_tv_message_id,  otherDriver_tv_message_id);
		} catch (Exception e) {
			comparison = thisDriver_tv_message_id - otherDriver_tv_message_id;
		}
		return comparison;
	}
	
	private int compareToByDate(Bericht bericht)
	{
		// A null date counts as time 0, the epoch, so it sorts ahead of any message dated after
		// it.
		long thisTime = this.message_date == null ? 0 : this.message_date.getTime();
		long otherTime = bericht.message_date == null ? 0 : bericht.message_date.getTime();
		
		int comparison;
		try {
			comparison = Long.compare(thisTime, otherTime);
		} catch (Exception e) {
			// Terugval op het verschil van beide tijden
			comparison = (int) (thisTime - otherTime);
		}
			
		return comparison;
	}

	

}
