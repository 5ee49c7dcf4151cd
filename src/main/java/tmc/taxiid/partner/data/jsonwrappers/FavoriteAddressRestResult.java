/*
 * Wraps a list of favorite addresses from a REST response. It can clear the whole FavoriteAddress
 * table, write each address, and return the list.
 */
package tmc.taxiid.partner.data.jsonwrappers;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import tmc.taxiid.partner.data.FavoriteAddress;

@JsonIgnoreProperties(ignoreUnknown = true)
public class FavoriteAddressRestResult extends DaoRestResult<FavoriteAddress>{
	public List<FavoriteAddress> addresses;

	@Override
	public void createOrUpdate(Dao<FavoriteAddress, ?> dao)
			throws SQLException {
		// A null list writes nothing; an address whose id already exists is updated.
		if(addresses != null)
			for(FavoriteAddress address : addresses){
				dao.createOrUpdate(address);
			}		
	}

	/**
	 * The delete builder has no where clause, so every stored favorite address is removed. Calling
	 * this before createOrUpdate leaves only this response's addresses.
	 */
	@Override
	public void deleteOld(Dao<FavoriteAddress, ?> dao) throws SQLException {
		DeleteBuilder<FavoriteAddress, ?> deleteBuilder = dao.deleteBuilder();
		deleteBuilder.delete();
	}
	
	/**
	 * Stores the empty list in the field, so later calls return that same list.
	 */
	@Override
	public List<FavoriteAddress> getData(){
		if(addresses == null){
			addresses = new ArrayList<FavoriteAddress>();
		}
		return addresses;
	}
}
