/*
 * Takes a REST result, writes its rows into the ORMLite table for one class, then notifies a
 * DataListener on the main thread. On success the result first deletes old rows and then creates
 * or updates the new ones, optionally inside one batch. Any exception there turns into a DB_ERROR
 * failure. REST failures skip the database and go straight to the listener. The last stored result
 * stays readable through getRawData.
 */
package tmc.taxiid.partner.data;

import android.os.Handler;
import android.os.Looper;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.concurrent.Callable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import tmc.taxiid.partner.data.jsonwrappers.DaoRestResult;
import tmc.taxiid.partner.services.HttpResponse;
import tmc.taxiid.partner.services.RestService;

public class DataUpdater<DaoType, RestResultType extends DaoRestResult<DaoType>> implements RestService.RestResultListener<RestResultType> {
	
	private static final Logger sLogger = LoggerFactory.getLogger(DataUpdater.class);

	protected final Class<DaoType> mDaoClass;
	
	protected DatabaseHelper mDatabaseHelper;
	
	protected final DataListener mDataListener;
	
	/**
	 * De data zal in batch worden uitgevoerd.
	 */
	protected final boolean mPerformInBatch;
	
	/**
	 * Set only after deleteOld and createOrUpdate both succeed; it is null until then.
	 */
	private RestResultType mData;
	
	public RestResultType getRawData() {
		return mData;
	}

	/**
	 * Created on first use and bound to the main looper, so listener calls run on the main thread
	 * after the posting method has returned.
	 */
	private Handler mHandler;
	
	
	/**
	 * 
	 * @param databaseHelper
	 * @param dataListener
	 * @param daoClass
	 * @param performInBatch Indien de data bestaat uit meer dan een record die in de DB moet worden opgeslagen ( dbHelper.getDao(daoClass).callBatchTasks(arg0) ) dan is performInBatch aan te bevelen
	 */
	public DataUpdater(DatabaseHelper databaseHelper, DataListener dataListener, Class<DaoType> daoClass, boolean performInBatch)
	{
		this.mDatabaseHelper = databaseHelper;
		this.mDataListener = dataListener;
		this.mDaoClass = daoClass;
		this.mPerformInBatch = performInBatch;
	}
	
	/**
	 * Defaults to batch mode.
	 */
	public DataUpdater(DatabaseHelper databaseHelper, DataListener dataListener, Class<DaoType> daoClass)
	{
		this(databaseHelper, dataListener, daoClass, true);
	}
	
	@Override
	public void onRestSuccess(HttpResponse response, final RestResultType data) 
	{
		try {
			// A database error is logged and reported to the listener as DB_ERROR.
			final Dao<DaoType, ?> dao = mDatabaseHelper.getDao(mDaoClass);
			if (mPerformInBatch)
			{
				// callBatchTasks runs processData with auto-commit off, so the rows are written
				// together; an exception from it propagates to the catch blocks below.
				dao.callBatchTasks(new Callable<Void>() {

					@Override
					public Void call() throws Exception {
						processData(dao,data);
						return null;
					}
				});				 
			}
			else
			{
				processData(dao, data);
			}
		} catch (SQLException e) {
			sLogger.error("Error inserting data into DB", e);
			callDataListenerFailure(mDataListener, mDaoClass, response, data, RestService.RestFailure.DB_ERROR);
			// Returning here keeps a failed write from also being reported as a success.
			return;
		}
		catch (Exception e) {
			sLogger.error("Error inserting data into DB", e);
			callDataListenerFailure(mDataListener, mDaoClass, response, data, RestService.RestFailure.DB_ERROR);
			return;
		}
		callDataListenerSuccess(mDataListener, mDaoClass,data);
	}
	
	protected void processData(Dao<DaoType, ?> dao, RestResultType data) throws SQLException
	{
		// The delete runs before the write, and mData is assigned last, so a throw leaves the
		// previous result in place.
		data.deleteOld(dao);
		data.createOrUpdate(dao);
		mData = data;
	}
	
	@Override
	public void onRestFailure(HttpResponse response, RestResultType data,
			RestService.RestFailure failure) 
	{
		callDataListenerFailure(mDataListener, mDaoClass, response, data, failure);
	}
	
	protected void callDataListenerSuccess(final DataListener dataListener, final Class<?> classObject, final RestResultType data)
	{
		if (dataListener != null)
		{
			if (mHandler == null)
				mHandler = new Handler(Looper.getMainLooper());
			
			mHandler.post(new Runnable() {
				
				@Override
				public void run() {
					// A RawDataListener also receives the payload from data.getData(); when data
					// is null it gets the plain callback like any other listener.
					if (dataListener instanceof RawDataListener)
					{
						if (data != null)
							((RawDataListener)dataListener).onDataUpdateSuccess(classObject, data.getData());
						else
							dataListener.onDataUpdateSuccess(classObject);
					}
					else
					{
						dataListener.onDataUpdateSuccess(classObject);
					}
				}
			});
			
		}
	}
	
	protected void callDataListenerFailure(final DataListener dataListener, final Class<?> classObject, final HttpResponse response, final DaoRestResult<DaoType> data, final RestService.RestFailure failure)
	{
		// With a null listener nothing is posted.
		if (dataListener != null)
		{
			if (mHandler == null)
				mHandler = new Handler(Looper.getMainLooper());
			
			mHandler.post(new Runnable() {
				
				@Override
				public void run() {
					dataListener.onDataUpdateFailure(classObject, response, data, failure);
				}
			});
			
		}
	}
	
	
	
}
