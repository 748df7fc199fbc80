/*
 * Shows one channel's program schedule in a WebView and lets the page call back into Android
 * through a JavaScript object named show. The CHANNEL extra, read on each resume, picks the
 * starting URL and the title; HTTPS links inside the allowed host suffix stay in the WebView and
 * update the remembered URL for their schedule type, while other links go to an external app. The
 * page's remind call stores a show's title and times in fields, then opens a calendar picker whose
 * choice inserts an event, a reminder and a calendar alert through the calendar content provider.
 * Two flags coordinate resumes with page loads and the share chooser.
 */
package tw.org.midanor.showschedule;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

public class ShowTableActivity extends Activity {

	private WebView webView;

	/**
	 * Built once and reused by every share call; the constructor sets its MIME type to plain text.
	 */
	private Intent shareIntent=new Intent(Intent.ACTION_SEND);
	private Intent browserIntent;
	/**
	 * Each starts as its type's schedule page and is overwritten with the last in-domain URL
	 * carrying the matching type parameter, so a resume reloads the page the user last reached.
	 */
	private String ptsUrl="https://app.broadcaster.example/android/program.php?type=PTS";
	private String hihdUrl="https://app.broadcaster.example/android/program.php?type=HD";
	private String nowUrl="https://app.broadcaster.example/android/program.php?type=now";
	private String webviewUrl;
	
	/**
	 * isChangeTab makes the next finished load clear WebView history; isClickShare makes the next
	 * resume skip the reload after the share chooser paused this activity.
	 */
	private boolean isChangeTab=false;
	private boolean isClickShare=false;

	/**
	 * Maps calendar display name to calendar id; calendarArr holds the same names and is what the
	 * picker lists, so a picked index is turned back into an id through this map.
	 */
	private HashMap<String, String> calendarMap = new HashMap<String, String>();
	private String[] calendarArr={};

	private AlertDialog calendarAlert;
	
	private String showTitle="";
	private String showDescription="";
	/**
	 * Placeholders until a remind call parses real start and end times from the page.
	 */
	private long showStartTime= new Date().getTime();
	private long showEndTime= new Date().getTime();

	private ContentValues event=new ContentValues();
	private ContentValues reminder=new ContentValues();
	private ContentValues calendar_alert=new ContentValues();

	private Uri eventsUri;
	private Uri remindersUri;
	private Uri calendar_alertsUri;

	/**
	 * Used both as the reminder's minutes and for the alert time: 30 * 1000 * 60 = 1,800,000 ms
	 * before the start.
	 */
	private static final long reminderMinutes=30;
	
	/**
	 * Parses the start and end strings the page passes to remind, in year-month-day
	 * hour:minute:second form and in the device's default time zone.
	 */
	private static final SimpleDateFormat dateFormat=
		new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	
	/**
	 * Month and day plus a trailing space, filled into the titleString format for the PTS and HiHD
	 * titles.
	 */
	private static final SimpleDateFormat todayFormat=
		new SimpleDateFormat("MM/dd ");

	
	public ShowTableActivity(){
		super();
		shareIntent.setType("text/plain");
		browserIntent= new Intent(Intent.ACTION_VIEW);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		Log.d(MainActivity.DEBUG_TAG,"onNewIntent");
		super.onNewIntent(intent);
		// Replaces the stored intent so that onResume, which reads CHANNEL from getIntent, uses
		// the newest extras.
		this.setIntent(intent);

		Log.d(MainActivity.DEBUG_TAG,String.valueOf(getIntent().getExtras().getInt("CHANNEL")));
	}

