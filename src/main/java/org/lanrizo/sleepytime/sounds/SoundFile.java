package org.lanrizo.sleepytime.sounds;

import java.io.Serializable;

/**
 * Representation of sound files available to play.
 * 
 */
public class SoundFile implements Serializable {

  /**
   * Serial version UID.
   */
  private static final long serialVersionUID = -5563384069262764277L;

  /**
   * Log name constant.
   */
  private static final String LOGNAME = SoundFile.class.getSimpleName();

  /**
   * Name of the sound file.
   */
  private String name;

  /**
   * Hash (MD5) of the sound file (used to verify/validate once it's on the SD
   * card)
   */
  private String hash;

  /**
   * Name of the mp3 to download.
   */
  private String remoteFileName;

  /**
   * Default volume (0-100) of this sound when it's launched.
   */
  private int volume;

  /**
   * If the sound is enabled.
   */
  private boolean enabled;

  /**
   * Amount of data downloaded.
   */
  private long amountDownloaded;

  /**
   * Default constructor.
   * 
   * @param name
   *          Name of the sound.
   * @param remoteFileName
   *          Remote file name (including path).
   * @param md5
   *          MD5.
   * @param enabled
   *          If initializing as enabled.
   */
  public SoundFile(String name, String remoteFileName, String md5,
      boolean enabled) {
    // The name has no setter, so it is fixed at construction.
    this.name = name;
    this.setHash(md5);
    this.setRemoteFileName(remoteFileName);
    this.setEnabled(enabled);
    // New sounds start at full volume with nothing downloaded.
    this.setVolume(100);
    this.setAmountDownloaded(0);
  }

  /**
   * Name of the sound file.
   */
  public String getName() {
    return name;
  }

  /**
   * @see #getName()
   */
  @Override
  public String toString() {
    // Returns the name, which is null if the sound was constructed with a null name.
    return getName();
  }

  public void setEnabled(boolean enabled) {
    this.enabled = enabled;
  }

  public boolean isEnabled() {
    return enabled;
  }

  public void setVolume(int volume) {
    // The value is stored as given. The 0-100 range is not enforced here.
    this.volume = volume;
  }

  public int getVolume() {
    return volume;
  }

  public void setRemoteFileName(String remoteFileName) {
    this.remoteFileName = remoteFileName;
  }

  public String getRemoteFileName() {
    return remoteFileName;
  }

  public void setHash(String hash) {
    this.hash = hash;
  }

  public String getHash() {
    return hash;
  }

  public void setAmountDownloaded(long amountDownloaded) {
    this.amountDownloaded = amountDownloaded;
  }

  public long getAmountDownloaded() {
    return amountDownloaded;
  }
}
