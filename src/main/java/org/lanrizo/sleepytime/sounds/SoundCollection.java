package org.lanrizo.sleepytime.sounds;

import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Container for grouping sounds.
 * 
 */
public class SoundCollection {

  private static final String TAG = SoundCollection.class.getSimpleName();

  /**
   * Holds sounds in insertion order until sort() is called.
   */
  private List<SoundFile> sounds = new ArrayList<SoundFile>();

  /**
   * Default constructor.
   */
  public SoundCollection() {
  }

  /**
   * Adds a sound to the collection.
   * 
   * @param s
   *          Sound to add to the collection.
   */
  public void add(SoundFile s) {
    sounds.add(s);
  }

  /**
   * Sorts the sound collection.
   */
  public void sort() {
    // Enabled sounds come before disabled ones, and each group is sorted by name.
    Collections.sort(sounds, new SoundComparator());
  }

  /**
   * @return the number of sounds in the collection.
   */
  public int getSize() {
    return getSounds().length;
  }

  /**
   * Gets a sound by ID.
   * 
   * @param id
   *          Index of the sound from 1..[SOUND_COUNT].
   * @return sound, or null if not found.
   */
  public SoundFile getSoundById(int id) {
    // IDs are 1-based, so id 1 maps to index 0. An id below 1 or above the size returns null.
    int index = id - 1;
    return ((id <= sounds.size()) && (id >= 1)) ? sounds.get(index) : null;
  }

  /**
   * Gets a sound by name.
   * 
   * @param name
   *          Name of the sound.
   * @return sound, or null if not found.
   */
  public SoundFile getSoundByName(String name) {
    SoundFile sf = null;
    for (Iterator<SoundFile> iterator = sounds.iterator(); iterator.hasNext();) {
      sf = iterator.next();
      // Matches ignoring case and returns the first hit. Null entries are skipped.
      if (sf != null && sf.getName().equalsIgnoreCase(name)) {
        break;
      } else {
        sf = null;
      }
    }
    return sf;
  }

  /**
   * Removes the files from SD cache for this collection.
   * 
   * @return always {@code true}.
   */
  public boolean removeCachedFiles() {
    boolean success = true;
    SoundManager soundManager = new SoundManager();
    // A failure on one sound is logged and the loop moves on to the rest.
    for (int i = 0; i < sounds.size(); i++) {
      SoundFile s = sounds.get(i);
      if (s != null) {
        try {
          if (!soundManager.removeSound(s)) {
            Log.d("err", "unable to remove : " + s.getName());
          }
        } catch (IOException ioex) {
          Log.w(TAG, ioex.getLocalizedMessage());
        } catch (SleepyTimeManagerException stmex) {
          Log.w(TAG, stmex.getLocalizedMessage());
        }
      }
    }
    return success;
  }

  /**
   * Returns the backing list, so changes to it change the collection.
   */
  public List<SoundFile> getSoundsAsList() {
    return sounds;
  }

  /**
   * Gets the sounds in the collection as an array.
   * 
   * @return sounds.
   */
  public SoundFile[] getSounds() {
    return sounds.toArray(new SoundFile[sounds.size()]);
  }

}
