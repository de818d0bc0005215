/*
 * Holds integer identifiers as public static final int fields, with no methods. Names follow
 * case-sensitive character order (digits, then uppercase, then underscore, then lowercase), and
 * values rise with that order, though gaps are common and one pair is declared out of sequence.
 * All but two fields are compile-time constants set inline. The other two are blank finals
 * assigned in the static block at the end, which changes how callers compile against them and when
 * the class gets initialized.
 */
package app.resources;

/**
 * Final, so it cannot be subclassed; it has no state beyond these constants, and callers read them
 * statically.
 */
public final class ViewIds {
    /**
     * Inline constant: the compiler copies this value into each class that uses it, so editing it
     * here has no effect on those callers until they are recompiled too.
     */
    public static final int accessibility_action_clickable_span = 2131361804;

    /**
     * Suffixes sort as strings, not numbers: _1 (2131361806) is followed by _10 through _19
     * (2131361807 to 2131361816) and only then by _2 (2131361817), with the values keeping that
     * order.
     */
    public static final int accessibility_custom_action_0 = 2131361805;
    public static final int accessibility_custom_action_1 = 2131361806;
    public static final int accessibility_custom_action_10 = 2131361807;
    public static final int accessibility_custom_action_11 = 2131361808;
    public static final int accessibility_custom_action_12 = 2131361809;
    public static final int accessibility_custom_action_13 = 2131361810;
    public static final int accessibility_custom_action_14 = 2131361811;
    public static final int accessibility_custom_action_15 = 2131361812;
    public static final int accessibility_custom_action_16 = 2131361813;
    public static final int accessibility_custom_action_17 = 2131361814;
    public static final int accessibility_custom_action_18 = 2131361815;
    public static final int accessibility_custom_action_19 = 2131361816;
    public static final int accessibility_custom_action_2 = 2131361817;
    public static final int accessibility_custom_action_20 = 2131361818;
    public static final int accessibility_custom_action_21 = 2131361819;
    public static final int accessibility_custom_action_22 = 2131361820;
    public static final int accessibility_custom_action_23 = 2131361821;
    public static final int accessibility_custom_action_24 = 2131361822;
    public static final int accessibility_custom_action_25 = 2131361823;
    public static final int accessibility_custom_action_26 = 2131361824;
    public static final int accessibility_custom_action_27 = 2131361825;
    public static final int accessibility_custom_action_28 = 2131361826;
    public static final int accessibility_custom_action_29 = 2131361827;
    /**
     * _3 comes after _29, and _31 comes before _4, again following the string order of the suffix.
     */
    public static final int accessibility_custom_action_3 = 2131361828;
    public static final int accessibility_custom_action_30 = 2131361829;
    public static final int accessibility_custom_action_31 = 2131361830;
    public static final int accessibility_custom_action_4 = 2131361831;
    public static final int accessibility_custom_action_5 = 2131361832;
    public static final int accessibility_custom_action_6 = 2131361833;
    public static final int accessibility_custom_action_7 = 2131361834;
    public static final int accessibility_custom_action_8 = 2131361835;
    public static final int accessibility_custom_action_9 = 2131361836;
    /**
     * action0 sorts after every accessibility_ name because 't' follows 'c' after the shared "ac",
     * so its value 2131361837 continues right after _9 at 2131361836.
     */
    public static final int action0 = 2131361837;

    /**
     * The action_bar entries run from 2131361838 to 2131361844 with no gap, since no other name
     * here sorts between them.
     */
    public static final int action_bar = 2131361838;
    public static final int action_bar_activity_content = 2131361839;
    public static final int action_bar_container = 2131361840;
    public static final int action_bar_root = 2131361841;
    public static final int action_bar_spinner = 2131361842;
    public static final int action_bar_subtitle = 2131361843;

