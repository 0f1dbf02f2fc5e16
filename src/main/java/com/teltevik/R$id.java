/*
 * Maps view and layout id names to the int ids that Android view and resource calls take, as
 * static final constants with no methods or shared state. Each value is 2131689472 (0x7F0F0000)
 * plus an entry index, so the type byte 0x0F keeps these ids apart from the drawable constants,
 * whose type byte is 0x02, even where entry indexes match. Every field is a compile-time constant
 * that javac inlines into readers, so a number changed here reaches other classes only after they
 * are rebuilt. Entries are grouped in runs that are sometimes alphabetical and sometimes not, so
 * no id can be worked out from its name.
 */
package com.teltevik;

public final class R$id {
    /**
     * Entry 10, inside the run of entries 0 to 12, which holds thirteen names: the action bar and
     * action menu ids, teltevik_asset_info_tag, teltevik_progress_bar_id,
     * teltevik_quickaction_credits_balance, home, item_touch_helper_previous_elevation, the two
     * progress names, split_action_bar and up.
     */
    public static final int progress_horizontal = 2131689482;
    public static final int expand_activities_button = 2131689540;
    public static final int none = 2131689490;
    public static final int teltevik_contextual_asset_view = 2131689587;
    public static final int select_dialog_listview = 2131689579;
    public static final int action_bar_container = 2131689564;
    public static final int setting_language_row_title = 2131689657;
    public static final int search_close_btn = 2131689575;
    public static final int middle = 2131689516;
    public static final int teltevik_word_marker = 2131689608;
    public static final int default_activity_button = 2131689542;
    public static final int text2 = 2131689745;
    public static final int item_touch_helper_previous_elevation = 2131689480;
    public static final int teltevik_ebp_emoticons_item_emoticon = 2131689635;
    public static final int card_content_loader = 2131689595;
    public static final int teltevik_contextual_settings_card_icon = 2131689606;
    /**
     * listMode, normal and tabMode take entries 13, 14 and 15 in name order.
     */
    public static final int tabMode = 2131689487;
    public static final int horizontal = 2131689499;
    public static final int action_divider = 2131689741;
    public static final int teltevik_contextual_settings_card_title = 2131689607;
    /**
     * Entry 277 (2131689749 minus 2131689472), the highest value among these fields.
     */
    public static final int end_padder = 2131689749;
    public static final int tutorial_view = 2131689619;
    /**
     * Exactly 2131689472, so entry 0, the lowest id here.
     */
    public static final int action_bar_activity_content = 2131689472;
    /**
     * always, collapseActionView, ifRoom, never and withText fill entries 50 to 54 in that sorted
     * order.
     */
    public static final int always = 2131689522;
    public static final int image = 2131689541;
    public static final int teltevik_contextual_popup = 2131689597;
    public static final int expanded_menu = 2131689556;
    public static final int alignMargins = 2131689502;
    public static final int radio = 2131689559;
    public static final int src_over = 2131689535;
    public static final int beginning = 2131689515;
    public static final int decor_content_parent = 2131689563;
    public static final int teltevik_contextual_place_name = 2131689599;
    /**
     * Entry 151, directly below the six coin buttons at 152 to 157 and the close button at 158.
     */
    public static final int teltevik_credits_store_credits_balance = 2131689623;
    public static final int left = 2131689512;
    public static final int info = 2131689748;
    public static final int teltevik_ebp_credits_balance = 2131689633;
    public static final int search_src_text = 2131689574;
    public static final int action_mode_close_button = 2131689538;
    public static final int relative_container = 2131689616;
    public static final int teltevik_credits_store_250_coins_button = 2131689625;
    public static final int submit_area = 2131689576;
    /**
     * Unlike the drawable coin names, which sort as text, the store buttons run in numeric order:
     * 100 at entry 152, then 250, 500, 1000, 2000 and 3000 at 157, so the two tables cannot share
     * an index rule.
     */
    public static final int teltevik_credits_store_100_coins_button = 2131689624;
    /**
     * Entry 6, inside the low run at the start of the table, while every other teltevik_ id apart
     * from asset_info_tag (4) and progress_bar_id (5) lies between entries 112 and 177.
     */
    public static final int teltevik_quickaction_credits_balance = 2131689478;
    public static final int progress_circular = 2131689481;
    public static final int rate_remind_me_btn = 2131689582;
    public static final int teltevik_contextual_card_holder = 2131689588;
    public static final int teltevik_place_address = 2131689647;
    public static final int teltevik_credits_store_close_store_button = 2131689630;
    public static final int top = 2131689498;
    public static final int teltevik_contextual_card_icon = 2131689593;
    public static final int teltevik_ebp_icon_categories_pager_indicator_holder = 2131689638;
    public static final int scrollView = 2131689551;
    /**
     * Entry 5, placed between teltevik_asset_info_tag at 4 and
     * teltevik_quickaction_credits_balance at 6.
     */
    public static final int teltevik_progress_bar_id = 2131689477;
    public static final int edit_query = 2131689567;
    public static final int teltevik_contextual_place_distance = 2131689601;
    public static final int teltevik_icons_grid = 2131689596;
    public static final int teltevik_place_distance = 2131689649;
    public static final int teltevik_tutorial_instructions_image = 2131689621;
    public static final int line1 = 2131689742;
    /**
     * The fourteen ebp_ ids fill entries 159 to 172, but not in name order: this holder is 159
     * while icons_pager_indicator is 172, so each value has to be read from its own field.
     */
    public static final int teltevik_ebp_icon_assets_pager_indicator_holder = 2131689631;
    public static final int title = 2131689545;
    public static final int center_horizontal = 2131689504;
    public static final int teltevik_asset_info_tag = 2131689476;
    public static final int teltevik_ebp_icons_pager_indicator = 2131689644;
    public static final int contentPanel = 2131689550;
    public static final int media_actions = 2131689740;
    public static final int wrap_content = 2131689530;
    public static final int chronometer = 2131689744;
    public static final int teltevik_ebp_icon_families_pager_indicator = 2131689642;
    public static final int right = 2131689513;
    public static final int status_bar_latest_event_content = 2131689739;
    public static final int action_bar_title = 2131689536;
    public static final int clip_vertical = 2131689507;
    public static final int teltevik_place_image = 2131689645;
    public static final int emoticon_seek_bar_indication = 2131689656;
    public static final int teltevik_ebp_icon_categories_pager_indicator = 2131689639;
    public static final int teltevik_asset_toast_icon = 2131689584;
    public static final int rate_btn = 2131689581;
    public static final int left_seekbar_img = 2131689651;
    public static final int teltevik_ebp_icon_assets_pager_indicator = 2131689632;
    public static final int checkbox = 2131689557;
    public static final int teltevik_ebp_icon_assets_pager = 2131689634;
    public static final int teltevik_ebp_icon_families_pager = 2131689641;
    public static final int start = 2131689514;
    public static final int fill = 2131689509;
    public static final int teltevik_ebp_emoticons_grid = 2131689636;
    public static final int showHome = 2131689492;
    public static final int center_vertical = 2131689505;
    public static final int teltevik_ebp_icon_categories_pager = 2131689637;
    public static final int icon = 2131689544;
    public static final int text = 2131689747;
    public static final int normal = 2131689486;
    public static final int shortcut = 2131689558;
    public static final int teltevik_ebp_icons_pager = 2131689643;
    public static final int showTitle = 2131689493;
    public static final int teltevik_contextual_popup_frame_layout = 2131689609;
    public static final int rate_no_thanks_btn = 2131689583;
    public static final int useLogo = 2131689494;
    public static final int teltevik_place_rating = 2131689648;
    public static final int teltevik_credits_store_1000_coins_button = 2131689627;
    public static final int end = 2131689508;
    public static final int teltevik_contextual_asset_view_root = 2131689586;
    public static final int teltevik_contextual_card_right_spacer = 2131689594;
    public static final int time = 2131689743;
    public static final int seekBarPrefBarContainer = 2131689652;
    public static final int teltevik_contextual_card_view = 2131689589;
    public static final int multiply = 2131689531;
    public static final int withText = 2131689526;
    public static final int teltevik_tutorial_close_button = 2131689620;
    public static final int rate_dialog_title = 2131689580;
    public static final int teltevik_credits_store_3000_coins_button = 2131689629;
    public static final int triangle = 2131689495;
    public static final int ifRoom = 2131689524;
    /**
     * Entry 178 starts a run up to 186 that holds the seekbar, emoticon size example and
     * setting_language_row ids, again in an order that is not alphabetical.
     */
    public static final int emoji_seekbar_container = 2131689650;
    public static final int search_voice_btn = 2131689578;
    public static final int search_bar = 2131689568;
    public static final int teltevik_contextual_place_address = 2131689600;
    public static final int teltevik_contextual_settings_card_view = 2131689604;
    public static final int setting_language_row_checkbox = 2131689658;
    public static final int teltevik_credits_store_2000_coins_button = 2131689628;
    public static final int teltevik_ebp_backspace_button = 2131689640;
    public static final int teltevik_contextual_settings_view = 2131689605;
    public static final int teltevik_contextual_popup_blured_linear_layout = 2131689611;
    public static final int teltevik_contextual_place_rating = 2131689602;
    public static final int action_bar_subtitle = 2131689537;
    public static final int teltevik_place_name = 2131689646;
    public static final int teltevik_credits_store_500_coins_button = 2131689626;
    public static final int teltevik_contextual_place_image = 2131689598;
    public static final int activity_chooser_view_content = 2131689539;
    public static final int screen = 2131689532;
    public static final int show_more_icons = 2131689613;
    public static final int teltevik_asset_toast_text = 2131689585;
    public static final int teltevik_ebp_emoticons_item_locked_icon = 2131689618;
    public static final int title_template = 2131689548;
    public static final int auto = 2131689527;
    /**
     * bottom and top are entries 25 and 26, while the other side names left, right and start sit
     * much higher at 40 to 42.
     */
    public static final int bottom = 2131689497;
    public static final int line3 = 2131689746;
    public static final int home = 2131689479;
    public static final int search_go_btn = 2131689577;
    public static final int fill_horizontal = 2131689510;
    public static final int search_mag_icon = 2131689572;
    public static final int seekBarPrefSeekBar = 2131689653;
    public static final int right_seekbar_image = 2131689654;
    public static final int dialog = 2131689528;
    public static final int search_badge = 2131689569;
    /**
     * Entry 265 starts a gapless run of thirteen ids to entry 277: action0, cancel_action,
     * status_bar_latest_event_content, media_actions, action_divider, line1, time, chronometer,
     * text2, line3, text, info and end_padder.
     */
    public static final int action0 = 2131689737;
    public static final int teltevik_action_item_icon = 2131689617;
    public static final int buttonPanel = 2131689555;
    public static final int customPanel = 2131689553;
    /**
     * disableHome, homeAsUp, none, showCustom, showHome, showTitle and useLogo take entries 16 to
     * 22 in sorted order.
     */
    public static final int disableHome = 2131689488;
    public static final int action_bar = 2131689565;
    public static final int showCustom = 2131689491;
    /**
     * Entries 147 to 150 hold tutorial_view, teltevik_tutorial_close_button,
     * teltevik_tutorial_instructions_image and this field, an order that is not alphabetical, so
     * the entry cannot be found from the name alone.
     */
    public static final int teltevik_tutorail_settings_text = 2131689622;
    public static final int teltevik_contextual_card_icon_container = 2131689592;
    public static final int topPanel = 2131689547;
    public static final int underline = 2131689496;
    /**
     * Entry 31 starts a sorted run of twelve names up to start at entry 42: center, its two
     * directional forms, the two clip names, end, the three fill names, left, right and start.
     */
    public static final int center = 2131689503;
    public static final int src_atop = 2131689533;
    public static final int action_mode_bar = 2131689562;
    public static final int teltevik_contextual_card_content_holder = 2131689591;
    public static final int textSpacerNoButtons = 2131689552;
    public static final int teltevik_contextual_card_background = 2131689590;
    public static final int teltevik_contextual_settings_card_holder = 2131689603;
    public static final int emoticon_size_example_title = 2131689655;
    public static final int parentPanel = 2131689546;
    public static final int split_action_bar = 2131689483;
    public static final int action_bar_root = 2131689560;
    public static final int search_edit_frame = 2131689571;
    public static final int dropdown = 2131689529;
    public static final int action_menu_divider = 2131689474;
    public static final int search_plate = 2131689573;
    public static final int action_menu_presenter = 2131689475;
    public static final int action_bar_spinner = 2131689473;
    public static final int action_context_bar = 2131689566;
    public static final int action_mode_bar_stub = 2131689561;
    public static final int alertTitle = 2131689549;
    public static final int alignBounds = 2131689501;
    public static final int teltevik_quickaction_tracks = 2131689615;
    public static final int cancel_action = 2131689738;
    public static final int clip_horizontal = 2131689506;
    public static final int collapseActionView = 2131689523;
    public static final int custom = 2131689554;
    public static final int fill_vertical = 2131689511;
    public static final int homeAsUp = 2131689489;
    public static final int listMode = 2131689485;
    public static final int list_item = 2131689543;
    public static final int never = 2131689525;
    public static final int search_button = 2131689570;
    public static final int show_more_icons_down_strip = 2131689614;
    public static final int show_more_icons_up_strip = 2131689612;
    /**
     * Entry 138 lies between teltevik_contextual_popup_frame_layout at 137 and the popup's blured
     * layout at 139, so runs of related names can be split by an unrelated one.
     */
    public static final int sliding_layer = 2131689610;
    public static final int src_in = 2131689534;
    public static final int up = 2131689484;
    /**
     * Entry 28, directly after horizontal at 27.
     */
    public static final int vertical = 2131689500;

    /**
     * No state lives in an instance; all ids are static constants read through the class.
     */
    public R$id() {
    }
}
