package tmc.taxiid.partner;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "tmc.taxiid.partner";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "prod";
    public static final int VERSION_CODE = 206;
    public static final String VERSION_NAME = "2.4.656";
    public static final boolean STAGING = false;
    public static final int DB_VERSION = 62;
    public static final int LANG_DB_VERSION = 30;
}
