package org.lanrizo.sleepytime.sounds;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.URL;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.lanrizo.sleepytime.R;
import org.lanrizo.sleepytime.SleepyTimeConstants;
import org.lanrizo.sleepytime.db.SleepyTimeSQLiteOpenHelper;
import org.lanrizo.sleepytime.favs.Favorite;

/**
 * Keeps the sound catalog, the sound files on the SD card and the database of
 * favorites and the last load.
 * 
 */
public class SoundManager {

  private static final String TAG = SoundManager.class.getSimpleName();

  /** Folder of the downloaded sounds on external storage. */
  private static final String SOUND_FOLDER = "SleepyTime";

  /** Download server used when the mirror setting is not given. */
  private static final String DEFAULT_MIRROR = "http://localhost:8000/";

  /** Number of sounds, from the start of the catalog, that the lite version enables. */
  private static final int LITE_SOUNDS = 5;

  /** Each sound's name string and the MD5 of its file on the download server. */
  private static final Object[][] CATALOG = {
      { R.string.sndAC1, "0c52750c0f6b7130be86f32e82228461" },
      { R.string.sndAC2, "7ab7d9de9861b92322a83ff9b418094f" },
      { R.string.sndAirplane1, "d2fba938c0fa9aaa0894663c6c8b2ad4" },
      { R.string.sndBabblingBrook1, "350d189a2e2a5b4ff0fc7712c4de98b5" },
      { R.string.sndBeach1, "961ea802fd251182c3664c2a9ba478e7" },
      { R.string.sndBeach2, "ae6f1ab40d3ee5542a8c3686c42e5a76" },
      { R.string.sndBeach3, "9912bd5fc717a147ed3e339dac2b0166" },
      { R.string.sndBeach4, "f6982f8c500d1958101803e5a9c37d94" },
      { R.string.sndBeach5, "4fb7f89c9952ddbd4d3f3a921ae04152" },
      { R.string.sndBeach6, "2228c437d7de4bc85fedf853c76f065b" },
      { R.string.sndBirds1, "09625bed0221a230da8d1bdfdbfdb1e6" },
      { R.string.sndBirdsInForest1, "5a42d17e28652c2301bed860accbb225" },
      { R.string.sndBoxFan1, "ecd67f8011c83f3eec35a735b6da2f0e" },
      { R.string.sndBrownNoise, "5233756f55167a39b5afed7acc0af1b0" },
      { R.string.sndCampfire1, "ba148f7366fdec3734435f906fa5874d" },
      { R.string.sndCampfire2, "890be5829102bb7f38c70e0c44dec363" },
      { R.string.sndCamping1, "bd1255a55b9a62218a6351dd921d0f9b" },
      { R.string.sndCatPurring1, "b57b65d6f0ebdf9b5894660f27a1fadf" },
      { R.string.sndCeilingFan1, "3834bbd940cce4168852a25dd8f779dd" },
      { R.string.sndCeilingFan2, "d3467bea20c36fb5676f6572938bd922" },
      { R.string.sndCeilingFan3, "63908a0341b63a294599049444455605" },
      { R.string.sndCicadas1, "af5388a6542adcefc6344fda34a47172" },
      { R.string.sndClothesDryer1, "944a8e88cf30d703834d5db3f0f72fe3" },
      { R.string.sndCrickets1, "7e664acf74ac131d45e37ff97706df08" },
      { R.string.sndCrickets2, "fcb431e80f00b790ccdc3c6bbb2e00de" },
      { R.string.sndDistantThunder1, "252f079ab8be148ad82aba169194733a" },
      { R.string.sndDistantThunder2, "fb7cb9892dbe17ab2cd9090ada9cf93e" },
      { R.string.sndDistantTrain1, "69f7adf6b512a52acfd5e68fed360fac" },
      { R.string.sndDriving1, "b4148696913c8a5f34ab0b8a27d87a79" },
      { R.string.sndDolphins1, "f05f0cd9690936f0d11b46d6295b5482" },
      { R.string.sndEarlyMorningBirds1, "61fef1d1f6a0dc8f2512dd98f725d2a9" },
      { R.string.sndFarmHouse1, "4dcda3ec3e3223ecb56e59680d0aec61" },
      { R.string.sndFishTank1, "2245e2fce4cf01d45686c6b06478c64a" },
      { R.string.sndFountain1, "c0363b819c4045db261e150827ee67ea" },
      { R.string.sndFrogs1, "64a5e20eae8dfcaa1a580e76051b4488" },
      { R.string.sndFrogs2, "d7299d944720a02e1c7e28e92d8b88e4" },
      { R.string.sndHairDryer1, "3cf14cd039d3668593dab8be598d6d6f" },
      { R.string.sndHeartbeat1, "1bea2877324024d7dae8a48977b5bc35" },
      { R.string.sndHeartbeat2, "29433c54f140a613208c14e6bcb1b95d" },
      { R.string.sndHighway1, "ad81ca45fd05db263b1c152ec6091cb5" },
      { R.string.sndHighway2, "11423f89202cde447dd2e25287e39b1e" },
      { R.string.sndMetronome1, "74f1e71c29d32ecc4cbca8d9c3018ea4" },
      { R.string.sndMicrowave1, "d625889b7ede9294e8bfbfbe24828fd4" },
      { R.string.sndOldClock1, "ac4b76ba06c8a5d0246c7e36c6017316" },
      { R.string.sndOldClock2, "aee11d74f9dd08d195a8271fb567b915" },
      { R.string.sndOwls1, "f7d439ea9da256277349e15220778890" },
      { R.string.sndPinkNoise1, "d0a7321a31d66b013a008c156517346b" },
      { R.string.sndRadioStatic1, "5da9353290fdd11688b810b2727e4920" },
      { R.string.sndRain1, "6bceecd79807ab8e871f2b66a1640073" },
      { R.string.sndRain2, "8973591c154fb9ea886ea1b5ea2befb1" },
      { R.string.sndRain3, "db1453acb0145ac36ac6d58f8dceb42e" },
      { R.string.sndRainyDrive1, "feada64cfc63b39f1eab57df3d9e4250" },
      { R.string.sndRainOnATent1, "dab52c8c981e80c4335baa15fd0ca6a8" },
      { R.string.sndRainOnATinRoof1, "2fa25ecda026ac275d5bd38b2bfa28d9" },
      { R.string.sndRiver1, "32284ab2b1a24696910d4301339eed90" },
      { R.string.sndShower1, "36cdea44e56d401cec90c1d013859e2d" },
      { R.string.sndSnoring1, "4d41eb81d7bc27dd23d5f1687269e7d1" },
      { R.string.sndSprinkler1, "1a7347616cf400c06b3a56ab2e1d320a" },
      { R.string.sndThunderStorm1, "576a98e9d7d6d06f7c38086fc4615730" },
      { R.string.sndThunderStorm2, "aa405c64ee00a525d8c52dffeec6e204" },
      { R.string.sndTrain1, "919377921e3c686a3bb2947926390ab6" },
      { R.string.sndTrain2, "9608ebff8eeb507bd8e5b9464e9b43cc" },
      { R.string.sndTruckEngine1, "e2bf19357d896d11f3d2cba7207c0d58" },
      { R.string.sndTyping1, "d530e487ec4b183dd18ee9d012af0614" },
      { R.string.sndUnderWater1, "33dd2de14cbbc783211980a2b0609d9d" },
      { R.string.sndUnderWater2, "da9ffb92c1603e887fa356d461630567" },
      { R.string.sndUrbanNoise1, "366fe433323b7fbd587b318d8136e318" },
      { R.string.sndVacuumCleaner1, "13d9e52b5e8e5597d3fe7f2fc0df1496" },
      { R.string.sndVacuumCleaner2, "229300608b50e95e19b67e5fb3c61911" },
      { R.string.sndWasherandDryer1, "c5e78c3ca8c4a365e51dce19bbe8e783" },
      { R.string.sndWaterfall1, "2c38f7eccfe5eec31a0283ffc7330dd2" },
      { R.string.sndWhale1, "bae4c87c9b0569212f7d7d7660a459a9" },
      { R.string.sndWhiteNoise1, "7e51725e68afc63b6034d961b504bc73" },
      { R.string.sndWind1, "f40399be9baa131d6b54779b9aeba187" },
      { R.string.sndWind2, "60a4f59911c66aec28ef62344885c42d" },
      { R.string.sndWindChimes1, "9500602483143d74c864d65c5358c874" },
      { R.string.sndWindChimes2, "996e2055414aadc49503ac4f8f17993d" },
      { R.string.sndWindChimes3, "22989e752e13c3c686f603676ac7f3cb" },
      { R.string.sndWindChimes4, "cd10d5feeb252da11cc2ffc7ae46a1bb" },
      { R.string.sndRowBoat1, "dfdf928a160f4cc20b18fccfbf9a5df2" },
      { R.string.sndThunderStorm3, "9f5b2981a84f7c6148ff4a63825da994" },
  };

