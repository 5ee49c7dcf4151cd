/*
 * Links the REST layer to the app's local ORMLite database. Each fetch method asks mRestService
 * for data with the login token and gives the reply to a DataUpdater or to its own listener, which
 * writes it into the DAO tables and then tells a DataListener. The get methods read those tables
 * synchronously and give back an empty list or null on a SQLException. Rit rows carry boolean
 * columns filter1..filter9 that mark which filter lists they belong to: fetchReserveringen sets
 * them, getReserveringen queries them and updateRitFilters rewrites them. Status changes found
 * while storing a Rit go to ritStatusUpdated, which updates the active rit in the AppService and
 * posts an OnRitStatusChange on the EventBus.
 */
package tmc.taxiid.partner.services;

import android.content.Context;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;

import de.greenrobot.event.EventBus;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import tmc.taxiid.partner.Application;
import tmc.taxiid.partner.data.Bericht;
import tmc.taxiid.partner.data.City;
import tmc.taxiid.partner.data.DataListener;
import tmc.taxiid.partner.data.DataUpdater;
import tmc.taxiid.partner.data.DatabaseHelper;
import tmc.taxiid.partner.data.FavoriteAddress;
import tmc.taxiid.partner.data.FavoriteDriver;
import tmc.taxiid.partner.data.Filter;
import tmc.taxiid.partner.data.Filter.Type;
import tmc.taxiid.partner.data.PersonalMessage;
import tmc.taxiid.partner.data.Preferences_;
import tmc.taxiid.partner.data.PushMessage;
import tmc.taxiid.partner.data.RawDataListener;
import tmc.taxiid.partner.data.Rit;
import tmc.taxiid.partner.data.Rit.Status;
import tmc.taxiid.partner.data.Street;
import tmc.taxiid.partner.data.VasteKlant;
import tmc.taxiid.partner.data.jsonwrappers.BerichtRestResult;
import tmc.taxiid.partner.data.jsonwrappers.CityRestResult;
import tmc.taxiid.partner.data.jsonwrappers.FavoriteAddressRestResult;
import tmc.taxiid.partner.data.jsonwrappers.PersonalMessageRestResult;
import tmc.taxiid.partner.data.jsonwrappers.ReserveringenRestResult;
import tmc.taxiid.partner.data.jsonwrappers.ReserveringenRestResult.RitWrapper;
import tmc.taxiid.partner.data.jsonwrappers.RestResult;
import tmc.taxiid.partner.data.jsonwrappers.StreetRestResult;
import tmc.taxiid.partner.data.jsonwrappers.VasteKlantRestResult;
import tmc.taxiid.partner.events.OnRitStatusChange;
import tmc.taxiid.partner.events.RitstatusUpdateEvent;
import tmc.taxiid.partner.services.RestService.RestFailure;
import tmc.taxiid.partner.services.RestService.RestResultListener;
import tmc.taxiid.partner.services.RitUpdateHelper.FromAction;

public class DataService {
	private static final Logger sLogger = LoggerFactory.getLogger("DataService");
	/**
	 * Only used by onAfterInject to get the database helper.
	 */
	Context mContext;
	LoginManager mLoginManager;
	/**
	 * Wall-clock milliseconds of the last successful fetch with the "all" filter. It stays 0 until
	 * then, and being static it is shared by every instance.
	 */
	public static long lastGetReserveringen;

	/**
	 * Must run before any other method. Until it does, mDatabaseHelper is null and every DAO call
	 * would throw a NullPointerException.
	 */
	public void onAfterInject() {
		// When injecting finished, obtain the database helper
		mDatabaseHelper = OpenHelperManager.getHelper(mContext, DatabaseHelper.class);
		
	}
	protected RestService mRestService;
	Preferences_ mPref;
	/**
	 * Shared by every method here and handed out by getDatabaseHelper.
	 */
	DatabaseHelper mDatabaseHelper;
	
		
	
	
	
	
	
	
	//------------------------------------------------------------------------
	//
	// Favorieten
	//
	//------------------------------------------------------------------------	
	
