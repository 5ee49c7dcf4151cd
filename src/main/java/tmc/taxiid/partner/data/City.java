/*
 * A place row keyed by plaats_id and ordered by ascending id.
 */
package tmc.taxiid.partner.data;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable
public class City implements Comparable<City>
{
	
	@DatabaseField(id=true)
	public int plaats_id;
	
	@DatabaseField
	public String plaatsnaam;

	@Override
	public int compareTo(City another) {
		// Subtracts the ids: city 3 against city 7 gives -4, so city 3 comes first.
		return plaats_id - another.plaats_id;
	}
	
	
}
