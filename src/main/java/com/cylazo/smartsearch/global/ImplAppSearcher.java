/*
 * Builds a searchable list of launcher activities and launches or uninstalls the one a user picks.
 * onCreate must supply the Context before anything else runs, and the action methods cast that
 * Context to Activity. makeListItem asks the package manager for launcher activities and rebuilds
 * the list when the count has changed. Labels come from a map serialized in the cache directory,
 * and icons from JPEG files cached there. A registered callback is posted through the handler each
 * time the list grows by GRADUALLY_UPDATE_LIST_NUM items, so a UI can refresh while the list is
 * being built.
 */
package com.cylazo.smartsearch.global;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.sql.Date;
import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.List;

public class ImplAppSearcher implements ImplSearcher{
	private Context mContext;
	private List<SearchInfo> mItemList = new ArrayList<SearchInfo>();
	private List<ResolveInfo> mApps;
	/**
	 * Maps an activity class name to its label. It is replaced on each rebuild by
	 * loadLabelHashMap, so it stays null until makeListItem first rebuilds.
	 */
	HashMap<String, CharSequence> mLabelMap;
	protected Runnable mGraduallyUpdateCallback = null;
	
	/**
	 * Only used to post the gradual-update callback; it is built with no Looper argument, so it
	 * runs on the looper of the thread that creates this searcher.
	 */
	Handler mHandler = new Handler(){
		public void handleMessage(Message msg){
		}
	};
	
	@Override
	public void initialize() {
	}
	
	@Override
	public List<SearchInfo> getListAll(){
		return mItemList;
	}
	
	@Override
	public SearchInfo getSearchInfo(int location){
		return mItemList.get(location);
	}
	
