/*
 * Wraps a personal message that comes either as a nested bericht object or as top-level msg, title
 * and message_id fields. It writes that message through a DAO and returns it as a one-item list.
 */
package tmc.taxiid.partner.data.jsonwrappers;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.Arrays;
import java.util.List;

import tmc.taxiid.partner.data.PersonalMessage;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PersonalMessageRestResult extends DaoRestResult<PersonalMessage> {
    public String msg;
    public String title;
    public long message_id;
    public PersonalMessage bericht;
    
    /**
     * When no nested bericht came, one is built from the top-level fields and kept in the field. A
     * later getData then returns it, and a second call writes the same object again.
     */
    @Override
    public void createOrUpdate(Dao<PersonalMessage, ?> dao) throws SQLException {
        if(bericht == null){
            bericht = new PersonalMessage();
            bericht.message = msg;
            bericht.title = title;
            bericht.message_id = message_id;
        }
        dao.createOrUpdate(bericht);
    }

    @Override
    public void deleteOld(Dao<PersonalMessage, ?> dao) throws SQLException {
    }

    /**
     * Arrays.asList gives a fixed-size list; it holds a single null when bericht was absent and
     * createOrUpdate was not called first.
     */
    @Override
    public List<PersonalMessage> getData() {
        List<PersonalMessage> list = Arrays.asList(bericht);
        return list;
    }

}