    public static final int action_bar_title = 2131361844;
    public static final int action_container = 2131361845;
    public static final int action_context_bar = 2131361846;
    public static final int action_divider = 2131361847;
    public static final int action_image = 2131361848;
    public static final int action_menu_divider = 2131361849;
    public static final int action_menu_presenter = 2131361850;
    public static final int action_mode_bar = 2131361851;
    public static final int action_mode_bar_stub = 2131361852;
    public static final int action_mode_close_button = 2131361853;
    /**
     * Values are not always contiguous: action_mode_close_button is 2131361853 and action_text is
     * 2131361855, skipping 2131361854.
     */
    public static final int action_text = 2131361855;

    public static final int actions = 2131361856;
    public static final int activity_chooser_view_content = 2131361857;
    /**
     * add at 2131361874 follows activity_chooser_view_content at 2131361857, one of the larger
     * gaps; no value here is derived from another.
     */
    public static final int add = 2131361874;

    public static final int adjust_height = 2131361876;
    public static final int adjust_width = 2131361877;
    /**
     * alertTitle sorts after adjust_width because 'l' follows 'd', so camelCase and snake_case
     * names share a single ordered sequence.
     */
    public static final int alertTitle = 2131361923;
    public static final int always = 2131361926;
    public static final int async = 2131361950;
    public static final int auto = 2131361951;
    public static final int barrier = 2131361961;
    public static final int beginning = 2131361964;

    public static final int blocking = 2131361965;
    public static final int bottom = 2131361968;
    public static final int browser_actions_header_text = 2131361973;
    public static final int browser_actions_menu_item_icon = 2131361974;
    public static final int browser_actions_menu_item_text = 2131361975;
    public static final int browser_actions_menu_items = 2131361976;
    public static final int browser_actions_menu_view = 2131361977;
    /**
     * buttonPanel (2131362051) follows browser_actions_menu_view (2131361977) because 'u' follows
     * 'r', leaving a gap of 74.
     */
    public static final int buttonPanel = 2131362051;
    public static final int cancel_action = 2131362091;
    public static final int center = 2131362092;

    public static final int checkbox = 2131362097;
    public static final int checked = 2131362098;
    public static final int chronometer = 2131362100;

    /**
     * A shorter prefix sorts first, so content (2131362118) comes just before contentPanel
     * (2131362120).
     */
    public static final int collapseActionView = 2131362105;
    public static final int container = 2131362112;
    public static final int content = 2131362118;
    public static final int contentPanel = 2131362120;
    public static final int coordinator = 2131362127;

    public static final int custom = 2131362132;
    public static final int customPanel = 2131362133;
    public static final int dark = 2131362137;
    public static final int decor_content_parent = 2131362138;
    public static final int default_activity_button = 2131362139;

    public static final int design_bottom_sheet = 2131362140;
    public static final int design_menu_item_action_area = 2131362141;
    public static final int design_menu_item_action_area_stub = 2131362142;
    public static final int design_menu_item_text = 2131362143;
    public static final int design_navigation_view = 2131362144;
    public static final int dialog_button = 2131362146;
    /**
     * disableHome follows dialog_button because 's' follows 'a' at the third letter.
     */
    public static final int disableHome = 2131362149;
    public static final int edit_query = 2131362151;
    public static final int end = 2131362154;

    public static final int end_padder = 2131362155;
    public static final int expand_activities_button = 2131362167;
    public static final int expanded_menu = 2131362168;
    public static final int fill = 2131362172;
    public static final int filled = 2131362175;
    public static final int fixed = 2131362180;

    public static final int forever = 2131362201;
    public static final int ghost_view = 2131362207;

    public static final int gone = 2131362209;
    public static final int group_divider = 2131362215;

    public static final int guideline = 2131362217;

    /**
     * home (2131362225) precedes homeAsUp (2131362226) for the same prefix reason.
     */
    public static final int home = 2131362225;
    public static final int homeAsUp = 2131362226;
    public static final int icon = 2131362236;
    public static final int icon_group = 2131362237;

