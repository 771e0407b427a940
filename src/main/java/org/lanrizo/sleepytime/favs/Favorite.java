package org.lanrizo.sleepytime.favs;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.lanrizo.sleepytime.sounds.SoundFile;
import org.lanrizo.sleepytime.util.RunTimeEntry;

/**
 * Wrapper class around the concept of and existing/stored "Favorite" (a set of
 * sounds and a sleep time).
 * 
 */
public class Favorite implements Serializable {

  /** Serial version. */
  private static final long serialVersionUID = 6810680669040379563L;

  /** The name of the favorite. */
  private String favoriteName;

  /** The sounds saved to the favorite. */
  private List<SoundFile> soundFiles = new ArrayList<SoundFile>();

  /** If the volume controls are showing. */
  private boolean volumesShowing = false;

  /** The sleep time of the favorite. */
  private long sleeptime = RunTimeEntry.INVALID_ENTRY;

  /** Gets the name of the favorite. */
  public String getFavoriteName() {
    return favoriteName;
  }

  /** Sets the name of the favorite. */
  public void setFavoriteName(String favoriteName) {
    this.favoriteName = favoriteName;
  }

  /** Gets the sound files from the favorite. */
  public List<SoundFile> getSoundFiles() {
    // Returns the live list, not a copy. Adding to it changes this favorite.
    return soundFiles;
  }

  /** Gets the sleepytime from the favorite. */
  public long getSleeptime() {
    return sleeptime;
  }

  /** Sets the sleepytime on the favorite. */
  public void setSleeptime(long sleeptime) {
    this.sleeptime = sleeptime;
  }

  /** Gets a String representation of the sound files stored in a favorite. */
  public String getIncludedSounds() {
    // Joins the names with ", " and skips null entries. For example, sounds A, null and B give "A,
    // B". An empty or null list gives "".
    StringBuilder sb = new StringBuilder();
    if (soundFiles != null) {
      boolean firstSound = true;
      for (SoundFile f : soundFiles) {
        if (f != null) {
          if (firstSound) {
            firstSound = false;
          } else {
            sb.append(", ");
          }
          sb.append(f.getName());
        }
      }
    }
    return sb.toString();
  }

  /**
   * If the volume controls are showing in the Favorite UI, this should be set
   * so we can restore them after we view/launch.
   */
  public boolean isVolumesShowing() {
    return volumesShowing;
  }

  /**
   * If the volume controls are showing in the Favorite UI, this should be set
   * so we can restore them after we view/launch.
   */
  public void setVolumesShowing(boolean volumesShowing) {
    this.volumesShowing = volumesShowing;
  }
}
