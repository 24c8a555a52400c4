package com.cylazo.smartsearch.global;

import com.cylazo.update.KindOfMarket;

/**
 * Shared constants. The string keys and action names are stored in preferences or sent between
 * components, so renaming one cuts it off from data already saved under the old value.
 */
public class CommonData {
	// if constant variable is not final, ( if( CommonData.DEBUG) ) can not remain the condition statement,
	// so constant variable should be HAVEN value. 
	// In other words, it should be removed the whole statement "(if DEBUG)" for optimizing.
	public static final boolean DEBUG = false;
	public static final boolean IS_DEMO = false;
	public static final boolean IS_DEMO_TIME = false;
	public final static int KIND_OF_MARKET = KindOfMarket.mKindOfMarket;
	
	/**
	 * Prefix for every broadcast action below and for APP_DIR. It must stay equal to the
	 * application package, which the native library path also hardcodes.
	 */
	public final static String mSzSmartSearchPname 			= "com.cylazo.smartsearch.global";
	public final static String ADVERTISMENT_PUBLISH_ID 		= "YOUR_ADMOB_PUBLISHER_ID"; 
	public final static String APP_LABEL_SAVE_FILE_NAME		= "com_cylazo_smartsearch_AppLabels.dat";
	public final static String CONTACT_INFO_SAVE_FILE_NAME	= "com_cylazo_smartsearch_ContactsInfo.dat";
	public final static String HISTORY_INTENT_FILTER		= mSzSmartSearchPname + ".SearchHistory";		
	public final static String UPDATE_INTENT_FILTER 		= mSzSmartSearchPname + ".end_initList";
	public final static String CONFIG_CHANGE 				= mSzSmartSearchPname + ".configuration";
	public final static String DESTOY_ALERT_INTENT_FILTER   = mSzSmartSearchPname + ".destroy_alert";
	public final static String TAB_CHANGE_INTENT_FILTER 	= mSzSmartSearchPname + ".tab_change";
	public final static String UPDATE_HISTORY				= mSzSmartSearchPname + ".update_history";
	/**
	 * This is the bare package name with no suffix, unlike the other actions. It is still distinct
	 * from each of them.
	 */
	public final static String GESTURE_INTENT_FILTER		= mSzSmartSearchPname;

	/**
	 * Both paths end in a slash so that file names can be appended by plain concatenation.
	 */
	public final static String SERVERPATH 					= "SmartSearch_Android/";
	public final static String DEVICEPATH 					= "/sdcard/";
	/**
	 * Example: APP_DIR + "files" + "/history.dat" gives
	 * "/data/data/com.cylazo.smartsearch.global/files/history.dat".
	 */
	public final static String APP_DIR						= "/data/data/" + mSzSmartSearchPname + "/";
	public final static String APKNAME  					= "SmartSearch.apk";
	
	// kinds of search result
	public static final int KINDS_HISTORY 	= 0;
	/**
	 * The kinds run from 0 to 5 without gaps. Keep them distinct, since one int selects the result
	 * category.
	 */
	public static final int KINDS_ALL 		= 1;
	public static final int KINDS_CONTACT 	= 2;
	public static final int KINDS_PACKAGE 	= 3;
	public static final int KINDS_BOOKMARK 	= 4;
	public static final int KINDS_MUSIC 	= 5;
		
	/**
	 * Request codes must differ from each other so that activity results can be told apart.
	 */
	public final static int MY_DATA_CHECK_CODE 		= 8888;
	public final static int VOICE_RECOGNITION_REQUEST_CODE	= 1234;
	public final static int CONTACT_GO_ACTION_REQUEST_CODE = 9999;
	public static final int GESTURE_SETTING_REQUEST_CODE = 7777;
	
	/**
	 * Handler message codes. They must stay distinct within the handler that switches on them.
	 */
	public static final int HANDLER_MSG_CHANGETITLE 		= 1;
	public static final int HANDLER_MSG_DOWNLOADERRORPOPUP 	= 2;
	public static final int HANDLER_MSG_NOENOUGHMEMORYPOPUP	= 3;
	public static final int HANDLER_MSG_INCORRECT_FILE		= 4;
	public static final int HANDLER_MSG_NOERROR				= 5;
	public static final int HANDLER_MSG_DEVICE_PATH_ERROR	= 6;
	
