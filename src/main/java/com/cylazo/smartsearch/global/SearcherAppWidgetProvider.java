/*
 * Drives a home-screen widget that shows the saved user history one entry at a time. onUpdate
 * starts UpdateService. The service registers a runtime receiver, draws the widget, and sets a
 * one-shot RTC alarm UPDATE_TIME ms ahead. That alarm broadcasts ACTION_APPWIDGET_UPDATE back to
 * this provider. onReceive relays it to the service as UPDATE_LIST_IN_SERVICE, and the service
 * then draws the next entry and re-arms the alarm, closing the loop. The static mIsRolling flag,
 * set and cleared by both the provider and the service, decides whether the loop continues.
 * INIT_LIST_IN_SERVICE makes the service reload the history and restart from the first entry.
 */
package com.cylazo.smartsearch.global;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.IBinder;
import android.widget.RemoteViews;

import java.util.List;

public class SearcherAppWidgetProvider extends AppWidgetProvider{
    final static String TAG = "SearcherAppWidgetProvider";
    private final boolean DEBUG = false;
    
    /**
     * Package and class are spelled out so getComponentName can build this provider's component
     * without using its Context argument.
     */
    final static String PACKAGE_THIS_APPWIDGET = "com.cylazo.smartsearch.global";
    final static String CLASS_THIS_APPWIDGET   = "com.cylazo.smartsearch.global.SearcherAppWidgetProvider";

    /**
     * Private actions handled only by the service's runtime receiver. INIT reloads history and
     * restarts at entry 0; UPDATE draws the next entry and re-arms the alarm.
     */
    final static String INIT_LIST_IN_SERVICE = "com.cylazo.smartsearch.global.init_service";
    final static String UPDATE_LIST_IN_SERVICE = "com.cylazo.smartsearch.global.update_service";
    
    /**
     * Cleared on disable and screen off, set on enable and screen on. Clearing it does not cancel
     * the alarm already pending; that alarm still fires once, and the UPDATE step it triggers then
     * declines to re-arm.
     */
    public static boolean mIsRolling = true;
    private static SearcherAppWidgetProvider sInstance;
    