  /** Sound and volume columns of slots 1 to 3, the same in favorites and lastload. */
  private static final String[] SOUND_COLUMNS = { SleepyTimeConstants.DB_TABLE_FAVORITES_SOUND1,
      SleepyTimeConstants.DB_TABLE_FAVORITES_SOUND2, SleepyTimeConstants.DB_TABLE_FAVORITES_SOUND3 };
  private static final String[] VOLUME_COLUMNS = { SleepyTimeConstants.DB_TABLE_FAVORITES_VOLUME1,
      SleepyTimeConstants.DB_TABLE_FAVORITES_VOLUME2, SleepyTimeConstants.DB_TABLE_FAVORITES_VOLUME3 };

  private SoundCollection sounds;
  private SleepyTimeSQLiteOpenHelper dbHelper;

  /**
   * Storage, file and download members only: no catalog and no database.
   */
  public SoundManager() {
  }

  /**
   * Builds the catalog. The remote file name is the name string's resource name
   * without "snd", lower-cased, e.g. sndBabblingBrook1 gives babblingbrook1.mp3.
   * 
   * @param ctx
   *          Android context.
   * @param isLite
   *          If the lite version is running; it enables only the first sounds.
   */
  public SoundManager(Context ctx, boolean isLite) {
    dbHelper = new SleepyTimeSQLiteOpenHelper(ctx);
    sounds = new SoundCollection();
    for (int i = 0; i < CATALOG.length; i++) {
      int id = (Integer) CATALOG[i][0];
      String remote = ctx.getResources().getResourceEntryName(id).substring(3)
          .toLowerCase(Locale.US) + ".mp3";
      sounds.add(new SoundFile(ctx.getString(id), remote, (String) CATALOG[i][1],
          !isLite || i < LITE_SOUNDS));
    }
    sounds.sort();
  }

