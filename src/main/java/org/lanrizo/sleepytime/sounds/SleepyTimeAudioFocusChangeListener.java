package org.lanrizo.sleepytime.sounds;

/**
 * Listener for changes in audio focus.
 * 
 */
public interface SleepyTimeAudioFocusChangeListener {
  /**
   * Dispatch on audio focus change events.
   * 
   * @param focusChange
   *          Specified level of focus change.
   */
  void onAudioFocusChange(int focusChange);
}
