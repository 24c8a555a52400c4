/*
 * Defines integer codes for app stores, with one shared static field, mKindOfMarket, that holds
 * the currently selected code.
 */
package com.cylazo.update;

public class KindOfMarket
{
	public static int MARKET_FOR_UNKNOWN	= 0;
	public static int MARKET_FOR_TSTORE		= 1;
	public static int MARKET_FOR_DIOSTORE	= 2;
	public static int MARKET_FOR_SHOWSTORE	= 3;
	public static int MARKET_FOR_ANDROIDMARKET	= 4;
	public static int MARKET_FOR_OZSTORE	= 5;
	public static int MARKET_FOR_SAMSUNGAPPS= 6;
	public static int MARKET_FOR_LGAPPS		= 7;
	public static int MARKET_FOR_NOSERIAL	= 8;
	public static int MARKET_FOR_ANDROIDKOR	= 9;
	/**
	 * Not final, so any code can reassign it at run time; it starts as MARKET_FOR_ANDROIDMARKET,
	 * value 4.
	 */
	public static int mKindOfMarket		= MARKET_FOR_ANDROIDMARKET;

}