    public static final int icon_only = 2131362238;
    public static final int ifRoom = 2131362239;
    public static final int image = 2131362240;

    /**
     * Blank final with no initializer on this line; its value comes from the static block below
     * and still fits the ordering, since 2131362245 lies between image (2131362240) and info
     * (2131362281).
     */
    public static final int image_view_crop;
    public static final int info = 2131362281;
    public static final int invisible = 2131362285;
    public static final int italic = 2131362286;

    /**
     * This declaration wraps onto a second line only for length; it is an ordinary inline constant
     * like the rest.
     */
    public static final int item_touch_helper_previous_elevation
            = 2131362290;

    public static final int labeled = 2131362292;
    public static final int largeLabel = 2131362293;
    public static final int layout = 2131362294;
    public static final int left = 2131362306;

    public static final int light = 2131362308;
    public static final int line1 = 2131362309;
    public static final int line3 = 2131362310;
    public static final int linear = 2131362313;

    /**
     * listMode (2131362317) comes before list_item (2131362319) because 'M' sorts before '_'.
     */
    public static final int listMode = 2131362317;
    public static final int list_item = 2131362319;

    public static final int masked = 2131362389;
    public static final int media_actions = 2131362390;

    public static final int message = 2131362398;
    public static final int middle = 2131362400;
    public static final int mini = 2131362401;
    public static final int mtrl_child_content_container = 2131362409;

    public static final int mtrl_internal_children_alpha_tag = 2131362410;

    public static final int multiply = 2131362411;
    public static final int navigation_header_container = 2131362426;

    public static final int never = 2131362428;
    public static final int none = 2131362429;

    public static final int normal = 2131362430;
    public static final int notification_background = 2131362431;
    public static final int notification_main_column = 2131362432;

    public static final int notification_main_column_container
            = 2131362433;
    public static final int off = 2131362434;
    public static final int on = 2131362435;
    public static final int outline = 2131362442;

    public static final int packed = 2131362444;
    public static final int parallax = 2131362446;
    public static final int parent = 2131362447;

    public static final int parentPanel = 2131362448;
    public static final int parent_matrix = 2131362449;
    public static final int percent = 2131362451;

    public static final int pin = 2131362454;
    public static final int progress_circular = 2131362470;

    public static final int progress_horizontal = 2131362471;
    public static final int radio = 2131362472;

    public static final int right = 2131362501;
    public static final int right_icon = 2131362502;
    public static final int right_side = 2131362503;

    public static final int save_non_transition_alpha
            = 2131362532;
    public static final int screen = 2131362537;
    /**
     * scrollIndicatorDown, scrollIndicatorUp, scrollView and scrollable run from 2131362539 to
     * 2131362542, because uppercase 'I' and 'V' sort before lowercase 'a'.
     */
    public static final int scrollIndicatorDown = 2131362539;

    public static final int scrollIndicatorUp = 2131362540;
    public static final int scrollView = 2131362541;
    public static final int scrollable = 2131362542;
    public static final int search_badge = 2131362543;
    public static final int search_bar = 2131362544;
    public static final int search_button = 2131362545;
    public static final int search_close_btn = 2131362546;
    public static final int search_edit_frame = 2131362547;

    public static final int search_go_btn = 2131362548;
    public static final int search_mag_icon = 2131362549;
    public static final int search_plate = 2131362550;
    public static final int search_src_text = 2131362551;
    public static final int search_voice_btn = 2131362552;
    public static final int select_dialog_listview = 2131362576;
    public static final int selected = 2131362577;

    public static final int shortcut = 2131362580;
    public static final int showCustom = 2131362581;
    public static final int showHome = 2131362582;
    public static final int showTitle = 2131362583;
    public static final int smallLabel = 2131362595;
    public static final int snackbar_action = 2131362596;
    public static final int snackbar_text = 2131362597;

