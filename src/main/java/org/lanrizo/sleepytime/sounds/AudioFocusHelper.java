package org.lanrizo.sleepytime.sounds;

import android.content.Context;
import android.media.AudioManager;
import android.util.Log;

/**
 * Helper used for calling the audio focus API, which is not present on older
 * API levels.
 * 
 */
public class AudioFocusHelper implements AudioManager.OnAudioFocusChangeListener {

  private static final String TAG = AudioFocusHelper.class.getSimpleName();

  private AudioManager audioManager;
  private SleepyTimeAudioFocusChangeListener listener;

  /**
   * Sole constructor.
   */
  public AudioFocusHelper(Context ctx,
      SleepyTimeAudioFocusChangeListener listener) {
    audioManager = (AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE);
    this.listener = listener;
  }

  /**
   * Requests audio focus from the manager.
   */
  public boolean requestFocus() {
    Log.i(TAG, "Requesting audio focus.");
    // True only when focus is granted. The request is for long-term gain on the music stream.
    return AudioManager.AUDIOFOCUS_REQUEST_GRANTED == audioManager
        .requestAudioFocus(this, AudioManager.STREAM_MUSIC,
            AudioManager.AUDIOFOCUS_GAIN);
  }

  /**
   * Abandons audio focus from the manager.
   */
  public boolean abandonFocus() {
    Log.i(TAG, "Releasing audio focus.");
    // Passes this same instance, which is the listener registered by requestFocus.
    return AudioManager.AUDIOFOCUS_REQUEST_GRANTED == audioManager
        .abandonAudioFocus(this);
  }

  @Override
  public void onAudioFocusChange(int focusChange) {
    // With no listener, focus changes are dropped.
    if (listener != null) {
      listener.onAudioFocusChange(focusChange);
    }
  }
}
