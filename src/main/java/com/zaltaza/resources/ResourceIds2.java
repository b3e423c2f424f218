package com.zaltaza.resources;

/**
 * Holds only int constants, one per name, and every value differs from every other, so a lookup
 * keyed on the number finds exactly one name. Each one is a compile-time constant, so javac copies
 * the number into every class that reads it. If a value changes, classes compiled against the old
 * value keep the old number until they are recompiled.
 */
public final class ResourceIds2 {


	/**
	 * Within this alphabetical block the values rise in the same order as the names. This one is
	 * 2131558436, and the last, zero, is 2131558915. That top value still leaves 2147483647 -
	 * 2131558915 = 15924732 before the int range runs out.
	 */
	public static final int accuracy = 2131558436;
	public static final int add = 2131558437;
	public static final int added = 2131558438;
	public static final int altitude = 2131558439;
	public static final int android_test_canceled = 2131558440;
	public static final int android_test_item_unavailable = 2131558441;
	public static final int android_test_purchased = 2131558442;
	public static final int android_test_refunded = 2131558443;
	public static final int app_name = 2131558444;
	public static final int attached = 2131558445;
	public static final int attribute = 2131558446;
	/**
	 * Two numbers are skipped here: attribute is 2131558446 and this is 2131558449, so 2131558447
	 * and 2131558448 belong to no name in this class. Anything that relies on consecutive values
	 * has to allow for such gaps.
	 */
	public static final int averaging_level_high = 2131558449;
	public static final int averaging_level_low = 2131558450;
	public static final int averaging_level_medium = 2131558451;
	public static final int averaging_level_none = 2131558452;
	public static final int averaging_level_xhigh = 2131558453;
	public static final int b_edit_log = 2131558454;
	public static final int b_export_kml_menu = 2131558455;
	public static final int b_kml_exported1 = 2131558456;
	public static final int b_kml_exported2 = 2131558457;
	public static final int billing_not_supported_message = 2131558458;
	public static final int billing_not_supported_message_bb = 2131558459;
	public static final int billing_not_supported_title = 2131558460;
	public static final int buy = 2131558461;
	public static final int cal_pitch_help = 2131558462;
	public static final int calibrate = 2131558463;
	public static final int calibrate_accuracy = 2131558464;
	public static final int calibrate_azimuth = 2131558465;
	public static final int calibrate_declination = 2131558466;
	public static final int calibrate_high_fidelity = 2131558467;
	public static final int calibrate_magnetic = 2131558468;
	public static final int calibrate_magnetic_sensor_inst = 2131558469;
	public static final int calibrate_name = 2131558470;
	public static final int calibrate_no_magnetic_sensor_inst = 2131558471;
	public static final int calibrate_orientation_inst = 2131558472;
	public static final int calibrate_pitch = 2131558473;
	public static final int calibrate_roll = 2131558474;
	public static final int calibration = 2131558475;
	public static final int cancel = 2131558476;
	public static final int cannot_connect_message = 2131558477;
	public static final int cannot_connect_title = 2131558478;
	public static final int clear = 2131558479;
	/**
	 * This is the widest gap in the block: clear is 2131558479 and this is 2131558509. That leaves
	 * the 29 values from 2131558480 to 2131558508 unassigned here. A new name that sorts between
	 * clear and configure_tileproviders could take one of them without moving any other value.
	 */
	public static final int configure_tileproviders = 2131558509;
	public static final int create_area = 2131558510;
	public static final int create_desc = 2131558511;
	public static final int create_desc_hint = 2131558512;
	public static final int create_go = 2131558513;
	public static final int create_name = 2131558514;
	public static final int create_path = 2131558515;