    public static final int spacer = 2131362601;
    public static final int split_action_bar = 2131362603;
    public static final int spread = 2131362604;
    public static final int spread_inside = 2131362605;
    public static final int src_atop = 2131362609;

    public static final int src_in = 2131362610;
    public static final int src_over = 2131362611;
    public static final int standard = 2131362612;
    public static final int start = 2131362613;
    public static final int status_bar_latest_event_content = 2131362617;

    public static final int stretch = 2131362620;
    public static final int submenuarrow = 2131362621;

    public static final int submit_area = 2131362622;
    public static final int surface_view = 2131362624;
    public static final int tabMode = 2131362626;
    public static final int tag_accessibility_actions = 2131362630;

    /**
     * The tag_accessibility_ entries from 2131362630 to 2131362633 are contiguous; this wrapped
     * declaration is still an inline constant.
     */
    public static final int tag_accessibility_clickable_spans
            = 2131362631;
    public static final int tag_accessibility_heading = 2131362632;
    public static final int tag_accessibility_pane_title
            = 2131362633;

    public static final int tag_screen_reader_focusable = 2131362637;

    public static final int tag_transition_group = 2131362639;
    public static final int tag_unhandled_key_event_manager
            = 2131362640;
    public static final int tag_unhandled_key_listeners = 2131362641;

    public static final int text = 2131362644;

    /**
     * text2 (2131362645) precedes textSpacerNoButtons (2131362651), which precedes
     * textinput_counter (2131362679): '2' sorts before 'S', and 'S' sorts before 'i'.
     */
    public static final int text2 = 2131362645;
    public static final int textSpacerNoButtons = 2131362651;
    public static final int textSpacerNoTitle = 2131362652;
    public static final int textinput_counter = 2131362679;
    public static final int textinput_error = 2131362680;
    public static final int textinput_helper_text = 2131362681;
    public static final int texture_view = 2131362684;
    public static final int time = 2131362686;
    public static final int title = 2131362687;

    /**
     * titleDividerNoCustom (2131362688) precedes title_template (2131362691) because 'D' sorts
     * before '_'.
     */
    public static final int titleDividerNoCustom = 2131362688;
    public static final int title_template = 2131362691;

    public static final int top = 2131362695;
    public static final int topPanel = 2131362696;
    public static final int touch_outside = 2131362697;
    public static final int transition_current_scene = 2131362698;
    public static final int transition_layout_save = 2131362699;
    public static final int transition_position = 2131362700;
    public static final int transition_scene_layoutid_cache = 2131362701;
    public static final int transition_transform = 2131362702;
    public static final int triangle = 2131362703;
    public static final int unchecked = 2131362740;
    public static final int uniform = 2131362742;
    public static final int unlabeled = 2131362743;

    public static final int up = 2131362744;
    public static final int useLogo = 2131362745;
    public static final int view_offset_helper = 2131362751;

    /**
     * Second blank final; its value 2131362752 sits between view_offset_helper (2131362751) and
     * visible (2131362754).
     */
    public static final int view_overlay;
    public static final int visible = 2131362754;
    /**
     * withText (2131362764) is declared before wide (2131362763), yet wide comes first by both
     * name and value; the declaration order of static constants has no effect on their values or
     * use.
     */
    public static final int withText = 2131362764;
    public static final int wide = 2131362763;
    public static final int wrap = 2131362766;
    public static final int wrap_content = 2131362767;

    // Assigned here rather than inline, so these two are not compile-time constants
    static {
        // Since this is not a constant expression, image_view_crop cannot be a switch case label.
        // Callers read its value at run time instead of inlining it, and that read triggers
        // initialization of this class, which reading the inline constants does not.
        image_view_crop = 2131362245;
        // Each blank final must be assigned exactly once by the end of the block, or compilation
        // fails, so removing this line leaves view_overlay unassigned and breaks the build.
        view_overlay = 2131362752;
    }
}
