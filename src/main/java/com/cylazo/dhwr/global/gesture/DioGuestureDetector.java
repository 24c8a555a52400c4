package com.cylazo.dhwr.global.gesture;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Rect;

import com.cylazo.smartsearch.global.CommonLanguage;

import java.util.ArrayList;
import java.util.List;

/**
 * Every recognizer call is static on DHWR, so the ink buffer and attributes are shared by all
 * instances. For that reason each recognize method sets its own attributes before calling
 * Recognize.
 */
public class DioGuestureDetector {

	/*
	 * Definition Handwriting Inputmode(Alphabet, Korean, Symbol, Number)
	 */
	private int mHWInputMode;
	/*
	 * Definition Handwriting Inputmode Type(Lower, Upper, Jamo, Johap ...) </br></br>
	 * 
	 * mHWInputModeType = DHWR.DTYPE_JOHAP | DHWR.DTYPE_JAMO;</br>
	 * mHWInputModeType = DHWR.DTYPE_UPPERCASE | DHWR.DTYPE_LOWERCASE;</br>
	 */
	private int mHWInputModeType;
	/* Context for getting system services */
	Context mContext;

	/**
	 * constant name : DEBUG<br>
	 * constant type : boolean<br>
	 * <br>
	 * Constant for LOG <br>
	 * true : showed log <br>
	 * false : hided log <br>
	 */
	private final boolean DEBUG = false;

	/**
	 * constant name : TAG<br>
	 * constant type : final String<br>
	 * <br>
	 * Constant for System Log <br>
	 */
	private static final String TAG = "DioGuestureDetector";
	/**
	 * recognizeGestureSpace compares the first result character against this value.
	 */
	private final int EXPAND_GESTURE_SPACE = 31; 

	public DioGuestureDetector() {
		// set initial value to use input
		mCands = new int[1];
	}

	public void setContext(Context context) {
		mContext = context;

	}

	/**
	 * Creates the recognizer library.
	 * @return return value
	 */
	public int Create() {
		return DHWR.Create();
	}

	/**
	 * Closes the recognizer library.
	 */
	public void Close() {
		DHWR.Close();
	}

	/**
	 * This is a one-element array that every attribute call refills with 10 as the requested
	 * candidate count. The constructor must allocate it before any setAttribute method runs.
	 */
	int[] mCands;

	private void setAttribute(int type, int language, int languageType,
			int nMode) {
		int[][] arMode = new int[1][2];
		///////////////////////////////////////////////////////////////////////
		arMode[0][0] = language;
		arMode[0][1] = languageType;
		// Get Candidates
		mCands[0] = 10; // number of candidates
		DHWR.SetAttribute(type, arMode, nMode, mCands);
		arMode = null;
	}
	public boolean recognizeGestureBackSpace(){
		boolean flag = false;
		char[] aResult = new char[210];
		// This leaves the recognizer set to a single-entry mode list. Later recognition needs
		// setAttributeGesture or setAttributeSentenceGesture to run again.
		setAttribute(0, 0x7F , DHWR.DTYPE_NONE, 1);
		
		DHWR.Recognize(aResult);
		 if( aResult[0] == 8 ) // 0x08 is BackSpace
         {
			 flag = true;
			 // Ink is cleared only on a match, so unmatched strokes stay available for another
			 // recognition pass.
			 clearInk();
         }

		aResult = null;
		return flag;
	}
	
