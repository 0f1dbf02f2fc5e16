/*
 * Maps each dimension name to a fixed int value through 138 public static final int constants.
 * There are no methods and nothing changes at run time, so callers only read fields by name. Every
 * initializer is a literal, so each field is a compile-time constant that the Java compiler copies
 * into any class that reads it, and a changed value reaches those classes only after they are
 * recompiled. The values fill the run 2131296256 to 2131296393 with no gaps and no repeats, so
 * each value leads back to exactly one name.
 */
package com.teltevik.anigram.messenger;

/**
 * The class is final and holds only static fields, so code reads each value through the class name
 * and no instance is ever involved.
 */
public final class R$dimen
{
    /**
     * Declaration order is not value order. This first field holds 2131296268, while the smallest
     * value, 2131296256, belongs to abc_alert_dialog_button_bar_height further down. Moving lines
     * changes no value, and a field's position says nothing about its number.
     */
    public static final int abc_action_bar_content_inset_material = 2131296268;
    /**
     * The action bar height and padding at 2131296257 and 2131296258 belong to the low run
     * 2131296256 to 2131296267. That run mixes abc_ names and dialog_fixed_ names instead of
     * following the order the names are declared in.
     */
    public static final int abc_action_bar_default_height_material = 2131296257;
    public static final int abc_action_bar_default_padding_material = 2131296258;
    public static final int abc_action_bar_icon_vertical_padding_material = 2131296272;
    public static final int abc_action_bar_navigation_padding_start_material = 2131296269;
    public static final int abc_action_bar_overflow_padding_end_material = 2131296270;
    public static final int abc_action_bar_overflow_padding_start_material = 2131296273;
    public static final int abc_action_bar_progress_bar_size = 2131296259;
    public static final int abc_action_bar_stacked_max_height = 2131296274;
    public static final int abc_action_bar_stacked_tab_max_width = 2131296275;
    public static final int abc_action_bar_subtitle_bottom_margin_material = 2131296276;
    public static final int abc_action_bar_subtitle_top_margin_material = 2131296277;
    public static final int abc_action_button_min_height_material = 2131296278;
    public static final int abc_action_button_min_width_material = 2131296279;
    public static final int abc_action_button_min_width_overflow_material = 2131296280;
    /**
     * Holds the lowest value in the class, 2131296256. A scan that walks values upward from the
     * bottom of the run meets this name first, even though fifteen fields are declared before it.
     */
    public static final int abc_alert_dialog_button_bar_height = 2131296256;
    public static final int abc_button_inset_horizontal_material = 2131296281;
    public static final int abc_button_inset_vertical_material = 2131296282;
    public static final int abc_button_padding_horizontal_material = 2131296283;
    public static final int abc_button_padding_vertical_material = 2131296284;
    /**
     * Java field names are case-sensitive, so this mixed-case name must be written exactly as it
     * stands. Any other capitalization names no field and fails to compile.
     */
    public static final int abc_config_prefDialogWidth = 2131296262;
    public static final int abc_control_corner_material = 2131296285;
    public static final int abc_control_inset_material = 2131296286;
    public static final int abc_control_padding_material = 2131296287;
    public static final int abc_dialog_list_padding_vertical_material = 2131296288;
    public static final int abc_dialog_min_width_major = 2131296289;
    public static final int abc_dialog_min_width_minor = 2131296290;
    public static final int abc_dialog_padding_material = 2131296291;
    public static final int abc_dialog_padding_top_material = 2131296292;
    /**
     * The abc_disabled_alpha pair (2131296293, 2131296294) and the disabled_alpha pair without the
     * prefix (2131296362, 2131296363) are separate constants with different values. Using one name
     * in place of the other selects a different entry.
     */
    public static final int abc_disabled_alpha_material_dark = 2131296293;
    public static final int abc_disabled_alpha_material_light = 2131296294;
    public static final int abc_dropdownitem_icon_width = 2131296295;
    public static final int abc_dropdownitem_text_padding_left = 2131296296;
    public static final int abc_dropdownitem_text_padding_right = 2131296297;
    public static final int abc_edit_text_inset_bottom_material = 2131296298;
    public static final int abc_edit_text_inset_horizontal_material = 2131296299;
    public static final int abc_edit_text_inset_top_material = 2131296300;
    public static final int abc_floating_window_z = 2131296301;
    public static final int abc_list_item_padding_horizontal_material = 2131296302;
    public static final int abc_panel_menu_list_width = 2131296303;
    public static final int abc_search_view_preferred_width = 2131296304;
    public static final int abc_search_view_text_min_width = 2131296263;
    public static final int abc_switch_padding = 2131296271;
    /**
     * The abc_text_size block runs from 2131296305 to 2131296319 in declaration order. The one
     * exception is the two toolbar sizes, which sit inside the block but take values from the low
     * run.
     */
    public static final int abc_text_size_body_1_material = 2131296305;
    public static final int abc_text_size_body_2_material = 2131296306;
    public static final int abc_text_size_button_material = 2131296307;
    public static final int abc_text_size_caption_material = 2131296308;
    public static final int abc_text_size_display_1_material = 2131296309;
    public static final int abc_text_size_display_2_material = 2131296310;
    public static final int abc_text_size_display_3_material = 2131296311;
    public static final int abc_text_size_display_4_material = 2131296312;
    public static final int abc_text_size_headline_material = 2131296313;
    public static final int abc_text_size_large_material = 2131296314;
    public static final int abc_text_size_medium_material = 2131296315;
    public static final int abc_text_size_menu_material = 2131296316;
    public static final int abc_text_size_small_material = 2131296317;
    public static final int abc_text_size_subhead_material = 2131296318;
    /**
     * This toolbar size holds 2131296260 and the title toolbar size below holds 2131296261. Both
     * fall well outside the 2131296305 to 2131296319 range of their neighbours, so a loop over
     * that range would miss them.
     */
    public static final int abc_text_size_subtitle_material_toolbar = 2131296260;
    public static final int abc_text_size_title_material = 2131296319;
    public static final int abc_text_size_title_material_toolbar = 2131296261;
    /**
     * The teltevik_ block takes the next values upward, 2131296320 through 2131296357, one per
     * line in declaration order. Each name in it is exactly one greater than the line above.
     */
    public static final int teltevik_asset_toast_corner_radius = 2131296320;
    public static final int teltevik_asset_toast_height = 2131296321;
    public static final int teltevik_asset_toast_icon_size = 2131296322;
    public static final int teltevik_contextual_card_elevation = 2131296323;
    public static final int teltevik_contextual_card_hint_height = 2131296324;
    public static final int teltevik_contextual_card_icon_holder_width = 2131296325;
    public static final int teltevik_contextual_card_icon_size = 2131296326;
    public static final int teltevik_contextual_card_min_height = 2131296327;
    public static final int teltevik_contextual_card_place_icon_size = 2131296328;
    public static final int teltevik_contextual_card_place_small_icon_size = 2131296329;
    public static final int teltevik_contextual_card_reveal_width = 2131296330;
    public static final int teltevik_contextual_card_right_margin_width = 2131296331;
    public static final int teltevik_contextual_card_setting_overflow_width = 2131296332;
    public static final int teltevik_contextual_card_setting_padding = 2131296333;
    public static final int teltevik_contextual_card_setting_peek_width = 2131296334;
    /**
     * The total, visible, peek, overflow and padding constants for the setting card are
     * independent entries, 2131296332 through 2131296336. Nothing in this class ties one of them
     * to a sum or difference of the others.
     */
    public static final int teltevik_contextual_card_setting_total_width = 2131296335;
    public static final int teltevik_contextual_card_setting_visible_width = 2131296336;
    public static final int teltevik_contextual_card_stroke_height = 2131296337;
    public static final int teltevik_contextual_card_wink_width = 2131296338;
    public static final int teltevik_contextual_popup_arrow_height = 2131296339;
    public static final int teltevik_contextual_popup_arrow_width = 2131296340;
    public static final int teltevik_contextual_popup_border_width = 2131296341;
    public static final int teltevik_default_circle_indicator_radius = 2131296342;
    public static final int teltevik_default_circle_indicator_stroke_width = 2131296343;
    public static final int teltevik_default_line_indicator_gap_width = 2131296344;
    public static final int teltevik_default_line_indicator_line_width = 2131296345;
    public static final int teltevik_default_line_indicator_stroke_width = 2131296346;
    public static final int teltevik_default_title_indicator_clip_padding = 2131296347;
    public static final int teltevik_default_title_indicator_footer_indicator_height = 2131296348;
    public static final int teltevik_default_title_indicator_footer_indicator_underline_padding = 2131296349;
    public static final int teltevik_default_title_indicator_footer_line_height = 2131296350;
    public static final int teltevik_default_title_indicator_footer_padding = 2131296351;
    public static final int teltevik_default_title_indicator_text_size = 2131296352;
    public static final int teltevik_default_title_indicator_title_padding = 2131296353;
    public static final int teltevik_default_title_indicator_top_padding = 2131296354;
    /**
     * Landscape and portrait heights are two distinct constants, 2131296355 and 2131296356. Code
     * that reads one orientation never receives the other's value.
     */
    public static final int teltevik_keyboard_height_landscape = 2131296355;
    public static final int teltevik_keyboard_height_portrait = 2131296356;
    public static final int teltevik_suggestion_box_padding = 2131296357;
    /**
     * The cardview constants continue the run at 2131296358, 2131296359 and 2131296360, and
     * default_gap follows at 2131296361.
     */
    public static final int cardview_compat_inset_shadow = 2131296358;
    public static final int cardview_default_elevation = 2131296359;
    public static final int cardview_default_radius = 2131296360;
    public static final int default_gap = 2131296361;
    /**
     * The four dialog_fixed constants are declared here but carry 2131296264 through 2131296267
     * from the low run. That is why the values drop back here and then resume at 2131296362 on the
     * next line.
     */
    public static final int dialog_fixed_height_major = 2131296264;
    public static final int dialog_fixed_height_minor = 2131296265;
    public static final int dialog_fixed_width_major = 2131296266;
    public static final int dialog_fixed_width_minor = 2131296267;
    public static final int disabled_alpha_material_dark = 2131296362;
    public static final int disabled_alpha_material_light = 2131296363;
    /**
     * The intercomsdk block spans 2131296364 to 2131296389 in declaration order. Names that
     * mention duration, alpha or scale are stored as plain ints like every other entry, and this
     * class records no unit or type for them.
     */
    public static final int intercomsdk_action_item_width = 2131296364;
    public static final int intercomsdk_cell_padding_admin_left = 2131296365;
    public static final int intercomsdk_cell_padding_admin_right = 2131296366;
    public static final int intercomsdk_cell_padding_bottom = 2131296367;
    public static final int intercomsdk_cell_padding_left = 2131296368;
    public static final int intercomsdk_cell_padding_right = 2131296369;
    public static final int intercomsdk_cell_padding_top = 2131296370;
    public static final int intercomsdk_chathead_duration = 2131296371;
    public static final int intercomsdk_chathead_start_scale = 2131296372;
    public static final int intercomsdk_faded_alpha_is_typing = 2131296373;
    public static final int intercomsdk_faded_is_typing_duration = 2131296374;
    public static final int intercomsdk_full_alpha = 2131296375;
    public static final int intercomsdk_full_alpha_is_typing = 2131296376;
    public static final int intercomsdk_list_indentation = 2131296377;
    public static final int intercomsdk_low_alpha = 2131296378;
    public static final int intercomsdk_preview_duration = 2131296379;
    public static final int intercomsdk_preview_hide_duration = 2131296380;
    public static final int intercomsdk_preview_hide_offset = 2131296381;
    public static final int intercomsdk_preview_offset = 2131296382;
    public static final int intercomsdk_preview_start_position = 2131296383;
    public static final int intercomsdk_preview_start_scale = 2131296384;
    public static final int intercomsdk_scaled_down_is_typing = 2131296385;
    public static final int intercomsdk_scaled_up_is_typing = 2131296386;
    public static final int intercomsdk_unread_duration = 2131296387;
    public static final int intercomsdk_unread_offset = 2131296388;
    public static final int intercomsdk_unread_start_scale = 2131296389;
    /**
     * The run ends with 2131296390 through 2131296393. The next value above the current top is
     * 2131296394, so a new entry placed there keeps every value distinct.
     */
    public static final int item_touch_helper_max_drag_scroll_per_frame = 2131296390;
    public static final int notification_large_icon_height = 2131296391;
    public static final int notification_large_icon_width = 2131296392;
    /**
     * No two fields share a value, so all of these constants can serve as case labels in one
     * switch statement without a duplicate-label compile error.
     */
    public static final int notification_subtext_size = 2131296393;
}
