/*
 * Exposes a private SharedPreferences file named "Preferences" as typed accessors, one per key,
 * plus a nested editor for writing them. Each reader method returns a field object bound to one
 * key and to the default used while that key is absent. The matching editor method uses the same
 * key string but carries no default. Writes go through edit(), then chained per-key put calls on
 * the returned editor, then apply(). Reads through the accessors see what was last applied to the
 * shared file. Each key is a literal string repeated in both halves, so renaming it on one side
 * alone splits reads from writes.
 */
package tmc.taxiid.partner.data;

/**
 * SharedPreferences holder.
 */
public final class Preferences_
    extends org.androidannotations.api.sharedpreferences.SharedPreferencesHelper
{


    /**
     * Opens the file with MODE_PRIVATE, so it stays private to the app. Android returns the same
     * cached SharedPreferences for the same name within a process, so separate Preferences_
     * objects share one state. That includes the new one Rit.getPriceString creates on each call.
     */
    public Preferences_(android.content.Context context) {
        super(context.getSharedPreferences("Preferences", android.content.Context.MODE_PRIVATE));
    }

    /**
     * Each call starts a new editor over the same file. Values put on it stay pending and unseen
     * by the readers until that editor's apply() runs, and a discarded editor writes nothing.
     */
    public PreferencesEditor_ edit() {
        return new PreferencesEditor_(getSharedPreferences());
    }

    /**
     * Defaults to an empty string, so a read cannot tell a token that was never stored from one
     * stored as empty.
     */
    public org.androidannotations.api.sharedpreferences.StringPrefField token() {
        return stringField("token", "");
    }

    public org.androidannotations.api.sharedpreferences.StringPrefField registrationId() {
        return stringField("registrationId", "");
    }

    /**
     * Kept under its own key, apart from token. Writing token does not copy the old value here;
     * that takes an explicit put on this key.
     */
    public org.androidannotations.api.sharedpreferences.StringPrefField previousToken() {
        return stringField("previousToken", "");
    }

    /**
     * The default is the lowercase word "netherlands", returned whenever the key has not been
     * written.
     */
    public org.androidannotations.api.sharedpreferences.StringPrefField mapFileCountry() {
        return stringField("mapFileCountry", "netherlands");
    }

    /**
     * Both map-download longs default to 0, so a stored 0 and a missing key read the same.
     */
    public org.androidannotations.api.sharedpreferences.LongPrefField mapFileDownloadId() {
        return longField("mapFileDownloadId", 0);
    }

    public org.androidannotations.api.sharedpreferences.LongPrefField mapFileDownloadSize() {
        return longField("mapFileDownloadSize", 0);
    }

    public org.androidannotations.api.sharedpreferences.StringPrefField lastCity() {
        return stringField("lastCity", "");
    }

    /**
     * Reads false until some write stores a value.
     */
    public org.androidannotations.api.sharedpreferences.BooleanPrefField lastPowerConnected() {
        return booleanField("lastPowerConnected", false);
    }

    /**
     * Defaults to an empty string while languageName defaults to "Nederlands", so before the first
     * write the two keys disagree. They are written independently, and nothing here keeps them in
     * step.
     */
    public org.androidannotations.api.sharedpreferences.StringPrefField language() {
        return stringField("language", "");
    }

    /**
     * The default is null, not an empty set, so a read before any write returns null and callers
     * must check for it before iterating.
     */
    public org.androidannotations.api.sharedpreferences.StringSetPrefField availableLanguages() {
        return stringSetField("availableLanguages", null);
    }

    /**
     * systemStatusColor, systemStatus and systemStatusText default to "grey", "offline" and
     * "Offline" as a matching set. They are still three separate keys, so updating one leaves the
     * other two unchanged.
     */
    public org.androidannotations.api.sharedpreferences.StringPrefField systemStatusColor() {
        return stringField("systemStatusColor", "grey");
    }

    public org.androidannotations.api.sharedpreferences.StringPrefField systemStatus() {
        return stringField("systemStatus", "offline");
    }

    public org.androidannotations.api.sharedpreferences.StringPrefField systemStatusText() {
        return stringField("systemStatusText", "Offline");
    }

    public org.androidannotations.api.sharedpreferences.StringPrefField languageName() {
        return stringField("languageName", "Nederlands");
    }

    public org.androidannotations.api.sharedpreferences.LongPrefField lastLanguageRetrieval() {
        return longField("lastLanguageRetrieval", 0);
    }

    /**
     * The only long key here with a nonzero default, 86400000, returned until a value is written.
     * lastLanguageRetrieval above starts at 0.
     */
    public org.androidannotations.api.sharedpreferences.LongPrefField lastLanguageRetrievalAge() {
        return longField("lastLanguageRetrievalAge", 86400000);
    }

    /**
     * The appSettings booleans differ in default. AllowTime, TimeChange, TabMap, TabRides,
     * TabNewRides and TabTaxiList start true, while TabLogo and TabSectors start false.
     */
    public org.androidannotations.api.sharedpreferences.BooleanPrefField appSettingsAllowTime() {
        return booleanField("appSettingsAllowTime", true);
    }

    public org.androidannotations.api.sharedpreferences.BooleanPrefField appSettingsTimeChange() {
        return booleanField("appSettingsTimeChange", true);
    }

    public org.androidannotations.api.sharedpreferences.BooleanPrefField appSettingsTabLogo() {
        return booleanField("appSettingsTabLogo", false);
    }

    public org.androidannotations.api.sharedpreferences.BooleanPrefField appSettingsTabMap() {
        return booleanField("appSettingsTabMap", true);
    }

    public org.androidannotations.api.sharedpreferences.BooleanPrefField appSettingsTabRides() {
        return booleanField("appSettingsTabRides", true);
    }

    public org.androidannotations.api.sharedpreferences.BooleanPrefField appSettingsTabSectors() {
        return booleanField("appSettingsTabSectors", false);
    }

    public org.androidannotations.api.sharedpreferences.BooleanPrefField appSettingsTabNewRides() {
        return booleanField("appSettingsTabNewRides", true);
    }

    public org.androidannotations.api.sharedpreferences.BooleanPrefField appSettingsTabTaxiList() {
        return booleanField("appSettingsTabTaxiList", true);
    }

    /**
     * Stored as a string, not a boolean, although it sits among the boolean settings; it defaults
     * to an empty string.
     */
    public org.androidannotations.api.sharedpreferences.StringPrefField appSettingsNoGPSAllowed() {
        return stringField("appSettingsNoGPSAllowed", "");
    }

    /**
     * The default is the HTML entity text "&euro;", not the symbol itself. Rit.getPriceString
     * decodes whatever is stored before showing it.
     */
    public org.androidannotations.api.sharedpreferences.StringPrefField appSettingsCurrencySign() {
        return stringField("appSettingsCurrencySign", "&euro;");
    }

    /**
     * Kept as a plain pattern string defaulting to "d-m-Y"; nothing in this class checks or
     * converts it.
     */
    public org.androidannotations.api.sharedpreferences.StringPrefField appSettingsDateFormat() {
        return stringField("appSettingsDateFormat", "d-m-Y");
    }

    /**
     * All four paymentMethods keys default to true, so each method reads as enabled until a write
     * turns it off.
     */
    public org.androidannotations.api.sharedpreferences.BooleanPrefField paymentMethodsPin() {
        return booleanField("paymentMethodsPin", true);
    }

    public org.androidannotations.api.sharedpreferences.BooleanPrefField paymentMethodsContant() {
        return booleanField("paymentMethodsContant", true);
    }

    public org.androidannotations.api.sharedpreferences.BooleanPrefField paymentMethodsCreditcard() {
        return booleanField("paymentMethodsCreditcard", true);
    }

    public org.androidannotations.api.sharedpreferences.BooleanPrefField paymentMethodsOpRekening() {
        return booleanField("paymentMethodsOpRekening", true);
    }

    /**
     * callClient, newRitStartWithList and homeStartWithList all default to false.
     */
    public org.androidannotations.api.sharedpreferences.BooleanPrefField callClient() {
        return booleanField("callClient", false);
    }

    public org.androidannotations.api.sharedpreferences.BooleanPrefField newRitStartWithList() {
        return booleanField("newRitStartWithList", false);
    }

    public org.androidannotations.api.sharedpreferences.BooleanPrefField homeStartWithList() {
        return booleanField("homeStartWithList", false);
    }

    /**
     * A string setting whose default is the token "gps_setting_optimal". Any other stored value
     * comes back as it is, with no check here.
     */
    public org.androidannotations.api.sharedpreferences.StringPrefField locatieBepaling() {
        return stringField("locatieBepaling", "gps_setting_optimal");
    }

    /**
     * Reads false until a write stores true.
     */
    public org.androidannotations.api.sharedpreferences.BooleanPrefField wifiOnly() {
        return booleanField("wifiOnly", false);
    }

    /**
     * screen and subscreen both default to empty strings and are independent keys.
     */
    public org.androidannotations.api.sharedpreferences.StringPrefField screen() {
        return stringField("screen", "");
    }

    public org.androidannotations.api.sharedpreferences.StringPrefField subscreen() {
        return stringField("subscreen", "");
    }

    /**
     * Despite the getter-like name, this only returns the boolean field for the key
     * "getNewLanguages". It fetches nothing and defaults to false.
     */
    public org.androidannotations.api.sharedpreferences.BooleanPrefField getNewLanguages() {
        return booleanField("getNewLanguages", false);
    }

    /**
     * Defaults to false like most flags near the end of the reader list.
     */
    public org.androidannotations.api.sharedpreferences.BooleanPrefField useExternalGPS() {
        return booleanField("useExternalGPS", false);
    }

    /**
     * Reads false until a write stores true.
     */
    public org.androidannotations.api.sharedpreferences.BooleanPrefField hasLicense() {
        return booleanField("hasLicense", false);
    }

    /**
     * Last reader key. A new key needs a reader here with its default and a matching editor method
     * below using the identical key string.
     */
    public org.androidannotations.api.sharedpreferences.StringPrefField lastPlaceId() {
        return stringField("lastPlaceId", "");
    }

    /**
     * Writes the same keys as the readers above. Each method returns a field whose put() queues a
     * value and hands back this editor, so calls chain, as in
     * edit().token().put(t).previousToken().put(old).apply(). No defaults live here; they apply
     * only on the reading side.
     */
    public static final class PreferencesEditor_
        extends org.androidannotations.api.sharedpreferences.EditorHelper<PreferencesEditor_>
    {


        /**
         * Package-private, so code outside this package gets an editor only through
         * Preferences_.edit().
         */
        PreferencesEditor_(android.content.SharedPreferences sharedPreferences) {
            super(sharedPreferences);
        }

        /**
         * The key string must stay identical to the reader's "token"; a mismatch would write one
         * key and read another.
         */
        public org.androidannotations.api.sharedpreferences.StringPrefEditorField<PreferencesEditor_> token() {
            return stringField("token");
        }

        public org.androidannotations.api.sharedpreferences.StringPrefEditorField<PreferencesEditor_> registrationId() {
            return stringField("registrationId");
        }

        public org.androidannotations.api.sharedpreferences.StringPrefEditorField<PreferencesEditor_> previousToken() {
            return stringField("previousToken");
        }

        public org.androidannotations.api.sharedpreferences.StringPrefEditorField<PreferencesEditor_> mapFileCountry() {
            return stringField("mapFileCountry");
        }

        public org.androidannotations.api.sharedpreferences.LongPrefEditorField<PreferencesEditor_> mapFileDownloadId() {
            return longField("mapFileDownloadId");
        }

        public org.androidannotations.api.sharedpreferences.LongPrefEditorField<PreferencesEditor_> mapFileDownloadSize() {
            return longField("mapFileDownloadSize");
        }

        public org.androidannotations.api.sharedpreferences.StringPrefEditorField<PreferencesEditor_> lastCity() {
            return stringField("lastCity");
        }

        public org.androidannotations.api.sharedpreferences.BooleanPrefEditorField<PreferencesEditor_> lastPowerConnected() {
            return booleanField("lastPowerConnected");
        }

        public org.androidannotations.api.sharedpreferences.StringPrefEditorField<PreferencesEditor_> language() {
            return stringField("language");
        }

        /**
         * Writes a whole set under the key. The reader returns null until such a set has been
         * applied at least once.
         */
        public org.androidannotations.api.sharedpreferences.StringSetPrefEditorField<PreferencesEditor_> availableLanguages() {
            return stringSetField("availableLanguages");
        }

        public org.androidannotations.api.sharedpreferences.StringPrefEditorField<PreferencesEditor_> systemStatusColor() {
            return stringField("systemStatusColor");
        }

        public org.androidannotations.api.sharedpreferences.StringPrefEditorField<PreferencesEditor_> systemStatus() {
            return stringField("systemStatus");
        }

        public org.androidannotations.api.sharedpreferences.StringPrefEditorField<PreferencesEditor_> systemStatusText() {
            return stringField("systemStatusText");
        }

        public org.androidannotations.api.sharedpreferences.StringPrefEditorField<PreferencesEditor_> languageName() {
            return stringField("languageName");
        }

        public org.androidannotations.api.sharedpreferences.LongPrefEditorField<PreferencesEditor_> lastLanguageRetrieval() {
            return longField("lastLanguageRetrieval");
        }

        /**
         * Once applied, the written value replaces the 86400000 default for every later read.
         */
        public org.androidannotations.api.sharedpreferences.LongPrefEditorField<PreferencesEditor_> lastLanguageRetrievalAge() {
            return longField("lastLanguageRetrievalAge");
        }

        public org.androidannotations.api.sharedpreferences.BooleanPrefEditorField<PreferencesEditor_> appSettingsAllowTime() {
            return booleanField("appSettingsAllowTime");
        }

        public org.androidannotations.api.sharedpreferences.BooleanPrefEditorField<PreferencesEditor_> appSettingsTimeChange() {
            return booleanField("appSettingsTimeChange");
        }

        public org.androidannotations.api.sharedpreferences.BooleanPrefEditorField<PreferencesEditor_> appSettingsTabLogo() {
            return booleanField("appSettingsTabLogo");
        }

        public org.androidannotations.api.sharedpreferences.BooleanPrefEditorField<PreferencesEditor_> appSettingsTabMap() {
            return booleanField("appSettingsTabMap");
        }

        public org.androidannotations.api.sharedpreferences.BooleanPrefEditorField<PreferencesEditor_> appSettingsTabRides() {
            return booleanField("appSettingsTabRides");
        }

        public org.androidannotations.api.sharedpreferences.BooleanPrefEditorField<PreferencesEditor_> appSettingsTabSectors() {
            return booleanField("appSettingsTabSectors");
        }

        public org.androidannotations.api.sharedpreferences.BooleanPrefEditorField<PreferencesEditor_> appSettingsTabNewRides() {
            return booleanField("appSettingsTabNewRides");
        }

        public org.androidannotations.api.sharedpreferences.BooleanPrefEditorField<PreferencesEditor_> appSettingsTabTaxiList() {
            return booleanField("appSettingsTabTaxiList");
        }

        public org.androidannotations.api.sharedpreferences.StringPrefEditorField<PreferencesEditor_> appSettingsNoGPSAllowed() {
            return stringField("appSettingsNoGPSAllowed");
        }

        public org.androidannotations.api.sharedpreferences.StringPrefEditorField<PreferencesEditor_> appSettingsCurrencySign() {
            return stringField("appSettingsCurrencySign");
        }

        public org.androidannotations.api.sharedpreferences.StringPrefEditorField<PreferencesEditor_> appSettingsDateFormat() {
            return stringField("appSettingsDateFormat");
        }

        public org.androidannotations.api.sharedpreferences.BooleanPrefEditorField<PreferencesEditor_> paymentMethodsPin() {
            return booleanField("paymentMethodsPin");
        }

        public org.androidannotations.api.sharedpreferences.BooleanPrefEditorField<PreferencesEditor_> paymentMethodsContant() {
            return booleanField("paymentMethodsContant");
        }

        public org.androidannotations.api.sharedpreferences.BooleanPrefEditorField<PreferencesEditor_> paymentMethodsCreditcard() {
            return booleanField("paymentMethodsCreditcard");
        }

        public org.androidannotations.api.sharedpreferences.BooleanPrefEditorField<PreferencesEditor_> paymentMethodsOpRekening() {
            return booleanField("paymentMethodsOpRekening");
        }

        public org.androidannotations.api.sharedpreferences.BooleanPrefEditorField<PreferencesEditor_> callClient() {
            return booleanField("callClient");
        }

        public org.androidannotations.api.sharedpreferences.BooleanPrefEditorField<PreferencesEditor_> newRitStartWithList() {
            return booleanField("newRitStartWithList");
        }

        public org.androidannotations.api.sharedpreferences.BooleanPrefEditorField<PreferencesEditor_> homeStartWithList() {
            return booleanField("homeStartWithList");
        }

        public org.androidannotations.api.sharedpreferences.StringPrefEditorField<PreferencesEditor_> locatieBepaling() {
            return stringField("locatieBepaling");
        }

        public org.androidannotations.api.sharedpreferences.BooleanPrefEditorField<PreferencesEditor_> wifiOnly() {
            return booleanField("wifiOnly");
        }

        public org.androidannotations.api.sharedpreferences.StringPrefEditorField<PreferencesEditor_> screen() {
            return stringField("screen");
        }

        public org.androidannotations.api.sharedpreferences.StringPrefEditorField<PreferencesEditor_> subscreen() {
            return stringField("subscreen");
        }

        public org.androidannotations.api.sharedpreferences.BooleanPrefEditorField<PreferencesEditor_> getNewLanguages() {
            return booleanField("getNewLanguages");
        }

        public org.androidannotations.api.sharedpreferences.BooleanPrefEditorField<PreferencesEditor_> useExternalGPS() {
            return booleanField("useExternalGPS");
        }

        public org.androidannotations.api.sharedpreferences.BooleanPrefEditorField<PreferencesEditor_> hasLicense() {
            return booleanField("hasLicense");
        }

        /**
         * Pairs with the reader lastPlaceId, whose default is an empty string.
         */
        public org.androidannotations.api.sharedpreferences.StringPrefEditorField<PreferencesEditor_> lastPlaceId() {
            return stringField("lastPlaceId");
        }

    }

}
