/*
 * Plays up to three looping sounds in a background service until a sleep time passes, driven by
 * the static SleepyTimePackage that callers set through setPackage before starting it. A start
 * calls startService, which enters the foreground, clears any earlier timer, players and
 * notification, and schedules a one-second timer task. Each tick runs doInternalUpdate, which
 * builds players from downloaded files, fades them over the last 20 seconds and calls killAll once
 * the time is up. onCreate looks up the foreground methods by reflection, so older platforms fall
 * back to setForeground. Phone calls and audio focus changes stop, pause or duck playback, and the
 * player fields are changed inside synchronized methods.
 */
package org.lanrizo.sleepytime;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Timer;
import java.util.TimerTask;

import org.lanrizo.sleepytime.sounds.SleepyTimeAudioFocusChangeListener;
import org.lanrizo.sleepytime.sounds.SoundFile;
import org.lanrizo.sleepytime.sounds.SoundManager;
import org.lanrizo.sleepytime.sounds.WrapAudioFocusHelper;
import org.lanrizo.sleepytime.util.STCallState;
import org.lanrizo.sleepytime.util.STCallStateListener;

/**
 * 
 * Service that loads and performs the music requested
 * 
 *
 */
public class SleepyTimeService extends Service implements SleepyTimeAudioFocusChangeListener,STCallStateListener {
	
	////////////////////////////////////////////////////////
	// Code for blending 1,2, and 3 sound files together
	//   - Private vars
	////////////////////////////////////////////////////////
	private static SleepyTimePackage sPack;
	
	/**
	 * Static, so it is shared across instances; a start with a usable package sets it, and killAll
	 * and a ringing or off-hook call clear it. onCreate also checks it before setting up.
	 */
	private static boolean isRunning = false;
	/**
	 * Comes from the KEY_NOTIFICATION preference in onCreate, true by default; when false, no
	 * notification is built and startForeground is skipped.
	 */
	private boolean showNotification;
	/**
	 * Players for sounds 1 to 3; null means not yet created or already destroyed.
	 */
	private MediaPlayer mediaPlayer1;
	private MediaPlayer mediaPlayer2;
	private MediaPlayer mediaPlayer3;
	private Timer timer;
	/**
	 * Each timer tick sets this just before doInternalUpdate, and doInternalUpdate clears it when
	 * it tries sounds 2 and 3.
	 */
	private boolean blFirstRun;
	
	private static final String TAG = SleepyTimeService.class.getSimpleName();
	
	private TelephonyManager phone;
	private STCallState cState;
	private NotificationManager nMan;
	
	/**
	 * Locates downloaded sound files; onDestroy closes it.
	 */
	private SoundManager soundManager;
	
	private SharedPreferences prefs;  
	
	private static final int NOTIFICATION_ID = -38372644; // Big random number
	
	private WrapAudioFocusHelper audioFocusHelper;
	private static boolean audioFocusHelperAvailable = false;
	
	// For platforms without the Audio Focus helper, this code provides some sanity.
	static {
		 // Any Throwable, including a linkage error on a platform without the focus API, leaves
		 // the flag false, so onCreate never builds the helper.
		 try{
			 WrapAudioFocusHelper.checkAvailable();
			 audioFocusHelperAvailable=true;
		 }
		 catch(Throwable t)
		 {
			 audioFocusHelperAvailable=false;
		 }
	 }
	

	
	
	private final IBinder binder = new SleepyTimeBinder();
	
	/**
	 * Lets a bound client in this package reach the running instance through getService.
	 */
	public class SleepyTimeBinder extends Binder {
		SleepyTimeService getService() {
	            return SleepyTimeService.this;
	        }
	    }
	 
