/*
 * Stores one street row keyed by straat_id and linked to a plaats_id, ordering streets by
 * ascending straat_id.
 */
package tmc.taxiid.partner.data;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable
public class Street implements Comparable<Street>{

	
	@DatabaseField(id = true)
	public int straat_id;
	
	@DatabaseField
	public int plaats_id;
	
	@DatabaseField
	public String straatnaam;
	
	@Override
	public int compareTo(Street another) {
		return this.straat_id - another.straat_id;
	}

}
