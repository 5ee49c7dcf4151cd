/*
 * Holds one push message that Jackson reads from JSON, skipping unknown properties, and that
 * ORMLite stores in its own table with message_id as the primary key. PushMessageWrapper reads an
 * enclosing object whose "message" property holds the message.
 */
package tmc.taxiid.partner.data;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@JsonIgnoreProperties(ignoreUnknown = true)
@DatabaseTable
public class PushMessage {
	
	@JsonProperty
	@DatabaseField(id = true)
	public long message_id;
	
	@JsonProperty
	@DatabaseField
	public long rit_id;
	
	@JsonProperty
	@DatabaseField
	public String body;
	
	@JsonProperty
	@DatabaseField
	public String data;
	

	@JsonProperty
	@DatabaseField
	public String ss;
	
	@JsonProperty
	@DatabaseField
	public String title;
	
	@JsonProperty
	@DatabaseField
	public String sc;
	
	/**
	 * The explicit name is needed because the JSON key "loc-args" contains a hyphen, which a Java
	 * field name cannot hold.
	 */
	@JsonProperty("loc-args")
	@DatabaseField
	public String loc_args;
	
	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class PushMessageWrapper {
		@JsonProperty
		public PushMessage message;
	}

}
