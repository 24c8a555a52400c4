/*
 * Holds one list row's views, its kind, and the object it shows.
 */
package com.cylazo.smartsearch.global;

import android.widget.ImageView;
import android.widget.TextView;

public class ObjViewHolder {
	int mKinds;
	ImageView icon;
	TextView text;
	TextView textpath;
	TextView textsub;
	ObjectCommon mObj;
}
