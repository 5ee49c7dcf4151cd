/*
 * Maps one database row through ORMLite annotations: a generated integer id, an indexed lang
 * column and two plain text columns, tag and value. toString returns value, so a row can be passed
 * to anything that shows objects through their string form. The class also holds a long list of
 * public static final String constants, and each literal is spelled exactly like its constant's
 * name. The constants are static and have no annotation, so ORMLite does not map them to columns;
 * they only give other code fixed, compile-checked names for these strings. ORMLite creates rows
 * through the no-argument constructor and then fills the annotated fields.
 */
package tmc.taxiid.partner.data;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * No tableName is given, so ORMLite derives the table name from the class name. Renaming the class
 * points the mapping at a different table than one that already holds rows under the old name.
 */
@DatabaseTable
public class Lang {

	/**
	 * generatedId makes the database assign this value on insert, so code creating a row should
	 * leave it unset. A Lang built with the constructor and not yet stored holds the int default 0
	 * until ORMLite writes the generated key back after a create.
	 */
	@DatabaseField(generatedId = true)
	public int     id;

	/**
	 * index = true makes ORMLite create an index on this column when it builds the table, so
	 * queries that filter by lang need not scan every row. No field here sets columnName, so each
	 * column is named after its field, and renaming a field breaks reads from an existing table.
	 */
	@DatabaseField(index = true)
	public String  lang;

    /**
     * A plain column with no index and no uniqueness rule. Nothing in this mapping stops two rows
     * from sharing the same lang and tag, so a query on those two columns can return several rows
     * and the caller must choose one.
     */
    @DatabaseField
    public String tag;

    /**
     * This is the text toString returns. It can be null when the stored column is empty, because
     * the field is a plain String with no default.
     */
    @DatabaseField
    public String value;

	/**
	 * ORMLite needs a no-argument constructor to create an instance for each row it reads, before
	 * it sets the annotated fields by reflection. Removing it, or leaving only constructors that
	 * take arguments, makes queries on this table fail at run time.
	 */
	public Lang(){}

    /**
     * Returns value unchanged, not tag or lang. When value is null this returns null, and
     * concatenation such as "x" + row then yields "xnull", because Java turns a null string into
     * the four letters null.
     */
    @Override
    public String toString() {
        return value;
    }

    /**
     * From here to the end of the class, every constant is a compile-time String constant whose
     * literal repeats its name, for example broadcastresult_stop_error holds
     * "broadcastresult_stop_error". The compiler copies such constants into each class that uses
     * them, so a changed literal takes effect there only after those classes are recompiled too.
     */
    public static final String broadcastresult_stop_error = "broadcastresult_stop_error";

    /**
     * message_url and message_url_2 are two separate strings, and the _2 suffix is part of the
     * literal. Strings read at run time from a database or a network match these constants only
     * through equals, because == compares references and only literals share one interned
     * instance.
     */
    public static final String message_url = "message_url";
    public static final String message_url_2 = "message_url_2";
    public static final String personal_message_url = "personal_message_url";
    /**
     * adress_not_found keeps this spelling in its literal, and address_not_found further down is a
     * separate constant with a different literal. The two are not interchangeable, because any
     * comparison uses the exact characters.
     */
    public static final String adress_not_found = "adress_not_found";
    /**
     * Constants with a shared prefix are not always declared together.
     * scherm_instellingen_noodoproep sits here while the other scherm_instellingen_ constants come
     * much later, so search by prefix, not by position, to find every member of a group.
     */
    public static final String scherm_instellingen_noodoproep = "scherm_instellingen_noodoproep";
    public static final String scherm_noodoproep_titel = "scherm_noodoproep_titel";
    public static final String bericht_fout = "bericht_fout";
    /**
     * popup_amount_mandatory and popup_amount_zero further down share a prefix but are separate
     * literals. Removing one does not make code fall back to the other; the compiler reports each
     * missing name.
     */
    public static final String popup_amount_mandatory = "popup_amount_mandatory";
    public static final String popup_coupon_company = "popup_coupon_company";
    public static final String popup_coupon_reden = "popup_coupon_reden";
    /**
     * popup_coupon_amount and popup_coupon_amount_old are distinct strings. Building the second by
     * appending "_old" to the first yields the same text as this constant, so that construction
     * and this declaration must stay in step if either changes.
     */
    public static final String popup_coupon_amount = "popup_coupon_amount";
    public static final String popup_coupon_amount_old = "popup_coupon_amount_old";
    /**
     * The two reden_ constants are the only ones with that prefix in the class, so a name built
     * from "reden_" plus any other suffix matches no constant here.
     */
    public static final String reden_geen = "reden_geen";
    public static final String reden_groupon_actie = "reden_groupon_actie";
    /**
     * opmerking_ritbedrag and rit_opgeslagen stand alone, and neither shares a full prefix with
     * another constant, so renaming them affects no group.
     */
    public static final String opmerking_ritbedrag = "opmerking_ritbedrag";
    public static final String rit_opgeslagen = "rit_opgeslagen";

    /**
     * The message_ block pairs title, subtitle and tto with _2 variants, but message_text has no
     * _2 partner. Appending "_2" to message_text gives message_text_2, which no constant in this
     * class spells.
     */
    public static final String message_text = "message_text";
    public static final String message_title = "message_title";
    public static final String message_title_2 = "message_title_2";
    public static final String message_subtitle = "message_subtitle";
    public static final String message_subtitle_2 = "message_subtitle_2";
    public static final String message_tto = "message_tto";
    public static final String message_tto_2 = "message_tto_2";


    /**
     * All three _depricated constants keep that exact spelling inside their literals. Changing the
     * spelling in only the name or only the literal makes them disagree, and changing both changes
     * the string that other code receives.
     */
    public static final String message_text_depricated = "message_text_depricated";
    public static final String message_title_depricated = "message_title_depricated";
    public static final String message_subtitle_depricated = "message_subtitle_depricated";

    /**
     * message_tto_text, message_tto and message_tto_2 are three different literals. An equals test
     * against one does not match the others, even though message_tto is the start of
     * message_tto_text.
     */
    public static final String message_tto_text = "message_tto_text";

    /**
     * tto_newrit_notification is the only constant starting with tto_, apart from the message_tto_
     * family above, whose prefix is different.
     */
    public static final String tto_newrit_notification = "tto_newrit_notification";

    /**
     * message_newride_timeout and its _title partner differ only by that suffix. The same pattern
     * of a base name with a _title partner recurs in many groups below.
     */
    public static final String message_newride_timeout = "message_newride_timeout";
    public static final String message_newride_timeout_title = "message_newride_timeout_title";

    /**
     * The tracktrace pair follows the message_title_ and message_subtitle_ prefixes used by the
     * base and _2 constants above, so swapping the prefix of one gives the other.
     */
    public static final String message_title_tracktrace = "message_title_tracktrace";
    public static final String message_subtitle_tracktrace = "message_subtitle_tracktrace";

    /**
     * Swapping the prefix of message_title_update_available gives
     * message_subtitle_update_available, but message_update_text uses a different shape and cannot
     * be reached that way.
     */
    public static final String message_title_update_available = "message_title_update_available";
    public static final String message_subtitle_update_available = "message_subtitle_update_available";
    public static final String message_update_text = "message_update_text";

    /**
     * center_address_title is the only constant with the center_ prefix.
     */
    public static final String center_address_title = "center_address_title";