	@Override
	public void onCreate() {
		// All of this setup, super.onCreate included, runs only while the static isRunning flag is
		// false.
		if (!isRunning)
		{
			super.onCreate();
			blFirstRun = false;
			isRunning = false;
			mediaPlayer1 = null;
			mediaPlayer2 = null;
			mediaPlayer3 = null;
			this.timer = new Timer();
			phone = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
	        prefs = PreferenceManager.getDefaultSharedPreferences(this);
	        showNotification = true;
	        if (prefs != null)
	        {
	        	if (prefs.contains(SleepyTimeConstants.KEY_NOTIFICATION))
	        	{
	        		showNotification = prefs.getBoolean(SleepyTimeConstants.KEY_NOTIFICATION, true);
	        	}
	        }
			
			// The call-state listener forwards changes to onCallStateChange; onDestroy unregisters
			// it.
			cState = new STCallState(this);       
	        phone.listen(cState, PhoneStateListener.LISTEN_CALL_STATE);
	        nMan = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
	        soundManager = new SoundManager();
	
			  if (audioFocusHelperAvailable) {
				  audioFocusHelper = new WrapAudioFocusHelper(getApplicationContext(), this);
			    }
	        else {
	        	// don't support Audio Focus... ensure this is null
			audioFocusHelper = null;
		    }
		}
		// If either startForeground or stopForeground is missing, both are nulled, and the start
		// and stop helpers use setForeground instead.
		try {
	        mStartForeground = getClass().getMethod("startForeground",
	                mStartForegroundSignature);
	        mStopForeground = getClass().getMethod("stopForeground",
	                mStopForegroundSignature);
	        
	    } catch (NoSuchMethodException e) {
	        mStartForeground = mStopForeground = null;
	    }
	    // setForeground is needed only without startForeground; if neither can be found, creation
	    // fails with IllegalStateException.
	    try {
	    	mSetForeground = getClass().getMethod("setForeground", mSetForegroundSignature);
	    } catch (NoSuchMethodException e) {
	    	if (mStartForeground == null) {
	    		throw new IllegalStateException(
	    				"OS doesn't have Service.startForeground OR Service.setForeground!");
	    	}
	    }
	    
	}
	 
