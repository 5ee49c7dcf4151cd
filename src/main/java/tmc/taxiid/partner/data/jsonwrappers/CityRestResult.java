/*
 * Wraps the cities list of a REST response, writes each City into a DAO and returns a copy sorted
 * by City's natural order.
 */
package tmc.taxiid.partner.data.jsonwrappers;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import tmc.taxiid.partner.data.City;

public class CityRestResult extends DaoRestResult<City> {
	public List<City> cities;
	
	@Override
	public void createOrUpdate(Dao<City, ?> dao) throws SQLException {
		// Skips null or empty lists; createOrUpdate updates a city that already exists rather than
		// adding a second row.
		if(cities != null && cities.size() > 0){
			for(City city : cities) {
				dao.createOrUpdate(city);
			}
		}
	}
	
	@Override
	public void deleteOld(Dao<City, ?> dao) throws SQLException {
	}

	/**
	 * Sorting a copy leaves the cities field in its received order; cities must be non-null here.
	 */
	@Override
	public List<City> getData() {
		
		ArrayList<City> arrayList = new ArrayList<City>();
		arrayList.addAll(cities);
		Collections.sort(arrayList);
		return arrayList;
	}

}
