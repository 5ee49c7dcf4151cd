/*
 * Models the periodic poll response for a partner: system status, a bar message, poll settings,
 * emergency flag, GPS state and push messages. SystemStatus turns incoming code and ride-status
 * strings into enums through its setters and falls back to unknown values instead of failing the
 * whole parse. A shared OFFLINE instance gives a ready status for when the device has no internet.
 */
package tmc.taxiid.partner.data.jsonwrappers;

import android.text.TextUtils;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.List;
import java.util.Locale;

import tmc.taxiid.partner.data.PushMessage;
import tmc.taxiid.partner.data.Rit;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PartnerPollRestResult extends RestResult{
	
	public static enum SystemStatusColor{
		red,
		green,
		grey
	}
	
	public static enum SystemStatusCode{
		unknown,
		occupied,
		free,
		gps_off,
		accepting,
		offline,
		no_internet,
		no_saldo,
		active,
		pre_matching;
	}
	
	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class SystemStatus implements Serializable{
		@JsonProperty
		public String status_sub_text;
		@JsonProperty
		public String status_button_text;
		@JsonProperty
		public long rit_id;
		/**
		 * This field has no annotation of its own; JSON code values arrive through setCode.
		 */
		public SystemStatusCode code;
		@JsonProperty
		public boolean button_status;
		@JsonProperty
		public Rit.Status rit_actief;
		@JsonProperty
		public Rit.Status ritstatus;
		@JsonProperty
		public SystemStatusColor color;
		@JsonProperty("has_license")
		public boolean licentie;
		@JsonProperty("company_has_license")
		public boolean bedrijfLicentie;
				
		/**
		 * An unrecognised code, or null, which makes valueOf throw NullPointerException and is
		 * also caught, is reported to Crashlytics, logged, and stored as unknown, so parsing goes
		 * on.
		 */
		@JsonProperty
		public void setCode(String systemStatusCode){
				try{
					code = SystemStatusCode.valueOf(systemStatusCode);
				}
				catch (Exception e) {
					Crashlytics.logException(e);
					Log.e("SystemStatusCode", "systemStatusCode '" + systemStatusCode + "' is unknown");
					code = SystemStatusCode.unknown;
				}
		}
		
		/**
		 * Unknown or null strings become Rit.Status.unknown after a Crashlytics report, with no
		 * log line unlike setCode.
		 */
		@JsonProperty
		public void setRitstatus(String ritStatus){
			try{
				ritstatus = Rit.Status.valueOf(ritStatus);
			}
			catch (Exception e) {
				Crashlytics.logException(e);
				ritstatus = Rit.Status.unknown;
			}
		}
		/**
		 * An empty or null value keeps rit_actief null, unlike other unknown strings, which become
		 * Rit.Status.unknown.
		 */
		@JsonProperty("rit_actief")
		public void setRit_actief(String ritActief){
			if(TextUtils.isEmpty(ritActief)) this.rit_actief = null;
			else{
			try{
				rit_actief = Rit.Status.valueOf(ritActief);
			}
			catch (Exception e) {
				Crashlytics.logException(e);
				rit_actief = Rit.Status.unknown;
			}
			}
		}

		/**
		 * One shared, mutable instance built once by the static block. A change to its public
		 * fields is seen by every user of OFFLINE.
		 */
		public static SystemStatus OFFLINE;				
		static{
			OFFLINE = new SystemStatus();
			OFFLINE.button_status = false;
			OFFLINE.code = SystemStatusCode.no_internet;
			OFFLINE.color = SystemStatusColor.red;
			OFFLINE.rit_id = 0;
			OFFLINE.ritstatus = Rit.Status.unknown;
			// These texts are keys, not display text; how they are resolved is outside this class.
			OFFLINE.status_button_text = "main_button_text_no_internet";
			OFFLINE.status_sub_text = "main_button_subtext_no_internet";
		}
		
		/**
		 * Sets only code, rit_id 0 and the offline button text key, and clears the sub text.
		 * color, ritstatus and the flags keep Java defaults: null and false.
		 */
		public SystemStatus(SystemStatusCode code){
			super();
			this.code = code;
			rit_id = 0;
			status_button_text = "main_button_text_offline";
			status_sub_text = null;
		}
		
		/**
		 * No-argument constructor used by the static block and by Jackson when binding.
		 */
		public SystemStatus(){
			super();
		}
		
		@Override
		public String toString(){
            return "SystemStatus: " + code;
		}
		/**
		 * @return the licentie
		 */
        @SuppressWarnings("UnusedDeclaration")
		public boolean getLicentie() {
			return licentie;
		}
		
		
		/**
		 * @return the bedrijfLicentie
		 */
        @SuppressWarnings("UnusedDeclaration")
		public boolean getBedrijfLicentie() {
			return bedrijfLicentie;
		}
		
	}
	
	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class BarMessage{
		@JsonProperty
		public String title;
		@JsonProperty
		public String subtitle;
		@JsonProperty
		public String text;
		@JsonProperty
		public String link;
		@JsonProperty
		public String link_2;
	}
	
	public static enum GpsStatus{
		phone,
		external
	}
	
	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class PollSettings{
		public int meter;
		public int seconden;
		public boolean teamview;
		public int timetoaccept;
		
		@Override
		public String toString(){
			// Locale.US keeps the digits ASCII whatever the device locale; timetoaccept is left
			// out. For example, meter 50, seconden 10, teamview true gives "Settings: meter(50),
			// secondend(10), teamview(on)".
			return String.format(Locale.US, "Settings: meter(%d), secondend(%d), teamview(%s)", meter,seconden,(teamview ? "on" : "off"));
		}
	}
	
	@JsonProperty
	public BarMessage bar_message;
	/**
	 * Bound by field name; its setters handle the code and ride-status strings.
	 */
	public SystemStatus system_status;
	
	public PollSettings settings;
	/**
	 * Bound from the JSON key of the same name; false when absent.
	 */
	public boolean noodoproepstatus;
	
	public String gps_location;
	public GpsStatus gps_status;
	
	public List<PushMessage.PushMessageWrapper> pushmessage;
	

	
}
