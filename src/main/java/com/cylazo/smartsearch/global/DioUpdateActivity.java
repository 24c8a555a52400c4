/*
 * Downloads an APK update to external storage while a horizontal progress dialog shows the
 * download, then passes the saved file to the package installer. onCreate builds a shared static
 * DownloadFile from the "updateURL" intent extra. onStart creates the dialog, a main-thread
 * Handler and a daemon thread that runs APKDownload. The worker thread gets the server file size,
 * sets the bar maximum and starts a polling loop on the handler. It posts CommonData error codes
 * that the handler turns into popups, and each popup closes the activity. On success the saved
 * path is stored in preferences before the install intent starts.
 */
package com.cylazo.smartsearch.global;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.cylazo.update.DownloadFile;

import java.io.File;

public class DioUpdateActivity extends Activity
{
	// Debug Switch
	private final boolean DEBUG = false;
	private final String TAG = "DioUpdateActivity";
	
	/**
	 * Static so that the static downloadAPKFile can reach it. It is replaced on each onCreate and
	 * must be set before downloadAPKFile or APKDownload runs.
	 */
	private static DownloadFile mDownloadfile = null;
	
	public static String DBURL = "http://update.example/security/dict_download_android.asp";
	
	/*
	 * 다운로드시 화면에 표시할 진행바 화면
	 */
	private ProgressDialog mDwProgressDialog = null;
	
	/*
	 * 다운로드 시작과 진행상황을 쓰레드로 표시하기 위한 핸들러
	 */
	private Handler mProgressHandler = null;
	/**
	 * Bytes already added to the progress bar. The handler adds only the difference from
	 * DownloadFile's current count, so this must be reset to 0 whenever the bar is reset.
	 */
	private int mProgress = 0;
	
	/*
	 * 에러팝업 버튼 클릭시 액티비티 종료
	 */
	DialogInterface.OnClickListener errorPopupClickLister = new DialogInterface.OnClickListener() {

		public void onClick(DialogInterface dialog, int whichButton) {
			finish();
		}
	};
	
	/*
	 * 에러팝업 취소 키 클릭시 액티비티 종료
	 */
	DialogInterface.OnCancelListener errorPopupCancelListener = new DialogInterface.OnCancelListener() {

		public void onCancel(DialogInterface dialog) {
			finish();
		}
	};
	
	/*
	 * APK 다운로드
	 */
	static public int downloadAPKFile(Context context, String APKName, int nSize) {
		
		// Returns a CommonData message code rather than a plain status, so the caller can forward
		// it unchanged to the handler. context and nSize are not read here.
		if(mDownloadfile.checkFreeSpace(true, "") == false) {
			return CommonData.HANDLER_MSG_NOENOUGHMEMORYPOPUP;
		}
	    return mDownloadfile.startDownload(APKName);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		String url = intent.getStringExtra("updateURL");

		mDownloadfile = new DownloadFile(DBURL, "SmartSearch_Android/", "/sdcard/", "NoSerial", url);
	}

	@Override
	protected void onStart() {
		super.onStart();
		createProgressDialog();
	}
	
	/*
	 * 다운로드 시작을 알리고 다운로드 Thread 생성
	 */
	private void createProgressDialog() {
		
		// onStart runs again each time the activity returns to the foreground. The null check
		// keeps it from creating a second dialog and a second download thread.
		if ( mDwProgressDialog == null ) {
			
			// The server file size is asked on the download thread (APKDownload), not here.

			mDwProgressDialog = new ProgressDialog( this );
			mDwProgressDialog.setTitle( getResources().getString( R.string.download_title ) );
			mDwProgressDialog.setProgressStyle( ProgressDialog.STYLE_HORIZONTAL );
			mDwProgressDialog.show();			
			mDwProgressDialog.setCancelable(false);

			mProgressHandler = new Handler() {
				@Override
				public void handleMessage( Message msg ) {
					super.handleMessage( msg );
					AlertDialog.Builder aDialog = new AlertDialog.Builder(
							DioUpdateActivity.this);
					switch ( msg.what ) {
					case CommonData.HANDLER_MSG_CHANGETITLE : 
						mDwProgressDialog.setTitle( getResources().getString( R.string.download_title ) );
						break;
					// 인터넷 에러 발생
					case CommonData.HANDLER_MSG_DOWNLOADERRORPOPUP:
						aDialog.setTitle( getString( R.string.Warning ) );
						aDialog.setMessage( getString( R.string.regist_connect_fail ) );
						aDialog.setPositiveButton( R.string.ok, errorPopupClickLister );
						aDialog.setOnCancelListener( errorPopupCancelListener );
						aDialog.create();
						aDialog.show();
						break;
					// 파일 저장을 위한 메모리 공간 부족
					case CommonData.HANDLER_MSG_NOENOUGHMEMORYPOPUP:
						aDialog.setTitle( getString( R.string.Warning ) );
						aDialog.setMessage( getString( R.string.not_enough_memory ) );
						aDialog.setPositiveButton( R.string.ok, errorPopupClickLister );
						aDialog.setOnCancelListener( errorPopupCancelListener );
						aDialog.create();
						aDialog.show();

						break;
					// 파일 URL문제 있을때
					case CommonData.HANDLER_MSG_INCORRECT_FILE:
						aDialog.setTitle( getString( R.string.Warning ) );
						aDialog.setMessage(getString( R.string.bad_url_file ));
						aDialog.setPositiveButton( R.string.ok, errorPopupClickLister );
						aDialog.setOnCancelListener( errorPopupCancelListener );
						aDialog.create();
						aDialog.show();
						break;
					// 외부 메모리가 없거나 억세스 불가능
					case CommonData.HANDLER_MSG_DEVICE_PATH_ERROR:
						aDialog.setTitle( getString( R.string.Warning ) );
						aDialog.setMessage("device path error");
						aDialog.setPositiveButton( R.string.ok, errorPopupClickLister );
						aDialog.setOnCancelListener( errorPopupCancelListener );
						aDialog.create();
						aDialog.show();
						break;

					// Any other code, including the 0 posted by APKDownload, is a progress tick.
					// For example, if 4096 bytes have been counted and mProgress is 1024, the bar
					// grows by 3072 and mProgress becomes 4096. The tick posts itself again every
					// 100 ms until the activity is finishing.
					default:
						int nIncreaseSize = mDownloadfile.getCurDownloadSize()
								- mProgress;
						if ( nIncreaseSize != 0 ) {
							mProgress = mDownloadfile.getCurDownloadSize();
							mDwProgressDialog.incrementProgressBy( nIncreaseSize );
						}
						if ( !isFinishing() )
							mProgressHandler.sendEmptyMessageDelayed( 0, 100 );
						break;
					}
				}
			};

			Thread thread = new Thread( new Runnable() {
				public void run() {
					APKDownload();
				}
			} );
			// A daemon thread does not keep the Java runtime alive on its own.
			thread.setDaemon( true );
			thread.start();
		}
	}

