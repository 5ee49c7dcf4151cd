/*
 * Base for REST responses whose payload maps to one OrmLite entity type: subclasses write the
 * payload through a DAO, may clear old rows, and return the payload as a list.
 */
package tmc.taxiid.partner.data.jsonwrappers;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public abstract class DaoRestResult<DaoType> extends RestResult {
	public abstract void createOrUpdate(Dao<DaoType, ?> dao) throws SQLException ;
	public abstract void deleteOld(Dao<DaoType, ?> dao) throws SQLException ;
	public abstract List<DaoType> getData();
}