	@Override
	public void goAction(View v){
		// The view's tag must be an ObjViewHolder. The ComponentName below takes mObjSubName as
		// the package and mObjName as the activity class.
		ObjViewHolder holder = (ObjViewHolder) v.getTag();
		ObjectCommon appObj = holder.mObj;
		Intent intent = new Intent();
		
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        intent.setComponent(new ComponentName(appObj.mObjSubName, appObj.mObjName));
        
		// Any exception, such as a missing activity or a Context that is not an Activity, ends in
		// the toast instead of propagating.
		try{
			((Activity)mContext).startActivityForResult(intent, 0);
		} catch(Exception e){
			Toast.makeText(mContext, mContext.getResources().getString(R.string.not_exist_app), Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Behaves the same as goAction(View) but is not part of the searcher interface.
	 */
	public void goHistoryAction(View v){
		ObjViewHolder holder = (ObjViewHolder) v.getTag();
		ObjectCommon appObj = holder.mObj;
		Intent intent = new Intent();
		
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        intent.setComponent(new ComponentName(appObj.mObjSubName, appObj.mObjName));
        
		try{
			((Activity)mContext).startActivityForResult(intent, 0);
		} catch(Exception e){
			Toast.makeText(mContext, mContext.getResources().getString(R.string.not_exist_app), Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void goAction(SearchInfo searchInfo) {
		ObjectCommon appObj = searchInfo.mObj;
		Intent intent = new Intent();
		
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        intent.setComponent(new ComponentName(appObj.mObjSubName, appObj.mObjName));
        
		try{
			((Activity)mContext).startActivityForResult(intent, 0);
		} catch(Exception e){
			Toast.makeText(mContext, mContext.getResources().getString(R.string.not_exist_app), Toast.LENGTH_SHORT).show();
		}			
	}
	/**
	 * Asks the system uninstaller to remove the package named by mObjSubName; unlike the launch
	 * methods, nothing here catches a failure.
	 */
	public void uninstallAppItem(ObjViewHolder holder){
		Uri packageURI = Uri.fromParts("package", holder.mObj.mObjSubName, null);
		
        Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageURI);
        ((Activity)mContext).startActivityForResult(uninstallIntent, 0);
	}
	
	@Override
	public int makeListItem() {
		final Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
		mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);

		mApps = mContext.getPackageManager().queryIntentActivities(mainIntent, 0);
		ResolveInfo appInfo;

		String kinds = mContext.getResources().getString(R.string.app_kinds);
		int appSize = mApps.size();
		
		// The list is rebuilt only when its size differs from the installed count. For example, a
		// list of 40 items is kept as it is when 40 launcher activities are still found, even if
		// one app was swapped for another.
		if(mItemList == null || mItemList.size() != appSize )
		{
			mItemList.clear();
			loadLabelHashMap();
 			for(int i=0; i<appSize; i++)
			{
 				SearchInfo info = new SearchInfo();
 				ObjectCommon obj = new ObjectCommon();
 				appInfo = mApps.get(i);
 				// Arguments go activity class name first and package name second, matching how the
 				// ComponentName is built in goAction.
 				obj.initialize(appInfo.activityInfo.name, appInfo.activityInfo.packageName, null, 
 						Uri.parse(""), 0);
 				
 				CharSequence title = loadFromLabelHashMap(appInfo);
 				
 				info.initialize(loadAndSaveIconFromDir(appInfo), title, kinds, null, null, 
 						CommonData.KINDS_PACKAGE, obj);
				mItemList.add(info);
				// If GRADUALLY_UPDATE_LIST_NUM were 20, the callback would be queued after items
				// 20, 40 and so on, with zero delay.
				if (mItemList.size() % CommonData.GRADUALLY_UPDATE_LIST_NUM == 0 && mGraduallyUpdateCallback != null){
					mHandler.postDelayed(mGraduallyUpdateCallback, 0);
				}
			}
 			// Saving after the loop persists the labels fetched from the package manager during
 			// this pass.
 			saveLabelHashMap();
			return mItemList.size();
		}
		
		return mItemList.size();
	}
	
	@Override
	public void onCreate(Context cont) {
		mContext = cont;
	}

	/**
	 * Clearing the list forces makeListItem's size check to fail unless no apps are found, in
	 * which case it returns 0.
	 */
	@Override
	public int updateListItem() {
		if(mApps != null)
			mApps.clear();
		if(mItemList != null)
			mItemList.clear();
		
		return makeListItem();
	}

	@Override
	public int getListSize() {
		return mItemList.size();
	}
	
	/**
	 * Labels are cached by activity class name only, so loadLabel runs only on a cache miss, and a
	 * label kept in the map stays in use after the app changes it.
	 */
	private CharSequence loadFromLabelHashMap(ResolveInfo appInfo)
	{
		String componentName = appInfo.activityInfo.name;
		CharSequence title = mLabelMap.get(componentName);
		
		if (title != null)
			return title;
		
		title = appInfo.activityInfo.loadLabel(mContext.getPackageManager());
		
		mLabelMap.put(componentName, title);
		
		return title;
	}
	
	private Drawable loadAndSaveIconFromDir(ResolveInfo appInfo)
	{
		// Each icon is cached in the cache directory under the activity class name with a .jpeg
		// suffix.
		String filePath = mContext.getCacheDir() + "/" + appInfo.activityInfo.name + ".jpeg";
		File fileName = new File(filePath);
		
		Drawable retIcon = null;
		
		if (fileName.exists()) {
			// createFromPath returns null when the file cannot be decoded; in that case the icon
			// is loaded again and rewritten.
			retIcon = Drawable.createFromPath(filePath);
			if (retIcon != null) {
				return retIcon;
			}
		}
		
		retIcon = appInfo.activityInfo.loadIcon(mContext.getPackageManager());
		
		// Render the icon into a bitmap so it can be cached as a JPEG file
		int icon_width = retIcon.getIntrinsicWidth();
		int icon_height = retIcon.getIntrinsicHeight();
		Bitmap unresizedBitmap = Bitmap.createBitmap(icon_width, icon_height,
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(unresizedBitmap);
		
		// Without bounds the drawable would draw nothing into the canvas.
		retIcon.setBounds(0, 0, icon_width, icon_height);
		retIcon.draw(canvas);
		
		
		// A write failure is only printed, and the icon loaded from the package manager is
		// returned either way.
		try (FileOutputStream os = new FileOutputStream(filePath)) {
			unresizedBitmap.compress(Bitmap.CompressFormat.JPEG, 70, os);
		} catch(IOException e) {
			e.printStackTrace();
		}
		return retIcon;
	}
	
	/**
	 * Returns false when the directory already exists; otherwise it returns whatever mkdirs
	 * reports.
	 */
	private boolean makeDir(String path)
	{
		boolean nRet = false;
		File f = new File(path);
	
		if (f.isDirectory() && f.exists()) { 
			nRet = false;
		}
		else {
		
			Date modifiedDate = new Date(0L);
			f.setLastModified(modifiedDate.getTime());
		
			nRet = f.mkdirs();
		}
		return nRet;
	}
	
	/**
	 * Returns true only when createNewFile actually created the file; an existing file or an
	 * IOException gives false.
	 */
	private boolean makeNomediaFile(String path)
	{
		boolean nRet = false;
		File f = new File(path);
	
		if (f.isFile() && f.exists()) { 
			nRet = false;
		}
		else {

		
			try {
				nRet = f.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return nRet;
	} 
	
	//getCacheDir + "com_cylazo_smartsearch_AppLabels.dat"
	private void loadLabelHashMap()
	{
		// The map is reset first, so a missing or unreadable file leaves an empty map and every
		// label is then loaded from the package manager.
		mLabelMap = new HashMap<String, CharSequence>();
		
		File filename = new File(mContext.getCacheDir() + "/com_cylazo_smartsearch_AppLabels.dat");
		
		if (filename.exists()) {
			try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(filename))) {
					
				mLabelMap = (HashMap<String, CharSequence>) in.readObject();
			} catch (ClassNotFoundException e) {
				System.out.println(e);
			}catch (IOException e) {
				System.out.println(e);
			} 
		}
	}
	
	private void saveLabelHashMap()
	{
		File filename = new File(mContext.getCacheDir() + "/com_cylazo_smartsearch_AppLabels.dat");
		
		try {
			if (!filename.exists()) {
				filename.createNewFile();
			}
			
			try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(filename))) {
				// The whole map is serialized at once; an IOException here is printed, and a later
				// load that cannot read the file starts from an empty map.
				out.writeObject(mLabelMap);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ConcurrentModificationException ee) {
			ee.printStackTrace();
		}
		
	}
	/**
	 * Setting null stops the gradual updates; the callback is read on every item added.
	 */
	public void setGraduallyUpdateCallBack(Runnable callBack){
		mGraduallyUpdateCallback = callBack;
	}
}