	public static final int DELAY_UPDATE_NOTI_POPUP			= 7000;
	public static final int DELAY_CONNECT_NETWORK			= 7000;
	public static final int DELAY_DOWNLOAD_NETWORK			= 180000;
	
	/**
	 * The disconnected state is 0, the default value of an unset int.
	 */
	public static final int NETWORK_STATE_ONLY_3G = 1;
	public static final int NETWORK_STATE_CONNECTED = 2;
	public static final int NETWORK_STATE_NOTCONNETED = 0;
	
	/**
	 * Negative values are failures, 0 means already up to date and 1 means an update exists.
	 * HTTP_FAIL is 1 << 16 (65536), well above the small codes.
	 */
	public static final int RETURNCODE_ERROR_INCORRECT_URL		= -2;
	public static final int RETURNCODE_ERROR_UNKNOWN			= -1;
	public static final int RETURNCODE_ERROR_THE_LATEST			= 0;
	public static final int RETURNCODE_ERROR_EXIST_UPDATE		= 1;
	public static final int RETURNCODE_ERROR_NETWORK_STATE		= 2;
	public static final int RETURNCODE_ERROR_SETTINGS			= 3;
	public static final int RETURNCODE_ERROR_SERVER_CONTENTS	= 4;
	public static final int RETURNCODE_ERROR_HTTP_FAIL			= 65536;
	
	public static final long LIMIT_DEMO_TIME = 1296000L;
	public static final int LIMIT_DEMO_DATE = 20111231;
	
	// history file location.
	public final static String HISTORY_FILE = CommonData.APP_DIR + "files" + "/history.dat";
	
	/* +++++ Preference setting value .. +++++ */
	/** PREF of jaso search */
	public static final String PREF_JASO_SEARCH				= "jaso_search";
	/** PREF of use SmartSearch Gesture KeyPad Recog Chinese */
	public static final String PREF_HWR_RECOG_LANGUAGE_CHN	= "hwr_recog_lang_chn";
	/** PREF of use SmartSearch Gesture KeyPad Recog English */
	public static final String PREF_HWR_RECOG_LANGUAGE_ENG	= "hwr_recog_lang_eng";
	/** PREF of use SmartSearch Gesture KeyPad Recog Korean */
	public static final String PREF_HWR_RECOG_LANGUAGE_KOR	= "hwr_recog_lang_kor";
	/** PREF of use SmartSearch Gesture KeyPad Sentence Recog */
	public static final String PREF_HWR_SENTENCE_RECOG		= "hwr_sentence_recog";
	/** PREF of About Dialog */
	public static final String PREF_SETTINGS_ABOUT = "settings_about";
	public static final String PREF_SETTINGS_OTHER_PRODUCT = "settings_other_product";
	public static final String PREF_SETTINGS_SHARD_FRIEND = "settings_share_friend";
	/** PREF of use Version info in About Dialog */
	public static final String PREF_SETTINGS_UPDATE_VERSION = "settings_update_version";
	/** PREF of use Manual update in About Dialog */
	public static final String PREF_SETTINGS_MANUAL_UPDATE = "settings_update_manual";
	/** PREF of use Periodic update in About Dialog */
	public static final String PREF_SETTINGS_UPDATE_PERIODIC = "settings_update_periodic";
	/** for use Periodic update ListPreference in About Dialog */
	public static final String PREF_SETTINGS_UPDATE_PERIODIC_SUB = "settings_update_periodic_sub";
	/** for use check for updates automatically per SmartSearch update terms */
	public static final String PREF_SETTINGS_ENABLE_UPDATE_PERIODIC = "settings_enable_update_periodic";
	/**
	 * Each *_MYSHARED key is a separate stored entry from the preference-screen key it sits
	 * beside. The two must not be merged or given the same value.
	 */
	public final static String PREF_SETTINGS_ENABLE_UPDATE_PERIODIC_MYSHARED = "mySharedPref_enable_update_periodic_boolean";
	public static final String PREF_SETTINGS_ENABLE_UPDATE_MANUAL = "settings_enable_update_manual";
	public static final String PREF_NO_MORE_CONFIRM_UPDATE = "no_more_confirm_update";
	public static final String PREF_NO_MORE_CONFIRM_UPDATE_MYSHARED = "mySharedPref_no_more_confirm_update";
	/** PREF of use Language settings in App Setting */
	public static final String PREF_SETTINGS_LANGUAGE				= "language_setting";
	public static final String PREF_HWR_PEN_COLOR_AND_THICKNESS		= "hwr_pen_color_and_thickness";
	public static final String PREF_HWR_PEN_COLOR_MYSHARED			= "mySharedPref_hwr_pen_color";
	public static final String PREF_HWR_PEN_THICKNESS_MYSHARED		= "mySharedPref_hwr_pen_thickness";
	public static final String PREF_SETTINGS_PERIODIC_CHECKING_DATE	= "settings_periodic_checking_date";
	/**
	 * A -1 sentinel marks a stored date or language setting as never set.
	 */
	public final static int PREF_SETTINGS_CHECKING_DATE_INVALID_VAL = -1;
	public final static int PREF_SETTINGS_LANGUAGE_INVALID_VAL = -1;
	public final static String PREF_SETTINGS_LANGUAGE_MODE_MYSHARED			= "mySharedPref_language_setting_mode";
	public final static String PREF_SETTINGS_LANGUAGE_TYPE_MYSHARED			= "mySharedPref_language_setting_type";
	public final static String PREF_SETTINGS_LANGUAGE_INDEX_MYSHARED		= "mySharedPref_language_setting_index";
	
