/*
 * Collects integer resource identifiers under static nested classes, one class per resource kind,
 * so other code refers to them by qualified name, such as AppResIds.LayoutRes.home_activity,
 * rather than by bare number. The code has no methods and no instance state. Every member is a
 * static field that is not final, and it gets its value when its own nested class is first
 * initialized. StyleableRes is the one class where position matters: each int array lists AttrRes
 * values as literals, and companion index constants name slots in that array, so a lookup runs
 * from constant to array slot to attribute ID. The arrays copy the numbers instead of referring to
 * AttrRes fields, so the two sets must be kept equal by hand.
 */
package app.resource;

/**
 *    desc   : 集中管理项目的资源 ID
 */
public final class AppResIds {

    /**
     * Holds twelve identifiers with values between 2130771980 and 2130772037, a band that no other
     * nested class uses. Like every field here, the members are static but not final, so they are
     * not constant expressions. A Java switch therefore cannot use them as case labels, and an
     * assignment made anywhere at run time changes the value that every later reader sees.
     */
    public static final class AnimRes {
        /**
         * The in/out pairs for bottom, left, right and top each take two consecutive values, here
         * 2130771980 and 2130771981. Swapping an in name for its out name still compiles, because
         * both are plain ints, so such a slip shows up only at run time.
         */
        public static int bottom_in_activity = 2130771980;
        public static int bottom_out_activity = 2130771981;
        public static int left_in_activity = 2130772005;
        public static int left_out_activity = 2130772006;
        public static int right_in_activity = 2130772022;
        public static int right_out_activity = 2130772023;
        public static int shake_anim = 2130772024;
        /**
         * A separate entry from shake_anim, with value 2130772025 against 2130772024. The type
         * system does not stop one being passed where the other is meant.
         */
        public static int shake_interpolator = 2130772025;
        public static int slide_down = 2130772026;
        public static int slide_up = 2130772027;
        public static int top_in_activity = 2130772036;
        public static int top_out_activity = 2130772037;
    }

    /**
     * Lists fifty-seven attribute identifiers, and every one of them reappears as a literal in
     * exactly one StyleableRes array. The ctv_ group goes to CollapsibleTextView, the etv_ group
     * to ExpandableTextView, the rcbv_ group to RoundCornerBlurView, the unprefixed corner radii
     * to RoundFrameLayout, maxWidth to max_width_style, and the remaining nineteen to
     * ScaleRulerView. If a value here changes without the matching array entry changing too, the
     * two disagree.
     */
    public static final class AttrRes {

        /**
         * Value 2130903465, found at index 0 of StyleableRes.RoundFrameLayout. It is a different
         * number from rcbv_corner_radius (2130904209), so the unprefixed corner group and the
         * rcbv_ corner group cannot stand in for each other, even though their names overlap.
         */
        public static int corner_radius = 2130903465;
        /**
         * Starts the thirteen ctv_ fields, whose values run without gaps from 2130903475 to
         * 2130903487. StyleableRes.CollapsibleTextView lists the same thirteen numbers in the same
         * order, so its position i holds 2130903475 + i.
         */
        public static int ctv_autoToggle = 2130903475;
        public static int ctv_collapseDrawable = 2130903476;
        public static int ctv_collapseText = 2130903477;
        public static int ctv_collapseTextColor = 2130903478;
        public static int ctv_drawablePaddingLeft = 2130903479;
        public static int ctv_drawablePaddingRight = 2130903480;
        public static int ctv_ellipsisText = 2130903481;
        public static int ctv_expandDrawable = 2130903482;
        public static int ctv_expandText = 2130903483;
        public static int ctv_expandTextColor = 2130903484;
        public static int ctv_maxCollapsedLines = 2130903485;
        public static int ctv_showDrawableOnly = 2130903486;
        public static int ctv_showTextAndDrawable = 2130903487;
        /**
         * The fields edgeLineHeight, edgeLinePadding, indicatorMargin, the line fields, maxValue,
         * minValue, the ruler fields, step, textColor, textSize and the thumb fields are the
         * nineteen attributes listed in StyleableRes.ScaleRulerView. This one, 2130903556, sits at
         * index 0 there.
         */
        public static int edgeLineHeight = 2130903556;
        public static int edgeLinePadding = 2130903557;
        /**
         * Starts the fourteen etv_ fields, which run without gaps from 2130903591 to 2130903604
         * and are copied in this order into StyleableRes.ExpandableTextView.
         */
        public static int etv_EllipsisHint = 2130903591;
        public static int etv_EnableToggle = 2130903592;
        public static int etv_GapToExpandHint = 2130903593;
        public static int etv_GapToShrinkHint = 2130903594;
        public static int etv_InitState = 2130903595;
        public static int etv_MaxLinesOnShrink = 2130903596;
        public static int etv_ToExpandHint = 2130903597;
        public static int etv_ToExpandHintColor = 2130903598;
        public static int etv_ToExpandHintColorBgPressed = 2130903599;
        public static int etv_ToExpandHintShow = 2130903600;
        public static int etv_ToShrinkHint = 2130903601;
        public static int etv_ToShrinkHintColor = 2130903602;
        public static int etv_ToShrinkHintColorBgPressed = 2130903603;
        public static int etv_ToShrinkHintShow = 2130903604;
        public static int indicatorMargin = 2130903764;
        /**
         * Index 1 of StyleableRes.RoundFrameLayout. Together with left_top_corner_radius
         * (2130903917) it forms a consecutive pair, but the right-side pair jumps to 2130904238
         * and 2130904239. RoundFrameLayout positions therefore cannot be worked out by subtracting
         * a base value.
         */
        public static int left_bottom_corner_radius = 2130903916;
        public static int left_top_corner_radius = 2130903917;
        public static int lineColor = 2130903922;
        public static int lineHeight = 2130903924;
        public static int lineRadius = 2130903925;
        public static int lineSpacing = 2130903927;
        public static int lineWidth = 2130903929;
        /**
         * Index 8 of ScaleRulerView, and minValue is index 9. maxWidth is declared between them
         * but is not part of that array; it is the single entry of max_width_style.
         */
        public static int maxValue = 2130904044;
        /**
         * Value 2130904046, copied as the only element of StyleableRes.max_width_style and read
         * there at index 0 through max_width_style_maxWidth.
         */
        public static int maxWidth = 2130904046;
        public static int minValue = 2130904062;
        /**
         * Starts the five rcbv_ fields, which run without gaps from 2130904209 to 2130904213. They
         * are copied in order into StyleableRes.RoundCornerBlurView, where this one is index 0.
         */
        public static int rcbv_corner_radius = 2130904209;
        public static int rcbv_left_bottom_corner_radius = 2130904210;
        public static int rcbv_left_top_corner_radius = 2130904211;
        public static int rcbv_right_bottom_corner_radius = 2130904212;
        public static int rcbv_right_top_corner_radius = 2130904213;
        /**
         * Index 3 of RoundFrameLayout, value 2130904238. Its rcbv_ counterpart is 2130904212, so
         * code reading a view's corner settings must use the group that belongs to that view.
         */
        public static int right_bottom_corner_radius = 2130904238;
        public static int right_top_corner_radius = 2130904239;
        public static int rulerBackgroundColor = 2130904245;
        public static int rulerCornerRadius = 2130904246;
        public static int step = 2130904477;
        /**
         * Index 13 of ScaleRulerView. The name sounds like the ColorRes entries, but the value
         * lies in the AttrRes band and is not a ColorRes identifier. Mixing the two still
         * compiles, because both are int.
         */
        public static int textColor = 2130904588;
        public static int textSize = 2130904606;
        public static int thumbColor = 2130904614;
        public static int thumbHeight = 2130904616;
        public static int thumbRadius = 2130904621;
        /**
         * The highest value in this class (2130904628) and the last ScaleRulerView entry, index
         * 18, which is why that array has nineteen slots.
         */
        public static int thumbWidth = 2130904628;
    }

    /**
     * Identifiers of colors, not color values, in line with the class description that these are
     * resource IDs. A field from here passed where an actual color int is expected still compiles
     * and gives an unrelated color. Values run from 2131034145 to 2131035168, with gaps.
     */
    public static final class ColorRes {

        public static int black = 2131034145;
        public static int black10 = 2131034146;
        public static int black15 = 2131034147;
        public static int black20 = 2131034148;
        public static int black25 = 2131034149;
        public static int black30 = 2131034150;
        public static int black35 = 2131034151;
        public static int black40 = 2131034152;
        public static int black45 = 2131034153;
        /**
         * black and black10 through black95 hold consecutive values from 2131034145 to 2131034164.
         * The fields are ordered by name text, so black5 (2131034154) falls between black45 and
         * black50 instead of coming first; the numeric suffix does not predict the ID.
         */
        public static int black5 = 2131034154;
        public static int black50 = 2131034155;
        public static int black55 = 2131034156;
        public static int black60 = 2131034157;
        public static int black65 = 2131034158;
        public static int black70 = 2131034159;
        public static int black75 = 2131034160;
        public static int black80 = 2131034161;
        public static int black85 = 2131034162;
        public static int black90 = 2131034163;
        public static int black95 = 2131034164;
        public static int blue = 2131034165;
        public static int button_style_text_color_state = 2131034178;
        public static int common_accent_color = 2131034185;
        public static int common_button_disable_color = 2131034186;
        public static int common_button_pressed_color = 2131034187;
        public static int common_cancel_bg_color = 2131034188;
        public static int common_cancel_text_color = 2131034189;
        public static int common_confirm_bg_color = 2131034190;
        public static int common_confirm_text_color = 2131034191;
        public static int common_icon_color = 2131034203;
        public static int common_line_color = 2131034204;
        public static int common_primary_color = 2131034205;
        public static int common_primary_dark_color = 2131034206;
        public static int common_text_color = 2131034207;
        public static int common_text_hint_color = 2131034208;
        public static int common_window_background_color = 2131034209;
        /**
         * Starts the cr_ group, whose values run from 2131034210 to 2131034284. Several names
         * differ only in a trailing part: cr_111827, cr_111827_30 and cr_111827_50 are 2131034211,
         * 2131034212 and 2131034213. Each is its own entry, so picking the wrong suffix selects a
         * different resource without any error.
         */
        public static int cr_066fff = 2131034210;
        public static int cr_111827 = 2131034211;
        public static int cr_111827_30 = 2131034212;
        public static int cr_111827_50 = 2131034213;
        public static int cr_191a1c = 2131034214;
        public static int cr_1a73e8 = 2131034215;
        public static int cr_1a73e8_10 = 2131034216;
        public static int cr_1a73e8_50 = 2131034217;
        public static int cr_1aacf5 = 2131034218;
        public static int cr_1b2e5c = 2131034219;
        public static int cr_1f2937 = 2131034220;
        public static int cr_1f2937_20 = 2131034221;
        public static int cr_2a2b2e = 2131034222;
        /**
         * Differs from cr_3162d9 only in its last character, with 2131034223 against 2131034224. A
         * one-character slip selects the other entry silently.
         */
        public static int cr_3162d8 = 2131034223;
        public static int cr_3162d9 = 2131034224;
        public static int cr_333 = 2131034225;
        public static int cr_333b4a = 2131034226;
        public static int cr_333b4a_60 = 2131034227;
        public static int cr_338bff = 2131034228;
        public static int cr_374151 = 2131034229;
        public static int cr_374151_70 = 2131034230;
        public static int cr_414246 = 2131034231;
        public static int cr_4b5563 = 2131034232;
        public static int cr_4d240f = 2131034233;
        public static int cr_52ab = 2131034234;
        public static int cr_54232d = 2131034235;
        public static int cr_552f0e = 2131034236;
        public static int cr_552f0e_50 = 2131034237;
        public static int cr_586cee = 2131034238;
        public static int cr_5d = 2131034239;
        public static int cr_666 = 2131034240;
        public static int cr_673ab7 = 2131034241;
        public static int cr_673ab7_10 = 2131034242;
        public static int cr_673ab7_50 = 2131034243;
        public static int cr_6b7280 = 2131034244;
        public static int cr_6e4ceb = 2131034245;
        public static int cr_6e4ceb_20 = 2131034246;
        public static int cr_797a7c = 2131034247;
        public static int cr_94a3b8 = 2131034248;
        public static int cr_9ca3af = 2131034249;
        public static int cr_9ca3af_80 = 2131034250;
        /**
         * The only cr_ name with upper-case letters. Java field names are case-sensitive, so
         * cr_f9c535 would not resolve to this field.
         */
        public static int cr_F9C535 = 2131034251;
        public static int cr_a5a5a6 = 2131034252;
        public static int cr_ccc = 2131034253;
        public static int cr_ccc_10 = 2131034254;
        public static int cr_ce3737 = 2131034255;
        public static int cr_d1d5db = 2131034256;
        public static int cr_d1d5db_50 = 2131034257;
        public static int cr_d9_10 = 2131034258;
        public static int cr_dc28df = 2131034259;
        public static int cr_e5e7eb = 2131034260;
        public static int cr_ed30 = 2131034261;
        public static int cr_ef4444 = 2131034262;
        public static int cr_ef4444_10 = 2131034263;
        public static int cr_f1e8 = 2131034264;
        public static int cr_f1e8_50 = 2131034265;
        public static int cr_f2ca49 = 2131034266;
        public static int cr_f3f3f4 = 2131034267;
        public static int cr_f3f4f6 = 2131034268;
        public static int cr_f3f4f6_50 = 2131034269;
        public static int cr_f7d077 = 2131034270;
        public static int cr_f93551 = 2131034271;
        public static int cr_f9c861 = 2131034272;
        public static int cr_f9c861_80 = 2131034273;
        public static int cr_f9fafb = 2131034274;
        public static int cr_f9fafb_50 = 2131034275;
        public static int cr_fa2424 = 2131034276;
        public static int cr_fa31 = 2131034277;
        public static int cr_fa31_aa = 2131034278;
        public static int cr_fdba74 = 2131034279;
        public static int cr_fee44f = 2131034280;
        public static int cr_fef08a = 2131034281;
        public static int cr_ffcc00 = 2131034282;
        public static int cr_ffcc00_10 = 2131034283;
        public static int cr_ffd873 = 2131034284;
        public static int dark_transparent = 2131034285;
        public static int gold = 2131034332;
        public static int gray = 2131034333;
        public static int green = 2131034334;
        public static int ic_launcher_background = 2131034337;
        public static int light_transparent = 2131034338;
        public static int orange = 2131034995;
        public static int panda = 2131034996;
        public static int pink = 2131035003;
        public static int purple = 2131035012;
        public static int red = 2131035013;
        public static int shimmer_color = 2131035020;
        public static int text_highlight_color = 2131035104;
        public static int transparent = 2131035107;
        /**
         * white through white95 run from 2131035147 to 2131035167. As with black, white5
         * (2131035156) sits between white45 and white50, and white79 (2131035163) is an extra step
         * between white75 and white80.
         */
        public static int white = 2131035147;
        public static int white10 = 2131035148;
        public static int white15 = 2131035149;
        public static int white20 = 2131035150;
        public static int white25 = 2131035151;
        public static int white30 = 2131035152;
        public static int white35 = 2131035153;
        public static int white40 = 2131035154;
        public static int white45 = 2131035155;
        public static int white5 = 2131035156;
        public static int white50 = 2131035157;
        public static int white55 = 2131035158;
        public static int white60 = 2131035159;
        public static int white65 = 2131035160;
        public static int white70 = 2131035161;
        public static int white75 = 2131035162;
        public static int white79 = 2131035163;
        public static int white80 = 2131035164;
        public static int white85 = 2131035165;
        public static int white90 = 2131035166;
        public static int white95 = 2131035167;
        public static int yellow = 2131035168;
    }

