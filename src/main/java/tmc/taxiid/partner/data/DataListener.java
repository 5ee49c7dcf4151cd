/*
 * Callbacks for the end of a data update. DataUpdater posts them on the main thread, and a failure
 * also carries the HTTP response, the parsed result and the failure kind.
 */
package tmc.taxiid.partner.data;

import tmc.taxiid.partner.data.jsonwrappers.RestResult;
import tmc.taxiid.partner.services.HttpResponse;
import tmc.taxiid.partner.services.RestService;

public interface DataListener {
	
	public void onDataUpdateSuccess(Class<?> dataClassUpdated);
	
	public void onDataUpdateFailure(Class<?> dataClassUpdated, HttpResponse response, RestResult restResult, RestService.RestFailure failure);

}
