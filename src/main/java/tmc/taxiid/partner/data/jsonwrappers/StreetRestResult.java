/*
 * Carries a list of streets from a REST response and writes them into a local ORMLite table
 * through the DaoRestResult hooks. deleteOld does nothing here, so stored streets that are missing
 * from a response are kept.
 */
package tmc.taxiid.partner.data.jsonwrappers;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import tmc.taxiid.partner.data.Street;

@JsonIgnoreProperties(ignoreUnknown = true)
public class StreetRestResult extends DaoRestResult<Street> {
    public int plaats_id;
    public List<Street> streets;


    /**
     * Each street is inserted or updated by its id. A null or empty list writes nothing.
     */
    @Override
    public void createOrUpdate(Dao<Street, ?> dao) throws SQLException {
        if (streets != null && streets.size() > 0) {
            for (Street street : streets) {
                dao.createOrUpdate(street);
            }
        }
    }

    @Override
    public void deleteOld(Dao<Street, ?> dao) throws SQLException {
    }

    /**
     * Returns a new list, so a caller can change it without changing streets.
     */
    @Override
    public List<Street> getData() {
        ArrayList<Street> retval = new ArrayList<Street>();
        retval.addAll(streets);
        return retval;
    }
}
