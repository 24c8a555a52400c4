package com.cylazo.smartsearch.global;

public final class R {
    public static final class array {
        public static final int entries_period=0x7f060000;
        public static final int entryValues_period=0x7f060001;
    }
    public static final class attr {

    }
    public static final class color {
        public static final int about_text_color=0x7f070014;
        public static final int black=0x7f07000e;
        public static final int btn_feedback_color=0x7f070003;
        public static final int btn_text_color=0x7f070004;
        public static final int gesture_back_color=0x7f070002;
        public static final int gray=0x7f070010;
        public static final int orange=0x7f070011;
        public static final int panel_background=0x7f070000;
        public static final int red=0x7f07000f;
        public static final int search_list_default_color=0x7f070005;
        public static final int search_list_other_color=0x7f070006;
        public static final int search_list_pressed_color=0x7f070007;
        public static final int subtext_color=0x7f070001;
        public static final int tuto_normal_text_color=0x7f070016;
        public static final int tuto_popup_text_color=0x7f070015;
        public static final int white=0x7f070012;
        public static final int yellow=0x7f070013;
        public static final int widget_cylazo_color=0x7f07000a;
        public static final int widget_list_default_color=0x7f07000b;
        public static final int widget_list_other_color=0x7f07000c;
        public static final int widget_list_pressed_color=0x7f07000d;
        public static final int widget_main_title_color=0x7f070008;
        public static final int widget_sub_title_color=0x7f070009;
    }
    public static final class dimen {

        public static final int control_button_height=0x7f080007;
        public static final int list_icon_size=0x7f080008;
        public static final int pen_drawing_view_height=0x7f08000a;
        public static final int pen_drawing_view_width=0x7f080009;
        public static final int quick_contact_gap=0x7f08000b;
        public static final int tuto_popup_height=0x7f08000d;
        public static final int tuto_popup_off_set_y=0x7f08000e;
        public static final int tuto_popup_width=0x7f08000c;
        public static final int widget_dialog_width=0x7f080010;
        public static final int widget_total_width=0x7f08000f;

        public static final int searching_string_textsize=0x7f080002;
        public static final int searching_string_textview_width=0x7f080001;
        public static final int searching_string_textview_width_extend=0x7f080000;
        public static final int voice_button_width=0x7f080003;
        public static final int clear_button_width=0x7f080005;
        public static final int delete_button_width=0x7f080004;
        public static final int control_panel_height=0x7f080006;
    }
    public static final class drawable {
        public static final int about_btn_home=0x7f020000;
        public static final int about_btn_home_nor=0x7f020001;
        public static final int about_btn_home_sel=0x7f020002;
        public static final int about_btn_recommend_dis=0x7f020003;
        public static final int about_btn_recommend_nor=0x7f020004;
        public static final int about_btn_recommend_sel=0x7f020005;
        public static final int about_btn_support=0x7f020006;
        public static final int about_btn_support_nor=0x7f020007;
        public static final int about_btn_support_sel=0x7f020008;
		public static final int about_copyright=0x7f020009;
        public static final int about_logo_diopen=0x7f02000a;
        public static final int about_logo_cylazo=0x7f02000b;
        public static final int bar_color_select=0x7f02000c;
        public static final int bar_thick_select=0x7f02000d;
        public static final int color_border=0x7f02000e;
        public static final int color_picker=0x7f02000f;
        public static final int drawable_color_btn_rect=0x7f020010;
	    public static final int drawable_color_width_line=0x7f020011;
        public static final int drawable_settings_btn=0x7f020012;
        public static final int drawable_tab_bg=0x7f020013;
        public static final int empty_list=0x7f020014;
        
