package tmc.taxiid.partner.data;

import android.content.Context;
import android.content.SharedPreferences;

import org.a.a.b.c;
import org.a.a.b.d;
import org.a.a.b.e;
import org.a.a.b.f;
import org.a.a.b.g;
import org.a.a.b.h;
import org.a.a.b.i;
import org.a.a.b.n;
import org.a.a.b.o;
import org.a.a.b.p;

/**
 * SharedPreferences-backed store of the "Driver" file; each accessor names a key and its default
 * when unset.
 */
public final class Driver_
  extends n
{
  
  public Driver_(Context context)
  {
    // Mode 0 is private to this app.
    super(context.getSharedPreferences("Driver", 0));
  }
  
  /**
   * Returns an editor for the same preferences file; writes go through DriverEditor_.
   */
  public DriverEditor_ edit()
  {
    return new DriverEditor_(getSharedPreferences());
  }
  
  public i driver_id()
  {
    // Ints default to 0, so an unset id cannot be told apart from a real 0.
    return intField("driver_id", 0);
  }
  
  public i company_id()
  {
    return intField("company_id", 0);
  }
  
  public i foreign_driver_id()
  {
    return intField("foreign_driver_id", 0);
  }
  
  public p status()
  {
    // Strings default to "" rather than null.
    return stringField("status", "");
  }
  
  public p driver_type()
  {
    return stringField("driver_type", "");
  }
  
  public p pasnummer()
  {
    return stringField("pasnummer", "");
  }
  
  public p aanhef()
  {
    return stringField("aanhef", "");
  }
  
  public d stropdas()
  {
    // Booleans default to false when never stored.
    return booleanField("stropdas", false);
  }
  
  public p name()
  {
    return stringField("name", "");
  }
  
  public p lname()
  {
    return stringField("lname", "");
  }
  
  public p telefoon()
  {
    return stringField("telefoon", "");
  }
  
  public p email()
  {
    return stringField("email", "");
  }
  
  public p rijbewijsnr()
  {
    return stringField("rijbewijsnr", "");
  }
  
  public p bsn()
  {
    return stringField("bsn", "");
  }
  
  public p geb_datum()
  {
    return stringField("geb_datum", "");
  }
  
  public p account_status()
  {
    return stringField("account_status", "");
  }
  
  public p address()
  {
    return stringField("address", "");
  }
  
  public p postcode()
  {
    return stringField("postcode", "");
  }
  
  public p city()
  {
    return stringField("city", "");
  }
  
  public p tel_status()
  {
    return stringField("tel_status", "");
  }
  
  public p tel_validate_code()
  {
    return stringField("tel_validate_code", "");
  }
  
  public d tel_validate_code_status()
  {
    return booleanField("tel_validate_code_status", false);
  }
  
  public p email_status()
  {
    return stringField("email_status", "");
  }
  
  public d reminder_email()
  {
    return booleanField("reminder_email", false);
  }
  
  public d reminder_email2()
  {
    return booleanField("reminder_email2", false);
  }
  
  public p datum_created()
  {
    return stringField("datum_created", "");
  }
  
  public i lang_id()
  {
    return intField("lang_id", 0);
  }
  
  public d license_blocked()
  {
    return booleanField("license_blocked", false);
  }
  
  public d hidden()
  {
    return booleanField("hidden", false);
  }
  
  public i centrale_id()
  {
    return intField("centrale_id", 0);
  }
  
  public p main_contact_email()
  {
    return stringField("main_contact_email", "");
  }
  
  public p company_name()
  {
    return stringField("company_name", "");
  }
  
  public p driver_name()
  {
    return stringField("driver_name", "");
  }
  
  public p driver_lname()
  {
    return stringField("driver_lname", "");
  }
  
  public g saldo()
  {
    // Defaults to 0.0 when no balance has been stored.
    return floatField("saldo", 0.0F);
  }
  
  public d accepted_app_conditions()
  {
    return booleanField("accepted_app_conditions", false);
  }
  
  public d taxiid_netwerk()
  {
    return booleanField("taxiid_netwerk", false);
  }
  
  public p main_logo_url()
  {
    return stringField("main_logo_url", "");
  }
  
  public p tab_logo_text()
  {
    return stringField("tab_logo_text", "");
  }
  
  public p countryName()
  {
    return stringField("countryName", "");
  }
  
  /**
   * Write side of Driver_; each method returns a field editor bound to the same key as the reader,
   * so key names must match exactly.
   */
  public static final class DriverEditor_
    extends e<DriverEditor_>
  {
    
    DriverEditor_(SharedPreferences preferences)
    {
      super(preferences);
    }
    
    /**
     * Keys here must match the reader above or values are written where they are never read.
     */
    public h<DriverEditor_> driver_id()
    {
      return intField("driver_id");
    }
    
    public h<DriverEditor_> company_id()
    {
      return intField("company_id");
    }
    
    public h<DriverEditor_> foreign_driver_id()
    {
      return intField("foreign_driver_id");
    }
    
    public o<DriverEditor_> status()
    {
      return stringField("status");
    }
    
    public o<DriverEditor_> driver_type()
    {
      return stringField("driver_type");
    }
    
    public o<DriverEditor_> pasnummer()
    {
      return stringField("pasnummer");
    }
    
    public o<DriverEditor_> aanhef()
    {
      return stringField("aanhef");
    }
    
    public c<DriverEditor_> stropdas()
    {
      return booleanField("stropdas");
    }
    
    public o<DriverEditor_> name()
    {
      return stringField("name");
    }
    
    public o<DriverEditor_> lname()
    {
      return stringField("lname");
    }
    
    public o<DriverEditor_> telefoon()
    {
      return stringField("telefoon");
    }
    
    public o<DriverEditor_> email()
    {
      return stringField("email");
    }
    
    public o<DriverEditor_> rijbewijsnr()
    {
      return stringField("rijbewijsnr");
    }
    
    public o<DriverEditor_> bsn()
    {
      return stringField("bsn");
    }
    
    public o<DriverEditor_> geb_datum()
    {
      return stringField("geb_datum");
    }
    
    public o<DriverEditor_> account_status()
    {
      return stringField("account_status");
    }
    
    public o<DriverEditor_> address()
    {
      return stringField("address");
    }
    
    public o<DriverEditor_> postcode()
    {
      return stringField("postcode");
    }
    
    public o<DriverEditor_> city()
    {
      return stringField("city");
    }
    
    public o<DriverEditor_> tel_status()
    {
      return stringField("tel_status");
    }
    
    public o<DriverEditor_> tel_validate_code()
    {
      return stringField("tel_validate_code");
    }
    
    public c<DriverEditor_> tel_validate_code_status()
    {
      return booleanField("tel_validate_code_status");
    }
    
    public o<DriverEditor_> email_status()
    {
      return stringField("email_status");
    }
    
    public c<DriverEditor_> reminder_email()
    {
      return booleanField("reminder_email");
    }
    
    public c<DriverEditor_> reminder_email2()
    {
      return booleanField("reminder_email2");
    }
    
    public o<DriverEditor_> datum_created()
    {
      return stringField("datum_created");
    }
    
    public h<DriverEditor_> lang_id()
    {
      return intField("lang_id");
    }
    
    public c<DriverEditor_> license_blocked()
    {
      return booleanField("license_blocked");
    }
    
    public c<DriverEditor_> hidden()
    {
      return booleanField("hidden");
    }
    
    public h<DriverEditor_> centrale_id()
    {
      return intField("centrale_id");
    }
    
    public o<DriverEditor_> main_contact_email()
    {
      return stringField("main_contact_email");
    }
    
    public o<DriverEditor_> company_name()
    {
      return stringField("company_name");
    }
    
    public o<DriverEditor_> driver_name()
    {
      return stringField("driver_name");
    }
    
    public o<DriverEditor_> driver_lname()
    {
      return stringField("driver_lname");
    }
    
    public f<DriverEditor_> saldo()
    {
      return floatField("saldo");
    }
    
    public c<DriverEditor_> accepted_app_conditions()
    {
      return booleanField("accepted_app_conditions");
    }
    
    public c<DriverEditor_> taxiid_netwerk()
    {
      return booleanField("taxiid_netwerk");
    }
    
    public o<DriverEditor_> main_logo_url()
    {
      return stringField("main_logo_url");
    }
    
    public o<DriverEditor_> tab_logo_text()
    {
      return stringField("tab_logo_text");
    }
    
    public o<DriverEditor_> countryName()
    {
      return stringField("countryName");
    }
  }
  
}