    /**
     * Only three entries, and their source order is not their value order: button_circle_size is
     * declared last but has the lowest value, 2131099732. The values are identifiers of sizes, not
     * the sizes themselves.
     */
    public static final class DimenRes {
        // 圆角矩形
        public static int dialog_ui_round_size = 2131099793;
        // 线条高度
        public static int line_size = 2131100194;

        /**
         * Value 2131099732. Its name partly matches DrawableRes.button_circle_selector
         * (2131165380), but the two are in different classes with different values and cannot
         * replace each other.
         */
        public static int button_circle_size = 2131099732;
    }

    /**
     * Drawable identifiers from 2131165354 to 2131165896. An entry here and one in MipmapRes can
     * share a name yet hold different values: my_sign_in_icon is 2131165589 here and 2131689496 in
     * MipmapRes. The enclosing class, and not only the field name, decides which resource is
     * meant.
     */
    public static final class DrawableRes {
        public static int add_ic = 2131165354;
        public static int add_role_create_label_icon = 2131165355;
        public static int add_role_create_timbre_icon = 2131165356;
        public static int arrows_bottom_ic = 2131165357;
        /**
         * A separate entry from arrows_bottom_ic, with 2131165358 against 2131165357. The suffix
         * is part of the name; it does not pick a variant of the other field.
         */
        public static int arrows_bottom_ic_12 = 2131165358;
        public static int arrows_left_ic = 2131165359;
        public static int arrows_right_home_chat_more_enter_icon = 2131165360;
        public static int arrows_right_ic = 2131165361;
        public static int arrows_top_ic = 2131165362;
        public static int author_personal_data_ic = 2131165363;
        public static int avatar_camera_ic = 2131165364;
        public static int avatar_placeholder_ic = 2131165365;
        public static int button_circle_selector = 2131165380;
        public static int buy_memory_add_icon = 2131165381;
        public static int buy_memory_add_reduce_icon = 2131165382;
        public static int camera_ic = 2131165383;
        public static int chat_bg_add_icon = 2131165384;
        public static int chat_bg_check_icon = 2131165385;
        public static int chat_bg_replace_icon = 2131165386;
        public static int chat_home_introduce_details_icon = 2131165387;
        public static int chat_msg_send_ic = 2131165388;
        public static int chat_pop_menu_copy = 2131165389;
        public static int chat_pop_menu_forward = 2131165390;
        public static int chat_pop_menu_memory_icon = 2131165391;
        public static int chat_pop_menu_message_backtracking = 2131165392;
        public static int chat_pop_menu_message_rebuild = 2131165393;
        public static int chat_pop_menu_message_rewrite = 2131165394;
        public static int chat_pop_menu_text_delete_icon = 2131165395;
        public static int chat_pop_menu_text_withdraw_icon = 2131165396;
        /**
         * The checkbox_ fields come in parallel sets by suffix (none, _16, _20, _red) for checked,
         * disable and selector, and compound_normal uses the same four suffixes. Each entry has
         * its own value, so changing one set does not affect the others.
         */
        public static int checkbox_checked_16_ic = 2131165397;
        public static int checkbox_checked_20_ic = 2131165398;
        public static int checkbox_checked_ic = 2131165399;
        public static int checkbox_checked_red_ic = 2131165400;
        public static int checkbox_disable_16_ic = 2131165401;
        public static int checkbox_disable_20_ic = 2131165402;
        public static int checkbox_disable_ic = 2131165403;
        public static int checkbox_disable_red_ic = 2131165404;
        public static int checkbox_selector = 2131165405;
        public static int checkbox_selector_16 = 2131165406;
        public static int checkbox_selector_20 = 2131165407;
        public static int checkbox_selector_red = 2131165408;
        public static int close_dialog_ic = 2131165409;
        public static int close_home_synopsis_icon = 2131165410;
        public static int close_role_create_label_icon = 2131165411;
        public static int close_role_create_timbre_2_icon = 2131165412;
        public static int close_role_create_timbre_3_icon = 2131165413;
        public static int close_role_create_timbre_icon = 2131165414;
        public static int close_tips_ic = 2131165415;
        public static int closed_popup_icon = 2131165416;
        public static int comment_liked_ic = 2131165417;
        public static int comment_reply_to_ic = 2131165418;
        public static int comment_un_liked_ic = 2131165419;
        public static int compound_normal_16_ic = 2131165441;
        public static int compound_normal_20_ic = 2131165442;
        public static int compound_normal_ic = 2131165443;
        public static int compound_normal_red_ic = 2131165444;
        public static int countdown_color_selector = 2131165445;
        public static int create_voice_choice_icon = 2131165446;
        public static int create_voice_choice_tick_icon = 2131165447;
        public static int custom_thumb = 2131165448;
        public static int home_chat_more_icon = 2131165458;
        public static int home_chat_resend_icon = 2131165459;
        public static int home_create_icon = 2131165460;
        public static int home_function_more_report_icon = 2131165461;
        public static int home_function_more_restart_icon = 2131165462;
        public static int home_home_selector = 2131165463;
        public static int home_inspiration_icon = 2131165464;
        public static int home_message_not_selected_icon = 2131165465;
        public static int home_message_selected_icon = 2131165466;
        public static int home_message_selector = 2131165467;
        public static int home_mode_icon = 2131165468;
        public static int home_mode_questions_icon = 2131165469;
        public static int home_my_not_selected_icon = 2131165470;
        public static int home_my_selected_icon = 2131165471;
        public static int home_my_selector = 2131165472;
        public static int home_not_selected_icon = 2131165473;
        public static int home_search_ic = 2131165474;
        public static int home_selected_icon = 2131165475;
        public static int home_tip_details_icon = 2131165476;
        public static int home_tip_write_icon = 2131165477;
        public static int home_voice_play_icon = 2131165478;
        public static int home_wallet_not_selected_icon = 2131165479;
        public static int home_wallet_selected_icon = 2131165480;
        public static int home_wallet_selector = 2131165481;
        public static int image_error_ic = 2131165501;
        public static int image_loading_ic = 2131165502;
        public static int image_preview_indicator = 2131165503;
        public static int info_ic = 2131165505;
        public static int invite_rule_icon = 2131165507;
        public static int invite_title_img = 2131165508;
        public static int launch_screen_img = 2131165509;
        public static int launcher_name_ic = 2131165510;
        public static int message_interaction_message_comment_icon = 2131165533;
        public static int message_interaction_message_comment_like_gray_icon = 2131165534;
        public static int message_interaction_message_comment_like_red_icon = 2131165535;
        public static int message_interaction_message_comment_reply_icon = 2131165536;
        public static int message_interaction_message_icon = 2131165537;
        public static int message_interaction_message_like_icon = 2131165538;
        public static int message_refresh_icon = 2131165539;
        public static int message_system_message_icon = 2131165540;
        public static int model_message_icon = 2131165541;
        public static int model_speed_icon = 2131165542;
        public static int my_animation_icon = 2131165580;
        public static int my_banknote_rule_bg = 2131165581;
        public static int my_cs_icon = 2131165582;
        public static int my_deleting_agent_icon = 2131165583;
        public static int my_editing_agents_icon = 2131165584;
        public static int my_more_icon = 2131165585;
        public static int my_name_edit_icon = 2131165586;
        public static int my_set_up_icon = 2131165587;
        public static int my_share_icon = 2131165588;
        /**
         * Same name as MipmapRes.my_sign_in_icon but a different value, 2131165589 instead of
         * 2131689496.
         */
        public static int my_sign_in_icon = 2131165589;
        public static int my_uid_copy_icon = 2131165590;
        public static int pay_succeed_ic = 2131165611;
        public static int progress_gradient_bg = 2131165612;
        public static int radiobutton_checked_ic = 2131165613;
        public static int radiobutton_disable_ic = 2131165614;
        public static int radiobutton_selector = 2131165615;
        public static int reboot_ic = 2131165619;
        public static int role_center_back_1_icon = 2131165620;
        public static int role_center_back_2_icon = 2131165621;
        public static int role_center_chat_enter_icon = 2131165622;
        public static int role_center_chat_follow_icon = 2131165623;
        public static int role_center_chat_not_follow_icon = 2131165624;
        public static int role_center_comment_icon = 2131165625;
        public static int role_center_gender_female_icon = 2131165626;
        public static int role_center_gender_male_icon = 2131165627;
        public static int role_center_gender_other_icon = 2131165628;
        public static int role_center_share_1_icon = 2131165629;
        public static int role_center_share_2_icon = 2131165630;
        public static int role_create_figure_left_icon = 2131165631;
        public static int role_create_gender_selected_disable_icon = 2131165632;
        public static int role_create_gender_selected_icon = 2131165633;
        public static int role_create_gender_unselected_icon = 2131165634;
        /**
         * Spelled role_create_gendert_selector. Code must use that exact spelling, because no
         * field named role_create_gender_selector exists here.
         */
        public static int role_create_gendert_selector = 2131165635;
        public static int role_create_generate_icon = 2131165636;
        public static int role_create_image_add_icon = 2131165637;
        public static int role_create_profile_cropping_icon = 2131165638;
        public static int role_create_timbre_set_icon = 2131165639;
        public static int role_create_voice_hot2_icon = 2131165640;
        public static int role_create_voice_hot3_icon = 2131165641;
        public static int role_create_voice_hot_icon = 2131165642;
        public static int role_create_voice_play_icon = 2131165643;
        public static int roll_accent_bg = 2131165644;
        public static int scrollbar_thumb = 2131165645;
        public static int share_ic = 2131165647;
        public static int sign_in_successfully_icon = 2131165648;
        public static int sign_up_title_img = 2131165649;
        public static int status_empty_ic = 2131165650;
        public static int status_error_ic = 2131165651;
        public static int status_network_ic = 2131165652;
        public static int succeed_ic = 2131165852;
        public static int tips_error_ic = 2131165854;
        public static int tips_finish_ic = 2131165855;
        public static int tips_warn_risk_ic = 2131165856;
        public static int tips_warning_ic = 2131165857;
        public static int transparent_image = 2131165860;
        public static int transparent_selector = 2131165861;
        public static int video_brightness_high_ic = 2131165881;
        public static int video_brightness_low_ic = 2131165882;
        public static int video_brightness_medium_ic = 2131165883;
        public static int video_lock_close_ic = 2131165884;
        public static int video_lock_open_ic = 2131165885;
        public static int video_progress_ball_bg = 2131165886;
        public static int video_progress_bg = 2131165887;
        public static int video_schedule_forward_ic = 2131165888;
        public static int video_schedule_rewind_ic = 2131165889;
        public static int video_volume_high_ic = 2131165890;
        public static int video_volume_low_ic = 2131165891;
        public static int video_volume_medium_ic = 2131165892;
        public static int video_volume_mute_ic = 2131165893;
        public static int videocam_ic = 2131165894;
        public static int voice_progress_bg = 2131165895;
        public static int wallet_rule_icon = 2131165896;
    }