	private boolean recognizeGestureSpace() {
		int nRet;
		char[] aResult = new char[210];
		boolean flag = false;
		setAttribute(0, 0x7F , DHWR.DTYPE_NONE, 1);
		
		// The return value is cut to 16 bits before the zero check. Any nonzero code returns false
		// and leaves the ink in place.
		nRet = (short) DHWR.Recognize(aResult);
		if(nRet!=0)
			return flag;
		
		 switch( aResult[0]) {
		 case EXPAND_GESTURE_SPACE :
			 aResult = null; 
			 clearInk();
			 flag = true;
			 break;
		 default : 
		 	flag = false;
		 }
         return flag;
	}
	private void setAttributeGesture() {
		// Language Mode Setting
		int[][] arMode = new int[5][2];
		int nMode = 0;
		int nType = 0;
		/////////////////////////////////////////////////////////////////////////		
		// Inputmode setting
		if (mHWInputMode == 101) {
			// Korean
			arMode[nMode][0] = mHWInputMode;
			arMode[nMode][1] = mHWInputModeType;
			arMode[++nMode][0] = 0x00;
			arMode[nMode][1] = (DHWR.DTYPE_UPPERCASE | DHWR.DTYPE_LOWERCASE);
			arMode[++nMode][0] = 0x82;
			arMode[nMode][1] = DHWR.DTYPE_NONE;
			arMode[++nMode][0] = 0x84;
			arMode[nMode][1] = DHWR.DTYPE_NONE;
			nMode++;

		} else if (mHWInputMode == 0x70 || mHWInputMode == 0x71) {
			arMode[nMode][0] = 0x70;
			arMode[nMode][1] = mHWInputModeType;
			arMode[++nMode][0] = 0x71;
			arMode[nMode][1] = mHWInputModeType;
			arMode[++nMode][0] = 0x00;
			arMode[nMode][1] = (DHWR.DTYPE_UPPERCASE | DHWR.DTYPE_LOWERCASE);
			arMode[++nMode][0] = 0x82;
			arMode[nMode][1] = DHWR.DTYPE_NONE;
			arMode[++nMode][0] = 0x84;
			arMode[nMode][1] = DHWR.DTYPE_NONE;
			nMode++;

		} else if (mHWInputMode == 0x67 || mHWInputMode == 0x6b) {
			arMode[nMode][0] = mHWInputMode;
			arMode[nMode][1] = mHWInputModeType;
			arMode[++nMode][0] = 0x00;
			arMode[nMode][1] = (DHWR.DTYPE_UPPERCASE | DHWR.DTYPE_LOWERCASE);
			arMode[++nMode][0] = 0x82;
			arMode[nMode][1] = DHWR.DTYPE_NONE;
			arMode[++nMode][0] = 0x84;
			arMode[nMode][1] = DHWR.DTYPE_NONE;
			nMode++;

		} else if (mHWInputMode == -999) {
			arMode[nMode][0] = 0x67;
			arMode[nMode][1] = mHWInputModeType;
			arMode[++nMode][0] = 0x6b;
			arMode[nMode][1] = mHWInputModeType;
			arMode[++nMode][0] = 0x00;
			arMode[nMode][1] = (DHWR.DTYPE_UPPERCASE | DHWR.DTYPE_LOWERCASE);
			arMode[++nMode][0] = 0x82;
			arMode[nMode][1] = DHWR.DTYPE_NONE;
			arMode[++nMode][0] = 0x84;
			arMode[nMode][1] = DHWR.DTYPE_NONE;
			nMode++;

		} else {
			arMode[nMode][0] = mHWInputMode;
			arMode[nMode][1] = mHWInputModeType;
			arMode[++nMode][0] = 0x82;
			arMode[nMode][1] = DHWR.DTYPE_NONE;
			arMode[++nMode][0] = 0x84;
			arMode[nMode][1] = DHWR.DTYPE_NONE;
			nMode++;
		}

		// Get Candidates
		mCands[0] = 10; // number of candidates
		// SetAttribute
		if (nMode > 0)
			DHWR.SetAttribute(nType, arMode, nMode, mCands);
		arMode = null;
	}

