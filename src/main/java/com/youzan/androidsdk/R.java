package com.youzan.androidsdk;

public final class R {
    public R() {
    }

    public static final class xml {
        public static final int zanim_file_paths = 2131886083;

        private xml() {
        }
    }

    public static final class styleable {
        public static final int[] ZanIM_RoundedImageView = new int[]{16843037, 2130903621, 2130903622, 2130903623, 2130903624, 2130903625, 2130903626, 2130903627, 2130903628, 2130903629, 2130903630, 2130903631, 2130903632};
        public static final int ZanIM_RoundedImageView_android_scaleType = 0;
        public static final int ZanIM_RoundedImageView_zanim_riv_border_color = 1;
        public static final int ZanIM_RoundedImageView_zanim_riv_border_width = 2;
        public static final int ZanIM_RoundedImageView_zanim_riv_corner_radius = 3;
        public static final int ZanIM_RoundedImageView_zanim_riv_corner_radius_bottom_left = 4;
        public static final int ZanIM_RoundedImageView_zanim_riv_corner_radius_bottom_right = 5;
        public static final int ZanIM_RoundedImageView_zanim_riv_corner_radius_top_left = 6;
        public static final int ZanIM_RoundedImageView_zanim_riv_corner_radius_top_right = 7;
        public static final int ZanIM_RoundedImageView_zanim_riv_mutate_background = 8;
        public static final int ZanIM_RoundedImageView_zanim_riv_oval = 9;
        public static final int ZanIM_RoundedImageView_zanim_riv_tile_mode = 10;
        public static final int ZanIM_RoundedImageView_zanim_riv_tile_mode_x = 11;
        public static final int ZanIM_RoundedImageView_zanim_riv_tile_mode_y = 12;
        public static final int[] ZanIM_ScaleView = new int[]{16842927, 2130903620};
        public static final int ZanIM_ScaleView_android_gravity = 0;
        public static final int ZanIM_ScaleView_zanim_mask = 1;
        public static final int[] yzappsdk_attrs = new int[]{2130903619};
        public static final int yzappsdk_attrs_yzappsdk_url = 0;

        private styleable() {
        }
    }

    public static final class style {
        public static final int zanim_horizontalLine = 2131755434;

        private style() {
        }
    }

