/*
 * Base activity for a sleep sound player: the user picks up to three sounds, their volumes and a
 * run time, and Start hands a package to a background service that plays them, downloading missing
 * sound files first. onCreate restores state from the saved bundle or from the last stored load.
 * onResume rebuilds views and listeners through init, and onPause saves the selection and releases
 * the sound manager, timer and service binding. appState holds the screen's selection:
 * onItemSelected, onClick and onProgressChanged change it, and pushAppStateToUI redraws from it.
 * Background work (downloads, the once-a-second Timer, cache clearing) reports back through
 * Handler messages, which show progress dialogs, start the service or refresh the countdown text,
 * while subclasses say whether this is the lite build and which activity class goes into the
 * service package.
 */
package org.lanrizo.sleepytime;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.util.Timer;
import java.util.TimerTask;

import org.lanrizo.sleepytime.favs.Favorite;
import org.lanrizo.sleepytime.sounds.SoundCollection;
import org.lanrizo.sleepytime.sounds.SoundFile;
import org.lanrizo.sleepytime.sounds.SoundManager;
import org.lanrizo.sleepytime.util.RunTimeAdapter;
import org.lanrizo.sleepytime.util.RunTimeCollection;
import org.lanrizo.sleepytime.util.RunTimeEntry;
import org.lanrizo.sleepytime.util.SoundFileAdapter;
import org.lanrizo.sleepytime.util.TimeUtils;