	/**
	 * The blank lines split the list only visually. create_path is 2131558515 and this is
	 * 2131558516, so the numbering runs straight on. The same holds at the other blank lines
	 * except where a comment notes a gap.
	 */
	public static final int custom_dropdown_copy = 2131558516;
	public static final int custom_dropdown_delete_prompt = 2131558517;
	public static final int custom_dropdown_edit = 2131558518;
	public static final int custom_dropdown_err_no_entries = 2131558519;
	public static final int custom_entry_add_title_format = 2131558520;
	public static final int custom_field_add_prompt = 2131558521;
	public static final int custom_field_add_title = 2131558522;
	public static final int custom_field_add_to_log = 2131558523;
	public static final int custom_field_err_name = 2131558524;
	public static final int custom_field_err_name_duplicate = 2131558525;
	public static final int custom_fields = 2131558526;
	public static final int custom_fields_help_info = 2131558527;
	public static final int custom_type = 2131558528;
	public static final int custom_type_dropdown = 2131558529;
	public static final int custom_type_info_dropdown = 2131558530;
	public static final int custom_type_info_number = 2131558531;
	public static final int custom_type_info_slider = 2131558532;
	public static final int custom_type_info_text = 2131558533;
	public static final int custom_type_number = 2131558534;
	public static final int custom_type_slider = 2131558535;
	public static final int custom_type_text = 2131558536;
	public static final int default_traverse_name = 2131558537;
	public static final int default_traverse_name_wear = 2131558538;
	public static final int delete = 2131558539;
	public static final int delete_areyousure_format = 2131558540;
	public static final int deleted = 2131558541;
	public static final int deleted_format = 2131558542;
	public static final int dir_delete_fail = 2131558543;
	public static final int dir_delete_warn = 2131558544;
	public static final int directory = 2131558545;
	public static final int dismiss = 2131558546;
	public static final int dm_angle_strike = 2131558547;
	public static final int dm_centres_heading = 2131558548;
	public static final int dm_continue_logging = 2131558549;
	public static final int dm_copy_all_menu = 2131558550;
	public static final int dm_copy_all_toast = 2131558551;
	public static final int dm_copy_record = 2131558552;
	public static final int dm_copy_record_toast = 2131558553;
	public static final int dm_default_heading = 2131558554;
	public static final int dm_delete_record = 2131558555;
	public static final int dm_delete_record_fail = 2131558556;
	public static final int dm_delete_record_ok = 2131558557;
	public static final int dm_delete_record_query = 2131558558;
	public static final int dm_expand_proximity_menu = 2131558559;
	public static final int dm_map_mode = 2131558560;
	public static final int dm_ms_map_menu = 2131558561;
	public static final int dm_ms_satellite_menu = 2131558562;
	public static final int dm_no_records_loaded_toast = 2131558563;
	public static final int dm_premium_feature_dialog_msg = 2131558564;
	public static final int dm_premium_feature_dialog_title = 2131558565;
	public static final int dm_record_list_menu = 2131558566;
	public static final int dm_records_loaded_toast = 2131558567;
	public static final int dm_stereonet_heading = 2131558568;
	public static final int dm_stereonet_record = 2131558569;
	public static final int dm_view_info = 2131558570;
	public static final int done = 2131558571;
	public static final int email_log_menu = 2131558572;
	public static final int email_subject = 2131558573;
	public static final int error_no_activity_found = 2131558574;
	public static final int exit = 2131558575;
	public static final int fault = 2131558576;
	public static final int fdelete_warn = 2131558577;
	public static final int file_error_generating_kml = 2131558578;
	public static final int file_error_read_dir = 2131558579;
	public static final int file_error_read_dir_notfatal = 2131558580;
	public static final int file_error_rw_external_storage_permission_rationale = 2131558581;
	public static final int file_error_sd = 2131558582;
	public static final int file_error_sd_notfatal = 2131558583;
	public static final int file_error_title = 2131558584;
	public static final int file_extension = 2131558585;
	public static final int file_name_suffix = 2131558586;
	public static final int fopen_image = 2131558587;
	public static final int fopen_message = 2131558588;
	public static final int fopen_warn = 2131558589;
	public static final int format = 2131558590;
	public static final int format_old = 2131558591;
	public static final int freehand = 2131558592;
	public static final int fsend_message = 2131558593;
	public static final int gps_toast_location = 2131558594;
	public static final int gps_toast_no_start = 2131558595;
	public static final int gps_toast_none = 2131558596;
	public static final int gps_toast_old = 2131558597;
	public static final int gps_toast_populate_on_phone = 2131558598;
	public static final int header_msg = 2131558599;
	public static final int header_msg_resume = 2131558600;
	public static final int help = 2131558601;
	public static final int help_add_plane = 2131558602;
	public static final int help_custom_basemaps_url = 2131558603;
	public static final int help_dip_dir = 2131558604;
	public static final int help_dip_dir_axial = 2131558605;
	public static final int help_dip_strike = 2131558606;
	public static final int help_dip_strike_axial = 2131558607;
	public static final int help_magnetic = 2131558608;
	public static final int help_no_sensor = 2131558609;
	public static final int help_photo = 2131558610;
	public static final int high = 2131558611;
	public static final int hour = 2131558612;
	public static final int hours = 2131558613;
	public static final int iap_all_features = 2131558614;
	public static final int iap_all_features_description = 2131558615;
	public static final int iap_contact_msg_subject = 2131558616;
	public static final int iap_feature_dialog_msg = 2131558617;
	public static final int iap_help_url = 2131558618;
	public static final int iap_help_url_blackberry_10 = 2131558619;
	public static final int iap_help_url_blackberry_playbook = 2131558620;
	public static final int iap_logging_unlimited = 2131558621;
	public static final int iap_logging_unlimited_description = 2131558622;
	public static final int iap_mapping = 2131558623;
	public static final int iap_mapping_description = 2131558624;
	public static final int iap_stereonet_plotter = 2131558625;
	public static final int iap_stereonet_plotter_description = 2131558626;
	public static final int img_extension = 2131558627;
	public static final int img_subpath = 2131558628;
	public static final int import_file_exists = 2131558629;
	public static final int import_file_fail = 2131558630;
	public static final int import_file_success = 2131558631;
	public static final int in_app_purchasing_title = 2131558632;
	public static final int inbold = 2131558633;
	public static final int joint = 2131558634;
	public static final int kml_photo_tip = 2131558635;
	public static final int l_angle = 2131558636;
	public static final int l_back_prompt = 2131558637;
	public static final int l_bad_compass_acc_toast = 2131558638;
	public static final int l_bad_orientation_msg = 2131558639;
	public static final int l_cal_long_toast = 2131558640;
	public static final int l_cal_short_toast = 2131558641;
	public static final int l_calibrate_compass = 2131558642;
	public static final int l_calibrate_orientation_cancel = 2131558643;
	public static final int l_calibrate_orientation_done = 2131558644;
	public static final int l_comment = 2131558645;
	public static final int l_comment_hint = 2131558646;
	public static final int l_comment_wear = 2131558647;
	public static final int l_delete_menu = 2131558648;
	public static final int l_delete_msg = 2131558649;
	public static final int l_direction = 2131558650;
	public static final int l_gps1 = 2131558651;
	public static final int l_gps2 = 2131558652;
	public static final int l_help_menu = 2131558653;
	public static final int l_logging_mode_long_toast = 2131558654;
	public static final int l_logging_mode_short_toast = 2131558655;
	public static final int l_mag_zeroed = 2131558656;
	public static final int l_magnetic = 2131558657;
	public static final int l_magnitude = 2131558658;
	public static final int l_no_magnetic_sensor_dialog_title = 2131558659;
	public static final int l_no_magnetic_sensor_logging_mode_format = 2131558660;
	public static final int l_no_magnetic_sensor_magnetic_field_mode_format = 2131558661;
	public static final int l_no_magnetic_sensor_note = 2131558662;
	public static final int l_no_magnetic_sensor_sorry = 2131558663;
	public static final int l_no_sensor1 = 2131558664;
	public static final int l_no_sensor2 = 2131558665;
	public static final int l_overturned = 2131558666;
	public static final int l_photo_cancelled = 2131558667;
	public static final int l_photo_comment = 2131558668;
	public static final int l_photo_text = 2131558669;
	public static final int l_plane = 2131558670;
	public static final int l_plane_add_prompt = 2131558671;
	public static final int l_plane_axial = 2131558672;
	public static final int l_plane_axial_free = 2131558673;
	public static final int l_plane_delete_prompt = 2131558674;
	public static final int l_plane_label_axial = 2131558675;
	public static final int l_plane_label_normal = 2131558676;
	public static final int l_plane_normal = 2131558677;
	public static final int l_plane_orientation = 2131558678;
	public static final int l_plane_spin_prompt = 2131558679;
	public static final int l_plot_on_map_menu = 2131558680;
	public static final int l_print_menu = 2131558681;
	public static final int l_rock = 2131558682;
	public static final int l_save = 2131558683;
	public static final int l_save_dip_dir_toast = 2131558684;
	public static final int l_save_dip_strike_toast = 2131558685;
	public static final int l_save_long_toast = 2131558686;
	public static final int l_save_magnetic_toast = 2131558687;
	public static final int l_save_no_dip = 2131558688;
	public static final int l_save_no_dip_toast = 2131558689;
	public static final int l_save_photo_toast = 2131558690;
	public static final int l_save_short_toast = 2131558691;
	public static final int l_save_wait_toast1 = 2131558692;
	public static final int l_save_wait_toast2 = 2131558693;
	public static final int l_strike = 2131558694;
	public static final int l_undo_menu = 2131558695;
	public static final int l_undo_msg = 2131558696;
	public static final int latitude = 2131558697;
	public static final int learn_more = 2131558698;
	public static final int legal = 2131558699;
	public static final int lineation = 2131558700;
	public static final int list_startnew = 2131558701;
	public static final int list_startnew_hint = 2131558702;
	public static final int list_up = 2131558703;
	public static final int location_disabled = 2131558704;
	public static final int location_disabled_hint = 2131558705;
	public static final int location_disabled_hint_no_permission = 2131558706;
	public static final int location_disabled_toast_no_permission = 2131558707;
	public static final int location_old = 2131558708;
	public static final int location_wait = 2131558709;
	public static final int location_wait_hint = 2131558710;