	/**
	 * This mirrors setAttributeGesture but passes type 1 and adds only the 0x82 row, not 0x84.
	 */
	private void setAttributeSentenceGesture() {
		// Language Mode Setting
		int[][] arMode = new int[5][2];
		int nMode = 0;
		/////////////////////////////////////////////////////////////////////////		
		// Inputmode setting
		if (mHWInputMode == 101) {
			// Korean
			arMode[nMode][0] = mHWInputMode;
			arMode[nMode][1] = mHWInputModeType;
			arMode[++nMode][0] = 0x00;
			arMode[nMode][1] = (DHWR.DTYPE_UPPERCASE | DHWR.DTYPE_LOWERCASE);
			arMode[++nMode][0] = 0x82;
			arMode[nMode][1] = DHWR.DTYPE_NONE;
			nMode++;

		} else if (mHWInputMode == 0x70 || mHWInputMode == 0x71) {
			arMode[nMode][0] = 0x70;
			arMode[nMode][1] = mHWInputModeType;
			arMode[++nMode][0] = 0x71;
			arMode[nMode][1] = mHWInputModeType;
			arMode[++nMode][0] = 0x00;
			arMode[nMode][1] = (DHWR.DTYPE_UPPERCASE | DHWR.DTYPE_LOWERCASE);
			arMode[++nMode][0] = 0x82;
			arMode[nMode][1] = DHWR.DTYPE_NONE;
			nMode++;

		} else if (mHWInputMode == 0x67 || mHWInputMode == 0x6b) {
			arMode[nMode][0] = mHWInputMode;
			arMode[nMode][1] = mHWInputModeType;
			arMode[++nMode][0] = 0x00;
			arMode[nMode][1] = (DHWR.DTYPE_UPPERCASE | DHWR.DTYPE_LOWERCASE);
			arMode[++nMode][0] = 0x82;
			arMode[nMode][1] = DHWR.DTYPE_NONE;
			nMode++;

		} else if (mHWInputMode == -999) {
			arMode[nMode][0] = 0x67;
			arMode[nMode][1] = mHWInputModeType;
			arMode[++nMode][0] = 0x6b;
			arMode[nMode][1] = mHWInputModeType;
			arMode[++nMode][0] = 0x00;
			arMode[nMode][1] = (DHWR.DTYPE_UPPERCASE | DHWR.DTYPE_LOWERCASE);
			arMode[++nMode][0] = 0x82;
			arMode[nMode][1] = DHWR.DTYPE_NONE;
			nMode++;

		} else {
			arMode[nMode][0] = mHWInputMode;
			arMode[nMode][1] = mHWInputModeType;
			arMode[++nMode][0] = 0x82;
			arMode[nMode][1] = DHWR.DTYPE_NONE;
			nMode++;
		}

		
		// Get Candidates
		mCands[0] = 10; // number of candidates

		// SetAttribute
		if (nMode > 0)
			DHWR.SetAttribute(1, arMode, nMode, mCands);
		arMode = null;
	}

	/**
	 * Recognize Gesture for gesture detect
	 * 
	 * @return String[] - recognized gesture
	 */
	public String[] recognizeGesetureDetect() {
		// Result
		int nRet;
		String[] sResult = new String[3];
		char[] aResult = new char[210];
		setAttributeGesture();
		nRet = DHWR.Recognize(aResult);
		// Ink is cleared right after recognition whatever the result, so the next gesture starts
		// from an empty buffer.
		clearInk();

		List<CharSequence> suggestion = new ArrayList<CharSequence>();
		makeSuggestion(suggestion, aResult);
		int suggestionSize = suggestion.size();

		// Success here is any non-negative return, while recognizeGestureSpace accepts only zero.
		// Unfilled slots stay null, and slot 0 is "" when nothing was recognized.
		if (nRet >= 0 && suggestionSize > 0) {
			// input most 3 words 
			for (int i = 0; i < 3; i++) {
				if (i < suggestionSize) {
					sResult[i] = suggestion.get(i).toString();
				} else {
					break;
				}

				/*
				 * The lower case and upper case is different word. so when
				 * Word's index and next index is same, have to input word. but
				 * Compare words without case sensitive
				 */
				if (i > 0 && sResult[i - 1].toLowerCase().equals(sResult[i].toLowerCase())) {
					// Only the directly preceding slot is compared, so a duplicate two places
					// apart is kept.
					if (suggestionSize > i + 1) {
						sResult[i] = suggestion.get(i + 1).toString();
						suggestionSize += 1;
					}
				}
				if( i >suggestionSize-1 )
					break;
			}

		} else {
			sResult[0] = "";
		}

		aResult = null;

		return sResult;

	}
	

