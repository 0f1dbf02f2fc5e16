/*
 * Maps drawable resource names to the int ids that Android resource calls take, as one static
 * final constant per name with no methods or shared state. Each value packs the package byte 0x7F,
 * the drawable type byte 0x02 and a 16-bit entry index, so subtracting 2130837504 (0x7F020000)
 * from a value gives its entry. Every field is a compile-time constant that javac copies into each
 * class reading it, so changing a number here only reaches those classes once they are recompiled.
 * Code looking up an image depends on the number alone, never on the field name at run time.
 */
package com.teltevik;

public final class R$drawable {
    /**
     * At 2130837991 this name is entry 487, far above the teltevik_ names, which among these
     * fields span entries 63 to 150, so the numbers are not packed around related names.
     */
    public static final int places_placeholder = 2130837991;
    /**
     * The up arrow is entry 101 and the down arrow entry 100; among the teltevik_ fields the entry
     * follows the sorted name, not the order of lines in this class, so a value can never be
     * worked out from the line above it.
     */
    public static final int teltevik_quickaction_arrow_up = 2130837605;
    public static final int teltevik_quickaction_arrow_down = 2130837604;
    /**
     * The five slider button names hold entries 104 to 108 in the string order of their suffixes:
     * btn, btn_normal, btn_on, btn_pressed, btn_selected. Background sits just below at 103 and
     * the two grips just above at 109 and 110.
     */
    public static final int teltevik_quickaction_slider_btn_on = 2130837610;
    public static final int teltevik_quickaction_slider_btn = 2130837608;
    public static final int teltevik_quickaction_slider_btn_normal = 2130837609;
    public static final int teltevik_quickaction_slider_btn_pressed = 2130837611;
    public static final int teltevik_quickaction_slider_btn_selected = 2130837612;
    public static final int teltevik_quickaction_slider_background = 2130837607;
    /**
     * The custom tab indicator is entry 140 and its divider 141; the three selected states follow
     * at 142 to 144 and the three unselected states at 145 to 147.
     */
    public static final int teltevik_vpi_custom_tab_indicator = 2130837644;
    public static final int teltevik_vpi_custom_tab_indicator_divider = 2130837645;
    public static final int teltevik_quickaction_slider_grip_left = 2130837613;
    public static final int teltevik_quickaction_slider_grip_right = 2130837614;
    public static final int teltevik_quickaction_top_frame = 2130837615;
    public static final int teltevik_quickaction_bottom_frame = 2130837606;
    public static final int teltevik_popup_coins_balance = 2130837603;
    public static final int teltevik_store_line = 2130837624;
    public static final int teltevik_store_portrait_bg = 2130837625;
    public static final int teltevik_store_buy_icoins = 2130837623;
    public static final int teltevik_store_x = 2130837626;
    public static final int teltevik_store_balance = 2130837622;
    /**
     * Worked example of string ordering: the coin names sort as text, so coins_100 is entry 64,
     * coins_1000 65, coins_2000 66, coins_250 67, coins_3000 68 and coins_500 69. The entry never
     * tracks the coin amount, so code must not derive one of these ids from another by arithmetic.
     */
    public static final int teltevik_coins_500 = 2130837573;
    public static final int teltevik_coins_1000 = 2130837569;
    public static final int teltevik_coins_2000 = 2130837570;
    public static final int teltevik_coins_250 = 2130837571;
    public static final int teltevik_coins_3000 = 2130837572;
    /**
     * Entry 63, the lowest of the teltevik_ fields, because aw_coin sorts before every other
     * teltevik_ name shown.
     */
    public static final int teltevik_aw_coin = 2130837567;
    public static final int teltevik_coins_100 = 2130837568;
    /**
     * selected_focused_holo is entry 134 and plain selected_holo 135 because "f" sorts before "h";
     * the bare tab indicator below them is entry 133.
     */
    public static final int teltevik_vpi__tab_selected_pressed_holo = 2130837640;
    public static final int teltevik_vpi__tab_selected_holo = 2130837639;
    public static final int teltevik_vpi__tab_selected_focused_holo = 2130837638;
    public static final int teltevik_vpi__tab_unselected_pressed_holo = 2130837643;
    public static final int teltevik_vpi__tab_unselected_holo = 2130837642;
    public static final int teltevik_vpi__tab_unselected_focused_holo = 2130837641;
    public static final int teltevik_show_more_icon_indicator_border_bottom = 2130837621;
    public static final int teltevik_textfield_default = 2130837630;
    public static final int teltevik_toast_background = 2130837631;
    public static final int teltevik_ebp_icons_button = 2130837591;
    public static final int teltevik_vpi_custom_tab_indicator_unselected = 2130837649;
    public static final int teltevik_vpi_custom_tab_indicator_unselected_pressed = 2130837651;
    public static final int teltevik_vpi_custom_tab_indicator_unselected_focused = 2130837650;
    public static final int teltevik_vpi_custom_tab_indicator_selected = 2130837646;
    public static final int teltevik_vpi_custom_tab_indicator_selected_pressed = 2130837648;
    public static final int teltevik_vpi_custom_tab_indicator_selected_focused = 2130837647;
    public static final int teltevik_logo = 2130837602;
    public static final int teltevik_little_chevron = 2130837600;
    public static final int teltevik_giphy_logo = 2130837599;
    public static final int teltevik_vpi__tab_indicator = 2130837637;
    /**
     * Entries 70 to 79 alternate plain and _white names, since each base name sorts immediately
     * before its longer _white form; contextual_settings at 78 and 79 follows the same rule.
     */
    public static final int teltevik_contextual_asset_stickers_white = 2130837581;
    public static final int teltevik_contextual_asset_stickers = 2130837580;
    public static final int teltevik_contextual_asset_locations_white = 2130837579;
    public static final int teltevik_contextual_asset_locations = 2130837578;
    public static final int teltevik_contextual_asset_gifs_white = 2130837577;
    public static final int teltevik_contextual_asset_gifs = 2130837576;
    public static final int teltevik_contextual_asset_emoticons_white = 2130837575;
    public static final int teltevik_contextual_asset_emoticons = 2130837574;
    public static final int teltevik_suggestionpopupbg_poweredby07 = 2130837629;
    /**
     * The fifteen ebp_ names fill entries 80 to 94 without a gap, from accessories_button at 80 to
     * transportation_button at 94.
     */
    public static final int teltevik_ebp_tap_phantom = 2130837597;
    public static final int teltevik_ebp_shopping_button = 2130837595;
    public static final int teltevik_ebp_recent_button = 2130837594;
    public static final int teltevik_ebp_transportation_button = 2130837598;
    public static final int teltevik_ebp_smileys_button = 2130837596;
    public static final int teltevik_ebp_nature_button = 2130837593;
    public static final int teltevik_ebp_keyboard_button = 2130837592;
    public static final int teltevik_ebp_food_and_drinks_button = 2130837590;
    public static final int teltevik_ebp_emoticon_indicator = 2130837589;
    /**
     * Entry 455 (2130837959 minus 2130837504), outside both the abc_ and teltevik_ ranges.
     */
    public static final int oldschool_smile_240 = 2130837959;
    public static final int teltevik_ebp_collapse_button = 2130837588;
    public static final int teltevik_ebp_brands_button = 2130837587;
    public static final int teltevik_ebp_backspace_background = 2130837585;
    public static final int teltevik_ebp_backspace_button = 2130837586;
    public static final int teltevik_ebp_accessories_button = 2130837584;
    public static final int teltevik_word_marker_background = 2130837652;
    /**
     * Names with the abc_ prefix share one drawable type and numbering with the teltevik_ names,
     * under the same 0x7F package byte. Here 2130837558 is entry 54.
     */
    public static final int abc_text_cursor_mtrl_alpha = 2130837558;
    /**
     * rating_bar_indicator, rating_empty and rating_full hold entries 113, 114 and 115, again in
     * name order rather than field order.
     */
    public static final int teltevik_rating_full = 2130837619;
    public static final int teltevik_rating_empty = 2130837618;
    public static final int teltevik_rating_bar_indicator = 2130837617;
    public static final int teltevik_quickcontact_drop_shadow = 2130837616;
    /**
     * The _material form is entry 15 and the _mtrl_alpha form 16; the two names differ only in
     * suffix and must not be swapped, because each number picks one image.
     */
    public static final int abc_cab_background_top_material = 2130837519;
    public static final int abc_textfield_default_mtrl_alpha = 2130837560;
    public static final int abc_list_pressed_holo_dark = 2130837541;
    public static final int abc_list_selector_disabled_holo_dark = 2130837545;
    public static final int teltevik_tutorial_top_left = 2130837634;
    public static final int teltevik_tutorial_top_right = 2130837635;
    public static final int teltevik_tutorial_bottom_left = 2130837632;
    public static final int teltevik_tutorial_bottom_right = 2130837633;
    public static final int teltevik_contextual_settings_white = 2130837583;
    public static final int teltevik_contextual_settings = 2130837582;
    public static final int teltevik_tutorial_x = 2130837636;
    public static final int teltevik_word_marker_background_default = 2130837653;
    public static final int teltevik_word_marker_background_selected = 2130837654;
    public static final int abc_ic_ab_back_mtrl_am_alpha = 2130837524;
    public static final int abc_ic_clear_mtrl_alpha = 2130837525;
    public static final int teltevik_suggestionarrowdown = 2130837627;
    public static final int teltevik_suggestionarrowup = 2130837628;
    public static final int teltevik_locked_icon = 2130837601;
    public static final int teltevik_settings_btn = 2130837620;
    public static final int abc_ic_commit_search_api_mtrl_alpha = 2130837526;
    public static final int abc_textfield_search_default_mtrl_alpha = 2130837562;
    public static final int abc_list_focused_holo = 2130837539;
    public static final int abc_list_selector_holo_dark = 2130837547;
    public static final int abc_list_divider_mtrl_alpha = 2130837538;
    /**
     * Entry 555, the highest value among these fields.
     */
    public static final int notification_template_icon_bg = 2130838059;
    public static final int abc_list_pressed_holo_light = 2130837542;
    public static final int abc_list_selector_disabled_holo_light = 2130837546;
    public static final int abc_textfield_activated_mtrl_alpha = 2130837559;
    public static final int abc_item_background_holo_light = 2130837537;
    public static final int abc_cab_background_top_mtrl_alpha = 2130837520;
    public static final int abc_item_background_holo_dark = 2130837536;
    /**
     * check_to_on_mtrl_015 is entry 5 and _000 entry 4; the suffixes have equal width, so string
     * and numeric order agree here, as they do for switch_to_on _00001 at 12 and _00012 at 13,
     * unlike the teltevik_coins_ names.
     */
    public static final int abc_btn_check_to_on_mtrl_015 = 2130837509;
    public static final int abc_list_longpressed_holo = 2130837540;
    public static final int abc_cab_background_internal_bg = 2130837518;
    public static final int abc_btn_radio_to_on_mtrl_000 = 2130837512;
    public static final int abc_btn_switch_to_on_mtrl_00012 = 2130837517;
    public static final int abc_ic_go_search_api_mtrl_alpha = 2130837527;
    public static final int abc_dialog_material_background_light = 2130837522;
    public static final int abc_btn_radio_to_on_mtrl_015 = 2130837513;
    public static final int abc_spinner_textfield_background_material = 2130837553;
    public static final int abc_switch_track_mtrl_alpha = 2130837555;
    public static final int abc_switch_thumb_material = 2130837554;
    public static final int abc_btn_check_to_on_mtrl_000 = 2130837508;
    public static final int abc_textfield_search_activated_mtrl_alpha = 2130837561;
    public static final int abc_textfield_search_material = 2130837563;
    public static final int abc_ic_menu_share_mtrl_alpha = 2130837533;
    public static final int abc_ic_menu_copy_mtrl_am_alpha = 2130837528;
    public static final int abc_btn_borderless_material = 2130837506;
    public static final int abc_spinner_mtrl_am_alpha = 2130837552;
    public static final int abc_ic_voice_search_api_mtrl_alpha = 2130837535;
    public static final int abc_btn_radio_material = 2130837511;
    public static final int abc_ic_search_api_mtrl_alpha = 2130837534;
    public static final int abc_btn_rating_star_on_mtrl_alpha = 2130837515;
    public static final int abc_btn_switch_to_on_mtrl_00001 = 2130837516;
    public static final int abc_btn_check_material = 2130837507;
    /**
     * Entry 1, the lowest value among these fields.
     */
    public static final int abc_ab_share_pack_mtrl_alpha = 2130837505;
    public static final int abc_ic_menu_selectall_mtrl_alpha = 2130837532;
    public static final int abc_btn_default_mtrl_shape = 2130837510;
    public static final int abc_tab_indicator_material = 2130837556;
    public static final int abc_ic_menu_moreoverflow_mtrl_alpha = 2130837530;
    public static final int abc_ic_menu_paste_mtrl_am_alpha = 2130837531;
    public static final int abc_btn_rating_star_off_mtrl_alpha = 2130837514;
    public static final int abc_ic_menu_cut_mtrl_alpha = 2130837529;
    public static final int abc_list_selector_holo_light = 2130837548;
    public static final int abc_tab_indicator_mtrl_alpha = 2130837557;
    public static final int abc_popup_background_mtrl_mult = 2130837550;
    public static final int abc_dialog_material_background_dark = 2130837521;
    public static final int abc_edit_text_material = 2130837523;
    public static final int abc_list_selector_background_transition_holo_light = 2130837544;
    public static final int abc_menu_hardkey_panel_mtrl_mult = 2130837549;
    public static final int abc_ratingbar_full_material = 2130837551;
    /**
     * The dark transition is entry 39 and the light one 40, since "dark" sorts before "light".
     */
    public static final int abc_list_selector_background_transition_holo_dark = 2130837543;

    /**
     * Instances hold no state; every field is static, so callers read the constants through the
     * class and never need an object.
     */
    public R$drawable() {
    }
}
