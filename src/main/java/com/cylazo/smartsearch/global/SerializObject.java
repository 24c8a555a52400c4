package com.cylazo.smartsearch.global;

import android.net.Uri;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * This is the object that has selected user information.
 *
 */
public class SerializObject implements Serializable
{
    String mLabel;
    String mSubInfo;
    String mPath;
    String mSubPath;
    String mUri;
    int mKinds;
    long mIdx;
    String mObjName;
    String mObjSubName;
    String mObjPath;

    /**
     * Constructor
     *
     * @param strLabel
     *        The item name
     * @param strInfo
     *        The simple item description string
     * @param strPath
     *        The path string about the each item
     * @param strSubPath
     *        The sub path string about the each item
     * @param kinds
     *        The kind of item.
     * @param uri
     *        The item uri
     * @param idx
     *        It is an identifier about sqlite
     */
    public SerializObject(CharSequence strLabel, CharSequence strInfo, 
    		CharSequence strPath, CharSequence strSubPath, int kinds, 
    		String objName, String objSubName, String objPath,
    		Uri uri, long idx) 
    {
        // strLabel, strInfo, strPath, strSubPath and uri must be non-null, as toString is called
        // on each. The three obj strings may be null.
        mLabel = strLabel.toString();
        mSubInfo = strInfo.toString();
        mPath = strPath.toString();
        mSubPath = strSubPath.toString();
        mKinds = kinds;
        mObjName = objName;
        mObjSubName = objSubName;
        mObjPath = objPath;
        mUri = uri.toString();
        mIdx = idx;
    }

    /**
     * Controls the written streams.
     * 
     * @param out
     *        The output stream
     * @exception IOException
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
            // Plain default serialization. No serialVersionUID is declared, so changing the fields
            // changes the computed one, and history files written before the change fail to read.
            out.defaultWriteObject();
    }

    /**
     * Reads controls the read streams.
     * 
     * @param in
     *        The input stream
     * @exception IOException
     * @exception ClassNotFoundException
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
            in.defaultReadObject();
    }
}
