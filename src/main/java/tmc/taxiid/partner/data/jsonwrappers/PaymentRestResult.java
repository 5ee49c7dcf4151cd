/*
 * Binds a payment response: a result flag and one ride's payment details, kept as strings as
 * received. It also builds short start and destination labels. Each label prefers a synonym text,
 * then "address, city", then "?".
 */
package tmc.taxiid.partner.data.jsonwrappers;

import android.text.TextUtils;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PaymentRestResult extends RestResult{
	
	/**
	 * Jackson binds show_amount by exact constant name.
	 */
	public static enum ShowAmount{
		input,
		output,
		input_no_coupon_mandatory,
		input_no_coupon
	}

	/**
	 * This primitive field has the same name as RestResult's Boolean result and hides it inside
	 * this class.
	 */
	public boolean result;
	public RitWrapper rit;
	
	public RitWrapper getData(){
		return rit;
	}
	
	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class RitWrapper{
		public String distance;
		public String rittime;
		public String payment_method;
		public String calc_method;
		public String amount;
		public String amount_text;
		public String completion_error_number;
		public ShowAmount show_amount;
		public String dep_city;
		public String dep_adress;
		public String dep_synoniem_text;
		public String arr_city;
		public String arr_adress;
		public String arr_synoniem_text;
		
		/**
		 * A non-empty synonym wins outright. Otherwise address and city are joined with ", " only
		 * when both are non-empty, so "Main St 1" and "Town" give "Main St 1, Town", address alone
		 * gives "Main St 1", and nothing gives "?".
		 */
		public String getSimpleStartText(){
			String result;
			if(!TextUtils.isEmpty(dep_synoniem_text)){
					result = dep_synoniem_text;
			}
			else{
					StringBuilder builder = new StringBuilder();
	                if (!TextUtils.isEmpty(dep_adress)) {
	                    builder.append(dep_adress);
	                    if (!TextUtils.isEmpty(dep_city)) {
	                        builder.append(", ");
	                    }
	                }
	                if (!TextUtils.isEmpty(dep_city)) {
	                    builder.append(dep_city);
	                }
	                result = (builder.length() > 0 ? builder.toString() : "?");
			}
			return result;
		}
		
		/**
		 * Same rules as getSimpleStartText, applied to the arr_ fields.
		 */
		public String getSimpleDestText(){
			String result;
			if(!TextUtils.isEmpty(arr_synoniem_text)){
				result = arr_synoniem_text;
			}
			else{
				StringBuilder builder = new StringBuilder();
                if (!TextUtils.isEmpty(arr_adress)) {
                	builder.append(arr_adress);
                    if (!TextUtils.isEmpty(arr_city)) {
                    	builder.append(", ");
                    }
                }
                if (!TextUtils.isEmpty(arr_city)) {
                	builder.append(arr_city);
                }
                result = (builder.length() > 0 ? builder.toString() : "?");
			}
			return result;
		}
	}
}