	/*
	 * 다운로드 수행
	 */
	public void APKDownload() {
		
		// Runs on the worker thread. A negative size is treated as a connection failure and a zero
		// size as a bad file. Each case is reported through the handler before the dialog closes.
		int nAPKSize = mDownloadfile.getServerFileSize("SmartSearch.apk");
		mProgress = 0;
		mProgressHandler.sendMessage( Message.obtain( mProgressHandler, CommonData.HANDLER_MSG_CHANGETITLE ) );
		mDwProgressDialog.setMax( nAPKSize );
		mDwProgressDialog.setProgress(0);
		// Starts the polling loop handled by the handler's default branch.
		mProgressHandler.sendEmptyMessage( 0 );

		// nAPKSize가 0이면 이값은 서버에 파일이 없는 경우임
		if ( nAPKSize < 0 ) {
			mProgressHandler.sendEmptyMessage( CommonData.HANDLER_MSG_DOWNLOADERRORPOPUP );
			mDwProgressDialog.dismiss();
			return;
		} else if ( nAPKSize == 0 ) {
			mProgressHandler.sendEmptyMessage( CommonData.HANDLER_MSG_INCORRECT_FILE );
			mDwProgressDialog.dismiss();
			return;
		}

		int nRes = downloadAPKFile(DioUpdateActivity.this, "SmartSearch.apk", nAPKSize);
		
		// Only these three codes count as failure, and any other return value is taken as a
		// finished download.
		if ( nRes == CommonData.HANDLER_MSG_DOWNLOADERRORPOPUP || nRes == CommonData.HANDLER_MSG_NOENOUGHMEMORYPOPUP || nRes == CommonData.HANDLER_MSG_DEVICE_PATH_ERROR) {
			mProgressHandler.sendEmptyMessage( nRes );
			mDwProgressDialog.dismiss();
			return;
		} else {
			
			// The file name and key are both "download_file_path", so getStringSharedPreference
			// can read the path back with those same arguments.
			putStringSharedPreference("download_file_path", "download_file_path", mDownloadfile.getExternalMemoryMoutedPath() + "SmartSearch.apk");
			mDwProgressDialog.dismiss();
			File apkFile = new File(mDownloadfile.getExternalMemoryMoutedPath() + "SmartSearch.apk");
			Intent intent = new Intent(Intent.ACTION_VIEW);
			// The saved APK opens under the package-archive MIME type, which routes it to the
			// installer. The activity then finishes, so the installer's screen is what stays
			// visible.
			intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
			startActivity(intent);
			finish();
		}	
	} 

	private void putStringSharedPreference(String prefName, String prefKey, String index)
	{
		SharedPreferences mySharedPref = getSharedPreferences(prefName, MODE_PRIVATE);
		SharedPreferences.Editor editor = mySharedPref.edit();
		if(editor != null)
		{
			editor.putString(prefKey, index);
			// commit writes the value synchronously before returning.
			editor.commit();
		}
	}
	
	/**
	 * Returns defaultValue when the preferences object is null or the key was never written.
	 */
	private String getStringSharedPreference(String prefName, String prefKey, String defaultValue)
	{
		SharedPreferences mySharedPref = getSharedPreferences(prefName, MODE_PRIVATE);
		if(mySharedPref == null)
		{
			return defaultValue;
		}
		return mySharedPref.getString(prefKey, defaultValue);
	}
}
