package org.lanrizo.sleepytime.sounds;

/**
 * Extension of exceptions that can happen in SleepyTime.
 * 
 */
public class SleepyTimeManagerException extends Exception {

  /** Serial version ID. */
  private static final long serialVersionUID = -5342696106213002822L;

  /**
   * Sole constructor.
   * 
   * @param msg
   *          Message as to what happened.
   */
  public SleepyTimeManagerException(String msg) {
    // Checked exception that carries only a message, with no cause.
    super(msg);
  }

}
