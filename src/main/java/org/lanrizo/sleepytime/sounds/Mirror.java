package org.lanrizo.sleepytime.sounds;

/**
 * A download server: the base URL of the sound files and its weight in a
 * {@link MirrorGroup}.
 * 
 */
public class Mirror {

  private String url;
  private int weight;

  /**
   * Sole constructor.
   * 
   * @param url
   *          Base URL, ending with "/", to which a remote file name is added.
   * @param weight
   *          Weight of the mirror in its group.
   */
  public Mirror(String url, int weight) {
    this.url = url;
    this.weight = weight;
  }

  public String getUrl() {
    return url;
  }

  public int getWeight() {
    return weight;
  }
}
