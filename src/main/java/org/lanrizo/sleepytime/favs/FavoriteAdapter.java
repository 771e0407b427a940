/*
 * Renders each Favorite into a row view inflated from the given layout, filling in its name, sleep
 * time and comma-joined sound names. Rows read the same list object passed to the constructor, so
 * getCount and getView follow changes made to that list. A positive sleep time shows as a
 * formatted duration. The two RunTimeEntry markers show the continuous or invalid text instead.
 */
package org.lanrizo.sleepytime.favs;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import org.lanrizo.sleepytime.R;
import org.lanrizo.sleepytime.util.RunTimeEntry;
import org.lanrizo.sleepytime.util.TimeUtils;

/**
 * Adapter class used to display favorite(s) in a list with an associated view.
 * 
 */
public class FavoriteAdapter extends ArrayAdapter<Favorite> {

  private static final String TAG = FavoriteAdapter.class.getSimpleName();

  private int resourceId;
  private List<Favorite> favorites;
  private Context context;

  /**
   * Sole constructor.
   * 
   * @param context
   *          Android Context.
   * @param textViewResourceId
   *          View to use.
   * @param favorites
   *          List of favorites to display.
   */
  public FavoriteAdapter(Context context, int textViewResourceId,
      List<Favorite> favorites) {
    super(context, textViewResourceId, favorites);
    this.resourceId = textViewResourceId;
    this.favorites = favorites;
    this.context = context;

  }

  @Override
  public int getCount() {
    return this.favorites.size();
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    View v = convertView;
    // A recycled convertView is reused as is; a new row is inflated from resourceId only when none
    // is given.
    if (v == null) {
      LayoutInflater vi = (LayoutInflater) getContext().getSystemService(
          Context.LAYOUT_INFLATER_SERVICE);
      v = vi.inflate(this.resourceId, null);
    }

    try {
      Favorite f = this.favorites.get(position);
      if (f != null) {
        ((TextView) v.findViewById(R.id.txtEntryFavName)).setText(f
            .getFavoriteName());
        // Only positive values and the two markers set the time text; any other value leaves that
        // view's text untouched.
        if (f.getSleeptime() > 0) {
          ((TextView) v.findViewById(R.id.txtEntryFavTime)).setText(TimeUtils
              .longToTime(f.getSleeptime()));
        } else if (f.getSleeptime() == RunTimeEntry.INFINITE_ENTRY) {
          ((TextView) v.findViewById(R.id.txtEntryFavTime))
              .setText(this.context.getText(R.string.uiTimeCont));
        } else if (f.getSleeptime() == RunTimeEntry.INVALID_ENTRY) {
          ((TextView) v.findViewById(R.id.txtEntryFavTime))
              .setText(this.context.getText(R.string.uiTimeInvalid));
        }

        ((TextView) v.findViewById(R.id.txtEntryFavSounds)).setText(f
            .getIncludedSounds());
      }
    } catch (Exception e) {
      // Any failure while binding, such as a position outside the list or a missing view id, is
      // logged and the row is still returned.
      Log.w(TAG, e.getLocalizedMessage());
    }

    return v;
  }

}
