/*
 * Typed access to the private SharedPreferences file named "Driver", which holds driver profile
 * values. Each reader method returns a field bound to the key of the same name, with a default of
 * 0, "", false or 0.0F for keys never written. Writes go through edit(): the DriverEditor_ methods
 * return fields whose put calls hand back the editor, so changes chain and are stored when apply
 * is called on it. A reader and its editor must use the same key string and type, or a write lands
 * under one key while the read looks at another.
 */
package tmc.taxiid.partner.data;

import android.content.Context;
import android.content.SharedPreferences;

import org.androidannotations.api.sharedpreferences.BooleanPrefEditorField;
import org.androidannotations.api.sharedpreferences.BooleanPrefField;
import org.androidannotations.api.sharedpreferences.EditorHelper;
import org.androidannotations.api.sharedpreferences.FloatPrefEditorField;
import org.androidannotations.api.sharedpreferences.FloatPrefField;
import org.androidannotations.api.sharedpreferences.IntPrefEditorField;
import org.androidannotations.api.sharedpreferences.IntPrefField;
import org.androidannotations.api.sharedpreferences.SharedPreferencesHelper;
import org.androidannotations.api.sharedpreferences.StringPrefEditorField;
import org.androidannotations.api.sharedpreferences.StringPrefField;

public final class Driver_
  extends SharedPreferencesHelper
{
  
  public Driver_(Context context)
  {
    // MODE_PRIVATE keeps the file to this app, and every Driver_ built from any Context of the app
    // reads the same named file.
    super(context.getSharedPreferences("Driver", Context.MODE_PRIVATE));
  }
  
  public DriverEditor_ edit()
  {
    // Each call creates a fresh editor over the same preferences; its pending changes stay
    // invisible to the reader methods until it is applied.
    return new DriverEditor_(getSharedPreferences());
  }
  
  public IntPrefField driver_id()
  {
    // A driver_id that was never written reads as 0, so 0 also stands for an absent value.
    return intField("driver_id", 0);
  }
  
  public IntPrefField company_id()
  {
    // company_id and foreign_driver_id follow the same rule and return 0 for an unwritten key.
    return intField("company_id", 0);
  }
  
  public IntPrefField foreign_driver_id()
  {
    return intField("foreign_driver_id", 0);
  }
  
  public StringPrefField status()
  {
    // Unwritten string keys read as "" rather than null, so a caller can test isEmpty() directly.
    return stringField("status", "");
  }
  
  public StringPrefField driver_type()
  {
    return stringField("driver_type", "");
  }
  
  public StringPrefField pasnummer()
  {
    return stringField("pasnummer", "");
  }
  
  public StringPrefField aanhef()
  {
    return stringField("aanhef", "");
  }
  
  public BooleanPrefField stropdas()
  {
    // Boolean keys such as stropdas read as false until something stores true under them.
    return booleanField("stropdas", false);
  }
  
  public StringPrefField name()
  {
    return stringField("name", "");
  }
  
  public StringPrefField lname()
  {
    return stringField("lname", "");
  }
  
  public StringPrefField telefoon()
  {
    return stringField("telefoon", "");
  }
  
  public StringPrefField email()
  {
    return stringField("email", "");
  }
  
  public StringPrefField rijbewijsnr()
  {
    return stringField("rijbewijsnr", "");
  }
  
  public StringPrefField bsn()
  {
    return stringField("bsn", "");
  }
  
  public StringPrefField geb_datum()
  {
    // geb_datum is stored as text; this class does no date parsing.
    return stringField("geb_datum", "");
  }
  
  public StringPrefField account_status()
  {
    return stringField("account_status", "");
  }
  
  public StringPrefField address()
  {
    return stringField("address", "");
  }
  
  public StringPrefField postcode()
  {
    return stringField("postcode", "");
  }
  
  public StringPrefField city()
  {
    return stringField("city", "");
  }
  
  public StringPrefField tel_status()
  {
    return stringField("tel_status", "");
  }
  
  public StringPrefField tel_validate_code()
  {
    return stringField("tel_validate_code", "");
  }
  
  public BooleanPrefField tel_validate_code_status()
  {
    // This flag is a boolean while tel_validate_code above it is a string; writing either one with
    // the other's type breaks the matching read.
    return booleanField("tel_validate_code_status", false);
  }
  
  public StringPrefField email_status()
  {
    return stringField("email_status", "");
  }
  
  public BooleanPrefField reminder_email()
  {
    return booleanField("reminder_email", false);
  }
  
  public BooleanPrefField reminder_email2()
  {
    // reminder_email2 is its own key and defaults to false independently of reminder_email.
    return booleanField("reminder_email2", false);
  }
  
  public StringPrefField datum_created()
  {
    // datum_created is likewise stored as text, not as a date or timestamp.
    return stringField("datum_created", "");
  }
  
  public IntPrefField lang_id()
  {
    return intField("lang_id", 0);
  }
  
  public BooleanPrefField license_blocked()
  {
    return booleanField("license_blocked", false);
  }
  
  public BooleanPrefField hidden()
  {
    return booleanField("hidden", false);
  }
  
  public IntPrefField centrale_id()
  {
    // centrale_id shares the int default of 0 with the other id keys.
    return intField("centrale_id", 0);
  }
  
  public StringPrefField main_contact_email()
  {
    return stringField("main_contact_email", "");
  }
  
  public StringPrefField company_name()
  {
    return stringField("company_name", "");
  }
  
  public StringPrefField driver_name()
  {
    return stringField("driver_name", "");
  }
  
  public StringPrefField driver_lname()
  {
    return stringField("driver_lname", "");
  }
  
  public FloatPrefField saldo()
  {
    // saldo is a float with default 0.0F; reading it while a value of another type sits under
    // "saldo" throws ClassCastException.
    return floatField("saldo", 0.0F);
  }
  
  public BooleanPrefField accepted_app_conditions()
  {
    return booleanField("accepted_app_conditions", false);
  }
  
  public BooleanPrefField taxiid_netwerk()
  {
    return booleanField("taxiid_netwerk", false);
  }
  
  public StringPrefField main_logo_url()
  {
    return stringField("main_logo_url", "");
  }
  
  public StringPrefField tab_logo_text()
  {
    return stringField("tab_logo_text", "");
  }
  
  public StringPrefField countryName()
  {
    // The key keeps its camelCase spelling, which the editor's countryName method also uses.
    return stringField("countryName", "");
  }
  
  /**
   * Collects changes for the Driver file. Each field method returns a field typed by this editor,
   * so a put call hands the editor back for the next change.
   */
  public static final class DriverEditor_
    extends EditorHelper<DriverEditor_>
  {
    
    /**
     * Package-private, so code outside this package obtains an editor only through edit().
     */
    DriverEditor_(SharedPreferences preferences)
    {
      super(preferences);
    }
    
    public IntPrefEditorField<DriverEditor_> driver_id()
    {
      // Writes under "driver_id" as an int, the type the reader's intField expects.
      return intField("driver_id");
    }
    
    public IntPrefEditorField<DriverEditor_> company_id()
    {
      return intField("company_id");
    }
    
    public IntPrefEditorField<DriverEditor_> foreign_driver_id()
    {
      return intField("foreign_driver_id");
    }
    
    public StringPrefEditorField<DriverEditor_> status()
    {
      return stringField("status");
    }
    
    public StringPrefEditorField<DriverEditor_> driver_type()
    {
      return stringField("driver_type");
    }
    
    public StringPrefEditorField<DriverEditor_> pasnummer()
    {
      return stringField("pasnummer");
    }
    
    public StringPrefEditorField<DriverEditor_> aanhef()
    {
      return stringField("aanhef");
    }
    
    public BooleanPrefEditorField<DriverEditor_> stropdas()
    {
      // stropdas is written as a boolean to match booleanField on the reading side.
      return booleanField("stropdas");
    }
    
    public StringPrefEditorField<DriverEditor_> name()
    {
      return stringField("name");
    }
    
    public StringPrefEditorField<DriverEditor_> lname()
    {
      return stringField("lname");
    }
    
    public StringPrefEditorField<DriverEditor_> telefoon()
    {
      return stringField("telefoon");
    }
    
    public StringPrefEditorField<DriverEditor_> email()
    {
      return stringField("email");
    }
    
    public StringPrefEditorField<DriverEditor_> rijbewijsnr()
    {
      return stringField("rijbewijsnr");
    }
    
    public StringPrefEditorField<DriverEditor_> bsn()
    {
      return stringField("bsn");
    }
    
    public StringPrefEditorField<DriverEditor_> geb_datum()
    {
      return stringField("geb_datum");
    }
    
    public StringPrefEditorField<DriverEditor_> account_status()
    {
      return stringField("account_status");
    }
    
    public StringPrefEditorField<DriverEditor_> address()
    {
      return stringField("address");
    }
    
    public StringPrefEditorField<DriverEditor_> postcode()
    {
      return stringField("postcode");
    }
    
    public StringPrefEditorField<DriverEditor_> city()
    {
      return stringField("city");
    }
    
    public StringPrefEditorField<DriverEditor_> tel_status()
    {
      return stringField("tel_status");
    }
    
    public StringPrefEditorField<DriverEditor_> tel_validate_code()
    {
      // tel_validate_code is written as a string, unlike the boolean tel_validate_code_status key
      // below it.
      return stringField("tel_validate_code");
    }
    
    public BooleanPrefEditorField<DriverEditor_> tel_validate_code_status()
    {
      return booleanField("tel_validate_code_status");
    }
    
    public StringPrefEditorField<DriverEditor_> email_status()
    {
      return stringField("email_status");
    }
    
    public BooleanPrefEditorField<DriverEditor_> reminder_email()
    {
      return booleanField("reminder_email");
    }
    
    public BooleanPrefEditorField<DriverEditor_> reminder_email2()
    {
      return booleanField("reminder_email2");
    }
    
    public StringPrefEditorField<DriverEditor_> datum_created()
    {
      return stringField("datum_created");
    }
    
    public IntPrefEditorField<DriverEditor_> lang_id()
    {
      return intField("lang_id");
    }
    
    public BooleanPrefEditorField<DriverEditor_> license_blocked()
    {
      return booleanField("license_blocked");
    }
    
    public BooleanPrefEditorField<DriverEditor_> hidden()
    {
      return booleanField("hidden");
    }
    
    public IntPrefEditorField<DriverEditor_> centrale_id()
    {
      // centrale_id is written as an int; storing it as a string would make the reader throw.
      return intField("centrale_id");
    }
    
    public StringPrefEditorField<DriverEditor_> main_contact_email()
    {
      return stringField("main_contact_email");
    }
    
    public StringPrefEditorField<DriverEditor_> company_name()
    {
      return stringField("company_name");
    }
    
    public StringPrefEditorField<DriverEditor_> driver_name()
    {
      return stringField("driver_name");
    }
    
    public StringPrefEditorField<DriverEditor_> driver_lname()
    {
      return stringField("driver_lname");
    }
    
    public FloatPrefEditorField<DriverEditor_> saldo()
    {
      // saldo is written through floatField, matching the float reader and its 0.0F default.
      return floatField("saldo");
    }
    
    public BooleanPrefEditorField<DriverEditor_> accepted_app_conditions()
    {
      return booleanField("accepted_app_conditions");
    }
    
    public BooleanPrefEditorField<DriverEditor_> taxiid_netwerk()
    {
      return booleanField("taxiid_netwerk");
    }
    
    public StringPrefEditorField<DriverEditor_> main_logo_url()
    {
      return stringField("main_logo_url");
    }
    
    public StringPrefEditorField<DriverEditor_> tab_logo_text()
    {
      return stringField("tab_logo_text");
    }
    
    public StringPrefEditorField<DriverEditor_> countryName()
    {
      // Uses the same "countryName" key as the reader, so the spelling must change in both places
      // together.
      return stringField("countryName");
    }
  }
  
}
