/*
 * Keeps translated UI texts in a local SQLite table of Lang rows, each holding a language code, a
 * tag and a text, and downloads them from the server. getString looks a tag up with a prepared
 * query on a lazily built DAO, using the language mLang taken from preferences. A miss posts
 * LangTagMismatchEvent, which the EventBus delivers to onEventBackgroundThread; when enough time
 * has passed since the last successful retrieval, that method downloads the language file and
 * replaces the language's rows through update. Rows tagged "language" list the available
 * languages: update leaves them in place, while updateLanguageNames replaces them. The nested
 * OpenHelperManager hands out one shared, reference-counted helper.
 */
package tmc.taxiid.partner.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.support.v4.util.Pair;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.type.TypeFactory;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.logger.Log;
import com.j256.ormlite.logger.Logger;
import com.j256.ormlite.logger.LoggerFactory;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;

import org.androidannotations.api.BackgroundExecutor;

import tmc.taxiid.partner.Application;
import tmc.taxiid.partner.BaseActivity;
import tmc.taxiid.partner.events.LangTagMismatchEvent;
import tmc.taxiid.partner.services.HttpRequest;
import tmc.taxiid.partner.services.HttpResponse;
import tmc.taxiid.partner.services.LoginManager;
import tmc.taxiid.partner.services.RestService;

/**
 * Listens for preference changes so that mLang and the DAO's object cache follow the chosen
 * language.
 */
public class LangFileDatabaseHelper extends OrmLiteSqliteOpenHelper implements SharedPreferences.OnSharedPreferenceChangeListener {

	public static final String DB_NAME = "lang.sqlite";
	/**
	 * Any change to DB_VERSION makes onUpgrade drop the Lang table, so all stored translations are
	 * gone until the next download.
	 */
	public static final int DB_VERSION = 17;
	/**
	 * Static and volatile so all instances and background event threads see it; it stops
	 * onEventBackgroundThread from starting another fetch while one is running.
	 */
	static volatile boolean isFetchingLang = false;
    
    /**
     * Created on first use by getLangDao and null until then; onSharedPreferenceChanged checks for
     * null before clearing its cache.
     */
    protected RuntimeExceptionDao<Lang, ?> mLangDao;
    /**
     * Built by the first getString call and reused afterwards; only its two argument values change
     * from call to call.
     */
    private PreparedQuery<Lang> mPreparedStmt;
    private Preferences_ mPref;
    /**
     * Language code used by getString. It is set from preferences (falling back to the device
     * language) in getLangDao and onSharedPreferenceChanged, set by setLangSync, and switched to
     * "en" briefly inside getString.
     */
    private String mLang;

