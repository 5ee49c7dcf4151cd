/*
 * Opens the app's SQLite database through ORMLite, loading table settings from the ormlite_config
 * raw resource. onCreate builds the tables listed in DBConfigUtils.clazzes. onUpgrade either
 * clears the database, or runs an optional column step on rit and then drops and recreates every
 * table, so stored rows do not survive a version change. getDao hands out one cached DAO per
 * class, with its object cache switched on.
 */
package tmc.taxiid.partner.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.support.DatabaseConnection;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.concurrent.ConcurrentHashMap;

import tmc.taxiid.partner.Application;
import tmc.taxiid.partner.R;

public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

	public static final String DB_NAME = "taxiidpartner.sqlite";
	/**
	 * Raising this number makes Android call onUpgrade the next time an existing database is
	 * opened.
	 */
	public static final int DB_VERSION = 62;
	
	private ConcurrentHashMap<Class<?>, Dao<?, ?>> mCachedDaos;
	
	protected RuntimeExceptionDao<Filter, Integer> mFilterDao;
	
	protected RuntimeExceptionDao<Taxi, Integer> mTaxiDao;
	
	public DatabaseHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION, R.raw.ormlite_config);
	}

	@Override
	public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) 
	{
		// A table that fails is reported and skipped, and the remaining tables are still created.
		for (Class<?> clazz : DBConfigUtils.clazzes) 
		{
			try {
				TableUtils.createTable(connectionSource, clazz);
			} catch (SQLException e) {
				e.printStackTrace();
				Application.getErrorReporter().handleSilentException(e);
			}
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource,int oldVersion, int newVersion) 
	{
		// An upgrade across 53 to 54 rebuilds every table, without the filter columns step below.
		if (oldVersion <= 53 && newVersion >= 54)
		{
			clearDatabase(connectionSource);
		}
		else
		{
			if (oldVersion <= 54)
			{
				DatabaseConnection databaseConnection = null;
				try {
					databaseConnection = connectionSource.getReadWriteConnection();
					// Adds boolean columns filter9 to filter15 with default 0; the first failing
					// statement ends the loop and leaves the later columns unadded.
					for (int i = 9; i <= 15; i++) {
						String sql = "ALTER TABLE rit ADD filter" + i + " boolean NOT NULL default 0;";
						databaseConnection.executeStatement(sql, 0);
					}
				} catch (SQLException e) {
					e.printStackTrace();
				}
				finally {
					// The connection is released even after a failure.
					try {
						connectionSource.releaseConnection(databaseConnection);
					} catch (SQLException e) {
						e.printStackTrace();
					}
				}
			}
			try
			{
				// Runs for every upgrade not handled by the branch above; an SQLException stops
				// the drop loop and skips onCreate.
				for (Class<?> clazz : DBConfigUtils.clazzes)
				{
					TableUtils.dropTable(connectionSource, clazz, true);
				}
				onCreate(database, connectionSource);
			} catch (SQLException e) {
				e.printStackTrace();
				Application.getErrorReporter().handleSilentException(e);
			}
		}
		
	}
	
	public void clearDatabase (ConnectionSource cs) {
		for (Class<?> clazz : DBConfigUtils.clazzes) {
			try {
				// The true flag makes dropTable ignore errors such as a missing table, and each
				// class is still tried.
				TableUtils.dropTable(cs, clazz, true);
			} catch (SQLException e) {
				e.printStackTrace();
				Application.getErrorReporter().handleSilentException(e);
			}
		}
		for (Class<?> clazz : DBConfigUtils.clazzes) {
			try {
				// createTableIfNotExists leaves in place any table that survived the drop.
				TableUtils.createTableIfNotExists(cs, clazz);
			} catch (SQLException e) {
				e.printStackTrace();
				Application.getErrorReporter().handleSilentException(e);
			}
		}
	}
	
	
	@SuppressWarnings("unchecked")
	@Override
	public <D extends Dao<T, ?>, T> D getDao(Class<T> clazz) throws SQLException {
		
		if (mCachedDaos == null)
		{
			mCachedDaos = new ConcurrentHashMap<Class<?>, Dao<?,?>>();
		}
		
		// Repeated calls for one class return the same DAO, and its object cache returns the same
		// Java instance for the same id.
		Dao<T, ?> dao =(Dao<T, ?>) mCachedDaos.get(clazz);
		if (dao == null)
		{
			dao = super.getDao(clazz);
			dao.setObjectCache(true);
			mCachedDaos.put(clazz, dao);
		}
		return (D) dao;
	}

	

	
}