    /**
     * The broadcast_ group is arranged by step. Steps 1 and 2 each have a title and a subtext,
     * step 3 splits title, subtext and button into _positive and _negative, and only steps 2 and 3
     * have a button constant. For example, "broadcast_button_step" + 2 gives
     * broadcast_button_step2, which exists, but the same expression with 1 gives
     * broadcast_button_step1, which is not declared. broadcast_button_positive and
     * broadcast_button_negative have no step number at all.
     */
    public static final String broadcast_button_positive = "broadcast_button_positive";
    public static final String broadcast_button_negative = "broadcast_button_negative";
    public static final String broadcast_title_step1 = "broadcast_title_step1";
    public static final String broadcast_title_step2 = "broadcast_title_step2";
    public static final String broadcast_title_step3_positive = "broadcast_title_step3_positive";
    public static final String broadcast_title_step3_negative = "broadcast_title_step3_negative";
    public static final String broadcast_subtext_step1 = "broadcast_subtext_step1";
    public static final String broadcast_subtext_step2 = "broadcast_subtext_step2";
    public static final String broadcast_subtext_step3_positive = "broadcast_subtext_step3_positive";
    public static final String broadcast_subtext_step3_negative = "broadcast_subtext_step3_negative";
    public static final String broadcast_button_step2 = "broadcast_button_step2";
    public static final String broadcast_button_step3_positive = "broadcast_button_step3_positive";
    public static final String broadcast_button_step3_negative = "broadcast_button_step3_negative";

    /**
     * click_teamview_to_select, and use_droppin_to_select further down, share only the ending
     * _to_select, so they are separate strings with no common prefix.
     */
    public static final String click_teamview_to_select = "click_teamview_to_select";

    public static final String rit_offer_denied_title = "rit_offer_denied_title";

    /**
     * Although the name ends in _url, the literal holds only the constant's own name, like every
     * other constant here, and contains no address.
     */
    public static final String token_forgotten_url = "token_forgotten_url";
    /**
     * popup_klantintaxi and its _title partner follow the base-plus-_title pattern used across the
     * class.
     */
    public static final String popup_klantintaxi = "popup_klantintaxi";
    public static final String popup_klantintaxi_title = "popup_klantintaxi_title";

    public static final String use_droppin_to_select = "use_droppin_to_select";
    /**
     * zakelijke_website and eigen_mobiele_website_btn do not share a prefix, so they belong to no
     * group that a prefix search would find together.
     */
    public static final String zakelijke_website = "zakelijke_website";
    public static final String eigen_mobiele_website_btn = "eigen_mobiele_website_btn";

    /**
     * ritdetails_passagier_tel has no scherm_ prefix, so it is not part of the scherm_ritdetails_
     * block near the end, which holds scherm_ritdetails_telefoonnummer as a different literal.
     */
    public static final String ritdetails_passagier_tel = "ritdetails_passagier_tel";
    /**
     * drap_to_move_pin keeps this spelling in both name and literal, so any string compared with
     * it must match the same characters.
     */
    public static final String drap_to_move_pin = "drap_to_move_pin";
    public static final String use_pin_text = "use_pin_text";

    /**
     * The four constants here and the one just below spell their names in several ways.
     * scherm_favorites_adres_no_content and scherm_adress_favoriet_no_content are two different
     * literals, not aliases of each other.
     */
    public static final String favorieten_adressen = "favorieten_adressen";
    public static final String favorieten_chauffeurs = "favorieten_chauffeurs";
    public static final String scherm_favorites_no_content = "scherm_favorites_no_content";
    public static final String scherm_favorites_adres_no_content = "scherm_favorites_adres_no_content";

    public static final String scherm_adress_favoriet_no_content = "scherm_adress_favoriet_no_content";

    /**
     * notification_ring through the class in several sub-prefixes: notification_ride_accepted
     * here, notification_status_ and notification_text_ series, and notification_driver_ pairs.
     * Each is a separate literal.
     */
    public static final String notification_ride_accepted = "notification_ride_accepted";

    /**
     * pull_and_refresh and release_and_refresh are a pair of separate literals, and button_refresh
     * just below is a third string unrelated to both.
     */
    public static final String pull_and_refresh = "pull_and_refresh";
    public static final String release_and_refresh = "release_and_refresh";

    public static final String button_refresh = "button_refresh";

    public static final String select_car_accept_button = "select_car_accept_button";

    /**
     * The settings_ constants are separate strings. settings_header_1 and settings_header_2 are
     * declared individually rather than generated from a count, so a third header needs its own
     * settings_header_3 declaration here.
     */
    public static final String settings_teamview = "settings_teamview";
    public static final String settings_teamview_weergave = "settings_teamview_weergave";
    public static final String settings_kaart = "settings_kaart";
    public static final String settings_voorkeuze_plaats = "settings_voorkeuze_plaats";
    public static final String settings_lijst = "settings_lijst";
    public static final String settings_taal = "settings_taal";
    public static final String settings_kenteken = "settings_kenteken";
    public static final String settings_feedback = "settings_feedback";
    public static final String settings_versie = "settings_versie";
    public static final String settings_header_1 = "settings_header_1";
    public static final String settings_header_2 = "settings_header_2";

    public static final String geen_teamview_leden = "geen_teamview_leden";
    /**
     * The six button_rit_overzicht_ constants share one prefix. A name built from that prefix plus
     * a suffix matches a constant only for the six suffixes declared here.
     */
    public static final String button_rit_overzicht_navigeervertrek = "button_rit_overzicht_navigeervertrek";
    public static final String button_rit_overzicht_navigeeraankomst = "button_rit_overzicht_navigeeraankomst";
    public static final String button_rit_overzicht_annuleer = "button_rit_overzicht_annuleer";
    public static final String button_rit_overzicht_ritdetails = "button_rit_overzicht_ritdetails";
    public static final String button_rit_overzicht_klantgegevens = "button_rit_overzicht_klantgegevens";
    public static final String button_rit_overzicht_bestemming = "button_rit_overzicht_bestemming";

    /**
     * Five rides_filter_ constants are declared. rides_filter_todo and rides_filter_todo_2 are two
     * literals, so code picking one by appending "_2" must start from exactly rides_filter_todo.
     */
    public static final String rides_filter_operator = "rides_filter_operator";
    public static final String rides_filter_todo = "rides_filter_todo";
    public static final String rides_filter_todo_2 = "rides_filter_todo_2";
    public static final String rides_filter_send = "rides_filter_send";
    public static final String rides_filter_completed = "rides_filter_completed";

    /**
     * All ten popup_noodoproep_ constants sit together here. scherm_noodoproep_titel and
     * scherm_instellingen_noodoproep sit near the top, and error_message_noodoproep_verlopen sits
     * in the error block, so the word appears under several prefixes.
     */
    public static final String popup_noodoproep = "popup_noodoproep";
    public static final String popup_noodoproep_vraag = "popup_noodoproep_vraag";
    public static final String popup_noodoproep_vraag_title = "popup_noodoproep_vraag_title";
    public static final String popup_noodoproep_button_1 = "popup_noodoproep_button_1";
    public static final String popup_noodoproep_button_2 = "popup_noodoproep_button_2";
    public static final String popup_noodoproep_button_bellen = "popup_noodoproep_button_bellen";
    public static final String popup_noodoproep_button_pan = "popup_noodoproep_button_pan";
    public static final String popup_noodoproep_stoppen = "popup_noodoproep_stoppen";
    public static final String popup_noodoproep_stoppen_title = "popup_noodoproep_stoppen_title";
    public static final String popup_noodoproep_title = "popup_noodoproep_title";

    /**
     * invoice_filename, select_debtor and passenger_invoice_description below share no prefix with
     * each other, so they form no group.
     */
    public static final String invoice_filename = "invoice_filename";
    public static final String select_debtor = "select_debtor";
    public static final String alert_call = "alert_call";
    public static final String dispatch_required = "dispatch_required";
    /**
     * completion_error_title_1 and completion_error_text_1 carry a _1 suffix, and no _2 version of
     * either is declared.
     */
    public static final String completion_error_title_1 = "completion_error_title_1";
    public static final String completion_error_text_1 = "completion_error_text_1";

