package org.lanrizo.sleepytime.sounds;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * "Mirror" group, distributed by a weighted random semantic.
 * 
 * @see Mirror
 */
public class MirrorGroup {
  private List<Mirror> mirrors = new ArrayList<Mirror>();

  /**
   * Adds a mirror to the group. This item will be weighted according to what
   * was specified in the {@link Mirror#getWeight()}.
   * 
   * @param m
   *          Mirror to add.
   */
  public void addMirror(Mirror m) {
    // A weight of n adds n references, so picking is proportional. Weights 1 and 3 give 25% and
    // 75%. A null mirror or a weight of 0 or less is ignored.
    if (m != null && m.getWeight() > 0) {
      for (int i = 0; (i < m.getWeight()); i++) {
        mirrors.add(m);
      }
    }
  }

  /**
   * Gets a random weighted Mirror from the group.
   * 
   * @return random weighted mirror, or {@code null} if unable to generate.
   */
  public Mirror getRandomMirror() {
    return (mirrors.size() > 0) ? mirrors.get(new Random().nextInt(mirrors
        .size())) : null;
  }
}
