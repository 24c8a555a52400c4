/*
 * Keeps an ongoing notification posted for as long as the service lives. onCreate records the
 * current locale and posts the notification under the id R.string.service_start; tapping it opens
 * GestureTapList. onConfigurationChanged posts it again when the locale string changes, so its
 * text is reloaded in the new language. onDestroy cancels it and shows a stop toast. Bound clients
 * get a LocalBinder whose getService returns this instance.
 */
package com.cylazo.smartsearch.global;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Binder;
import android.os.IBinder;
import android.widget.Toast;

/**
 * ServiceStartSearcher class
 * 
 */
public class ServiceStartSearcher extends Service 
{

	private final String TAG = "ServiceStartSearcher";
	private NotificationManager mNM;
	private String mOldLocale = new String();
	
	
	private final IBinder mBinder = new LocalBinder();
	
	
	public class LocalBinder extends Binder 
	{
		ServiceStartSearcher getService() {
	         return ServiceStartSearcher.this;
	     }
	}
	
	@Override
	public void onCreate() 
	{
		mNM = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
		final Configuration newConfig = this.getResources().getConfiguration();
		mOldLocale = newConfig.locale.toString();
		showNotification();
	}
	
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) 
	{
		// START_STICKY asks the system to recreate the service if it is killed; the incoming
		// intent is not used.
		return START_STICKY;
	}
	
	@Override
	public void onDestroy() 
	{
		// Cancels by the same id that notify used, so the notification is removed.
		mNM.cancel(R.string.service_start);
		final CharSequence text = getResources().getString(R.string.service_stop);
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}	
	

	@Override
	public IBinder onBind(Intent intent) 
	{
		return mBinder;
	}
	
	
	private void showNotification()
	{
		final CharSequence text = getText(R.string.service_start);

		Notification notification = new Notification(R.drawable.ic_search_service_noti, 
				text, 
				System.currentTimeMillis());

		PendingIntent contentIntent = PendingIntent.getActivity(this
											, 0
											, new Intent(this, GestureTapList.class)
											, 0);

		notification.setLatestEventInfo(this, getText(R.string.app_name),
				text, contentIntent);
		
		// An ongoing event cannot be swiped away by the user while the service runs.
		notification.flags |= Notification.FLAG_ONGOING_EVENT;

		mNM.notify(R.string.service_start, notification);
	}
	
	
	@Override
	public void onConfigurationChanged(final Configuration newConfig) 
	{
		super.onConfigurationChanged(newConfig);
		
		final String newLocal = newConfig.locale.toString();
		// On a change, the notification is posted again under the same id, so it replaces the old
		// one instead of adding a second.
		if (!newLocal.matches(mOldLocale)) {
			showNotification();
			mOldLocale = newLocal;
		}
	}
}