    public static final String passenger_invoice_description = "passenger_invoice_description";

    /**
     * The four offer_result_ constants end in accepted, missed, rit_canceled and forced. Building
     * the name from the suffix canceled gives offer_result_canceled, which does not match
     * offer_result_rit_canceled.
     */
    public static final String offer_result_accepted = "offer_result_accepted";
    public static final String offer_result_missed = "offer_result_missed";
    public static final String offer_result_rit_canceled = "offer_result_rit_canceled";
    public static final String offer_result_forced = "offer_result_forced";

    /**
     * notification_status_client_pickup sits apart from the ten other notification_status_
     * constants further down. All eleven turn up together only in a search by prefix.
     */
    public static final String notification_status_client_pickup = "notification_status_client_pickup";


    /**
     * The main_button_subtext_ series has nine suffixes and the main_button_text_ series has ten;
     * only the text series has offline. With the suffix "offline", "main_button_text_" + suffix
     * matches main_button_text_offline, while "main_button_subtext_" + suffix gives a string no
     * constant here spells.
     */
    public static final String main_button_subtext_pre_matching = "main_button_subtext_pre_matching";
    public static final String main_button_subtext_ritactief = "main_button_subtext_ritactief";
    public static final String main_button_subtext_occupied = "main_button_subtext_occupied";
    public static final String main_button_subtext_free = "main_button_subtext_free";
    public static final String main_button_subtext_no_connection = "main_button_subtext_no_connection";
    public static final String main_button_subtext_ritaccept = "main_button_subtext_ritaccept";
    public static final String main_button_subtext_no_saldo = "main_button_subtext_no_saldo";
    public static final String main_button_subtext_gps_off = "main_button_subtext_gps_off";
    public static final String main_button_subtext_no_internet = "main_button_subtext_no_internet";
    public static final String main_button_text_pre_matching = "main_button_text_pre_matching";
    public static final String main_button_text_ritactief = "main_button_text_ritactief";
    public static final String main_button_text_occupied = "main_button_text_occupied";
    public static final String main_button_text_free = "main_button_text_free";
    public static final String main_button_text_no_connection = "main_button_text_no_connection";
    public static final String main_button_text_ritaccept = "main_button_text_ritaccept";
    public static final String main_button_text_no_saldo = "main_button_text_no_saldo";
    public static final String main_button_text_offline = "main_button_text_offline";
    public static final String main_button_text_gps_off = "main_button_text_gps_off";
    public static final String main_button_text_no_internet = "main_button_text_no_internet";
    /**
     * The notification_status_ suffixes do not line up one to one with the main_button_ ones. This
     * series uses accepted, active and accepting where the main button series uses ritaccept and
     * ritactief, and it has offline, like main_button_text_ but unlike main_button_subtext_.
     */
    public static final String notification_status_free= "notification_status_free";
    public static final String notification_status_occupied= "notification_status_occupied";
    public static final String notification_status_pre_matching= "notification_status_pre_matching";
    public static final String notification_status_accepted= "notification_status_accepted";
    public static final String notification_status_active= "notification_status_active";
    public static final String notification_status_accepting= "notification_status_accepting";
    public static final String notification_status_no_saldo= "notification_status_no_saldo";
    public static final String notification_status_offline= "notification_status_offline";
    public static final String notification_status_gps_off= "notification_status_gps_off";
    public static final String notification_status_no_internet= "notification_status_no_internet";
    /**
     * alert_cancel is one of several alert_ constants spread through the class, alongside
     * alert_call above and the alert_callclient_ pair, alert_yes, alert_no, alert_generic_title
     * and alert_ok later on.
     */
    public static final String alert_cancel= "alert_cancel";
    public static final String rit_finished_completed= "rit_finished_completed";
    /**
     * notification_text_nocarfound and notification_text_nodriver_found differ in underscore
     * placement as well as wording. Each literal matches only its own spelling.
     */
    public static final String notification_text_nocarfound= "notification_text_nocarfound";
    public static final String notification_text_nodriver_found= "notification_text_nodriver_found";
    public static final String error_fatal= "error_fatal";
    /**
     * btn_back and lbl_back are two different strings that share only the ending _back.
     */
    public static final String btn_back= "btn_back";
    public static final String lbl_back= "lbl_back";
    public static final String notification_text_login_failed= "notification_text_login_failed";
    /**
     * The two notification_driver_ constants end in voertuig and titel. They do not follow the
     * _title suffix used by the login_info and pick_vehicle_info pairs just below.
     */
    public static final String notification_driver_voertuig= "notification_driver_voertuig";
    public static final String notification_driver_titel= "notification_driver_titel";
    public static final String login_info_title= "login_info_title";
    public static final String login_info= "login_info";
    public static final String pick_vehicle_info_title= "pick_vehicle_info_title";
    public static final String pick_vehicle_info= "pick_vehicle_info";

    /**
     * The five pickuptime_ constants differ only in their number. A name built as "pickuptime_" +
     * n + "_text" matches a constant only when n is 15, 20, 30, 40 or 50. For example, n = 25
     * gives pickuptime_25_text, which no constant here spells.
     */
    public static final String pickuptime_15_text= "pickuptime_15_text";
    public static final String pickuptime_20_text= "pickuptime_20_text";
    public static final String pickuptime_30_text= "pickuptime_30_text";
    public static final String pickuptime_40_text= "pickuptime_40_text";
    public static final String pickuptime_50_text= "pickuptime_50_text";

    public static final String ride_offer_title= "ride_offer_title";

    /**
     * maand_1 is the only constant with the maand_ prefix. A name built from that prefix and any
     * number other than 1 matches nothing in this class.
     */
    public static final String maand_1= "maand_1";
    public static final String last_updated= "last_updated";

    /**
     * scherm_inloggen_registreer_button sits apart from the other scherm_inloggen_ constants
     * further down, including scherm_inloggen_registreer_tekst, which is a separate literal.
     */
    public static final String scherm_inloggen_registreer_button= "scherm_inloggen_registreer_button";

    /**
     * login_inputtekst and button_login_inputtekst are separate literals, as are login_helptekst
     * and scherm_inloggen_helptekst further down.
     */
    public static final String login_titel= "login_titel";
    public static final String login_inputtekst= "login_inputtekst";
    public static final String button_login_inputtekst= "button_login_inputtekst";
    public static final String login_helptekst= "login_helptekst";
    public static final String btn_yes= "btn_yes";
    public static final String rit_geannuleerd_uitvoerend= "rit_geannuleerd_uitvoerend";
    public static final String combinatie_rit= "combinatie_rit";
    /**
     * ride_vehicle_type_car and ride_vehicle_type_bus are the only two ride_vehicle_type_
     * constants. ride_vehicle_capacity_metric below has a different prefix.
     */
    public static final String ride_vehicle_type_car= "ride_vehicle_type_car";
    public static final String ride_vehicle_type_bus= "ride_vehicle_type_bus";
    public static final String rit_beschikbaar_titel= "rit_beschikbaar_titel";
    public static final String ride_detail_teamview_member_name= "ride_detail_teamview_member_name";
    /**
     * over, like every name here, is its own literal. An equals comparison with it matches any
     * string that is exactly those four letters, whatever its source.
     */
    public static final String over= "over";


    /**
     * The constants from here through cancel_dispatchoverview_title are written final static
     * instead of static final. Java treats both modifier orders the same, so they behave exactly
     * like the rest, compile-time inlining included. Note that scherm_op_rekening2_geldig joins 2
     * directly to rekening, while the later scherm_op_rekening_ constants use an underscore.
     */
    public final static String scherm_op_rekening2_geldig = "scherm_op_rekening2_geldig";

