/*
 * Lists the languages the app offers. Each constant holds a fixed index, an English name, a native
 * name, a handwriting-recognition mode and a character-type mask built from DHWR flags. Static
 * helpers look a language up either by int index into values() or by English name. MAX is a
 * sentinel whose index gives the count of real languages.
 */
package com.cylazo.smartsearch.global;

import com.cylazo.dhwr.global.gesture.DHWR;

public class CommonLanguage {
	
	/**
	 * Each constant's first argument equals its position in the list (ALB is 0 through MAX at 30),
	 * so values()[index] always returns the language whose index is index; reordering or inserting
	 * constants must keep this.
	 */
	public enum LangList{
	
		ALB (0, "Albanian","Shqip",					1,  DHWR.DTYPE_LOWERCASE | DHWR.DTYPE_UPPERCASE),
		BAQ (1, "Basque","Euskara",					3,	DHWR.DTYPE_LOWERCASE | DHWR.DTYPE_UPPERCASE),
		CAT (2, "Catalan","Català",					4,	DHWR.DTYPE_LOWERCASE | DHWR.DTYPE_UPPERCASE),
		SCR (3, "Croatian","hrvatski",				5,	DHWR.DTYPE_LOWERCASE | DHWR.DTYPE_UPPERCASE),
		CES (4, "Czech","Čeština",					6,	DHWR.DTYPE_LOWERCASE | DHWR.DTYPE_UPPERCASE),
		DAN (5, "Danish","Dansk",					7,	DHWR.DTYPE_LOWERCASE | DHWR.DTYPE_UPPERCASE),
		DUT (6, "Dutch","Nederlands",				8,	DHWR.DTYPE_LOWERCASE | DHWR.DTYPE_UPPERCASE),
		ENG_S(7, "English","English",				0,	DHWR.DTYPE_LOWERCASE | DHWR.DTYPE_UPPERCASE),
		EST (8, "Estonian","eesti keel",			9,	DHWR.DTYPE_LOWERCASE | DHWR.DTYPE_UPPERCASE),
		FIN (9, "Finnish","Suomi",					10,	DHWR.DTYPE_LOWERCASE | DHWR.DTYPE_UPPERCASE),
		FRA (10, "French","Français",				11,	DHWR.DTYPE_LOWERCASE | DHWR.DTYPE_UPPERCASE),
		GLN (11, "Galician","Galego",				13,	DHWR.DTYPE_LOWERCASE | DHWR.DTYPE_UPPERCASE),
		DEU (12, "German","Deutsch",				2,	DHWR.DTYPE_LOWERCASE | DHWR.DTYPE_UPPERCASE),
		HUN (13, "Hungarian","Magyar",				14,	DHWR.DTYPE_LOWERCASE | DHWR.DTYPE_UPPERCASE),
		ICE (14, "Icelandic","Íslenska",			15,	DHWR.DTYPE_LOWERCASE | DHWR.DTYPE_UPPERCASE),
		GAI (15, "Irish","Gaeilge",					12,	DHWR.DTYPE_LOWERCASE | DHWR.DTYPE_UPPERCASE),
		ITA (16, "Italian","Italiano",				16,	DHWR.DTYPE_LOWERCASE | DHWR.DTYPE_UPPERCASE),
		/**
		 * KOR is the only constant with a mask other than lowercase|uppercase, and its mode 101
		 * lies outside the 0 to 30 range the other languages use.
		 */
		KOR (17, "Korean","한국어",					101,	DHWR.DTYPE_JOHAP | DHWR.DTYPE_CONSONANT),
		LAV (18, "Latvian","latviešu valoda",		17,	DHWR.DTYPE_LOWERCASE | DHWR.DTYPE_UPPERCASE),
		LIT (19, "Lithuanian","Lietuvių kalba",		18,	DHWR.DTYPE_LOWERCASE | DHWR.DTYPE_UPPERCASE),
		NOR (20, "Norwegian","Norsk",				19,	DHWR.DTYPE_LOWERCASE | DHWR.DTYPE_UPPERCASE),
		POL (21, "Polish","Język polski",			20,	DHWR.DTYPE_LOWERCASE | DHWR.DTYPE_UPPERCASE),
		POR (22, "Portuguese","Português",			21,	DHWR.DTYPE_LOWERCASE | DHWR.DTYPE_UPPERCASE),
		RON (23, "Romanian","română",				23,	DHWR.DTYPE_LOWERCASE | DHWR.DTYPE_UPPERCASE),
		SLK	(24, "Slovak","slovenčina",				25,	DHWR.DTYPE_LOWERCASE | DHWR.DTYPE_UPPERCASE),
		SLV (25, "Slovenian","slovenski jezik",		26,	DHWR.DTYPE_LOWERCASE | DHWR.DTYPE_UPPERCASE),
		ESL (26, "Spanish","Español",				13,	DHWR.DTYPE_LOWERCASE | DHWR.DTYPE_UPPERCASE),  // same HWR mode as GLN
		SVE	(27, "Swedish","Svenska",				27,	DHWR.DTYPE_LOWERCASE | DHWR.DTYPE_UPPERCASE),
		TAT (28, "Tatar","татарча",					30,	DHWR.DTYPE_LOWERCASE | DHWR.DTYPE_UPPERCASE),
		TUR (29, "Turkish","Türkçe",				28,	DHWR.DTYPE_LOWERCASE | DHWR.DTYPE_UPPERCASE),

