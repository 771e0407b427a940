/*
 * Keeps, in serializable form, which favorites dialog is open and the two favorites those dialogs
 * act on. Each dialog setter first clears all five flags, so at most one flag is true at a time.
 * Setting any flag to false closes every dialog. The two favorite fields are separate from the
 * flags and are not reset when dialogs close.
 */
package org.lanrizo.sleepytime.favs;

import java.io.Serializable;

/**
 * State of the favorites screen: which dialog is open and the favorites it works on.
 * 
 */
public class FavoritesApplicationState implements Serializable {

  /** Serial version. */
  private static final long serialVersionUID = -3631187342603553883L;

  /**
   * Dialog flags; the setters below keep at most one of them true.
   */
  private boolean dlgSelectFavName;
  private boolean dlgEnterFavName;
  private boolean dlgReplaceFavorite;
  private boolean dlgAction;
  private boolean dlgRemoveFavorite;

  /** The main screen's current mix, to be saved as a favorite. */
  private Favorite favoriteToAdd;

  /** The favorite tapped in the list, to load or delete. */
  private Favorite favoriteWorking;

  /** Default constructor. */
  public FavoritesApplicationState() {
    // Each of the following setters clears all flags again, so the constructor leaves every dialog
    // closed.
    setFavoriteToAdd(null);
    setFavoriteWorking(null);
    setDlgSelectFavName(false);
    setDlgEnterFavName(false);
    setDlgReplaceFavorite(false);
    setDlgAction(false);
    setDlgRemoveFavorite(false);
  }

  /**
   * Closes every dialog at once; each dialog setter calls this before raising its own flag.
   */
  public void clearAllDialogs() {
    dlgSelectFavName = false;
    dlgEnterFavName = false;
    dlgReplaceFavorite = false;
    dlgAction = false;
    dlgRemoveFavorite = false;
  }

  public boolean isDlgReplaceFavorite() {
    return dlgReplaceFavorite;
  }

  public void setDlgReplaceFavorite(boolean dlgReplaceFavorite) {
    // Because flags are cleared first, opening this dialog replaces whichever dialog was open
    // before.
    clearAllDialogs();
    this.dlgReplaceFavorite = dlgReplaceFavorite;
  }

  public boolean isDlgSelectFavName() {
    return dlgSelectFavName;
  }

  public void setDlgSelectFavName(boolean dlgSelectFavName) {
    clearAllDialogs();
    this.dlgSelectFavName = dlgSelectFavName;
  }

  public boolean isDlgAction() {
    return dlgAction;
  }

  public void setDlgAction(boolean dlgAction) {
    clearAllDialogs();
    this.dlgAction = dlgAction;
  }

  public boolean isDlgEnterFavName() {
    return dlgEnterFavName;
  }

  public void setDlgEnterFavName(boolean dlgEnterFavName) {
    clearAllDialogs();
    this.dlgEnterFavName = dlgEnterFavName;
  }

  public boolean isDlgRemoveFavorite() {
    return dlgRemoveFavorite;
  }

  public void setDlgRemoveFavorite(boolean dlgRemoveFavorite) {
    clearAllDialogs();
    this.dlgRemoveFavorite = dlgRemoveFavorite;
  }

  public Favorite getFavoriteToAdd() {
    return favoriteToAdd;
  }

  public void setFavoriteToAdd(Favorite favoriteToAdd) {
    this.favoriteToAdd = favoriteToAdd;
  }

  public Favorite getFavoriteWorking() {
    return favoriteWorking;
  }

  public void setFavoriteWorking(Favorite favoriteWorking) {
    this.favoriteWorking = favoriteWorking;
  }
}
