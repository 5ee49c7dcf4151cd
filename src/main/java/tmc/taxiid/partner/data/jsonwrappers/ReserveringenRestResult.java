/*
 * Binds a list of rides in which each entry carries a Rit and, separately, its field data. The
 * wrappers move the field data onto the Rit before returning or storing it. getData returns the
 * rides in response order with sortOrder set to each one's position. The outer createOrUpdate and
 * deleteOld do nothing, so storing goes through each RitWrapper.
 */
package tmc.taxiid.partner.data.jsonwrappers;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.j256.ormlite.dao.Dao;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import tmc.taxiid.partner.data.Rit;
import tmc.taxiid.partner.data.RitField;

/**
 * Fields that are protected or public are auto-detected by Jackson, beyond its default.
 */
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.PROTECTED_AND_PUBLIC)
@JsonIgnoreProperties(ignoreUnknown=true)
public class ReserveringenRestResult extends DaoRestResult<Rit> implements Serializable {

	private static final long serialVersionUID = 1L;
	
	@JsonProperty
	public List<RitWrapper> ritten;
	
	/**
	 * Writes nothing; to store rides, call createOrUpdate on each RitWrapper in ritten.
	 */
	@Override
	public void createOrUpdate(Dao<Rit, ?> dao) throws SQLException {
	}

	@Override
	public void deleteOld(Dao<Rit, ?> dao) throws SQLException {
	}

	/**
	 * we try to split the rit and the field data, this is the field data
	 */
	@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.PROTECTED_AND_PUBLIC)
	@JsonIgnoreProperties(ignoreUnknown=true)
	public static class FieldWrapper {

		public RitField field;
	}
	
	/**
	 * we try to split the rit and the field data, this is the rit data
	 */
	@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.PROTECTED_AND_PUBLIC)
	@JsonIgnoreProperties(ignoreUnknown=true)
	public static class RitWrapper extends DaoRestResult<Rit> {

		@JsonProperty
		public List<FieldWrapper> fields;
		
		@JsonProperty
		public Rit rit;


		/**
		 * Replaces rit.fields with a new list built from the wrappers, so repeated calls do not
		 * duplicate fields; rit and fields must be non-null. The fields are set before the row is
		 * written.
		 */
		@Override
		public void createOrUpdate(Dao<Rit, ?> dao) throws SQLException {
			rit.fields = new ArrayList<RitField>();
			for (FieldWrapper fieldWrapper : fields) {
				rit.fields.add(fieldWrapper.field);
			}
			dao.createOrUpdate(rit);
		}
		
		/**
		 * Same copy as in createOrUpdate, without touching the DAO.
		 */
		public void fillFields(){
		    rit.fields = new ArrayList<RitField>();
              for (FieldWrapper fieldWrapper : fields) {
                      rit.fields.add(fieldWrapper.field);
              }
		}
		
		@Override
		public void deleteOld(Dao<Rit, ?> dao) throws SQLException {
		}

		/**
		 * Rebuilds rit.fields like fillFields and returns the ride as a one-item list.
		 */
		@Override
		public List<Rit> getData() {
			rit.fields = new ArrayList<RitField>();
			for (FieldWrapper fieldWrapper : fields) {
				rit.fields.add(fieldWrapper.field);
			}
			ArrayList<Rit> retval = new ArrayList<Rit>();
			retval.add(rit);
			return retval;
		}
		
	}

	/**
	 * Rides keep response order and get sortOrder 0, 1, 2 and so on by position, so three rides
	 * get 0, 1 and 2. ritten must be non-null.
	 */
	@Override
	public List<Rit> getData() {
	    int i = 0;
		ArrayList<Rit> retval = new ArrayList<Rit>();
		for (RitWrapper ritWrapper : ritten) {
		    ritWrapper.fillFields();
		    ritWrapper.rit.sortOrder = i++;
		    retval.add(ritWrapper.rit);
		}
		return retval;
	}

}
