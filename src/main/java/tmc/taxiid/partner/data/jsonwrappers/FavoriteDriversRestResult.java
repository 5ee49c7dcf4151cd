/*
 * Binds favorite drivers grouped under string keys and gives them as one flat list or as the raw
 * map.
 */
package tmc.taxiid.partner.data.jsonwrappers;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import tmc.taxiid.partner.data.FavoriteDriver;

@JsonIgnoreProperties(ignoreUnknown = true)
public class FavoriteDriversRestResult extends RestResult {

	public Map<String, List<FavoriteDriver>> drivers;
	
	
	/**
	 * A null map gives an empty list. Otherwise the groups are joined in the map's iteration
	 * order, and a driver listed under two keys appears twice.
	 */
	public List<FavoriteDriver> getData() {
		if(drivers == null) {
			return new ArrayList<FavoriteDriver>();
		}
		Collection<List<FavoriteDriver>> driversList = drivers.values();
		ArrayList<FavoriteDriver> result = new ArrayList<FavoriteDriver>();
		for(List<FavoriteDriver> favoriteDrivers : driversList){
			result.addAll(favoriteDrivers);
		}
		return result;
	}
	
	/**
	 * Returns the bound map itself, which is null when the response had no drivers key.
	 */
	public Map<String, List<FavoriteDriver>> getDataMap() {
		return drivers;
	}

}