	public static final int longitude = 2131558711;
	public static final int low = 2131558712;
	public static final int lv_mode_stereonet = 2131558713;
	public static final int lv_mode_stereonet_hint = 2131558714;
	public static final int lv_mode_symbol = 2131558715;
	public static final int lv_mode_symbol_and_stereonet = 2131558716;
	public static final int lv_mode_symbol_and_stereonet_hint = 2131558717;
	public static final int lv_mode_symbol_hint = 2131558718;
	public static final int lv_title = 2131558719;
	/**
	 * One number is skipped: lv_title is 2131558719 and this is 2131558721, so 2131558720 is
	 * unused here.
	 */
	public static final int maps_configure_layer = 2131558721;
	public static final int maps_new_layer = 2131558722;
	public static final int maps_new_layer_dialog_title = 2131558723;
	public static final int maps_no_layer = 2131558724;
	public static final int maps_select_layer = 2131558725;
	public static final int medium = 2131558726;

	public static final int minute = 2131558727;
	public static final int minutes = 2131558728;
	public static final int mode_both = 2131558729;
	public static final int mode_dip_direction = 2131558730;
	public static final int mode_dip_strike = 2131558731;
	public static final int mode_gps = 2131558732;
	public static final int mode_magnetic = 2131558733;
	public static final int mode_photo = 2131558734;
	public static final int new_directory = 2131558735;
	public static final int new_directory_exists = 2131558736;
	public static final int new_directory_hint = 2131558737;
	public static final int new_directory_invalid = 2131558738;
	public static final int no = 2131558739;
	public static final int no_thanks = 2131558740;
	public static final int ok = 2131558741;
	public static final int open_kml_earth = 2131558742;
	public static final int p_starting_on_watch = 2131558743;
	public static final int photos_attached = 2131558744;
	public static final int plot = 2131558745;
	public static final int plot_log_on_map = 2131558746;
	public static final int plot_log_on_stereonet = 2131558747;
	public static final int plunge = 2131558748;
	public static final int preview_l_lat_lng = 2131558749;
	public static final int prl_filter_count_format = 2131558750;
	public static final int prl_normal_and_axial_warning = 2131558751;
	public static final int prl_plot_anyway = 2131558752;
	public static final int prl_plot_as = 2131558753;
	public static final int prl_plot_axial = 2131558754;
	public static final int prl_plot_axial_should_be_reversepole_warning = 2131558755;
	public static final int prl_plot_normal_should_not_be_reversepole_warning = 2131558756;
	public static final int prl_plot_planes = 2131558757;
	public static final int prl_plot_poles = 2131558758;
	public static final int prl_select_axial_planes = 2131558759;
	public static final int prl_select_normal_planes = 2131558760;
	public static final int prl_title = 2131558761;
	public static final int purchased = 2131558762;
	public static final int record = 2131558763;
	public static final int record_type_dip_dir = 2131558764;
	public static final int record_type_dip_dir_hint = 2131558765;
	public static final int record_type_dip_strike = 2131558766;
	public static final int record_type_dip_strike_hint = 2131558767;
	public static final int record_type_magnetic = 2131558768;
	public static final int record_type_magnetic_hint = 2131558769;
	public static final int record_type_no_sensor = 2131558770;
	public static final int record_type_no_sensor_hint = 2131558771;
	public static final int record_type_photo = 2131558772;
	public static final int record_type_photo_hint = 2131558773;
	public static final int records = 2131558774;
	public static final int remove = 2131558775;
	public static final int reopen_continue_ctx_menu = 2131558776;
	public static final int reopen_continue_menu = 2131558777;
	public static final int reopen_continue_no_existing = 2131558778;
	public static final int reset = 2131558779;
	public static final int restoring_transactions = 2131558780;
	/**
	 * restoring_transactions is 2131558780 and this is 2131558782, so 2131558781 has no name in
	 * this class.
	 */
	public static final int seconds = 2131558782;
	public static final int select_ = 2131558783;
	public static final int select_all = 2131558784;
	public static final int select_cons = 2131558785;
	public static final int select_none = 2131558786;
	public static final int select_plane_type = 2131558787;
	public static final int select_x_of_y = 2131558788;
	public static final int select_x_of_y_support = 2131558789;
	public static final int settings = 2131558790;
	public static final int settings_about = 2131558791;
	public static final int settings_about_free = 2131558792;
	public static final int settings_about_hint = 2131558793;
	public static final int settings_about_link = 2131558794;
	public static final int settings_about_paid = 2131558795;
	public static final int settings_about_purchased_items = 2131558796;
	public static final int settings_about_refund_time = 2131558797;
	public static final int settings_about_text = 2131558798;
	public static final int settings_about_upgraded = 2131558799;
	public static final int settings_averaging = 2131558800;
	public static final int settings_averaging_hint = 2131558801;
	public static final int settings_calibration = 2131558802;
	public static final int settings_calibration_hint = 2131558803;

