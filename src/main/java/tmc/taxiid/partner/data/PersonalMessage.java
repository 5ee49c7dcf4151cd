/*
 * Stores a message's title, text and action, keyed by a given message_id, together with a shown
 * flag.
 */
package tmc.taxiid.partner.data;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable
public class PersonalMessage
{
	@DatabaseField(id=true)
	public long message_id;
	
	@DatabaseField
	public String title;
	
	@DatabaseField
	public String message;
	
	@DatabaseField
	public String action;
	
	@DatabaseField
	public boolean shown;
}
