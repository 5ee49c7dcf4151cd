/*
 * Wraps the messages list of a REST response, writes each Bericht into a DAO, and returns a sorted
 * copy.
 */
package tmc.taxiid.partner.data.jsonwrappers;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import tmc.taxiid.partner.data.Bericht;

public class BerichtRestResult extends DaoRestResult<Bericht> {
	public List<Bericht> messages;

	@Override
	public void createOrUpdate(Dao<Bericht, ?> dao) throws SQLException {
		// A null or empty list writes nothing; each row goes through createOrUpdate, so a message
		// whose id already exists is updated, not duplicated.
		if (messages != null && messages.size() > 0) {
			for (Bericht bericht : messages) {
				dao.createOrUpdate(bericht);
			}
		}

	}

	/**
	 * Nothing is removed here, so stored messages missing from the response stay in the table.
	 */
	@Override
	public void deleteOld(Dao<Bericht, ?> dao) throws SQLException {

	}

	/**
	 * Copies before sorting by Bericht's natural order, so the messages field keeps its received
	 * order; messages must be non-null here.
	 */
	@Override
	public List<Bericht> getData() {
		ArrayList<Bericht> arrayList = new ArrayList<Bericht>();
		arrayList.addAll(messages);
		Collections.sort(arrayList);
		return arrayList;
	}

}
