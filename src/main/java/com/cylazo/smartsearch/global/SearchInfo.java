/*
 * Holds one search result (icon, label, sub info, path, sub path, kind code and an ObjectCommon)
 * and carries it through a Parcel. Both writeToParcel methods write four strings, an int, then the
 * ObjectCommon, and the private Parcel constructor reads them back in that exact order, so the
 * three must change together. The icon is never written, so a rebuilt entry has a null mIcon.
 */
package com.cylazo.smartsearch.global;

import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;

public class SearchInfo implements Parcelable{
	Drawable mIcon;
	CharSequence mLabel;
	CharSequence mSubInfo;
	CharSequence mPath;
	CharSequence mSubPath;
	int mKinds;
	ObjectCommon mObj;
	@Override
	public int describeContents() {
		return 0;
	}
	public static final Parcelable.Creator<SearchInfo> CREATOR = new Parcelable.Creator<SearchInfo>() {
		public SearchInfo createFromParcel(Parcel in) {
			return new SearchInfo(in);
		}
		
		public SearchInfo[] newArray(int size) {
			return new SearchInfo[size];
		}
	};
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// A null text field is written as an empty string, so after a round trip it reads back as
		// non-null.
		if(null != mLabel)
			dest.writeString(mLabel.toString());
		else
			dest.writeString("");
		if(null != mSubInfo)
			dest.writeString(mSubInfo.toString());
		else
			dest.writeString("");
		if(null != mPath)
			dest.writeString(mPath.toString());
		else
			dest.writeString("");
		if(null != mSubPath)
			dest.writeString(mSubPath.toString());
		else
			dest.writeString("");
		dest.writeInt(mKinds);
		// A null mObj is replaced by a new ObjectCommon, so the reader always finds one to
		// consume.
		if(null != mObj)
			ObjectCommon.writeToParcel(dest, mObj); 
		else
			ObjectCommon.writeToParcel(dest, new ObjectCommon());
	}
	private SearchInfo (Parcel in) {
		mLabel = in.readString();
		mSubInfo = in.readString();
		mPath = in.readString();
		mSubPath = in.readString();
		mKinds = in.readInt();
		// ObjectCommon.CREATOR reads the remaining fields, so this call must come after mKinds.
		mObj = ObjectCommon.CREATOR.createFromParcel(in);
	}
	
	public SearchInfo() {
		
	}
	public static void writeToParcel(Parcel dest, SearchInfo obj) {
		dest.writeString(null != obj.mLabel ? obj.mLabel.toString() : "");
		dest.writeString(null != obj.mSubInfo ? obj.mSubInfo.toString() : "");
		dest.writeString(null != obj.mPath ? obj.mPath.toString() : "");
		dest.writeString(null != obj.mSubPath ? obj.mSubPath.toString() : "");
		dest.writeInt(obj.mKinds);
		if(null != obj.mObj)
			ObjectCommon.writeToParcel(dest, obj.mObj); 
		else
			ObjectCommon.writeToParcel(dest, new ObjectCommon());
	}
	
	public void initialize(Drawable _icon,CharSequence _label, CharSequence _subInfo, CharSequence _path, CharSequence _subPath, int _kinds, ObjectCommon _obj)
	{
		mIcon = _icon;
		mLabel = _label;
		mSubInfo = _subInfo;
		mPath	=	 _path;
		mSubPath = _subPath;
		mKinds = _kinds;
		mObj = _obj;
	}
}
