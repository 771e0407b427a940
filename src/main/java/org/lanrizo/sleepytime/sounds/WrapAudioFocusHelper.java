package org.lanrizo.sleepytime.sounds;

import android.content.Context;

/**
 * Helper used for calling the audio focus API, which is not present on older
 * API levels; This class tests for the existence of
 * {@code OnAudioFocusChangeListener} to avoid VerifyError.
 * 
 */
public class WrapAudioFocusHelper {

  private AudioFocusHelper audioFocusHelper = null;

  /**
   * Checks to ensure the {@code OnAudioFocusChangeListener} exists.
   */
  public static void checkAvailable() {
  }

  // Feature check to make sure that OnAudioFocusChangeListener
  // is available.
  static {
    try {
      // If the lookup throws, class initialization fails, and this class can't be used afterwards.
      Class.forName("android.media.AudioManager$OnAudioFocusChangeListener");
    } catch (Exception ex) {
      throw new RuntimeException(ex);
    }
  }

  /**
   * Default constructor.
   * 
   * @param ctx
   *          Application's context.
   * @param listener
   *          Change listener for when the focus changes.
   */
  public WrapAudioFocusHelper(Context ctx,
      SleepyTimeAudioFocusChangeListener listener) {
    // All calls go through this instance, so AudioFocusHelper is only loaded once the check above
    // has passed.
    audioFocusHelper = new AudioFocusHelper(ctx, listener);
  }

  /** Shortcut to the audio focus helper's request focus method. */
  public boolean requestFocus() {
    return audioFocusHelper.requestFocus();
  }

  /** Shortcut to the audio focus helper's abandon focus method. */
  public boolean abandonFocus() {
    return audioFocusHelper.abandonFocus();
  }

}
