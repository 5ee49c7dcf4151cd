package tmc.taxiid.partner.data;

/**
 * SharedPreferences holder.
 */
public final class Preferences_
    extends org.a.a.b.n
{


    public Preferences_(android.content.Context context) {
        // MODE_PRIVATE keeps the file readable only by this app's uid, and every Preferences_
        // built from any Context reads and writes the same file.
        super(context.getSharedPreferences("Preferences", android.content.Context.MODE_PRIVATE));
    }

    /**
     * Each call returns a fresh editor over the same SharedPreferences, so changes made through
     * one editor are not seen by another until they are applied.
     */
    public PreferencesEditor_ edit() {
        return new PreferencesEditor_(getSharedPreferences());
    }

    /**
     * Empty string is the default, so callers cannot tell a stored empty token from one never
     * written.
     */
    public org.a.a.b.p token() {
        return stringField("token", "");
    }

    public org.a.a.b.p registrationId() {
        return stringField("registrationId", "");
    }

    public org.a.a.b.p previousToken() {
        return stringField("previousToken", "");
    }

    public org.a.a.b.p mapFileCountry() {
        // Any caller reading this before a country is stored gets "netherlands".
        return stringField("mapFileCountry", "netherlands");
    }

    /**
     * Zero is returned both when nothing was stored and when zero was stored explicitly.
     */
    public org.a.a.b.k mapFileDownloadId() {
        return longField("mapFileDownloadId", 0);
    }

    public org.a.a.b.k mapFileDownloadSize() {
        return longField("mapFileDownloadSize", 0);
    }

    public org.a.a.b.p lastCity() {
        return stringField("lastCity", "");
    }

    public org.a.a.b.d lastPowerConnected() {
        return booleanField("lastPowerConnected", false);
    }

    public org.a.a.b.p language() {
        return stringField("language", "");
    }

    public org.a.a.b.r availableLanguages() {
        // Null default: callers must handle null here, not an empty set.
        return stringSetField("availableLanguages", null);
    }

    public org.a.a.b.p systemStatusColor() {
        return stringField("systemStatusColor", "grey");
    }

    /**
     * The three system status keys default to a consistent offline state (grey, offline, Offline);
     * writing one without the others can leave them disagreeing.
     */
    public org.a.a.b.p systemStatus() {
        return stringField("systemStatus", "offline");
    }

    public org.a.a.b.p systemStatusText() {
        return stringField("systemStatusText", "Offline");
    }

    public org.a.a.b.p languageName() {
        return stringField("languageName", "Nederlands");
    }

    public org.a.a.b.k lastLanguageRetrieval() {
        return longField("lastLanguageRetrieval", 0);
    }

    public org.a.a.b.k lastLanguageRetrievalAge() {
        // 86400000 ms is 24 hours, the age used when no other value is stored.
        return longField("lastLanguageRetrievalAge", 86400000);
    }

    public org.a.a.b.d appSettingsAllowTime() {
        return booleanField("appSettingsAllowTime", true);
    }

    public org.a.a.b.d appSettingsTimeChange() {
        return booleanField("appSettingsTimeChange", true);
    }

    public org.a.a.b.d appSettingsTabLogo() {
        return booleanField("appSettingsTabLogo", false);
    }

    public org.a.a.b.d appSettingsTabMap() {
        return booleanField("appSettingsTabMap", true);
    }

    public org.a.a.b.d appSettingsTabRides() {
        return booleanField("appSettingsTabRides", true);
    }

    public org.a.a.b.d appSettingsTabSectors() {
        return booleanField("appSettingsTabSectors", false);
    }

    public org.a.a.b.d appSettingsTabNewRides() {
        return booleanField("appSettingsTabNewRides", true);
    }

    public org.a.a.b.d appSettingsTabTaxiList() {
        return booleanField("appSettingsTabTaxiList", true);
    }

    public org.a.a.b.p appSettingsNoGPSAllowed() {
        return stringField("appSettingsNoGPSAllowed", "");
    }

    public org.a.a.b.p appSettingsCurrencySign() {
        // Stored as an HTML entity, not a symbol; Rit.getPriceString URL-decodes and HTML-decodes
        // it before display.
        return stringField("appSettingsCurrencySign", "&euro;");
    }

    public org.a.a.b.p appSettingsDateFormat() {
        // Default pattern string "d-m-Y"; it is returned as stored text.
        return stringField("appSettingsDateFormat", "d-m-Y");
    }

    public org.a.a.b.d paymentMethodsPin() {
        return booleanField("paymentMethodsPin", true);
    }

    public org.a.a.b.d paymentMethodsContant() {
        return booleanField("paymentMethodsContant", true);
    }

    public org.a.a.b.d paymentMethodsCreditcard() {
        return booleanField("paymentMethodsCreditcard", true);
    }

    public org.a.a.b.d paymentMethodsOpRekening() {
        return booleanField("paymentMethodsOpRekening", true);
    }

    public org.a.a.b.d callClient() {
        return booleanField("callClient", false);
    }

    public org.a.a.b.d newRitStartWithList() {
        return booleanField("newRitStartWithList", false);
    }

    public org.a.a.b.d homeStartWithList() {
        return booleanField("homeStartWithList", false);
    }

    public org.a.a.b.p locatieBepaling() {
        return stringField("locatieBepaling", "gps_setting_optimal");
    }

    public org.a.a.b.d wifiOnly() {
        return booleanField("wifiOnly", false);
    }

    public org.a.a.b.p screen() {
        return stringField("screen", "");
    }

    public org.a.a.b.p subscreen() {
        return stringField("subscreen", "");
    }

    public org.a.a.b.d getNewLanguages() {
        return booleanField("getNewLanguages", false);
    }

    public org.a.a.b.d useExternalGPS() {
        return booleanField("useExternalGPS", false);
    }

    public org.a.a.b.d hasLicense() {
        return booleanField("hasLicense", false);
    }

    public org.a.a.b.p lastPlaceId() {
        // Key names are the storage contract: renaming a key here without renaming it in
        // PreferencesEditor_ makes the reader and writer use different entries.
        return stringField("lastPlaceId", "");
    }

    /**
     * Write side of Preferences_; every key string here must match its reader above exactly,
     * including case.
     */
    public static final class PreferencesEditor_
        extends org.a.a.b.e<PreferencesEditor_>
    {


        /**
         * Package-private so editors are obtained only through Preferences_.edit().
         */
        PreferencesEditor_(android.content.SharedPreferences sharedPreferences) {
            super(sharedPreferences);
        }

        public org.a.a.b.o<PreferencesEditor_> token() {
            return stringField("token");
        }

        public org.a.a.b.o<PreferencesEditor_> registrationId() {
            return stringField("registrationId");
        }

        public org.a.a.b.o<PreferencesEditor_> previousToken() {
            return stringField("previousToken");
        }

        public org.a.a.b.o<PreferencesEditor_> mapFileCountry() {
            return stringField("mapFileCountry");
        }

        public org.a.a.b.j<PreferencesEditor_> mapFileDownloadId() {
            return longField("mapFileDownloadId");
        }

        public org.a.a.b.j<PreferencesEditor_> mapFileDownloadSize() {
            return longField("mapFileDownloadSize");
        }

        public org.a.a.b.o<PreferencesEditor_> lastCity() {
            return stringField("lastCity");
        }

        public org.a.a.b.c<PreferencesEditor_> lastPowerConnected() {
            return booleanField("lastPowerConnected");
        }

        public org.a.a.b.o<PreferencesEditor_> language() {
            return stringField("language");
        }

        public org.a.a.b.q<PreferencesEditor_> availableLanguages() {
            // Writes a string set; the reader for this key defaults to null, not empty.
            return stringSetField("availableLanguages");
        }

        public org.a.a.b.o<PreferencesEditor_> systemStatusColor() {
            return stringField("systemStatusColor");
        }

        public org.a.a.b.o<PreferencesEditor_> systemStatus() {
            return stringField("systemStatus");
        }

        public org.a.a.b.o<PreferencesEditor_> systemStatusText() {
            return stringField("systemStatusText");
        }

        public org.a.a.b.o<PreferencesEditor_> languageName() {
            return stringField("languageName");
        }

        public org.a.a.b.j<PreferencesEditor_> lastLanguageRetrieval() {
            return longField("lastLanguageRetrieval");
        }

        public org.a.a.b.j<PreferencesEditor_> lastLanguageRetrievalAge() {
            return longField("lastLanguageRetrievalAge");
        }

        public org.a.a.b.c<PreferencesEditor_> appSettingsAllowTime() {
            return booleanField("appSettingsAllowTime");
        }

        public org.a.a.b.c<PreferencesEditor_> appSettingsTimeChange() {
            return booleanField("appSettingsTimeChange");
        }

        public org.a.a.b.c<PreferencesEditor_> appSettingsTabLogo() {
            return booleanField("appSettingsTabLogo");
        }

        public org.a.a.b.c<PreferencesEditor_> appSettingsTabMap() {
            return booleanField("appSettingsTabMap");
        }

        public org.a.a.b.c<PreferencesEditor_> appSettingsTabRides() {
            return booleanField("appSettingsTabRides");
        }

        public org.a.a.b.c<PreferencesEditor_> appSettingsTabSectors() {
            return booleanField("appSettingsTabSectors");
        }

        public org.a.a.b.c<PreferencesEditor_> appSettingsTabNewRides() {
            return booleanField("appSettingsTabNewRides");
        }

        public org.a.a.b.c<PreferencesEditor_> appSettingsTabTaxiList() {
            return booleanField("appSettingsTabTaxiList");
        }

        public org.a.a.b.o<PreferencesEditor_> appSettingsNoGPSAllowed() {
            return stringField("appSettingsNoGPSAllowed");
        }

        public org.a.a.b.o<PreferencesEditor_> appSettingsCurrencySign() {
            return stringField("appSettingsCurrencySign");
        }

        public org.a.a.b.o<PreferencesEditor_> appSettingsDateFormat() {
            return stringField("appSettingsDateFormat");
        }

        public org.a.a.b.c<PreferencesEditor_> paymentMethodsPin() {
            return booleanField("paymentMethodsPin");
        }

        public org.a.a.b.c<PreferencesEditor_> paymentMethodsContant() {
            return booleanField("paymentMethodsContant");
        }

        public org.a.a.b.c<PreferencesEditor_> paymentMethodsCreditcard() {
            return booleanField("paymentMethodsCreditcard");
        }

        public org.a.a.b.c<PreferencesEditor_> paymentMethodsOpRekening() {
            return booleanField("paymentMethodsOpRekening");
        }

        public org.a.a.b.c<PreferencesEditor_> callClient() {
            return booleanField("callClient");
        }

        public org.a.a.b.c<PreferencesEditor_> newRitStartWithList() {
            return booleanField("newRitStartWithList");
        }

        public org.a.a.b.c<PreferencesEditor_> homeStartWithList() {
            return booleanField("homeStartWithList");
        }

        public org.a.a.b.o<PreferencesEditor_> locatieBepaling() {
            return stringField("locatieBepaling");
        }

        public org.a.a.b.c<PreferencesEditor_> wifiOnly() {
            return booleanField("wifiOnly");
        }

        public org.a.a.b.o<PreferencesEditor_> screen() {
            return stringField("screen");
        }

        public org.a.a.b.o<PreferencesEditor_> subscreen() {
            return stringField("subscreen");
        }

        public org.a.a.b.c<PreferencesEditor_> getNewLanguages() {
            return booleanField("getNewLanguages");
        }

        public org.a.a.b.c<PreferencesEditor_> useExternalGPS() {
            return booleanField("useExternalGPS");
        }

        public org.a.a.b.c<PreferencesEditor_> hasLicense() {
            return booleanField("hasLicense");
        }

        public org.a.a.b.o<PreferencesEditor_> lastPlaceId() {
            return stringField("lastPlaceId");
        }

    }

}
