/*
 * Builds the app's tabbed main screen: a custom title bar and four tabs, three hosting
 * ShowTableActivity with different CHANNEL extras and one hosting LiveActivity. Several public
 * static fields are read and written directly by the tab activities: the network flag, the title
 * TextView and a progress dialog that this activity shows on a schedule tab change and
 * ShowTableActivity dismisses when its page finishes loading. onCreate must run first because it
 * creates the dialogs that onResume and the options menu show. Network availability is rechecked
 * on each resume, and a non-cancelable alert offers the wireless settings or exit when there is
 * none.
 */
package tw.org.midanor.showschedule;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.TabActivity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.widget.TabHost;
import android.widget.TextView;

public class MainActivity extends TabActivity {
	// Value Define
	public static final String DEBUG_TAG="PTS-App";
	/**
	 * Channel codes passed as the CHANNEL extra; ShowTableActivity switches on them to pick its
	 * schedule URL and title.
	 */
	public static final int CHANNEL_PTS=0;
	public static final int CHANNEL_HIHD=1;
	public static final int CHANNEL_NOW=2;

	// Network State Define
	public static boolean NETWORK_STATES=true;

	/**
	 * Static so the hosted tab activities can reach them without a reference to this activity;
	 * they hold nothing usable until onCreate assigns them.
	 */
	public static ProgressDialog progressDialog;
	public static TextView winTitle; 
	public static AlertDialog noNetworkDialog;
	public static AlertDialog aboutDialog;

	@Override
	protected void onResume() {
		Log.d(DEBUG_TAG,"MainActivity onResume");

		// Runs on every resume, for example after returning from the settings screen the alert
		// opened, so the alert reappears while there is still no active network.
		NETWORK_STATES = isNetworkAvailable();		
		if (!NETWORK_STATES) { 
			noNetworkDialog.show();
		}

		super.onResume();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.d(DEBUG_TAG,"MainActivity onCreate");
		super.onCreate(savedInstanceState);
		// The custom title feature has to be requested before setContentView, and the title layout
		// can only be set after it, so these calls keep this order.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.main);
		

		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);

		winTitle=(TextView)findViewById(R.id.title);

		NETWORK_STATES = isNetworkAvailable();
		progressDialog =new ProgressDialog(this);
		noNetworkDialog=getNetworkAlert();
		aboutDialog=getAboutAlert();
		TabHost tabHost = getTabHost();  // The activity TabHost
		// Tabs for the NOW HiHD PTS
		
		tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener()
			{
			public void onTabChanged(String tabId )
			{
			Log.d(DEBUG_TAG,"onTabChanged "+tabId);
			
			// Only the tab whose id equals Live, ignoring case, launches the external stream
			// player; every other tab id takes the loading-dialog branch.
			if ("Live".equalsIgnoreCase(tabId)) {
				Intent ptsIntent = new Intent(Intent.ACTION_VIEW,
						Uri.parse("rtsp://mobile.streaming.example/live/_definst_/vod111_Live/live"));
				winTitle.setText(R.string.live);
				try {
					startActivity(ptsIntent);
				} catch (ActivityNotFoundException e) {
					e.printStackTrace();
				}
			} else {
			
				progressDialog.setMessage(getString(R.string.stateLoading));
				
				// Shown only while the network flag is set; ShowTableActivity's onPageFinished is
				// what dismisses it.
				if (NETWORK_STATES) {
					progressDialog.show();
				}
			}
			}
			});
		

		// Tabs appear in the order they are added: Now, PTS, HiHD, then Live; the three schedule
		// tabs use the same activity class and differ only in the CHANNEL extra.
		Intent nowIntent = new Intent().setClass(this, ShowTableActivity.class);
		nowIntent.putExtra("CHANNEL", CHANNEL_NOW);
		TabHost.TabSpec nowSpec = tabHost.newTabSpec("Now Play");  // Create a new TabSpec using tab host
		nowSpec.setIndicator(getString(R.string.nowPlay), getResources().getDrawable(R.drawable.icon_tab_nowx));
		nowSpec.setContent(nowIntent);
		
		tabHost.addTab(nowSpec);

		Intent ptsIntent = new Intent().setClass(this, ShowTableActivity.class);
		ptsIntent.putExtra("CHANNEL", CHANNEL_PTS);
		TabHost.TabSpec ptsSpec = tabHost.newTabSpec("PTS Show Table");  // Create a new TabSpec using tab host
		ptsSpec.setIndicator(getString(R.string.channelPTS), getResources().getDrawable(R.drawable.icon_tab_ptsx));
		ptsSpec.setContent(ptsIntent);

		tabHost.addTab(ptsSpec);

		Intent hihdIntent = new Intent().setClass(this, ShowTableActivity.class);
		hihdIntent.putExtra("CHANNEL", CHANNEL_HIHD);
		TabHost.TabSpec hihdSpec = tabHost.newTabSpec("HiHD Show Table");
		hihdSpec.setIndicator(getString(R.string.channelHiHD), getResources().getDrawable(R.drawable.icon_tab_hihdx));
		hihdSpec.setContent(hihdIntent);
		tabHost.addTab(hihdSpec);

		// The Live tab's content is LiveActivity, while the stream itself is started by the
		// tab-change listener above.
		Intent liveIntent = new Intent().setClass(this, LiveActivity.class);
		TabHost.TabSpec liveSpec = tabHost.newTabSpec("Live");

		liveSpec.setIndicator(getString(R.string.live), getResources().getDrawable(R.drawable.icon_tab_livex));
		liveSpec.setContent(liveIntent);
		tabHost.addTab(liveSpec);
	}

	@Override
	protected void onDestroy() {
		Log.d(DEBUG_TAG,"MainActivity onDestroy");
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		Log.d(DEBUG_TAG,"MainActivity onPause");
		super.onPause();
	}



	private boolean isNetworkAvailable() {
		ConnectivityManager connectivityManager 
		= (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		// Any active network counts as available without checking whether it is connected; only a
		// null result, meaning no active network, gives false.
		return activeNetworkInfo != null;
	}

	private AlertDialog getNetworkAlert() {
		AlertDialog.Builder alertBuilder =new AlertDialog.Builder(this);
		alertBuilder.setTitle(R.string.alertNetTitle);
		// Not cancelable, so the user must pick either the wireless settings screen or finishing
		// this activity.
		alertBuilder.setMessage(R.string.alertNetDescription)
		.setCancelable(false)
		.setPositiveButton(R.string.btnSetting,new DialogInterface.OnClickListener() {
			public void onClick(final DialogInterface dialog, final int id) {
				Intent intent=new Intent(Settings.ACTION_WIRELESS_SETTINGS);
				startActivity(intent);
			}
		})
		.setNegativeButton(R.string.btnExit,new DialogInterface.OnClickListener() {
			public void onClick(final DialogInterface dialog, final int id) {
				finish();
			}
		});
		return alertBuilder.create();
	}
	
	private AlertDialog getAboutAlert() {
		AlertDialog.Builder alertBuilder =new AlertDialog.Builder(this);
		alertBuilder.setTitle(R.string.alertAboutTitle);
		alertBuilder.setMessage(R.string.alertAboutDescription)
		.setCancelable(false)
		.setPositiveButton(R.string.btnClose,new DialogInterface.OnClickListener() {
			public void onClick(final DialogInterface dialog, final int id) {
				dialog.dismiss();				
			}
		});
		return alertBuilder.create();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(Menu.NONE, 1, Menu.NONE, R.string.menuAbout).setIcon(android.R.drawable.ic_menu_help);
	    return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId())
		{
		// Item id 1 is the About entry added in onCreateOptionsMenu; other ids just fall through
		// to the superclass.
		case 1: aboutDialog.show();break;
		}
		return super.onOptionsItemSelected(item);
	}

}