    /**
     * View identifiers from 2131296275 to 2131297560. Many names appear in both camel-case and
     * underscore form with different values: ablBar is 2131296275 and abl_bar is 2131296276. The
     * two spellings are different IDs, so a lookup that uses one will not match a view tagged with
     * the other.
     */
    public static final class IdRes {
        public static int ablBar = 2131296275;
        public static int abl_bar = 2131296276;
        public static int banner = 2131296366;
        public static int barrier = 2131296369;
        public static int blurTarget = 2131296378;
        public static int blurViewInput = 2131296379;
        public static int bottomToTop = 2131296388;
        public static int btnCommit = 2131296404;
        public static int calendarDayText = 2131296414;
        public static int calendarRecyclerView = 2131296415;
        public static int cbCheck = 2131296426;
        public static int cbCheckbox = 2131296427;
        public static int cb_image_select_check = 2131296428;
        public static int ci_image_preview_indicator = 2131296443;
        public static int clUser = 2131296445;
        public static int close = 2131296451;
        public static int conLive = 2131296458;
        public static int ctlBar = 2131296479;
        /**
         * ctlBar is 2131296479 and ctl_bar is 2131296480: another camel/underscore pair whose
         * members are separate IDs.
         */
        public static int ctl_bar = 2131296480;
        public static int ctvIntroduction = 2131296481;
        public static int cvBody = 2131296486;
        public static int cvCancel = 2131296487;
        public static int cvParent = 2131296488;
        public static int cvResendCountdown = 2131296489;
        public static int cvResetCountdown = 2131296490;
        public static int cvValueIndicatorLayout = 2131296491;
        public static int cv_player_view_message = 2131296492;
        public static int cv_ui_layout = 2131296493;
        public static int dialog_root = 2131296523;
        public static int dl_crash_drawer = 2131296532;
        public static int edtContact = 2131296551;
        public static int edtContent = 2131296552;
        public static int edtImageDescription = 2131296553;
        public static int edtInput = 2131296554;
        public static int edtIntroduction = 2131296555;
        public static int edtName = 2131296556;
        public static int edtOpenRemark = 2131296557;
        public static int edtSearch = 2131296558;
        public static int edtSettings = 2131296559;
        /**
         * edt_content (2131296560) is not edtContent (2131296552). The same split holds for
         * edt_input (2131296561) and edtInput (2131296554), and for edt_name (2131296562) and
         * edtName (2131296556).
         */
        public static int edt_content = 2131296560;
        public static int edt_input = 2131296561;
        public static int edt_name = 2131296562;
        public static int edt_personality_signature = 2131296563;
        public static int edt_setting = 2131296564;
        public static int etCode = 2131296577;
        public static int etEmail = 2131296578;
        public static int etFriend = 2131296579;
        public static int etNum = 2131296580;
        public static int expand = 2131296593;
        public static int expandableLayout = 2131296599;
        public static int fab_image_select_floating = 2131296603;
        public static int fab_video_select_floating = 2131296604;
        public static int flAvatar = 2131296616;
        public static int flBtnCodeCopy = 2131296617;
        public static int flBtnCrop = 2131296618;
        public static int flChatMessages = 2131296619;
        public static int flCheck = 2131296620;
        public static int flFriend = 2131296621;
        public static int flImageAdd = 2131296622;
        public static int flMsgContent = 2131296623;
        public static int flParent = 2131296624;
        public static int flPlay = 2131296625;
        public static int flPlayAudition = 2131296626;
        public static int flPlayCollapse = 2131296627;
        public static int flPlayRemixingItem = 2131296628;
        public static int flSoundRemixingOne = 2131296629;
        /**
         * fl_avatar is 2131296630 while flAvatar is 2131296616, so the two spellings name
         * different views.
         */
        public static int fl_avatar = 2131296630;
        public static int fl_image_select_check = 2131296631;
        public static int fl_ui_cancel = 2131296632;
        public static int fl_video_select_check = 2131296633;
        public static int fold = 2131296638;
        public static int fragmentContainer = 2131296640;
        /**
         * fragment_container (2131296641) and fragmentContainer (2131296640) are consecutive but
         * distinct values.
         */
        public static int fragment_container = 2131296641;
        public static int hlCommentHint = 2131296669;
        public static int hlHint = 2131296670;
        public static int hl_browser_hint = 2131296671;
        public static int hl_image_select_hint = 2131296672;
        public static int hl_status_hint = 2131296673;
        public static int hl_video_select_hint = 2131296674;
        public static int img = 2131296696;
        public static int imgLogo = 2131296697;
        public static int ivAdd = 2131296712;
        public static int ivAnimationIcon = 2131296713;
        public static int ivAvatar = 2131296714;
        public static int ivBtnBack = 2131296715;
        public static int ivBtnChatMore = 2131296716;
        public static int ivBtnClose = 2131296717;
        public static int ivBtnCloseItem = 2131296718;
        public static int ivBtnCollapse = 2131296719;
        public static int ivBtnCollapse2 = 2131296720;
        public static int ivBtnCs = 2131296721;
        public static int ivBtnDel = 2131296722;
        public static int ivBtnDetails = 2131296723;
        public static int ivBtnExpand = 2131296724;
        public static int ivBtnExpandIntroduction = 2131296725;
        public static int ivBtnImageDel = 2131296726;
        public static int ivBtnInspiration = 2131296727;
        public static int ivBtnMessageStatus = 2131296728;
        public static int ivBtnMore = 2131296729;
        public static int ivBtnPermanentMemoryQuestions = 2131296730;
        public static int ivBtnRefresh = 2131296731;
        public static int ivBtnReplace = 2131296732;
        public static int ivBtnSearch = 2131296733;
        public static int ivBtnSend = 2131296734;
        public static int ivBtnSetting = 2131296735;
        public static int ivBtnShare = 2131296736;
        public static int ivBtnSignIn = 2131296737;
        public static int ivBtnWrite = 2131296738;
        public static int ivChatBg = 2131296739;
        public static int ivEmptyTip = 2131296740;
        public static int ivFollow = 2131296741;
        public static int ivFriendAvatar = 2131296742;
        public static int ivIcon = 2131296743;
        public static int ivImage = 2131296744;
        public static int ivImageAdd = 2131296745;
        public static int ivImageBg = 2131296746;
        public static int ivLevel = 2131296747;
        public static int ivLike = 2131296748;
        public static int ivLogo = 2131296749;
        public static int ivMask = 2131296750;
        public static int ivMaskView = 2131296751;
        public static int ivModelIcon = 2131296752;
        public static int ivPlayAudition = 2131296753;
        public static int ivPlayCollapse = 2131296754;
        public static int ivPlayRemixingItem = 2131296755;
        public static int ivSelected = 2131296756;
        public static int ivSex = 2131296757;
        public static int ivUserAvatar = 2131296758;
        public static int iv_album_icon = 2131296759;
        /**
         * iv_avatar (2131296760) and ivAvatar (2131296714) are separate IDs. So are iv_btn_back
         * (2131296762) and ivBtnBack (2131296715).
         */
        public static int iv_avatar = 2131296760;
        public static int iv_avatar_camera = 2131296761;
        public static int iv_btn_back = 2131296762;
        public static int iv_btn_close = 2131296763;
        public static int iv_btn_copy = 2131296764;
        public static int iv_btn_send = 2131296765;
        public static int iv_checked = 2131296766;
        public static int iv_crash_info = 2131296767;
        public static int iv_crash_restart = 2131296768;
        public static int iv_crash_share = 2131296769;
        public static int iv_expandable = 2131296770;
        public static int iv_home_navigation_icon = 2131296771;
        public static int iv_image = 2131296772;
        public static int iv_image_select_image = 2131296773;
        public static int iv_liked = 2131296774;
        public static int iv_name_reply = 2131296775;
        public static int iv_play = 2131296776;
        public static int iv_player_view_control = 2131296777;
        public static int iv_player_view_left = 2131296778;
        public static int iv_player_view_lock = 2131296779;
        public static int iv_splash_debug = 2131296780;
        public static int iv_status_icon = 2131296781;
        public static int iv_status_retry = 2131296782;
        public static int iv_status_text = 2131296783;
        public static int iv_tips_icon = 2131296784;
        public static int iv_video_select_check = 2131296785;
        public static int iv_video_select_image = 2131296786;
        public static int lavAudioView = 2131296791;
        public static int lavLoading = 2131296792;
        public static int lavSoundLottieAudition = 2131296793;
        public static int lavSoundLottieCollapse = 2131296794;
        public static int lavSoundLottieRemixingItem = 2131296795;
        /**
         * lav_loading is 2131296796 and lavLoading is 2131296792. Code that finds one spelling
         * will not find a view declared with the other.
         */
        public static int lav_loading = 2131296796;
        public static int lav_player_view_lottie = 2131296797;
        public static int lav_sound_lottie = 2131296798;
        /**
         * A view identifier named layout with value 2131296799. It belongs to this class's band,
         * not to LayoutRes.
         */
        public static int layout = 2131296799;
        public static int layoutAuthor = 2131296800;
        public static int layoutGold = 2131296801;
        public static int layoutInvite = 2131296802;
        public static int llAgreement = 2131296816;
        public static int llAuthor = 2131296817;
        public static int llBody = 2131296818;
        public static int llBottom = 2131296819;
        public static int llBtn = 2131296820;
        public static int llBtnAudio = 2131296821;
        public static int llBtnAuthor = 2131296822;
        public static int llBtnBanknotes = 2131296823;
        public static int llBtnFail = 2131296824;
        public static int llBtnFailOne = 2131296825;
        public static int llBtnFans = 2131296826;
        public static int llBtnFollow = 2131296827;
        public static int llBtnGenerate = 2131296828;
        public static int llBtnGold = 2131296829;
        public static int llBtnInteractionMessage = 2131296830;
        public static int llBtnReport = 2131296831;
        public static int llBtnResendCode = 2131296832;
        public static int llBtnRestart = 2131296833;
        public static int llBtnSoundRemixingAudition = 2131296834;
        public static int llBtnSystemMessage = 2131296835;
        public static int llBtnTab = 2131296836;
        public static int llBtnTab2 = 2131296837;
        public static int llBtnTempCreditRule = 2131296838;
        public static int llEmail = 2131296839;
        public static int llEmpty = 2131296840;
        public static int llFailReason = 2131296841;
        public static int llFriend = 2131296842;
        public static int llImageDescription = 2131296843;
        public static int llInput = 2131296844;
        public static int llInviteNum = 2131296845;
        public static int llLayoutEnd = 2131296846;
        public static int llLayoutInput = 2131296847;
        public static int llLoading = 2131296848;
        public static int llModelContainer = 2131296849;
        public static int llName = 2131296850;
        public static int llNum = 2131296851;
        public static int llSoundRemixing = 2131296852;
        public static int llTips = 2131296853;
        public static int llTitle = 2131296854;
        public static int llTitle2 = 2131296855;
        public static int llToChat = 2131296856;
        public static int llUser = 2131296857;
        public static int ll_btn_empty = 2131296858;
        public static int ll_btn_expand = 2131296859;
        public static int ll_btn_expandable = 2131296860;
        public static int ll_btn_fold = 2131296861;
        public static int ll_btn_liked = 2131296862;
        public static int ll_crash_bar = 2131296863;
        public static int ll_crash_info = 2131296864;
        public static int ll_expand = 2131296865;
        public static int ll_name = 2131296866;
        public static int ll_player_view_bottom = 2131296867;
        public static int ll_player_view_top = 2131296868;
        public static int ll_send_parent = 2131296869;
        public static int ll_tag = 2131296870;
        public static int ll_ui_container = 2131296871;
        public static int monthYearText = 2131296913;
        public static int pb_browser_progress = 2131297006;
        public static int pb_update_progress = 2131297007;
        public static int playerView = 2131297011;
        public static int pv_video_play_view = 2131297028;
        public static int rbCheck = 2131297032;
        public static int rbSexMan = 2131297033;
        public static int rbSexOther = 2131297034;
        public static int rbSexWoman = 2131297035;
        public static int rb_album_check = 2131297036;
        /**
         * rb_check (2131297037) and rbCheck (2131297032) differ, and the sex radio buttons are
         * split the same way, for example rb_sex_man (2131297038) and rbSexMan (2131297033).
         */
        public static int rb_check = 2131297037;
        public static int rb_sex_man = 2131297038;
        public static int rb_sex_other = 2131297039;
        public static int rb_sex_woman = 2131297040;
        public static int rgSex = 2131297047;
        /**
         * rg_sex is 2131297048 and rgSex is 2131297047: adjacent values, different IDs.
         */
        public static int rg_sex = 2131297048;
        public static int rlBody = 2131297055;
        public static int rlMessageContentLayout = 2131297056;
        public static int rlParent = 2131297057;
        public static int rlRefresh = 2131297058;
        public static int rlSoundRemixing = 2131297059;
        public static int rl_data = 2131297060;
        public static int rvAiList = 2131297067;
        public static int rvCategoryList = 2131297068;
        public static int rvChatMessages = 2131297069;
        public static int rvComments = 2131297070;
        public static int rvGridView = 2131297071;
        public static int rvInspirationList = 2131297072;
        public static int rvList = 2131297073;
        public static int rvLiveContainer = 2131297074;
        public static int rvNavigation = 2131297075;
        public static int rvSettingAuthStatusList = 2131297076;
        public static int rvSexList = 2131297077;
        public static int rvSoundRemixingList = 2131297078;
        public static int rvSoundRemixingSetList = 2131297079;
        public static int rvStyleList = 2131297080;
        public static int rvTab = 2131297081;
        public static int rvTagList = 2131297082;
        public static int rvTags = 2131297083;
        public static int rv_album_list = 2131297084;
        public static int rv_grid_view = 2131297085;
        public static int rv_image_select_list = 2131297086;
        /**
         * rv_list (2131297087) and rvList (2131297073) are separate entries, as are rv_tab
         * (2131297090) and rvTab (2131297081).
         */
        public static int rv_list = 2131297087;
        public static int rv_questions_list = 2131297088;
        public static int rv_reason_list = 2131297089;
        public static int rv_tab = 2131297090;
        public static int rv_video_select_list = 2131297091;
        public static int sbChatBgSetting = 2131297097;
        public static int sbChatModelSel = 2131297098;
        public static int sbIdentitySettingsContent = 2131297099;
        public static int sbIdentitySettingsName = 2131297100;
        public static int sbIdentitySettingsSex = 2131297101;
        public static int sbProgress = 2131297102;
        public static int sb_account_cancellation = 2131297103;
        public static int sb_check_update = 2131297104;
        public static int sb_man_switch = 2131297105;
        public static int sb_other_switch = 2131297106;
        public static int sb_phone = 2131297107;
        public static int sb_player_view_progress = 2131297108;
        public static int sb_setting_about = 2131297109;
        public static int sb_setting_account_management = 2131297110;
        public static int sb_setting_agreement = 2131297111;
        public static int sb_setting_authentication = 2131297112;
        public static int sb_setting_feedback = 2131297113;
        public static int sb_setting_invitation_code = 2131297114;
        public static int sb_setting_language = 2131297115;
        public static int sb_setting_privacy_agreement = 2131297116;
        public static int sb_setting_setting_exit = 2131297117;
        public static int sb_setting_switch = 2131297118;
        public static int sb_setting_switch_audio = 2131297119;
        public static int sb_setting_switch_layout = 2131297120;
        public static int sb_setting_switch_layout_audio = 2131297121;
        public static int sb_setting_teen_mode = 2131297122;
        public static int sb_version_number = 2131297123;
        public static int sb_woman_switch = 2131297124;
        public static int scaleRuler = 2131297126;
        public static int sflBtnChatMemoryNumAdd = 2131297152;
        public static int sflBtnChatMemoryNumReduce = 2131297153;
        public static int sflBtnComment = 2131297154;
        public static int sflBtnFollow = 2131297155;
        public static int sflBtnSearch = 2131297156;
        public static int sflLayoutInput = 2131297157;
        public static int sflLayoutInputBottom = 2131297158;
        public static int sflParent = 2131297159;
        public static int sflTags = 2131297160;
        public static int sfl_btn_add = 2131297161;
        public static int shrink = 2131297170;
        public static int siv_btn_del = 2131297172;
        public static int siv_btn_image = 2131297173;
        public static int slRefresh = 2131297176;
        public static int sl_browser_refresh = 2131297177;
        public static int sllBtnAddSound = 2131297179;
        public static int sllBtnAudio = 2131297180;
        public static int sllBtnIdentitySettings = 2131297181;
        public static int sllBtnLike = 2131297182;
        public static int sllBtnReplyComment = 2131297183;
        public static int sllBtnToChat = 2131297184;
        public static int sllCancel = 2131297185;
        public static int sllMask = 2131297186;
        public static int sllParent = 2131297187;
        public static int sllSettingAuthStatus = 2131297188;
        public static int srlBody = 2131297210;
        public static int srlBottom = 2131297211;
        public static int srlMsgContentBgLayout = 2131297212;
        public static int srlParent = 2131297213;
        /**
         * string1 through string4 are view identifiers from 2131297228 to 2131297231, in the IdRes
         * band. They are not StringRes entries despite the name.
         */
        public static int string1 = 2131297228;
        public static int string2 = 2131297229;
        public static int string3 = 2131297230;
        public static int string4 = 2131297231;
        public static int stvBtnFollow = 2131297240;
        public static int stvBtnTabAll = 2131297241;
        public static int stvBtnTabExpired = 2131297242;
        public static int stvBtnTabIncome = 2131297243;
        public static int stvBtnTabSpending = 2131297244;
        public static int stvShowContent = 2131297245;
        public static int stvShowTitle = 2131297246;
        public static int stvStatus = 2131297247;
        public static int stvTips1 = 2131297248;
        public static int stvTips2 = 2131297249;
        public static int stv_btn_update_close = 2131297250;
        public static int stv_btn_update_now = 2131297251;
        public static int svTitleBg = 2131297255;
        public static int switchAutoPlayAudio = 2131297257;
        public static int switchPermanentMemory = 2131297258;
        public static int tbTitle = 2131297273;
        /**
         * tb_title (2131297274), tbTitle (2131297273) and titleBar (2131297303) are three
         * different IDs.
         */
        public static int tb_title = 2131297274;
        public static int titleBar = 2131297303;
        public static int tv1 = 2131297340;
        public static int tv2 = 2131297341;
        public static int tv3 = 2131297342;
        public static int tv4 = 2131297343;
        public static int tvAbout = 2131297344;
        public static int tvAddSound = 2131297345;
        public static int tvAllNum = 2131297346;
        public static int tvAudioTime = 2131297347;
        public static int tvAuthorName = 2131297348;
        public static int tvBtnAdd = 2131297349;
        public static int tvBtnBanknoteRule = 2131297350;
        public static int tvBtnBuy = 2131297351;
        public static int tvBtnCancel = 2131297352;
        public static int tvBtnChangeImage = 2131297353;
        public static int tvBtnCheckbox = 2131297354;
        public static int tvBtnConfirm = 2131297355;
        public static int tvBtnCopywriting = 2131297356;
        public static int tvBtnExchange = 2131297357;
        public static int tvBtnLoginToggle = 2131297358;
        public static int tvBtnMemoryNumAdd = 2131297359;
        public static int tvBtnPassFriend = 2131297360;
        public static int tvBtnPay = 2131297361;
        public static int tvBtnRecharge = 2131297362;
        public static int tvBtnSeeDes = 2131297363;
        public static int tvBtnSubmit = 2131297364;
        public static int tvBtnToDes = 2131297365;
        public static int tvBuyNum = 2131297366;
        public static int tvCategoryNum = 2131297367;
        public static int tvCode = 2131297368;
        public static int tvContent = 2131297369;
        public static int tvContentCollapse = 2131297370;
        public static int tvContentNum = 2131297371;
        public static int tvCurrentBg = 2131297372;
        public static int tvDefault = 2131297373;
        public static int tvDolor = 2131297374;
        public static int tvEmptyTip = 2131297375;
        public static int tvExplain = 2131297376;
        public static int tvExplainTitle = 2131297377;
        public static int tvFailReason = 2131297378;
        public static int tvFailTip = 2131297379;
        public static int tvFailTipRebuild = 2131297380;
        public static int tvFailTitle = 2131297381;
        public static int tvFanNum = 2131297382;
        public static int tvFriendId = 2131297383;
        public static int tvFriendName = 2131297384;
        public static int tvImageDescriptionNum = 2131297385;
        public static int tvInput = 2131297386;
        public static int tvIntroduction = 2131297387;
        public static int tvIntroductionNum = 2131297388;
        public static int tvInviteName = 2131297389;
        public static int tvInviteTotal = 2131297390;
        public static int tvLike = 2131297391;
        public static int tvLittle = 2131297392;
        public static int tvLoadingProgress = 2131297393;
        public static int tvMask = 2131297394;
        public static int tvMemoryNum = 2131297395;
        public static int tvMessage = 2131297396;
        public static int tvModelText = 2131297397;
        public static int tvMsgNum = 2131297398;
        public static int tvName = 2131297399;
        public static int tvNameAudition = 2131297400;
        public static int tvNameCollapse = 2131297401;
        public static int tvNameEnd = 2131297402;
        public static int tvNameItem = 2131297403;
        public static int tvNameNum = 2131297404;
        public static int tvNameStart = 2131297405;
        public static int tvNum = 2131297406;
        public static int tvNum2 = 2131297407;
        public static int tvNumAi = 2131297408;
        public static int tvNumBalance = 2131297409;
        public static int tvNumComment = 2131297410;
        public static int tvNumCount = 2131297411;
        public static int tvNumCredit2 = 2131297412;
        public static int tvNumCredit3 = 2131297413;
        public static int tvNumFans = 2131297414;
        public static int tvNumFollow = 2131297415;
        public static int tvNumHot = 2131297416;
        public static int tvNumInvite = 2131297417;
        public static int tvNumMessage = 2131297418;
        public static int tvNumPerm = 2131297419;
        public static int tvNumTemp = 2131297420;
        public static int tvOpenRemark = 2131297421;
        public static int tvOpenRemarkDuration = 2131297422;
        public static int tvOpenRemarkNum = 2131297423;
        public static int tvPermNum = 2131297424;
        public static int tvPersonalitySignature = 2131297425;
        public static int tvPersonalitySignatureNum = 2131297426;
        public static int tvPrefix = 2131297427;
        public static int tvPrice = 2131297428;
        public static int tvPrivacyAgreement = 2131297429;
        public static int tvProgress = 2131297430;
        public static int tvSettingsNum = 2131297431;
        public static int tvShareRule = 2131297432;
        public static int tvShareRule2 = 2131297433;
        public static int tvSoundRemixingOneName = 2131297434;
        public static int tvSoundRemixingTips = 2131297435;
        public static int tvSpeed = 2131297436;
        public static int tvSuffix = 2131297437;
        public static int tvTabSlidingTitle = 2131297438;
        public static int tvTabTitle = 2131297439;
        public static int tvTabTitle2 = 2131297440;
        public static int tvTagNum = 2131297441;
        public static int tvTags = 2131297442;
        public static int tvTalkedNum = 2131297443;
        public static int tvTempNum = 2131297444;
        public static int tvTime = 2131297445;
        public static int tvTip = 2131297446;
        public static int tvTitle = 2131297447;
        public static int tvUnread = 2131297448;
        public static int tvUnreadInteraction = 2131297449;
        public static int tvUnreadSystem = 2131297450;
        public static int tvUserAgreement = 2131297451;
        public static int tvUserName = 2131297452;
        public static int tvValueIndicator = 2131297453;