	@Override
	protected void onResume() {
		Log.d(MainActivity.DEBUG_TAG,"onResume");
		Log.d(MainActivity.DEBUG_TAG,"onResume NETWORK_STATES" + MainActivity.NETWORK_STATES);
		// Set before the reload so the resulting onPageFinished clears history, leaving Back
		// nothing to return to from an earlier visit.
		isChangeTab=true;

		// MainActivity puts a CHANNEL extra on each intent that starts this activity, which this
		// read relies on.
		switch (getIntent().getExtras().getInt("CHANNEL"))
		{
		case MainActivity.CHANNEL_PTS:
			MainActivity.winTitle.setText(getString(R.string.channelPTS) + " - "
					+ String.format(getString(R.string.titleString), todayFormat.format(new Date())));
			webviewUrl=ptsUrl;
			break;
		case MainActivity.CHANNEL_HIHD:
			MainActivity.winTitle.setText(getString(R.string.channelHiHD) + " - "
					+ String.format(getString(R.string.titleString), todayFormat.format(new Date())));
			webviewUrl=hihdUrl;
			break;
		case MainActivity.CHANNEL_NOW:
			MainActivity.winTitle.setText(R.string.nowPlay);
			webviewUrl=nowUrl;
			break;
		// An unknown channel leaves the title and webviewUrl as they were.
		default :
			break;
		}

		if (MainActivity.NETWORK_STATES) {
			// After a share, returning from the chooser triggers this resume; skipping the reload
			// keeps the page where it was, and the flag is cleared so later resumes reload again.
			if (!isClickShare)
			{
				webView.loadUrl(webviewUrl);
			} else {
				isClickShare=false;
			}
		}
		super.onResume();
		Log.d(MainActivity.DEBUG_TAG,String.valueOf(getIntent().getExtras().getInt("CHANNEL")));
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.d(MainActivity.DEBUG_TAG,"onCreate");
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.show_table);

		calendarArr=getCalendarArr();
		calendarAlert=getCalendarAlert();
		webView=(WebView) findViewById(R.id.webView);
		// Returning true consumes every long click, so the WebView does nothing else on a long
		// press.
		webView.setOnLongClickListener(new WebView.OnLongClickListener(){
			public boolean onLongClick(View v) {
				return true;
			}

		});