	/**
	 * Parses a buffer of zero-separated candidates that ends at a double zero. For "ab\0cd\0\0" it
	 * adds "ab" and "cd". When result[0] is zero, the list is left as it is and is not cleared.
	 */
	public void makeSuggestion(List<CharSequence> m_suggestions, char[] result) 
	{
		int nStartPos = 0;
		int nPos = 0;
				
        if( result[0] != 0 )
        {
            String strResult = new String( result);
            CharSequence temp;
            
            m_suggestions.clear();
            for( nPos = 0; nPos < strResult.length(); nPos++ )
            {
                if( strResult.charAt( nPos ) == 0)
                {
                    temp = strResult.subSequence( nStartPos, nPos );
                    m_suggestions.add( temp );
                    nStartPos = nPos + 1;               
                    if( strResult.charAt( nStartPos ) == 0 )
                        break;
                }
            }
        }
	}



	
	/**
	 * Recognize Sentence Gesture for gesture detect
	 * 
	 * @return String[] - recognized sentence gesture
	 */
	public String[] recognizeSentenceGesetureDetect() {
		// Result
		int nRet;
		int nPos =0;
		int nCount = 0;
		String[] sResult = new String[3];
		char[] aResult = new char[210];
		String strResult = null;
		setAttributeSentenceGesture();
		nRet = DHWR.Recognize(aResult);
		clearInk();
		
		// On a negative return all three slots stay null, whereas recognizeGesetureDetect puts ""
		// in slot 0.
		if(nRet>=0){
			strResult = new String(aResult);
		}
		
        if( strResult != null )
        {
            for( nPos = 0; nPos < strResult.length(); nPos++ )
            {
                if( strResult.charAt( nPos ) == 0)
                {
                	/*
					 * The lower case and upper case is different word. so when
					 * Word's index and next index is same, have to input word. but
					 * Compare words without case sensitive
					 */
                	if(nCount>0)
                	{
                		if(sResult[nCount-1]!=null && sResult[nCount]!=null ){
                			if( sResult[nCount-1].toLowerCase().equals(sResult[nCount].toLowerCase())){
                				sResult[nCount] = null;
                				nCount--;
                			}
                		}
                	}                	               	
                	nCount++;

                	if(nCount==3)
    				{
    					break;
    				}
                }
                else
                {
                	if(sResult[nCount] ==null)
                		sResult[nCount] = String.valueOf(strResult.charAt( nPos));
                	else
                		sResult[nCount] += strResult.charAt( nPos );
                }
            }
        }
		return sResult;
	}

	/**
	 * the area of writing you want to set
	 * 
	 * @param area
	 *            - the area of writing you want to set
	 */
	public void setWritingArea(Rect area) {
		// set the area of writing you want to set
		DHWR.SetWritingArea(area.left, area.top, area.right, area.bottom,
				40);
	}

	/**
	 * the point you want to add
	 * 
	 * @param x
	 *            - the point of X axis you want to add
	 * @param y
	 *            - the point of Y axis you want to add
	 */
	public void addPoint(short x, short y) {
		// add a point you are writing
		DHWR.AddPoint(x, y);
	}

	/**
	 * get the number of ink which users have inputted
	 */
	public int getInkCounter() {
		// This is a one-element out-parameter that DHWR.GetInkCount fills with the stroke count.
		int[] nInkCount;

		nInkCount = new int[1];

		// get the total number of ink strokes
		DHWR.GetInkCount(nInkCount);

		// return the nInkCount.
		return nInkCount[0];
	}