	/**
	 * settings_calibration_hint is 2131558803 and this is 2131558806, so 2131558804 and 2131558805
	 * are skipped.
	 */
	public static final int settings_contact = 2131558806;
	public static final int settings_contact_application_mode_usage = 2131558807;
	public static final int settings_contact_application_name = 2131558808;
	public static final int settings_contact_device_name = 2131558809;
	public static final int settings_contact_hint = 2131558810;
	public static final int settings_contact_msg_header = 2131558811;
	public static final int settings_contact_msg_subject = 2131558812;
	public static final int settings_contact_package_name = 2131558813;
	public static final int settings_contact_platform_version = 2131558814;
	public static final int settings_contact_version = 2131558815;
	public static final int settings_custom_fields = 2131558816;
	public static final int settings_custom_fields_hint = 2131558817;
	public static final int settings_declination = 2131558818;
	public static final int settings_declination_hint = 2131558819;

	/**
	 * No gap despite the blank line: settings_declination_hint is 2131558819 and this is
	 * 2131558820.
	 */
	public static final int settings_dip_dir_mode_hint = 2131558820;
	public static final int settings_dip_strike_mode_hint = 2131558821;
	public static final int settings_location_display_mode = 2131558822;
	public static final int settings_location_display_mode_hint_format = 2131558823;
	public static final int settings_logging_view_mode = 2131558824;
	public static final int settings_logging_view_mode_hint = 2131558825;
	public static final int settings_logging_view_mode_hint_paid_only = 2131558826;