	/**
	 * Registers with both the shared preferences and the default EventBus, so each instance
	 * receives preference changes and LangTagMismatchEvent posts.
	 */
	public LangFileDatabaseHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
		mPref = new Preferences_(context);
        mPref.getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
        EventBus.getDefault().register(this);
	}

	@Override
	public void onCreate(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource) {
		try {			
			// createTableIfNotExists lets onUpgrade reuse this method after dropping the table.
			// SQL errors are only printed, so the table may still be missing afterwards.
			TableUtils.createTableIfNotExists(connectionSource, Lang.class);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase database, ConnectionSource connection,	int oldVersion, int newVersion) {
        try {            
            // The true argument ignores errors if the table is already absent. Every upgrade
            // therefore discards all translations and language-name rows.
            TableUtils.dropTable(connection, Lang.class, true);
            onCreate(database, connection);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

    /**
     * Lookup order is the current language, then "en", then the tag itself. A miss posts
     * LangTagMismatchEvent, which can trigger a refetch in onEventBackgroundThread.
     */
    public String getString(String tag) throws SQLException {
        if (mPreparedStmt == null) {            
            QueryBuilder<Lang, ?> statementBuilder = getLangDao().queryBuilder();
            // Only the first matching row is ever used, so the query stops after one.
            statementBuilder.limit(1L);
            Where<Lang, ?> where = statementBuilder.where();
            where.eq("lang", new SelectArg()).and().eq("tag", new SelectArg());
            mPreparedStmt = statementBuilder.prepare();        
        }        
        // Placeholder 0 is lang and placeholder 1 is tag, matching the order of the where clause
        // built above.
        mPreparedStmt.setArgumentHolderValue(0, mLang);
        mPreparedStmt.setArgumentHolderValue(1, tag);        
        List<Lang> lang = getLangDao().query(mPreparedStmt);
        String result = null;
        if (lang.size() > 0)
            result = lang.get(0).value;
            
        // Example: with mLang "nl" and a tag missing in nl, mLang is set to "en" for the recursive
        // call and restored afterwards. The recursive call returns the English text, or, if
        // English misses too, posts a mismatch event for "en" and returns the tag itself.
        if (result == null && !mLang.equalsIgnoreCase("en")) {            
            String tmp = mLang;
            mLang = "en";
            result = getString(tag);
            mLang = tmp;
            if (result == null) {
                EventBus.getDefault().post(new LangTagMismatchEvent(mLang, tag));
                result = tag;
            }
        }
        // A null result gets here only when mLang is "en", so the event always carries "en". A
        // non-English miss that English covers posts nothing.
        if (result == null) {
            EventBus.getDefault().post(new LangTagMismatchEvent(mLang, tag));
        } else {
            // tag is reused as the return value: it holds the found text, or the original tag when
            // nothing matched.
            tag = result;
        }
        return tag;
    }

	/**
	 * Creates the DAO with ORMLite's object cache turned on and sets mLang at the same time.
	 * getString reads mLang safely because its first call reaches this method while preparing the
	 * statement.
	 */
	public RuntimeExceptionDao<Lang, ?> getLangDao() {
		if (mLangDao == null) {
			mLangDao = getRuntimeExceptionDao(Lang.class);
			mLangDao.setObjectCache(true);
            mLang = mPref.language().getOr(LoginManager.getDeviceLang(Application.getInstance()));
		}
		return mLangDao;
	}
    
    /**
     * Fires for every preference key, not only the language, and each time drops all cached Lang
     * objects so the next query reads rows from the table.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
        if (mLangDao != null) {
            mLangDao.getObjectCache().clearAll();
        }
        mLang = mPref.language().getOr(LoginManager.getDeviceLang(Application.getInstance()));
    }
    
    /**
     * Runs as one batch. All rows tagged "language", across every language code, are deleted, then
     * each given Lang is inserted; createIfNotExists skips one whose id already has a row.
     */
    public void updateLanguageNames(final List<Lang> langs) {
        getLangDao().callBatchTasks(new Callable<Void>() {
            
            @Override
            public Void call() throws Exception {
                //Delete old languages
                DeleteBuilder<Lang, ?> delbuilder = getLangDao().deleteBuilder();
                delbuilder.where().eq("tag", "language");
                delbuilder.delete();
                //Insert new
                for (Lang l:langs)        
                    getLangDao().createIfNotExists(l);
                return null;
            }
        });
    }

	public void update(final String langTag, final Map<String, String> lang) {
		getLangDao().callBatchTasks(new Callable<Void>() {

			@Override
			public Void call() throws Exception {                
                // delete old entries
                DeleteBuilder<Lang, ?> delbuilder = getLangDao().deleteBuilder();
                // Rows tagged "language" are kept so the list written by updateLanguageNames
                // survives a translation refresh; every other row of langTag is removed.
                Where<Lang, ?> where = delbuilder.where();
                where.eq("lang", langTag).and().ne("tag", "language");
                delbuilder.delete();
                
                // An empty map leaves langTag with no texts except its language-name row.
                Set<String> keys = lang.keySet();                
                Lang l = new Lang();
                l.lang=langTag;
                // Each key gets a Lang object of its own: the DAO's object cache keeps the object
                // it created for each id.
                for (String key:keys) {
                    l = new Lang();
                    l.lang=langTag;
                    l.tag=key;
                    l.value=lang.get(key);
                    getLangDao().createIfNotExists(l);
                }
                return null;
			}

			
		});
	}
    
    /**
     * greenrobot EventBus calls onEventBackgroundThread off the main thread, so the blocking fetch below
     * runs there.
     */
    public void onEventBackgroundThread(LangTagMismatchEvent event) {
        try {
            //only update lang if more than 10 minutes since last retrieval
            if (!isFetchingLang && (System.currentTimeMillis() - mPref.lastLanguageRetrieval().get()) >= 600000) {
            // Cleared again on both success and failure, so the gate never stays closed after one
            // fetch.
            isFetchingLang = true;
            // Uses the event's language code. Events posted by getString always carry "en".
            if (getLangFromServerSync(event.getLangCode())) {
                // The retrieval time is stored only on success. After a failed fetch the timestamp
                // is unchanged, so the next mismatch event tries again at once.
                setLangUpdateComplete();
            }                
            isFetchingLang = false;
            }
        } catch(Exception e) {
            // Errors are reported silently and not passed on to the event bus; a later mismatch
            // may fetch again.
            isFetchingLang = false;
            Application.getErrorReporter().handleSilentException(e);
        }
	}

    /**
     * Returns the rows tagged "language" for every language code, as stored by
     * updateLanguageNames.
     */
    public List<Lang> getLanguages() {
        return getLangDao().queryForEq("tag", "language");
    }
    
    /**
     * Reads the preference on each call instead of returning mLang, which getString switches to
     * "en" for a moment.
     */
    public String getCurrentLang() {
        return mPref.language().getOr(LoginManager.getDeviceLang(Application.getInstance()));        
    }
    
    /**
     * setLangSync ends in a blocking server request. From the main thread it is passed as a
     * Runnable to BackgroundExecutor.execute; other threads run it directly.
     */
    public void setLang(final Lang lang) {        
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {            
            BackgroundExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    setLangSync(lang);
                }
            });
        } else {
            setLangSync(lang);
        }
	}
    
    /**
     * Sets mLang and stores lang.lang as the language code and lang.value as its display name. The
     * apply() write triggers onSharedPreferenceChanged, which clears the object cache and reads
     * the language again.
     */
    public void setLangSync(final Lang lang) {
        if (mLang != null && !mLang.equalsIgnoreCase(lang.lang)) {
        }
        mLang = lang.lang;        
        mPref.edit().
            language().put(lang.lang).
            languageName().put(lang.value).
            apply();
        // The result is ignored, and unlike onEventBackgroundThread this path never updates
        // lastLanguageRetrieval.
        getLangFromServerSync(lang.lang);
    }
    
    /**
     *
     * @param langTag
     * @return true if updated successfully, false otherwise
     */
    private boolean getLangFromServerSync(final String langTag) {
        HttpResponse response = null;
        Pair pair = 
            HttpRequest.get("getLanguageFile", mPref.token().get(), null, "lang", langTag);
        // Sends the stored token and lang=langTag to the getLanguageFile request and blocks until
        // it answers. A null Pair or a null response returns false without touching the table.
        if (pair != null) {            
            response = (HttpResponse) pair.second;
        }
        if (response == null)           
            return false;
        try {                   
            // findPath returns the first "language" field found at any depth of the reply, and
            // convertValue turns it into a String-to-String map.
            JsonNode node = RestService.sMapper.readTree(response.getEntity().getContent()).findPath("language");
            Map<String, String> values = RestService.sMapper.convertValue(node,
                TypeFactory.defaultInstance().constructMapType(HashMap.class, String.class, String.class));
            // A reply without a "language" field converts to null.
            if (values == null) {
                return false;
            }
            // The stored rows are replaced before true is returned, so true means the table now
            // holds the downloaded texts.
            update(langTag, values);
            return true;
        } catch (JsonParseException e) {
            if (logger.isLevelEnabled(Log.Level.ERROR)) {
                logger.error(e, "getLanguageFile " + langTag);
            }
        } catch (IllegalStateException | IllegalArgumentException e) {
            if (logger.isLevelEnabled(Log.Level.ERROR)) {
                logger.error(e, "getLanguageFile " + langTag);
            }
        } catch (IOException e) {
            if (logger.isLevelEnabled(Log.Level.ERROR)) {
                logger.error(e, "getLanguageFile " + langTag);
            }
        }        
        return false;
    }
    
    
    /**
     * True when the table holds fewer than 20 rows of any kind (language-name rows included), or
     * when more than lastLanguageRetrievalAge milliseconds have passed since
     * lastLanguageRetrieval. For example, a retrieval 5000 ms ago with an age of 3000 gives true.
     */
    public boolean shouldRetrieveLanguageFiles() {
        return getLangDao().countOf() < 20 ||
               ((System.currentTimeMillis() - mPref.lastLanguageRetrieval().get()) > mPref.lastLanguageRetrievalAge().get());
    }

    /**
     * Called after a successful download. It records the time that onEventBackgroundThread and
     * shouldRetrieveLanguageFiles compare against, then calls BaseActivity.resetLangCache.
     */
    public void setLangUpdateComplete() {
        mPref.lastLanguageRetrieval().put(System.currentTimeMillis());
        BaseActivity.resetLangCache();
    }
    
    /**
     * Keeps one OrmLiteSqliteOpenHelper for the whole process, counted by instanceCount: each
     * getHelper adds one, each releaseHelper removes one, and the helper is closed when the count
     * reaches zero. All changes to the shared fields happen inside static synchronized methods or
     * private methods that only those methods call.
     */
    public static class OpenHelperManager {        

        private static final String HELPER_CLASS_RESOURCE_NAME = "OpenHelperManager";
        private static Logger logger = LoggerFactory.getLogger(OpenHelperManager.class);
        /**
         * Fixed by the first class registered; innerSetHelperClass rejects a different one later,
         * and only setOpenHelperClass(null) clears it.
         */
        private static Class<? extends OrmLiteSqliteOpenHelper> helperClass = null;
        private static volatile OrmLiteSqliteOpenHelper helper = null;
        /**
         * Only changes a log message when a helper is opened again after being closed.
         */
        private static boolean wasClosed = false;
        private static int instanceCount = 0;

        public static synchronized void setOpenHelperClass(Class<? extends OrmLiteSqliteOpenHelper> openHelperClass) {
            if (openHelperClass == null) {
                helperClass = null;
            } else {
                innerSetHelperClass(openHelperClass);
            }
        }

        /**
         * Replaces the shared helper without changing instanceCount or closing the previous
         * helper.
         */
        public static synchronized void setHelper(OrmLiteSqliteOpenHelper helper) {
            OpenHelperManager.helper = helper;
        }

        /**
         * Registers openHelperClass, or throws IllegalStateException if a different class was
         * registered earlier, then returns the shared helper and counts this use.
         */
        public static synchronized <T extends OrmLiteSqliteOpenHelper> T getHelper(Context context, Class<T> openHelperClass) {
            if (openHelperClass == null) {
                throw new IllegalArgumentException("openHelperClass argument is null");
            }
            innerSetHelperClass(openHelperClass);
            return (T) loadHelper(context, openHelperClass);
        }

        /**
         * Looks up the class only when none is registered yet, using the application context's
         * resources or the generic arguments of the context's class hierarchy.
         */
        @Deprecated
        public static synchronized OrmLiteSqliteOpenHelper getHelper(Context context) {
            if (helperClass == null) {
                if (context == null) {
                    throw new IllegalArgumentException("context argument is null");
                }
                innerSetHelperClass(lookupHelperClass(context.getApplicationContext(), context.getClass()));
            }
            return loadHelper(context, helperClass);
        }

        @Deprecated
        public static void release() {
            releaseHelper();
        }

        /**
         * Example: two getHelper calls give a count of 2, two releases bring it to 0 and close the
         * helper, and a third release gives -1 and logs an error. The next getHelper builds a new
         * helper and resets the count, which then becomes 1.
         */
        public static synchronized void releaseHelper() {
            instanceCount--;
            logger.trace("releasing helper {}, instance count = {}", helper, instanceCount);
            if (instanceCount <= 0) {
                if (helper != null) {
                    logger.trace("zero instances, closing helper {}", helper);
                    helper.close();
                    helper = null;
                    wasClosed = true;
                }
                if (instanceCount < 0) {
                    logger.error("too many calls to release helper, instance count = {}", instanceCount);
                }
            }
        }

        /**
         * A null class always throws; the first non-null class is kept; the same class again is
         * accepted; any other class throws IllegalStateException.
         */
        private static void innerSetHelperClass(Class<? extends OrmLiteSqliteOpenHelper> openHelperClass) {
            if (openHelperClass == null) {
                throw new IllegalStateException("Helper class was trying to be reset to null");
            } else if (helperClass == null) {
                helperClass = openHelperClass;
            } else if (helperClass != openHelperClass) {
                throw new IllegalStateException("Helper class was " + helperClass + " but is trying to be reset to "
                        + openHelperClass);
            }
        }

        /**
         * Builds a helper only when none is open, so a null context is rejected only in that case.
         * At that point all DAO and cached-object caches are cleared, so nothing from an earlier
         * helper is reused, and the count restarts at zero before the increment.
         */
        private static <T extends OrmLiteSqliteOpenHelper> T loadHelper(Context context, Class<T> openHelperClass) {
            if (helper == null) {
                if (wasClosed) {
                    logger.info("helper was already closed and is being re-opened");
                }
                if (context == null) {
                    throw new IllegalArgumentException("context argument is null");
                }
                helper = constructHelper(context.getApplicationContext(), openHelperClass);
                logger.trace("zero instances, created helper {}", helper);
                BaseDaoImpl.clearAllInternalObjectCaches();
                DaoManager.clearDaoCache();
                instanceCount = 0;
            }
            instanceCount++;
            logger.trace("returning helper {}, instance count = {} ", helper, instanceCount);
            return (T) helper;
        }

        /**
         * Needs a public constructor that takes only a Context, which LangFileDatabaseHelper has.
         * Failures both in finding that constructor and in calling it are rethrown as
         * IllegalStateException, with the cause attached.
         */
        private static OrmLiteSqliteOpenHelper constructHelper(Context context,
                                                               Class<? extends OrmLiteSqliteOpenHelper> openHelperClass) {

            Constructor<?> constructor;
            try {
                constructor = openHelperClass.getConstructor(Context.class);
            } catch (Exception e) {
                throw new IllegalStateException(
                        "Could not find public constructor that has a single (Context) argument for helper class "
                                + openHelperClass, e);
            }
            try {
                return (OrmLiteSqliteOpenHelper) constructor.newInstance(context);
            } catch (Exception e) {
                throw new IllegalStateException("Could not construct instance of helper class " + openHelperClass, e);
            }
        }

        /**
         * First tries a string resource named "OpenHelperManager" in the app's package, which
         * holds a class name. getIdentifier returns 0 when no such resource exists.
         */
        private static Class<? extends OrmLiteSqliteOpenHelper> lookupHelperClass(Context context, Class<?> componentClass) {
            Resources resources = context.getResources();
            int resourceId =
                resources.getIdentifier(HELPER_CLASS_RESOURCE_NAME, "string", context.getPackageName());
            if (resourceId == 0) {
                // didn't find a class, walk up the chain looking for the generic arguments
                Class<?> clazz = componentClass;
                while (clazz != null) {
                    // For a class declared as extends Base<LangFileDatabaseHelper>, the generic
                    // superclass is Base<LangFileDatabaseHelper>, and the first type argument that
                    // is a Class extending OrmLiteSqliteOpenHelper is returned.
                    Type superType = clazz.getGenericSuperclass();
                    if (superType != null && superType instanceof ParameterizedType) {
                        Type[] types = ((ParameterizedType) superType).getActualTypeArguments();
                        if (types != null && types.length != 0) {
                            for (Type type : types) {
                                if (type instanceof Class) {
                                    if (OrmLiteSqliteOpenHelper.class.isAssignableFrom((Class<?>) type)) {
                                        return (Class<? extends OrmLiteSqliteOpenHelper>) type;
                                    }
                                }
                            }
                        }
                    }
                    clazz = clazz.getSuperclass();
                }
                // we've searched the entire tree
                throw new IllegalStateException("Could not find OpenHelperClass because none of the "
                        + "generic parameters of class " + componentClass
                        + " extends OrmLiteSqliteOpenHelper.  You should use getHelper(Context, Class) instead.");
            }

            String className = resources.getString(resourceId);
            try {
                // Any failure to load the class named in the resource becomes an
                // IllegalStateException.
                return (Class<? extends OrmLiteSqliteOpenHelper>) Class.forName(className);
            } catch (Exception e) {
                throw new IllegalStateException("Could not create helper instance for class " + className, e);
            }
        }
    }
}