public abstract class AbstractSleepyTime extends Activity 
	implements AdapterView.OnItemSelectedListener,
	View.OnClickListener,
	Runnable,
	DownLoaderModelListener,
	DialogInterface.OnCancelListener,
	View.OnTouchListener, 
	SeekBar.OnSeekBarChangeListener {

	private static final String TAG = AbstractSleepyTime.class.getSimpleName();

	/** A reference to the progress dialog **/
	private ProgressDialog pd;

	/** Reference to the download model **/
	private DownLoaderModel dlModel;
	
	/** A reference to the sound manager **/
	private SoundManager soundManager;
	
	/** The application state **/
	private ApplicationState appState;

	/**
	 * Built fresh in init, and in updateAppState if still null, so a favorite can be resolved
	 * before the spinners exist; it supplies both the run-time spinner's items and resolveByLong.
	 */
	private RunTimeCollection runtimeCollection;
	private Spinner spinSound1, spinSound2, spinSound3;
	private ImageView imgStart, imgStop, imgAdd, imgVol, imgFav;
	private ImageView imgRemove2, imgRemove3;
	
	private SeekBar vol1, vol2, vol3;
	private TextView vol1Value, vol2Value, vol3Value;
	
	private TextView txtTimer;
	private Spinner spinTime;

	/**
	 * Handles progress for multi-file downloads. what == -1 closes the dialog. Any other message
	 * (a plain new Message has what 0) first reopens the dialog if it is missing or hidden, sized
	 * to the whole sound list, then moves the bar to the 'current' index and shows the file name
	 * with the byte count in megabytes.
	 */
	private Handler handlerDLAll = new Handler() {
		public void handleMessage(Message msg) {
			if(msg.what == -1) {
				if(pd != null) {
					pd.dismiss();
				}
			} else {
				if(pd == null) {
					showDLPD(soundManager.getSounds().getSize());
				} else {
					if(!pd.isShowing())
						showDLPD(soundManager.getSounds().getSize());
				}
				//Display progress on screen
				Bundle b = msg.getData();
				if(b != null) {
					String name = b.getString("name");
					long size = b.getLong("size");
					int current = b.getInt("current");

					pd.setProgress(current);
					// Converts bytes to megabytes with two decimals: 5,400,000 bytes / 1024 / 1024
					// = 5.1498, times 100 and rounded is 515, divided by 100 is 5.15.
					String strSize = String.valueOf(Math.round((size / 1024.0 / 1024.0)*100.0)/100.0);
					if(name != null) {
						pd.setMessage(getString(R.string.msgPleaseWaitDownloading1) + "\n\n" + getString(R.string.msgPleaseWaitDownloading2, name, strSize));
					}
				}
			}
		}
	};

	/**
	 * Posted by the cache-clearing thread when removal is done; it only closes the clearing dialog
	 * on the handler's thread.
	 */
	private Handler handlerDelete = new Handler() {
		public void handleMessage(Message msg) {
			if(pd != null) {
				pd.dismiss();
			}
		}
	};
	
	/** The sound file downloaded by run() **/
	private SoundFile sndThrd;

	/**
	 * Last step of a download: it closes any open progress dialog, then what == 0 starts the
	 * playback service and any other value shows the failure toast. Both run() and
	 * downLoaderModelChanged post here.
	 */
	private Handler handlerRun = new Handler() {
		public void handleMessage(Message msg) {
			if(pd != null) {
				pd.dismiss();
			}

			if(msg.what == 0) {
				attemptServiceStart();
			} else {
				Toast.makeText(AbstractSleepyTime.this, getString(R.string.msgDownloadFailed), Toast.LENGTH_LONG).show();
			}
		}
	};

	/**
	 * Static, so it is shared by every instance of the activity; mConnection sets it on connect
	 * and clears it on disconnect, and changeVolume and stopLoop skip the service while it is
	 * null.
	 */
	private static SleepyTimeService stService;
	/**
	 * A cancelled java.util.Timer cannot be scheduled again, so every cancel in this class is
	 * followed by a new Timer before doCountDown may use it.
	 */
	private Timer timer;
	/**
	 * Keeps doCountDown from scheduling a second once-per-second task; init, stopLoop and the
	 * end-of-run branch in handler set it back to false.
	 */
	private boolean blTimerRunning;
	/**
	 * Package given to the service through SleepyTimeService.setPackage; startLoop creates it once
	 * and afterwards only updates its time and sounds.
	 */
	private SleepyTimePackage sPack;
	/**
	 * Intent for SleepyTimeService, built in init and used to bind, start and stop the service.
	 */
	private Intent svc;
	private boolean adsSetup;

	/**
	 * Sleep time given to the package: startLoop sets -2 when no valid run time is chosen and
	 * accepts only -1 or higher, taking getRunTime for infinite entries and the end time's
	 * getTime() value otherwise.
	 */
	private long lngSleepTime;

	private ServiceConnection mConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName className, IBinder service) {
			stService = ((SleepyTimeService.SleepyTimeBinder)service).getService();
		}

		public void onServiceDisconnected(ComponentName className) {
			stService = null;
		}
	};

	/**
	 * Runs once per Timer tick on the handler's thread, since the Timer thread must not touch
	 * views; it acts only while the service has a package and reports running.
	 */
	Handler handler = new Handler(){
		public void handleMessage(Message msg){
			SleepyTimePackage stp = SleepyTimeService.getPackage();
			if(stp != null &&
					SleepyTimeService.isRunning()) {
				// A positive remaining time is shown as a clock string and -1 as the continuous
				// label. Zero or any other negative value means the run has ended: the countdown
				// stops, the timer is replaced so it can be scheduled again, and the good-night
				// toast is shown.
				if(stp.getTimeRemaining() > 0){
					txtTimer.setText(TimeUtils.longToTime(stp.getTimeRemaining()));
				}
				else if(stp.getTimeRemaining() == -1){
					//-1 is infinity
					txtTimer.setText(R.string.uiTimeCont);
				}
				else{
					timer.cancel();
					timer = new Timer();
					blTimerRunning = false;
					txtTimer.setText("00:00:00");
					Toast.makeText(AbstractSleepyTime.this, 
							getString(R.string.msgGoodNight),
							Toast.LENGTH_LONG).show();
				}
			}
		}
	};

	/**
	 * True only when onCreate had no saved bundle; init then plays the title animation and hides
	 * the volume controls, and returning with a favorite clears it so init does neither.
	 */
	private boolean initialStart;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Only the layout is set here; views and listeners are wired up in init on every onResume.
		setContentView(R.layout.moonymulti);
		
		//Set flags
		this.appState = null;
		this.sPack = null;
		this.adsSetup = false;
		this.lngSleepTime = -1;
		// Defaults are created first so both objects always exist; a saved bundle then replaces
		// them with the serialized copies written by onSaveInstanceState.
		this.dlModel = new DownLoaderModel();
		this.appState = new ApplicationState();
		
		//Instantiate the Sound Manager
		this.soundManager = new SoundManager(this, isLiteVersion());
		
		initialStart = true;
		
		// A recreated activity keeps its bundled selection; activateLastLoad is used only on a
		// fresh start.
		if(savedInstanceState != null) {
			//Load download state
			if(savedInstanceState.containsKey(SleepyTimeConstants.KEY_DOWNLOAD_MODEL)) {
				dlModel = (DownLoaderModel)savedInstanceState.getSerializable(SleepyTimeConstants.KEY_DOWNLOAD_MODEL);
			}
			
			//Load the application state
			if(savedInstanceState.containsKey(SleepyTimeConstants.KEY_APPSTATE)) {
				appState = (ApplicationState)savedInstanceState.getSerializable(SleepyTimeConstants.KEY_APPSTATE);
			}
			
			initialStart = false;
		} else {
			// Activate the last load state
			activateLastLoad();
		}
	}
	
	@Override
	public void onStop() {
		super.onStop();
	}


	/**
	 * Rebuilds everything tied to views on each resume, and the order matters. The run-time list
	 * must exist before setupUIComponents builds the time spinner from it. The spinners need
	 * adapters before pushAppStateToUI selects items in them. doCountDown(false) then restarts the
	 * on-screen countdown only if the service is already playing.
	 */
	private void init() {
		//Setup service intent
		this.svc = new Intent(this, SleepyTimeService.class);

		//Set timer flag to false
		this.blTimerRunning = false;

		//Instantiate new timer
		timer = new Timer();

		//Populate the run time collection 
		populateTimeCollection();

		//Initialize user interface components
		setupUIComponents();		

		//Request ad
		setupAds();

		//Push application state
		pushAppStateToUI();

		//Build the timer thread
		doCountDown(false);

		if(initialStart) {
			Animation anim1 = AnimationUtils.loadAnimation(this, R.anim.titlein);
			ImageView img1 = (ImageView)findViewById(R.id.header);
			img1.startAnimation(anim1);
			this.appState.setVolumeVisible(false);
		}

		//Set volume control
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
	}

	/**
	 * Reattaches this activity as the download listener, which onPause removed, and rebuilds the
	 * progress dialog that onSaveInstanceState closed. The choice follows the download model
	 * state: idle states close any leftover dialog, a running single-file download gets the
	 * spinner dialog and a running multi-file download gets the bar dialog.
	 */
	public void onResume() {
		super.onResume();

		//Do base init 
		init();

		//Reset listener
		this.dlModel.setDownLoaderModelListener(this);

		//Check for in-progress downloads
		if(dlModel.getState() == DownLoaderModel.State.FINISHED ||
				dlModel.getState() == DownLoaderModel.State.NOT_STARTED ||
				dlModel.getState() == DownLoaderModel.State.FAILED) {
			if(pd != null) try {
				if(pd.isShowing()) {
					pd.dismiss();
				}
			} catch (Exception ignore) {}
		} else if(dlModel.getState() == DownLoaderModel.State.RUNNING) {
			if(dlModel.getDownloadType() == DownLoaderModel.DownloadType.SINGLE_FILE) {
				try {
					showSingleFileDownloadDialog();
				} catch (Exception ignore) {}
			} else {
				try {
					if(pd == null || (pd != null && !pd.isShowing())) {
						int size = soundManager.getSounds().getSize();
						// For a download started by Start with several sounds, the bar maximum is
						// the package's file count instead of the size of the whole sound list.
						if(dlModel.isForcePlayAfterDownload() &&
								SleepyTimeService.getPackage() != null &&
								SleepyTimeService.getPackage().getTotalFiles() > 0) {
							size = SleepyTimeService.getPackage().getTotalFiles();
						}
						showDLPD(size);
					}
				} catch (Exception ignore) {}
			}
		}
	}
	
	/**
	 * Runs only in the lite build, and once per activity instance because adsSetup then stays
	 * true. The banner size comes from the screen width in density-independent pixels: 800 px at
	 * density 1.5 is 533 dp, which is at least 468 but under 728, giving IAB_BANNER. Failures are
	 * logged and the screen works without the ad.
	 */
	private void setupAds() {
		if (isLiteVersion() && !adsSetup) {
			try {
				DisplayMetrics dm = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(dm);
				AdSize adsize = AdSize.BANNER;
				if (dm.widthPixels/dm.density >= 468f)
					adsize = AdSize.IAB_BANNER;
				if (dm.widthPixels/dm.density >= 728f)
					adsize = AdSize.IAB_LEADERBOARD;
						
				LinearLayout llRoot = (LinearLayout) findViewById(R.id.llRoot);
				AdView adView = new AdView(this, adsize, "YOUR_AD_UNIT_ID");
				llRoot.addView(adView);
				adView.setGravity(Gravity.BOTTOM);
				// The ad size's height is in dp, so it is multiplied by the same density to get
				// the minimum height in pixels.
				adView.setMinimumHeight((int) (adsize.getHeight() * dm.density));
				AdRequest r = new AdRequest();
				String[] keywords = { "Sleep","Sleepy Time",
						"meditation","Insomnia", 
						"Fall asleep","rest",
						"bed","nighttime", "nap", "Sound Machine", "White Noise",
						"bedtime", "Tired", "Night", "Relax" };
						
				for (String keyword:keywords)
					r.addKeyword(keyword);
				r.addTestDevice(AdRequest.TEST_EMULATOR);
				r.addTestDevice("TEST_DEVICE_ID_1");
				r.addTestDevice("TEST_DEVICE_ID_2");
				adView.loadAd(r);
				adsSetup = true;
			} catch (Exception exception) {
				Log.w(getClass().getName(),
						"Error pulling ad: "
						+ exception.getLocalizedMessage());
			}
		}
	}

	public void onPause() {
		super.onPause();
		//Dereference download listener so we don't leak activity
		this.dlModel.setDownLoaderModelListener(null);
		
		//Write preferences to persistent storage
		writePrefs();
		
		//Close the sound manager
		this.soundManager.close();
		
		//Stop the count down timer; init starts a new one on resume
		timer.cancel();
		timer = new Timer();
		
		//Unbind the service if it isn't killed already
		if(mConnection != null) {
			// unbindService throws when this activity is not bound, for example when Start was
			// never pressed, so the exception is ignored.
			try {
				unbindService(mConnection);
			} catch(Exception ignore) {}
		}
		
		//Perform component tear down
		cleanUpUIComponents();
	}
	
	/**
	 * Cleans up the user interface components prior
	 * to leaving the activity
	 */
	private void cleanUpUIComponents() {
		//Not currently used
	}
	
	/**
	 * Setup all single fire UI components
	 */
	private void setupUIComponents() {
		//Setup sound spinner
		spinSound1 = ((Spinner)findViewById(R.id.spinSound1));
		spinSound1.setOnItemSelectedListener(this);
		// Each sound spinner gets its own adapter over the sound list, so the three selections
		// stay independent of each other.
		SoundFileAdapter aa1 = new SoundFileAdapter(this,android.R.layout.simple_spinner_item, soundManager.getSounds().getSoundsAsList());
		aa1.setDropDownViewResource(R.layout.soundfileitem);
		spinSound1.setAdapter(aa1);

		//Setup sound spinner
		spinSound2 = ((Spinner)findViewById(R.id.spinSound2));
		spinSound2.setOnItemSelectedListener(this);

		SoundFileAdapter aa2 = new SoundFileAdapter(this,android.R.layout.simple_spinner_item, soundManager.getSounds().getSoundsAsList());
		aa2.setDropDownViewResource(R.layout.soundfileitem);
		spinSound2.setAdapter(aa2);

		//Setup sound spinner
		spinSound3 = ((Spinner)findViewById(R.id.spinSound3));
		spinSound3.setOnItemSelectedListener(this);

		SoundFileAdapter aa3 = new SoundFileAdapter(this,android.R.layout.simple_spinner_item, soundManager.getSounds().getSoundsAsList());
		aa3.setDropDownViewResource(R.layout.soundfileitem);
		spinSound3.setAdapter(aa3);

		//Build spinner
		spinTime = (Spinner)findViewById(R.id.Spinner02);
		spinTime.setOnItemSelectedListener(this);

		//Populate time spinner
		RunTimeAdapter aaTime = new RunTimeAdapter(this, 
				android.R.layout.simple_spinner_item, 
				runtimeCollection.getRunTimes()
		);
		aaTime.setDropDownViewResource(R.layout.soundfileitem);
		spinTime.setAdapter(aaTime);

		imgStart = (ImageView)findViewById(R.id.imgPlay);
		imgStop = (ImageView)findViewById(R.id.imgStop);
		imgAdd = (ImageView)findViewById(R.id.imgAdd);
		imgVol = (ImageView)findViewById(R.id.imgVolume);
		imgFav = (ImageView)findViewById(R.id.imgFav);

		//Seekbar and text views
		vol1 = (SeekBar)findViewById(R.id.vol1);
		vol1Value = (TextView)findViewById(R.id.vol1level);
		
		vol2 = (SeekBar)findViewById(R.id.vol2);
		vol2Value = (TextView)findViewById(R.id.vol2level);
		
		vol3 = (SeekBar)findViewById(R.id.vol3);
		vol3Value = (TextView)findViewById(R.id.vol3level);

		//Setup listeners
		imgStart.setOnClickListener(this);
		// Each button gets both listeners: onTouch swaps in the pressed image and returns false,
		// so onClick still fires.
		imgStart.setOnTouchListener(this);
		imgStop.setOnClickListener(this);
		imgStop.setOnTouchListener(this);
		imgAdd.setOnClickListener(this);
		imgAdd.setOnTouchListener(this);
		imgVol.setOnClickListener(this);
		imgVol.setOnTouchListener(this);
		imgFav.setOnClickListener(this);
		imgFav.setOnTouchListener(this);
		vol1.setOnSeekBarChangeListener(this);
		vol2.setOnSeekBarChangeListener(this);
		vol3.setOnSeekBarChangeListener(this);

		// The views with ids imgAdd2 and imgAdd3 act as remove buttons for the second and third
		// sound rows, as onClick handles them.
		imgRemove2 = (ImageView)findViewById(R.id.imgAdd2);
		imgRemove3 = (ImageView)findViewById(R.id.imgAdd3);
		imgRemove2.setOnClickListener(this);
		imgRemove3.setOnClickListener(this);
		imgRemove2.setOnTouchListener(this);
		imgRemove3.setOnTouchListener(this);

		txtTimer = (TextView)findViewById(R.id.TextView01);
	}
	
	/**
	 * Restores the selection that writePrefs stored on the last pause; any failure is only logged,
	 * so the screen starts with the default state.
	 */
	private void activateLastLoad() {
		try {
			Favorite last = soundManager.getLastLoad();
			updateAppState(last);
		} catch(Exception ex) {
			Log.w(TAG, "Failed to activate last load: " + ex.getLocalizedMessage());
		}
	}

	private void populateTimeCollection() {
		runtimeCollection = new RunTimeCollection(this);
	}

	/**
	 * Reports whether a given application package is installed: getApplicationInfo throws when the
	 * package is unknown, which leaves the result false.
	 */
	public boolean isWakeyTimeIntentAvailable() {
		boolean available = false;
		PackageManager packageManager = getPackageManager();

		try {
			packageManager.getApplicationInfo("org.lanrizo.wakeytime", 0);
			available = true;
		} catch (Exception e) {}
		return available;
	}

	/**
	 * Pushes ApplicationState data to the UI
	 */
	public void pushAppStateToUI() {
		// Redraws from appState in this order: row visibility, volume rows, each sound spinner,
		// then the run-time spinner. Any exception is logged and not rethrown, so a partly applied
		// state can stay on screen.
		try {		
			if(this.appState != null) {		
				//Set extra sound visibility
				setupExtraSounds();
				
				//Set the volume visibility and progress matching
				setupVolume();
				
				selectSoundSpinner(spinSound1, this.appState.getSound1());
				selectSoundSpinner(spinSound2, this.appState.getSound2());
				selectSoundSpinner(spinSound3, this.appState.getSound3());
				
				//Set run-time spinner
				RunTimeEntry runtime = this.appState.getRuntime();
				SpinnerAdapter adaptTime = spinTime.getAdapter();
				if(adaptTime != null) {
					// The run-time entry is matched by label ignoring case, and the first match is
					// selected; with no match the spinner keeps its current item.
					for(int i =0; i< adaptTime.getCount(); i++){
						RunTimeEntry item = (RunTimeEntry) adaptTime.getItem(i);
						if(item != null && item.getLabel().compareToIgnoreCase(runtime.getLabel()) == 0) {
							spinTime.setSelection(i, true);
							break;
						}
					}
				}
				spinTime.invalidate();
			}
		} catch (Exception ex) {
			Log.w(TAG, "Error in pushAppStateToUI: " + ex.getLocalizedMessage());
		}
	}

	/**
	 * Selects the correct item within a spinner
	 * @param spinner to select item in
	 * @param soundFile to search for
	 */
	private void selectSoundSpinner(Spinner spinner, SoundFile soundFile) {
		// Matching is by name ignoring case, not by object, because the SoundFile in appState may
		// come from a bundle or a favorite and need not be the adapter's object; a null sound
		// leaves the spinner unchanged.
		if(spinner != null && soundFile != null) {
			SpinnerAdapter adapt = spinner.getAdapter();
			if(adapt != null){
				for(int i =0; i< adapt.getCount(); i++){
					SoundFile item = (SoundFile) adapt.getItem(i);
					if(item != null && item.getName().compareToIgnoreCase(soundFile.getName()) == 0) {
						spinner.setSelection(i, true);
						break;
					}
				}
				spinner.invalidate();
			}
		}
	}

	/**
	 * Sets up extra sound visibilities
	 */
	private void setupExtraSounds() {
		// Inactive rows are GONE so they take no space, and active rows also get the remove image
		// on their button.
		LinearLayout llSound2 = (LinearLayout)findViewById(R.id.soundTwoWrapper);
		LinearLayout llSound3 = (LinearLayout)findViewById(R.id.soundThreeWrapper);
		if(appState.isSoundActive2()) {
			llSound2.setVisibility(View.VISIBLE);
			imgRemove2.setImageResource(R.drawable.remove);
		} else {
			llSound2.setVisibility(View.GONE);
		}
		if(appState.isSoundActive3()) {
			llSound3.setVisibility(View.VISIBLE);
			imgRemove3.setImageResource(R.drawable.remove);
		} else {
			llSound3.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Correctly shows and hides the volume controls and 
	 * sets it to the proper progress
	 */
	private void setupVolume() {
		// When the volume controls are visible, sound 1 must be set, because its volume is read
		// without a null check; rows 2 and 3 appear only when both active and set. Each bar and
		// its label show the stored volume, so 75 shows as 75%, and setProgress also triggers
		// onProgressChanged when the value changes, which passes the volume to the service.
		LinearLayout llVol1 = (LinearLayout)findViewById(R.id.llVol1);
		LinearLayout llVol2 = (LinearLayout)findViewById(R.id.llVol2);
		LinearLayout llVol3 = (LinearLayout)findViewById(R.id.llVol3);
		if(appState.isVolumeVisible()) {
			llVol1.setVisibility(View.VISIBLE);
			vol1.setProgress(appState.getSound1().getVolume());
			vol1Value.setText(new StringBuilder(String.valueOf(appState.getSound1().getVolume())).append("%").toString());
			
			if(appState.isSoundActive2() && appState.getSound2() != null) {
				llVol2.setVisibility(View.VISIBLE);
				vol2.setProgress(appState.getSound2().getVolume());
				vol2Value.setText(new StringBuilder(String.valueOf(appState.getSound2().getVolume())).append("%").toString());
			} else {
				llVol2.setVisibility(View.GONE);
			}
			if(appState.isSoundActive3() && appState.getSound3() != null) {
				llVol3.setVisibility(View.VISIBLE);
				vol3.setProgress(appState.getSound3().getVolume());
				vol3Value.setText(new StringBuilder(String.valueOf(appState.getSound3().getVolume())).append("%").toString());
			} else {
				llVol3.setVisibility(View.GONE);	
			}
		} else {
			llVol1.setVisibility(View.GONE);
			llVol2.setVisibility(View.GONE);
			llVol3.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Builds the count down timer
	 */
	public void doCountDown(boolean blForceStart){
		//Simply return if there is no package
		if((SleepyTimeService.getPackage() != null &&
				SleepyTimeService.isRunning()) ||
				blForceStart) {
			//Make sure timer isn't running
			if(!blTimerRunning){
				// Schedules a task with no delay and a 1000 ms period that only posts to handler.
				// The blForceStart case lets attemptServiceStart begin the countdown right after
				// startService.
				timer.scheduleAtFixedRate(new TimerTask(){
					public void run(){
						doInternalUpdate();
					}
				}, 0, 1000);
				blTimerRunning = true;
			}
		}
	}

	private void doInternalUpdate(){
		handler.sendEmptyMessage(0);
	}

	/**
	 * Updates appState from whichever spinner fired. A sound spinner stores a newly chosen name
	 * with volume 100, while reselecting the same name (case ignored), as when pushAppStateToUI
	 * restores a selection, keeps the stored sound and its volume. setupVolume then redraws the
	 * bars.
	 */
	@Override
	public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
		if(parent instanceof Spinner){
			Spinner spinner = (Spinner)parent;
			if(spinner == spinSound1 ){
				final SoundFile soundFile = (SoundFile)parent.getItemAtPosition(position);
				if(appState.getSound1() == null ||
						(appState.getSound1() != null && !appState.getSound1().getName().equalsIgnoreCase(soundFile.getName()))) {
					//different sound, set volume to 100
					soundFile.setVolume(100);
					appState.setSound1(soundFile);
				}
			} else if(spinner == spinSound2) {
				final SoundFile soundFile = (SoundFile)parent.getItemAtPosition(position);
				if(appState.getSound2() == null ||
						(appState.getSound2() != null && !appState.getSound2().getName().equalsIgnoreCase(soundFile.getName()))) {
					//different sound, set volume to 100
					soundFile.setVolume(100);
					appState.setSound2(soundFile);
				}
			} else if(spinner == spinSound3) {
				final SoundFile soundFile = (SoundFile)parent.getItemAtPosition(position);
				if(appState.getSound3() == null ||
						(appState.getSound3() != null && !appState.getSound3().getName().equalsIgnoreCase(soundFile.getName()))) {
					//different sound, set volume to 100
					soundFile.setVolume(100);
					appState.setSound3(soundFile);
				}
			} else if(spinner == spinTime){
				appState.setRuntime((RunTimeEntry)parent.getItemAtPosition(position));
			}
			setupVolume();
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	/**
	 * Handles Start. It works out the sleep time, checks storage and that every chosen sound is
	 * enabled, and builds or updates the service package. It then either starts the service at
	 * once or starts a download whose completion starts it through handlerRun. Each failed check
	 * ends with a toast, and exceptions are logged.
	 */
	private void startLoop(){
		// default to unset
		lngSleepTime = -2;

		//Check the sleep time 
		if(appState.getRuntime() != null && !appState.getRuntime().isInvalid()) {
			//Tell the RunTimeEntry to set the start time
			appState.getRuntime().markStart();

			//Now grab the end time as our sleep time
			if(appState.getRuntime().isInfinite()){
				//Run forever
				lngSleepTime = appState.getRuntime().getRunTime();
			} else{
				//Run until end time.
				lngSleepTime = appState.getRuntime().getEndTime().getTime();
			}
		}
		//Try to play sound
		try {	
			//Check to make sure we have storage
			if(!soundManager.isStorageReady()) {
				Toast.makeText(this, getString(R.string.msgUnableToAccessSD) , Toast.LENGTH_LONG).show();
				Log.w(TAG, "SD storage is not available.");
			} else {
				SoundFile s1 = null;
				SoundFile s2 = null;
				SoundFile s3 = null;
				//If sound is null show an alert
				if(soundManager.getSounds() != null && appState.getSound1() != null) {
					s1 = appState.getSound1();
					//Make sure that all our sounds are enabled
					if(!s1.isEnabled()) {
						Toast.makeText(this, getString(R.string.msgSoundNotEnabled) + " Sound: " + s1.getName(), Toast.LENGTH_LONG).show();
						return;
					}
					s2 = appState.getSound2();
					if(s2 != null) {
						if(!s2.isEnabled()) {
							Toast.makeText(this, getString(R.string.msgSoundNotEnabled) + " Sound: " + s2.getName(), Toast.LENGTH_LONG).show();
							return;
						}
					}
					s3 = appState.getSound3();
					if(s3 != null) {
						if(!s3.isEnabled()) {
							Toast.makeText(this, getString(R.string.msgSoundNotEnabled) + " Sound: " + s3.getName(), Toast.LENGTH_LONG).show();
							return;
						}
					}
					if(s1 == null) {
						Toast.makeText(this, getString(R.string.msgUnknownAudioFile), Toast.LENGTH_LONG).show();
					}
				} 
				// Accepts sleep times of -1 and above. The -2 default from a missing or invalid
				// run time goes to the else branch, which may show both the select-a-sound and the
				// select-a-duration toasts.
				if(s1 != null && ((lngSleepTime > -1L)||(lngSleepTime == -1))) {
					//Load resource and check to see if its already running
					if(!SleepyTimeService.isRunning() ){
						if(sPack == null){
							sPack = new SleepyTimePackage(s1, lngSleepTime);
						} else {
							sPack.setTime(lngSleepTime);
							sPack.setMusicResource(s1);
						}
						// Sounds 2 and 3 are reassigned on every start, so a removed row clears
						// its old value in a reused package.
						sPack.setSoundFile2(s2);
						sPack.setSoundFile3(s3);
						sPack.setClazz(getActivity());				
						SleepyTimeService.setPackage(sPack);
						boolean blStart = false;
						
						//See if we need to start a download
						if(sPack.getTotalFiles() == 1) {
							//Only one file to download
							if(!soundManager.isFileDownloaded(s1)) {								
								if(dlModel.getState() == DownLoaderModel.State.FINISHED	||
										dlModel.getState() == DownLoaderModel.State.NOT_STARTED ||
										dlModel.getState() == DownLoaderModel.State.FAILED) {
									//No download currently running
									//Display a PD and set a listener for download messages
									showSingleFileDownloadDialog();
									
									//Start the download
									new SingleDownloadThread(dlModel, s1).start();
								} else {
									Toast.makeText(this, getString(R.string.msgAnotherDownloadInProgress), Toast.LENGTH_LONG).show();
								}
							} else {
								blStart = true;
							}									
						} else {
							//is there a file that needs to be downloaded?
							SoundCollection soundCol = new SoundCollection();
							if(sPack.getSound() != null &&
									!soundManager.isFileDownloaded(sPack.getSound()))
								soundCol.add(sPack.getSound());
							
							if(sPack.getSoundFile2() != null &&
									!soundManager.isFileDownloaded(sPack.getSoundFile2()))
								soundCol.add(sPack.getSoundFile2());
							
							if(sPack.getSoundFile3() != null &&
									!soundManager.isFileDownloaded(sPack.getSoundFile3()))
								soundCol.add(sPack.getSoundFile3());
								
							if(soundCol.getSize() > 0) {
								//We need to download more than one
								if(dlModel.getState() == DownLoaderModel.State.FINISHED ||
										dlModel.getState() == DownLoaderModel.State.NOT_STARTED ||
										dlModel.getState() == DownLoaderModel.State.FAILED) {
									//Set force service flag
									dlModel.setForcePlayAfterDownload(true);
									//Download
									new DownloadThread(this.dlModel, soundCol).start();
									
									//Show dialog
									showDLPD(soundCol.getSize());
								} else {
									//Another download is in process
									Toast.makeText(this, getString(R.string.msgAnotherSoundDownloading), Toast.LENGTH_LONG).show();
								}
							} else {
								//all our files are downloaded
								blStart = false;
								// With nothing left to download, the service starts when at least
								// one of the set sounds is on disk.
								if( (sPack.getSound()!= null &&
										soundManager.isFileDownloaded(sPack.getSound())) ||
										(sPack.getSoundFile2() != null &&
										soundManager.isFileDownloaded(sPack.getSoundFile2())) ||
										(sPack.getSoundFile3() != null &&
										soundManager.isFileDownloaded(sPack.getSoundFile3()))) {
									blStart = true;
								}
							}
						}
						if(blStart) {
							//Downloaded, let's play
							attemptServiceStart();
						}
					}
					else{
						Toast.makeText(this, getString(R.string.msgASoundIsAlreadyPlaying), Toast.LENGTH_LONG).show();
					}
				}
				else{
					if(s1 == null){
						Toast.makeText(this, getString(R.string.msgSelectASound), Toast.LENGTH_LONG).show();
					} if(lngSleepTime < 0) {
						Toast.makeText(this, getString(R.string.msgSelectADuration), Toast.LENGTH_LONG).show();
					}
				}
			}
		} catch(Exception ex){
			ex.printStackTrace();
			Log.w(TAG, "Error: " + ex.getLocalizedMessage());
		}
	}

	/**
	 * Stores the current selection as a Favorite so activateLastLoad can restore it on the next
	 * fresh start; getFavorite throws when no first sound is chosen, and that case is only logged.
	 */
	private void writePrefs(){
		try {		
			soundManager.saveLastLoadData(getFavorite());
		} catch (Exception ex) {
			Log.w(TAG, "Error writing last load: " + ex.getLocalizedMessage());
		}
	}


	/**
	 * Modal, non-cancelable spinner dialog for single-file downloads; handlerRun closes it when
	 * the download ends.
	 */
	private void showSingleFileDownloadDialog() {
		pd = ProgressDialog.show(this, 
				getString(R.string.msgDownloading1),
				getString(R.string.msgDownloading2), true, false);
	}
	
	/**
	 * Attempts to bind and start the service
	 */
	private void attemptServiceStart() {
		//start service
		bindService(svc, mConnection, Context.BIND_AUTO_CREATE);
		// Binding first lets mConnection fill stService for later volume changes and stopping.
		// startService returns null when the service cannot be found. Otherwise the countdown is
		// forced on, because the service starts on its own schedule and may not yet report
		// running.
		if(startService(svc)==null) {
			Toast.makeText(this, getString(R.string.msgUnableToStartService), Toast.LENGTH_LONG).show();
		} else {
			//Service started, let's load up the timer
			Toast.makeText(AbstractSleepyTime.this, 
					getString(R.string.msgStartingAudio),
					Toast.LENGTH_LONG).show();
			doCountDown(true);
		}
	}

	/**
	 * Runnable body that downloads sndThrd through the sound manager on the calling thread, then
	 * posts 0 for success or 1 for failure to handlerRun.
	 */
	@Override
	public void run() {
		if(soundManager.downloadSound(sndThrd)){
			handlerRun.sendEmptyMessage(0);
		} else {
			handlerRun.sendEmptyMessage(1);
		}
	}

	/**
	 * Channels 1 to 3 match the three sound rows. With no bound service nothing is sent; the
	 * caller has already stored the volume in appState.
	 */
	private synchronized void changeVolume(int channel, int volume){
		try {
			if(stService != null){
				stService.changeVolume(channel, volume);
			}
		} catch (Exception e) {
			Log.w(getClass().getSimpleName(), "changeVolume: " + e.getMessage());
		}
	}
	
	/**
	 * Asks the bound service to stop all sounds, then stops the service. The countdown is reset
	 * and the toast shown only when stopService reports that a running service was stopped, so
	 * Stop with nothing playing does nothing visible.
	 */
	private synchronized void stopLoop(){
		try {
			if(stService != null){
				stService.killAll();
			}
		} catch (Exception e) {
			Log.w(getClass().getSimpleName(), "stopLoop: " + e.getMessage());
		}
		if(svc!= null && stopService(svc)){
			timer.cancel();
			timer = new Timer();
			blTimerRunning = false;
			txtTimer.setText("00:00:00");
			Toast.makeText(this, getString(R.string.msgStoppingAudio), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Dispatches by view identity. Start also animates the timer text whether or not startLoop
	 * started anything. The two remove buttons clear their slot and deactivate the row, and the
	 * volume button toggles the bars. The favorites button opens FavsView with the current
	 * selection, and its Favorite result comes back through onActivityResult.
	 */
	@Override
	public void onClick(View v) {
		if(v != null && v instanceof ImageView){
			if(v == imgStart) {
				startLoop();
				Animation anim1 = AnimationUtils.loadAnimation(this, R.anim.timeanim);
				TextView txtTime =(TextView)findViewById(R.id.TextView01);
				txtTime.startAnimation(anim1);
			} else if (v== imgStop){
				stopLoop();
			} else if(v == imgAdd){
				addSound();
			} else if(v == findViewById(R.id.imgAdd2)) {
				appState.setSound2(null);
				appState.setSoundActive2(false);
				pushAppStateToUI();
			} else if(v == findViewById(R.id.imgAdd3)) {
				appState.setSound3(null);
				appState.setSoundActive3(false);
				pushAppStateToUI();
			} else if(v == findViewById(R.id.imgVolume)) {
				appState.setVolumeVisible(!appState.isVolumeVisible());
				pushAppStateToUI();
			} else if(v == findViewById(R.id.imgFav)){
				try {
					Intent intent = new Intent(this, FavsView.class);
					// getFavorite throws when no first sound is set, and its message is shown as a
					// toast instead of opening the favorites screen.
					intent.putExtra(SleepyTimeConstants.INTENT_FAVORITE, getFavorite());
					startActivityForResult(intent, 1);
				} catch(Exception ex) {
					Toast.makeText(this, ex.getLocalizedMessage(), Toast.LENGTH_LONG).show(); 
				}
			}
		}
	}

	/**
	 * Adds all three slots, nulls included, so list positions 0 to 2 always match sounds 1 to 3,
	 * as updateAppState expects when restoring; a missing run time is stored as
	 * RunTimeEntry.INVALID_ENTRY.
	 */
	private Favorite getFavorite() throws Exception {
		//Check to see if the appstate is available
		if(appState == null)
			throw new Exception(getText(R.string.errorFavNoPrimary).toString());
		
		//Make sure there is at least a primary sound selected
		if(appState.getSound1() == null) {
			throw new Exception(getText(R.string.errorFavNoPrimary).toString());
		}
		
		//build and return the favorite
		Favorite favorite = new Favorite();

		//Set sound files
		favorite.getSoundFiles().add(appState.getSound1());
		favorite.getSoundFiles().add(appState.getSound2());
		favorite.getSoundFiles().add(appState.getSound3());
		
		//Set volumes visibility
		favorite.setVolumesShowing(appState.isVolumeVisible());
		
		//Set sleeptime
		favorite.setSleeptime(appState.getRuntime() == null ? RunTimeEntry.INVALID_ENTRY : appState.getRuntime().getRunTime()); //Unset if runtime is null

		return favorite;
	}

	/**
	 * The full-version menu item is kept only in the lite build.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		populateMenu(menu);
		if(!isLiteVersion()) {
			//Remove full version option
			menu.removeItem(R.id.menuFullVersion);
		}
		return(true);
	}

	private void populateMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.options, menu);
	}

	/**
	 * Falls back to the superclass when applyMenuChoice reports the item as not handled.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return(applyMenuChoice(item) ||
				super.onOptionsItemSelected(item));
	}

	/**
	 * Downloads every sound in the list, but only when no download is active.
	 * forcePlayAfterDownload is cleared so finishing does not start playback, the bar maximum is
	 * the full list size, and the return value is always false.
	 */
	private boolean downloadAll() {
		if(soundManager.getSounds() != null &&
				(dlModel.getState() == DownLoaderModel.State.FINISHED ||
				dlModel.getState() == DownLoaderModel.State.NOT_STARTED ||
				dlModel.getState() == DownLoaderModel.State.FAILED)) {
			//Set force service flag
			dlModel.setForcePlayAfterDownload(false);
			//Launch download
			new DownloadThread(dlModel, soundManager.getSounds()).start();
			
			//Show dialog
			showDLPD(soundManager.getSounds().getSize());
		}
		return false;
	}


	/**
	 * Both models are serialized so onCreate can restore them. The progress dialog is closed here
	 * because it belongs to this activity's window, and onResume opens a new one from the download
	 * model's state.
	 */
	@Override 
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		//Save download model
		outState.putSerializable(SleepyTimeConstants.KEY_DOWNLOAD_MODEL, dlModel);
		
		//Save application state
		outState.putSerializable(SleepyTimeConstants.KEY_APPSTATE, appState);
		
		//Close the progress dialog if it is showing
		try {
			if(pd != null && pd.isShowing()) {
				pd.dismiss();
			}
		} catch(Exception ex) {
			Log.w(TAG, "onSaveInstanceState Error: " + 
					ex.getLocalizedMessage());
		}
	}

	/**
	 * Horizontal bar dialog whose maximum is the number of files; handlerDLAll moves it with the
	 * 'current' index. It is cancelable and onCancel does nothing, so cancelling only hides the
	 * dialog.
	 */
	private void showDLPD(int dlSize) {
		pd = new ProgressDialog(this);
		pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		pd.setMax(dlSize);
		pd.setCancelable(true);
		pd.setMessage(getString(R.string.msgPleaseWaitDownloading1));
		pd.setOnCancelListener(this);
		pd.setProgress(0);
		pd.show();
	}

	/**
	 * Fills the next free slot, second and then third, with the first sound of that row's spinner;
	 * with both active it shows the three-sound limit toast. The result is redrawn and saved at
	 * once.
	 */
	private void addSound() {
		if(!appState.isSoundActive2()) {
			//Activate 2
			appState.setSoundActive2(true);
			appState.setSound2((SoundFile)spinSound2.getItemAtPosition(0));
		} else {
			if(!appState.isSoundActive3()) {
				//Active 3
				appState.setSoundActive3(true);
				appState.setSound3((SoundFile)spinSound3.getItemAtPosition(0));
			} else if(appState.isSoundActive3()) {
				Toast.makeText(this, getString(R.string.msgThreeSoundLimit), Toast.LENGTH_LONG).show();
			}
		}
		pushAppStateToUI();
		writePrefs();
	}

	/**
	 * Takes in a menu choice, applies if the application can
	 * process it.
	 */
	private boolean applyMenuChoice(MenuItem item) {
		boolean handled = true;

		if (item.getItemId() == R.id.menuAbout) {
			new AlertDialog.Builder(this)
			.setTitle(getString(R.string.aboutTitle))
			.setMessage(getString(R.string.aboutBody))
			.setPositiveButton(getString(R.string.aboutButtonClose), null)
			.show();
		} else {
			if (item.getItemId() == R.id.menuAddSound) {
				addSound();
			} if(item.getItemId() == R.id.menuSettings) { 
				//Pop open settings
				handled = true;
				Intent intent = new Intent(this, SleepyTimePrefs.class);
				startActivity(intent);
			} else if(item.getItemId() == R.id.menuFullVersion) {
				Intent intent1 = new Intent(Intent.ACTION_VIEW);
				intent1.setData(Uri.parse(SleepyTimeConstants.MARKET));
				startActivity(intent1);
			} else if(item.getItemId() == R.id.menuClearCache) {
				if(dlModel.getState() == DownLoaderModel.State.FINISHED ||
						dlModel.getState() == DownLoaderModel.State.NOT_STARTED ||
						dlModel.getState() == DownLoaderModel.State.FAILED) {
					Runnable r = new Runnable() {

						@Override
						public void run() {
							if(soundManager.getSounds() != null)
								soundManager.getSounds().removeCachedFiles();
							handlerDelete.sendEmptyMessage(0);
						}
					};

					pd = ProgressDialog.show(this, 
							getString(R.string.msgClearingCacheTitle), 
							getString(R.string.msgClearingCacheBody), 
							true, 
							false
					);
					
					Thread t = new Thread(r);
					// Daemon, so the clearing thread does not keep the JVM alive on its own.
					t.setDaemon(true);
					t.start();
				}
			} else if(item.getItemId() == R.id.menuDownloadAll) {
				AlertDialog 
				alertDialog = new AlertDialog
				.Builder(this)
				.setTitle(getString(R.string.msgMassDownloadTitle))
				.setMessage(getString(R.string.msgMassDownloadBody))
				.setPositiveButton(getString(R.string.generalYes),
						new DialogInterface.OnClickListener() {
					public void onClick(
							DialogInterface dialog,
							int which) {
						downloadAll();				
					}
				})
				.setNegativeButton(getString(R.string.generalCancel), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(
							DialogInterface dialog,
							int which) {
						//Ignore						
					}
				})
				.create();
				
				alertDialog.show();
			} else {
				handled = false;
			}
		}
		return (handled);
	}

	/**
	 * Turns download model changes into handler messages so the UI work runs on the handlers'
	 * thread. Single-file FINISHED sends 0 and FAILED sends 1 to handlerRun. Multi-file FINISHED
	 * sends -1 to close the bar dialog and, when the download came from Start, also sends 0 to
	 * start the service; RUNNING sends a bundle with the file name, bytes downloaded and current
	 * index.
	 */
	@Override
	public void downLoaderModelChanged(DownLoaderModel dlm) {
		//Call forwarding of download events
		if(dlm != null) {
			if(dlm.getDownloadType() == DownLoaderModel.DownloadType.SINGLE_FILE) {
				if(dlm.getState() == DownLoaderModel.State.FINISHED) {
					handlerRun.sendEmptyMessage(0);
				} else if(dlm.getState() == DownLoaderModel.State.FAILED) {
					handlerRun.sendEmptyMessage(1);
				}
			} else if(dlm.getDownloadType() == DownLoaderModel.DownloadType.MULTIPLE_FILE) {
				if(dlm.getState() == DownLoaderModel.State.FINISHED){
					handlerDLAll.sendEmptyMessage(-1);
					if(dlm.isForcePlayAfterDownload()) {
						handlerRun.sendEmptyMessage(0);
					}
				} else if(dlm.getState() == DownLoaderModel.State.RUNNING) {
					Bundle b = new Bundle();
					b.putString("name", dlm.getSong());
					b.putLong("size", dlm.getBytesDownloaded());
					b.putInt("current", dlm.getCurrent());
					Message msg = new Message();
					msg.setData(b);
					handlerDLAll.sendMessage(msg);
				}
			}
		}
	}
	
	/**
	 * Each bar maps to its slot: the volume is stored in appState, the percent label is updated
	 * and the value goes to the matching service channel. Exceptions are ignored, such as the one
	 * thrown when that slot has no sound.
	 */
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser) {
		try {
			if(seekBar == vol1) {
				appState.getSound1().setVolume(progress);
				vol1Value.setText(new StringBuilder(String.valueOf(progress)).append("%").toString());
				changeVolume(1, appState.getSound1().getVolume());
			} else if(seekBar == vol2) {
				appState.getSound2().setVolume(progress);
				vol2Value.setText(new StringBuilder(String.valueOf(progress)).append("%").toString());
				changeVolume(2, appState.getSound2().getVolume());
			} else if(seekBar == vol3) {
				appState.getSound3().setVolume(progress);
				vol3Value.setText(new StringBuilder(String.valueOf(progress)).append("%").toString());
				changeVolume(3, appState.getSound3().getVolume());
			}
		} catch(Exception ignore) {}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {			
	}

	@Override
	public void onCancel(DialogInterface dialog) {
	}
	
	/**
	 * Shows the pressed image on ACTION_DOWN and the normal one again on up, outside or cancel;
	 * returning false leaves the event unconsumed, so the click listener still runs.
	 */
	@Override
	public boolean onTouch(View view, MotionEvent me) {
		if(view!=null){
			if(view == imgStart) {
				if(me.getAction() == MotionEvent.ACTION_DOWN) {
					((ImageView)view).setImageResource(R.drawable.playover);
				} else if(me.getAction() == MotionEvent.ACTION_UP ||
						me.getAction() == MotionEvent.ACTION_OUTSIDE ||
						me.getAction() == MotionEvent.ACTION_CANCEL) {
					((ImageView)view).setImageResource(R.drawable.play);
				}
			} else if(view == imgStop) {
				if(me.getAction() == MotionEvent.ACTION_DOWN) {
					((ImageView)view).setImageResource(R.drawable.stopover);
				} else if(me.getAction() == MotionEvent.ACTION_UP ||
						me.getAction() == MotionEvent.ACTION_OUTSIDE ||
						me.getAction() == MotionEvent.ACTION_CANCEL) {
					((ImageView)view).setImageResource(R.drawable.stop);
				}
			} else if(view == imgAdd) {
				if(me.getAction() == MotionEvent.ACTION_DOWN) {
					((ImageView)view).setImageResource(R.drawable.addover);
				} else if(me.getAction() == MotionEvent.ACTION_UP ||
						me.getAction() == MotionEvent.ACTION_OUTSIDE ||
						me.getAction() == MotionEvent.ACTION_CANCEL) {
					((ImageView)view).setImageResource(R.drawable.add);
				}
			} else if(view == imgVol) {
				if(me.getAction() == MotionEvent.ACTION_DOWN) {
					((ImageView)view).setImageResource(R.drawable.volumeover);
				} else if(me.getAction() == MotionEvent.ACTION_UP ||
						me.getAction() == MotionEvent.ACTION_OUTSIDE ||
						me.getAction() == MotionEvent.ACTION_CANCEL) {
					((ImageView)view).setImageResource(R.drawable.volume);
				}
			} else if(view == imgFav) {
				if(me.getAction() == MotionEvent.ACTION_DOWN) {
					((ImageView)view).setImageResource(R.drawable.favover);
				} else if(me.getAction() == MotionEvent.ACTION_UP ||
						me.getAction() == MotionEvent.ACTION_OUTSIDE ||
						me.getAction() == MotionEvent.ACTION_CANCEL) {
					((ImageView)view).setImageResource(R.drawable.fav);
				}
			} else if(view == imgRemove2 ||
					view == imgRemove3) {
				if(me.getAction() == MotionEvent.ACTION_DOWN) {
					((ImageView)view).setImageResource(R.drawable.removeover);
				} else if(me.getAction() == MotionEvent.ACTION_UP ||
						me.getAction() == MotionEvent.ACTION_OUTSIDE ||
						me.getAction() == MotionEvent.ACTION_CANCEL) {
					((ImageView)view).setImageResource(R.drawable.remove);
				}
			}
		}
		return false;
	}

	/**
	 * Acts only on results that carry a Favorite. Playback stops first so the old package does not
	 * keep playing, then appState takes the favorite's values. onResume runs after this callback,
	 * so init redraws the screen, and clearing initialStart keeps init from hiding the volume
	 * controls.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);      

		if(data!= null &&
				data.hasExtra(SleepyTimeConstants.INTENT_FAVORITE)) {

			//Stop the loop
			stopLoop();
			//Populate the UI with the Favorite data		
			Favorite restoredFavorite = (Favorite)data.getSerializableExtra(SleepyTimeConstants.INTENT_FAVORITE);
			
			//Update the appstate
			updateAppState(restoredFavorite);
			
			initialStart=false;
		}
	}

	/**
	 * Updates the application state with the supplied Favorite
	 * @param restoredFavorite data used to update
	 * application state
	 */
	private void updateAppState(Favorite restoredFavorite) {
		// Needs both a favorite and appState, and builds the run-time collection here when init
		// has not run yet, as on a fresh onCreate. The stored sleep time is mapped back to an
		// entry with resolveByLong. Slot 1 is replaced only by a non-null first entry, while slots
		// 2 and 3 are set and activated when their entry exists and is non-null, and cleared and
		// deactivated otherwise.
		if(restoredFavorite != null && appState != null) {
			//Get the runtime collection
			if(this.runtimeCollection == null) {
				this.runtimeCollection = new RunTimeCollection(this);
			}
			
			//Set the sleep time
			appState.setRuntime(runtimeCollection.resolveByLong(restoredFavorite.getSleeptime()));
			
			//Process sounds 
			if(restoredFavorite.getSoundFiles().size() > 0 &&
					restoredFavorite.getSoundFiles().get(0) != null) {
				appState.setSound1(restoredFavorite.getSoundFiles().get(0));
			}
			
			if(restoredFavorite.getSoundFiles().size() > 1 &&
					restoredFavorite.getSoundFiles().get(1) != null) {
				appState.setSound2(restoredFavorite.getSoundFiles().get(1));
				appState.setSoundActive2(true);
			} else {
				appState.setSound2(null);
				appState.setSoundActive2(false);
			}
			
			if(restoredFavorite.getSoundFiles().size() > 2 &&
					restoredFavorite.getSoundFiles().get(2) != null) {
				appState.setSound3(restoredFavorite.getSoundFiles().get(2));
				appState.setSoundActive3(true);
			} else {
				appState.setSound3(null);
				appState.setSoundActive3(false);
			}
		}
	}

	/**
	 * Subclasses return the activity class handed to the service package
	 * @return activity class of the concrete instance
	 */
	protected abstract Class getActivity();
	
	/** 
	 * Must implement isLiteVersion which determines what version of
	 * the application the concrete instance is
	 * @return true indicates current version is the light (Lite)
	 * version
	 */
	public abstract boolean isLiteVersion();
}