        public static int tv_about_content = 2131297454;
        public static int tv_album_name = 2131297455;
        public static int tv_album_remark = 2131297456;
        public static int tv_btn_cancel_account = 2131297457;
        public static int tv_btn_confirm = 2131297458;
        public static int tv_btn_submit = 2131297459;
        public static int tv_code = 2131297460;
        /**
         * tv_content (2131297461) and tvContent (2131297369) differ, and so do tv_title
         * (2131297491) and tvTitle (2131297447).
         */
        public static int tv_content = 2131297461;
        public static int tv_content_num = 2131297462;
        public static int tv_crash_info = 2131297463;
        public static int tv_crash_message = 2131297464;
        public static int tv_crash_title = 2131297465;
        public static int tv_expandable = 2131297466;
        public static int tv_image_preview_indicator = 2131297467;
        public static int tv_input_message = 2131297468;
        public static int tv_input_num = 2131297469;
        public static int tv_like_num = 2131297470;
        public static int tv_message_message = 2131297471;
        public static int tv_name = 2131297472;
        public static int tv_name_num = 2131297473;
        public static int tv_name_num_max = 2131297474;
        public static int tv_name_reply = 2131297475;
        public static int tv_personality_signature = 2131297476;
        public static int tv_player_view_message = 2131297477;
        public static int tv_player_view_play_time = 2131297478;
        public static int tv_player_view_title = 2131297479;
        public static int tv_player_view_total_time = 2131297480;
        public static int tv_setting_num = 2131297481;
        public static int tv_setting_num_max = 2131297482;
        public static int tv_tab_sliding_title = 2131297483;
        public static int tv_tag_author = 2131297484;
        public static int tv_tag_author2 = 2131297485;
        public static int tv_tag_own = 2131297486;
        public static int tv_tag_own2 = 2131297487;
        public static int tv_tag_top = 2131297488;
        public static int tv_time = 2131297489;
        public static int tv_tips_message = 2131297490;
        public static int tv_title = 2131297491;
        public static int tv_title_name = 2131297492;
        public static int tv_ui_cancel = 2131297493;
        public static int tv_ui_confirm = 2131297494;
        public static int tv_ui_title = 2131297495;
        public static int tv_update_details = 2131297496;
        public static int tv_update_name = 2131297497;
        public static int tv_update_progress = 2131297498;
        public static int tv_video_select_duration = 2131297499;
        public static int tv_video_select_size = 2131297500;
        public static int tv_wait_message = 2131297501;
        public static int vBtnPlayCollapse = 2131297510;
        public static int vBtnPlayRemixingItem = 2131297511;
        public static int vEmpty = 2131297512;
        public static int vLine = 2131297513;
        public static int vTabLine = 2131297514;
        public static int vTabLine2 = 2131297515;
        public static int vTabSlidingLine = 2131297516;
        public static int vTopLine = 2131297517;
        public static int v_btn_play = 2131297518;
        /**
         * v_line is 2131297519 and vLine is 2131297513, and v_ui_line (2131297521) is a third,
         * separate entry.
         */
        public static int v_line = 2131297519;
        public static int v_new_version = 2131297520;
        public static int v_ui_line = 2131297521;
        public static int vpPager = 2131297534;
        public static int vpPager2 = 2131297535;
        public static int vp_image_preview_pager = 2131297536;
        /**
         * vp_pager (2131297537), vpPager (2131297534) and vpPager2 (2131297535) are all distinct,
         * so each must be named exactly.
         */
        public static int vp_pager = 2131297537;
        public static int vv_player_view_video = 2131297538;
        public static int wv_browser_view = 2131297560;
    }

    /**
     * Two identifiers of integer resources. Each field holds the identifier and not the integer it
     * names; activity_anim_duration is 2131361794 and has to be resolved to get the duration.
     */
    public static final class IntegerRes {
        // Activity 动画时长
        public static int activity_anim_duration = 2131361794;
        /**
         * Also an identifier, 2131361863, and not a count. Used directly as a length, it would be
         * a number over two billion.
         */
        public static int sms_code_length = 2131361863;
    }

    // 布局 ID 类
    public static final class LayoutRes {

        /**
         * Layout identifiers from 2131492892 to 2131493176. home_activity is listed first but is
         * not the smallest (about_activity is 2131492892), and menu_dialog through menu_popup_item
         * (2131493006 to 2131493009) come after mine_fragment (2131493020). Source order in this
         * class carries no meaning, unlike the StyleableRes arrays.
         */
        public static int home_activity = 2131492963;
        public static int about_activity = 2131492892;
        public static int account_cancel_activity = 2131492893;
        public static int account_management_activity = 2131492894;
        public static int add_sound_activity = 2131492895;
        public static int add_sound_fragment = 2131492896;
        public static int add_sound_list_fragment = 2131492897;
        public static int add_sound_list_item = 2131492898;
        public static int add_sound_remixing_item = 2131492899;
        public static int add_sound_remixing_set_item = 2131492900;
        public static int agree_privacy_policy_dialog = 2131492901;
        public static int agreement_layout = 2131492902;
        public static int ai_create_activity = 2131492903;
        public static int ai_create_activity_body = 2131492904;
        public static int ai_create_image_activity = 2131492905;
        public static int ai_details_activity = 2131492906;
        public static int ai_list_fragment = 2131492907;
        public static int ai_list_fragment_item = 2131492908;
        public static int album_dialog = 2131492909;
        public static int album_item = 2131492910;
        public static int author_personal_data_activity = 2131492911;
        public static int banner_info_activity = 2131492912;
        public static int browser_activity = 2131492915;
        public static int browser_fragment = 2131492916;
        public static int buy_memory_dialog = 2131492917;
        public static int chat_activity = 2131492918;
        public static int chat_bg_setting_dialog = 2131492919;
        public static int chat_bg_setting_dialog_item = 2131492920;
        public static int chat_fragment = 2131492921;
        public static int chat_inspiration_item = 2131492922;
        public static int chat_messages_audio_and_text_item = 2131492923;
        public static int chat_messages_menu_popup_item = 2131492924;
        public static int chat_messages_notice_item = 2131492925;
        public static int chat_messages_popup = 2131492926;
        public static int chat_messages_text_item = 2131492927;
        public static int chat_model_sel_activity = 2131492928;
        public static int chat_model_sel_item = 2131492929;
        public static int chat_more_right_slide_dialog = 2131492930;
        public static int chat_rewrite_dialog = 2131492931;
        public static int comment_folding_item = 2131492932;
        public static int comment_fragment = 2131492933;
        public static int comment_loading_item = 2131492934;
        public static int comment_primary_item = 2131492935;
        public static int comment_secondary_item = 2131492936;
        public static int common_status_list_layout = 2131492937;
        public static int crash_activity = 2131492938;
        public static int daily_sign_activity = 2131492940;
        public static int daily_sign_item = 2131492941;
        public static int enter_invitation_code_activity = 2131492957;
        public static int faq_dialogfragment = 2131492958;
        public static int faq_dialogfragment_item = 2131492959;
        public static int feedback_activity = 2131492960;
        public static int full_image_dialog = 2131492961;
        public static int full_image_dialog_item = 2131492962;
        public static int home_creator_ai_list_item = 2131492964;
        public static int home_creator_list_fragment = 2131492965;
        public static int home_creator_list_item = 2131492966;
        public static int home_featured_fragment = 2131492967;
        public static int home_featured_list_fragment = 2131492968;
        /**
         * A separate entry from home_featured_list_fragment, with 2131492969 against 2131492968.
         * The trailing 2 is part of the name.
         */
        public static int home_featured_list_fragment2 = 2131492969;
        public static int home_find_list_fragment = 2131492970;
        public static int home_find_list_fragment_body = 2131492971;
        public static int home_fragment = 2131492972;
        public static int home_navigation_item = 2131492973;
        public static int image_crop_activity = 2131492974;
        public static int image_preview_activity = 2131492975;
        public static int image_preview_item = 2131492976;
        public static int image_select_activity = 2131492977;
        public static int image_select_item = 2131492978;
        public static int input_comment_dialog = 2131492981;
        public static int input_dialog = 2131492982;
        public static int invite_activity = 2131492983;
        public static int layout_default_item_skeleton = 2131492984;
        public static int layout_shimmer = 2131492985;
        public static int login_email_activity = 2131492986;
        public static int message_common_dialog = 2131493010;
        public static int message_dialog = 2131493011;
        public static int message_fragment = 2131493012;
        public static int message_list_item = 2131493013;
        public static int message_system_activity = 2131493014;
        public static int message_system_item = 2131493015;
        public static int messages_interactive_activity = 2131493016;
        public static int messages_interactive_item = 2131493017;
        public static int messages_interactive_list_fragment = 2131493018;
        public static int messages_system_des_activity = 2131493019;
        public static int mine_fragment = 2131493020;
        public static int menu_dialog = 2131493006;
        public static int menu_dialog_item = 2131493007;
        public static int menu_popup = 2131493008;
        public static int menu_popup_item = 2131493009;
        public static int mine_fragment_body = 2131493021;
        public static int mine_role_list_fragment = 2131493022;
        public static int mine_role_list_item = 2131493023;
        /**
         * The fragment name is spelled talke, while the item two lines below is spelled talked.
         * Each must be referenced with its own spelling.
         */
        public static int mine_talke_and_follow_list_fragment = 2131493024;
        public static int mine_talked_and_follow_list_item = 2131493025;
        public static int my_banknote_activity = 2131493058;
        public static int my_banknote_exchange_activity = 2131493059;
        public static int my_banknote_list_item = 2131493060;
        public static int my_fans_activity = 2131493061;
        public static int my_fans_item = 2131493062;
        public static int my_follow_activity = 2131493063;
        public static int my_follow_item = 2131493064;
        public static int nine_grid_item = 2131493065;
        public static int pay_dialog = 2131493072;
        public static int pay_dialog_item = 2131493073;
        public static int pay_succeed_dialog = 2131493074;
        public static int personal_data_activity = 2131493076;
        public static int recharge_list_item = 2131493077;
        public static int report_activity = 2131493078;
        public static int role_tag_item = 2131493079;
        public static int role_tags_dialog = 2131493080;
        public static int role_tags_dialog_category_item = 2131493081;
        public static int role_tags_dialog_header_tag = 2131493082;
        public static int role_tags_dialog_header_tag_item = 2131493083;
        public static int role_tags_dialog_tag_item = 2131493084;
        public static int search_activity = 2131493085;
        public static int sel_questions_item = 2131493086;
        public static int sel_reason_item = 2131493087;
        public static int sel_role_category_item = 2131493088;
        public static int sel_sex_item = 2131493089;
        public static int sel_style_item = 2131493090;
        public static int setting_activity = 2131493094;
        public static int setting_auth_status_item = 2131493095;
        public static int splash_activity = 2131493096;
        public static int tab_item_design = 2131493146;
        public static int tab_item_design_custom = 2131493147;
        public static int tab_item_design_custom_home = 2131493148;
        public static int tab_item_sliding = 2131493149;
        public static int tab_item_sliding_custom = 2131493150;
        public static int tag_item = 2131493151;
        public static int text_details_dialogfragment = 2131493152;
        public static int tips_dialog = 2131493153;
        public static int ui_common_dialog = 2131493161;
        public static int ui_dialog = 2131493162;
        public static int update_dialog = 2131493163;
        public static int user_identity_settings_activity = 2131493164;
        public static int video_play_activity = 2131493165;
        public static int video_select_activity = 2131493166;
        public static int video_select_item = 2131493167;
        public static int wait_dialog = 2131493168;
        public static int wallet_activity = 2131493169;
        public static int wallet_des_activity = 2131493170;
        public static int wallet_des_list_fragment = 2131493171;
        public static int wallet_des_list_item = 2131493172;
        public static int wallet_fragment = 2131493173;
        public static int widget_player_view = 2131493175;
        public static int widget_status_layout = 2131493176;
    }

