/*
 * Shows the live layout with one play-again button; a tap asks the system to open a fixed RTSP
 * stream URI in whatever app handles ACTION_VIEW for it. It is the content of MainActivity's Live
 * tab, whose tab listener already starts a stream when that tab is chosen, so this button starts
 * playback again.
 */
package tw.org.midanor.showschedule;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;

public class LiveActivity extends Activity{

	/** Called when the activity is first created. */
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.live);

		final Button btnPlayAgain;
		
		btnPlayAgain = (Button) findViewById(R.id.btnPlayAgain);
		btnPlayAgain.setOnClickListener(playAgain);
		
	}

	
	private View.OnClickListener playAgain=new View.OnClickListener()
	{
		public void onClick(View v)
		{
			try{
				Intent ptsIntent = new Intent(Intent.ACTION_VIEW,
						Uri.parse("rtsp://mobile.streaming.example/live/_definst_/vod111_Live/live1"));
				
				Log.d(MainActivity.DEBUG_TAG,"onClick start play streaming.example");
				// If no installed app handles the rtsp URI, the exception is only printed and the
				// tap has no visible effect.
				startActivity(ptsIntent);
						
			} catch (IllegalArgumentException e){
				e.printStackTrace();
			} catch (IllegalStateException e){
				e.printStackTrace();
			} catch (ActivityNotFoundException e){
				e.printStackTrace();
			}
			
		}
	};

}