	public Map<String, List<FavoriteDriver>> getFavoriteDrivers(){
		// Groups drivers by the first character of driver_name. Names "Anna", "Ahmed" and "Bert"
		// give {"A":[Anna, Ahmed], "B":[Bert]}. The key is case-sensitive, so "anna" would go
		// under "a". Each driver_name must be non-empty: charAt(0) on an empty name throws, and
		// only SQLException is caught.
		try {
			Dao<FavoriteDriver, Integer> dao = mDatabaseHelper.getDao(FavoriteDriver.class);
			
			List<FavoriteDriver> lijst = dao.queryForAll();

			
			Map<String, List<FavoriteDriver>> favorieten = new HashMap<String, List<FavoriteDriver>>();
			for (FavoriteDriver favortiedriver : lijst) {
				char alf = favortiedriver.driver_name.charAt(0);
				if(favorieten.containsKey(String.valueOf(alf))){
					List<FavoriteDriver> chars = favorieten.get(String.valueOf(alf));
					chars.add(favortiedriver);
					favorieten.put(String.valueOf(alf), chars); 
				}else{
					List<FavoriteDriver> chars = new ArrayList<FavoriteDriver>();
					chars.add(favortiedriver);
					favorieten.put(String.valueOf(alf), chars); 
				}
			}
			return favorieten;
			
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return new HashMap<String, List<FavoriteDriver>>();
	}

	public List<FavoriteAddress> getFavoriteAddresses(){
		try {
			Dao<FavoriteAddress, Integer> dao = mDatabaseHelper.getDao(FavoriteAddress.class);
			
			return dao.queryForAll();
			
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return new ArrayList<>();
	}

	
	//------------------------------------------------------------------------
	//
	// Streets / City
	//
	//------------------------------------------------------------------------	

	public List<Street> getStreets(int city_id){
		// Gives back only the streets whose plaats_id equals city_id, which are the rows that
		// fetchStreets stamped for that city.
		try {
			Dao<Street, Integer> dao = mDatabaseHelper.getDao(Street.class);
			QueryBuilder<Street, Integer> qb = dao.queryBuilder();
			Where<Street, Integer> where = qb.where();
			where.eq("plaats_id", city_id);
			return qb.query();
			
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return new ArrayList<>();
	}

	public void fetchStreets(final DataListener listener, final int plaats_id) {
		DataUpdater<Street, StreetRestResult> dataUpdater = new DataUpdater<Street, StreetRestResult>(mDatabaseHelper, listener, Street.class){
			// Sets plaats_id on every street in the reply before the default processData stores
			// them. Without this, getStreets could not find the rows by city.
			protected void processData(Dao<Street, ?> dao, StreetRestResult data) throws SQLException {
				if(data != null && data.streets != null){
					for (Street street : data.streets) {
						street.plaats_id = plaats_id;
					}
				}
				super.processData(dao, data);
			}
		};

		mRestService.getStreets(dataUpdater, mLoginManager.getToken(), plaats_id);
	}
	public List<City> getCities(){
		try {
			Dao<City, Integer> dao = mDatabaseHelper.getDao(City.class);
			return dao.queryForAll();
			
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return new ArrayList<>();
	}

	public void fetchCities(final DataListener listener) {
		DataUpdater<City, CityRestResult> dataUpdater = new DataUpdater<City, CityRestResult>(mDatabaseHelper, listener, City.class);
		mRestService.getCities(dataUpdater, mLoginManager.getToken());
	}
	public void fetchFavoriteAddresses(final DataListener listener) {
		DataUpdater<FavoriteAddress, FavoriteAddressRestResult> dataUpdater = new DataUpdater<FavoriteAddress, FavoriteAddressRestResult>(mDatabaseHelper, listener, FavoriteAddress.class);
		mRestService.getFavoriteAddresses(dataUpdater, mLoginManager.getToken());
	}
	
	//------------------------------------------------------------------------
	//
	// Reserveringen
	//
	//------------------------------------------------------------------------	
	public void fetchReserveringen(final DataListener dataListener, final Filter filter) {
		// A null filter becomes a Filter named "none", so the code below can read filterName
		// without a null check.
		final Filter currentFilter = filter == null ? new Filter("None","none"): filter;
		RestResultListener<ReserveringenRestResult> listener = new RestResultListener<ReserveringenRestResult>(){
			@Override
			public void onRestSuccess(HttpResponse response, final ReserveringenRestResult data) {
				// The timestamp only moves for a fetch with exactly "all" (case-sensitive), not
				// for a fetch with any other filter.
				if(currentFilter.filterName.equals("all")){
					lastGetReserveringen = System.currentTimeMillis();
				}

				try {
					final Dao<Rit, Long> ritdao = mDatabaseHelper.getDao(Rit.class);
					final ArrayList<RitStatusChange> ritstatuschanges = new ArrayList<RitStatusChange>();
					if(data != null && data.ritten != null && data.ritten.size() > 0){
						// Batch tasks is al een transactie NIET binnen een aparte transactie uitvoeren

						ritdao.callBatchTasks(new Callable<Void>() {
							public Void call() throws Exception {
								
								List<RitWrapper> requestRitten = data.ritten;
								List<Long> ritIds = new ArrayList<Long>();
								int index = 0;
								// Voeg sortorder toe voor gemakkelijk sorteren
								for (RitWrapper ritw : data.ritten) {
									Rit rit = ritw.rit;
									rit.sortOrder = index++;
									if(ritw != null){
										if(ritw.rit != null){
											ritIds.add(ritw.rit.rit_id);
											
										}
									}
								}

								// Reads only rit_id and status of rows already stored, before the
								// delete below removes them. The loop then compares these old
								// statuses with the new ones.
								QueryBuilder<Rit, Long> sqb = ritdao.queryBuilder();
								sqb.selectColumns("rit_id","status");
								List<Rit> dbstatus = sqb.where().in("rit_id",ritIds).query();

								
								
								int filterIndex = Filter.getIndexForFiltername(currentFilter.filterName);
								// Removes every rit flagged for this filter unless it is canceled
								// or completed, so rits the server no longer lists drop out. The
								// rits in the reply are then written again below.
								if(filterIndex>=0){
									DeleteBuilder<Rit, Long> deleteb = ritdao.deleteBuilder();
									deleteb.where().ne("status", Status.canceled)
									.and().ne("status", Status.completed)
									.and().eq("filter"+filterIndex, true);
									long delcount = deleteb.delete();
									Log.v("delcount",""+delcount);
								}
								for (RitWrapper ritWrapper : requestRitten) {

									// Lees huidige status - voor we de database update om status change te beleven
									for (Rit storedRit : dbstatus) {	
										// Example: rit 42 is stored as matched and the reply has
										// it as completed. This records RitStatusChange(42,
										// matched, completed). A rit with no stored row gets no
										// change entry.
										if(ritWrapper.rit.rit_id == storedRit.rit_id){
										if(ritWrapper.rit.status != storedRit.status){
												ritstatuschanges.add(new RitStatusChange(storedRit.rit_id,storedRit.status, ritWrapper.rit.status));
										}
										break;
									}
									}
									
									ritWrapper.rit.setFilter(Filter.getIndexForFiltername(currentFilter.filterName),true);
									
									
									// Rows deleted above no longer exist, so they are created
									// again from the reply. Rows that survived, such as canceled
									// or completed ones or ones under other filters, are merged
									// with their stored copy through RitUpdateHelper before the
									// update.
									if(ritdao.idExists(ritWrapper.rit.rit_id)){
										ritWrapper.fillFields();
										Rit result = RitUpdateHelper.updateRitFromServerIntoDatabase(FromAction.getReserveringen, ritWrapper.rit, ritdao.queryForSameId(ritWrapper.rit));
										ritdao.update(result);
									}else{
										ritWrapper.fillFields();
										ritdao.create(ritWrapper.rit);
									}
								}
								return null;
							}
						});						
					}else if(!"all".equalsIgnoreCase(currentFilter.filterName)){
						int filterIndex = Filter.getIndexForFiltername(currentFilter.filterName);
						if(filterIndex>=0){
							DeleteBuilder<Rit, Long> deleteb = ritdao.deleteBuilder();
							deleteb.where().ne("status", Status.canceled)
							.and().ne("status", Status.completed)
							.and().eq("filter"+filterIndex, true);
							long delcount = deleteb.delete();
							Log.v("delcount",""+delcount);
							UpdateBuilder<Rit, Long> updateb = ritdao.updateBuilder();
							updateb.where().eq("filter"+filterIndex, true);
							updateb.updateColumnValue("filter"+filterIndex,false);
							updateb.update();					
						}		
					}


					// Status events go out only after the batch has finished, so listeners that
					// query the database see the new values.
					for (RitStatusChange ritStatusChange : ritstatuschanges) {
						ritStatusUpdated(ritStatusChange.rit_id, ritStatusChange.oldstatus, ritStatusChange.newstatus);
					}
					
					
				}catch (SQLException e) {
					sLogger.error("onRestSuccess failed updating db (getReserveringen) ", e);
				}catch (Exception e) {
					sLogger.error("onRestSuccess failed updating db (getReserveringen) ", e);
				}
				
				// The listener is told of success whenever the REST call succeeded. Database
				// errors above are only logged.
				if (dataListener != null) {
					dataListener.onDataUpdateSuccess(RitWrapper.class);
				}
		
			}			
			@Override
			public void onRestFailure(HttpResponse response, ReserveringenRestResult data, RestFailure failure) {
				if (dataListener != null) {
					dataListener.onDataUpdateFailure(RitWrapper.class, response, data,failure);
				}
			}				
		};
		mRestService.getReserveringen(listener, mLoginManager.getToken(),currentFilter.filterName);
		
		
	}
	
	// Reserveringen
	private static HashMap<Filter, PreparedQuery<Rit>> sPreparedGetReserveringen = new HashMap<Filter, PreparedQuery<Rit>>();
	/**
	 * The prepared query for each filter is built once and kept in a static map keyed by the
	 * Filter object. Lookups therefore depend on Filter's equals and hashCode, and the cache is
	 * shared by all instances. It gives back null only when preparing fails. A null filter gives
	 * every rit, in no set order.
	 */
	public List<Rit> getReserveringen(final Filter mFilter) {
		if(mFilter != null){
			if (!sPreparedGetReserveringen.containsKey(mFilter)) {
				try {
					Dao<Rit, Long> ritdao = mDatabaseHelper.getDao(Rit.class);
					QueryBuilder<Rit, Long> qb = ritdao.queryBuilder();
					qb.where().eq("filter"+Filter.getIndexForFiltername(mFilter.filterName),true);
					qb.orderBy("sortOrder", true);
					sPreparedGetReserveringen.put(mFilter, qb.prepare());
				} catch (SQLException e) {
					e.printStackTrace();
					return null;
				}
			}			
		}
		try {
			// Voer hier de bewerkingen uit met de grote transactie omheen
			List<Rit> reserveringen = mDatabaseHelper.getDao(Rit.class).callBatchTasks(new Callable<List<Rit>>() {
				public List<Rit> call() throws Exception {

					Dao<Rit, Long> dao = mDatabaseHelper.getDao(Rit.class);

					List<Rit> reserveringen;
					if(mFilter == null){
						reserveringen = dao.queryForAll();
					}else{
						reserveringen = dao.query(sPreparedGetReserveringen.get(mFilter));
					}
					// Turns a null query result into an empty list, so the caller gets null only
					// from the preparation failure above.
					if(reserveringen == null){
						reserveringen = new ArrayList<>();
					}
					return reserveringen;
			}
		});
		return reserveringen;
		} catch (SQLException e) {
			sLogger.error("getReserveringen", e);
		} catch (Exception e) {
			sLogger.error("getReserveringen", e);
		}
		return new ArrayList<Rit>();
	}	
	
	
	
	//------------------------------------------------------------------------
	//
	// Vaste klanten locaties
	//
	//------------------------------------------------------------------------	
	public List<VasteKlant> getVasteKlantLocaties(){
		// Gives back every stored VasteKlant row, which is the last full list written by
		// fetchVastKlantLocaties.
		try {
			Dao<VasteKlant, Integer> dao = mDatabaseHelper.getDao(VasteKlant.class);
			
			return dao.queryForAll();
			
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return new ArrayList<>();
	}	
	
	public void fetchVastKlantLocaties(final DataListener dataListener) {
		

		RestResultListener<VasteKlantRestResult> listener = new RestResultListener<VasteKlantRestResult>(){
			@Override
			public void onRestSuccess(HttpResponse response, final VasteKlantRestResult data) {
				
				try {
					final Dao<VasteKlant, Integer> dao = mDatabaseHelper.getDao(VasteKlant.class);
					// Replaces the whole table with the reply. Clearing the object cache after the
					// delete stops the DAO from handing out cached objects for rows that are gone.
					// A null data or business_clients throws inside the batch; that is caught and
					// logged below.
					dao.callBatchTasks(new Callable<List<VasteKlant>>() {
						public List<VasteKlant> call() throws Exception {
							// Delete alles uit db
							dao.deleteBuilder().delete();
							dao.clearObjectCache();
							for (VasteKlant vasteKlant : data.business_clients) {
								dao.createIfNotExists(vasteKlant);
							}
							return data.business_clients;
				}
			});
		}catch (SQLException e) {
			sLogger.error("onRestSuccess failed updating db (fetchVastKlantLocaties) ", e);
		}catch (Exception e) {
			sLogger.error("onRestSuccess failed updating db (fetchVastKlantLocaties) ", e);
		}
		// Success is reported even when the database write failed and was logged. Success uses
		// VasteKlant.class while failure uses VasteKlantRestResult.class, so listeners must check
		// for both classes.
		if (dataListener != null) {
			dataListener.onDataUpdateSuccess(VasteKlant.class);
		}
			

			}			
			@Override
			public void onRestFailure(HttpResponse response, VasteKlantRestResult data, RestFailure failure) {
				if (dataListener != null) {
					dataListener.onDataUpdateFailure(VasteKlantRestResult.class, response, data, failure);
				}
			}				
		};
		mRestService.getVastKlantLocaties(listener, mLoginManager.getToken());
		
	}	
	
	
	
	/**
	 * Deletes every Filter row, of every type, and stores the given list with type forced to
	 * KAART. It gives back true only when the batch finished. On an exception, result stays null
	 * and the method gives back false. The callable's autoboxed true is Boolean.TRUE, so the
	 * identity check holds.
	 */
	public boolean setMapFilters(final List<Filter> filters){
		Boolean result = null;
		try {
			final Dao<Filter, Integer> dao = mDatabaseHelper.getDao(Filter.class);
		    result = dao.callBatchTasks(new Callable<Boolean>() {
				public Boolean call() throws Exception {
						// Delete alles uit db
						dao.deleteBuilder().delete();
						dao.clearObjectCache();
						for (Filter filter : filters) {
							filter.type = Type.KAART;
							dao.create(filter);
						}
						return true;
			}
		});
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result == Boolean.TRUE;
	}
	
	public List<Filter> getFilters(Filter.Type type){
		try {
			Dao<Filter, Integer> dao = mDatabaseHelper.getDao(Filter.class);
			// Matches on the type column. Filters written by setMapFilters all have type KAART.
			return dao.queryForEq("type", type);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return new ArrayList<>();
	}	
	
	

	
	//------------------------------------------------------------------------
	//
	// Push messages
	//
	//------------------------------------------------------------------------	
	
	public void insertPushMessages(final List<PushMessage> pushMessages) {
		// createOrUpdate makes a message with an existing id overwrite the stored one, and nothing
		// is deleted first. Errors are only printed, and the caller is not told.
		try {
			final Dao<PushMessage, Integer> dao = mDatabaseHelper.getDao(PushMessage.class);
			dao.callBatchTasks(new Callable<List<PushMessage>>() {
				public List<PushMessage> call() throws Exception {
					dao.clearObjectCache();
					for (PushMessage pushMessage : pushMessages) {
						dao.createOrUpdate(pushMessage);
					}
					return pushMessages;
				}
			});
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}	
	//------------------------------------------------------------------------
	//
	// Teamview
	//
	//------------------------------------------------------------------------		
	
	public void fetchTeamviewMessages(final DataListener listener) {
		// The empty anonymous body overrides nothing, so the plain DataUpdater storage logic is
		// used.
		DataUpdater<Bericht, BerichtRestResult> dataUpdater = new DataUpdater<Bericht, BerichtRestResult>(mDatabaseHelper, listener, Bericht.class){};
		mRestService.getMessages(dataUpdater, mLoginManager.getToken());
	}
	
	public void fetchNewTeamviewMessages(final DataListener listener) {
		// Does a full fetch with the same listener; there is no separate endpoint for new
		// messages.
		fetchTeamviewMessages(listener);
	}	
	
	public List<Bericht> getTeamviewMessages(){
		try {
			Dao<Bericht, Integer> dao = mDatabaseHelper.getDao(Bericht.class);
			QueryBuilder<Bericht, Integer> qb = dao.queryBuilder();
			// Newest first by message_date, across all stored messages.
			qb.orderBy("message_date", false);
			List<Bericht> laatsteBerichten = qb.query();
			
			return laatsteBerichten;
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return new ArrayList<>();
	}
	
	public List<Bericht> getTeamviewMessages(int lastid){
		try {
			Dao<Bericht, Integer> dao = mDatabaseHelper.getDao(Bericht.class);
			QueryBuilder<Bericht, Integer> qb = dao.queryBuilder();
			qb.orderBy("driver_tv_message_id", false);
			// Only ids strictly greater than lastid, highest id first. With lastid 10, message 10
			// itself is left out.
			qb.where().gt("driver_tv_message_id", lastid);
			List<Bericht> laatsteBerichten = qb.query();
			
			return laatsteBerichten;
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return new ArrayList<>();
	}	
	
	/**
	 * startId is a row offset in the descending id order, not a message id. startId 20 with count
	 * 10 gives the 21st to 30th highest ids.
	 */
	public List<Bericht> getTeamviewMessages(int startId, int count){
		try {
			Dao<Bericht, Integer> dao = mDatabaseHelper.getDao(Bericht.class);
			QueryBuilder<Bericht, Integer> qb = dao.queryBuilder();
			qb.orderBy("driver_tv_message_id", false);
			qb.limit((long)count);
			qb.offset((long)startId);
			List<Bericht> laatsteBerichten = qb.query();
			
			return laatsteBerichten;
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return new ArrayList<>();
	}	
	
	
	public Bericht getLastTeamviewMessage(){
		try {
			Dao<Bericht, Integer> dao = mDatabaseHelper.getDao(Bericht.class);
			QueryBuilder<Bericht, Integer> qb = dao.queryBuilder();
			// Only driver_tv_message_id is filled in on the result. The result is null when the
			// table is empty or the query fails.
			qb.selectColumns("driver_tv_message_id");
			qb.orderBy("driver_tv_message_id", false);
			qb.limit(1L);		
			Bericht laatstebericht = qb.queryForFirst();
			
			return laatstebericht;
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return null;
	}
	public void postMessage(final DataListener listener, final String text) {
			// On success the messages are fetched again, and the outer listener is told by that
			// fetch's DataUpdater. On failure the outer listener is called directly, so it must
			// not be null.
			mRestService.postMessage(new DataListener() {
				public void onDataUpdateSuccess(@SuppressWarnings("rawtypes") Class dataClass) {
					fetchNewTeamviewMessages(listener);
				}
				public void onDataUpdateFailure(@SuppressWarnings("rawtypes") Class dataClass, HttpResponse response, RestResult data, RestFailure reason) {				
					listener.onDataUpdateFailure(dataClass, response, data,reason);
				}
			}, text, mLoginManager.getToken());
	}	
	

	//------------------------------------------------------------------------
	//
	// Get rit
	//
	//------------------------------------------------------------------------	
	
	public Rit getRit(long rit_id){
		try {
			Dao<Rit, Long> dao = mDatabaseHelper.getDao(Rit.class);
			// Null when no rit has this id or when the query throws.
			return  dao.queryForId(rit_id);
		} catch (SQLException e) {
			e.printStackTrace();
		}catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	public Rit getRitWithStatus(final Status ... statuses){
		try {
			final Dao<Rit, Long> dao = mDatabaseHelper.getDao(Rit.class);
			Rit rit = dao.callBatchTasks(new Callable<Rit>() {
				
				@Override
				public Rit call() throws SQLException {

					// The cast spreads the enum varargs as separate IN values rather than one
					// array argument. With no orderBy, which match comes first when several rits
					// match is up to the database.
					return dao.queryBuilder().where().in("status", (Object[]) statuses).queryForFirst();
					
				}
			
			});
			return rit;
		} catch (SQLException e) {
			e.printStackTrace();
		}catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}	
	
	public Rit getMatchedRit(){
		return getRitWithStatus(Status.matched);
	}

	// Lees de huidige status van een rit uit de database
	Status checkRitStatusUpdated(long rit_id, Status oldstatus){
		// Reads only the status column of the rit with this id. It gives Status.unknown both when
		// the row is missing and when the query fails.
		try {
			Dao<Rit, Long> dao = mDatabaseHelper.getDao(Rit.class);
			QueryBuilder<Rit, Long> qb = dao.queryBuilder();
			qb.selectColumns("status");

			Where<Rit, Long> where = qb.where();
			Rit rit = where.idEq(rit_id).queryForFirst();			
			return rit == null ? Status.unknown : rit.status; 
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return Status.unknown;
	}

	/**
	 * Keeps the in-memory active rit in step when the changed rit is the active one. The event is
	 * posted as sticky, so a subscriber that registers later still gets the latest
	 * OnRitStatusChange.
	 */
	void ritStatusUpdated(long rit_id, Status oldstatus, Status newstatus){
		// Als de status een wijziging heeft ondergaan 
		
		if(Application.getInstance() != null && Application.getInstance().getAppService() != null){
			Rit rit = Application.getInstance().getAppService().getActiveRit();
			// Update de activie rit (in memory)
			if(rit != null && rit.rit_id == rit_id){
				Application.getInstance().getAppService().updateActiveRitStatus(newstatus);						
			}else if(rit == null && Rit.isActief(newstatus)){
				// NOG TODO kan dit voorkomen? nog geen active rit en een reservering die matched?

			}
		}else{
			sLogger.error("App Service NOT FOUND!");
		}
		// Update listeners
		EventBus.getDefault().postSticky(new OnRitStatusChange(rit_id, oldstatus, newstatus));		
	}
	

	//------------------------------------------------------------------------
	//
	// Rit ophalen en opslaan
	//
	//------------------------------------------------------------------------
	
	public void fetchRitSimple(final DataListener listener, final long rit_id, Object tag) {
		
		// Stores the rit merged with any stored copy but posts no status-change event, unlike
		// fetchRit.
		Log.e("getRitAndroid", "simple "+tag);
		DataUpdater<Rit, ReserveringenRestResult.RitWrapper> dataUpdater = new DataUpdater<Rit, ReserveringenRestResult.RitWrapper>(mDatabaseHelper, listener, Rit.class){
			protected void processData(Dao<Rit, ?> dao, RitWrapper data) throws SQLException {
				
				data.fillFields();
				Rit merge = dao.queryForSameId(data.rit);

				if(merge != null){
					dao.createOrUpdate(RitUpdateHelper.updateRitFromServerIntoDatabase(FromAction.getRitAndroid, data.rit, merge));
				}else{
					dao.createOrUpdate(data.rit);
				}
			}	
		};
		mRestService.getRit(dataUpdater, mLoginManager.getToken(), rit_id, tag);
		
	}
		
	public void fetchRit(final RawDataListener<Rit> listener, final long rit_id, Object tag) {
		
		
		DataUpdater<Rit, ReserveringenRestResult.RitWrapper> dataUpdater = new DataUpdater<Rit, ReserveringenRestResult.RitWrapper>(mDatabaseHelper, listener, Rit.class){
			protected void processData(Dao<Rit, ?> dao, RitWrapper data) throws SQLException {
				Rit merge = dao.queryForSameId(data.rit);
				// The status comparison has to happen before the write, because afterwards the
				// stored copy matches the reply. A rit that was not stored yet is created without
				// an event.
				boolean statusUpdated = merge != null && merge.status != data.rit.status;
				Status oldstatus = statusUpdated ? merge.status : null;
				if(merge != null){
					dao.createOrUpdate(RitUpdateHelper.updateRitFromServerIntoDatabase(FromAction.getRitAndroid, data.rit, merge));
				}else{
					dao.createOrUpdate(data.rit);
				}
				
				if(statusUpdated){
					ritStatusUpdated(data.rit.rit_id, oldstatus, data.rit.status);
				}			
			}	
		};
		mRestService.getRit(dataUpdater, mLoginManager.getToken(), rit_id, tag);
		
	}
	
	//------------------------------------------------------------------------
	//
	// Personal messages
	//
	//------------------------------------------------------------------------
	public PersonalMessage getPersonalMessage(long id) {
		// Null when the id is not found or the query throws.
		try {
			Dao<PersonalMessage, Long> dao = mDatabaseHelper.getDao(PersonalMessage.class);
			return dao.queryForId(id);
		} catch (SQLException e) {
			e.printStackTrace();
		}	
		return null;
	}

	public List<PersonalMessage> getPersonalMessages() {
		try {
			Dao<PersonalMessage, Integer> dao = mDatabaseHelper.getDao(PersonalMessage.class);
			return dao.queryForAll();
		} catch (SQLException e) {
			e.printStackTrace();
		}	
		return new ArrayList<>();
	}
	
	public void fetchPersonalMessage(final DataListener listener, String token, long persoon_id) {
		// The request uses the token from mLoginManager.
		DataUpdater<PersonalMessage, PersonalMessageRestResult> dataUpdater = new DataUpdater<PersonalMessage, PersonalMessageRestResult>(mDatabaseHelper, listener, PersonalMessage.class);
		mRestService.getPersonalMessage(dataUpdater, mLoginManager.getToken(), persoon_id);
	}	
	

	/**
	 * Sets only the status column. It gives back true only if a row with this id existed and was
	 * updated, and false when there is no such row or on a SQLException.
	 */
	public boolean updateRitStatus(long rit_id, Status status) {
		UpdateBuilder<Rit, Long> updateBuilder;
		boolean result = false;
		try {
			Dao<Rit, Long> dao = mDatabaseHelper.getDao(Rit.class);
			updateBuilder = dao.updateBuilder();
			updateBuilder.updateColumnValue("status", status);
			updateBuilder.where().idEq(rit_id);
			result = updateBuilder.update() > 0; 
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return result;
	}
	public void cancelRit(final DataListener dataListener, final long rit_id, boolean kan_niet_rijden) {
		

		RestResultListener<RestResult> listener = new RestResultListener<RestResult>(){
			@Override
			public void onRestSuccess(HttpResponse response, RestResult data) {
				updateRitStatus(rit_id, Status.canceled);
				// Success is reported only if the local row was updated. If the rit is not stored
				// locally, the listener gets DB_ERROR even though the server call succeeded. The
				// RitstatusUpdateEvent is posted as non-sticky.
				if (DataService.this.updateRitStatus(rit_id, Status.canceled)) {
					if(Application.getInstance() != null && Application.getInstance().getAppService() != null){
						Rit rit = Application.getInstance().getAppService().getActiveRit();
						if(rit != null && rit.rit_id == rit_id){
							Application.getInstance().getAppService().updateActiveRitStatus(Status.canceled);						
						}
					}
					if (dataListener != null) {
						dataListener.onDataUpdateSuccess(Rit.class);
					}
					EventBus.getDefault().post(new RitstatusUpdateEvent(DataService.class, false, rit_id));
				} else {
					if (dataListener != null) {
						dataListener.onDataUpdateFailure(Rit.class, response, data, RestFailure.DB_ERROR);
					}
				}					
			}			
			@Override
			public void onRestFailure(HttpResponse response, RestResult data, RestFailure failure) {
				if (dataListener != null) {
					dataListener.onDataUpdateFailure(Rit.class, response, data, failure);
				}
			}				
		};
		mRestService.cancelRit(listener, mLoginManager.getToken(), rit_id,kan_niet_rijden);
		
	}

	void insertRit(Rit rit) {
		try {
			// An existing row with the same id is left unchanged.
			mDatabaseHelper.getDao(Rit.class).createIfNotExists(rit);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}


	/**
	 * Holds a status change found inside the fetchReserveringen batch, so its event can be sent
	 * after the batch has finished.
	 */
	private static class RitStatusChange{
		public long rit_id;
		public Status oldstatus;
		public Status newstatus;
		public RitStatusChange(long rit_id, Status oldstatus, Status newstatus) {
			super();
			this.rit_id = rit_id;
			this.oldstatus = oldstatus;
			this.newstatus = newstatus;
		}
	};
	public boolean isAddressFavorite(String street, String housenumber, String city, double latitude, double longitude) {
		try {
			Dao<FavoriteAddress, Integer> dao = mDatabaseHelper.getDao(FavoriteAddress.class);
			// Matches exactly on street, housenumber and city; the coordinates play no part in
			// this query.
			return dao.queryBuilder().setCountOf(true).where().eq("street", street).and().eq("housenumber", housenumber)
					.and().eq("city", city).countOf()>0;
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return false;
	}
	public boolean isAddressFavorite(String alias, double latitude, double longitude) {
		
		try {
			Dao<FavoriteAddress, Integer> dao = mDatabaseHelper.getDao(FavoriteAddress.class);
			// True when at least one favorite has this internationalalias.
			return dao.queryBuilder().setCountOf(true).where().eq("internationalalias", alias)
					.countOf()>0;
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return false;
	}
	
	public FavoriteAddress getFavoriteAddress(String street, String housenumber, String city, double latitude, double longitude) {
		try {
			// TODO op geolocatie bijbeijken
			if(latitude == 0 && longitude == 0){
				latitude = 9999;
				longitude = 9999;
			}
			Dao<FavoriteAddress, Integer> dao = mDatabaseHelper.getDao(FavoriteAddress.class);
			Where<FavoriteAddress, Integer> where = dao.queryBuilder().where();
			// Matches a favorite that either has the same street, housenumber and city, or has
			// exactly equal latitude and longitude. The first matching row is given back, or null.
			Where<FavoriteAddress, Integer> close = where.or(	// TODO Radius check instellen zodat klanten adressen bij elkaar opeengedrogen worden?
					where.eq("street", street).and().eq("housenumber", housenumber).and().eq("city", city),
					where.eq("latitude", latitude).and().eq("longitude", longitude));
			
			return close.queryForFirst();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return null;
	}
	public FavoriteAddress getFavoriteAddress(String alias, double latitude, double longitude) {
		try {
			// TODO op geolocatie bijbeijken
			if(latitude == 0 && longitude == 0){
				latitude = 9999;
				longitude = 9999;
			}
			Dao<FavoriteAddress, Integer> dao = mDatabaseHelper.getDao(FavoriteAddress.class);
			Where<FavoriteAddress, Integer> where = dao.queryBuilder().where();
			// Same OR lookup as above, but the address part is the alias.
			Where<FavoriteAddress, Integer> close = where.or(
					where.eq("internationalalias", alias),
					where.eq("latitude", latitude).and().eq("longitude", longitude));
			
			return close.queryForFirst();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return null;
	}
	public void removeRit(long ritId) {
		
		try {
			Dao<Rit, Long> dao = mDatabaseHelper.getDao(Rit.class);
			DeleteBuilder<Rit, Long> deleteBuilder = dao.deleteBuilder();
			
			// An id that is not stored deletes nothing, and no error is raised.
			deleteBuilder.where().idEq(ritId);
			deleteBuilder.delete();
			
		} catch (SQLException e) {
			sLogger.error("removeRit", e);
		}
	}
	public void removePersonalMessage(long ritId) {
		
		try {
			Dao<PersonalMessage, Long> dao = mDatabaseHelper.getDao(PersonalMessage.class);
			DeleteBuilder<PersonalMessage, Long> deleteBuilder = dao.deleteBuilder();
			
			// Deletes the personal message whose id equals the argument.
			deleteBuilder.where().idEq(ritId);
			deleteBuilder.delete();
			
		} catch (SQLException e) {
			sLogger.error("removePersonalMessage", e);
		}
	}	
	public void updateRitFilters(Rit rit) {
		try {
			Dao<Rit, Long> dao = mDatabaseHelper.getDao(Rit.class);
			UpdateBuilder<Rit, Long> updateBuilder = dao.updateBuilder();
			// Writes only the nine filter columns of the stored row with this rit_id. Filter
			// membership can change this way without overwriting other stored fields with values
			// from an older object.
			updateBuilder.updateColumnValue("filter1", rit.filter1);
			updateBuilder.updateColumnValue("filter2", rit.filter2);
			updateBuilder.updateColumnValue("filter3", rit.filter3);
			updateBuilder.updateColumnValue("filter4", rit.filter4);
			updateBuilder.updateColumnValue("filter5", rit.filter5);
			updateBuilder.updateColumnValue("filter6", rit.filter6);
			updateBuilder.updateColumnValue("filter7", rit.filter7);
			updateBuilder.updateColumnValue("filter8", rit.filter8);
			updateBuilder.updateColumnValue("filter9", rit.filter9);
			updateBuilder.where().idEq(rit.rit_id);
			updateBuilder.update();
			
		} catch (SQLException e) {
			e.printStackTrace();
			// Database errors are passed to the app's error reporter without stopping the caller.
			Application.getErrorReporter().handleSilentException(e);
		}
	}
	/**
	 * Gives callers the same helper, so they use the same database and DAOs as this class.
	 */
	public OrmLiteSqliteOpenHelper getDatabaseHelper() {
		return mDatabaseHelper;
	}
	
	public void createOrUpdateRit(Rit rit){
		Rit merge;
		try {
			Dao<Rit, Long> rdao = mDatabaseHelper.getDao(Rit.class);
			merge = rdao.queryForId(rit.rit_id);
			// Writes the rit as given, replacing any stored row with the same id. Any exception is
			// logged and sent to Crashlytics.
			rdao.createOrUpdate(rit);
		}catch (Exception e) {
			e.printStackTrace();
			Crashlytics.logException(e);
		}

	}
	
	public void updateRit(RitWrapper data){
		
		try {
			Dao<Rit, Long> rdao = mDatabaseHelper.getDao(Rit.class);
			Rit merge = rdao.queryForId(data.rit.rit_id);
			
			// A rit with no stored row is created as it is. Otherwise it and the stored copy go
			// through RitUpdateHelper before data.rit is written.
			if(merge == null){
				rdao.create(data.rit);
			}else{
				RitUpdateHelper.updateRitFromServerIntoDatabase(FromAction.getRitAndroid, data.rit, merge);
				rdao.createOrUpdate(data.rit);
			}
			
		}catch (Exception e) {
			e.printStackTrace();
			Crashlytics.logException(e);
		}

	}	
}