        public static final int ic_bookmark=0x7f020015;
        public static final int ic_contact=0x7f020016;
        public static final int ic_def_app=0x7f020017;
        public static final int ic_history=0x7f020018;
        public static final int ic_input_delete=0x7f020019;
        public static final int ic_menu_refresh=0x7f02001a;
        public static final int ic_menu_settings=0x7f02001b;
        public static final int ic_music=0x7f02001c;
        public static final int ic_search_service_noti=0x7f02001d;
        public static final int ic_tab_all=0x7f02001e;
        public static final int ic_voice_input=0x7f02001f;
        public static final int icon=0x7f020020;
        public static final int list_main_divider=0x7f020021;
        public static final int list_tab_back=0x7f020022;
        public static final int list_tab_back_press=0x7f020023;
        public static final int list_tab_main_back=0x7f020024;
        public static final int noti_popup_devide_line=0x7f020025;
        public static final int popup_back_a=0x7f020026;
        public static final int search_list_btn_default=0x7f020027;
        public static final int search_list_btn_other=0x7f020028;
        public static final int seek_progress=0x7f020029;
	    public static final int set_color_1=0x7f02002a;
	    public static final int set_color_10=0x7f02002b;
	    public static final int set_color_11=0x7f02002c;
	    public static final int set_color_12=0x7f02002d;
	    public static final int set_color_13=0x7f02002e;
	    public static final int set_color_14=0x7f02002f;
	    public static final int set_color_15=0x7f020030;
	    public static final int set_color_2=0x7f020031;
	    public static final int set_color_3=0x7f020032;
	    public static final int set_color_4=0x7f020033;
	    public static final int set_color_5=0x7f020034;
	    public static final int set_color_6=0x7f020035;
	    public static final int set_color_7=0x7f020036;
	    public static final int set_color_8=0x7f020037;
	    public static final int set_color_9=0x7f020038;

	    public static final int set_color_back=0x7f020039;

	    public static final int set_color_press_1=0x7f02003a;
	    public static final int set_color_press_10=0x7f02003b;
	    public static final int set_color_press_11=0x7f02003c;
	    public static final int set_color_press_12=0x7f02003d;
	    public static final int set_color_press_13=0x7f02003e;
	    public static final int set_color_press_14=0x7f02003f;
	    public static final int set_color_press_15=0x7f020040;
	    public static final int set_color_press_2=0x7f020041;
	    public static final int set_color_press_3=0x7f020042;
	    public static final int set_color_press_4=0x7f020043;
	    public static final int set_color_press_5=0x7f020044;
	    public static final int set_color_press_6=0x7f020045;
	    public static final int set_color_press_7=0x7f020046;
	    public static final int set_color_press_8=0x7f020047;
	    public static final int set_color_press_9=0x7f020048;
	    public static final int set_popup=0x7f020049;
	    public static final int settings_btn=0x7f02004a;
	    public static final int settings_btn_press=0x7f02004b;
	    public static final int theme_bg=0x7f02004c;
	    public static final int tuto_btn=0x7f02004d;
	    public static final int tuto_btn_close=0x7f02004e;
	    public static final int tuto_btn_close_normal=0x7f02004f;
	    public static final int tuto_btn_close_pressed=0x7f020050;
	    public static final int tuto_btn_normal=0x7f020051;
	    public static final int tuto_btn_pressed=0x7f020052;
	    public static final int tuto_help=0x7f020053;
	    public static final int tuto_main_back_01=0x7f020054;
	    public static final int tuto_main_back_02=0x7f020055;
	    public static final int tuto_main_back_03=0x7f020056;
	    public static final int tuto_main_back_04=0x7f020057;
	    public static final int tuto_main_back_05=0x7f020058;
	    public static final int tuto_main_back_06=0x7f020059;
	    public static final int tuto_main_back_07=0x7f02005a;
	    public static final int tuto_text_back=0x7f02005b;
	    public static final int updatenoti=0x7f02005c;
	    public static final int widget_dialog_back_a=0x7f02005d;
	    public static final int widget_dialog_back_b=0x7f02005e;
	    public static final int widget_dialog_close=0x7f02005f;
	    public static final int widget_dialog_close_press=0x7f020060;
	    public static final int widget_dialog_divider=0x7f020061;
	    public static final int widget_list_btn_default=0x7f020062;
	    public static final int widget_list_btn_other=0x7f020063;