    /**
     * The five betaalwijze_ constants are separate from the ten scherm_ritten_payment_method_
     * constants near the end, which are a different set of literals.
     */
    public final static String betaalwijze_oprekening = "betaalwijze_oprekening";
    public final static String betaalwijze_creditcard = "betaalwijze_creditcard";
    public final static String betaalwijze_contant = "betaalwijze_contant";
    public final static String betaalwijze_debit_card = "betaalwijze_debit_card";
    public final static String betaalwijze_online_betalen = "betaalwijze_online_betalen";

    /**
     * alert_callclient_question and alert_callclient_title form a question-and-title pair.
     * cancel_dispatchoverview_title has no base partner declared.
     */
    public final static String alert_callclient_question = "alert_callclient_question";
    public final static String alert_callclient_title = "alert_callclient_title";
    public final static String cancel_dispatchoverview_title = "cancel_dispatchoverview_title";

    /**
     * The tab_ constants are spread out: tab_ritten and tab_setting here, tab_teamview and
     * tab_status a little below.
     */
    public static final String tab_ritten = "tab_ritten";
    public static final String tab_setting = "tab_setting";
    public static final String overzicht_filterbystatus = "overzicht_filterbystatus";
    public static final String overzicht_norides_text = "overzicht_norides_text";
    /**
     * The download_ group has six progress_ states: complete, paused, waiting, running, failed and
     * queue. "download_progress_" + "queued" gives a name with no constant, because the declared
     * literal ends in queue. download_button_contnue keeps that spelling in its literal.
     */
    public static final String download_start_text = "download_start_text";
    public static final String download_pause_text = "download_pause_text";
    public static final String download_progress_complete = "download_progress_complete";
    public static final String download_progress_paused = "download_progress_paused";
    public static final String download_progress_waiting = "download_progress_waiting";
    public static final String download_progress_running = "download_progress_running";
    public static final String download_progress_failed = "download_progress_failed";
    public static final String download_progress_queue = "download_progress_queue";
    public static final String download_button_text = "download_button_text";
    public static final String download_button_contnue = "download_button_contnue";
    public static final String tab_teamview = "tab_teamview";
    public static final String teamview_title = "teamview_title";
    public static final String teamview_city_title = "teamview_city_title";
    public static final String teamview_street_title = "teamview_street_title";
    public static final String tab_status = "tab_status";
    /**
     * popup_gps_disabled comes with _title, _settings and _cancel partners, all four separate
     * literals.
     */
    public static final String popup_gps_disabled = "popup_gps_disabled";
    public static final String popup_gps_disabled_title = "popup_gps_disabled_title";
    public static final String popup_gps_disabled_settings = "popup_gps_disabled_settings";
    public static final String popup_gps_disabled_cancel = "popup_gps_disabled_cancel";
    public static final String popup_amount_zero = "popup_amount_zero";
    public static final String arrival_prefix = "arrival_prefix";
    public static final String departure_prefix = "departure_prefix";
    /**
     * The two coupon_input_ labels are separate from the popup_coupon_ constants near the top,
     * which use a different prefix.
     */
    public static final String coupon_input_code_label = "coupon_input_code_label";
    public static final String coupon_input_amount_label = "coupon_input_amount_label";
    public static final String ride_vehicle_capacity_metric = "ride_vehicle_capacity_metric";
    /**
     * Four map_filter_ constants are declared, ending in all, beschikbaar, online and favorieten.
     */
    public static final String map_filter_all = "map_filter_all";
    public static final String map_filter_beschikbaar = "map_filter_beschikbaar";
    public static final String map_filter_online = "map_filter_online";
    public static final String map_filter_favorieten = "map_filter_favorieten";
    /**
     * The teamview_message_popup_error_ trio ends in title, text and ok. The invalidinput_ trio at
     * the end of the class uses the same three endings, so changing one ending in only one trio
     * breaks that symmetry.
     */
    public static final String teamview_message_title = "teamview_message_title";
    public static final String teamview_message_send = "teamview_message_send";
    public static final String teamview_message_history_title = "teamview_message_history_title";
    public static final String teamview_message_intro = "teamview_message_intro";
    public static final String teamview_message_count_prefix = "teamview_message_count_prefix";
    public static final String teamview_message_popup_error_title = "teamview_message_popup_error_title";
    public static final String teamview_message_popup_error_text = "teamview_message_popup_error_text";
    public static final String teamview_message_popup_error_ok = "teamview_message_popup_error_ok";
    /**
     * The four teamview_street_number_popup_ constants end in title, message, accept and cancel.
     */
    public static final String teamview_street_number_popup_title = "teamview_street_number_popup_title";
    public static final String teamview_street_number_popup_message = "teamview_street_number_popup_message";
    public static final String teamview_street_number_popup_accept = "teamview_street_number_popup_accept";
    public static final String teamview_street_number_popup_cancel = "teamview_street_number_popup_cancel";
    /**
     * The eight summary_ constants are a different set from the four scherm_summary_ constants
     * near the end. summary_onbekend_destiny has no counterpart there.
     */
    public static final String summary_start = "summary_start";
    public static final String summary_end = "summary_end";
    public static final String summary_distance = "summary_distance";
    public static final String summary_duration = "summary_duration";
    public static final String summary_amount = "summary_amount";
    public static final String summary_payment = "summary_payment";
    public static final String summary_calculation = "summary_calculation";
    public static final String summary_onbekend_destiny = "summary_onbekend_destiny";
    public static final String language_long = "language_long";
    public static final String teamview_dispatch = "teamview_dispatch";

    public static final String overzicht_24hrs = "overzicht_24hrs";
    public static final String overzicht_24hrs_todo = "overzicht_24hrs_todo";
    public static final String overzicht_24hrs_completed = "overzicht_24hrs_completed";
    public static final String overzicht_24hrs_canceled = "overzicht_24hrs_canceled";
    public static final String overzicht_24hrs_refused = "overzicht_24hrs_refused";
    public static final String overzicht_rest = "overzicht_rest";
    public static final String overzicht_rest_todo = "overzicht_rest_todo";
    public static final String overzicht_rest_completed = "overzicht_rest_completed";
    public static final String overzicht_rest_canceled = "overzicht_rest_canceled";
    /**
     * Both teamview_favorite_ and teamview_favoriet_ appear as prefixes. They are different
     * strings, so a prefix search for one misses the constants spelled the other way.
     */
    public static final String teamview_favorite_status_normal_barbutton = "teamview_favorite_status_normal_barbutton";
    public static final String teamview_favorite_status_edit_barbutton = "teamview_favorite_status_edit_barbutton";
    public static final String teamview_favoriet_edit_barbutton = "teamview_favoriet_edit_barbutton";
    public static final String teamview_favoritedetail_address_name_placeholder = "teamview_favoritedetail_address_name_placeholder";
    public static final String teamview_favoriet_all_barbutton = "teamview_favoriet_all_barbutton";
    /**
     * manual_dispatch and automatic_dispatch_in share only the word dispatch.
     * dispatchview_automatic_dispatch further down is another separate literal.
     */
    public static final String manual_dispatch = "manual_dispatch";
    public static final String automatic_dispatch_in = "automatic_dispatch_in";
    /**
     * The three agenda_rideagenda constants extend one base name with _desc and _dispatch_ride.
     */
    public static final String agenda_rideagenda = "agenda_rideagenda";
    public static final String agenda_rideagenda_desc = "agenda_rideagenda_desc";
    public static final String agenda_rideagenda_dispatch_ride = "agenda_rideagenda_dispatch_ride";
    public static final String type_title = "type_title";
    public static final String title_favorite_hint = "title_favorite_hint";
    /**
     * Twenty error_message_ constants follow. Some names look close but hold different literals:
     * error_message_nocars versus error_message_cars, error_message_nogps versus
     * error_message_gps_missing, and error_message_tokenexpired versus error_message_invalidtoken.
     * error_dispatch and successful_dispatch after the block do not share the prefix.
     */
    public static final String error_message_driver_missing = "error_message_driver_missing";
    public static final String error_message_car_missing = "error_message_car_missing";
    public static final String error_message_rit_missing = "error_message_rit_missing";
    public static final String error_message_tokenexpired = "error_message_tokenexpired";
    public static final String error_message_token_connection = "error_message_token_connection";
    public static final String error_message_token_not_found = "error_message_token_not_found";
    public static final String error_message_companyblocked = "error_message_companyblocked";
    public static final String error_message_driverblocked = "error_message_driverblocked";
    public static final String error_message_noconnection = "error_message_noconnection";
    public static final String error_message_nogps = "error_message_nogps";
    public static final String error_message_gps_missing = "error_message_gps_missing";
    public static final String error_message_taalbestand = "error_message_taalbestand";
    public static final String error_message_nocars = "error_message_nocars";
    public static final String error_message_could_not_find_taxi = "error_message_could_not_find_taxi";
    public static final String error_message_invalidtoken = "error_message_invalidtoken";
    public static final String error_message_licentieblocked = "error_message_licentieblocked";
    public static final String error_message_adress = "error_message_adress";
    public static final String error_message_onbekend = "error_message_onbekend";
    public static final String error_message_cars = "error_message_cars";
    public static final String error_message_noodoproep_verlopen = "error_message_noodoproep_verlopen";
    public static final String error_dispatch = "error_dispatch";
    public static final String successful_dispatch = "successful_dispatch";
    public static final String lbl_black = "lbl_black";
    public static final String rit_afronden = "rit_afronden";


