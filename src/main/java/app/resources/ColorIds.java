/*
 * Holds named int constants from 2130968576 to 2130968686, each static and final, in a class with
 * no methods. Most fields are compile-time constants set inline, so the compiler copies their
 * values into any class that reads them, and changing one means rebuilding those readers. The
 * three fields left blank and set in the static block are not constant variables, so readers fetch
 * them from this class at run time, after it initializes. Across all fields, values rise in
 * declaration order with gaps, and no value appears twice.
 */
package app.resources;

public final class ColorIds
{
    /**
     * Lowest value in the class. From here the numbers climb by one except where entries skip;
     * 2130968581 and 2130968582, for example, belong to no field here.
     */
    public static final int abc_background_cache_hint_selector_material_dark = 2130968576;

    public static final int abc_background_cache_hint_selector_material_light = 2130968577;

    public static final int abc_btn_colored_borderless_text_material = 2130968578;

    public static final int abc_btn_colored_text_material = 2130968579;

    public static final int abc_color_highlight_material = 2130968580;

    /**
     * The run resumes at 2130968583 after abc_color_highlight_material's 2130968580, so a new
     * field placed in this gap must not reuse any value already listed.
     */
    public static final int abc_hint_foreground_material_dark = 2130968583;

    public static final int abc_hint_foreground_material_light = 2130968584;

    public static final int abc_primary_text_disable_only_material_dark = 2130968585;

    public static final int abc_primary_text_disable_only_material_light = 2130968586;

    public static final int abc_primary_text_material_dark = 2130968587;

    public static final int abc_primary_text_material_light = 2130968588;

    public static final int abc_search_url_text = 2130968589;

    public static final int abc_search_url_text_normal = 2130968590;

    public static final int abc_search_url_text_pressed = 2130968591;

    public static final int abc_search_url_text_selected = 2130968592;

    public static final int abc_secondary_text_material_dark = 2130968593;

    public static final int abc_secondary_text_material_light = 2130968594;

    public static final int abc_tint_btn_checkable = 2130968595;

    public static final int abc_tint_default = 2130968596;

    public static final int abc_tint_edittext = 2130968597;

    public static final int abc_tint_seek_thumb = 2130968598;

    public static final int abc_tint_spinner = 2130968599;

    public static final int abc_tint_switch_track = 2130968600;

    /**
     * 2130968601 is skipped between abc_tint_switch_track and this field.
     */
    public static final int accent_material_dark = 2130968602;

    public static final int accent_material_light = 2130968603;

    /**
     * 2130968604 and 2130968605 have no field here.
     */
    public static final int background_floating_material_dark = 2130968606;

    public static final int background_floating_material_light = 2130968607;

    public static final int background_material_dark = 2130968608;

    public static final int background_material_light = 2130968609;

    public static final int border_color = 2130968610;

    public static final int bright_foreground_disabled_material_dark = 2130968611;

    public static final int bright_foreground_disabled_material_light = 2130968612;

    public static final int bright_foreground_inverse_material_dark = 2130968613;

    public static final int bright_foreground_inverse_material_light = 2130968614;

    public static final int bright_foreground_material_dark = 2130968615;

    public static final int bright_foreground_material_light = 2130968616;

    public static final int button_material_dark = 2130968617;

    public static final int button_material_light = 2130968618;

    public static final int colorAccent = 2130968619;

    public static final int colorPrimary = 2130968620;

    public static final int colorPrimaryDark = 2130968621;

    /**
     * The sequence jumps from colorPrimaryDark at 2130968621 to 2130968633, leaving eleven numbers
     * unused by this class.
     */
    public static final int dim_foreground_disabled_material_dark = 2130968633;

    public static final int dim_foreground_disabled_material_light = 2130968634;

    public static final int dim_foreground_material_dark = 2130968635;

    public static final int dim_foreground_material_light = 2130968636;

    public static final int foreground_material_dark = 2130968639;

    public static final int foreground_material_light = 2130968640;

    public static final int green_success_color = 2130968641;

    public static final int highlighted_text_material_dark = 2130968642;

    public static final int highlighted_text_material_light = 2130968643;

    /**
     * Blank final: with no initializer it is not a constant variable, so other classes read it at
     * run time and cannot use it as a switch case label. The static block below must assign it
     * exactly once, or compilation fails.
     */
    public static final int hint_color;

    /**
     * 2130968645 comes right after hint_color's 2130968644, which is set in the static block, so
     * the ascending order holds across inline and block-assigned fields.
     */
    public static final int lightBlue = 2130968645;

    public static final int material_blue_grey_800 = 2130968646;

    public static final int material_blue_grey_900 = 2130968647;

    public static final int material_blue_grey_950 = 2130968648;

    public static final int material_deep_teal_200 = 2130968649;

    public static final int material_deep_teal_500 = 2130968650;

    public static final int material_grey_100 = 2130968651;

    public static final int material_grey_300 = 2130968652;

    public static final int material_grey_50 = 2130968653;

    public static final int material_grey_600 = 2130968654;

    public static final int material_grey_800 = 2130968655;

    public static final int material_grey_850 = 2130968656;

    public static final int material_grey_900 = 2130968657;

    public static final int notification_action_color_filter = 2130968658;

    public static final int notification_icon_bg_color = 2130968659;

    public static final int notification_material_background_media_default_color = 2130968660;

    public static final int primary_dark_material_dark = 2130968661;

    public static final int primary_dark_material_light = 2130968662;

    public static final int primary_material_dark = 2130968663;

    public static final int primary_material_light = 2130968664;

    public static final int primary_text_default_material_dark = 2130968665;

    public static final int primary_text_default_material_light = 2130968666;

    public static final int primary_text_disabled_material_dark = 2130968667;

    public static final int primary_text_disabled_material_light = 2130968668;

    public static final int ripple_material_dark = 2130968669;

    public static final int ripple_material_light = 2130968670;

    public static final int safp_dialog_background = 2130968671;

    public static final int safp_dialog_title_color = 2130968672;

    public static final int secondary_text_default_material_dark = 2130968673;

    public static final int secondary_text_default_material_light = 2130968674;

    public static final int secondary_text_disabled_material_dark = 2130968675;

    public static final int secondary_text_disabled_material_light = 2130968676;

    /**
     * Another blank final. It is filled with 2130968677 in the static block, which sits between
     * secondary_text_disabled_material_light at 2130968676 and switch_thumb_disabled_material_dark
     * at 2130968678.
     */
    public static final int success_color;

    public static final int switch_thumb_disabled_material_dark = 2130968678;

    public static final int switch_thumb_disabled_material_light = 2130968679;

    public static final int switch_thumb_material_dark = 2130968680;

    public static final int switch_thumb_material_light = 2130968681;

    public static final int switch_thumb_normal_material_dark = 2130968682;

    public static final int switch_thumb_normal_material_light = 2130968683;

    public static final int tooltip_background_dark = 2130968684;

    public static final int tooltip_background_light = 2130968685;

    /**
     * Blank final that holds the highest value in the class, 2130968686, once the static block
     * runs.
     */
    public static final int warning_color;

    static {
        // Runs once when the class is initialized. Each line is the only assignment its final
        // field gets, and the order of the three does not matter because none reads another.
        hint_color = 2130968644;
        success_color = 2130968677;
        warning_color = 2130968686;
    }
}
