/*
 * Declares the app's stored preference keys and the type of each value. LangFileDatabaseHelper
 * reads them through Preferences_, whose accessors use the same names.
 */
package tmc.taxiid.partner.data;

import java.util.Set;

public interface Preferences
{
	boolean hasLicense();
	boolean callClient();
	boolean newRitStartWithList();
	boolean homeStartWithList();
	boolean wifiOnly();
    boolean lastPowerConnected();
	String registrationId();
	String lastPlaceId();    
	String lastCity();
	boolean appSettingsTimeChange();
	String locatieBepaling ();
	String appSettingsNoGPSAllowed();
	boolean appSettingsAllowTime();
	String appSettingsDateFormat();
	String appSettingsCurrencySign();
	boolean appSettingsTabLogo();
	boolean appSettingsTabMap();
	boolean appSettingsTabRides();
	boolean appSettingsTabNewRides();
	boolean appSettingsTabTaxiList();
	boolean appSettingsTabSectors();
	/**
	 * Sent with the getLanguageFile request in LangFileDatabaseHelper.
	 */
	String token(); 
	String previousToken(); 
	boolean paymentMethodsCreditcard(); 
	boolean paymentMethodsOpRekening(); 
	boolean paymentMethodsPin(); 
	boolean paymentMethodsContant(); 
	String systemStatus();
	String systemStatusText();	
	String systemStatusColor();
	boolean getNewLanguages();
	Set<String> availableLanguages();
	String screen();
	String subscreen();
	/**
	 * A System.currentTimeMillis timestamp written by setLangUpdateComplete after a successful
	 * download.
	 */
	long lastLanguageRetrieval();
    /**
     * In milliseconds: shouldRetrieveLanguageFiles compares it with the time elapsed since
     * lastLanguageRetrieval.
     */
    long lastLanguageRetrievalAge();
    /**
     * A language code. When it is unset, readers fall back to the device language.
     */
    String language();
    String languageName();
	
	String mapFileCountry();
	long mapFileDownloadId();
	long mapFileDownloadSize();
	boolean useExternalGPS();
}