    /**
     * The three new_ride_ hints for city, street and housenr have driver_operator_dispatch_rit
     * declared between them, a constant with an unrelated prefix.
     */
    public static final String new_ride_city_hint = "new_ride_city_hint";
    public static final String driver_operator_dispatch_rit = "driver_operator_dispatch_rit";
    public static final String new_ride_street_hint = "new_ride_street_hint";
    public static final String new_ride_housenr_hint = "new_ride_housenr_hint";
    /**
     * address_not_found is separate from adress_not_found near the top. The two literals differ by
     * one letter.
     */
    public static final String address_not_found = "address_not_found";
    public static final String no_messages = "no_messages";
    /**
     * Eleven action_options_ constants follow, including both change_driver and change_driver_2,
     * and both call_dispatcher and bel_dispatcher as different strings. The four action_history_
     * constants after them use a separate prefix.
     */
    public static final String action_options_cancel = "action_options_cancel";
    public static final String action_options_contactmetklant = "action_options_contactmetklant";
    public static final String action_options_call_dispatcher = "action_options_call_dispatcher";
    public static final String action_options_call_customer = "action_options_call_customer";
    public static final String action_options_call_driver = "action_options_call_driver";
    public static final String action_options_account = "action_options_account";
    public static final String action_options_wijzigpickuptijd = "action_options_wijzigpickuptijd";
    public static final String action_options_change_driver = "action_options_change_driver";
    public static final String action_options_change_driver_2 = "action_options_change_driver_2";
    public static final String action_options_more = "action_options_more";
    public static final String action_options_bel_dispatcher = "action_options_bel_dispatcher";
    public static final String action_history_activateride = "action_history_activateride";
    public static final String action_history_resenddispatch = "action_history_resenddispatch";
    public static final String action_history_changestatus = "action_history_changestatus";
    public static final String action_history_changed = "action_history_changed";

    /**
     * Four overzicht_filter_ states here have both a _select and a _text constant. The extra
     * states further down have only _text or no suffix, so a name built with _select for those
     * matches nothing.
     */
    public static final String overzicht_filter_todo_select = "overzicht_filter_todo_select";
    public static final String overzicht_filter_completed_select = "overzicht_filter_completed_select";
    public static final String overzicht_filter_canceled_select = "overzicht_filter_canceled_select";
    public static final String overzicht_filter_refused_select = "overzicht_filter_refused_select";
    public static final String overzicht_filter_refused_text = "overzicht_filter_refused_text";
    public static final String overzicht_filter_canceled_text = "overzicht_filter_canceled_text";
    public static final String overzicht_filter_completed_text = "overzicht_filter_completed_text";
    public static final String overzicht_filter_todo_text = "overzicht_filter_todo_text";
    /**
     * The five popup_annuleren_ constants end in titel, subtitel, text, button_1 and button_2.
     */
    public static final String popup_annuleren_titel = "popup_annuleren_titel";
    public static final String popup_annuleren_subtitel = "popup_annuleren_subtitel";
    public static final String popup_annuleren_text = "popup_annuleren_text";
    public static final String popup_annuleren_button_1 = "popup_annuleren_button_1";
    public static final String popup_annuleren_button_2 = "popup_annuleren_button_2";

    /**
     * Each of the three popup_call_ roles has exactly a title and a text constant.
     */
    public static final String popup_call_driver_title = "popup_call_driver_title";
    public static final String popup_call_driver_text = "popup_call_driver_text";
    public static final String popup_call_customer_title = "popup_call_customer_title";
    public static final String popup_call_customer_text = "popup_call_customer_text";
    public static final String popup_call_dispatcher_title = "popup_call_dispatcher_title";
    public static final String popup_call_dispatcher_text = "popup_call_dispatcher_text";

    public static final String popup_change_driver_title = "popup_change_driver_title";
    public static final String popup_change_driver_text = "popup_change_driver_text";

    /**
     * popup_button_1 and popup_button_2 carry no popup name in between, unlike the numbered
     * buttons of popup_annuleren_ and popup_noodoproep_.
     */
    public static final String popup_button_1 = "popup_button_1";
    public static final String popup_button_2 = "popup_button_2";
    public static final String popup_afsluiten_confirm = "popup_afsluiten_confirm";
    public static final String popup_afsluiten_confirm_title = "popup_afsluiten_confirm_title";
    /**
     * validate_phone_info and its _title partner follow the base-plus-_title pattern.
     */
    public static final String validate_phone_info = "validate_phone_info";
    public static final String validate_phone_info_title = "validate_phone_info_title";
    public static final String partnerapp_expired_subject = "partnerapp_expired_subject";

    /**
     * scherm_instellingen_uitloggen and the logout_confirm pair below it are three of the
     * scherm_instellingen_ constants. The rest of that prefix is declared further down.
     */
    public static final String scherm_instellingen_uitloggen = "scherm_instellingen_uitloggen";
    public static final String scherm_instellingen_logout_confirm_title = "scherm_instellingen_logout_confirm_title";
    public static final String scherm_instellingen_logout_confirm_body = "scherm_instellingen_logout_confirm_body";

    public static final String scherm_homeadres_titel = "scherm_homeadres_titel";
    public static final String tv_zoeken = "tv_zoeken";

    /**
     * The schermritten_ constants join scherm to ritten with no underscore, so they fall outside
     * the scherm_ritten_ prefix used near the end.
     */
    public static final String tv_address = "tv_address";
    public static final String schermritten_confirm_arrived_title = "schermritten_confirm_arrived_title";
    public static final String schermritten_confirm_arriving = "schermritten_confirm_arriving";
    public static final String schermritten_confirm_arrived = "schermritten_confirm_arrived";
    public static final String schermritten_confirm_arriving_title = "schermritten_confirm_arriving_title";
    /**
     * tv_last_addressen and tv_last_adressen just below differ by one letter and are two separate
     * literals.
     */
    public static final String tv_last_addressen = "tv_last_addressen";
    public static final String scherm_instellingen_teamviewbericht = "scherm_instellingen_teamviewbericht";

    public static final String tv_recent = "tv_recent";
    public static final String tv_businesscustomers = "tv_businesscustomers";
    public static final String tv_favoriten = "tv_favoriten";
    public static final String tv_last_adressen = "tv_last_adressen";
    public static final String tv_last_plaatsen = "tv_last_plaatsen";
    public static final String tv_current_location = "tv_current_location";
    public static final String no_home_address = "no_home_address";