    /**
     * Twenty-nine identifiers that run from 2131689472 to 2131689500 with no gaps, one value per
     * entry.
     */
    public static final class MipmapRes {
        public static int banknote_28_icon = 2131689472;
        public static int chat_bg_frame_img = 2131689473;
        public static int dady_logo = 2131689474;
        public static int gold_20_icon = 2131689475;
        public static int gold_28_icon = 2131689476;
        public static int gold_34_icon = 2131689477;
        public static int gold_coin_details_bj = 2131689478;
        public static int gold_expired_icon = 2131689479;
        public static int home_fans_icon = 2131689480;
        public static int home_hot_icon = 2131689481;
        public static int home_message_icon = 2131689482;
        /**
         * ic_launcher, ic_launcher_foreground and ic_launcher_round are 2131689483 to 2131689485.
         * ic_launcher_background is not here; it lives in ColorRes as 2131034337.
         */
        public static int ic_launcher = 2131689483;
        public static int ic_launcher_foreground = 2131689484;
        public static int ic_launcher_round = 2131689485;
        public static int invite_bj = 2131689486;
        public static int invite_code_bg = 2131689487;
        public static int launcher_ic = 2131689488;
        public static int log_in_bj = 2131689489;
        public static int login_decoration_fireworks_img = 2131689490;
        public static int my_banknote_bg = 2131689491;
        public static int my_banknote_total_bg = 2131689492;
        public static int my_bj = 2131689493;
        public static int my_copywriting_bg = 2131689494;
        public static int my_gold_bg = 2131689495;
        /**
         * Shares its name with DrawableRes.my_sign_in_icon but holds 2131689496 instead of
         * 2131165589.
         */
        public static int my_sign_in_icon = 2131689496;
        public static int renew_bj = 2131689497;
        public static int renew_rocket_img = 2131689498;
        public static int sign_up_bj = 2131689499;
        public static int wallet_bg_img = 2131689500;
    }