	public static final int settings_name = 2131558827;
	public static final int settings_plane = 2131558828;
	public static final int settings_plane_complete = 2131558829;
	public static final int settings_plane_hint = 2131558830;
	public static final int settings_plane_msg = 2131558831;
	public static final int settings_quadrant = 2131558832;
	public static final int settings_quadrant_hint = 2131558833;
	public static final int settings_record_type = 2131558834;
	public static final int settings_record_type_current_hint = 2131558835;
	public static final int settings_record_type_hint = 2131558836;
	public static final int settings_rock_type_autotext = 2131558837;
	public static final int settings_rock_type_autotext_complete = 2131558838;
	public static final int settings_rock_type_autotext_hint = 2131558839;
	public static final int settings_rock_type_autotext_msg = 2131558840;
	public static final int settings_save_headset_key = 2131558841;
	public static final int settings_save_headset_key_hint = 2131558842;
	public static final int settings_save_headset_key_hint_paid_only = 2131558843;
	public static final int settings_savebutton = 2131558844;
	public static final int settings_savebutton_hint = 2131558845;
	public static final int settings_traverse_autotext = 2131558846;
	public static final int settings_traverse_autotext_complete = 2131558847;
	public static final int settings_traverse_autotext_hint = 2131558848;
	public static final int settings_traverse_autotext_msg = 2131558849;
	public static final int settings_utm = 2131558850;
	public static final int settings_utm_hint = 2131558851;