	public static final String PREF_TAB_LOCALE					= "tab_locale";
	public final static String PREF_KEEP_SEARCH_RESULT			= "keep_search_result";
	// Voice Search
	public final static String PREF_VIOCE_RECOG_SETTING = "voice_search_option";
	// History
	public final static String PREF_CLEAR_HISTORY = "clear_history";
	public final static String PREF_CLEAR_HISTORY_MYSHARED = "mySharedPref_clear_history";
	// Demo
	public final static String PREF_DEMO_CREATE_DATE = "create_date";
	public final static String PREF_DEMO_CREATE_DATE_MYSHARED = "mySharedPref_create_date";
	// Gesture SmartSearch Preference
	public final static String PREF_SEARCH_SERVICE_REGIS = "gesture_service_start";
	// about Filter preference
	public static final String PREF_SEARCHABLE_CONTACT 			= "contact_search";
	public static final String PREF_SEARCHABLE_APPLICATION 		= "application_search";
	public static final String PREF_SEARCHABLE_HISTORY 			= "history_search";
	public static final String PREF_SEARCHABLE_BOOKMARK 		= "bookmark_search";
	public static final String PREF_SEARCHABLE_MUSIC			= "music_search";
	public static final String PREF_SEARCHABLE_ALL 				= "all_search";
	
	public static final String PREF_SEARCHABLE_EMAIL_OF_CONTACT 	= "mail_of_contact";
	public static final String PREF_SEARCHABLE_ADDRESS_OF_CONTACT 	= "address_of_contact";
	public static final String PREF_SEARCHABLE_TELL_OF_CONTACT 		= "tel_of_contact";
	public static final String PREF_SEARCHABLE_FAX_OF_CONTACT		= "fax_of_contact";
	
	public static final String PREF_RESTORE_TAB_SELECTION 			= "tab_selection";
	public static final String PREF_RESTORE_TAB_SELECTION_MYSHARED  = "mySharedPref_tab_selection";
	public static final String PREF_DOWNLOAD_FILE_PATH = "download_file_path";
	/* ----- Preference setting value .. ----- */ 
	
	public final static String PREF_SETTINGS_UPDATE_PERIODIC_INDEX_MYSHARED = "mySharedPref_update_periodic_setting_index";
	
	/** SearchString size to user inputed. ( Alphabet is equal to half-letter, Korean is equal to  full-letter.) */
	public final static int MAXIMUM_SEARCH_STRING = 15; 
	public static final int HWR_RECOGNIZE_TIME = 500;
	public static final int SEARCHING_CANDIDATE_NUM = 3;
	/** compose search string maximum num. */
	public static final int COMPOSE_USER_SEARCH_STRING_MAX_NUM = 32;
	public static final int GRADUALLY_UPDATE_LIST_NUM = 25;
	
	/**
	 * The refresh period is bounded between MIN and MAX, so MIN must stay below MAX.
	 */
	public static final int ADVERTISMENT_REFRESH_MAX_PERIOD = 10000; 
	public static final int ADVERTISMENT_REFRESH_MIN_PERIOD = 50;
}