    /**
     * Eight identifiers from 2131820544 to 2131820553. The step from chat_loading (2131820544) to
     * home_voice_loading (2131820547) means the values in this class are not contiguous.
     */
    public static final class RawRes {
        public static int chat_loading = 2131820544;
        public static int home_voice_loading = 2131820547;
        public static int home_voice_play = 2131820548;
        public static int loading = 2131820549;
        /**
         * There is no loading2 field; loading (2131820549) and loading3 (2131820550) are adjacent
         * entries.
         */
        public static int loading3 = 2131820550;
        public static int progress = 2131820551;
        public static int sound_wave = 2131820552;
        public static int welcome = 2131820553;
    }
    // 字符串 ID 类
    public static final class StringRes {
        /**
         * String identifiers from 2131886107 to 2131887541, the largest class. Near-identical
         * names are separate entries: app_name, app_name_debug and app_name_shop are 2131886235 to
         * 2131886237.
         */
        public static int about_copyright = 2131886107;
        public static int about_copyright_shop = 2131886108;
        public static int about_love_ai = 2131886109;
        public static int about_love_ai_shop = 2131886110;
        public static int account_cancellation = 2131886111;
        public static int account_management = 2131886112;
        public static int adapter_add_tags = 2131886113;
        public static int adapter_ai_normal = 2131886114;
        public static int adapter_audit = 2131886115;
        public static int adapter_audit_error = 2131886116;
        public static int adapter_average_velocity = 2131886117;
        public static int adapter_dollar = 2131886118;
        public static int adapter_fans_string = 2131886119;
        public static int adapter_feedback = 2131886120;
        public static int adapter_freeze = 2131886121;
        public static int adapter_invisibility_content = 2131886122;
        public static int adapter_item1 = 2131886123;
        public static int adapter_item2 = 2131886124;
        public static int adapter_item3 = 2131886125;
        public static int adapter_item4 = 2131886126;
        public static int adapter_liked = 2131886127;
        public static int adapter_message_sum = 2131886128;
        public static int adapter_more_details = 2131886129;
        public static int adapter_open = 2131886130;
        public static int adapter_open_content = 2131886131;
        public static int adapter_praise = 2131886132;
        public static int adapter_receiving_from = 2131886133;
        public static int adapter_reply = 2131886134;
        public static int adapter_reply_to = 2131886135;
        public static int adapter_sound_fast = 2131886136;
        public static int adapter_sound_slow = 2131886137;
        public static int adapter_sound_txt1 = 2131886138;
        public static int adapter_sound_txt2 = 2131886139;
        public static int adapter_today = 2131886140;
        public static int adapter_user = 2131886141;
        public static int ai_advanced_setup = 2131886142;
        public static int ai_agent_create_success = 2131886143;
        public static int ai_agent_error = 2131886144;
        public static int ai_agent_error_string = 2131886145;
        public static int ai_agent_first_chat = 2131886146;
        public static int ai_agent_gander_remind = 2131886147;
        public static int ai_agent_gander_select = 2131886148;
        public static int ai_agent_name = 2131886149;
        public static int ai_agent_range = 2131886150;
        public static int ai_agent_style = 2131886151;
        public static int ai_agent_supplement = 2131886152;
        public static int ai_agent_tag = 2131886153;
        public static int ai_agent_title = 2131886154;
        public static int ai_agent_update_success = 2131886155;
        public static int ai_attention_string = 2131886156;
        public static int ai_bean_custom = 2131886157;
        public static int ai_bean_style = 2131886158;
        public static int ai_being_promoted = 2131886159;
        public static int ai_button_buy = 2131886160;
        public static int ai_character_design = 2131886161;
        public static int ai_character_design_string = 2131886162;
        public static int ai_character_profile = 2131886163;
        public static int ai_character_profile_detail = 2131886164;
        public static int ai_character_profile_detail2 = 2131886165;
        public static int ai_character_profile_show = 2131886166;
        public static int ai_character_profile_show2 = 2131886167;
        public static int ai_complete_title = 2131886168;
        public static int ai_confirm_number = 2131886169;
        public static int ai_continue_promote = 2131886170;
        public static int ai_create = 2131886171;
        public static int ai_create_again = 2131886172;
        public static int ai_create_an_agent = 2131886173;
        public static int ai_create_custom_content = 2131886174;
        public static int ai_create_describe = 2131886175;
        public static int ai_create_error = 2131886176;
        public static int ai_create_error_string = 2131886177;
        public static int ai_create_number = 2131886178;
        public static int ai_create_str = 2131886179;
        public static int ai_customer_service = 2131886180;
        public static int ai_design_content = 2131886181;
        public static int ai_dialogue_information = 2131886182;
        public static int ai_editing_agent = 2131886183;
        public static int ai_error_msg = 2131886184;
        public static int ai_error_title = 2131886185;
        public static int ai_exposure_content = 2131886186;
        public static int ai_frozen = 2131886187;
        public static int ai_gender = 2131886188;
        public static int ai_image_describe = 2131886189;
        public static int ai_image_describe_hint = 2131886190;
        public static int ai_image_refer = 2131886191;
        public static int ai_image_size = 2131886192;
        public static int ai_intelligent_create = 2131886193;
        public static int ai_intro = 2131886194;
        public static int ai_intro_string = 2131886195;
        public static int ai_invisibility = 2131886196;
        public static int ai_loading = 2131886197;
        public static int ai_message_string = 2131886198;
        public static int ai_mixed = 2131886199;
        public static int ai_name = 2131886200;
        public static int ai_name_string = 2131886201;
        public static int ai_only_me = 2131886202;
        public static int ai_open_for_discussion = 2131886203;
        public static int ai_other_agent = 2131886204;
        public static int ai_people_distinguish = 2131886205;
        public static int ai_people_distinguish_string = 2131886206;
        public static int ai_people_tag = 2131886207;
        public static int ai_people_tag_string = 2131886208;
        public static int ai_permission_setting = 2131886209;
        public static int ai_plot_private = 2131886210;
        public static int ai_plot_public = 2131886211;
        public static int ai_prologue = 2131886212;
        public static int ai_prologue_string = 2131886213;
        public static int ai_purchase_exposure = 2131886214;
        public static int ai_purchased_exposure_string = 2131886215;
        public static int ai_scope_title = 2131886216;
        public static int ai_select_agent = 2131886217;
        public static int ai_select_style = 2131886218;
        public static int ai_talked_string = 2131886219;
        public static int ai_timeout = 2131886220;
        public static int ai_title_image = 2131886221;
        public static int ai_title_promotion = 2131886222;
        public static int ai_to_submit = 2131886223;
        public static int ai_update_describe = 2131886224;
        public static int ai_upload_failed = 2131886225;
        public static int ai_upload_failed_again = 2131886226;
        public static int ai_voice = 2131886227;
        public static int ai_voice_string = 2131886228;
        public static int ai_will_private = 2131886229;
        public static int ai_will_public = 2131886230;
        public static int app_name = 2131886235;
        public static int app_name_debug = 2131886236;
        public static int app_name_shop = 2131886237;
        public static int app_welcome = 2131886238;
        public static int authentication_off = 2131886240;
        public static int authentication_on = 2131886241;
        public static int author_agent = 2131886242;
        public static int author_card = 2131886243;
        public static int author_certification = 2131886244;
        public static int author_interaction = 2131886245;
        public static int author_real_name = 2131886246;
        public static int author_role = 2131886247;
        public static int author_string1 = 2131886248;
        public static int author_string2 = 2131886249;
        public static int author_string3 = 2131886250;
        public static int author_string4 = 2131886251;
        public static int author_subscribed = 2131886252;
        public static int author_subscription = 2131886253;
        public static int author_thank = 2131886254;
        public static int author_type = 2131886255;
        public static int banknote = 2131886256;
        public static int banknote_exchange = 2131886257;
        public static int banknote_exchange_confirm = 2131886258;
        public static int banknote_exchange_content = 2131886259;
        public static int banknote_exchange_quantity_string = 2131886260;
        public static int banknote_exchange_success = 2131886261;
        public static int banknote_exchange_title = 2131886262;
        public static int banknote_giving_quantity_string = 2131886263;
        public static int banknote_input_quantity = 2131886264;
        public static int banknote_input_toast = 2131886265;
        public static int banknote_minimum_quantity_string = 2131886266;
        public static int banknote_rule = 2131886267;
        public static int banknote_rule_mine = 2131886268;
        public static int banknote_string1 = 2131886269;
        public static int banknote_sum = 2131886270;
        public static int banknote_transfer = 2131886271;
        public static int banknote_transfer_content = 2131886272;
        public static int banknote_transfer_title = 2131886273;
        public static int banknote_your_friends = 2131886274;
        public static int banknote_your_friends_confirm = 2131886275;
        public static int banknote_your_friends_success = 2131886276;
        public static int camera_image_error = 2131886292;
        public static int camera_launch_fail = 2131886293;
        public static int cancel_your_account = 2131886294;
        public static int cancellation_risk_warning = 2131886295;
        public static int cancellation_risk_warning_content1 = 2131886296;
        public static int cancellation_risk_warning_content2 = 2131886297;
        public static int cancellation_risk_warning_content3 = 2131886298;
        public static int cancellation_risk_warning_content4 = 2131886299;
        public static int cancellation_risk_warning_content5 = 2131886300;
        public static int cancellation_risk_warning_content6 = 2131886301;
        public static int cancellation_risk_warning_content7 = 2131886302;
        public static int cancellation_risk_warning_content8 = 2131886303;
        public static int cancellation_risk_warning_dialog1 = 2131886304;
        public static int cancellation_risk_warning_dialog2 = 2131886305;
        public static int cancellation_risk_warning_dialog3 = 2131886306;
        public static int cancellation_risk_warning_dialog4 = 2131886307;
        public static int chat_buy_chat_memory_num_dialog_all = 2131886311;
        public static int chat_buy_chat_memory_num_dialog_all_default = 2131886312;
        public static int chat_buy_chat_memory_num_dialog_balance = 2131886313;
        public static int chat_buy_chat_memory_num_dialog_balance_default = 2131886314;
        public static int chat_buy_chat_memory_num_dialog_buy_num = 2131886315;
        public static int chat_buy_chat_memory_num_dialog_content = 2131886316;
        public static int chat_buy_chat_memory_num_dialog_content_default = 2131886317;
        public static int chat_buy_chat_memory_num_dialog_current = 2131886318;
        public static int chat_buy_chat_memory_num_dialog_current_num = 2131886319;
        public static int chat_buy_chat_memory_num_dialog_current_num_default = 2131886320;
        public static int chat_buy_chat_memory_num_dialog_success = 2131886321;
        public static int chat_buy_chat_memory_num_dialog_title = 2131886322;
        public static int chat_chatting = 2131886323;
        public static int chat_gold_little = 2131886324;
        public static int chat_gold_little_content = 2131886325;
        public static int chat_gold_little_pay = 2131886326;
        public static int chat_model_change_content = 2131886327;
        public static int chat_model_change_success = 2131886328;
        public static int chat_model_title = 2131886329;
        public static int chat_msg_backtrack = 2131886330;
        public static int chat_msg_backtrack_content = 2131886331;
        public static int chat_msg_backtrack_failed = 2131886332;
        public static int chat_msg_backtrack_success = 2131886333;
        public static int chat_msg_backtrack_title = 2131886334;
        public static int chat_msg_connective_out = 2131886335;
        public static int chat_msg_copy = 2131886336;
        public static int chat_msg_create_failed = 2131886337;
        public static int chat_msg_delete_confirm = 2131886338;
        public static int chat_msg_delete_content = 2131886339;
        public static int chat_msg_delete_content1 = 2131886340;
        public static int chat_msg_expand_comments = 2131886341;
        public static int chat_msg_expand_more = 2131886342;
        public static int chat_msg_file_failed = 2131886343;
        public static int chat_msg_first_hint = 2131886344;
        public static int chat_msg_friendly_comments = 2131886345;
        public static int chat_msg_go = 2131886346;
        public static int chat_msg_input = 2131886347;
        public static int chat_msg_loaded = 2131886348;
        public static int chat_msg_loading = 2131886349;
        public static int chat_msg_memory = 2131886350;
        public static int chat_msg_memory_success = 2131886351;
        public static int chat_msg_not_data = 2131886352;
        public static int chat_msg_open_vip = 2131886353;
        public static int chat_msg_operation = 2131886354;
        public static int chat_msg_permissions = 2131886355;
        public static int chat_msg_reboot = 2131886356;
        public static int chat_msg_regenerate = 2131886357;
        public static int chat_msg_remind = 2131886358;
        public static int chat_msg_reply_comments = 2131886359;
        public static int chat_msg_reply_failed = 2131886360;
        public static int chat_msg_request_error = 2131886361;
        public static int chat_msg_restart = 2131886362;
        public static int chat_msg_restart_failed = 2131886363;
        public static int chat_msg_restart_failed2 = 2131886364;
        public static int chat_msg_rewrite = 2131886365;
        public static int chat_msg_share = 2131886366;
        public static int chat_msg_system_details = 2131886367;
        public static int chat_msg_system_error = 2131886368;
        public static int chat_msg_withdraw = 2131886369;
        public static int chat_msg_withdraw_content = 2131886370;
        public static int chat_msg_withdraw_failed = 2131886371;
        public static int chat_msg_withdraw_success = 2131886372;
        public static int chat_msg_withdraw_title = 2131886373;
        public static int chat_prompt = 2131886374;
        public static int chat_reboot = 2131886375;
        public static int chat_record_error = 2131886376;
        public static int chat_select_one_img = 2131886377;
        public static int chat_select_picture = 2131886378;
        public static int chat_time_today = 2131886379;
        public static int chat_verification = 2131886380;
        public static int check_update = 2131886381;
        public static int common_cancel = 2131886385;
        public static int common_code_error_hint = 2131886386;
        public static int common_code_input_hint = 2131886387;
        public static int common_code_send = 2131886388;
        public static int common_code_send_hint = 2131886389;
        public static int common_confirm = 2131886390;
        public static int common_crash_hint = 2131886391;
        public static int common_day = 2131886392;
        public static int common_email_input_hint = 2131886393;
        public static int common_enter_email_code_hint = 2131886394;
        public static int common_enter_email_password_hint = 2131886395;
        public static int common_enter_the_graphical_verification_code = 2131886396;
        public static int common_hour = 2131886412;
        public static int common_image_captcha_input_error = 2131886413;
        public static int common_image_code_error_hint = 2131886414;
        public static int common_loading = 2131886415;
        public static int common_minute = 2131886416;
        public static int common_month = 2131886417;
        public static int common_network_error = 2131886418;
        public static int common_network_hint = 2131886419;
        public static int common_no_more_data = 2131886420;
        public static int common_permission_activity_recognition = 2131886422;
        public static int common_permission_alert = 2131886423;
        public static int common_permission_calendar = 2131886424;
        public static int common_permission_call_log = 2131886425;
        public static int common_permission_camera = 2131886426;
        public static int common_permission_contacts = 2131886427;
        public static int common_permission_fail_1 = 2131886428;
        public static int common_permission_fail_2 = 2131886429;
        public static int common_permission_fail_3 = 2131886430;
        public static int common_permission_fail_4 = 2131886431;
        public static int common_permission_goto = 2131886432;
        public static int common_permission_install = 2131886433;
        public static int common_permission_location = 2131886434;
        public static int common_permission_location_background = 2131886435;
        public static int common_permission_microphone = 2131886436;
        public static int common_permission_notification = 2131886437;
        public static int common_permission_phone = 2131886438;
        public static int common_permission_sensors = 2131886439;
        public static int common_permission_setting = 2131886440;
        public static int common_permission_sms = 2131886441;
        public static int common_permission_storage = 2131886442;
        public static int common_permission_window = 2131886443;
        public static int common_phone_input_error = 2131886444;
        public static int common_phone_input_hint = 2131886445;
        public static int common_second = 2131886446;
        public static int common_step_commit = 2131886449;
        public static int common_step_complete = 2131886450;
        public static int common_step_next = 2131886451;
        public static int common_unknown_error = 2131886452;
        public static int common_video_error_not_support = 2131886453;
        public static int common_video_error_supplement = 2131886454;
        public static int common_video_error_unknown = 2131886455;
        public static int common_web_call_phone_allow = 2131886456;
        public static int common_web_call_phone_reject = 2131886457;
        public static int common_web_call_phone_title = 2131886458;
        public static int common_web_location_permission_allow = 2131886459;
        public static int common_web_location_permission_reject = 2131886460;
        public static int common_web_location_permission_title = 2131886461;
        public static int common_web_ssl_error_allow = 2131886462;
        public static int common_web_ssl_error_reject = 2131886463;
        public static int common_web_ssl_error_title = 2131886464;
        public static int common_year = 2131886465;
        /**
         * confirm (2131886466) and common_confirm (2131886390) are separate strings, so switching
         * between them changes which text resource is used.
         */
        public static int confirm = 2131886466;
        public static int create_add_sound_library_1 = 2131886468;
        public static int create_add_sound_library_2 = 2131886469;
        public static int create_add_sound_toast = 2131886470;
        public static int create_image_content = 2131886471;
        public static int crop_avatar = 2131886472;
        public static int crop_ing = 2131886473;
        public static int crop_title = 2131886474;
        public static int date_day_short = 2131886475;
        public static int date_hour_short = 2131886476;
        public static int date_minute_short = 2131886477;
        public static int date_month_short = 2131886478;
        public static int date_second_short = 2131886479;
        public static int date_year_short = 2131886480;
        public static int date_yesterday = 2131886481;
        public static int dialog_about_memory = 2131886484;
        public static int dialog_add_book_title = 2131886485;
        public static int dialog_add_tags_string = 2131886486;
        public static int dialog_agent_model = 2131886487;
        public static int dialog_animation = 2131886488;
        public static int dialog_auto_voice = 2131886489;
        public static int dialog_background_setting = 2131886490;
        public static int dialog_book_rules = 2131886491;
        public static int dialog_buy_content = 2131886492;
        public static int dialog_buy_title = 2131886493;
        public static int dialog_chat_background_setting = 2131886494;
        public static int dialog_chat_model = 2131886495;
        public static int dialog_common_title = 2131886496;
        public static int dialog_content = 2131886497;
        public static int dialog_current_background = 2131886498;
        public static int dialog_custom_tag = 2131886499;
        public static int dialog_dady_string = 2131886500;
        public static int dialog_default = 2131886501;
        public static int dialog_delete = 2131886502;
        public static int dialog_delete_agent = 2131886503;
        public static int dialog_dialog_setting = 2131886504;
        public static int dialog_diamonds_cancel = 2131886505;
        public static int dialog_diamonds_confirm = 2131886506;
        public static int dialog_draft_cancel = 2131886507;
        public static int dialog_draft_content = 2131886508;
        public static int dialog_draft_sure = 2131886509;
        public static int dialog_draft_title = 2131886510;
        public static int dialog_edit_hint = 2131886511;
        public static int dialog_follow = 2131886512;
        public static int dialog_forwarding = 2131886513;
        public static int dialog_fqa = 2131886514;
        public static int dialog_global_setting = 2131886515;
        public static int dialog_invite_rules = 2131886516;
        public static int dialog_memory = 2131886517;
        public static int dialog_mind_you = 2131886518;
        public static int dialog_mind_you_content = 2131886519;
        public static int dialog_mine_call = 2131886520;
        public static int dialog_mine_call_ai = 2131886521;
        public static int dialog_mine_gander_ai = 2131886522;
        public static int dialog_mine_identity = 2131886523;
        public static int dialog_mine_other = 2131886524;
        public static int dialog_mine_setting = 2131886525;
        public static int dialog_mine_setting2 = 2131886526;
        public static int dialog_more_functions = 2131886527;
        public static int dialog_news = 2131886528;
        public static int dialog_not_update = 2131886529;
        public static int dialog_operation = 2131886530;
        public static int dialog_operation_content = 2131886531;
        public static int dialog_paying = 2131886532;
        public static int dialog_paying_now = 2131886533;
        public static int dialog_paying_title = 2131886534;
        public static int dialog_paying_type = 2131886535;
        public static int dialog_people = 2131886536;
        public static int dialog_position = 2131886537;
        public static int dialog_regenerate = 2131886538;
        public static int dialog_restart_session = 2131886539;
        public static int dialog_rewrite = 2131886540;
        public static int dialog_save = 2131886541;
        public static int dialog_send_pictures = 2131886542;
        public static int dialog_teen_content = 2131886543;
        public static int dialog_teenager_close = 2131886544;
        public static int dialog_teenager_content = 2131886545;
        public static int dialog_tip_off = 2131886546;
        public static int dialog_title = 2131886547;
        public static int dialog_update_name = 2131886548;
        public static int dialog_update_progress = 2131886549;
        public static int dialog_upgrade_now = 2131886550;
        public static int dialog_vip_until = 2131886551;
        public static int dialog_voice_content = 2131886552;
        public static int dialog_voice_long = 2131886553;
        public static int dialog_voice_style = 2131886554;
        public static int dialog_voice_title = 2131886555;
        public static int empty_follow_tips = 2131886557;
        public static int empty_message_tips = 2131886558;
        public static int empty_message_tips_2 = 2131886559;
        public static int exchange = 2131886562;
        public static int feedback = 2131886569;
        public static int feedback_tv_content1 = 2131886570;
        public static int feedback_tv_string1 = 2131886571;
        public static int feedback_tv_string2 = 2131886572;
        public static int feedback_tv_string3 = 2131886573;
        public static int feedback_tv_string4 = 2131886574;
        public static int follow_tile = 2131886575;
        public static int follow_unsubscribe = 2131886576;
        public static int follow_unsubscribe_confirm = 2131886577;
        public static int fragment_agent_bg = 2131886578;
        public static int fragment_agent_delete = 2131886579;
        public static int fragment_agent_delete_answer = 2131886580;
        public static int fragment_agent_delete_content = 2131886581;
        public static int fragment_agent_delete_error = 2131886582;
        public static int fragment_agent_delete_title = 2131886583;
        public static int fragment_animation = 2131886584;
        public static int fragment_animation_audit = 2131886585;
        public static int fragment_animation_wait = 2131886586;
        public static int fragment_copy_success = 2131886587;
        public static int fragment_delete = 2131886588;
        public static int fragment_delete_chat = 2131886589;
        public static int fragment_delete_confirm = 2131886590;
        public static int fragment_gold_rule = 2131886591;
        public static int fragment_known = 2131886592;
        public static int fragment_notification = 2131886593;
        public static int fragment_profile_string = 2131886594;
        public static int fragment_prompt = 2131886595;
        public static int fragment_search_hint = 2131886596;
        public static int fragment_send_news = 2131886597;
        public static int fragment_top = 2131886598;
        public static int fragment_top_chat = 2131886599;
        public static int fragment_unpinned = 2131886600;
        /**
         * Fields here use the spelling gander, as do ai_agent_gander_remind,
         * ai_agent_gander_select and tv_my_gander. Lookups must match that spelling exactly.
         */
        public static int gander_man = 2131886601;
        public static int gander_null = 2131886602;
        public static int gander_other = 2131886603;
        public static int gander_other_string = 2131886604;
        public static int gander_women = 2131886605;
        public static int gander_women_string = 2131886606;
        public static int giving = 2131886607;
        public static int guide_string = 2131886609;
        public static int hint = 2131886611;
        public static int home_exit_hint = 2131886612;
        public static int http_data_explain_error = 2131886613;
        public static int http_loading = 2131886614;
        public static int http_network_error = 2131886615;
        public static int http_request_cancel = 2131886616;
        public static int http_response_error = 2131886617;
        public static int http_response_md5_error = 2131886618;
        public static int http_response_null_body = 2131886619;
        public static int http_server_error = 2131886620;
        public static int http_server_out_time = 2131886621;
        public static int http_token_error = 2131886622;
        public static int http_unknown_error = 2131886623;
        public static int image_crop_error_not_support = 2131886625;
        public static int image_load_error = 2131886626;
        public static int image_select_all = 2131886627;
        public static int image_select_error = 2131886628;
        public static int image_select_max_hint = 2131886629;
        public static int image_select_title = 2131886630;
        public static int image_select_total = 2131886631;
        public static int invite_copy = 2131886635;
        public static int invite_friend_now = 2131886636;
        public static int invite_gifts = 2131886637;
        public static int invite_gifts_content = 2131886638;
        public static int invite_golds = 2131886639;
        public static int invite_input_code = 2131886640;
        public static int invite_input_hint = 2131886641;
        public static int invite_my_code = 2131886642;
        public static int invite_peoples = 2131886643;
        public static int invite_reward = 2131886644;
        public static int invite_share = 2131886645;
        public static int invite_string1 = 2131886646;
        public static int invite_string2 = 2131886647;
        public static int invite_string3 = 2131886648;
        public static int invite_success_get = 2131886649;
        public static int invite_success_gold_coin = 2131886650;
        public static int invite_success_gold_coin2 = 2131886651;
        public static int invite_success_string = 2131886652;
        public static int invite_title = 2131886653;
        public static int language_title = 2131886655;
        public static int language_type = 2131886656;
        public static int login_login = 2131886657;
        public static int login_login_error = 2131886658;
        public static int login_privacy_policy = 2131886659;
        public static int login_register = 2131886660;
        public static int login_set_paw = 2131886661;
        public static int login_title = 2131886662;
        public static int login_try = 2131886663;
        public static int login_try_code = 2131886664;
        public static int login_try_string = 2131886665;
        public static int login_user_agreement = 2131886666;
        public static int memory_num_add = 2131886762;
        public static int message_all_title = 2131886763;
        public static int message_detail = 2131886764;
        public static int message_interactive = 2131886765;
        public static int message_likes = 2131886766;
        public static int message_notification = 2131886767;
        public static int message_received = 2131886768;
        public static int message_send = 2131886769;
        public static int message_system_title = 2131886770;
        public static int mine_ai = 2131886771;
        public static int mine_ai_number = 2131886772;
        public static int mine_ai_preference = 2131886773;
        public static int mine_attention = 2131886774;
        public static int mine_content1 = 2131886775;
        public static int mine_draw = 2131886776;
        public static int mine_edit_materials = 2131886777;
        public static int mine_fans = 2131886778;
        public static int mine_free_create = 2131886779;
        public static int mine_gold_banknotes = 2131886780;
        public static int mine_gold_coins = 2131886781;
        public static int mine_have_talked = 2131886782;
        public static int mine_invitation_with_prizes = 2131886783;
        public static int mine_invited_friends = 2131886784;
        public static int mine_invites = 2131886785;
        public static int mine_invites_button = 2131886786;
        public static int mine_invites_people = 2131886787;
        public static int mine_nike_name = 2131886788;
        public static int mine_personalized_signature = 2131886789;
        public static int mine_share = 2131886790;
        public static int mine_share_content1 = 2131886791;
        public static int mine_share_content2 = 2131886792;
        public static int mine_sign_in = 2131886793;
        public static int new_version = 2131886857;
        public static int nothing_behind = 2131886859;
        public static int only = 2131886860;
        public static int pay_conent = 2131886866;
        public static int permission_avatar_content = 2131886867;
        public static int permission_string = 2131886868;
        public static int privacy_policy = 2131886869;
        public static int real_name_authentication = 2131886872;
        public static int registration_agreement = 2131886873;
        public static int rule = 2131886874;
        public static int select_max_hint = 2131886879;
        public static int select_min_hint = 2131886880;
        public static int setting_enable_acceleration = 2131886882;
        public static int setting_exit = 2131886883;
        public static int setting_hint_invitation_code = 2131886884;
        public static int setting_save_choose = 2131886885;
        public static int setting_switch_the_sound_mode = 2131886886;
        public static int setting_tv_invitation_code = 2131886887;
        public static int sign_daily_content = 2131886890;
        public static int sign_daily_signed = 2131886891;
        /**
         * The sign_ weekday fields follow alphabetical order, not weekday order. sign_friday
         * (2131886892) is lowest and sign_wednesday (2131886899) is highest, and sign_title
         * (2131886897) sits between sign_thursday and sign_tuesday. Mapping a day to its field
         * needs an explicit table; subtracting a base value will not work.
         */
        public static int sign_friday = 2131886892;
        public static int sign_monday = 2131886893;
        public static int sign_saturday = 2131886894;
        public static int sign_sunday = 2131886895;
        public static int sign_thursday = 2131886896;
        public static int sign_title = 2131886897;
        public static int sign_tuesday = 2131886898;
        public static int sign_wednesday = 2131886899;
        public static int sound_all = 2131886900;
        public static int sound_listen = 2131886901;
        public static int sound_man = 2131886902;
        public static int sound_man_gander = 2131886903;
        public static int sound_select_three = 2131886904;
        public static int sound_select_three_string = 2131886905;
        public static int sound_title = 2131886906;
        public static int sound_tv_test = 2131886907;
        public static int sound_tv_women = 2131886908;
        public static int sound_women = 2131886909;
        public static int sound_women_gander = 2131886910;
        public static int status_layout_error_network = 2131886917;
        public static int status_layout_error_request = 2131886918;
        public static int status_layout_no_data = 2131886919;
        public static int status_layout_retry = 2131886920;
        public static int teen_mode = 2131887369;
        public static int title_accounts = 2131887371;
        public static int title_setting = 2131887372;
        public static int toast_alipay = 2131887373;
        public static int toast_audio_error = 2131887374;
        public static int toast_audio_max = 2131887375;
        public static int toast_buy_success = 2131887376;
        public static int toast_change_success = 2131887377;
        public static int toast_code_error = 2131887378;
        public static int toast_completing = 2131887379;
        public static int toast_confirm_success = 2131887380;
        public static int toast_confirm_success2 = 2131887381;
        public static int toast_copied = 2131887382;
        public static int toast_download_success = 2131887383;
        public static int toast_email_error = 2131887384;
        public static int toast_error = 2131887385;
        public static int toast_error_fast = 2131887386;
        public static int toast_failure = 2131887387;
        public static int toast_file_corruption = 2131887388;
        public static int toast_go_down = 2131887389;
        public static int toast_google_fast = 2131887390;
        public static int toast_id_number = 2131887391;
        public static int toast_no_data = 2131887392;
        public static int toast_no_memory = 2131887393;
        public static int toast_null = 2131887394;
        public static int toast_pay_error = 2131887395;
        public static int toast_pay_error2 = 2131887396;
        public static int toast_pay_error_http = 2131887397;
        public static int toast_pay_error_result = 2131887398;
        public static int toast_pay_error_string = 2131887399;
        public static int toast_pay_normal = 2131887400;
        public static int toast_pay_success = 2131887401;
        public static int toast_paying = 2131887402;
        public static int toast_paying2 = 2131887403;
        public static int toast_paying_error3 = 2131887404;
        public static int toast_paying_error4 = 2131887405;
        public static int toast_paying_error5 = 2131887406;
        public static int toast_paying_error_string2 = 2131887407;
        public static int toast_paying_success = 2131887408;
        public static int toast_question_error = 2131887409;
        public static int toast_question_error2 = 2131887410;
        public static int toast_read_error = 2131887411;
        public static int toast_refunded = 2131887412;
        public static int toast_replying = 2131887413;
        public static int toast_request_error = 2131887414;
        public static int toast_setting_success = 2131887415;
        public static int toast_sign_success = 2131887416;
        public static int toast_switch = 2131887417;
        public static int toast_switch_success = 2131887418;
        public static int toast_tag_error = 2131887419;
        public static int toast_tag_select = 2131887420;
        public static int toast_teach_me = 2131887421;
        public static int toast_unknown_error = 2131887422;
        public static int toast_update_name = 2131887423;
        public static int toast_user_cancel = 2131887424;
        public static int toast_user_cancel2 = 2131887425;
        public static int toast_video_cache = 2131887426;
        public static int toast_wait = 2131887427;
        /**
         * toast_wait, toast_waite and toast_waiting are 2131887427, 2131887428 and 2131887429.
         * They are three distinct strings despite the near-identical names.
         */
        public static int toast_waite = 2131887428;
        public static int toast_waiting = 2131887429;
        public static int toast_your_name = 2131887430;
        public static int tv_about = 2131887433;
        public static int tv_about_shop = 2131887434;
        public static int tv_agree = 2131887435;
        public static int tv_ai_content = 2131887436;
        public static int tv_ai_content2 = 2131887437;
        public static int tv_ai_content3 = 2131887438;
        public static int tv_ai_setting = 2131887439;
        public static int tv_author = 2131887440;
        public static int tv_cancel = 2131887441;
        public static int tv_chat_at = 2131887442;
        public static int tv_close_need1 = 2131887443;
        public static int tv_close_need2 = 2131887444;
        public static int tv_comment = 2131887445;
        public static int tv_comment_number = 2131887446;
        public static int tv_comment_string = 2131887447;
        public static int tv_confirm_pass = 2131887448;
        public static int tv_confirm_pass_error = 2131887449;
        public static int tv_contraction = 2131887450;
        public static int tv_expand = 2131887451;
        public static int tv_fans = 2131887452;
        public static int tv_focus_success = 2131887453;
        public static int tv_followed = 2131887454;
        public static int tv_id_setting = 2131887455;
        public static int tv_input_pass = 2131887456;
        public static int tv_invite_code_string = 2131887457;
        public static int tv_login_out = 2131887458;
        public static int tv_message = 2131887459;
        public static int tv_my_gander = 2131887460;
        public static int tv_my_setting = 2131887461;
        public static int tv_open_need1 = 2131887462;
        public static int tv_open_need2 = 2131887463;
        public static int tv_rmb = 2131887464;
        public static int tv_search = 2131887465;
        public static int tv_setting_pass = 2131887466;
        public static int tv_string1 = 2131887467;
        public static int tv_teenager_close = 2131887468;
        public static int tv_teenager_normal = 2131887469;
        public static int tv_teenager_open = 2131887470;
        public static int tv_teenager_press = 2131887471;
        public static int tv_to_chat = 2131887472;
        public static int tv_understand = 2131887473;
        public static int update_content = 2131887482;
        public static int update_no = 2131887483;
        public static int update_no_update = 2131887484;
        /**
         * Holds the identifier of a string, 2131887485, not the channel id text. The text has to
         * be resolved from the resource before use.
         */
        public static int update_notification_channel_id = 2131887485;
        public static int update_notification_channel_name = 2131887486;
        public static int update_now = 2131887487;
        public static int update_permission_hint = 2131887488;
        public static int update_status_failed = 2131887489;
        public static int update_status_running = 2131887490;
        public static int update_status_start = 2131887491;
        public static int update_status_successful = 2131887492;
        public static int update_title = 2131887493;
        public static int update_yes = 2131887494;
        public static int utils_consumption = 2131887495;
        public static int utils_diamond_ceiling_string = 2131887496;
        public static int utils_diamond_day_string = 2131887497;
        public static int utils_diamond_int = 2131887498;
        public static int utils_diamond_message_string = 2131887499;
        public static int utils_diamond_string = 2131887500;
        public static int utils_file_error = 2131887501;
        public static int utils_file_exist = 2131887502;
        public static int utils_pay = 2131887503;
        public static int utils_pay_go = 2131887504;
        public static int utils_send_type1 = 2131887505;
        public static int utils_send_type2 = 2131887506;
        public static int utils_send_type3 = 2131887507;
        public static int utils_send_type4 = 2131887508;
        public static int utils_send_type5 = 2131887509;
        public static int utils_send_type6 = 2131887510;
        public static int utils_view_more = 2131887511;
        public static int version_number = 2131887512;
        public static int video_select_all = 2131887513;
        public static int video_select_error = 2131887514;
        public static int video_select_max_hint = 2131887515;
        public static int video_select_title = 2131887516;
        public static int video_select_total = 2131887517;
        /**
         * There is no vip_details_table1; this series starts at 2, with value 2131887518.
         */
        public static int vip_details_table2 = 2131887518;
        public static int vip_details_table3 = 2131887519;
        public static int vip_details_table4 = 2131887520;
        public static int wallet_detail = 2131887522;
        public static int wallet_detail_title = 2131887523;
        public static int wallet_dollar = 2131887524;
        public static int wallet_first_charge_tips = 2131887525;
        public static int wallet_limited_time = 2131887526;
        public static int wallet_permanent = 2131887527;
        public static int wallet_recharge = 2131887528;
        public static int wallet_recharge_now = 2131887529;
        public static int wallet_sum = 2131887530;
        public static int wallet_title = 2131887531;
        public static int web_title = 2131887532;
        /**
         * The xml_ fields are ordinary string identifiers in this class's band. They are unrelated
         * to XmlRes, whose values start at 2132082688.
         */
        public static int xml_agree = 2131887533;
        public static int xml_and = 2131887534;
        public static int xml_author = 2131887535;
        public static int xml_create_img = 2131887536;
        public static int xml_description = 2131887537;
        public static int xml_evidence = 2131887538;
        public static int xml_question = 2131887539;
        public static int xml_reply = 2131887540;
        public static int xml_reporting = 2131887541;
    }