    public static final String scherm_instellingen_chauffeur = "scherm_instellingen_chauffeur";
    public static final String scherm_instellingen_voertuig = "scherm_instellingen_voertuig";

    /**
     * gps_setting_ has a title and three levels, optimal, high and low, each with a _txt partner.
     * Appending "_txt" to any of those three level names gives a declared constant, but appending
     * it to gps_setting_title does not.
     */
    public static final String gps_setting_title = "gps_setting_title";
    public static final String gps_setting_optimal = "gps_setting_optimal";
    public static final String gps_setting_high = "gps_setting_high";
    public static final String gps_setting_low = "gps_setting_low";
    public static final String gps_setting_optimal_txt = "gps_setting_optimal_txt";
    public static final String gps_setting_high_txt = "gps_setting_high_txt";
    public static final String gps_setting_low_txt = "gps_setting_low_txt";

    public static final String loginview_token_label = "loginview_token_label";
    public static final String loginview_token_accepted = "loginview_token_accepted";

    /**
     * The three favourite_popup_leave_without_saving constants spell favourite with ou, unlike the
     * favorites and favoriet names elsewhere.
     */
    public static final String favourite_popup_leave_without_saving_ok = "favourite_popup_leave_without_saving_ok";
    public static final String favourite_popup_leave_without_saving_no = "favourite_popup_leave_without_saving_no";
    public static final String favourite_popup_leave_without_saving = "favourite_popup_leave_without_saving";

    /**
     * The four popup_bevestigen_aangekomen constants use _title and numbered _button_ suffixes on
     * one base name.
     */
    public static final String popup_bevestigen_aangekomen = "popup_bevestigen_aangekomen";
    public static final String popup_bevestigen_aangekomen_title = "popup_bevestigen_aangekomen_title";
    public static final String popup_bevestigen_aangekomen_button_1 = "popup_bevestigen_aangekomen_button_1";
    public static final String popup_bevestigen_aangekomen_button_2 = "popup_bevestigen_aangekomen_button_2";
    public static final String popup_bellen = "popup_bellen";

    /**
     * alert_yes and alert_no are separate from btn_yes further up. No btn_no is declared.
     */
    public static final String alert_yes = "alert_yes";
    public static final String alert_no = "alert_no";
    public static final String driver_wintax = "driver_wintax";
    public static final String driver_drivertv_accepted = "driver_drivertv_accepted";

    /**
     * add_to_favorites here and remove_from_favorites further down are a pair split across the
     * class.
     */
    public static final String add_to_favorites = "add_to_favorites";
    public static final String alert_generic_title = "alert_generic_title";
    public static final String alert_ok = "alert_ok";
    public static final String b2bdashboard = "b2bdashboard";
    public static final String berichten_rit_om = "berichten_rit_om";
    public static final String berichten_rit_van = "berichten_rit_van";
    public static final String change_time_error = "change_time_error";
    public static final String change_time_error_passed = "change_time_error_passed";
    public static final String dialog_next = "dialog_next";
    public static final String dialog_prev = "dialog_prev";

    /**
     * Twenty-four dispatchview_ constants follow. For the vehicle types,
     * "dispatchview_vehicletype_" + n + "persons" matches a constant only for n of 4, 6 or 8; n =
     * 5 gives dispatchview_vehicletype_5persons, which is not declared.
     */
    public static final String dispatchview_automatic_dispatch = "dispatchview_automatic_dispatch";
    public static final String dispatchview_callback = "dispatchview_callback";
    public static final String dispatchview_callback_label = "dispatchview_callback_label";
    public static final String dispatchview_customer_input_placeholder = "dispatchview_customer_input_placeholder";
    public static final String dispatchview_customer_label = "dispatchview_customer_label";
    public static final String dispatchview_date_label = "dispatchview_date_label";
    public static final String dispatchview_date_no_value = "dispatchview_date_no_value";
    public static final String dispatchview_debiteur_label = "dispatchview_debiteur_label";
    public static final String dispatchview_dispatch_button = "dispatchview_dispatch_button";
    public static final String dispatchview_dispatch_button_new = "dispatchview_dispatch_button_new";
    public static final String dispatchview_dispatch_intro_text = "dispatchview_dispatch_intro_text";
    public static final String dispatchview_dispatch_later = "dispatchview_dispatch_later";
    public static final String dispatchview_dispatch_to_self = "dispatchview_dispatch_to_self";
    public static final String dispatchview_loading_taxis = "dispatchview_loading_taxis";
    public static final String dispatchview_mijn_teamview_contacten = "dispatchview_mijn_teamview_contacten";
    public static final String dispatchview_no_taxis_nearby = "dispatchview_no_taxis_nearby";
    public static final String dispatchview_remark_placeholder = "dispatchview_remark_placeholder";
    public static final String dispatchview_switch_show_list = "dispatchview_switch_show_list";
    public static final String dispatchview_switch_show_map = "dispatchview_switch_show_map";
    public static final String dispatchview_time_now = "dispatchview_time_now";
    public static final String dispatchview_vehicletype_4persons = "dispatchview_vehicletype_4persons";
    public static final String dispatchview_vehicletype_6persons = "dispatchview_vehicletype_6persons";
    public static final String dispatchview_vehicletype_8persons = "dispatchview_vehicletype_8persons";
    public static final String dispatchview_vehicletype_label = "dispatchview_vehicletype_label";

    /**
     * driver_getresereringen and driver_getreserveringen differ by one letter and hold different
     * literals, so each matches only its own spelling.
     */
    public static final String driver_dynamic_teamview = "driver_dynamic_teamview";
    public static final String driver_getresereringen = "driver_getresereringen";
    public static final String driver_getreserveringen = "driver_getreserveringen";
    public static final String driver_klant_rit_canceled_rematch = "driver_klant_rit_canceled_rematch";
    public static final String driver_messages_click = "driver_messages_click";
    public static final String driver_offer_canceled = "driver_offer_canceled";
    public static final String driver_requesttocall = "driver_requesttocall";
    public static final String driver_rit_canceled_match_specific_app = "driver_rit_canceled_match_specific_app";
    public static final String driver_rit_completed_delayed = "driver_rit_completed_delayed";
    public static final String email_afroep_subject = "email_afroep_subject";
    public static final String email_status_transfer = "email_status_transfer";
    public static final String factuur_select_cost_calc = "factuur_select_cost_calc";
    public static final String home_home_address_prefix = "home_home_address_prefix";
    public static final String home_no_home_address = "home_no_home_address";
    public static final String huisnummer_geweigerd = "huisnummer_geweigerd";
    public static final String huisnummer_geweigerd_ok = "huisnummer_geweigerd_ok";
    public static final String kaart_niet_beschikbaar = "kaart_niet_beschikbaar";
    public static final String klant_rit_centrale_accepted_app = "klant_rit_centrale_accepted_app";
    public static final String locatie_bepaling = "locatie_bepaling";
    public static final String message_logout = "message_logout";
    public static final String no_search_results = "no_search_results";
    public static final String operator_dispatch_newrit = "operator_dispatch_newrit";

