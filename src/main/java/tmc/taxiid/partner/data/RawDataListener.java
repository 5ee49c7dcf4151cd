/*
 * Callback that delivers a successful data update as a typed list, tagged with a class.
 */
package tmc.taxiid.partner.data;

import java.util.List;

public interface RawDataListener<T> extends DataListener{
	void onDataUpdateSuccess(Class<?> clazz, List<T> data);
}