    /**
     * Style identifiers from 2131951627 to 2131952356. AppTheme, FullScreenTheme and SplashTheme
     * sit in the same class as the Text and button styles, and nothing in these ints marks which
     * entries are themes.
     */
    public static final class StyleRes {

        public static int AppTheme = 2131951627;
        public static int ButtonStyle = 2131951918;
        public static int CommonButtonStateStyle = 2131951922;
        public static int CommonButtonStateStyleTransparent = 2131951923;
        public static int CommonButtonStyle = 2131951924;
        /**
         * The CommonButtonStyleR fields are ordered by name text, so R6 (2131951930) comes after
         * R29 (2131951929) and before R70 (2131951931).
         */
        public static int CommonButtonStyleR14 = 2131951925;
        public static int CommonButtonStyleR16 = 2131951926;
        public static int CommonButtonStyleR17 = 2131951927;
        public static int CommonButtonStyleR24 = 2131951928;
        public static int CommonButtonStyleR29 = 2131951929;
        public static int CommonButtonStyleR6 = 2131951930;
        public static int CommonButtonStyleR70 = 2131951931;
        public static int CommonEditTextStyle = 2131951932;
        public static int CommonStrokeButtonStateStyle = 2131951933;
        public static int CommonStrokeButtonStyle = 2131951934;
        public static int CountdownViewStyle = 2131951935;
        public static int EditTextRoundedStyle = 2131951939;
        public static int EditTextRoundedStylePTB10 = 2131951940;
        public static int EditTextRoundedStylePTB20 = 2131951941;
        public static int EditTextRoundedStylePTB24 = 2131951942;
        public static int EditTextStyle = 2131951943;
        public static int FullScreenTheme = 2131951946;
        public static int ShapeEditTextRounded2Style = 2131952067;
        public static int ShapeEditTextRoundedStyle = 2131952068;
        public static int SplashTheme = 2131952071;
        public static int TextCr374151 = 2131952241;
        public static int TextCr374151Sp16 = 2131952242;
        public static int TextCr4d240f = 2131952243;
        public static int TextCr4d240fSp12 = 2131952244;
        public static int TextCr4d240fSp16 = 2131952245;
        public static int TextCr552f0e = 2131952246;
        public static int TextCr552f0eSp14 = 2131952247;
        public static int TextCr552f0eSp14Bold = 2131952248;
        public static int TextCr552f0eSp24 = 2131952249;
        public static int TextCr552f0eSp24Bold = 2131952250;
        public static int TextCr552f0eSp40 = 2131952251;
        public static int TextCr552f0eSp40Bold = 2131952252;
        public static int TextCr666 = 2131952253;
        public static int TextCr666Sp12 = 2131952254;
        public static int TextCr666Sp13 = 2131952255;
        public static int TextCr666Sp14 = 2131952256;
        public static int TextCr6b7280 = 2131952257;
        public static int TextCr6b7280Sp12 = 2131952258;
        public static int TextCr797a7c = 2131952259;
        public static int TextCr797a7cSp11 = 2131952260;
        public static int TextCr797a7cSp13 = 2131952261;
        public static int TextCr94a3b8 = 2131952262;
        public static int TextCr94a3b8Sp12 = 2131952263;
        public static int TextCr9ca3af = 2131952264;
        public static int TextCr9ca3afSp10 = 2131952265;
        public static int TextCr9ca3afSp12 = 2131952266;
        public static int TextCr9ca3afSp14 = 2131952267;
        public static int TextCr9ca3afSp16 = 2131952268;
        public static int TextCr9ca3afSp18 = 2131952269;
        public static int TextCr9ca3afSp18Bold = 2131952270;
        public static int TextCra5a5a6 = 2131952271;
        public static int TextCra5a5a6Sp12 = 2131952272;
        public static int TextCrccc = 2131952273;
        public static int TextCrcccSp12 = 2131952274;
        public static int TextCref4444 = 2131952275;
        public static int TextCref4444Sp14 = 2131952276;
        public static int TextCref4444Sp16 = 2131952277;
        public static int TextCref4444Sp16Bold = 2131952278;
        public static int TextCref4444Sp18 = 2131952279;
        public static int TextCref4444Sp18Bold = 2131952280;
        public static int TextCrf2ca49 = 2131952281;
        public static int TextCrf2ca49Sp12 = 2131952282;
        public static int TextCrf2ca49Sp12Bold = 2131952283;
        public static int TextCrf2ca49Sp14 = 2131952284;
        public static int TextCrf2ca49Sp14Bold = 2131952285;
        public static int TextCrf3f4f6 = 2131952286;
        public static int TextCrf3f4f6Sp12 = 2131952287;
        public static int TextCrf3f4f6Sp14 = 2131952288;
        public static int TextCrf9c861 = 2131952289;
        /**
         * A separate entry from TextCrf9c861 (2131952289), with value 2131952290.
         */
        public static int TextCrf9c86180 = 2131952290;
        public static int TextCrf9c86180Sp16 = 2131952291;
        public static int TextCrf9c86180Sp16Bold = 2131952292;
        public static int TextCrf9c861Sp40 = 2131952293;
        public static int TextCrf9c861Sp40Bold = 2131952294;
        public static int TextCrf9fafb = 2131952295;
        public static int TextCrf9fafbSp12 = 2131952296;
        public static int TextCrf9fafbSp14 = 2131952297;
        public static int TextCrf9fafbSp15 = 2131952298;
        public static int TextCrf9fafbSp16 = 2131952299;
        public static int TextCrf9fafbSp16Bold = 2131952300;
        public static int TextCrf9fafbSp17 = 2131952301;
        public static int TextCrf9fafbSp17Bold = 2131952302;
        public static int TextCrf9fafbSp18 = 2131952303;
        public static int TextCrf9fafbSp18Bold = 2131952304;
        public static int TextCrf9fafbSp24 = 2131952305;
        public static int TextCrf9fafbSp24Bold = 2131952306;
        public static int TextCrfdba74 = 2131952307;
        public static int TextCrfdba74Sp12 = 2131952308;
        public static int TextCrffcc00 = 2131952309;
        public static int TextCrffcc00Sp12 = 2131952310;
        public static int TextCrffd873 = 2131952311;
        public static int TextCrffd873Sp14 = 2131952312;
        public static int TextCrffd873Sp16 = 2131952313;
        public static int TextCrffd873Sp16Bold = 2131952314;
        public static int TextCrffd873Sp20 = 2131952315;
        public static int TextCrffd873Sp20Bold = 2131952316;
        public static int TextCrffd873Sp22 = 2131952317;
        public static int TextCrffd873Sp22Bold = 2131952318;
        public static int TextGradientHorizontalCr1aToCr6bSp12 = 2131952319;
        public static int TextWhite = 2131952320;
        public static int TextWhite50 = 2131952321;
        public static int TextWhite50Sp10 = 2131952322;
        public static int TextWhite50Sp12 = 2131952323;
        public static int TextWhite50Sp14 = 2131952324;
        public static int TextWhite50Sp15 = 2131952325;
        public static int TextWhite70 = 2131952326;
        public static int TextWhite70Sp10 = 2131952327;
        public static int TextWhite70Sp12 = 2131952328;
        public static int TextWhite70Sp14 = 2131952329;
        public static int TextWhite75 = 2131952330;
        /**
         * Spelled with Sp114. No TextWhite75Sp14 field exists, so that name would not compile.
         */
        public static int TextWhite75Sp114 = 2131952331;
        public static int TextWhite80 = 2131952332;
        public static int TextWhite80Sp10 = 2131952333;
        public static int TextWhite80Sp12 = 2131952334;
        public static int TextWhite90 = 2131952335;
        public static int TextWhite90Sp10 = 2131952336;
        public static int TextWhiteSp10 = 2131952337;
        public static int TextWhiteSp12 = 2131952338;
        public static int TextWhiteSp12Bold = 2131952339;
        public static int TextWhiteSp14 = 2131952340;
        public static int TextWhiteSp14Bold = 2131952341;
        public static int TextWhiteSp15 = 2131952342;
        public static int TextWhiteSp16 = 2131952343;
        public static int TextWhiteSp16Bold = 2131952344;
        public static int TextWhiteSp17 = 2131952345;
        public static int TextWhiteSp17Bold = 2131952346;
        public static int TextWhiteSp18 = 2131952347;
        public static int TextWhiteSp18Bold = 2131952348;
        public static int TextWhiteSp19 = 2131952349;
        public static int TextWhiteSp19Bold = 2131952350;
        public static int TextWhiteSp20 = 2131952351;
        public static int TextWhiteSp20Bold = 2131952352;
        public static int TextWhiteSp22 = 2131952353;
        public static int TextWhiteSp22Bold = 2131952354;
        public static int TextWhiteSp24 = 2131952355;
        public static int TextWhiteSp24Bold = 2131952356;
    }