		MAX 	(30,	"",			"",				0,	DHWR.DTYPE_NONE);  // it should be located at the end of list
		
		private int mUniqueIdx;
		private String mName;
		private String mOriginalName;
		private int mHwrRecogMode;
		private int mHwrRecogType;
		
		private LangList(int localeIdx, String name, String originalName, int hwrRecogMode, int hwrRecogType){
			this.mUniqueIdx = localeIdx;
			this.mName = name;
			this.mOriginalName = originalName; 
			this.mHwrRecogMode = hwrRecogMode;
			this.mHwrRecogType = hwrRecogType;
			
		}
		
		public int getIdx(){
			return this.mUniqueIdx;
		}
		/**
		 * Indexes values() directly, so an idx outside 0 to 30 throws
		 * ArrayIndexOutOfBoundsException, while 30 returns MAX; because indices equal positions,
		 * getIdx(5) returns 5.
		 */
		public static int getIdx(int idx){
			return values()[idx].getIdx();
		}
		
		public String getName(){
			return this.mName;
		}
		
		public static String getName(LangList idx){
			return idx.mName;
		}
		
		/**
		 * Example: getNameByInt(17) returns "Korean" and getOriginNameByInt(17) returns the Korean
		 * native name; index 30 gives MAX's empty strings.
		 */
		public static String getNameByInt(int index){
			return values()[index].getName();
		}
		
		public String getOriginalName(){
			return mOriginalName;
		}
		
		public static String getOriginNameByInt(int index){
			return values()[index].getOriginalName();
		}
		
		
		public int getHwrRecogMode(){
			return this.mHwrRecogMode;
		}
		
		public static int getHwrRecogModeByInt(int index){
			return values()[index].getHwrRecogMode();
		}
		
		public int getHwrRecogType(){
			return this.mHwrRecogType;
		}
		public static int getHwrRecogTypeByInt(int index){
			return values()[index].getHwrRecogType();
		}
		
		
		/**
		 * Matches only the English name, case-insensitively, so "korean" finds KOR but a native
		 * name finds nothing. It returns null when nothing matches, including a null name, since
		 * equalsIgnoreCase(null) is false.
		 */
		public static LangList getLangList(String name){
			LangList findList = null; 
			// Stops before getMax(), i.e. at index 29, so MAX's empty name can never be returned.
			for(int i=0 ; i<getMax() ; i++ ){
				if( false == ( values()[i].getName().equalsIgnoreCase(name)) ) continue;
				findList = values()[i];
				break;
			}
			return findList;
		}
		
		/**
		 * Returns 30, the number of real languages, because MAX's index directly follows TUR's 29.
		 */
		public static int getMax(){
			return MAX.mUniqueIdx;
		}
	}	
}
