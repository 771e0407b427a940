/*
 * Creates and migrates the app's SQLite database through the platform open helper. A fresh install
 * runs the same stepwise migration loop as an upgrade, starting from version 0. Each schema step
 * therefore lives in one place and applies in order up to DATABASE_VERSION. Version 0 to 1 builds
 * a favorites table with a unique index on name, and a lastload table with the same columns plus
 * displayvolumes.
 */
package org.lanrizo.sleepytime.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * Wrapper class for opening/creating/upgrading/querying database(s).
 * 
 */
public class SleepyTimeSQLiteOpenHelper extends SQLiteOpenHelper {

  public static final String TAG = SleepyTimeSQLiteOpenHelper.class
      .getSimpleName();

  private static final String DATABASE_NAME = "SleepyTime";
  /**
   * Raising this makes the platform call onUpgrade with the stored and new versions, so the loop
   * needs a matching step.
   */
  private static final int DATABASE_VERSION = 1;

  public SleepyTimeSQLiteOpenHelper(Context c) {
    super(c, DATABASE_NAME, null, DATABASE_VERSION);
  }

  @Override
  public void onCreate(SQLiteDatabase db) {
    Log.i(TAG, "Creating database.");
    // Starting from 0 means new installs run every migration step in the same order as upgraded
    // ones.
    onUpgrade(db, 0, DATABASE_VERSION);
  }

  @Override
  public void onUpgrade(SQLiteDatabase db, int from, int to) {
    // Each pass applies one step from curVer to curVer+1; going from 0 to 1 runs only the curVer 0
    // branch.
    for (int curVer = from; curVer < to; curVer++) {
      if (curVer == 0) {
        doVer0to1(db);
      }
    }
  }

  /**
   * Executes DDL/DML statements required to get from version 0 to version 1.
   */
  private void doVer0to1(SQLiteDatabase db) {
    if (db != null) {
      Log.i(TAG, "Creating table: favorites");
      db.execSQL("CREATE TABLE favorites ( "
          + "_id INTEGER PRIMARY KEY AUTOINCREMENT, " + "name TEXT, "
          + "sound1 TEXT, " + "sound2 TEXT, " + "sound3 TEXT, "
          + "volume1 INTEGER, " + "volume2 INTEGER, " + "volume3 INTEGER, "
          + "rate1 INTEGER, " + "rate2 INTEGER, " + "rate3 INTEGER, "
          + "sleeptime INTEGER " + ");");

      Log.i(TAG, "Creating table: lastload");
      db.execSQL("CREATE TABLE lastload ( "
          + "_id INTEGER PRIMARY KEY AUTOINCREMENT, " + "name TEXT, "
          + "sound1 TEXT, " + "sound2 TEXT, " + "sound3 TEXT, "
          + "volume1 INTEGER, " + "volume2 INTEGER, " + "volume3 INTEGER, "
          + "rate1 INTEGER, " + "rate2 INTEGER, " + "rate3 INTEGER, "
          + "sleeptime INTEGER, " + "displayvolumes INTEGER " + ");");

      Log.i(TAG, "Creating table index(es): favorites");
      // A second favorite with an existing name fails to insert because of this index.
      db.execSQL("CREATE UNIQUE INDEX IDXFAVNAME ON favorites ( name );");
    }
  }

}