    /**
     * Pairs arrays with position constants. Each array holds AttrRes values in ascending order,
     * and each constant named after an array and an attribute holds that attribute's position in
     * the array. The constants are indexes from 0 to 18, not resource IDs. Example:
     * ScaleRulerView[ScaleRulerView_thumbColor] is ScaleRulerView[15], which is 2130904614, the
     * value of AttrRes.thumbColor. Adding or removing an attribute means editing the array,
     * renumbering every later constant and updating AttrRes together; a mismatch leaves a constant
     * pointing at a neighbouring attribute.
     */
    public static final class StyleableRes {

        /**
         * Index 0. The slot holds 2130903475, the value of AttrRes.ctv_autoToggle. Passing this
         * constant where an attribute ID is expected compiles but passes 0.
         */
        public static int CollapsibleTextView_ctv_autoToggle = 0;
        /**
         * Index 1 selects 2130903476, the value of AttrRes.ctv_collapseDrawable.
         */
        public static int CollapsibleTextView_ctv_collapseDrawable = 1;
        /**
         * Index 2 selects 2130903477, the value of AttrRes.ctv_collapseText.
         */
        public static int CollapsibleTextView_ctv_collapseText = 2;
        /**
         * Index 3 selects 2130903478, the value of AttrRes.ctv_collapseTextColor.
         */
        public static int CollapsibleTextView_ctv_collapseTextColor = 3;
        /**
         * Index 4 selects 2130903479, the value of AttrRes.ctv_drawablePaddingLeft.
         */
        public static int CollapsibleTextView_ctv_drawablePaddingLeft = 4;
        /**
         * Index 5 selects 2130903480, the value of AttrRes.ctv_drawablePaddingRight.
         */
        public static int CollapsibleTextView_ctv_drawablePaddingRight = 5;
        /**
         * Index 6 selects 2130903481, the value of AttrRes.ctv_ellipsisText.
         */
        public static int CollapsibleTextView_ctv_ellipsisText = 6;
        /**
         * Index 7 selects 2130903482, the value of AttrRes.ctv_expandDrawable.
         */
        public static int CollapsibleTextView_ctv_expandDrawable = 7;
        /**
         * Index 8 selects 2130903483, the value of AttrRes.ctv_expandText.
         */
        public static int CollapsibleTextView_ctv_expandText = 8;
        /**
         * Index 9 selects 2130903484, the value of AttrRes.ctv_expandTextColor.
         */
        public static int CollapsibleTextView_ctv_expandTextColor = 9;
        /**
         * Index 10 selects 2130903485, the value of AttrRes.ctv_maxCollapsedLines.
         */
        public static int CollapsibleTextView_ctv_maxCollapsedLines = 10;
        /**
         * Index 11 selects 2130903486, the value of AttrRes.ctv_showDrawableOnly.
         */
        public static int CollapsibleTextView_ctv_showDrawableOnly = 11;
        /**
         * Index 12 is the last valid position in CollapsibleTextView and selects 2130903487, the
         * value of AttrRes.ctv_showTextAndDrawable.
         */
        public static int CollapsibleTextView_ctv_showTextAndDrawable = 12;

        /**
         * Thirteen entries, 2130903475 to 2130903487 without gaps, matching the constants 0 to 12
         * above. Because the run is contiguous, entry i equals 2130903475 + i; for i = 10 that
         * gives 2130903485, the value of ctv_maxCollapsedLines. Reading index 13 or higher throws
         * ArrayIndexOutOfBoundsException.
         */
        public static int[] CollapsibleTextView = new int[]{
                2130903475,
                2130903476,
                2130903477,
                2130903478,
                2130903479,
                2130903480,
                2130903481,
                2130903482,
                2130903483,
                2130903484,
                2130903485,
                2130903486,
                2130903487
        };

        /**
         * Index 0 of ExpandableTextView, selecting 2130903591, the value of
         * AttrRes.etv_EllipsisHint.
         */
        public static int ExpandableTextView_etv_EllipsisHint = 0;
        /**
         * Index 1 selects 2130903592, the value of AttrRes.etv_EnableToggle.
         */
        public static int ExpandableTextView_etv_EnableToggle = 1;
        /**
         * Index 2 selects 2130903593, the value of AttrRes.etv_GapToExpandHint.
         */
        public static int ExpandableTextView_etv_GapToExpandHint = 2;
        /**
         * Index 3 selects 2130903594, the value of AttrRes.etv_GapToShrinkHint.
         */
        public static int ExpandableTextView_etv_GapToShrinkHint = 3;
        /**
         * Index 4 selects 2130903595, the value of AttrRes.etv_InitState.
         */
        public static int ExpandableTextView_etv_InitState = 4;
        /**
         * Index 5 selects 2130903596, the value of AttrRes.etv_MaxLinesOnShrink.
         */
        public static int ExpandableTextView_etv_MaxLinesOnShrink = 5;
        /**
         * Index 6 selects 2130903597, the value of AttrRes.etv_ToExpandHint.
         */
        public static int ExpandableTextView_etv_ToExpandHint = 6;
        /**
         * Index 7 selects 2130903598, the value of AttrRes.etv_ToExpandHintColor.
         */
        public static int ExpandableTextView_etv_ToExpandHintColor = 7;
        /**
         * Index 8 selects 2130903599, the value of AttrRes.etv_ToExpandHintColorBgPressed.
         */
        public static int ExpandableTextView_etv_ToExpandHintColorBgPressed = 8;
        /**
         * Index 9 selects 2130903600, the value of AttrRes.etv_ToExpandHintShow.
         */
        public static int ExpandableTextView_etv_ToExpandHintShow = 9;
        /**
         * Index 10 selects 2130903601, the value of AttrRes.etv_ToShrinkHint.
         */
        public static int ExpandableTextView_etv_ToShrinkHint = 10;
        /**
         * Index 11 selects 2130903602, the value of AttrRes.etv_ToShrinkHintColor.
         */
        public static int ExpandableTextView_etv_ToShrinkHintColor = 11;
        /**
         * Index 12 selects 2130903603, the value of AttrRes.etv_ToShrinkHintColorBgPressed.
         */
        public static int ExpandableTextView_etv_ToShrinkHintColorBgPressed = 12;
        /**
         * Index 13 is the last valid position in ExpandableTextView and selects 2130903604, the
         * value of AttrRes.etv_ToShrinkHintShow.
         */
        public static int ExpandableTextView_etv_ToShrinkHintShow = 13;

        /**
         * Fourteen entries, contiguous from 2130903591 to 2130903604, so entry i is 2130903591 +
         * i. Index 4, etv_InitState, gives 2130903595. Valid indexes are 0 to 13.
         */
        public static int[] ExpandableTextView = new int[]{
                2130903591,
                2130903592,
                2130903593,
                2130903594,
                2130903595,
                2130903596,
                2130903597,
                2130903598,
                2130903599,
                2130903600,
                2130903601,
                2130903602,
                2130903603,
                2130903604
        };

        /**
         * Index 0 of RoundCornerBlurView, selecting 2130904209, the value of
         * AttrRes.rcbv_corner_radius.
         */
        public static int RoundCornerBlurView_rcbv_corner_radius = 0;
        /**
         * Index 1 selects 2130904210, the value of AttrRes.rcbv_left_bottom_corner_radius.
         */
        public static int RoundCornerBlurView_rcbv_left_bottom_corner_radius = 1;
        /**
         * Index 2 selects 2130904211, the value of AttrRes.rcbv_left_top_corner_radius.
         */
        public static int RoundCornerBlurView_rcbv_left_top_corner_radius = 2;
        /**
         * Index 3 selects 2130904212, the value of AttrRes.rcbv_right_bottom_corner_radius.
         */
        public static int RoundCornerBlurView_rcbv_right_bottom_corner_radius = 3;
        /**
         * Index 4, the last valid position, selects 2130904213, the value of
         * AttrRes.rcbv_right_top_corner_radius.
         */
        public static int RoundCornerBlurView_rcbv_right_top_corner_radius = 4;

        /**
         * Five contiguous entries, 2130904209 to 2130904213, matching the rcbv_ fields in order;
         * index 2 gives 2130904211. These values differ from the RoundFrameLayout array, so the
         * constants of one group must not index the other group's array.
         */
        public static int[] RoundCornerBlurView = new int[]{
                2130904209,
                2130904210,
                2130904211,
                2130904212,
                2130904213
        };

        /**
         * Index 0 of RoundFrameLayout, selecting 2130903465, the value of AttrRes.corner_radius.
         */
        public static int RoundFrameLayout_corner_radius = 0;
        /**
         * Index 1 selects 2130903916, the value of AttrRes.left_bottom_corner_radius.
         */
        public static int RoundFrameLayout_left_bottom_corner_radius = 1;
        /**
         * Index 2 selects 2130903917, the value of AttrRes.left_top_corner_radius.
         */
        public static int RoundFrameLayout_left_top_corner_radius = 2;
        /**
         * Index 3 selects 2130904238, the value of AttrRes.right_bottom_corner_radius.
         */
        public static int RoundFrameLayout_right_bottom_corner_radius = 3;
        /**
         * Index 4, the last valid position, selects 2130904239, the value of
         * AttrRes.right_top_corner_radius.
         */
        public static int RoundFrameLayout_right_top_corner_radius = 4;

        /**
         * Five entries that are ascending but not contiguous: 2130903465, 2130903916, 2130903917,
         * 2130904238 and 2130904239. Each position lines up with the RoundFrameLayout_ constant
         * for the same attribute, so RoundFrameLayout_right_bottom_corner_radius = 3 selects
         * 2130904238.
         */
        public static int[] RoundFrameLayout = new int[]{
                2130903465,
                2130903916,
                2130903917,
                2130904238,
                2130904239
        };

        /**
         * Index 0 of ScaleRulerView, selecting 2130903556, the value of AttrRes.edgeLineHeight.
         */
        public static int ScaleRulerView_edgeLineHeight = 0;
        /**
         * Index 1 selects 2130903557, the value of AttrRes.edgeLinePadding.
         */
        public static int ScaleRulerView_edgeLinePadding = 1;
        /**
         * Index 2 selects 2130903764, the value of AttrRes.indicatorMargin; the value jumps by 207
         * from the slot before.
         */
        public static int ScaleRulerView_indicatorMargin = 2;
        /**
         * Index 3 selects 2130903922, the value of AttrRes.lineColor.
         */
        public static int ScaleRulerView_lineColor = 3;
        /**
         * Index 4 selects 2130903924, the value of AttrRes.lineHeight.
         */
        public static int ScaleRulerView_lineHeight = 4;
        /**
         * Index 5 selects 2130903925, the value of AttrRes.lineRadius.
         */
        public static int ScaleRulerView_lineRadius = 5;
        /**
         * Index 6 selects 2130903927, the value of AttrRes.lineSpacing.
         */
        public static int ScaleRulerView_lineSpacing = 6;
        /**
         * Index 7 selects 2130903929, the value of AttrRes.lineWidth.
         */
        public static int ScaleRulerView_lineWidth = 7;
        /**
         * Index 8 selects 2130904044, the value of AttrRes.maxValue.
         */
        public static int ScaleRulerView_maxValue = 8;
        /**
         * Index 9 selects 2130904062, the value of AttrRes.minValue.
         */
        public static int ScaleRulerView_minValue = 9;
        /**
         * Index 10 selects 2130904245, the value of AttrRes.rulerBackgroundColor.
         */
        public static int ScaleRulerView_rulerBackgroundColor = 10;
        /**
         * Index 11 selects 2130904246, the value of AttrRes.rulerCornerRadius.
         */
        public static int ScaleRulerView_rulerCornerRadius = 11;
        /**
         * Index 12 selects 2130904477, the value of AttrRes.step.
         */
        public static int ScaleRulerView_step = 12;
        /**
         * Index 13 selects 2130904588, the value of AttrRes.textColor.
         */
        public static int ScaleRulerView_textColor = 13;
        /**
         * Index 14 selects 2130904606, the value of AttrRes.textSize.
         */
        public static int ScaleRulerView_textSize = 14;
        /**
         * Index 15 selects 2130904614, the value of AttrRes.thumbColor.
         */
        public static int ScaleRulerView_thumbColor = 15;
        /**
         * Index 16 selects 2130904616, the value of AttrRes.thumbHeight.
         */
        public static int ScaleRulerView_thumbHeight = 16;
        /**
         * Index 17 selects 2130904621, the value of AttrRes.thumbRadius.
         */
        public static int ScaleRulerView_thumbRadius = 17;
        /**
         * Index 18, the last valid position, selects 2130904628, the value of AttrRes.thumbWidth.
         */
        public static int ScaleRulerView_thumbWidth = 18;

        /**
         * Nineteen entries, ascending but with gaps; between index 1 and index 2 the value jumps
         * from 2130903557 to 2130903764. A position must therefore come from the ScaleRulerView_
         * constants, not from arithmetic: ScaleRulerView_maxValue = 8 selects 2130904044, and
         * ScaleRulerView_minValue = 9 selects 2130904062.
         */
        public static int[] ScaleRulerView = new int[]{
                2130903556,
                2130903557,
                2130903764,
                2130903922,
                2130903924,
                2130903925,
                2130903927,
                2130903929,
                2130904044,
                2130904062,
                2130904245,
                2130904246,
                2130904477,
                2130904588,
                2130904606,
                2130904614,
                2130904616,
                2130904621,
                2130904628
        };

        /**
         * Position 0 in max_width_style. The array name is written in snake case, unlike the other
         * arrays, but the array-plus-index pattern is the same.
         */
        public static int max_width_style_maxWidth = 0;

        /**
         * A one-element array holding 2130904046, the value of AttrRes.maxWidth. Index 0 is its
         * only valid position.
         */
        public static int[] max_width_style = new int[]{
                2130904046
        };
    }

    /**
     * Four identifiers: 2132082688, 2132082690, 2132082692 and 2132082693. The values skip by two
     * in places, and they lie outside the StringRes band, which holds the xml_ strings.
     */
    public static final class XmlRes {
        public static int backup_rules = 2132082688;
        public static int data_extraction_rules = 2132082690;
        public static int network_security_config = 2132082692;
        public static int provider_paths = 2132082693;
    }
}
