/*
 * Holds one search result's name, sub name, file path, Uri and media id, and carries them through
 * a Parcel. The instance writeToParcel and the private Parcel constructor must keep the same field
 * order: three strings, the Uri, then the long id.
 */
package com.cylazo.smartsearch.global;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

public class ObjectCommon implements Parcelable {
	
	String mObjName;
	String mObjSubName;
	String mObjPath;
	Uri mUri;
	long mIdx;
	
	@Override
	public int describeContents() {
		return 0;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		
		// Nulls are written as empty strings, so an object read back through CREATOR gets non-null
		// strings and a non-null Uri.
		if(mObjName != null)
			dest.writeString(mObjName);
		else
			dest.writeString("");
		if(mObjSubName != null)
			dest.writeString(mObjSubName);
		else
			dest.writeString("");
		if(mObjPath != null)
			dest.writeString(mObjPath);
		else
			dest.writeString("");
		if(mUri != null)
			Uri.writeToParcel(dest, mUri);
		else
			Uri.writeToParcel(dest, Uri.parse(""));
		
		dest.writeLong(mIdx);
	}
	
	public static final Parcelable.Creator<ObjectCommon>
	CREATOR = new Parcelable.Creator<ObjectCommon>() {
	public ObjectCommon createFromParcel(Parcel in) {
	    return new ObjectCommon(in);
	}
	
	public ObjectCommon[] newArray(int size) {
	    return new ObjectCommon[size];
	}
};
	
	
	private ObjectCommon(Parcel in) {
		mObjName = in.readString();
		mObjSubName = in.readString();
		mObjPath = in.readString();
		// Reads with Uri.CREATOR to match Uri.writeToParcel on the write side.
		mUri = Uri.CREATOR.createFromParcel(in);
		mIdx = in.readLong();
	}
	
	/**
	 * Unlike the instance method, this writes null strings and a null Uri as they are.
	 */
	public static void writeToParcel(Parcel dest, ObjectCommon obj) {
		dest.writeString(obj.mObjName);
		dest.writeString(obj.mObjSubName);
		dest.writeString(obj.mObjPath);
		Uri.writeToParcel(dest, obj.mUri);
		
		dest.writeLong(obj.mIdx);
	}
	
	public ObjectCommon(){}
	
	/**
	 * Sets the fields on an object made by the no-argument constructor. ImplMusicSearcher passes
	 * an empty Uri and the media id here.
	 */
	public void initialize (String objName, String objSubName, String objPath, Uri uri, long idx){
		mObjName = objName;
		mObjSubName = objSubName;
		mObjPath = objPath;
		mUri = uri;
		mIdx = idx;
	}

}