	/**
	 * add the user's input into the buffer
	 */
	public void endStroke() {
		DHWR.EndStroke();
	}

	/**
	 * set Hwr Input mode and HwrInputModeType
	 * 
	 * @param inputmode
	 *            - english, number, symbol, or korean
	 * @param inputmode_type
	 *            - only alphabet (all case) or alphabet date symbol
	 */
	public void setHwrInputModeAndType(int inputmode, int inputmode_type) {

		this.mHWInputMode = inputmode;
		this.mHWInputModeType = inputmode_type;
	}

	/**
	 * InkClear method initializes writing. So it clears the written ink.
	 */
	public void clearInk() {
		DHWR.InkClear();
	}

	/**
	 * This only closes the recognizer library, the same as Close.
	 */
	public void destroy() {
		Close();
	} // destroy ()


	/**
	 * Returns HWRInputMode value;
	 * 
	 * @return int HWRInputMode
	 */
	public int getHWRMode() {

		return mHWInputMode;
	}

	/**
	 * This needs setContext first, because mContext is dereferenced. The five-character region
	 * checks must come before the two-character language checks, since "en" also matches "en_CA"
	 * and "fr" also matches "fr_CA". regionMatches ignores case and returns false rather than
	 * throwing for locales shorter than five characters.
	 */
	public void setDefaultHWRModeAndType() {

		String locale =  mContext.getResources().getConfiguration().locale.toString();
		int HandwritingMode;
		int HandwritingModeType;
		// The English index stays only when no branch below overrides it; French, German, Italian
		// and Korean replace it.
		int defaultLangIndex = CommonLanguage.LangList.getLangList("English").getIdx();
		
		
		if (locale.regionMatches(true, 0, "fr_CA", 0, 5)) { // French_Canada
			HandwritingMode = 0x0B;
			mHWInputMode = 0x0B;
			HandwritingModeType = DHWR.DTYPE_LOWERCASE | DHWR.DTYPE_UPPERCASE;
			mHWInputModeType = HandwritingModeType;
			defaultLangIndex = CommonLanguage.LangList.getLangList("French").getIdx();
		}  else if (locale.regionMatches(true, 0, "en_CA", 0, 5)) { // English_Canada
			HandwritingMode = 0x00;
			mHWInputMode = 0x00;
			HandwritingModeType = DHWR.DTYPE_LOWERCASE | DHWR.DTYPE_UPPERCASE;
			mHWInputModeType = HandwritingModeType;
		} else if (locale.regionMatches(true, 0, "en_GB", 0, 5)) { // English_UK
			HandwritingMode = 0x00;
			mHWInputMode = 0x00;
			HandwritingModeType = DHWR.DTYPE_LOWERCASE | DHWR.DTYPE_UPPERCASE;
			mHWInputModeType = HandwritingModeType;
		} else if (locale.regionMatches(true, 0, "en_UK", 0, 5)) { // English_UK
			HandwritingMode = 0x00;
			mHWInputMode = 0x00;
			HandwritingModeType = DHWR.DTYPE_LOWERCASE | DHWR.DTYPE_UPPERCASE;
			mHWInputModeType = HandwritingModeType;
		} else if (locale.regionMatches(true, 0, "en", 0, 2)) { // English_US
			HandwritingMode = 0x00;
			mHWInputMode = 0x00;
			HandwritingModeType = DHWR.DTYPE_LOWERCASE | DHWR.DTYPE_UPPERCASE;
			mHWInputModeType = HandwritingModeType;
		} else if (locale.regionMatches(true, 0, "fr", 0, 2)
				|| locale.regionMatches(true, 0, "fr_FR", 0, 5)) { // French
			HandwritingMode = 0x0B;
			mHWInputMode = 0x0B;
			HandwritingModeType = DHWR.DTYPE_LOWERCASE | DHWR.DTYPE_UPPERCASE;
			mHWInputModeType = HandwritingModeType;
			defaultLangIndex = CommonLanguage.LangList.getLangList("French").getIdx();
		} else if (locale.regionMatches(true, 0, "de", 0, 2)
				|| locale.regionMatches(true, 0, "de_DE", 0, 5)) { // German
			HandwritingMode = 0x02;
			mHWInputMode = 0x02;
			HandwritingModeType = DHWR.DTYPE_LOWERCASE | DHWR.DTYPE_UPPERCASE;
			mHWInputModeType = HandwritingModeType;
			defaultLangIndex = CommonLanguage.LangList.getLangList("German").getIdx();
		} else if (locale.regionMatches(true, 0, "it", 0, 2)
				|| locale.regionMatches(true, 0, "it_IT", 0, 5)) { // Italian
			HandwritingMode = 0x10;	//Italian
			mHWInputMode = 0x10;
			HandwritingModeType = DHWR.DTYPE_LOWERCASE | DHWR.DTYPE_UPPERCASE;
			mHWInputModeType = HandwritingModeType;
			defaultLangIndex = CommonLanguage.LangList.getLangList("Italian").getIdx();

		} else if (locale.regionMatches(true, 0, "ja", 0, 2)
				|| locale.regionMatches(true, 0, "ja_JP", 0, 5)) { // Japanese
			HandwritingMode = 0x00;
			mHWInputMode = 0x00;
			HandwritingModeType = DHWR.DTYPE_LOWERCASE | DHWR.DTYPE_UPPERCASE;
			mHWInputModeType = HandwritingModeType;
		} else if (locale.regionMatches(true, 0, "ko", 0, 2)
				|| locale.regionMatches(true, 0, "ko_KR", 0, 5)) { // Korean
			HandwritingMode = 0x65;
			mHWInputMode = 0x65;
			HandwritingModeType = DHWR.DTYPE_JOHAP | DHWR.DTYPE_CONSONANT;
			mHWInputModeType = HandwritingModeType;
			defaultLangIndex = CommonLanguage.LangList.getLangList("Korean").getIdx();

		} else if (locale.regionMatches(true, 0, "zh", 0, 2)) {
			// Chinese
			HandwritingMode = 0x00;
			mHWInputMode = 0x00;
			HandwritingModeType = DHWR.DTYPE_LOWERCASE | DHWR.DTYPE_UPPERCASE;
			mHWInputModeType = HandwritingModeType;
		} else {
			HandwritingMode = 0x00;
			mHWInputMode = 0x00;
			HandwritingModeType = DHWR.DTYPE_LOWERCASE | DHWR.DTYPE_UPPERCASE;
			mHWInputModeType = HandwritingModeType;
		}
		
		// Each value is committed separately, so three synchronous writes occur, and a reader in
		// between can see a mode without its matching type or index.
		putIntSharedPreference("language_setting",
				"mySharedPref_language_setting_mode", HandwritingMode);
		
		putIntSharedPreference("language_setting",
				"mySharedPref_language_setting_type", HandwritingModeType);
		
		putIntSharedPreference("language_setting",
				"mySharedPref_language_setting_index", defaultLangIndex);
	
	}
	
	private void putIntSharedPreference(String prefName, String prefKey,
			int index) {
		SharedPreferences mySharedPref;
		SharedPreferences.Editor prefEditor;

		// The boolean returned by commit is ignored, so a failed write goes unnoticed.
		mySharedPref = mContext.getSharedPreferences(prefName, Context.MODE_PRIVATE);
		prefEditor = mySharedPref.edit(); // Returns an editor so that we can
											// add preferences

		if (prefEditor != null) {
			prefEditor.putInt(prefKey, index);
			prefEditor.commit(); // Returning boolean says whether write was
									// successful
		}
	}

}