	public static final int shortcut_disabled_deleted = 2131558852;
	public static final int shortcut_upgrade_title = 2131558853;
	public static final int spcl_title = 2131558854;
	public static final int spcl_title_colourkey = 2131558855;
	public static final int st_calculate_average = 2131558856;
	public static final int st_colour_key = 2131558857;
	public static final int st_freehand_mode = 2131558858;
	public static final int st_freehand_plane = 2131558859;
	public static final int st_freehand_plane_and_pole = 2131558860;
	public static final int st_freehand_pole = 2131558861;
	public static final int st_freehand_settings_name = 2131558862;
	public static final int st_freehand_trend = 2131558863;
	public static final int st_mark_menu = 2131558864;
	public static final int st_print_plot_menu = 2131558865;
	public static final int st_screenshot_extension = 2131558866;
	public static final int st_screenshot_failed = 2131558867;
	public static final int st_screenshot_format = 2131558868;
	public static final int st_screenshot_menu = 2131558869;
	public static final int st_screenshot_plotted_with = 2131558870;
	public static final int st_screenshot_saved_format = 2131558871;
	public static final int st_show_freehand = 2131558872;
	/**
	 * st_show_freehand is 2131558872 and this is 2131558874, so 2131558873 is unused here.
	 */
	public static final int tp_config_baseUrl = 2131558874;
	public static final int tp_config_baseUrl_dialogMessage = 2131558875;
	public static final int tp_config_baseUrl_dialogTitle = 2131558876;
	public static final int tp_config_dbFileName = 2131558877;
	public static final int tp_config_dbFileName_dialogTitle = 2131558878;
	public static final int tp_config_fileExtension = 2131558879;
	public static final int tp_config_fileExtension_dialogMessage = 2131558880;
	public static final int tp_config_fileExtension_dialogTitle = 2131558881;
	public static final int tp_config_flipY = 2131558882;
	public static final int tp_config_flipY_summaryOff = 2131558883;
	public static final int tp_config_flipY_summaryOn = 2131558884;
	public static final int tp_config_info = 2131558885;
	public static final int tp_config_name = 2131558886;
	public static final int tp_config_rootDir = 2131558887;
	public static final int tp_config_rootDir_dialogTitle = 2131558888;
	public static final int tp_config_zipFileName = 2131558889;
	public static final int tp_config_zipFileName_dialogTitle = 2131558890;
	public static final int tp_configure_tileprovider = 2131558891;
	/**
	 * The middle part of each of these five names matches one of the tile-provider constants at
	 * the end of the class. For example, tp_new_FileTileProviderWrapper_format pairs with
	 * FileTileProviderWrapper. Adding or renaming a provider therefore touches both places if the
	 * names are to stay matched.
	 */
	public static final int tp_new_FileTileProviderWrapper_format = 2131558892;
	public static final int tp_new_MapBoxTileProviderWrapper_format = 2131558893;
	public static final int tp_new_RMapsTileProviderWrapper_format = 2131558894;
	public static final int tp_new_UrlTileProviderWrapper_format = 2131558895;
	public static final int tp_new_ZipFileTileProviderWrapper_format = 2131558896;
	public static final int traverse = 2131558897;
	public static final int uid_label = 2131558898;
	public static final int unlocker_app_name = 2131558899;
	public static final int unlocker_not_run_msg = 2131558900;
	public static final int unlocker_not_run_ok = 2131558901;
	public static final int unlocker_not_run_retry = 2131558902;
	public static final int unreliable = 2131558903;
	public static final int up = 2131558904;
	public static final int upgrade_button = 2131558905;
	public static final int utm = 2131558906;