	    public static final int widget_logo_cylazo=0x7f020064;
	    public static final int widget_main_bg=0x7f020065;
	    public static final int widget_search_icon=0x7f020066;
    }
    public static final class id {
        public static final int GradientColorBar=0x7f0c0029;
        public static final int ImageView00_skyblue=0x7f0c001a;
        public static final int ImageView01_yellow=0x7f0c001b;
        public static final int ImageView02_pink=0x7f0c001c;
        public static final int ImageView03_turquoise=0x7f0c001d;
        public static final int ImageView04_black=0x7f0c001e;
        public static final int ImageView05_purple=0x7f0c001f;
        public static final int ImageView06_orange=0x7f0c0020;
        public static final int ImageView07_magenta=0x7f0c0021;
        public static final int ImageView08_bluegreen=0x7f0c0022;
        public static final int ImageView09_gray=0x7f0c0023;
        public static final int ImageView10_lightblue=0x7f0c0024;
        public static final int ImageView11_blue=0x7f0c0025;
        public static final int ImageView12_red=0x7f0c0026;
        public static final int ImageView13_greenyellow=0x7f0c0027;
        public static final int ImageView14_white=0x7f0c0028;
        public static final int adView=0x7f0c0003;
    	public static final int close_btn=0x7f0c0005;
    	public static final int close_btn_img=0x7f0c0006;
    	public static final int popup_help=0x7f0c0004;
        public static final int clear=0x7f0c0048;
        public static final int clear_cache=0x7f0c0047;
        public static final int deviderimage=0x7f0c0040;
        public static final int diocheckbox=0x7f0c0043;
        public static final int diopopuptext=0x7f0c003e;
        public static final int empty=0x7f0c000f;
        public static final int empty_history_item=0x7f0c000a;
        public static final int empty_item_icon=0x7f0c000b;
        public static final int empty_widget=0x7f0c0008;
        public static final int support_cylazo=0x7f0c0009;
        public static final int empty_widget_title=0x7f0c000c;
        public static final int empty_widget_sub_title=0x7f0c000d;
        public static final int gestures=0x7f0c0016;
        public static final int history_item=0x7f0c0031;
        public static final int item_icon=0x7f0c0032;
        public static final int layout_history=0x7f0c000e;
        public static final int layout_main=0x7f0c0015;
        public static final int layout_progress=0x7f0c0014;
        public static final int linear_tab=0x7f0c0017;
        public static final int mHwrSettingCancelButton=0x7f0c002d;
        public static final int mHwrSettingOkButton=0x7f0c002c;
        public static final int noti_text=0x7f0c002f;
        public static final int penDrawingArea=0x7f0c002a;
        public static final int penWidthBar=0x7f0c002b;
        public static final int popup_update=0x7f0c002e;
   
        public static final int scrollView=0x7f0c003d;
        public static final int setting=0x7f0c0046;
        public static final int set_button=0x7f0c0042;
        public static final int updatedialog_onsettings=0x7f0c0044;
        public static final int rect_bg=0x7f0c0045;
        public static final int text=0x7f0c0011;
        public static final int textsub=0x7f0c0012;
        public static final int textpath=0x7f0c0013;
        public static final int img_btn_home=0x7f0c0001;
        public static final int img_btn_support=0x7f0c0000;
        public static final int img_btn_recom=0x7f0c0002;
        
        public static final int icon=0x7f0c0010;
        public static final int tab_image=0x7f0c0018;
        public static final int tab_text=0x7f0c0019;
        public static final int widget=0x7f0c0030;
        public static final int widget_dialog_empty=0x7f0c0007;

        public static final int widget_sub_title=0x7f0c0034;
        public static final int widget_title=0x7f0c0033;
        public static final int tuto_btn_close=0x7f0c0036;
        public static final int tuto_text_view=0x7f0c0035;
        public static final int tuto_view=0x7f0c0037;
        public static final int tuto_btn_back=0x7f0c0038;
        public static final int tuto_btn_continue=0x7f0c0039;
        public static final int updatedialog=0x7f0c003a;
        public static final int updatenoti1=0x7f0c003b;
        public static final int updateexplain=0x7f0c003c;
        public static final int updatenoti2=0x7f0c003f;
        public static final int updatenoti=0x7f0c0041;
        public static final int voice=0x7f0c0049;
    }
    public static final class layout {
        public static final int about=0x7f030000;