    public static final class string {
        public static final int app_name = 2131689508;
        public static final int yzappsdk_save_image = 2131690002;
        public static final int yzappsdk_save_image_failed = 2131690003;
        public static final int yzappsdk_save_image_succeed = 2131690004;
        public static final int zanim_accept_max = 2131690005;
        public static final int zanim_accept_waiting_in_queue = 2131690006;
        public static final int zanim_accepting = 2131690007;
        public static final int zanim_album = 2131690008;
        public static final int zanim_alert_in_queue = 2131690009;
        public static final int zanim_alert_offline = 2131690010;
        public static final int zanim_allow = 2131690011;
        public static final int zanim_auto_reply = 2131690012;
        public static final int zanim_batch_kick_customer_title = 2131690013;
        public static final int zanim_busy_reception = 2131690014;
        public static final int zanim_cancel = 2131690015;
        public static final int zanim_cannot_read_external_storage_check_settings = 2131690016;
        public static final int zanim_choose_picture = 2131690017;
        public static final int zanim_complete = 2131690018;
        public static final int zanim_confirm = 2131690019;
        public static final int zanim_consultation_timeout = 2131690020;
        public static final int zanim_copy = 2131690021;
        public static final int zanim_copy_successfully = 2131690022;
        public static final int zanim_costomer_wating_dlailog_message = 2131690023;
        public static final int zanim_create = 2131690024;
        public static final int zanim_delete = 2131690025;
        public static final int zanim_delete_conversation = 2131690026;
        public static final int zanim_deny = 2131690027;
        public static final int zanim_edit_quick_reply = 2131690028;
        public static final int zanim_err_no_customer = 2131690029;
        public static final int zanim_err_stop_reception = 2131690030;
        public static final int zanim_first_welcome_sentence = 2131690031;
        public static final int zanim_has_selected = 2131690032;
        public static final int zanim_hold_to_talk = 2131690033;
        public static final int zanim_hosting_reply = 2131690034;
        public static final int zanim_i_know = 2131690035;
        public static final int zanim_im_net_err = 2131690036;
        public static final int zanim_im_settings_auto_reception_num = 2131690037;
        public static final int zanim_im_settings_new_message = 2131690038;
        public static final int zanim_im_settings_new_message_tip = 2131690039;
        public static final int zanim_im_settings_noitification = 2131690040;
        public static final int zanim_im_settings_show_wechat_auto_message = 2131690041;
        public static final int zanim_im_settings_show_wechat_customer_operation = 2131690042;
        public static final int zanim_im_settings_title = 2131690043;
        public static final int zanim_im_settings_wechat_customer_tip = 2131690044;
        public static final int zanim_image_save_failed = 2131690045;
        public static final int zanim_image_save_successfully = 2131690046;
        public static final int zanim_kick_customer = 2131690047;
        public static final int zanim_linear_layout_manager = 2131690048;
        public static final int zanim_mark_all_read = 2131690049;
        public static final int zanim_message_expired = 2131690050;
        public static final int zanim_message_num = 2131690051;
        public static final int zanim_miniprogram_alert_message = 2131690052;
        public static final int zanim_miniprogram_alert_title = 2131690053;
        public static final int zanim_miniprogram_link_goods = 2131690054;
        public static final int zanim_miniprogram_link_trade = 2131690055;
        public static final int zanim_miniprogram_order_info = 2131690056;
        public static final int zanim_miniprogram_source_goods = 2131690057;
        public static final int zanim_miniprogram_source_shop = 2131690058;
        public static final int zanim_miniprogram_source_trade = 2131690059;
        public static final int zanim_mobile_notice_setting_title = 2131690060;
        public static final int zanim_move_up_to_cancel_send = 2131690061;
        public static final int zanim_network_error_please_check = 2131690062;
        public static final int zanim_next_receiver = 2131690063;
        public static final int zanim_normal_reception = 2131690064;
        public static final int zanim_off_work_reply = 2131690065;
        public static final int zanim_ok = 2131690066;
        public static final int zanim_online_status_hold = 2131690067;
        public static final int zanim_online_status_online = 2131690068;
        public static final int zanim_online_status_rest = 2131690069;
        public static final int zanim_open_camera_app_failed = 2131690070;
        public static final int zanim_open_mic_failed = 2131690071;
        public static final int zanim_pc_login_info = 2131690072;
        public static final int zanim_pc_login_mobile_notification = 2131690073;
        public static final int zanim_price_format = 2131690074;
        public static final int zanim_quick_reply = 2131690075;
        public static final int zanim_quick_reply_reach_limit = 2131690076;
        public static final int zanim_rationale_camera_for_pick_picture = 2131690077;
        public static final int zanim_rationale_read_ex_storage_for_pick_picture = 2131690078;
        public static final int zanim_rationale_record_audio = 2131690079;
        public static final int zanim_rationale_write_ex_storage_for_pick_picture = 2131690080;
        public static final int zanim_recept = 2131690081;
        public static final int zanim_recepted_by_others = 2131690082;
        public static final int zanim_reception_waiting_num = 2131690083;
        public static final int zanim_reception_waiting_num_normal = 2131690084;
        public static final int zanim_release_to_cancel_send = 2131690085;
        public static final int zanim_save_image = 2131690086;
        public static final int zanim_scan_to_view_goods = 2131690087;
        public static final int zanim_scan_to_view_shop = 2131690088;
        public static final int zanim_search_quick_reply = 2131690089;
        public static final int zanim_searchbox_hint = 2131690090;
        public static final int zanim_select_all = 2131690091;
        public static final int zanim_select_transfer_customer = 2131690092;
        public static final int zanim_send = 2131690093;
        public static final int zanim_send_fail = 2131690094;
        public static final int zanim_send_goods = 2131690095;
        public static final int zanim_send_to_customer_title = 2131690096;
        public static final int zanim_send_tocustomer_inactive_err = 2131690097;
        public static final int zanim_send_tocustomer_succ = 2131690098;
        public static final int zanim_sending = 2131690099;
        public static final int zanim_session_expired = 2131690100;
        public static final int zanim_set_offline_dialog_message = 2131690101;
        public static final int zanim_set_offline_dialog_negative = 2131690102;
        public static final int zanim_set_offline_dialog_positive = 2131690103;
        public static final int zanim_set_offline_dialog_title = 2131690104;
        public static final int zanim_setting_menu_batch_end_conversation = 2131690105;
        public static final int zanim_setting_menu_set_max_reception = 2131690106;
        public static final int zanim_setting_reception_set_max = 2131690107;
        public static final int zanim_share_goods = 2131690108;
        public static final int zanim_source_other = 2131690109;
        public static final int zanim_take_photos = 2131690110;
        public static final int zanim_talk_is_too_short = 2131690111;
        public static final int zanim_tip = 2131690112;
        public static final int zanim_transfer_customer = 2131690113;
        public static final int zanim_transfer_customer_search_hint = 2131690114;
        public static final int zanim_unknown_message_type = 2131690115;
        public static final int zanim_waiting_reply = 2131690116;
        public static final int zanim_weapp_qr_page_url = 2131690117;
        public static final int zanim_weapp_source_from_spotlight_source_goods = 2131690118;
        public static final int zanim_weapp_source_from_spotlight_source_shop = 2131690119;
        public static final int zanim_weapp_source_from_spotlight_source_trade = 2131690120;
        public static final int zanim_weapp_source_from_yz_weapp_source_goods = 2131690121;
        public static final int zanim_weapp_source_from_yz_weapp_source_shop = 2131690122;
        public static final int zanim_weapp_source_from_yz_weapp_source_trade = 2131690123;
        public static final int zanim_wechat_miniprogram = 2131690124;
        public static final int zanim_welcome_reply = 2131690125;
        public static final int zanim_your_device_do_not_have_camera = 2131690126;