    /**
     * These overzicht_filter_ names do not all follow one suffix rule. arrived and matching have
     * both a bare and a _text constant, while waiting is paired with waiting_for_time_text. For
     * example, "overzicht_filter_waiting" + "_text" gives a name no constant here spells.
     */
    public static final String overzicht_filter_accepted_text = "overzicht_filter_accepted_text";
    public static final String overzicht_filter_active_text = "overzicht_filter_active_text";
    public static final String overzicht_filter_arrived = "overzicht_filter_arrived";
    public static final String overzicht_filter_arrived_text = "overzicht_filter_arrived_text";
    public static final String overzicht_filter_client_pickup_text = "overzicht_filter_client_pickup_text";
    public static final String overzicht_filter_matched_text = "overzicht_filter_matched_text";
    public static final String overzicht_filter_matching = "overzicht_filter_matching";
    public static final String overzicht_filter_matching_text = "overzicht_filter_matching_text";
    public static final String overzicht_filter_started_text = "overzicht_filter_started_text";
    public static final String overzicht_filter_waiting = "overzicht_filter_waiting";
    public static final String overzicht_filter_waiting_for_time_text = "overzicht_filter_waiting_for_time_text";
    public static final String overzicht_norides_title = "overzicht_norides_title";

    public static final String readmore = "readmore";
    public static final String remove_from_favorites = "remove_from_favorites";
    public static final String ride_assigned_title = "ride_assigned_title";
    public static final String ride_offer_canceled_title = "ride_offer_canceled_title";
    public static final String ritagenda_favorite_failed = "ritagenda_favorite_failed";
    public static final String ritoverzicht_no_rides = "ritoverzicht_no_rides";
    public static final String scherm_amount_optional = "scherm_amount_optional";
    public static final String scherm_heatmap_titel = "scherm_heatmap_titel";
    public static final String scherm_home_favoriet_adres_message = "scherm_home_favoriet_adres_message";

    /**
     * The six scherm_inloggen_ constants here, plus scherm_inloggen_registreer_button near the
     * top, make up all seven with that prefix.
     */
    public static final String scherm_inloggen_helptekst = "scherm_inloggen_helptekst";
    public static final String scherm_inloggen_registreer_tekst = "scherm_inloggen_registreer_tekst";
    public static final String scherm_inloggen_submit = "scherm_inloggen_submit";
    public static final String scherm_inloggen_titel = "scherm_inloggen_titel";
    public static final String scherm_inloggen_tokeninvoeren = "scherm_inloggen_tokeninvoeren";
    public static final String scherm_inloggen_tokenvergeten_button = "scherm_inloggen_tokenvergeten_button";

    /**
     * Nine more scherm_instellingen_ constants are declared here, adding to the ones scattered
     * earlier in the class.
     */
    public static final String scherm_instellingen_afsluiten = "scherm_instellingen_afsluiten";
    public static final String scherm_instellingen_favorite_address = "scherm_instellingen_favorite_address";
    public static final String scherm_instellingen_favorite_drivers = "scherm_instellingen_favorite_drivers";
    public static final String scherm_instellingen_heatmap = "scherm_instellingen_heatmap";
    public static final String scherm_instellingen_help = "scherm_instellingen_help";
    public static final String scherm_instellingen_instellingen = "scherm_instellingen_instellingen";
    public static final String scherm_instellingen_laden = "scherm_instellingen_laden";
    public static final String scherm_instellingen_location = "scherm_instellingen_location";
    public static final String scherm_instellingen_titel = "scherm_instellingen_titel";

    public static final String scherm_laden_loading = "scherm_laden_loading";
    public static final String scherm_laden_selectcar = "scherm_laden_selectcar";
    public static final String scherm_map_title = "scherm_map_title";

    /**
     * scherm_mijnlocatie_tab_ is numbered 1 to 3, so "scherm_mijnlocatie_tab_" + 4 gives an
     * undeclared name.
     */
    public static final String scherm_mijnlocatie_helptekst = "scherm_mijnlocatie_helptekst";
    public static final String scherm_mijnlocatie_status_bezet = "scherm_mijnlocatie_status_bezet";
    public static final String scherm_mijnlocatie_status_tekst = "scherm_mijnlocatie_status_tekst";
    public static final String scherm_mijnlocatie_status_vrij = "scherm_mijnlocatie_status_vrij";
    public static final String scherm_mijnlocatie_tab_1 = "scherm_mijnlocatie_tab_1";
    public static final String scherm_mijnlocatie_tab_2 = "scherm_mijnlocatie_tab_2";
    public static final String scherm_mijnlocatie_tab_3 = "scherm_mijnlocatie_tab_3";
    public static final String scherm_mijnlocatie_titel = "scherm_mijnlocatie_titel";

    public static final String scherm_new_ride = "scherm_new_ride";
    public static final String scherm_new_ride_no_remark = "scherm_new_ride_no_remark";

    /**
     * The five scherm_op_rekening_ constants use underscores throughout, unlike
     * scherm_op_rekening2_geldig further up.
     */
    public static final String scherm_op_rekening_button_1 = "scherm_op_rekening_button_1";
    public static final String scherm_op_rekening_invoer_1 = "scherm_op_rekening_invoer_1";
    public static final String scherm_op_rekening_invoer_2 = "scherm_op_rekening_invoer_2";
    public static final String scherm_op_rekening_subtitel = "scherm_op_rekening_subtitel";
    public static final String scherm_op_rekening_titel = "scherm_op_rekening_titel";

    /**
     * scherm_opgeventijd_button_ runs from 1 to 4, so any number outside that range builds a name
     * with no constant.
     */
    public static final String scherm_opgeventijd_button_1 = "scherm_opgeventijd_button_1";
    public static final String scherm_opgeventijd_button_2 = "scherm_opgeventijd_button_2";
    public static final String scherm_opgeventijd_button_3 = "scherm_opgeventijd_button_3";
    public static final String scherm_opgeventijd_button_4 = "scherm_opgeventijd_button_4";
    public static final String scherm_opgeventijd_titel = "scherm_opgeventijd_titel";

    public static final String scherm_overzicht_reserveringen_geen_ritten = "scherm_overzicht_reserveringen_geen_ritten";
    public static final String scherm_overzicht_reserveringen_titel = "scherm_overzicht_reserveringen_titel";

    /**
     * Twenty-two scherm_ritdetails_ constants follow. There is scherm_ritdetails_aantal and a
     * separate aantal_1, and button_1 exists while button_2 appears only as button_2_tekst and
     * button_2_titel, with no bare button_2.
     */
    public static final String scherm_ritdetails_aantal = "scherm_ritdetails_aantal";
    public static final String scherm_ritdetails_aantal_1 = "scherm_ritdetails_aantal_1";
    public static final String scherm_ritdetails_berekening = "scherm_ritdetails_berekening";
    public static final String scherm_ritdetails_bestemming = "scherm_ritdetails_bestemming";
    public static final String scherm_ritdetails_bestemming_adres = "scherm_ritdetails_bestemming_adres";
    public static final String scherm_ritdetails_bestemming_plaats = "scherm_ritdetails_bestemming_plaats";
    public static final String scherm_ritdetails_betaling = "scherm_ritdetails_betaling";
    public static final String scherm_ritdetails_button_1 = "scherm_ritdetails_button_1";
    public static final String scherm_ritdetails_button_2_tekst = "scherm_ritdetails_button_2_tekst";
    public static final String scherm_ritdetails_button_2_titel = "scherm_ritdetails_button_2_titel";
    public static final String scherm_ritdetails_combinatie_rit_id = "scherm_ritdetails_combinatie_rit_id";
    public static final String scherm_ritdetails_contactpersonen = "scherm_ritdetails_contactpersonen";
    public static final String scherm_ritdetails_debiteur = "scherm_ritdetails_debiteur";
    public static final String scherm_ritdetails_dispatcher_name = "scherm_ritdetails_dispatcher_name";
    public static final String scherm_ritdetails_dispatcher_phone_number = "scherm_ritdetails_dispatcher_phone_number";
    public static final String scherm_ritdetails_opmerking = "scherm_ritdetails_opmerking";
    public static final String scherm_ritdetails_rit_id = "scherm_ritdetails_rit_id";
    public static final String scherm_ritdetails_ritstatus = "scherm_ritdetails_ritstatus";
    public static final String scherm_ritdetails_telefoonnummer = "scherm_ritdetails_telefoonnummer";
    public static final String scherm_ritdetails_type = "scherm_ritdetails_type";
    public static final String scherm_ritdetails_vertrek = "scherm_ritdetails_vertrek";
    public static final String scherm_ritdetails_vluchtnummer = "scherm_ritdetails_vluchtnummer";

