/*
 * Lists the table classes and, when run as a program, writes ormlite_config.txt for them;
 * DatabaseHelper creates and drops exactly these tables.
 */
package tmc.taxiid.partner.data;

import com.j256.ormlite.android.apptools.OrmLiteConfigUtil;

public class DBConfigUtils extends OrmLiteConfigUtil {
	
	public static Class[] clazzes = { Bericht.class, City.class, FavoriteAddress.class, FavoriteDriver.class, Filter.class, Location.class, PersonalMessage.class, PushMessage.class, Rit.class, Standplaats.class, Street.class, VasteKlant.class };

	public static void main(String[] args) throws Exception  {
		writeConfigFile("ormlite_config.txt", clazzes);
    }

}
