/*
 * Holds named int constants from 2131165184 to 2131165379, declared in ascending order of value
 * with gaps where numbers go unused. Six fields are blank finals given their values in the static
 * block. They are not constant variables, so code in other classes reads them from this class at
 * run time and cannot use them as switch case labels. The inline ones are copied into callers at
 * compile time, so callers must be rebuilt after any change.
 */
package app.resources;

public final class ViewIds
{
    /**
     * Lowest value in the class. ALT through SYM take six consecutive numbers, 2131165184 to
     * 2131165189, and then action0 jumps to 2131165223, leaving the numbers between with no field
     * here.
     */
    public static final int ALT = 2131165184;

    public static final int CTRL = 2131165185;

    public static final int FUNCTION = 2131165186;

    public static final int META = 2131165187;

    public static final int SHIFT = 2131165188;

    public static final int SYM = 2131165189;

    public static final int action0 = 2131165223;

    public static final int action_bar = 2131165224;

    public static final int action_bar_activity_content = 2131165225;

    public static final int action_bar_container = 2131165226;

    public static final int action_bar_root = 2131165227;

    public static final int action_bar_spinner = 2131165228;

    public static final int action_bar_subtitle = 2131165229;

    public static final int action_bar_title = 2131165230;

    public static final int action_container = 2131165231;

    public static final int action_context_bar = 2131165232;

    public static final int action_divider = 2131165233;

    public static final int action_image = 2131165234;

    public static final int action_menu_divider = 2131165235;

    public static final int action_menu_presenter = 2131165236;

    public static final int action_mode_bar = 2131165237;

    public static final int action_mode_bar_stub = 2131165238;

    public static final int action_mode_close_button = 2131165239;

    public static final int action_text = 2131165240;

    public static final int actions = 2131165241;

    public static final int activity_chooser_view_content = 2131165242;

    public static final int add = 2131165243;

    public static final int alertTitle = 2131165246;

    public static final int always = 2131165248;

    public static final int async = 2131165249;

    public static final int beginning = 2131165251;

    public static final int blocking = 2131165252;

    public static final int bottom = 2131165253;

    public static final int buttonPanel = 2131165254;

    public static final int cancel_action = 2131165255;

    /**
     * Blank final set to 2131165256 in the static block, one above cancel_action's 2131165255. The
     * run then skips 2131165257 to 2131165259 before checkbox at 2131165260.
     */
    public static final int cancel_button;

    public static final int checkbox = 2131165260;

    public static final int chronometer = 2131165262;

    public static final int collapseActionView = 2131165265;

    public static final int contentPanel = 2131165267;

    public static final int custom = 2131165268;

    public static final int customPanel = 2131165269;

    public static final int decor_content_parent = 2131165271;

    public static final int default_activity_button = 2131165272;

    /**
     * dialogue_view_message and dialogue_view_title get 2131165274 and 2131165275 from the static
     * block. They sit between default_activity_button at 2131165272 and disableHome at 2131165276.
     */
    public static final int dialogue_view_message;

    public static final int dialogue_view_title;

    public static final int disableHome = 2131165276;

    public static final int edit_query = 2131165277;

    public static final int end = 2131165278;

    public static final int end_padder = 2131165279;

    /**
     * Assigned 2131165280 in the static block, between end_padder at 2131165279 and
     * expand_activities_button at 2131165281.
     */
    public static final int enter_pin_prompt_button;

    public static final int expand_activities_button = 2131165281;

    public static final int expanded_menu = 2131165282;

    public static final int finger_print_view = 2131165286;

    /**
     * fingerprint_icon and fingerprint_status take 2131165287 and 2131165288, right after
     * finger_print_view at 2131165286 and before forever at 2131165289, so the ascending order
     * holds once the static block has run.
     */
    public static final int fingerprint_icon;

    public static final int fingerprint_status;

    public static final int forever = 2131165289;

    public static final int home = 2131165291;

    public static final int homeAsUp = 2131165292;

    public static final int icon = 2131165293;

    public static final int icon_group = 2131165294;

    public static final int ifRoom = 2131165296;

    public static final int image = 2131165297;

    public static final int info = 2131165298;

    public static final int italic = 2131165299;

    public static final int line1 = 2131165302;

    public static final int line3 = 2131165303;

    public static final int listMode = 2131165304;

    public static final int list_item = 2131165305;

    public static final int media_actions = 2131165306;

    public static final int message = 2131165307;

    public static final int middle = 2131165308;

    public static final int multiply = 2131165309;

    public static final int never = 2131165310;

    public static final int none = 2131165311;

    public static final int normal = 2131165312;

    public static final int notification_background = 2131165313;

    public static final int notification_main_column = 2131165314;

    public static final int notification_main_column_container = 2131165315;

    public static final int parentPanel = 2131165318;

    public static final int progress_circular = 2131165319;

    public static final int progress_horizontal = 2131165320;

    public static final int radio = 2131165321;

    public static final int right_icon = 2131165323;

    public static final int right_side = 2131165324;

    public static final int screen = 2131165325;

    public static final int scrollIndicatorDown = 2131165326;

    public static final int scrollIndicatorUp = 2131165327;

    public static final int scrollView = 2131165328;

    public static final int search_badge = 2131165329;

    public static final int search_bar = 2131165330;

    public static final int search_button = 2131165331;

    public static final int search_close_btn = 2131165332;

    public static final int search_edit_frame = 2131165333;

    public static final int search_go_btn = 2131165334;

    public static final int search_mag_icon = 2131165335;

    public static final int search_plate = 2131165336;

    public static final int search_src_text = 2131165337;

    public static final int search_voice_btn = 2131165338;

    public static final int select_dialog_listview = 2131165339;

    public static final int shortcut = 2131165340;

    public static final int showCustom = 2131165341;

    public static final int showHome = 2131165342;

    public static final int showTitle = 2131165343;

    public static final int spacer = 2131165344;

    public static final int split_action_bar = 2131165345;

    public static final int src_atop = 2131165346;

    public static final int src_in = 2131165347;

    public static final int src_over = 2131165348;

    public static final int status_bar_latest_event_content = 2131165351;

    public static final int submenuarrow = 2131165352;

    public static final int submit_area = 2131165353;

    public static final int tabMode = 2131165354;

    /**
     * The jump from tabMode at 2131165354 to text at 2131165363 leaves eight numbers with no
     * field.
     */
    public static final int text = 2131165363;

    public static final int text2 = 2131165364;

    public static final int textSpacerNoButtons = 2131165365;

    public static final int textSpacerNoTitle = 2131165366;

    public static final int time = 2131165367;

    public static final int title = 2131165368;

    public static final int titleDividerNoCustom = 2131165369;

    public static final int title_template = 2131165370;

    public static final int top = 2131165371;

    public static final int topPanel = 2131165372;

    public static final int uniform = 2131165374;

    public static final int up = 2131165375;

    public static final int useLogo = 2131165376;

    public static final int withText = 2131165378;

    /**
     * Highest value in the class.
     */
    public static final int wrap_content = 2131165379;

    static {
        // Each of the six blank finals gets its only assignment here. Leaving a field out or
        // assigning it twice is a compile error, and the order is free because none of them reads
        // another.
        fingerprint_status = 2131165288;
        enter_pin_prompt_button = 2131165280;
        cancel_button = 2131165256;
        fingerprint_icon = 2131165287;
        dialogue_view_title = 2131165275;
        dialogue_view_message = 2131165274;
    }
}