  public SoundCollection getSounds() {
    return sounds;
  }

  /**
   * Closes the database; the next database call opens it again.
   */
  public void close() {
    if (dbHelper != null) {
      dbHelper.close();
    }
  }

  /**
   * @return true when external storage is mounted.
   */
  public boolean isStorageReady() {
    return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
  }

  /**
   * @return the sound's file in the app's folder on external storage.
   */
  public File getLocalFile(SoundFile s) {
    return new File(new File(Environment.getExternalStorageDirectory(), SOUND_FOLDER),
        s.getRemoteFileName());
  }

  public boolean isFileDownloaded(SoundFile s) {
    return getLocalFile(s).isFile();
  }

  /**
   * Downloads the sound from a mirror of the mirror setting. The file is kept
   * only when its MD5 matches the sound's hash.
   * 
   * @return true on success; false, with no file left, on any failure.
   */
  public boolean downloadSound(SoundFile s) {
    File file = getLocalFile(s);
    File part = new File(file.getPath() + ".part");
    MirrorGroup mirrors = new MirrorGroup();
    mirrors.addMirror(new Mirror(System.getProperty(SleepyTimeConstants.KEY_MIRROR,
        DEFAULT_MIRROR), 1));
    try {
      file.getParentFile().mkdirs();
      URL url = new URL(mirrors.getRandomMirror().getUrl() + s.getRemoteFileName());
      MessageDigest md5 = MessageDigest.getInstance("MD5");
      long bytes = 0;
      try (InputStream in = url.openStream(); OutputStream out = new FileOutputStream(part)) {
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; bytes += n) {
          out.write(buffer, 0, n);
          md5.update(buffer, 0, n);
        }
      }
      s.setAmountDownloaded(bytes);
      if (String.format("%032x", new BigInteger(1, md5.digest())).equalsIgnoreCase(s.getHash())
          && part.renameTo(file)) {
        return true;
      }
      Log.w(TAG, "MD5 mismatch: " + s.getRemoteFileName());
    } catch (Exception e) {
      Log.w(TAG, "Download failed: " + s.getRemoteFileName() + ": " + e);
    }
    part.delete();
    return false;
  }

  /**
   * Deletes the sound's file from the SD card.
   * 
   * @return true when the file was deleted.
   */
  public boolean removeSound(SoundFile s) throws IOException, SleepyTimeManagerException {
    return getLocalFile(s).delete();
  }

  /**
   * @return the last load, or null when none was saved.
   */
  public Favorite getLastLoad() {
    Cursor c = dbHelper.getReadableDatabase().query(SleepyTimeConstants.DB_TABLE_LASTLOAD,
        null, null, null, null, null, null);
    try {
      return c.moveToFirst() ? readFavorite(c) : null;
    } finally {
      c.close();
    }
  }

  /**
   * Replaces the last load with the given favorite.
   */
  public void saveLastLoadData(Favorite favorite) {
    ContentValues values = toValues(favorite);
    values.put(SleepyTimeConstants.DB_TABLE_LASTLOAD_DISPLAY_VOLUMES,
        favorite.isVolumesShowing() ? 1 : 0);
    SQLiteDatabase db = dbHelper.getWritableDatabase();
    db.beginTransaction();
    try {
      db.delete(SleepyTimeConstants.DB_TABLE_LASTLOAD, null, null);
      db.insert(SleepyTimeConstants.DB_TABLE_LASTLOAD, null, values);
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
  }

  /**
   * @return every favorite, by name.
   */
  public List<Favorite> getAllFavorites() throws SleepyTimeManagerException {
    List<Favorite> favorites = new ArrayList<Favorite>();
    try {
      Cursor c = dbHelper.getReadableDatabase().query(SleepyTimeConstants.DB_TABLE_FAVORITES,
          null, null, null, null, null, SleepyTimeConstants.DB_TABLE_FAVORITES_NAME);
      try {
        while (c.moveToNext()) {
          favorites.add(readFavorite(c));
        }
      } finally {
        c.close();
      }
    } catch (SQLException e) {
      throw new SleepyTimeManagerException(e.getLocalizedMessage());
    }
    return favorites;
  }

  /**
   * Stores a new favorite.
   * 
   * @throws SleepyTimeManagerException
   *           when the name is taken or the database fails.
   */
  public boolean addFavorite(Favorite favorite) throws SleepyTimeManagerException {
    try {
      return dbHelper.getWritableDatabase().insertOrThrow(
          SleepyTimeConstants.DB_TABLE_FAVORITES, null, toValues(favorite)) != -1;
    } catch (SQLiteConstraintException e) {
      throw new SleepyTimeManagerException("A favorite named \"" + favorite.getFavoriteName()
          + "\" already exists.");
    } catch (SQLException e) {
      throw new SleepyTimeManagerException(e.getLocalizedMessage());
    }
  }

  /**
   * Replaces the stored favorite of the same name.
   * 
   * @return false when no favorite has that name.
   */
  public boolean overwriteFavorite(Favorite favorite) throws SleepyTimeManagerException {
    try {
      return dbHelper.getWritableDatabase().update(SleepyTimeConstants.DB_TABLE_FAVORITES,
          toValues(favorite), SleepyTimeConstants.DB_TABLE_FAVORITES_NAME + " = ?",
          new String[] { favorite.getFavoriteName() }) > 0;
    } catch (SQLException e) {
      throw new SleepyTimeManagerException(e.getLocalizedMessage());
    }
  }

  /**
   * @return false when no favorite has that name.
   */
  public boolean deleteFavoriteByName(String name) throws SleepyTimeManagerException {
    try {
      return dbHelper.getWritableDatabase().delete(SleepyTimeConstants.DB_TABLE_FAVORITES,
          SleepyTimeConstants.DB_TABLE_FAVORITES_NAME + " = ?", new String[] { name }) > 0;
    } catch (SQLException e) {
      throw new SleepyTimeManagerException(e.getLocalizedMessage());
    }
  }

  /**
   * Columns shared by favorites and lastload; an empty slot stores no sound.
   */
  private ContentValues toValues(Favorite favorite) {
    ContentValues values = new ContentValues();
    values.put(SleepyTimeConstants.DB_TABLE_FAVORITES_NAME, favorite.getFavoriteName());
    values.put(SleepyTimeConstants.DB_TABLE_FAVORITES_TIME, favorite.getSleeptime());
    for (int i = 0; i < 3; i++) {
      SoundFile s = i < favorite.getSoundFiles().size() ? favorite.getSoundFiles().get(i) : null;
      values.put(SOUND_COLUMNS[i], s == null ? null : s.getName());
      values.put(VOLUME_COLUMNS[i], s == null ? null : s.getVolume());
    }
    return values;
  }

  /**
   * Reads a favorite back with its three slots at indexes 0 to 2, null where
   * empty; each sound is a copy of the catalog's sound carrying the stored volume.
   */
  private Favorite readFavorite(Cursor c) {
    Favorite favorite = new Favorite();
    favorite.setFavoriteName(c.getString(c.getColumnIndex(SleepyTimeConstants.DB_TABLE_FAVORITES_NAME)));
    favorite.setSleeptime(c.getLong(c.getColumnIndex(SleepyTimeConstants.DB_TABLE_FAVORITES_TIME)));
    for (int i = 0; i < 3; i++) {
      SoundFile s = sounds.getSoundByName(c.getString(c.getColumnIndex(SOUND_COLUMNS[i])));
      SoundFile copy = null;
      if (s != null) {
        copy = new SoundFile(s.getName(), s.getRemoteFileName(), s.getHash(), s.isEnabled());
        copy.setVolume(c.getInt(c.getColumnIndex(VOLUME_COLUMNS[i])));
      }
      favorite.getSoundFiles().add(copy);
    }
    return favorite;
  }
}