	public static final int vein = 2131558907;


	public static final int w_starting_on_phone = 2131558908;
	public static final int warning = 2131558909;
	public static final int wear_app_still_installing = 2131558910;
	public static final int wear_file_name_suffix = 2131558911;
	public static final int wear_premium_feature_dialog_msg = 2131558912;
	public static final int wl_remote_logging_mode = 2131558913;
	public static final int yes = 2131558914;
	/**
	 * The name is zero but the value is 2131558915, an identifier like every other constant here,
	 * not the number 0. Code that tests for 0 will not match it.
	 */
	public static final int zero = 2131558915;

	//tile providers.
	public static final int FileTileProviderWrapper = 2131558400;
	/**
	 * This group starts one line above with FileTileProviderWrapper at 2131558400 and runs without
	 * gaps to 2131558404. It sits below the alphabetical block, which begins at 2131558436. The
	 * values 2131558405 to 2131558435 belong to no name in this class, so new entries here have 31
	 * free numbers before they reach accuracy.
	 */
	public static final int MapBoxTileProviderWrapper = 2131558401;
	public static final int RMapsTileProviderWrapper = 2131558402;
	public static final int UrlTileProviderWrapper = 2131558403;
	/**
	 * These names keep their exact capitalisation so that each still matches the middle part of
	 * its tp_new_..._format constant above. Changing the case of one breaks that match.
	 */
	public static final int ZipFileTileProviderWrapper = 2131558404;

}