        public static final int adv_and_help_layout=0x7f030001;
        public static final int dialog_activity=0x7f030002;
        public static final int empty_list_appwidget=0x7f030003;
        public static final int history=0x7f030004;
    	public static final int list_item_icon_text=0x7f030005;
        public static final int list_item_icon_text_music=0x7f030006;
        public static final int main=0x7f030007;
        public static final int main_search_tab=0x7f030008;
    	public static final int pen_thickness_and_color=0x7f030009;
        public static final int popup_update_notify=0x7f03000a;
   
        public static final int search_appwidget=0x7f03000b;
        public static final int search_string=0x7f03000c;
        public static final int simple_list_item_2line_radio=0x7f03000d;
        public static final int tmp_ink_view=0x7f03000e;
        public static final int tutorial=0x7f03000f;
        public static final int update_dialog=0x7f030010;
        public static final int update_dialog_on_settings=0x7f030011;
    }
    public static final class menu {
        public static final int option_history_menu=0x7f0b0000;
        public static final int option_menu=0x7f0b0001;
        public static final int option_menu_no_voice=0x7f0b0002;
    }
    public static final class raw {
        public static final int actions=0x7f050000;
    }
    public static final class string {
        public static final int Warning=0x7f09001d;
        public static final int about_text=0x7f090066;
        public static final int about_version=0x7f090065;
        public static final int all=0x7f090002;
        public static final int app_kinds=0x7f090005;
        public static final int app_name=0x7f090000;

        public static final int application=0x7f090004;
        public static final int bad_update_contents=0x7f090021;
        public static final int bad_url_file=0x7f090020;
        public static final int bookmark=0x7f090006;
        public static final int cancel=0x7f090036;
        public static final int character=0x7f090029;
        public static final int clear=0x7f090023;
        public static final int clear_cache=0x7f090022;
        public static final int clear_history=0x7f090037;
        public static final int clear_history_message=0x7f090038;
        public static final int contact=0x7f090003;
        public static final int defaultartist=0x7f090031;
        public static final int defaultmail=0x7f090030;
        public static final int defaultnumber=0x7f09002f;
        public static final int dio_check_for_update=0x7f09006b;
        public static final int dio_contents_update=0x7f09006c;
        public static final int dio_ime_settings_about_title=0x7f09005f;
        public static final int dio_ime_settings_about_support=0x7f090067;
        public static final int dio_ime_settings_other_product=0x7f090063;
        public static final int dio_ime_settings_other_product_summary=0x7f090064;
        public static final int dio_ime_settings_share_friend=0x7f090060;
        public static final int dio_ime_settings_share_friend_body=0x7f090062;
        public static final int dio_ime_settings_share_friend_summary=0x7f090061;
        public static final int dio_no_more_confirm_update=0x7f09006a;
        public static final int dio_update_not_found_activity=0x7f090070;
        public static final int dio_update_not_found_skaf=0x7f09006f;
        public static final int dio_update_noti=0x7f09006e;
        public static final int dio_update_popup=0x7f090068;
        public static final int dio_update_popup_ok=0x7f09006d;
        public static final int dio_update_review_history=0x7f090069;
        public static final int download_title=0x7f09001c;
        public static final int gesture_pen_setting=0x7f090046;
        public static final int gesture_service_start=0x7f090047;
        public static final int gesture_service_start_summary=0x7f090048;
        public static final int gesture_setting=0x7f090045;
        public static final int history=0x7f090001;
        public static final int jaso_search=0x7f090051;
        public static final int jaso_search_summary=0x7f090052;
        public static final int keep_user_search_result=0x7f090053;
        public static final int keep_user_search_result_summary=0x7f090054;
        public static final int language_setting=0x7f090055;
        public static final int main_app_exit=0x7f090032;
        public static final int main_app_exit_message=0x7f090033;
        public static final int max_is=0x7f090028;
        public static final int music=0x7f090007;
        public static final int no_list_search=0x7f09002e;
        public static final int no_list=0x7f09002d;
        public static final int no_matching_list=0x7f090027;
        public static final int not_enough_memory=0x7f09001f;
        public static final int not_exist_app=0x7f09002b;
        public static final int not_exist_contact=0x7f09002c;
        public static final int not_exist_music=0x7f09002a;
        public static final int ok=0x7f090035;
        public static final int pen_color=0x7f09004a;
        public static final int pen_color_and_thickness=0x7f09004c;
        public static final int pen_thickness=0x7f09004b;
        public static final int peorid_has_expired=0x7f09001b;
        public static final int plz_wait=0x7f090026;
        public static final int recog_settings=0x7f09004d;
        public static final int regist_connect_fail=0x7f09001e;
        public static final int remove_bookmark=0x7f090041;
        public static final int remove_bookmark_message=0x7f090042;
        public static final int remove_contact=0x7f09003f;
        public static final int remove_contact_message=0x7f090040;
        public static final int remove_history=0x7f090039;
        public static final int remove_history_message=0x7f09003a;
        public static final int remove_music=0x7f09003d;
        public static final int remove_music_message=0x7f09003e;
        public static final int searchable_address_of_contact=0x7f090019;
        public static final int searchable_address_of_contact_summary=0x7f09001a;
        public static final int searchable_all_summary=0x7f09000b;
        public static final int searchable_application_summary=0x7f09000c;
        public static final int searchable_bookmark_summary=0x7f09000d;
        public static final int searchable_contact_summary=0x7f090009;
        public static final int searchable_fax_of_contact=0x7f090015;
        public static final int searchable_fax_of_contact_summary=0x7f090016;
        public static final int searchable_history_summary=0x7f09000a;
        public static final int searchable_items=0x7f090008;
        public static final int searchable_mail_of_contact=0x7f090017;
        public static final int searchable_mail_of_contact_summary=0x7f090018;
        public static final int searchable_music_summary=0x7f09000e;
        public static final int searchable_name_of_contact=0x7f09000f;
        public static final int searchable_name_of_contact_summary=0x7f090010;
        public static final int searchable_phone_number_of_contact=0x7f090011;
        public static final int searchable_phone_number_of_contact_summary=0x7f090012;