    /**
     * Lazily creates one shared instance; synchronized so two first calls at the same moment
     * cannot each create one.
     */
    static synchronized SearcherAppWidgetProvider getInstance() {
        if (sInstance == null) {
            sInstance = new SearcherAppWidgetProvider();
        }
        return sInstance;
    }
    
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
            // Starting the service runs its onCreate on the first start and onStart on every
            // start, and onStart draws the widget and arms the first alarm.
            context.startService(new Intent(context, UpdateService.class));
        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }
    
    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
    }

     /**
      * Runs when the last widget is removed. Clearing the flag stops re-arming, and stopping the
      * service leads to its onDestroy, which unregisters the receiver.
      */
     public void onDisabled(Context context) {
        mIsRolling = false;
        context.stopService(new Intent(context, UpdateService.class));
        super.onDisabled(context);
    }
    
    public void onEnabled(Context context) {
    	mIsRolling = true;
        super.onEnabled(context);
    }
    
    /**
     * True only when AppWidgetManager reports at least one placed widget for this component; an
     * empty id array gives false.
     */
    private boolean hasInstances(Context context) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        ComponentName thisAppWidget = getComponentName(context);
        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisAppWidget);
        return (appWidgetIds.length > 0);
    }
	
    static ComponentName getComponentName(Context context) {
        return new ComponentName(PACKAGE_THIS_APPWIDGET, CLASS_THIS_APPWIDGET);
    }
	
    @Override
    public void onReceive(Context context, Intent intent) {	
        // The alarm armed by UpdateService.setUpdateAlarm arrives here and is turned into
        // UPDATE_LIST_IN_SERVICE, sent through the application context to the service's receiver.
        // The other branches do nothing and leave the work to super.
        if (intent.getAction().equals(AppWidgetManager.ACTION_APPWIDGET_UPDATE))
        {
        	final Intent tmpIntent = new Intent();
        	tmpIntent.setAction(UPDATE_LIST_IN_SERVICE);
        	context.getApplicationContext().sendBroadcast(tmpIntent);
        }
        else if (intent.getAction().equals(AppWidgetManager.ACTION_APPWIDGET_DISABLED))
        {
        }
        else if (intent.getAction().equals(AppWidgetManager.ACTION_APPWIDGET_DELETED))
        {
        }
        else if (intent.getAction().equals(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE))
        {
        }
        else if (intent.getAction().equals(AppWidgetManager.ACTION_APPWIDGET_ENABLED))
        {
        }
        // The base class calls onUpdate for an update only when the intent carries
        // EXTRA_APPWIDGET_IDS. The alarm intent carries only the single EXTRA_APPWIDGET_ID, so an
        // alarm tick does not restart the service.
        super.onReceive(context, intent);
    }
    
    /**
     * Sends nothing when no widget is placed. The broadcast is received only while the service
     * runs, because its receiver is registered in the service's onCreate.
     */
    public void onUpdateWidgetList(Context context){
    	if(hasInstances(context)){
    		final Intent tmpIntent = new Intent();
    		tmpIntent.setAction(INIT_LIST_IN_SERVICE);
    		context.getApplicationContext().sendBroadcast(tmpIntent);
    	}
    }
    
    /**
     * Owns the rotation. It keeps the history loaded by UserHistoryUtils, draws one entry per step
     * and schedules the next step with AlarmManager.
     */
    public static class UpdateService extends Service{
        private final boolean DEBUG = false;
        
        /**
         * Milliseconds between rotation steps, added to wall-clock time for the RTC alarm.
         */
        final static int UPDATE_TIME = 5000;
        
        /**
         * Copied into every alarm intent; it is 0 until onStart sees an intent, and
         * INVALID_APPWIDGET_ID if that intent lacks the extra.
         */
        private int mAppWidgetId;
        /**
         * Index of the entry last drawn; -1 means none yet, so the next buildUpdate shows entry 0.
         * Being static, it is shared by every instance of the service.
         */
        private static int mDisplayIndex = -1;
        
        UserHistoryUtils mHistoryUtil;
        
        @Override
        public void onCreate() {
            super.onCreate();
            Context context = getBaseContext();

            // Screen on/off broadcasts reach only receivers registered at runtime, so they share
            // this one filter with the two private actions.
            final IntentFilter filter  = new IntentFilter();
            filter.addAction(Intent.ACTION_SCREEN_ON);
            filter.addAction(Intent.ACTION_SCREEN_OFF);
            filter.addAction(UPDATE_LIST_IN_SERVICE);
            filter.addAction(INIT_LIST_IN_SERVICE);
            context.getApplicationContext().registerReceiver(mScreenReceiver, filter);

            // Only loads the history here; onStart, which follows a start, does the drawing and
            // arms the alarm.
            initialize(context, false);
        }
        
        @Override
        public void onDestroy() {
            super.onDestroy();//Receiver stop
            Context context = getBaseContext();
            // Unregistering uses the same application context that onCreate registered on.
            context.getApplicationContext().unregisterReceiver(mScreenReceiver);
        }
        
        private BroadcastReceiver mScreenReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) 
            {
                // Screen off only clears the flag, so the rotation ends at the next alarm tick.
                if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF))
                {
                    mIsRolling = false;
                } else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) 
                {
                    // Screen on restarts from entry 0 and draws and arms the alarm regardless of
                    // how many entries there are.
                    mIsRolling = true;
                    initialize(context, true);
                } else if (intent.getAction().equals(UPDATE_LIST_IN_SERVICE)) 
                {
                    // Re-arms only with at least two entries; with zero or one there is nothing to
                    // rotate, so the last drawn view stays up.
                    if(mIsRolling && mHistoryUtil.getList().size() > 1){
                    	setUpdateAlarm();
                    }
                } else if (intent.getAction().equals(INIT_LIST_IN_SERVICE)) 
                {
                	// Reloads from the history file first, so entries saved since the last load
                	// appear after the restart.
                	if(mHistoryUtil != null){
                		mHistoryUtil.resetUserHistory();
                	}
                    initialize(context, true);
                }
            }
        };
        
        @Override
        public IBinder onBind(Intent intent) {
            return null;
        }
        
        @Override
        public void onStart(Intent intent, int startId) {
            super.onStart(intent, startId);
            // With a null intent the previous widget id is kept; either way the widget is drawn
            // and the alarm armed.
            if(intent != null)
                mAppWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
            
            setUpdateAlarm();
        }
        
        /**
         * Draws the next entry at once, then sets the alarm for, say, now + 5000 ms. Request code
         * 0 and flags 0 yield the same PendingIntent on every call, so a new alarm replaces a
         * pending one instead of adding a second. RTC does not wake a sleeping device.
         */
        public void setUpdateAlarm(){
        	final Context context = getBaseContext();
        	onUpdateAppWidget(context);
 
            long triggerTime = System.currentTimeMillis() + UPDATE_TIME;
       	    final Intent tmpIntent  = new Intent(context, SearcherAppWidgetProvider.class);
            tmpIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
            tmpIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,mAppWidgetId);
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, tmpIntent, 0);
            AlarmManager tmpAlarm = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
            
            tmpAlarm.set(AlarmManager.RTC, triggerTime, pendingIntent);
        }
        
        /**
         * Creates the history helper only once and reuses it afterwards. Resetting the index makes
         * the next draw start at entry 0.
         */
        public void initialize(Context context, boolean setAlarmCall){
        	if(mHistoryUtil == null){
        		mHistoryUtil = new UserHistoryUtils(context);
        	}
        	mDisplayIndex = -1;
        	if(setAlarmCall){
        		setUpdateAlarm();
        	}
        }
        
        /**
         * Updating by component name pushes the same views to every placed instance of this
         * widget, not just mAppWidgetId.
         */
        public void onUpdateAppWidget(Context context) {
            RemoteViews updateViews = buildUpdate(context);
            
            ComponentName thisWidget = new ComponentName(context, SearcherAppWidgetProvider.class);
            AppWidgetManager tmpManager = AppWidgetManager.getInstance(context);
            tmpManager.updateAppWidget(thisWidget, updateViews);
        }
        
        /**
         * Each call advances mDisplayIndex by one before building. With three entries the index
         * goes -1 → 0, 1, 2, then wraps to 0. A null or empty list gives the empty-list layout.
         */
        public RemoteViews buildUpdate(Context context) {
            RemoteViews views = null;
            Resources res = context.getResources();
            String textItem = "";
            int resDrawableId = 0;
            String textItemName = "";
            
            List<SearchInfo> userList = mHistoryUtil.getList();
            if((userList != null) && (userList.size() > 0)){
            	// Rotate to the next history item on each update
            	if(mDisplayIndex < userList.size() - 1){
            		mDisplayIndex++;
            	}else{
            		mDisplayIndex = 0;
            	}
            	textItem = userList.get(mDisplayIndex).mLabel.toString();
            	textItemName = userList.get(mDisplayIndex).mSubInfo.toString();
            	final int kinds = userList.get(mDisplayIndex).mKinds;
                // Bookmark, contact and music get their own icons; any other kind, apps included,
                // gets the default app icon.
                if (kinds == CommonData.KINDS_BOOKMARK) {
                	resDrawableId = R.drawable.ic_bookmark;
                } else if (kinds == CommonData.KINDS_CONTACT) {
                	resDrawableId = R.drawable.ic_contact;
                } else if (kinds == CommonData.KINDS_MUSIC) {
                	resDrawableId = R.drawable.ic_music;
                } else {
                	resDrawableId = R.drawable.ic_def_app;
                }
            }else{
            	resDrawableId = R.drawable.empty_list;
            	textItem = res.getString(R.string.no_list);
            }
            
            final Intent tmpSettingIntent = new Intent(context, SearcherAppWidgetDialog.class);
            final PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, tmpSettingIntent, 0);
            
            // Both PendingIntents use request code 0 but target different activities, so they stay
            // distinct.
            final Intent tmpUserListIntent = new Intent(context, GestureTapList.class);
            final PendingIntent pendingListIntent = PendingIntent.getActivity(context, 0, tmpUserListIntent, 0);
            
            // The layout is chosen from the title. It equals the no_list string, ignoring case,
            // when the list was empty, and then the empty layout with its own click ids is used.
            if(!textItem.equalsIgnoreCase(res.getString(R.string.no_list))){
            	views = new RemoteViews(context.getPackageName(), R.layout.search_appwidget);
            	views.setTextViewText(R.id.widget_sub_title, textItemName);
            	views.setTextViewText(R.id.widget_title, textItem);
            	if(resDrawableId != 0){
            		views.setImageViewResource(R.id.item_icon, resDrawableId);
            	}        	
            	views.setOnClickPendingIntent(R.id.history_item, pendingIntent);
            	views.setOnClickPendingIntent(R.id.widget, pendingListIntent);
            }else{
            	views = new RemoteViews(context.getPackageName(), R.layout.empty_list_appwidget);
            	views.setOnClickPendingIntent(R.id.empty_history_item, pendingIntent);
            	views.setOnClickPendingIntent(R.id.empty_widget, pendingListIntent);
            }
            
            return views;
        }
    }

}