        private string() {
        }
    }

    public static final class id {
        public static final int clamp = 2131296461;
        public static final int mirror = 2131296937;
        public static final int repeat = 2131297063;
        public static final int zanim_action_copy = 2131297341;

        private id() {
        }
    }

    public static final class dimen {
        public static final int zanim_image_view_size = 2131099828;
        public static final int zanim_input_toolbox_icon_size = 2131099829;
        public static final int zanim_input_toolbox_margin = 2131099830;
        public static final int zanim_message_avatar_size = 2131099831;
        public static final int zanim_message_goods_text_size = 2131099832;
        public static final int zanim_message_image_gap = 2131099833;
        public static final int zanim_message_progressbar_size = 2131099834;
        public static final int zanim_message_text_size = 2131099835;
        public static final int zanim_talk_release_threshold = 2131099836;
        public static final int zanim_voice_duration_max = 2131099837;

        private dimen() {
        }
    }

    public static final class color {
        public static final int zanim_dot_green = 2131034394;
        public static final int zanim_dot_grey = 2131034395;
        public static final int zanim_dot_yellow = 2131034396;
        public static final int zanim_grey_background = 2131034397;
        public static final int zanim_input_toolbox_tip_color = 2131034398;
        public static final int zanim_label_miniapp = 2131034399;
        public static final int zanim_label_official_account = 2131034400;
        public static final int zanim_label_wsc = 2131034401;
        public static final int zanim_label_wsc_text = 2131034402;
        public static final int zanim_line = 2131034403;
        public static final int zanim_list_error_tip_color = 2131034404;
        public static final int zanim_primaryColor = 2131034405;
        public static final int zanim_red = 2131034406;
        public static final int zanim_tip_color = 2131034407;
        public static final int zanim_view_action_red = 2131034408;
        public static final int zanim_waiting_queue_title = 2131034409;

        private color() {
        }
    }

    public static final class attr {
        public static final int yzappsdk_url = 2130903619;
        public static final int zanim_mask = 2130903620;
        public static final int zanim_riv_border_color = 2130903621;
        public static final int zanim_riv_border_width = 2130903622;
        public static final int zanim_riv_corner_radius = 2130903623;
        public static final int zanim_riv_corner_radius_bottom_left = 2130903624;
        public static final int zanim_riv_corner_radius_bottom_right = 2130903625;
        public static final int zanim_riv_corner_radius_top_left = 2130903626;
        public static final int zanim_riv_corner_radius_top_right = 2130903627;
        public static final int zanim_riv_mutate_background = 2130903628;
        public static final int zanim_riv_oval = 2130903629;
        public static final int zanim_riv_tile_mode = 2130903630;
        public static final int zanim_riv_tile_mode_x = 2130903631;
        public static final int zanim_riv_tile_mode_y = 2130903632;
        public static final int zanim_sendButtonTheme = 2130903633;

        private attr() {
        }
    }
}
