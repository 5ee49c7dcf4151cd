/*
 * Holds a driver's id, name and favorite flag, mapped both to JSON and to a database row whose
 * primary key is the given driver_id.
 */
package tmc.taxiid.partner.data;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@JsonIgnoreProperties(ignoreUnknown = true)
@DatabaseTable
public class FavoriteDriver {
	@DatabaseField(id=true)
    @JsonProperty("driver_id")
    public long driver_id;
	
	@DatabaseField
    @JsonProperty
    public String driver_name;
	
	@DatabaseField
    @JsonProperty
    public boolean is_favorite;
}
