/*
 * Holds named int constants from 2131492864 to 2131492943, each static and final. Eight fields are
 * blank finals filled in the static block, so unlike the inline ones they are not compile-time
 * constants. They are read from this class at run time instead of being copied into callers, and
 * they cannot serve as switch case labels.
 */
package app.resources;

public final class StringIds
{
    /**
     * The static block sets this to 2131492864, the lowest value in the class. PleaseWait gets the
     * next number, 2131492865, so the inline fields start at 2131492866.
     */
    public static final int CancelText;

    public static final int PleaseWait;

    public static final int abc_action_bar_home_description = 2131492866;

    public static final int abc_action_bar_up_description = 2131492867;

    public static final int abc_action_menu_overflow_description = 2131492868;

    public static final int abc_action_mode_done = 2131492869;

    public static final int abc_activity_chooser_view_see_all = 2131492870;

    public static final int abc_activitychooserview_choose_application = 2131492871;

    public static final int abc_capital_off = 2131492872;

    public static final int abc_capital_on = 2131492873;

    /**
     * The run skips from abc_capital_on at 2131492873 to 2131492884 here, leaving ten numbers
     * unused by any field.
     */
    public static final int abc_search_hint = 2131492884;

    public static final int abc_searchview_description_clear = 2131492885;

    public static final int abc_searchview_description_query = 2131492886;

    public static final int abc_searchview_description_search = 2131492887;

    public static final int abc_searchview_description_submit = 2131492888;

    public static final int abc_searchview_description_voice = 2131492889;

    public static final int abc_shareactionprovider_share_with = 2131492890;

    public static final int abc_shareactionprovider_share_with_application = 2131492891;

    public static final int abc_toolbar_collapse_description = 2131492892;

    public static final int app_name = 2131492894;

    public static final int description_fingerprint_icon = 2131492917;

    public static final int enter_pin_button_lable = 2131492918;

    /**
     * The five fingerprint fields are assigned 2131492920 through 2131492924 in the static block.
     * They fill part of the gap between enter_pin_button_lable at 2131492918 and
     * noFingerPrintFoundAlertMessage at 2131492932.
     */
    public static final int fingerPrintAuthFail;

    public static final int fingerPrintAuthSuccess;

    public static final int fingerprint_dialog_message;

    public static final int fingerprint_dialog_title;

    public static final int fingerprint_hint;

    public static final int noFingerPrintFoundAlertMessage = 2131492932;

    public static final int noFingerPrintFoundTitle = 2131492933;

    public static final int pin_hint = 2131492934;

    public static final int search_menu_title = 2131492936;

    public static final int select_dialog_message = 2131492937;

    public static final int select_dialog_title = 2131492938;

    public static final int select_dialog_title_otp = 2131492939;

    public static final int status_bar_notification_info_overflow = 2131492940;

    public static final int submit_text = 2131492941;

    /**
     * Given 2131492942 in the static block, one below userpin_dialog_title's inline 2131492943,
     * which is the highest value here.
     */
    public static final int userpin_dialog_message;

    public static final int userpin_dialog_title = 2131492943;

    static {
        // The assignment order here differs from the declaration order. That is harmless because
        // each blank final is written exactly once and nothing reads them during initialization.
        CancelText = 2131492864;
        PleaseWait = 2131492865;
        fingerprint_dialog_title = 2131492923;
        fingerprint_dialog_message = 2131492922;
        fingerprint_hint = 2131492924;
        userpin_dialog_message = 2131492942;
        fingerPrintAuthSuccess = 2131492921;
        fingerPrintAuthFail = 2131492920;
    }
}