	/**
	 * Failures are only logged, so the caller's teardown continues.
	 */
	private void cancelNotification()
	{
		try
		{
			
			nMan.cancel(NOTIFICATION_ID);
		}
		catch(Exception ex)
		{
			Log.w(getClass().getSimpleName(), "cancelNotification: " + ex.getMessage());
		}
	}
	
	
	/**
	 * Returns null when notifications are off. A tap opens the activity class stored in the
	 * package, so sPack must be set before this runs.
	 */
	private Notification getNotification()
	{
		Notification notification = null;
		if (showNotification)
		{
			
			Intent contentIntent = new Intent(this, sPack.getClazz());
			notification = new Notification(R.drawable.icon_n, getString(R.string.generalName) + " - " + getString(R.string.srvTimerRunning), System.currentTimeMillis());
			
			notification.setLatestEventInfo(this, getString(R.string.generalName),  getString(R.string.srvTimerRunning), PendingIntent.getActivity(this, 0, contentIntent, 0));
			
		}
		return notification;
	}
	
	
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		
	    // The time test accepts any value of -1 or more, where -1 means no end time; without a
	    // package or a first sound nothing starts.
	    if ((sPack != null) && (sPack.getSound() != null) && (sPack.getTime() > -1 || sPack.getTime() == -1)) {
	    	isRunning = true;
	    	startService();
	    }
	    
	}
	 
	@Override
	 public int onStartCommand(Intent intent, int flags, int startId) {
	    // Applies the same start test as onStart; since super is not called, the default
	    // forwarding to onStart does not happen here. START_STICKY asks the system to recreate the
	    // service after it is killed.
	    if ((sPack != null) && (sPack.getSound() != null) && (sPack.getTime() > -1 || sPack.getTime() == -1)) {
	    	isRunning = true;
	    	startService();
	    }
	    
	         // We want this service to continue running until it is explicitly stop it
	         return START_STICKY;
	 }
	
	void stopForegroundCompat() {
        // If we have the new stopForeground API, then use it.
        if (mStopForeground != null) {
            // Passing true to stopForeground also removes the notification.
            mStopForegroundArgs[0] = Boolean.TRUE;
            try {
                mStopForeground.invoke(this, mStopForegroundArgs);
            }  catch (InvocationTargetException e) {
                // Should not happen.
                Log.w(SleepyTimeService.class.getSimpleName(), "Unable to invoke stopForeground", e);
            } catch (IllegalAccessException e) {
                // Should not happen.
                Log.w(SleepyTimeService.class.getSimpleName(), "Unable to invoke stopForeground", e);
    	    }
            return;
        }

        // Fall back on the old API.  Note to cancel BEFORE changing the
        // foreground state, since we could be killed at that point.
        nMan.cancel(NOTIFICATION_ID);
        mSetForegroundArgs[0] = Boolean.FALSE;
        invokeMethod(mSetForeground, mSetForegroundArgs);
	}
	
	
	
	/**
	 * volumeNumber selects player 1 to 3, and volume is a percentage, so 50 becomes 0.5 on both
	 * channels. Calls while stopped, volumes outside 0 to 100, other numbers and players not yet
	 * created are ignored, and player errors are swallowed.
	 */
	public synchronized void changeVolume(int volumeNumber, int volume)
	{
		if (SleepyTimeService.isRunning())
		{
			if (volume >= 0 && volume <= 100)
			{
				switch (volumeNumber)
				{
				case 1:
					try
					{
						if (mediaPlayer1 != null)
						{
							mediaPlayer1.setVolume(volume / 100f, volume / 100f);
						}
					}
					catch (Exception ex)
					{}
					break;
				case 2:
					try
					{
						if (mediaPlayer2 != null)
						{
							mediaPlayer2.setVolume(volume / 100f, volume / 100f);
						}
					}
					catch (Exception ex)
					{}
					break;
				case 3:
					try
					{
						if (mediaPlayer3 != null)
						{
							mediaPlayer3.setVolume(volume / 100f, volume / 100f);
						}
					}
					catch (Exception ex)
					{}
					break;
				}
			} // if volume
		} // is running
	}
	
	
	
	/**
	 * Stops playback and the tick timer, leaves the foreground and clears the flag. A cancelled
	 * Timer rejects new tasks, so startService replaces it before scheduling again.
	 * doInternalUpdate also calls this from the timer thread when the time runs out.
	 */
	public synchronized void killAll()
	{
		this.destroyMP();
		this.timer.cancel();
		stopForegroundCompat();
		this.cancelNotification();
		isRunning = false;
	}
	
	@Override
	public void onDestroy() {
		killAll();
		// Stops call-state callbacks to this instance before it goes away.
		phone.listen(cState, PhoneStateListener.LISTEN_NONE);
		
		if (soundManager != null)
		{
			soundManager.close();
		}
		
		super.onDestroy();
	}
	
	/**
	 * The package is static and shared by every instance, and each tick reads it again, so a new
	 * package affects later ticks of a run already in progress.
	 */
	public static void setPackage(SleepyTimePackage stp)
	{
		sPack = stp;
	}
	
	public static boolean isRunning()
	{
		return isRunning;
	}
	
	public static SleepyTimePackage getPackage()
	{
		return sPack;
	}

	
	
	
	////////////////////////////////////////////////////////////////////////
	//                  Foreground Compatability
	////////////////////////////////////////////////////////////////////////
	
	private Method mSetForeground;
    private Method mStartForeground;
    private Method mStopForeground;
    /**
     * These argument arrays are reused on every call rather than allocated each time.
     */
    private Object[] mSetForegroundArgs = new Object[1];
    private Object[] mStartForegroundArgs = new Object[2];
    private Object[] mStopForegroundArgs = new Object[1];
    
    private static final Class<?>[] mSetForegroundSignature = new Class[] {
        boolean.class};
    private static final Class<?>[] mStartForegroundSignature = new Class[] {
        int.class, Notification.class};
    private static final Class<?>[] mStopForegroundSignature = new Class[] {
        boolean.class};
    
    private void invokeMethod(Method method, Object[] args) {
        try {
            // Invocation failures are logged and not rethrown.
            method.invoke(this, args);
        } catch (InvocationTargetException e) {
            // Should not happen.
            Log.w(SleepyTimeService.class.getSimpleName(), "Unable to invoke method", e);
        } catch (IllegalAccessException e) {
            // Should not happen.
            Log.w(SleepyTimeService.class.getSimpleName(), "Unable to invoke method", e);
        }
    }
    
    /**
     * This is a wrapper around the new startForeground method, using the older
     * APIs if it is not available.
     */
    private void startForegroundCompat() {
        // If we have the new startForeground API, then use it.
        if (mStartForeground != null && showNotification) {
            // This runs only when startForeground exists and notifications are on; with
            // startForeground present but notifications off, neither branch runs.
            Log.i(SleepyTimeService.class.getSimpleName(), "Running in 2.0+ Foreground mode");
            
        	mStartForegroundArgs[0] = Integer.valueOf(NOTIFICATION_ID);
            mStartForegroundArgs[1] = getNotification();
            invokeMethod(mStartForeground, mStartForegroundArgs);
            return;
        }
        else if (mStartForeground == null)
        {
        	Log.i(SleepyTimeService.class.getSimpleName(), "Running in <2.0 Foreground mode");
        
            // Fall back on the old API.
             mSetForegroundArgs[0] = Boolean.TRUE;
             invokeMethod(mSetForeground, mSetForegroundArgs);
        }
    }
	/**
	 * The order matters: the service enters the foreground first, then the old timer, players and
	 * notification are cleared, and only then is the new task scheduled.
	 */
	private synchronized void startService() {
		startForegroundCompat();

		try
		{
			if (this.timer != null)
			{
				this.timer.cancel();
				this.timer = new Timer();
			}
			this.cancelNotification();
			this.destroyMP();
		}
		catch(Exception ex)
		{
			Log.w(getClass().getSimpleName(), "startService: " + ex.getMessage());
		}
		
		try
		{
			this.destroyMP();
			this.cancelNotification();
		}
		catch(Exception ex)
		{
			Log.w(getClass().getSimpleName(), "startService: " + ex.getMessage());
		}
		
		
		// The task runs at a fixed rate on the Timer's own thread, first with no delay and then
		// every 1000 ms.
		this.timer.scheduleAtFixedRate(new TimerTask()
		{

			@Override
			public void run() {
				
				blFirstRun = true;
				doInternalUpdate();
			}
			
		}, 0, 1000);
		
		
        // Without startForeground the notification is posted directly, because setForeground shows
        // none.
        if (mStartForeground == null && showNotification) {
        	nMan.notify(NOTIFICATION_ID, getNotification());
        }
	}
	
	/**
	 * Each tick takes one of three branches. When the time is up (0 or less remaining, and not the
	 * -1 no-timer value), everything ends. Otherwise, while player 1 does not exist, the tick
	 * tries to build the players; a sound not yet downloaded or storage not ready is simply
	 * retried on the next tick. Otherwise, within the last 20 seconds, the volumes fade.
	 */
	private synchronized void doInternalUpdate()
	{
		if (SleepyTimeService.sPack != null)
		{
			if (SleepyTimeService.sPack.getTimeRemaining() <= 0 && SleepyTimeService.sPack.getTimeRemaining() != -1) 
			{
				killAll();
			}
			else if (this.mediaPlayer1 == null) // Still play...
			{
		      try 
		      {
		    		  if (SleepyTimeService.sPack.getSound() != null)
		    		  {
		    			  SoundFile s = SleepyTimeService.sPack.getSound();
		    			  // Players are built only from files already on local storage;
		    			  // MediaPlayer.create returns null on failure, which leaves player 1 null
		    			  // for a retry.
		    			  if (soundManager.isStorageReady() && soundManager.isFileDownloaded(s))
		    			  {
		    				  mediaPlayer1 = MediaPlayer.create(this, Uri.parse(soundManager.getLocalFile(s).getAbsolutePath()));
				    		  if (this.mediaPlayer1 != null)
				    		  {
				    			  if (audioFocusHelper != null) {
				    				  // Only player 1 requests audio focus; destroyMP abandons it.
				    				  audioFocusHelper.requestFocus();
				    			  }
				    			  // A partial wake lock keeps the CPU running while the screen is
				    			  // off.
				    			  mediaPlayer1.setWakeMode(this, PowerManager.PARTIAL_WAKE_LOCK);
				    			  mediaPlayer1.setLooping(true);
				    			  
				    			  this.setMediaVolume(mediaPlayer1, SleepyTimeService.sPack.getSound().getVolume());
				    				
				    			  mediaPlayer1.start();
				    		  }
		    			  }
		    	  // Sounds 2 and 3 are tried only on ticks that reach here, that is, until player
		    	  // 1 exists, and only while their own player is missing; once player 1 has
		    	  // started they get no further attempts.
		    	  if (blFirstRun)
		    	  {
		    		  blFirstRun = false;
			    	  if (sPack.getSoundFile2() != null && mediaPlayer2 == null)
			    	  {
			    		  SoundFile sound2 = sPack.getSoundFile2();
		     			  if (soundManager.isStorageReady() && soundManager.isFileDownloaded(sound2))
		     			  {
		     				  
			    			  mediaPlayer2 = MediaPlayer.create(this, Uri.parse(soundManager.getLocalFile(sound2).getAbsolutePath()));
				    		  if (mediaPlayer2 != null)
				    		  {
				    			  mediaPlayer2.setLooping(true);
					    		  this.setMediaVolume(mediaPlayer2, SleepyTimeService.sPack.getSoundFile2().getVolume());
				    			  mediaPlayer2.start();
				    		  }
		     			  }
			    	  }
			    	  if (sPack.getSoundFile3() != null && mediaPlayer3 == null)
			    	  {
			    		  SoundFile sound3 = sPack.getSoundFile3();
		     			  if (soundManager.isStorageReady() && soundManager.isFileDownloaded(sound3))
		     			  {
			    			  mediaPlayer3 = MediaPlayer.create(this, Uri.parse(soundManager.getLocalFile(sound3).getAbsolutePath()));
				    		  if (mediaPlayer3 != null)
				    		  {
				    			  mediaPlayer3.setLooping(true);
					    		  this.setMediaVolume(mediaPlayer3, SleepyTimeService.sPack.getSoundFile3().getVolume());
				    			  mediaPlayer3.start();
				    		  }
		     			  }
			    		  
			    	  }
		    	  }
		    		  }
		       }
		       catch(Exception ex)
		       {
		    	   // The tick logs the exception and ends; the next tick tries again while player
		    	   // 1 is still null.
		    	   Log.e(getClass().getSimpleName(), "InternalUpdate Error: " + ex.getMessage());
		    	   ex.printStackTrace();
		       }
			}
			else if (SleepyTimeService.sPack.getTimeRemaining() < 20000 && SleepyTimeService.sPack.getTimeRemaining() != -1)
			{
				// Fade out over the last 20 seconds
				float vol = (float) ((SleepyTimeService.sPack.getSound().getVolume() / 100F) - ((((20000) - SleepyTimeService.sPack.getTimeRemaining()) / 1000) * .05D));
				// Clamped at 0, which a low stored volume reaches early; a volume of 30 reaches 0
				// after 6 seconds.
				if (vol < 0)
				{
					vol = 0;
				}
				mediaPlayer1.setVolume(vol, vol);
				
				if (sPack.getSoundFile2() != null && this.mediaPlayer2 != null)
		    	  {
					vol = (float) ((SleepyTimeService.sPack.getSoundFile2().getVolume() / 100F) - ((((20000) - SleepyTimeService.sPack.getTimeRemaining()) / 1000) * .05D));
					if (vol < 0)
					{
						vol = 0;
					}
					// Paused players, such as after a transient focus loss, keep their current
					// volume.
					if (this.mediaPlayer2 != null && this.mediaPlayer2.isPlaying())
					{
						this.mediaPlayer2.setVolume(vol, vol);
					}
		    	  }
		    	  if (SleepyTimeService.sPack.getSoundFile3() != null && this.mediaPlayer3 != null)
		    	  {
					vol = (float) ((SleepyTimeService.sPack.getSoundFile3().getVolume() / 100F) - ((((20000) - SleepyTimeService.sPack.getTimeRemaining()) / 1000) * .05D));
					if (vol < 0)
					{
						vol = 0;
					}
					if (this.mediaPlayer3 != null && this.mediaPlayer3.isPlaying())
					{
						this.mediaPlayer3.setVolume(vol, vol);
					}
		    	  }
			}
		}
	}
	
	
	/**
	 * Maps a percentage to MediaPlayer's 0.0 to 1.0 scale, the same on both channels, so 75
	 * becomes 0.75; errors are logged.
	 */
	private void setMediaVolume(MediaPlayer mp, int volume)
	{
		if (mp != null)
		{
			float leftVolume;
			float rightVolume;
			leftVolume = volume / 100f;
			rightVolume = volume / 100f;
			
			try
			{
				mp.setVolume(leftVolume, rightVolume);
			}
			catch(Exception ex)
			{
				Log.w(TAG, "setMediaVolume: " + ex.getLocalizedMessage());
			}
		}
		
	}
	
	/**
	 * Restarts paused players. A player that is already playing gets its stored volume back,
	 * which undoes duck().
	 */
	private synchronized void unpauseAll()
	{
		if (mediaPlayer1 != null)
		{
			if (!mediaPlayer1.isPlaying())
			{
				mediaPlayer1.start();
			}
			else
			{
				if (SleepyTimeService.sPack != null && SleepyTimeService.sPack.getSound() != null)
				{
					this.setMediaVolume(mediaPlayer1, SleepyTimeService.sPack.getSound().getVolume());
				}
			}
		}
		if (mediaPlayer2 != null)
		{
			if (!mediaPlayer2.isPlaying())
			{
				mediaPlayer2.start();
			}
			else
			{
				if (SleepyTimeService.sPack != null && SleepyTimeService.sPack.getSoundFile2() != null)
				{
					this.setMediaVolume(mediaPlayer2, SleepyTimeService.sPack.getSoundFile2().getVolume());
				}
			}
		}
		if (mediaPlayer3 != null)
		{
			if (!mediaPlayer3.isPlaying())
			{
				mediaPlayer3.start();
			}
			else
			{
				if (SleepyTimeService.sPack != null && SleepyTimeService.sPack.getSoundFile3() != null)
				{
					this.setMediaVolume(mediaPlayer3, SleepyTimeService.sPack.getSoundFile3().getVolume());
				}
			}
		}
	}
	
	/**
	 * Handles a transient focus loss; when focus returns, unpauseAll restarts the existing
	 * players.
	 */
	private synchronized void pauseAll()
	{
		if (mediaPlayer1 != null && mediaPlayer1.isPlaying())
		{
			mediaPlayer1.pause();
		}
		if (mediaPlayer2 != null && mediaPlayer2.isPlaying())
		{
			mediaPlayer2.pause();
		}
		if (mediaPlayer3 != null && mediaPlayer3.isPlaying())
		{
			mediaPlayer3.pause();
		}
	}
	
	/**
	 * Lowers each playing player to 0.1 for a duckable focus loss; the stored volumes stay in the
	 * package, so unpauseAll can restore them.
	 */
	private synchronized void duck()
	{
		if (mediaPlayer1 != null && mediaPlayer1.isPlaying())
		{
			mediaPlayer1.setVolume(0.1f, 0.1f);
		}
		if (mediaPlayer2 != null && mediaPlayer2.isPlaying())
		{
			mediaPlayer2.setVolume(0.1f, 0.1f);
		}
		if (mediaPlayer3 != null && mediaPlayer3.isPlaying())
		{
			mediaPlayer3.setVolume(0.1f, 0.1f);
		}
	}
	
	/**
	 * Every player, playing or paused, is stopped, released and nulled. Audio focus is always
	 * abandoned.
	 */
	private synchronized void destroyMP()
	{
		if (mediaPlayer1 != null)
		{
			mediaPlayer1.stop();
			mediaPlayer1.release();
			mediaPlayer1 = null;
		}
		if (mediaPlayer2 != null)
		{
			mediaPlayer2.stop();
			mediaPlayer2.release();
			mediaPlayer2 = null;
		}
		if (mediaPlayer3 != null)
		{
			mediaPlayer3.stop();
			mediaPlayer3.release();
			mediaPlayer3 = null;
		}
		try
		{
			if (audioFocusHelper != null)
			{
				audioFocusHelper.abandonFocus();
			}
		}
		catch(Exception ex)
		{
			Log.w(TAG, "Error releasing audio focus: " + ex.getLocalizedMessage());
		}
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public void onCallStateChange(int state) {
		// Ringing and off-hook both end playback and stop the service; a return to idle does not
		// restart it.
		switch (state) {
        case TelephonyManager.CALL_STATE_RINGING:
        	this.destroyMP();
        	isRunning = false;
        	this.stopSelf();
        	this.cancelNotification();
            break;
        case TelephonyManager.CALL_STATE_OFFHOOK:
        	this.destroyMP();
        	isRunning = false;
        	this.stopSelf();
        	this.cancelNotification();
            break;
        case TelephonyManager.CALL_STATE_IDLE:
            break;
        default:
            break;
    }
	}

	@Override
	public void onAudioFocusChange(int focusChange) {
		 // A permanent loss stops everything, a transient loss pauses, a duckable loss lowers the
		 // volume, and a regain restarts paused players and restores volumes.
		 switch (focusChange) {
		 case AudioManager.AUDIOFOCUS_GAIN:
		            // resume playback
		            Log.i(TAG, "Got audio focus.");
		            unpauseAll();
		            break;
		        case AudioManager.AUDIOFOCUS_LOSS:
		        	 Log.i(TAG, "Lost audio focus, terminating.");
		        	 this.killAll();
		            break;
		        case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
		            Log.i(TAG, "Transient focus loss...");
		            this.pauseAll();
		            break;
		        case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
		            duck();
		            break;
		    }
		
	}
}