		webView.setWebViewClient(new WebViewClient() {
			public void onPageFinished(WebView view, String url){
				Log.d(MainActivity.DEBUG_TAG,"onPageFinished " + isChangeTab);
				// Dismisses the dialog MainActivity shows on a tab change, whichever page
				// finished.
				MainActivity.progressDialog.dismiss();
				if (isChangeTab){
					webView.clearHistory();
					isChangeTab=false;
				}
				super.onPageFinished(view, url);
			};
			/* (non-Javadoc)
			 * @see android.webkit.WebViewClient#shouldOverrideUrlLoading(android.webkit.WebView, java.lang.String)
			 */
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Log.d(MainActivity.DEBUG_TAG,"Now URL:" + url);
				boolean gotoUrl;
				Uri uri = Uri.parse(url);

				// A link stays in the WebView only if it is HTTPS and its host, with a dot
				// prefixed, ends in the dotted suffix; the added dot lets the bare domain match,
				// while a host that merely ends in the same letters with no dot before them fails.
				// A null host becomes .null and fails too.
				if (!"https".equals(uri.getScheme()) || !("." + uri.getHost()).endsWith(".broadcaster.example"))
				{
				
					// Outside links are stopped and handed to another app; a missing handler is
					// only printed.
					view.stopLoading();
					Log.d(MainActivity.DEBUG_TAG,"is not broadcaster.example");
					browserIntent.setData(uri);
					try {
						startActivity(browserIntent);
					} catch (ActivityNotFoundException e) {
						e.printStackTrace();
					}
					gotoUrl=true;
				} else{		
					// Checked in this order, so a URL containing both type=PTS and type=HD updates
					// only ptsUrl.
					if (url.contains("type=PTS"))
					{
						ptsUrl=url;
					} else if (url.contains("type=HD")){
						hihdUrl=url;
					}
					else if (url.contains("type=now")){
						nowUrl=url;
					}
					// Loads the URL itself and returns true, so the WebView does not load it a
					// second time.
					view.loadUrl(url);
					gotoUrl=true;
				}
				return gotoUrl;
			}
		});
		
		// JavaScript has to be on for the page to call the object registered below under the name
		// show, whose public methods are what the page can invoke.
		webView.getSettings().setJavaScriptEnabled(true);
		webView.addJavascriptInterface(new Object() {
			public void share(String title, String content) {
				Log.d(MainActivity.DEBUG_TAG,"== share");

				// Set before the chooser opens so the resume that follows its return skips the
				// reload.
				isClickShare=true;
				shareIntent.putExtra(Intent.EXTRA_SUBJECT, title);
				shareIntent.putExtra(Intent.EXTRA_TEXT, content);
				startActivity(Intent.createChooser(shareIntent,"Share"));
			}
			// Only logs; a subscribe call has no other effect.
			public void subscribe() {
				Log.d(MainActivity.DEBUG_TAG,"== subscribe");		     
			}
			public void remind(String title, String content, String start, String end) {
				Log.d(MainActivity.DEBUG_TAG,"== remind");

				// JavaScript interface calls arrive off the UI thread, so the field updates and
				// the dialog show are posted to it; addEvent later reads these fields when a
				// calendar is picked.
				runOnUiThread(new Runnable() { public void run() {
				try {
					Log.d(MainActivity.DEBUG_TAG,"== remind title:"+title
							+",description:"+content);

					showTitle=title;
					showDescription=content;
					// If either string does not match the date format, the picker is not shown,
					// although showTitle and showDescription have already been replaced.
					showStartTime=dateFormat.parse(start).getTime();
					showEndTime=dateFormat.parse(end).getTime();

					calendarAlert.show();			
				} catch (ParseException e) {
					Log.e(MainActivity.DEBUG_TAG,"Show time paser error.");
					e.printStackTrace();
				}
				}});
			}
			public void youtube(String videoId) {
				// Opens the video id through a vnd.youtube: URI; with no handler the exception is
				// only printed.
				Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:"+ videoId));
				try {
					startActivity(i);	
				} catch (ActivityNotFoundException e) {
					e.printStackTrace();
				}
			}
		}, "show");

		webView.setVerticalScrollBarEnabled(false);
		webView.setHorizontalScrollBarEnabled(false);
		
		Log.d(MainActivity.DEBUG_TAG,"android.os.Build.VERSION.SDK_INT " + Build.VERSION.SDK_INT);
		
		// API level 7 (ECLAIR_MR1) and below use the older calendar provider authority, later ones
		// com.android.calendar; getCalendarArr makes the same choice for the calendars table.
		if ( Build.VERSION.SDK_INT <= Build.VERSION_CODES.ECLAIR_MR1 )
		{
			eventsUri=Uri.parse("content://calendar/events");
			remindersUri=Uri.parse("content://calendar/reminders");
			calendar_alertsUri=Uri.parse("content://calendar/calendar_alerts");
		} else {
			eventsUri=Uri.parse("content://com.android.calendar/events");
			remindersUri=Uri.parse("content://com.android.calendar/reminders");
			calendar_alertsUri=Uri.parse("content://com.android.calendar/calendar_alerts");
		}
	}
	
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	Log.d(MainActivity.DEBUG_TAG,"onKeyDown");
        // Back first walks the WebView's own history; only when it has none does the key reach the
        // activity.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    
    private String[] getCalendarArr() {
		String[] projection = { "_id", "name" };
		Uri calendars ;
		if ( Build.VERSION.SDK_INT <= Build.VERSION_CODES.ECLAIR_MR1 )
		{
			calendars = Uri.parse("content://calendar/calendars");
		} else {
			calendars = Uri.parse("content://com.android.calendar/calendars");
		}

		// Only calendars whose selected column is 1 are returned; managedQuery ties the cursor's
		// lifecycle to this activity.
		Cursor managedCursor = managedQuery(calendars, projection, "selected=1", null, null);
		String[] result;
		// A null cursor gives one entry that is not a map key, so picking it adds nothing and just
		// dismisses the picker.
		if (managedCursor == null){
			result=new String[]{"NOT_SUPPORT_CALENDAR"};
		}else {
			if (managedCursor.moveToFirst())
			{
				int nameCol = managedCursor.getColumnIndex(projection[1]);
				int idCol = managedCursor.getColumnIndex(projection[0]);
				
				do {
					String calName = managedCursor.getString(nameCol);
					String calID = managedCursor.getString(idCol);
										
					// Calendars with a null name are skipped; of two with the same name only the
					// id read last is kept.
					if (calName != null )
					{
						calendarMap.put(calName,calID);
						Log.d(MainActivity.DEBUG_TAG, "calendar" + " name = " + calName + " calendar id = " + calID);
					}
				} while (managedCursor.moveToNext());
			}
			// An empty map gives the picker no items, and the array follows the HashMap's key
			// order rather than the cursor's.
			result=calendarMap.keySet().toArray(new String[calendarMap.size()]);
		}
        return result;
    }
    
    private AlertDialog getCalendarAlert() {
		Log.d(MainActivity.DEBUG_TAG, "remind items.length" + calendarArr.length);
				
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.calSelect);

        // The list is fixed when onCreate builds this dialog, so calendars added later are not
        // offered by this instance; -1 means no item starts checked.
        builder.setSingleChoiceItems(calendarArr, -1, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
            	
            	// Every tap dismisses the picker, but only a name found in the map adds an event
            	// and shows the confirmation toast.
            	if (calendarMap.containsKey(calendarArr[item])) {
            		addEvent(calendarMap.get( calendarArr[item] ));
            	
            		Toast.makeText(ShowTableActivity.this.getApplicationContext(),
            				String.format(getString(R.string.calToast), showTitle, calendarArr[item] ),
            				Toast.LENGTH_SHORT).show();
            	}
                calendarAlert.dismiss();
            }
            
            private void addEvent(String selected){
			
    			// The same ContentValues objects are reused for each insert; every key is
    			// rewritten each time, so no value from an earlier reminder carries over.
    			event.put("calendar_id", selected);
    			event.put("title", showTitle);
    			event.put("description", showDescription);
    			event.put("dtstart", showStartTime);
    			event.put("dtend", showEndTime );
    			event.put("eventStatus", 1);
    			event.put("visibility", 0);
    			event.put("transparency", 0);
    			event.put("hasAlarm", 1);
    			
    			Uri newEvent=getContentResolver().insert(eventsUri, event);
    			
    			// The new event's id is the last path segment of the returned URI and links the
    			// reminder and alert rows to it.
    			long id = Long.parseLong(newEvent.getLastPathSegment());
    			// For a show starting at 20:00, subtracting 1,800,000 ms gives an alarm at 19:30.
    			long alarmTime = showStartTime-reminderMinutes*1000*60;
    			
    			Log.d(MainActivity.DEBUG_TAG, "remind showStartTime " + showStartTime);
    			Log.d(MainActivity.DEBUG_TAG, "remind showEndTime " + showEndTime);
    			Log.d(MainActivity.DEBUG_TAG, "remind reminderMinutes " + reminderMinutes);
    			Log.d(MainActivity.DEBUG_TAG, "remind alarmTime " + alarmTime);
                
                reminder.put("event_id", id);
                reminder.put("method",1);
                reminder.put("minutes",reminderMinutes);

 			
    			getContentResolver().insert(remindersUri, reminder);
    			
    			// The alert row repeats the event's start and end with the computed alarm time,
    			// state 0 and the same 30-minute lead as the reminder row inserted above.
    			calendar_alert.put("event_id", id);
    			calendar_alert.put("begin", showStartTime);
    			calendar_alert.put("end",showEndTime);
    			calendar_alert.put("alarmTime",alarmTime);
    			calendar_alert.put("state",0);
    			calendar_alert.put("minutes",reminderMinutes);    			

    			getContentResolver().insert(calendar_alertsUri, calendar_alert);

            }
        });
        return builder.create();
    }
}
