/*
 * Loads the user's saved history from history.dat in the app files directory into a list of
 * SearchInfo entries, and sends a chosen entry to the searcher for its kind. The constructor first
 * creates and starts the searchers, then reads the file. resetUserHistory can be called again to
 * reload. It refills the same list object, so a caller holding getList's result sees the new
 * contents. Kinds other than package, contact and music go to the bookmark searcher.
 */
package com.cylazo.smartsearch.global;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.view.View;

import java.io.FileInputStream;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.List;

public class UserHistoryUtils 
{
	private Context mContext;
	/**
	 * One list for the life of the helper; initList only clears and refills it.
	 */
	private List<SearchInfo> mUserSelectedHistoryList = new ArrayList<SearchInfo>();
	
	private ImplAppSearcher mIAppSearcher;
	private ImplBookmarkSearcher mIBMSearcher;
	private ImplContactSearcher mIContactSearcher;
	
	private ImplMusicSearcher mIMusicSearcher;
	
	public UserHistoryUtils(Context cont){
		mContext = cont;
		initialize();
		resetUserHistory();
	}
	
	public List<SearchInfo> getList(){
		return mUserSelectedHistoryList;
	}
	
	 // reload the user history from the saved history file
  public void resetUserHistory() {
  	SerializObject[] resetObject = readFromFile();
  	initList(resetObject);
  }
  
  private SerializObject[] readFromFile() 
	{
  	// A missing or unreadable file throws inside the try and yields null, which initList treats as
  	// an empty history.
  	final String FILE_NAME = mContext.getFilesDir() + "/history.dat";
  	
      SerializObject[] objArray = null;
      try (FileInputStream fis = new FileInputStream(FILE_NAME);
      		ObjectInput oi = new ObjectInputStream(fis)) {
          // The file holds an int count, then that many SerializObject records. A negative count
          // returns null. Any exception is swallowed, the streams closed; mid-read, the array keeps
          // null slots for the unread entries.
          int numberOfSerializedObject = oi.readInt(); 
          if (numberOfSerializedObject >=0) {
            objArray = new SerializObject[numberOfSerializedObject];
            for(int i=0;i<numberOfSerializedObject;i++){
              objArray[i] = (SerializObject)oi.readObject();
            }
        }
      } catch (Exception e) {
      }
      
      return objArray;
	}
  
  /**
   * Rebuilds the entries in file order and skips null slots, so a partly read file still
   * contributes the records read before the failure. Null or empty input leaves the list empty.
   */
  private void initList(SerializObject[] dataList){
  	mUserSelectedHistoryList.clear();
    if(dataList != null && dataList.length > 0) {
        for(int i=0;i<dataList.length;i++) {
        	SearchInfo sInfo = new SearchInfo();
        	ObjectCommon obj = new ObjectCommon();
            if(dataList[i]!=null) {
                Drawable icon;
                CharSequence subText = dataList[i].mSubInfo;
                if (dataList[i].mKinds == CommonData.KINDS_BOOKMARK)
                {
                        icon = mContext.getResources().getDrawable(R.drawable.ic_bookmark);
                }
                else if (dataList[i].mKinds == CommonData.KINDS_CONTACT)
                {
                        icon = mContext.getResources().getDrawable(R.drawable.ic_contact);
                }
                else if (dataList[i].mKinds == CommonData.KINDS_MUSIC)
                {
                    icon = mContext.getResources().getDrawable(R.drawable.ic_music);
                }
                else
                {
                        // Any kind other than bookmark, contact or music falls here, and its
                        // stored sub text is replaced by the app_kinds string.
                        icon = mContext.getResources().getDrawable(R.drawable.ic_def_app);
                        subText = mContext.getResources().getString(R.string.app_kinds);
                }
									// The stored URI string is parsed back into a Uri so the
									// searcher can act on the entry later.
									obj.initialize(
											dataList[i].mObjName
											,dataList[i].mObjSubName
											,dataList[i].mObjPath
											,Uri.parse(dataList[i].mUri)
											,dataList[i].mIdx);
									sInfo.initialize(
											icon
											, dataList[i].mLabel
											, subText
											, dataList[i].mPath
											, dataList[i].mSubPath
											, dataList[i].mKinds
											, obj
											);
                
                mUserSelectedHistoryList.add(sInfo);
            }
        }
    }
  }
  
  /**
   * The view's tag must be an ObjViewHolder, whose kind picks the searcher. Package, contact and
   * music use their history actions (contact with true); every other kind uses the bookmark
   * searcher's goAction.
   */
  public void gotoAction(View v){
  	ObjViewHolder objHolder = (ObjViewHolder)v.getTag();
  	if(objHolder.mKinds == CommonData.KINDS_PACKAGE){
  		mIAppSearcher.goHistoryAction(v);
  	}else if(objHolder.mKinds == CommonData.KINDS_CONTACT){
  		mIContactSearcher.goHistoryAction(v, true);
  	}else if(objHolder.mKinds == CommonData.KINDS_MUSIC){
  		mIMusicSearcher.goHistoryAction(v);
  	}else{
  		mIBMSearcher.goAction(v);
  	}
  }
  
  /**
   * Same routing by kind as the View overload, but each searcher gets the SearchInfo through its
   * plain goAction.
   */
  public void gotoAction(SearchInfo searchInfo){
  	if(searchInfo.mKinds == CommonData.KINDS_PACKAGE){
  		mIAppSearcher.goAction(searchInfo);
  	}else if(searchInfo.mKinds == CommonData.KINDS_CONTACT){
  		mIContactSearcher.goAction(searchInfo);
  	}else if(searchInfo.mKinds == CommonData.KINDS_MUSIC){
  		mIMusicSearcher.goAction(searchInfo);
  	}else{
  		mIBMSearcher.goAction(searchInfo);
  	}
  }
  
	private void initialize(){
		mIAppSearcher = new ImplAppSearcher();
    mIBMSearcher = new ImplBookmarkSearcher();
    mIContactSearcher = new ImplContactSearcher();
    mIMusicSearcher = new ImplMusicSearcher();
    // Build.VERSION.SDK is a string, so it is parsed before comparing. From ECLAIR onward the
    // ImplContactAboveECLAIRSearcher replaces the contact searcher created above.
    if (Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.ECLAIR) {
    		mIContactSearcher = new ImplContactAboveECLAIRSearcher();
    } else {
      mIContactSearcher = new ImplContactSearcher();
    }
		// Each searcher receives the stored context through onCreate before gotoAction can route
		// anything to it.
		mIAppSearcher.onCreate(mContext);
		mIBMSearcher.onCreate(mContext);
		mIContactSearcher.onCreate(mContext);
		mIMusicSearcher.onCreate(mContext);
	}
}
