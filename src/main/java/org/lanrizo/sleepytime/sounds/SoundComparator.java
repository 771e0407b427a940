/*
 * Orders sounds with enabled ones first, then by String.compareTo on the name within each group; a
 * null on either side compares as equal.
 */
package org.lanrizo.sleepytime.sounds;

import java.util.Comparator;

/**
 * Comparator used to sort a collection of sounds.
 */
public class SoundComparator implements Comparator<SoundFile> {

  @Override
  public int compare(SoundFile object1, SoundFile object2) {
    int result = 0;
    if (object1 != null && object2 != null) {
      if (object1.isEnabled() != object2.isEnabled()) {
        // For example, an enabled sound against a disabled one gives -1, so the enabled sound
        // sorts first.
        result = (object1.isEnabled()) ? -1 : 1;
      } else {
        result = object1.getName().compareTo(object2.getName());
      }
    }
    return result;
  }

}