    /**
     * scherm_ritmenu_button_ is numbered 1 to 4 alongside a single titel constant.
     */
    public static final String scherm_ritmenu_button_1 = "scherm_ritmenu_button_1";
    public static final String scherm_ritmenu_button_2 = "scherm_ritmenu_button_2";
    public static final String scherm_ritmenu_button_3 = "scherm_ritmenu_button_3";
    public static final String scherm_ritmenu_button_4 = "scherm_ritmenu_button_4";
    public static final String scherm_ritmenu_titel = "scherm_ritmenu_titel";

    /**
     * The scherm_ritten_ block holds aankomstadres and arrivaladres as separate literals, and four
     * calculation_method_ endings, fixed, meter, unknown and vast.
     */
    public static final String scherm_ritten_aankomstadres = "scherm_ritten_aankomstadres";
    public static final String scherm_ritten_arrivaladres = "scherm_ritten_arrivaladres";
    public static final String scherm_ritten_calculation_method_fixed = "scherm_ritten_calculation_method_fixed";
    public static final String scherm_ritten_calculation_method_meter = "scherm_ritten_calculation_method_meter";
    public static final String scherm_ritten_calculation_method_unknown = "scherm_ritten_calculation_method_unknown";
    public static final String scherm_ritten_calculation_method_vast = "scherm_ritten_calculation_method_vast";
    public static final String scherm_ritten_opmerking = "scherm_ritten_opmerking";
    /**
     * Ten payment_method_ endings are declared, including both op_rekening and oprekening, which
     * are different literals.
     */
    public static final String scherm_ritten_payment_method_contant = "scherm_ritten_payment_method_contant";
    public static final String scherm_ritten_payment_method_creditcard = "scherm_ritten_payment_method_creditcard";
    public static final String scherm_ritten_payment_method_ideal = "scherm_ritten_payment_method_ideal";
    public static final String scherm_ritten_payment_method_op_rekening = "scherm_ritten_payment_method_op_rekening";
    public static final String scherm_ritten_payment_method_oprekening = "scherm_ritten_payment_method_oprekening";
    public static final String scherm_ritten_payment_method_pin = "scherm_ritten_payment_method_pin";
    public static final String scherm_ritten_payment_method_reedsbetaald = "scherm_ritten_payment_method_reedsbetaald";
    public static final String scherm_ritten_payment_method_rekening_cc = "scherm_ritten_payment_method_rekening_cc";
    public static final String scherm_ritten_payment_method_taxi = "scherm_ritten_payment_method_taxi";
    public static final String scherm_ritten_payment_method_unknown = "scherm_ritten_payment_method_unknown";
    public static final String scherm_ritten_status = "scherm_ritten_status";
    public static final String scherm_ritten_submitbutton_1 = "scherm_ritten_submitbutton_1";
    public static final String scherm_ritten_submitbutton_2 = "scherm_ritten_submitbutton_2";
    public static final String scherm_ritten_subtitel = "scherm_ritten_subtitel";
    public static final String scherm_ritten_tijd_helptekst = "scherm_ritten_tijd_helptekst";
    public static final String scherm_ritten_tijd_helptekst_minuten = "scherm_ritten_tijd_helptekst_minuten";
    /**
     * scherm_ritten_type_ ends in an underscore with nothing after it. "scherm_ritten_type_" + ""
     * yields exactly this literal, while any non-empty suffix yields a constant only if it appears
     * among the type_ names below.
     */
    public static final String scherm_ritten_type_ = "scherm_ritten_type_";
    public static final String scherm_ritten_type_app = "scherm_ritten_type_app";
    public static final String scherm_ritten_type_b2bdashboard = "scherm_ritten_type_b2bdashboard";
    public static final String scherm_ritten_type_bestel = "scherm_ritten_type_bestel";
    public static final String scherm_ritten_type_butler = "scherm_ritten_type_butler";
    public static final String scherm_ritten_type_connexxion = "scherm_ritten_type_connexxion";
    public static final String scherm_ritten_type_datacom = "scherm_ritten_type_datacom";
    public static final String scherm_ritten_type_externe_ritagenda = "scherm_ritten_type_externe_ritagenda";
    public static final String scherm_ritten_type_hollandairporttaxi = "scherm_ritten_type_hollandairporttaxi";
    public static final String scherm_ritten_type_internet_boeking = "scherm_ritten_type_internet_boeking";
    public static final String scherm_ritten_type_koppeling = "scherm_ritten_type_koppeling";
    public static final String scherm_ritten_type_lastminuteschipholtaxi = "scherm_ritten_type_lastminuteschipholtaxi";
    public static final String scherm_ritten_type_mobiele_internet_boeking = "scherm_ritten_type_mobiele_internet_boeking";
    public static final String scherm_ritten_type_ritagenda = "scherm_ritten_type_ritagenda";
    public static final String scherm_ritten_type_schipholtaxi = "scherm_ritten_type_schipholtaxi";
    public static final String scherm_ritten_type_taxiid = "scherm_ritten_type_taxiid";
    public static final String scherm_ritten_type_taxiidmobiel = "scherm_ritten_type_taxiidmobiel";
    public static final String scherm_ritten_type_taxinl = "scherm_ritten_type_taxinl";
    public static final String scherm_ritten_type_teamview = "scherm_ritten_type_teamview";
    public static final String scherm_ritten_type_tto = "scherm_ritten_type_tto";
    public static final String scherm_ritten_type_vaste_klant = "scherm_ritten_type_vaste_klant";
    public static final String scherm_ritten_type_zakelijk = "scherm_ritten_type_zakelijk";
    /**
     * scherm_ritten_unknown, scherm_ritten_payment_method_unknown and
     * scherm_ritten_calculation_method_unknown are three different unknown strings.
     */
    public static final String scherm_ritten_unknown = "scherm_ritten_unknown";
    public static final String scherm_ritten_vertrekadres = "scherm_ritten_vertrekadres";
    public static final String scherm_ritten_vertrekdatum = "scherm_ritten_vertrekdatum";

    /**
     * scherm_summary_ has hour, km, min and title, and shares no literal with the summary_
     * constants earlier.
     */
    public static final String scherm_summary_hour = "scherm_summary_hour";
    public static final String scherm_summary_km = "scherm_summary_km";
    public static final String scherm_summary_min = "scherm_summary_min";
    public static final String scherm_summary_title = "scherm_summary_title";
    public static final String scherm_taal_titel = "scherm_taal_titel";
    public static final String scherm_taxiid_titel = "scherm_taxiid_titel";
    public static final String scherm_vaste_klant_no_content = "scherm_vaste_klant_no_content";
    public static final String scherm_voertuig_titel = "scherm_voertuig_titel";
    public static final String select_a_cab = "select_a_cab";

    /**
     * teamview_favorite_header_text uses the favorite spelling, one of the two teamview_ favourite
     * spellings in this class.
     */
    public static final String teamview_favorite_header_text = "teamview_favorite_header_text";
    /**
     * The invalidinput_ trio mirrors the popup_error_ trio with ok, text and title.
     * teamview_message_popup_send ends the class as a standalone constant under the same prefix.
     */
    public static final String teamview_message_popup_invalidinput_ok = "teamview_message_popup_invalidinput_ok";
    public static final String teamview_message_popup_invalidinput_text = "teamview_message_popup_invalidinput_text";
    public static final String teamview_message_popup_invalidinput_title = "teamview_message_popup_invalidinput_title";
    public static final String teamview_message_popup_send = "teamview_message_popup_send";
}
