/*
 * Runs an app-update check against a remote version server and presents the result through
 * dialogs, a bottom notification popup and toasts. onConnectionTry reads the network state, builds
 * the query URL and calls getNewUpdateInfo, which downloads one JSON line, parses it through
 * setKeyElements into the m-fields and stores the announced version code in shared preferences.
 * Two flows start from startCheckUpdate: with buttons, a periodic background check that may post a
 * notification popup; without, a one-shot check behind a progress dialog whose result code is
 * handed to the parent Handler's thread. Preferences hold the periodic switch, the last check time
 * and the announced version, so getNeedUpdate can answer without the network.
 */
package com.cylazo.update;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cylazo.smartsearch.global.CommonData;
import com.cylazo.smartsearch.global.DioUpdateActivity;
import com.cylazo.smartsearch.global.GestureSearchSetting;
import com.cylazo.smartsearch.global.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckUpdate {
	private final boolean DEBUG = false;
	private final String TAG = "CheckUpdate";

	/**
	 * Several paths cast this to Activity (settings, URI launch, popup anchor), so those need an
	 * Activity context.
	 */
	private Context mParent =  null;
	private String mUpdateUrl = null;
	private String mUpdateMessage = null;
	private String mDownloadURI = null;
	/**
	 * Holds the server's RESULT/CODE string from the last parse; an empty string marks unusable
	 * server contents and is what getNewUpdateInfo tests for.
	 */
	private String mNeedUpdate = null;
	/**
	 * Version code announced by the server; getNewUpdateInfo writes it to preferences after every
	 * parse that leaves a usable code.
	 */
	private int mLastVersion = 1;
	private String mLastVersionName = null;
	private Handler mParentHandler = null;
	/**
	 * Selects the flow: true gives the periodic check with the popup bar and the dialog with
	 * checkbox and settings button, false gives the one-shot check with the simpler dialog.
	 */
	private boolean mNeedBtn = true;
	/**
	 * Set only by getStateNetworkInfo, which must therefore run before getNewUpdateInfo and
	 * onShowDataFeeToast read it.
	 */
	private int mStateNetwork = CommonData.NETWORK_STATE_NOTCONNETED;	
	/**
	 * Written by the background thread in startOnlyCheckUpdate and read on the Handler's thread,
	 * hence volatile.
	 */
	private volatile int mOnlyCheckReturnCode = 0;
	private final String mUpdateServerUrl = "http://version.vendor.example/api/Check_ProductVer.asp?";
	
	public static final String KEY_TOKEN = "token";
	public static final String KEY_RES_NO = "res_no";
	public static final String KEY_RES_MSG = "res_msg";
	public static final String KEY_RES_DBURL = "down";
	public static final String KEY_RES_COUNT = "res_count";
	
	private JSONObject jObject = null;
	
	/**
	 * Shared by both update-dialog builders; while it is non-null neither builds a new dialog, so
	 * dismissUpdateAlertDialog must clear it before a dialog can be shown again.
	 */
	private AlertDialog mAlertDialogUpdate = null;
	private AlertDialog mAlertDialogNetworkError = null;
	private AlertDialog mAlertDialogServerContentsError = null;
	private AlertDialog mAlertDialogLatestVersion = null;
	private ProgressDialog mProgDialog = null;
	private PopupWindow mNotiPopup = null;
	
	
	/**
	 * Besides storing the arguments, removes any update package left on disk by an earlier
	 * download.
	 */
	public CheckUpdate(Context ctx, Handler parentHandler, boolean needButton) {
		mNeedBtn = needButton;
		
		mParent = ctx;
		
		mParentHandler= parentHandler;
		
		deleteUpdateApkFile();		
	}
	
	/**
	 * Parses the server reply into the m-fields and returns false when anything required is
	 * missing or empty. CODE "0" records the current version as the announced one; CODE "1"
	 * additionally requires MESSAGE and the RELEASE_INFO fields VERSION_CODE, VERSION_NAME,
	 * RELEASE_NOTE and DOWNLOAD_URL, each failure resetting the fields already filled.
	 */
	private boolean setKeyElements(String returnCode) {
			boolean bResult = true;
		try { 
			jObject = new JSONObject(returnCode);
			
			// RESULT
			JSONObject resultObject = jObject.getJSONObject("RESULT");    
	        mNeedUpdate = resultObject.getString("CODE");
	        
	        if(mNeedUpdate.contentEquals("0")) {
	        	setUpdateVersion(getCurVesionCode());
	        }
	        
	        if( (mNeedUpdate != null) && (mNeedUpdate.length() != 0) ) {
	        	if(mNeedUpdate.equalsIgnoreCase("1")) {
	        		String strMessage = resultObject.getString("MESSAGE");
	        		if( (strMessage == null) || (strMessage.length() == 0) ) {
	        			return false;
	        		}
	        		
	        		// RELEASE_INFO
	               	JSONObject releaseInfoObject = jObject.getJSONObject("RELEASE_INFO");    
	               	
	               	// A non-numeric VERSION_CODE throws NumberFormatException, which is not caught
	               	// here and reaches getNewUpdateInfo's handler, giving
	               	// RETURNCODE_ERROR_SERVER_CONTENTS.
	               	mLastVersion = Integer.parseInt(releaseInfoObject.getString("VERSION_CODE"));
	                
	               	mLastVersionName = releaseInfoObject.getString("VERSION_NAME");
	                if( (mLastVersionName == null) || (mLastVersionName.length() == 0) )
	                {
	                	mLastVersion = 1;
	                	mNeedUpdate = "";
	                	return false;
	                }
	                
	                mUpdateMessage = releaseInfoObject.getString("RELEASE_NOTE");
	                if( (mUpdateMessage == null) || (mUpdateMessage.length() == 0) )
	                {
	                	mLastVersion = 1;
	                	mNeedUpdate = "";
	                	mLastVersionName = "";
	                	return false;
	                }
	                // Turns the HTML-ish note into plain text, e.g. "Fixes&nbsp;A<br>Fixes B"
	                // becomes "Fixes A" and "Fixes B" on two lines.
	                mUpdateMessage = mUpdateMessage.replaceAll("&nbsp;", " ");
	                mUpdateMessage = mUpdateMessage.replaceAll("<br>", "\n");
	                
	                mDownloadURI = releaseInfoObject.getString("DOWNLOAD_URL");
	                if( (mDownloadURI == null) || (mDownloadURI.length() == 0) )
	                {
	                	mLastVersion = 1;
	                	mNeedUpdate = "";
	                	mLastVersionName = "";
	                	mUpdateMessage = "";
	                	return false;
	                }
	                
	        	} 
	        	else {
	        		return false;
	        	}
	        }
	        else {
	        	return false;
	        }
        } 
		catch (JSONException e) {
			e.printStackTrace();
			if(mUpdateMessage != null) 
				mUpdateMessage = "";
			if(mDownloadURI != null) 
				mDownloadURI = "";
			if(mNeedUpdate != null) 
				mNeedUpdate = "";
			bResult = false;
			mLastVersion = 0;
        }        
		
		return  bResult;
	}
		
	/**
	 * Fills mUpdateUrl from the package name, market kind, installed version code and name, and
	 * the locale's three-letter language code; it always returns true.
	 */
	public boolean buildUpdateURL(){
		String model = Build.MODEL;         
		String androidVersion = "Android"+Build.VERSION.RELEASE;
		String langInfo = mParent.getResources().getConfiguration().locale.getISO3Language();
		
		int versionCode = getCurVesionCode();
		
		// Only spaces are escaped, e.g. a version name "2.1 beta" is sent as "2.1%20beta"; other
		// characters pass unchanged.
		mUpdateUrl = (mUpdateServerUrl+
				"Kind=A"+
				"&PName="+mParent.getPackageName()+
				"&Store_Code="+CommonData.KIND_OF_MARKET+
				"&Ver_Code="+versionCode+
				"&Ver_Name="+getCurVesionName()+
				"&Lang_Info="+langInfo+
				"&Dev_Info=N").replaceAll(" ", "%20");
		
		return true;
	}
	
	/**
	 * Requests mUpdateUrl and returns 1 when an update is announced, 0 when the installed version
	 * is current, -1 for any other numeric code, or a CommonData error code. Precondition:
	 * getStateNetworkInfo and buildUpdateURL have run, otherwise the network or URL error code
	 * comes back at once.
	 */
	public int getNewUpdateInfo(){
		URLConnection connection = null;
		HttpURLConnection httpConnection = null;
		InputStream in = null;
		int responseCode = 0;
		int errorRet = -1;
		int iErrorReturnCode = 0;
		
		if(mStateNetwork == CommonData.NETWORK_STATE_NOTCONNETED){
			return CommonData.RETURNCODE_ERROR_NETWORK_STATE;
		}
		
		if(mUpdateUrl == null || mUpdateUrl.length() == 0)
		{
			return CommonData.RETURNCODE_ERROR_INCORRECT_URL;
		}
		
		// Runs at most once; the breaks only jump to the common return below.
		while(true)
		{
			try
			{
				URL url = new URL(mUpdateUrl);
				
				connection = url.openConnection();
				if(connection == null) {
					iErrorReturnCode = CommonData.RETURNCODE_ERROR_HTTP_FAIL;
					break;
				}
				
				connection.setReadTimeout(CommonData.DELAY_CONNECT_NETWORK);
				
				httpConnection = (HttpURLConnection)connection;
				
				if(httpConnection == null) {
					iErrorReturnCode = CommonData.RETURNCODE_ERROR_HTTP_FAIL;
					break;
				}
				
				httpConnection.setConnectTimeout(CommonData.DELAY_CONNECT_NETWORK);
				httpConnection.setReadTimeout(CommonData.DELAY_CONNECT_NETWORK);				
				
				responseCode = httpConnection.getResponseCode();
				
				if(responseCode == HttpURLConnection.HTTP_OK) {
					in = httpConnection.getInputStream();
					if(in == null) {
						httpConnection.disconnect();
						iErrorReturnCode = CommonData.RETURNCODE_ERROR_UNKNOWN;
						break;
					}
				}
				else {
					iErrorReturnCode = CommonData.RETURNCODE_ERROR_HTTP_FAIL;
					httpConnection.disconnect();
					
					// The HTTP status is merged into the error code, e.g.
					// RETURNCODE_ERROR_HTTP_FAIL | 404, so callers can recover both from one int.
					iErrorReturnCode |= responseCode;
					
					return iErrorReturnCode;
				}
				
				BufferedReader br = new BufferedReader(new InputStreamReader(in));
				StringBuffer stringBuffer = new StringBuffer();
				
				// Only the first line of the body is read, so the JSON reply must arrive on a
				// single line.
				stringBuffer.append(br.readLine());
				
				String returnCode = stringBuffer.toString();
				
				// json value set
				setKeyElements(returnCode);
				
				// a missing or emptied result code marks unusable server contents
				if( (mNeedUpdate == null) || (mNeedUpdate.length() == 0) ){
					br.close();
					httpConnection.disconnect();
					return CommonData.RETURNCODE_ERROR_SERVER_CONTENTS;
				}
				
				// Overwrites the value setKeyElements may have stored for CODE "0". For CODE "1"
				// with installed code 5 and VERSION_CODE 7, 7 is stored and getNeedUpdate reports
				// true until the installed code reaches 7.
				setUpdateVersion(mLastVersion);
				
				errorRet = Integer.parseInt(mNeedUpdate);

				if(httpConnection != null)			
				{
					httpConnection.disconnect();
				}
				
				// Example: mNeedUpdate "1" gives 1, "0" gives 0, "2" gives -1; a non-numeric code
				// throws before this line and is caught below.
				iErrorReturnCode = (errorRet == 1) ? 1 : ((errorRet == 0) ? 0 : -1);
				
			}
			catch (NumberFormatException e) {
				if( (httpConnection != null) ) {
					httpConnection.disconnect();
				}
				iErrorReturnCode = CommonData.RETURNCODE_ERROR_SERVER_CONTENTS;
			}
			catch (SocketTimeoutException se) {
			    se.printStackTrace();
			    if( (httpConnection != null) ) {
			    	httpConnection.disconnect();
				}
				iErrorReturnCode = CommonData.RETURNCODE_ERROR_HTTP_FAIL;
			}
			catch (MalformedURLException e) {
				iErrorReturnCode = CommonData.RETURNCODE_ERROR_HTTP_FAIL;
				e.printStackTrace();
			}
			catch (IOException ee) {
				ee.printStackTrace();
				if(in != null) {
					try{ 
						in.close();
					}
					catch (IOException e) {
						e.printStackTrace();
					}
				}
				
				if( (httpConnection != null) ) {
					httpConnection.disconnect();
				}
				
				// When the exception came after the status was read, the status is merged as in
				// the non-OK branch; otherwise only the failure code is returned.
				if(responseCode != 0)
					iErrorReturnCode = CommonData.RETURNCODE_ERROR_HTTP_FAIL | responseCode;
				else 
					iErrorReturnCode = CommonData.RETURNCODE_ERROR_HTTP_FAIL;
			}
			break;
		}		
		
		return iErrorReturnCode;
	}
	
	

	/**
	 * Opens the settings screen for a result under GESTURE_SETTING_REQUEST_CODE, which the host
	 * Activity receives.
	 */
	private void onStartSettings() {		
		Intent  settingsIntent = new Intent().setClass(mParent,GestureSearchSetting.class);
		((Activity)mParent).startActivityForResult(settingsIntent, CommonData.GESTURE_SETTING_REQUEST_CODE);
	}
	
	/**
	 * Opens the URI with ACTION_VIEW in a new task; any launch exception, such as no matching app,
	 * becomes a long toast instead of a crash.
	 */
	public void goURIAction(String uri) {
		
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(uri));
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		
		try {
			((Activity)mParent).startActivityForResult(intent, 0);
		}
		catch(Exception e) {
			showActivityNotFoundToast((mParent.getResources().getString(R.string.dio_update_not_found_activity)));			
		}
	}
	
	/**
	 * Starts a fixed store component with a fixed action and fixed extras; the uri argument is not
	 * read, and any launch failure shows a toast.
	 */
	public void goTStoreURIAction(String uri){
		
		Intent intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.setClassName("com.skt.skaf.A000Z00040", "com.skt.skaf.A000Z00040.A000Z00040");
		intent.setAction("COLLAB_ACTION");
		intent.putExtra("com.skt.skaf.COL.URI", "PRODUCT_VIEW/PRODUCT_ID_PLACEHOLDER/0".getBytes());
		intent.putExtra("com.skt.skaf.COL.REQUESTER", "A000Z00040");

		try {
			((Activity)mParent).startActivityForResult(intent, 0);
		}
		catch(Exception e) {
			showActivityNotFoundToast((mParent.getResources().getString(R.string.dio_update_not_found_skaf)));			
		}
	}
	
	private void showActivityNotFoundToast(String message)
	{
		Toast.makeText(mParent, message,Toast.LENGTH_LONG).show();
	}
	
	/**
	 * Dispatches the download by CommonData.KIND_OF_MARKET: a store component, DioUpdateActivity
	 * with the URL in the "updateURL" extra, or a plain view intent; other market kinds do
	 * nothing.
	 */
	private void onUpdateButtnDownProc() {
		onShowDataFeeToast();
		if(CommonData.KIND_OF_MARKET == KindOfMarket.MARKET_FOR_TSTORE){
			goTStoreURIAction(mDownloadURI);
		}
		else if(CommonData.KIND_OF_MARKET == KindOfMarket.MARKET_FOR_DIOSTORE){
			Intent intent = new Intent(mParent, DioUpdateActivity.class);
			intent.putExtra("updateURL", mDownloadURI);   
			mParent.startActivity(intent);
		}
		else if(CommonData.KIND_OF_MARKET == KindOfMarket.MARKET_FOR_ANDROIDMARKET) {
			goURIAction(mDownloadURI);
		}				
	}
	
	/**
	 * Posted to the parent Handler so the dialog is built on that thread; picks the dialog that
	 * matches mNeedBtn.
	 */
	private Runnable mShowUpdateDialog  = new Runnable() {

		public void run() {
			if(getNeedButton()) {
				onCreateUpdateDialog();
				return;
			}
			
			onCreateUpdateDialogOnSettings();
		}
	};

	/**
	 * Builds the full update dialog with the release note, the periodic-check checkbox and a
	 * settings button; does nothing while a previous update dialog is still referenced, and always
	 * returns 0.
	 */
	public int onCreateUpdateDialog() {
		if(mAlertDialogUpdate == null) {
			
        	final LinearLayout linear = (LinearLayout) View.inflate(mParent, R.layout.update_dialog, null);
        	
        	CheckBox checkbox = (CheckBox) linear.findViewById(R.id.diocheckbox);
    		// The checkbox starts from the stored periodic switch, whose default is enabled.
    		if(getEnablePeriodicUpdate() == 1)
    			checkbox.setChecked(true);
    		else 
    			checkbox.setChecked(false);
        	
        	View.OnClickListener setButtonClickListener = new View.OnClickListener() {
    			public void onClick(View v) {
    				
    				// The broadcast is sent before the settings screen opens, giving receivers of
    				// this action a chance to close their alerts first.
    				Intent  castBroadcastIntent = new Intent("com.cylazo.smartsearch.global.destroy_alert");
            		mParent.sendBroadcast(castBroadcastIntent);
    				
    				onStartSettings();
    			}
    		};
    		
    		Button btn = (Button) linear.findViewById(R.id.set_button);
    		btn.setOnClickListener(setButtonClickListener);
    		
        	final TextView message = (TextView) linear.findViewById(R.id.diopopuptext);
        	
        	message.setText(mUpdateMessage);
        	
        	AlertDialog.Builder builder = new AlertDialog.Builder(mParent);
        	builder.setTitle(R.string.dio_update_popup);
        	builder.setIcon(android.R.drawable.ic_dialog_alert);
        	builder.setCancelable(true);
        	builder.setView(linear);
        	
        	// Without a supported market kind there is no download button, only the dismissing
        	// one.
        	if(isMarketNeedUpdateButton()) {
        		builder.setPositiveButton(R.string.dio_update_popup_ok, new DialogInterface.OnClickListener() {	
    				public void onClick(DialogInterface dialog,
    						int which) {
    					// Start Data Fee Toast Popup
    					onShowDataFeeToast();
    					
    					CheckBox checkbox = (CheckBox) linear.findViewById(R.id.diocheckbox);
    					if(checkbox.isChecked())
    						setEnablePeriodicUpdate(1);
    					else 
    						setEnablePeriodicUpdate(0);
    					
    					onUpdateButtnDownProc();
    				}
    			});
        	}

        	// Either button saves the checkbox state, so dismissing the dialog also applies the
        	// user's choice.
        	builder.setNegativeButton(android.R.string.ok, new DialogInterface.OnClickListener() {					
    			public void onClick(DialogInterface dialog,	int which) {
    				
    				CheckBox checkbox = (CheckBox) linear.findViewById(R.id.diocheckbox);
					if(checkbox.isChecked())
						setEnablePeriodicUpdate(1);
					else 
						setEnablePeriodicUpdate(0);					
    			}
    		});
        	 
        	builder.create();
        	
        	mAlertDialogUpdate = builder.show();
		}
		return 0;
	}
	
	/**
	 * Variant without checkbox or settings button; the download button also records the check time
	 * so the periodic timer restarts.
	 */
	protected int onCreateUpdateDialogOnSettings() {
		if(mAlertDialogUpdate == null) {
        	final LinearLayout linear = (LinearLayout) View.inflate(mParent, R.layout.update_dialog_on_settings, null);
        	
        	AlertDialog.Builder builder = new AlertDialog.Builder(mParent);
        	
        	final TextView message = (TextView) linear.findViewById(R.id.diopopuptext);
        	message.setText(mUpdateMessage);
        	
        	builder.setTitle(R.string.dio_update_popup);
        	builder.setIcon(android.R.drawable.ic_dialog_alert);
        	builder.setCancelable(true);
        	builder.setView(linear);
        	
        	if(isMarketNeedUpdateButton()) {
        			builder.setPositiveButton(R.string.dio_update_popup_ok, new DialogInterface.OnClickListener() {	
        				public void onClick(DialogInterface dialog,
        						int which) {
        					
        					setCheckingDate();
        					onUpdateButtnDownProc();
        				}
        			});
        	}
        	
        	builder.setNegativeButton(android.R.string.ok, null);
        	
        	builder.create();
        	
        	mAlertDialogUpdate = builder.show();
		}
		return 0;
	}
	
	/**
	 * Classifies the active connection, caches it in mStateNetwork and returns it. With no active
	 * network it returns NETWORK_STATE_NOTCONNETED at once.
	 */
	public int getStateNetworkInfo(){
		ConnectivityManager cMgr = (ConnectivityManager)mParent.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo nInfo = cMgr.getActiveNetworkInfo();
		
		if(nInfo == null){
			return CommonData.NETWORK_STATE_NOTCONNETED;
		}
		else {
			mStateNetwork = CommonData.NETWORK_STATE_NOTCONNETED;
			// A device without a mobile radio or without wifi has no info for it.
			NetworkInfo mobileInfo = cMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			NetworkInfo wifiInfo = cMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			NetworkInfo.State mobile = mobileInfo == null ? NetworkInfo.State.DISCONNECTED : mobileInfo.getState();
			NetworkInfo.State wifi = wifiInfo == null ? NetworkInfo.State.DISCONNECTED : wifiInfo.getState();
			
			   // Wi-Fi wins over mobile: with both connected the result is
			   // NETWORK_STATE_CONNECTED, so the data-fee toast is not shown. A connected active
			   // network of another type counts as mobile.
			   if(wifi == NetworkInfo.State.CONNECTED){
			         mStateNetwork = CommonData.NETWORK_STATE_CONNECTED; //wifi
			    }
			   
			   else if((mobile == NetworkInfo.State.CONNECTED) || (nInfo.getState() == NetworkInfo.State.CONNECTED)) {
				   mStateNetwork = CommonData.NETWORK_STATE_ONLY_3G; //Mobile
			   }
			   else if( (wifi == NetworkInfo.State.DISCONNECTED)&&(mobile == NetworkInfo.State.DISCONNECTED) ) {
				   mStateNetwork = CommonData.NETWORK_STATE_NOTCONNETED;
			   }

			return mStateNetwork;
		}
	}
	
	
	/**
	 * True only when the last parse left CODE "1"; unlike getNeedUpdate it reflects this
	 * instance's last server reply, not the stored version.
	 */
	public boolean getUpdateValue() {
		if( (mNeedUpdate != null) && (mNeedUpdate.length() != 0) )
			return mNeedUpdate.equalsIgnoreCase("1");
		return false;
	}
	
	public boolean getNeedButton() {
		return mNeedBtn;
	}
	
	public void onShowDataFeeToast() {
		if(mStateNetwork == CommonData.NETWORK_STATE_ONLY_3G)
			Toast.makeText(mParent, R.string.settings_toast_data_fee, Toast.LENGTH_LONG).show();
	}
	
	public void dismissUpdateAlertDialog(){
		if(mAlertDialogUpdate != null)
			mAlertDialogUpdate.dismiss();
		mAlertDialogUpdate = null;
	}
	
	
	/**
	 * Runs one full check in the required order: periodic switch (skipped when buttonflag is
	 * true), network state, URL build, request. Returns RETURNCODE_ERROR_SETTINGS,
	 * RETURNCODE_ERROR_NETWORK_STATE or getNewUpdateInfo's result.
	 */
	public int onConnectionTry(boolean buttonflag) {
		int returnValue = 0;
		
		// Not Ready : 3, Network error : 2, otherwise the result of getNewUpdateInfo()
		
		// check setting information		
		if(buttonflag == false)
		{
			int enablePeriodic = getEnablePeriodicUpdate();
			if(enablePeriodic == 0)
			{
				return CommonData.RETURNCODE_ERROR_SETTINGS;
			}
		}
		
		// Runs once; the break serves as an early exit.
		while(true) {
			// check network state
			int iRetCheckNetwork = getStateNetworkInfo();
			
			if(iRetCheckNetwork == CommonData.NETWORK_STATE_NOTCONNETED) {
				returnValue = CommonData.RETURNCODE_ERROR_NETWORK_STATE;
				break;
			}
			
			buildUpdateURL();
			
			returnValue = getNewUpdateInfo();
			break;
		} 
			
		return returnValue;
	}
	
	/**
	 * Tells the user the installed version is the latest; a new dialog is created on every call.
	 */
	public void onCreateLatestVersion() {
		
		AlertDialog.Builder builder = new AlertDialog.Builder(mParent);
		
    	builder.setTitle(R.string.settings_popup_dialog_name);
    	builder.setMessage(R.string.settings_popup_dialog_contents);
    	builder.setIcon(android.R.drawable.ic_dialog_alert);
    	builder.setCancelable(true);
    	builder.setPositiveButton(android.R.string.ok, null);
    	builder.create();
    	
    	mAlertDialogLatestVersion = builder.show();		
	}
		
	public void onCreateNetworkErrorPopup() {
		
		// Only one network-error dialog is shown at a time; a new one is built when none exists or
		// the last was closed.
		if( (mAlertDialogNetworkError == null) || (mAlertDialogNetworkError.isShowing() == false) ) {
			AlertDialog.Builder builder = new AlertDialog.Builder(mParent);
	    	
	    	builder.setTitle(R.string.settings_popup_dialog_name);
	    	builder.setMessage(R.string.settings_popup_dialog_fail_connect);
	    	builder.setIcon(android.R.drawable.ic_dialog_alert);
	    	builder.setCancelable(true);
	    	builder.setPositiveButton(android.R.string.ok, null);
	    	builder.create();
	    	
	    	mAlertDialogNetworkError = builder.show();
		}
	}
	
	public void onCreateServerContentsErrorPopup() {
		if( (mAlertDialogServerContentsError == null) || (mAlertDialogServerContentsError.isShowing() == false) ) {
			AlertDialog.Builder builder = new AlertDialog.Builder(mParent);
	    	
	    	builder.setTitle(R.string.settings_popup_dialog_name);
	    	builder.setMessage(R.string.bad_update_contents);
	    	builder.setIcon(android.R.drawable.ic_dialog_alert);
	    	builder.setCancelable(true);
	    	builder.setPositiveButton(android.R.string.ok, null);
			builder.create();
	    	
	    	mAlertDialogServerContentsError = builder.show();
		}
	}
	
	/**
	 * Closes every dialog, the progress dialog and the notification popup this instance owns;
	 * intended for the host's teardown.
	 */
	public void destroyCheckUpdate() {
		if( (mAlertDialogNetworkError != null) && (mAlertDialogNetworkError.isShowing()) ) {
			mAlertDialogNetworkError.dismiss();
			mAlertDialogNetworkError = null;
		}
		
		if( (mAlertDialogServerContentsError != null) && (mAlertDialogServerContentsError.isShowing()) ) {
			mAlertDialogServerContentsError.dismiss();
			mAlertDialogServerContentsError = null;
		}
		
		if( (mAlertDialogLatestVersion != null) && (mAlertDialogLatestVersion.isShowing()) ) {
			mAlertDialogLatestVersion.dismiss();
			mAlertDialogLatestVersion = null;
		}
		
		dismissUpdateAlertDialog();
		
		onStopProgress();
		
		hideNotiPopupBar();
	}
	
	
	/**
	 * Background part of the periodic flow. When the interval has passed it uses a stored pending
	 * update if there is one, otherwise asks the server with the periodic switch honoured.
	 */
	private Runnable doBackgroundThreadCheckUpdate =  new Runnable() {
		public void run() {
		
			if(isPassPeriodicDays())
			{
				int returnCode = 0;
				
				boolean isNeedUpdate = getNeedUpdate();
				if(isNeedUpdate)
				{
					returnCode = CommonData.RETURNCODE_ERROR_EXIST_UPDATE;
				}
				else 
				{
					returnCode = onConnectionTry(false);
				}
				
				
				// The check time is stored for every result except an existing update or bad
				// contents; in those two cases the popup stores it when it is actually shown.
				if(returnCode != CommonData.RETURNCODE_ERROR_EXIST_UPDATE && returnCode != CommonData.RETURNCODE_ERROR_SERVER_CONTENTS) {
					setCheckingDate();
				}
				else if(returnCode == CommonData.RETURNCODE_ERROR_EXIST_UPDATE) {
					if(mParentHandler != null)
						mParentHandler.post(mShowNotiPopup);
				}
				else { // RETURNCODE_ERROR_SERVER_CONTENTS
					if(mParentHandler != null)
						mParentHandler.post(mShowNotiPopup);
				}
			}
		}
	};
	
	
	/**
	 * Runs on the parent Handler's thread after the one-shot check: stops the progress dialog,
	 * then reports the code left in mOnlyCheckReturnCode. An existing update is posted again so
	 * the dialog is built in a later message.
	 */
	private Runnable doBackgroundThreadOnlyCheckUpdate =  new Runnable() {
		public void run() {
			int returnCode = mOnlyCheckReturnCode;
			
			onStopProgress();
			
			if(returnCode == CommonData.RETURNCODE_ERROR_NETWORK_STATE) {
				onCreateNetworkErrorPopup();
			}
			else if(returnCode == CommonData.RETURNCODE_ERROR_SERVER_CONTENTS) {
				onCreateServerContentsErrorPopup();
			}
			else if(returnCode == CommonData.RETURNCODE_ERROR_EXIST_UPDATE) {
				if(mParentHandler != null)
					mParentHandler.post(mShowUpdateDialog);
			}
			
			// The "latest version" notice is given only in the button-less flow, where the user
			// asked for the check.
			if(getNeedButton() == false) {
				if(returnCode == CommonData.RETURNCODE_ERROR_THE_LATEST) 
					onCreateLatestVersion();
			}
		}
	};
	
	private Runnable mCheckUpdateCallback = new Runnable() {
		public void run() {
			runCheckUpdateThread();
		}
	};
	
	private Runnable mShowServerAccessToast = new Runnable() {
		public void run() {

			showServerAccessToast();
		}
	};
	
	private Runnable mHideNotiPopupBar = new Runnable() {
		public void run() {
			hideNotiPopupBar();
		}
	};
	
	private Runnable mShowNotiPopup = new Runnable() {
		public void run() {
			showNotiPopupBar();
		}
	};
	
	/**
	 * With buttons the periodic check starts 50 ms later through the Handler; without, the
	 * one-shot check with a progress dialog starts now. mParentHandler must be non-null here.
	 */
	public void startCheckUpdate(){		
		if(getNeedButton())
			mParentHandler.postDelayed(mCheckUpdateCallback, 50);
		else 
			startOnlyCheckUpdate();
	}
	
	/**
	 * Shows a progress dialog, then runs onConnectionTry on a daemon thread and posts the result
	 * handler to mParentHandler.
	 */
	public void startOnlyCheckUpdate(){
		onCreateProgress();
		// The server is asked on a background thread; the result is shown on the parent's thread.
		Thread th = new Thread(null, new Runnable() {
			public void run() {
				// Without buttons this passes true, so the periodic switch is ignored for a check
				// the user started; from the popup bar in button mode it passes false.
				mOnlyCheckReturnCode = onConnectionTry(!getNeedButton());
				mParentHandler.post(doBackgroundThreadOnlyCheckUpdate);
			}
		}, "Background");
		th.setDaemon(true);
		th.start();
	}
	
	/**
	 * Returns the installed versionCode, or 1 if the package lookup fails.
	 */
	private int getCurVesionCode() {
		int versionCode = 1;
		PackageInfo packageInfo;
		try
		{
			packageInfo = mParent.getPackageManager().getPackageInfo(mParent.getPackageName(), 0);
			
			versionCode = packageInfo.versionCode;
		}
		catch(PackageManager.NameNotFoundException e)
		{
			; // no process
		}
		
		return versionCode;
	}
	
	/**
	 * Returns the installed versionName, or an empty string if the package lookup fails.
	 */
	private String getCurVesionName() {
		String versionName = "";
		PackageInfo packageInfo;
		try
		{
			packageInfo = mParent.getPackageManager().getPackageInfo(mParent.getPackageName(), 0);
			
			versionName = new String(packageInfo.versionName);
		}
		catch(PackageManager.NameNotFoundException e)
		{
			; // no process
		}
		
		return versionName;
	}
	
	/**
	 * Safe to call repeatedly: it dismisses the popup if still showing and drops the reference.
	 */
	private void hideNotiPopupBar() {
		if(mNotiPopup != null) {
			if(mNotiPopup.isShowing())
				mNotiPopup.dismiss();
			mNotiPopup = null;
		}
	}

	private void showServerAccessToast() {
		Toast.makeText(mParent, "서버에 접근합니다.", Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Runs the periodic check on a daemon thread, so it does not keep the process alive.
	 */
	public void runCheckUpdateThread() {
		Thread th = new Thread(null, doBackgroundThreadCheckUpdate, "Background");
		th.setDaemon(true);
		th.start();
	}
	
	private void onCreateProgress() {
		onShowProgress(mParent.getResources().getString(R.string.plz_wait));
	}
	
	/**
	 * Replaces the reference in mProgDialog, so onStopProgress only closes the most recent dialog.
	 */
	public ProgressDialog onShowProgress(String string) {
		mProgDialog = new ProgressDialog(mParent);
        
		mProgDialog.setMessage(string);
		mProgDialog.setIndeterminate(true);
		mProgDialog.setCancelable(true);
		mProgDialog.show();
        
        return mProgDialog;
	}
	
	public void onStopProgress() {
		if(mProgDialog != null) {
			if(mProgDialog.isShowing())
				mProgDialog.dismiss();
			mProgDialog = null;
		}
	}
	
	/**
	 * Shows a tappable bar at the bottom when an update is pending either in preferences or in the
	 * last parse, stores the check time, and schedules its own hiding after
	 * DELAY_UPDATE_NOTI_POPUP.
	 */
	public void showNotiPopupBar() {
		
		boolean needUpdate = getNeedUpdate();
		
		if( (needUpdate) || (getUpdateValue() ) ) {
			TableLayout popupView = (TableLayout) View.inflate(mParent, R.layout.popup_update_notify, null);
			popupView.setOnTouchListener(new View.OnTouchListener() {
				
				public boolean onTouch(View v, MotionEvent event) {
					if(event.getAction() == MotionEvent.ACTION_UP) {
						hideNotiPopupBar();
						
						// A pending update from preferences may lack the release note in this
						// instance, so the server is asked again; otherwise the already parsed
						// message is shown directly.
						if(getNeedUpdate()) {
							startOnlyCheckUpdate();
						}
						else 
							onCreateUpdateDialog();
					}
					
					// Every touch event is consumed so the bar does not pass touches to the views
					// below.
					return true;
				}
			});
			
			// Full screen width and a tenth of the height, e.g. 1080x1920 pixels gives a 1080x192
			// bar.
			mNotiPopup = new PopupWindow(popupView,
					mParent.getResources().getDisplayMetrics().widthPixels,
					mParent.getResources().getDisplayMetrics().heightPixels / 10);
			
			if(mNotiPopup != null) {
				// Anchored to the view that currently has focus in the host Activity.
				mNotiPopup.showAtLocation(((Activity)mParent).getCurrentFocus(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				
				setCheckingDate();
			}
			
			if(mParentHandler != null) 
				mParentHandler.postDelayed(mHideNotiPopupBar, CommonData.DELAY_UPDATE_NOTI_POPUP);
		}
	}
	
	/**
	 * Decides whether the periodic check is due. It is never due while the switch is off, always
	 * due while a stored update is pending, and due on the first run, which also records now as
	 * the first check time.
	 */
	private boolean isPassPeriodicDays() {
		if(getEnablePeriodicUpdate() == 0) 
		{
			return false;
		}
		
		if(getNeedUpdate())
		{
			return true;
		}
		
		long savedCheckingDate = getCheckingDate();
		
		if(savedCheckingDate == CommonData.PREF_SETTINGS_CHECKING_DATE_INVALID_VAL) {
			setCheckingDate();
			return true;
		}
		
		String[] countDays = mParent.getResources().getStringArray(R.array.entryValues_period);
		String savedPeriodicSetting = PreferenceManager.getDefaultSharedPreferences(mParent).getString("settings_update_periodic", "0");
		
		long curTime = System.currentTimeMillis();
		long passTime = curTime - savedCheckingDate;
		
		// Reads the elapsed milliseconds as a date after the epoch. With the default time zone at
		// UTC, 5 days 3 hours elapsed gives year 1970, month 0, date 6, hence nYear 0, nMonth 0,
		// nDay 5.
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(passTime);
		
		int nYear = cal.get(Calendar.YEAR) - 1970;
		int nMonth = cal.get(Calendar.MONTH);
		int nDay = cal.get(Calendar.DATE) - 1;
		
		// Under a day elapsed gives all zeros and is not due; a negative elapsed time, as after
		// the clock is set back, falls before 1970 and gives a negative nYear, also not due.
		if(nYear == 0 && nMonth == 0 && nDay == 0) {
			return false;
		}
		else if(nYear < 0 || nMonth < 0 || nDay < 0){
			return false;
		}
		
		// A month or more elapsed is due whatever the interval setting.
		if(nYear > 0) {
			return true;
		}
		else if(nMonth > 0) {
			return true;
		}
		else if(nDay == 0){
			return true;
		}
		
		
		// The stored preference is matched against entryValues_period with contains: entry 0 is
		// due at once, entries 1, 2 and 3 after 3, 7 and 14 days. With nDay 5, entry 1 is due and
		// entry 2 is not.
		if(savedPeriodicSetting.contains(countDays[0])) {
			return true;
		}
		else if (savedPeriodicSetting.contains(countDays[1])) {
			if(nDay >= 3) {
				return true;
			}
		}
		else if(savedPeriodicSetting.contains(countDays[2])) {
			if(nDay >= 7) {
				return true;
			}
		}
		else if(savedPeriodicSetting.contains(countDays[3])) {
			if(nDay >= 14) {
				return true;
			}
		}
		else {
			if(nMonth > 0) {
				return true;
			}
		}
	
		return false;
	}
	
	/**
	 * True for the three supported market kinds, which are the kinds onUpdateButtnDownProc can act
	 * on.
	 */
	private boolean isMarketNeedUpdateButton() {
		if(CommonData.KIND_OF_MARKET == KindOfMarket.MARKET_FOR_TSTORE) {
			return true;
		}
		else if(CommonData.KIND_OF_MARKET == KindOfMarket.MARKET_FOR_DIOSTORE) {
			return true;
		}
		else if(CommonData.KIND_OF_MARKET == KindOfMarket.MARKET_FOR_ANDROIDMARKET) {
			return true;
		}
		else {
			return false;
		}
	}
	
	/**
	 * Answers from preferences only: true when the periodic switch is on and the stored announced
	 * version is above the installed one; with nothing stored the installed code is used, giving
	 * false.
	 */
	public boolean getNeedUpdate() {
		
		boolean result = false;
		
		int enablePeriodicUpdate = getEnablePeriodicUpdate();
		
		if(enablePeriodicUpdate != 1) 
		{
			return false;
		}
		
		int curVersion = getCurVesionCode();
		int needVersion = getUpdateVersion(curVersion);
	
		if(curVersion < needVersion) {
			result = true;
		}
		
		return result;
	}
	
	
	/**
	 * For MARKET_FOR_DIOSTORE only, deletes the package file whose path was stored in preferences;
	 * returns whether a file was deleted.
	 */
	private boolean deleteUpdateApkFile() {
		
		boolean bRetVal = false;
		
		if(CommonData.KIND_OF_MARKET == KindOfMarket.MARKET_FOR_DIOSTORE) {
			String realPath = getStringSharedPreference("download_file_path","download_file_path", "");
			
			if(realPath != null && realPath.length() != 0) {
	
				File file = new File(realPath);
				
				// The stored path is cleared only after a successful delete, so a failed delete is
				// tried again on the next construction.
				if((bRetVal = file.delete()) == true) {
					putStringSharedPreference("download_file_path", "download_file_path", "");
				}
			}
		}
		
		return bRetVal;
	}
	
	/**
	 * Stores the current wall-clock time, the reference point isPassPeriodicDays measures from.
	 */
	private void setCheckingDate() {
		
		putLongSharedPreference("settings_periodic_checking_date", "settings_periodic_checking_date", System.currentTimeMillis());
	}
	
	private long getCheckingDate() {
		return getLongSharedPreference("settings_periodic_checking_date", "settings_periodic_checking_date", CommonData.PREF_SETTINGS_CHECKING_DATE_INVALID_VAL);
	}
	
	private void setEnablePeriodicUpdate(int option)
	{
		putIntSharedPreference("settings_enable_update_periodic", "mySharedPref_enable_update_periodic_boolean", option);
	}
	
	private int getEnablePeriodicUpdate()
	{
		// Defaults to 1, so periodic checks are on until the user turns them off.
		return getIntSharedPreference("settings_enable_update_periodic", "mySharedPref_enable_update_periodic_boolean", 1);
	}
	
	/**
	 * The announced version code read by getNeedUpdate; written after every usable server reply.
	 */
	public void setUpdateVersion(int savedVersionCode)
	{
		putIntSharedPreference("settings_update_version", "settings_update_version", savedVersionCode);
	}
	
	public int getUpdateVersion(int defaultCurVersion)
	{
		return getIntSharedPreference("settings_update_version", "settings_update_version", defaultCurVersion);
	}
	
	/**
	 * Each preference helper opens its own private file named by xmlFile; commit writes
	 * synchronously before returning.
	 */
	private void putIntSharedPreference(String xmlFile, String prefKey, int data) {
		
		SharedPreferences mySharedPref = mParent.getSharedPreferences(xmlFile, Context.MODE_PRIVATE);
		
    	SharedPreferences.Editor editor = mySharedPref.edit();
    	
    	if(editor != null) {
    		editor.putInt(prefKey, data);
    		
    		editor.commit();
    	}
	}
	
	/**
	 * Falls back to defaultValue if no SharedPreferences object is returned, and the same default
	 * covers a missing key.
	 */
	private int getIntSharedPreference(String xmlFile, String prefKey, int defaultValue) {
		
		int resultData = 0;
		
		SharedPreferences mySharedPref = mParent.getSharedPreferences(xmlFile, Context.MODE_PRIVATE);
		if(mySharedPref == null)
		{
			resultData = defaultValue;
		}
		else 
		{
			resultData = mySharedPref.getInt(prefKey, defaultValue);
		}
		
		return resultData;
	}
	
	private void putLongSharedPreference(String xmlFile, String prefKey, long data) {
		
		SharedPreferences mySharedPref = mParent.getSharedPreferences(xmlFile, Context.MODE_PRIVATE);
		
    	SharedPreferences.Editor editor = mySharedPref.edit();
    	
    	if(editor != null) {
    		editor.putLong(prefKey, data);
    		
    		editor.commit();
    	}
	}
	
	/**
	 * Unlike the int and string readers, this one has no null fallback for the preferences object.
	 */
	private long getLongSharedPreference(String xmlFile, String prefKey, long defaultValue) {
		
		SharedPreferences mySharedPref = mParent.getSharedPreferences(xmlFile, Context.MODE_PRIVATE);
		
		return mySharedPref.getLong(prefKey, defaultValue);
	}
	
	private String getStringSharedPreference(String xmlFile, String prefKey, String defaultValue) {
		
		String resultData = "";
		
		SharedPreferences mySharedPref = mParent.getSharedPreferences(xmlFile, Context.MODE_PRIVATE);
		if(mySharedPref == null)
		{
			resultData = defaultValue;
		}
		else 
		{
			resultData = mySharedPref.getString(prefKey, defaultValue);
		}
		
		return resultData;
	}
	
	private void putStringSharedPreference(String xmlFile, String prefKey, String data) {
		
		SharedPreferences mySharedPref = mParent.getSharedPreferences(xmlFile, Context.MODE_PRIVATE);
		
    	SharedPreferences.Editor editor = mySharedPref.edit();
    	
    	if(editor != null) {
    		editor.putString(prefKey, data);
    		
    		editor.commit();
    	}
	}
}
