/*
 * Shows an info screen that tints its action bar, background and five buttons with three colors
 * drawn at random from the app's color resources, then wires each button to an action. Those
 * actions are the live wallpaper settings, the live wallpaper picker, a store search, a store
 * rating page and a share sheet. A Timer requests a banner ad every nine seconds, and onDestroy
 * stops it. An interstitial ad loaded in onCreate is shown only from the back-button dialog, just
 * before the activity finishes. PACKAGE_NAME is set in onCreate and read by the store and share
 * handlers, so those handlers rely on onCreate having run first.
 */
package com.mitania.ganesh;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.gc.materialdesign.views.ButtonRectangle;
import com.gc.materialdesign.widgets.Dialog;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("NewApi")
public class Info extends Activity {

	private LinearLayout layout;
	private View mobusiView;
	private int posY=100;
	private Context context=this;
	private Timer timer;
	/**
	 * Static and public, assigned in onCreate from the application context; every store and share
	 * URL below appends it as the app id.
	 */
	public static String PACKAGE_NAME;
	private InterstitialAd interstitialAd;
	private AdView adview;
	private AdRequest adRequest,adRequest1;

	private RelativeLayout ads;

	@SuppressLint("NewApi") @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.info);
		
		
		AdManager.start(getApplicationContext());
		Random random=new Random();
		// Each public field of R.color is a static int resource id, so getInt(null) reads it
		// without an instance.
		Field[] fields = R.color.class.getFields();
		List<Integer> colorIds= new ArrayList<Integer>();
		List<String> colorNames= new ArrayList<String>();
		for (Field field : fields) {
			try {
				// The id and the name are added as a pair only when getInt succeeds, so colorIds and
				// colorNames stay index-aligned and colorNames.get(k) names the color colorIds.get(k).
				colorIds.add(field.getInt(null));
				colorNames.add(field.getName());
			} catch (Exception e) {
			}
		}
		int[] resourceIds1 = new int[colorIds.size()]; 
		String[] name = new String[colorIds.size()]; 
		for (int i = 0; i < colorIds.size(); i++)
		{      		  resourceIds1[i] = colorIds.get(i);
		name[i]="fg"+(i+1);
		}
		// nextInt(size) yields 0 to size - 1, so every collected color can be picked.
		int fi = random.nextInt(colorIds.size());
		// The three picks are independent, so they may land on the same index. An empty color list
		// would make nextInt(0) throw IllegalArgumentException.
		int se = random.nextInt(colorIds.size());
		int th= random.nextInt(colorIds.size());

		System.out.println(colorNames.get(fi));
		System.out.println(colorNames.get(se));
		System.out.println(colorNames.get(th));
		// The checks below compare resolved ARGB values, not ids, so two different resources
		// defining the same color also count as a clash.
		int buttonColor=getResources().getColor(colorIds.get(fi));
		int barColor=getResources().getColor(colorIds.get(se));
		int backgroundColor=getResources().getColor(colorIds.get(th));
		// retry with new random picks when two of the colors are equal
		if(buttonColor==barColor || buttonColor==backgroundColor || barColor==backgroundColor){
			fi = random.nextInt(colorIds.size());
			se = random.nextInt(colorIds.size());
			th = random.nextInt(colorIds.size());
			buttonColor=getResources().getColor(colorIds.get(fi));
			barColor=getResources().getColor(colorIds.get(se));
			backgroundColor=getResources().getColor(colorIds.get(th));
		}
		// There are at most two redraws. If the third draw still has a matching pair, those colors
		// are used as they are.
		if(buttonColor==barColor || buttonColor==backgroundColor || barColor==backgroundColor){
			fi = random.nextInt(colorIds.size());
			se = random.nextInt(colorIds.size());
			th = random.nextInt(colorIds.size());
			buttonColor=getResources().getColor(colorIds.get(fi));
			barColor=getResources().getColor(colorIds.get(se));
			backgroundColor=getResources().getColor(colorIds.get(th));
		}
		// The action bar is tinted only on API 15 and above; the layout and buttons are tinted on
		// every version.
		if (Build.VERSION.SDK_INT >= 15) {
			ColorDrawable colorDrawable = new ColorDrawable(barColor);
			ActionBar actionBar = getActionBar();
			actionBar.setBackgroundDrawable(colorDrawable);
		}
		layout=(LinearLayout)findViewById(R.id.info);
		layout.setBackgroundColor(backgroundColor);
		Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rotate);
		layout.startAnimation(animation);
		animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.move);
		ButtonRectangle setas=(ButtonRectangle)findViewById(R.id.setas);
		ButtonRectangle more=(ButtonRectangle)findViewById(R.id.more);
		ButtonRectangle share=(ButtonRectangle)findViewById(R.id.share);
		ButtonRectangle rate=(ButtonRectangle)findViewById(R.id.rate);
		ButtonRectangle setting=(ButtonRectangle)findViewById(R.id.setting);
		setas.setBackgroundColor(buttonColor);
		more.setBackgroundColor(buttonColor);
		share.setBackgroundColor(buttonColor);
		rate.setBackgroundColor(buttonColor);
		setting.setBackgroundColor(buttonColor);
		PACKAGE_NAME = getApplicationContext().getPackageName();
		// The interstitial is requested once per creation, with the emulator and one listed device
		// marked as test devices.
		interstitialAd = new InterstitialAd(Info.this);
		interstitialAd.setAdUnitId(""+getResources().getString(R.string.intergoogleads));
		adRequest1= new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR).addTestDevice("INSERT_YOUR_HASHED_DEVICE_ID_HERE").build();
		interstitialAd.loadAd(adRequest1);
		// A loaded interstitial is kept until the back dialog's cancel button shows it on exit.
		interstitialAd.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded(){
			}

			public void onAdFailedToLoad(int errorCode) {

			}
		});
		adview= (AdView) findViewById(R.id.ad);
		// This request is built once and reused by every timer tick.
		adRequest = new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
				.addTestDevice(""+getResources().getString(R.string.googleads))
				.build();
		TimerTask loadTask = new TimerTask() {
			@Override
			public void run() {
				// TimerTask.run executes on the Timer's own background thread, and view calls must
				// happen on the UI thread, so loadAd is posted there.
				runOnUiThread(new Runnable() {						
					@Override
					public void run() {
						adview.loadAd(adRequest);
					}
				});	
			}
		};
		timer = new Timer();
		// A delay of 0 and a period of 9000 ms load the first banner at once and another every
		// nine seconds until onDestroy cancels the timer.
		timer.scheduleAtFixedRate(loadTask, 0, 9000);
		setting.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				Intent intent=new Intent(Info.this, LivewallpaperSettingsActivity.class);
				startActivity(intent);
			}
		});
		setas.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				Intent intent = new Intent();
				// Above API 15, the wallpaper preview opens with this app's service already
				// chosen. Otherwise, only the generic chooser opens, and the toast tells the user
				// which entry to pick by app name.
				if (Build.VERSION.SDK_INT > 15) {
					intent.setAction("android.service.wallpaper.CHANGE_LIVE_WALLPAPER");
					intent.putExtra("android.service.wallpaper.extra.LIVE_WALLPAPER_COMPONENT",new ComponentName(LivewallpaperService.class.getPackage().getName(), LivewallpaperService.class.getCanonicalName()));
				}
				else
					{
					Toast.makeText(getApplicationContext(), "Please select :"+getResources().getString(R.string.app_name),Toast.LENGTH_LONG).show();
					intent.setAction("android.service.wallpaper.LIVE_WALLPAPER_CHOOSER");
				}
				// setFlags replaces any existing flags and addFlags then adds to them, so both
				// flags end up set.
				intent.setFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			} 
		});
		more.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// The market: scheme needs a store app to handle it. If none exists, startActivity
				// throws ActivityNotFoundException, and the catch retries the same search over
				// https in a browser.
				try{
					Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:"+getResources().getString(R.string.playstoredevelopername)));
					startActivity(intent);
				}catch(Exception ex){
					Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/search?q=pub:"+getResources().getString(R.string.playstoredevelopername)));
					startActivity(intent);
				}
			}
		});
		rate.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Opens this package's details page over https, for example ...details?id=
				// followed by the value of PACKAGE_NAME.
				Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id="+ PACKAGE_NAME));
				startActivity(intent);
			}
		});
		share.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				Intent i = new Intent(android.content.Intent.ACTION_SEND); 
				i.setType("text/plain"); 
				i.putExtra(android.content.Intent.EXTRA_SUBJECT, ""+getResources().getString(R.string.app_name)+" LiveWallpaper"); 
				i.putExtra(android.content.Intent.EXTRA_TEXT, "Enjoying this app : https://play.google.com/store/apps/details?id="+ PACKAGE_NAME); 
				// createChooser makes the system show an app picker each time instead of using a
				// saved default.
				startActivity(Intent.createChooser(i, "Share Via")); 
			}
		});
	}
	@Override
	public void onResume() {
		super.onResume();

	}

	@Override
	public void onPause() {
		super.onPause();
	}
	@Override
	public void onBackPressed() {

		try{
			// super.onBackPressed is never called, so back does not close the activity by itself.
			// It only closes through this dialog's cancel button. If building or showing the
			// dialog throws, the catch swallows it and back does nothing.
			Dialog dialog = new Dialog(this, ""+getResources().getString(R.string.app_name),
					"Please Give me 5 Stars Rating in  This Application.");
			dialog.setOnAcceptButtonClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					try{
						// This uses the same market-then-https fallback as the more button, but
						// searches by package name instead of publisher.
						Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("market://search?q=pname:"+ PACKAGE_NAME));
						startActivity(intent);
					}catch(Exception ex){
						Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id="+ PACKAGE_NAME));
						startActivity(intent);
					}
				}		
			});
			dialog.setOnCancelButtonClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {

					// The interstitial is shown before finish, so the ad covers the exit. Its load
					// began in onCreate and may not have completed by now.
					interstitialAd.show();
					finish();

				}
			});
			dialog.show();
		}catch(Exception ex){

		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The banner is destroyed first, then the timer is cancelled so no later tick posts loadAd
		// to a destroyed view. purge drops the cancelled task, and clearing the field makes a
		// repeated call skip this block.
		adview.destroy();
		if (timer != null) {
			timer.cancel();
			timer.purge();
			timer = null;
		}
	}
}
