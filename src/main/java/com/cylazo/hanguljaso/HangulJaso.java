package com.cylazo.hanguljaso;

import android.util.Log;

/**
 * Thin wrapper over a native library. Every call except create() takes the handle that create()
 * returned, and destroy() releases it.
 */
public class HangulJaso { 
	
	/** error code */
	public static final int ERROR_NONE_INPUTSTRING      = -2;	
	/**
	 * Zero and the negative codes are failures from getChoJungJong. A positive return is the
	 * number of jaso written to extract.
	 */
	public static final int ERROR_OVERFLOW_INPUTSTRING  = -1;	
	public static final int ERROR_NONE_RESULT 			= 0;	
		
	/** max number of inputted seperated string by SeperationString */
	public static final int MAX_SEP_STRING_INPUT_NUM = 4;	
	
	static {
		// UnsatisfiedLinkError is caught and only logged, so the class still loads. The native
		// methods then fail only when they are first called.
		try {
        	Log.d("DioHWR", "Try LoadLibrary.");
        	// Absolute path into this app's data directory. It must match the package name that
        	// CommonData.mSzSmartSearchPname holds.
        	System.load("/data/data/com.cylazo.smartsearch.global/lib/libHangulJaso.so");
        } catch (UnsatisfiedLinkError ule) {
        	Log.e("DioHWR", "LoadLibrary failed.");
        	Log.e("DioHWR", "Trying to load libHangulJaso.so");
        }
        Log.i("DioHWR","LoadLibrary success.");
	}
	
	/** 
	 * It extracts initial consonant from hangul character.
	 * @param  iHangulJaso This receives constructor ID from Create.
	 * @param  input This receives hangul character.
	 * @return hangul character, 0 : Failure.  
	 */	
	public static native char getChosung(int iHangulJaso, char input);
   
	/** 
	 * It extracts vowel from hangul character. 
	 * @param  iHangulJaso This receives constructor ID from Create.
	 * @param  input This receives hangul character.
	 * @return vowel, 0 : Failure.  
	 */
	public static native char getJungsung(int iHangulJaso, char input);
   
	/** 
	 * It extracts final consonant from hangul character.
	 * @param  iHangulJaso This receives constructor ID from Create.
	 * @param  input This receives hangul character.
	 * @return final consonant, 0 : Failure.    
	 */
	public static native char getJongsung(int iHangulJaso, char input);
   
	/** 
	 * It extracts choseong, jungseong, jongseong from hangul character.
	 * @param  iHangulJaso This receives constructor ID from Create.
	 * @param  input This receives hangul character.
	 * @param  extract This stores extracted result.
	 * @return Number, failure. Refer enum { ERROR_NONE_INPUTSTRING, ERROR_OVERFLOW_INPUTSTRING, ERROR_NONE_RESULT }  	 
	 *		   The number of extracted character is returned when it passes the ERROR. <br>
	 *         It returns the array in extracted order, 'Choseong', 'Jungseong', 'Jongseong'. 
	 */	
	public static native int getChoJungJong(int iHangulJaso, char input, char extract[]);
   
	
	/**
     * It creates handle.
     * @return Integer handle.
     */
	public static native int create();
	
	/** 
	 * It frees resource of Hangul Chosung & Jungsung & Jongsung library. 
	 * @param  iHangulJaso This receives constructor ID from Create.
	 */
	public static native void destroy(int iHangulJaso);
}