        public static final int searchable_tel_of_contact=0x7f090013;
        public static final int searchable_tel_of_contact_summary=0x7f090014;
        public static final int sentence_recog=0x7f090049;
        public static final int service_start=0x7f090043;
        public static final int service_stop=0x7f090044;
        public static final int setting=0x7f090025;
        public static final int settings_popup_dialog_contents=0x7f09005c;
        public static final int settings_popup_dialog_fail_connect=0x7f09005d;
        public static final int settings_popup_dialog_name=0x7f09005b;
        public static final int settings_toast_data_fee=0x7f09005e;
        public static final int settings_update=0x7f090056;
        public static final int settings_update_manual=0x7f090059;
        public static final int settings_update_manual_refresh=0x7f09005a;
        public static final int settings_update_periodic=0x7f090057;
        public static final int settings_update_periodic_sub=0x7f090058;
        public static final int tutorial_done=0x7f090073;
        public static final int tutorial_page_01=0x7f090074;
        public static final int tutorial_page_02=0x7f090075;
        public static final int tutorial_page_03=0x7f090076;
        public static final int tutorial_page_04=0x7f090077;
        public static final int tutorial_page_05=0x7f090078;
        public static final int tutorial_page_06=0x7f090079;
        public static final int tutorial_page_07=0x7f09007a;
        public static final int tutorial_page_08=0x7f09007b;
        public static final int tutorial_page_09=0x7f09007c;
        public static final int tutorial_page_10=0x7f09007d;
        public static final int tutorial_page_11=0x7f09007e;
        public static final int tutorial_continue=0x7f090071;
        public static final int tutorial_back=0x7f090072;
        public static final int uninstall_app=0x7f09003b;
        public static final int uninstall_app_message=0x7f09003c;
        public static final int voice=0x7f090024;
        public static final int voice_search_auto_action=0x7f09004f;
        public static final int voice_search_auto_action_summary=0x7f090050;
        public static final int voice_search_setting=0x7f09004e;
        public static final int voice_search_speech=0x7f090034;
    }
    public static final class style {
        public static final int CustomTheme_NoTitleBar_Dialog=0x7f0a0001;
        public static final int CustomeTheme=0x7f0a0000;
    }
    public static final class xml {
        public static final int prefs=0x7f040000;
        public static final int searcher_widget_info=0x7f040001;
    }
}
