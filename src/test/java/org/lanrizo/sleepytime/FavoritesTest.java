/*
 * Checks the favourites flow end to end: favorites stored straight through a SoundManager appear
 * in FavsView's list, and the add, overwrite, load and delete dialogs change what getAllFavorites
 * reads back. setUp registers the service binder and builds the main screen; the SoundManager
 * built on its context lets tests seed and inspect the database directly. FavsView is built from
 * the intent the main screen started for a result, and the load test hands its result back by
 * hand. Other tests check that the main screen's mix survives leaving, restarting and rotation.
 */
package org.lanrizo.sleepytime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lanrizo.sleepytime.favs.Favorite;
import org.lanrizo.sleepytime.sounds.SleepyTimeManagerException;
import org.lanrizo.sleepytime.sounds.SoundFile;
import org.lanrizo.sleepytime.sounds.SoundManager;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class FavoritesTest {

	private ActivityController<SleepyTime> mainController;
	private SleepyTime main;
	private SoundManager sounds;

	@Before
	public void setUp() {
		Device.provideService();
		mainController = Robolectric.buildActivity(SleepyTime.class).setup();
		main = mainController.get();
		// false enables every catalog sound.
		sounds = new SoundManager(main, false);
	}

	/** A favorite of the catalog's sounds by name (null for an empty slot), at the given volume. */
	private Favorite favorite(String name, long sleeptime, int volume, String... slots) {
		Favorite favorite = new Favorite();
		favorite.setFavoriteName(name);
		favorite.setSleeptime(sleeptime);
		for (String slot : slots) {
			// Each sound is this manager's catalog object, so setVolume changes that shared entry;
			// a null slot stays null so later slots keep their index.
			SoundFile s = slot == null ? null : sounds.getSounds().getSoundByName(slot);
			if (s != null) {
				s.setVolume(volume);
			}
			favorite.getSoundFiles().add(s);
		}
		return favorite;
	}

	/** Presses the favourites button and opens the screen it asks for. */
	private ActivityController<FavsView> openFavorites() {
		main.findViewById(R.id.imgFav).performClick();
		// Peeking leaves the request queued, so the load test can still take it afterwards to
		// return the result.
		IntentForResult request = shadowOf(main).peekNextStartedActivityForResult();
		assertEquals(FavsView.class.getName(), request.intent.getComponent().getClassName());
		// Robolectric does not launch the started activity itself, so it is built here from the
		// same intent.
		return Robolectric.buildActivity(FavsView.class, request.intent).setup();
	}

	private static AlertDialog dialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static void press(int button) {
		dialog().getButton(button).performClick();
		// Idling runs the work the click posted, such as showing the next dialog.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	private void chooseMix() {
		// One click shows slot two for the second sound.
		main.findViewById(R.id.imgAdd).performClick();
		Device.select(main, R.id.spinSound1, "Rain 1");
		Device.select(main, R.id.spinSound2, "Owls 1");
		Device.select(main, R.id.Spinner02, main.getString(R.string.uiTime15m));
	}

	/** Chooses a mix, opens the favourites with it and presses the add button. */
	private FavsView addTheChosenMix() {
		chooseMix();
		FavsView favs = openFavorites().get();
		favs.findViewById(R.id.btnAddFav).performClick();
		return favs;
	}

	@Test
	public void theListShowsEachFavoritesNameDurationAndSounds() throws Exception {
		// 15 * 60 * 1000 is 900000 ms, shown as 00:15:00; -1 and -2 give the continuous and
		// invalid labels.
		sounds.addFavorite(favorite("Night", 15 * 60 * 1000, 100, "Rain 1", null, "Owls 1"));
		sounds.addFavorite(favorite("Nap", -1, 100, "Beach 1"));
		sounds.addFavorite(favorite("Later", -2, 100, "Beach 1"));

		ListView list = openFavorites().get().findViewById(R.id.lvFavorites);
		assertEquals(3, list.getCount());
		// Positions follow name order, Later, Nap, Night, so Night is at 2.
		View night = list.getAdapter().getView(2, null, list);
		assertEquals("Night", text(night, R.id.txtEntryFavName));
		assertEquals("00:15:00", text(night, R.id.txtEntryFavTime));
		// The empty middle slot adds nothing to the sound text.
		assertEquals("Rain 1, Owls 1", text(night, R.id.txtEntryFavSounds));
		assertEquals(main.getString(R.string.uiTimeCont), text(list.getAdapter().getView(1, null, list), R.id.txtEntryFavTime));
		assertEquals(main.getString(R.string.uiTimeInvalid), text(list.getAdapter().getView(0, null, list), R.id.txtEntryFavTime));
	}

	@Test
	public void theCurrentMixIsSavedUnderANewName() throws Exception {
		FavsView favs = addTheChosenMix();
		press(DialogInterface.BUTTON_POSITIVE);
		((EditText) dialog().findViewById(R.id.txtNewName)).setText("  Rainy owls ");
		// The name is stored with its surrounding spaces trimmed.
		press(DialogInterface.BUTTON_NEUTRAL);

		ListView list = favs.findViewById(R.id.lvFavorites);
		assertEquals(1, list.getCount());
		assertEquals("Rainy owls", text(list.getAdapter().getView(0, null, list), R.id.txtEntryFavName));
		assertEquals("Rain 1, Owls 1", sounds.getAllFavorites().get(0).getIncludedSounds());
	}

	@Test
	public void aBlankOrTakenNameAsksAgainWithItsMessage() throws Exception {
		sounds.addFavorite(favorite("Night", -1, 100, "Beach 1"));
		FavsView favs = addTheChosenMix();
		press(DialogInterface.BUTTON_POSITIVE);
		// Saving a blank name keeps the dialog open with an error.
		press(DialogInterface.BUTTON_NEUTRAL);
		assertEquals(main.getString(R.string.newFavDlgInvalidName), text(dialog().getWindow().getDecorView(), R.id.lblErrors));

		((EditText) dialog().findViewById(R.id.txtNewName)).setText("Night");
		// addFavorite throws on the taken name, and its message, which names the favorite, is
		// shown while the stored entry stays as it was.
		press(DialogInterface.BUTTON_NEUTRAL);
		assertTrue(dialog().isShowing());
		assertTrue(text(dialog().getWindow().getDecorView(), R.id.lblErrors).contains("Night"));
		assertEquals("Beach 1", sounds.getAllFavorites().get(0).getIncludedSounds());
	}

	@Test
	public void anExistingFavoriteIsOverwrittenOnceConfirmed() throws Exception {
		sounds.addFavorite(favorite("Night", -1, 100, "Beach 1"));
		FavsView favs = addTheChosenMix();
		((Spinner) dialog().findViewById(R.id.spinSaveFavName)).setSelection(1);
		press(DialogInterface.BUTTON_POSITIVE);
		// The first positive picks the existing name chosen in the spinner, the second confirms
		// replacing it.
		press(DialogInterface.BUTTON_POSITIVE);

		List<Favorite> all = sounds.getAllFavorites();
		assertEquals(1, all.size());
		assertEquals("Rain 1, Owls 1", all.get(0).getIncludedSounds());
		// The replacement carries the 15-minute duration, 900000 ms, from the chosen mix.
		assertEquals(15 * 60 * 1000, all.get(0).getSleeptime());
	}

	@Test
	public void loadingAFavoriteStopsPlaybackAndShowsItsMix() throws Exception {
		sounds.addFavorite(favorite("Night", 15 * 60 * 1000, 35, "Rain 1", null, "Owls 1"));
		FavsView favs = openFavorites().get();
		// Takes the request openFavorites peeked, needed to deliver FavsView's result.
		IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
		// Pausing puts the main screen in the state it has while the other screen covers it.
		mainController.pause();
		ListView list = favs.findViewById(R.id.lvFavorites);
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		press(DialogInterface.BUTTON_POSITIVE);

		assertTrue(favs.isFinishing());
		// The result is delivered by hand because Robolectric does not route it between
		// activities.
		shadowOf(main).receiveResult(request.intent, shadowOf(favs).getResultCode(), shadowOf(favs).getResultIntent());
		mainController.resume();
		// Loading asks the service to stop.
		assertNotNull(shadowOf(main).getNextStoppedService());
		assertEquals("Rain 1", ((Spinner) main.findViewById(R.id.spinSound1)).getSelectedItem().toString());
		// The empty middle slot stays hidden while slot three is shown, so positions survive the
		// load.
		assertEquals(View.GONE, main.findViewById(R.id.soundTwoWrapper).getVisibility());
		assertEquals(View.VISIBLE, main.findViewById(R.id.soundThreeWrapper).getVisibility());
		assertEquals("Owls 1", ((Spinner) main.findViewById(R.id.spinSound3)).getSelectedItem().toString());
		assertEquals(main.getString(R.string.uiTime15m), ((Spinner) main.findViewById(R.id.Spinner02)).getSelectedItem().toString());
		main.findViewById(R.id.imgVolume).performClick();
		// The stored volume of 35 is shown as a percentage for each filled slot.
		assertEquals("35%", text(main.getWindow().getDecorView(), R.id.vol1level));
		assertEquals("35%", text(main.getWindow().getDecorView(), R.id.vol3level));
	}

	@Test
	public void aFavoriteIsDeletedOnceConfirmed() throws Exception {
		sounds.addFavorite(favorite("Night", -1, 100, "Beach 1"));
		FavsView favs = openFavorites().get();
		ListView list = favs.findViewById(R.id.lvFavorites);
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		// The negative button asks for deletion and shows the favorite's name before confirming.
		press(DialogInterface.BUTTON_NEGATIVE);
		assertEquals("Night", text(dialog().getWindow().getDecorView(), R.id.lblDeleteFavoriteName));
		press(DialogInterface.BUTTON_POSITIVE);

		assertEquals(0, list.getCount());
		assertTrue(sounds.getAllFavorites().isEmpty());
	}

	@Test
	public void theSelectionIsSavedOnLeavingAndRestoredOnTheNextStart() {
		chooseMix();
		// Leaving fully destroys the activity, so the next one can only restore the mix from
		// storage.
		mainController.pause().stop().destroy();

		SleepyTime next = Robolectric.buildActivity(SleepyTime.class).setup().get();
		assertEquals("Rain 1", ((Spinner) next.findViewById(R.id.spinSound1)).getSelectedItem().toString());
		assertEquals(View.VISIBLE, next.findViewById(R.id.soundTwoWrapper).getVisibility());
		assertEquals("Owls 1", ((Spinner) next.findViewById(R.id.spinSound2)).getSelectedItem().toString());
		assertEquals(main.getString(R.string.uiTime15m), ((Spinner) next.findViewById(R.id.Spinner02)).getSelectedItem().toString());
	}

	@Test
	public void turningTheScreenKeepsTheMixAndTheOpenDialog() {
		chooseMix();
		// recreate swaps in a new activity instance, so main must be reassigned.
		main = mainController.recreate().get();
		assertEquals(View.VISIBLE, main.findViewById(R.id.soundTwoWrapper).getVisibility());
		assertEquals("Owls 1", ((Spinner) main.findViewById(R.id.spinSound2)).getSelectedItem().toString());

		ActivityController<FavsView> favs = openFavorites();
		favs.get().findViewById(R.id.btnAddFav).performClick();
		press(DialogInterface.BUTTON_POSITIVE);
		// The name dialog must be shown again by the rebuilt FavsView.
		favs.recreate();
		assertTrue(dialog().isShowing());
		assertNotNull(dialog().findViewById(R.id.txtNewName));
	}

	@Test
	public void emptySlotsKeepTheirPositions() throws Exception {
		sounds.addFavorite(favorite("Gap", -1, 100, "Rain 1", null, "Owls 1"));
		// readFavorite always adds three slots, null where empty, so indexes match the stored
		// columns.
		List<SoundFile> slots = sounds.getAllFavorites().get(0).getSoundFiles();
		assertEquals("Rain 1", slots.get(0).getName());
		assertNull(slots.get(1));
		assertEquals("Owls 1", slots.get(2).getName());
	}

	@Test
	public void overwritingOrDeletingAMissingNameChangesNothing() throws Exception {
		// No row has that name, so update and delete affect zero rows and both return false.
		assertFalse(sounds.overwriteFavorite(favorite("Ghost", -1, 100, "Rain 1")));
		assertFalse(sounds.deleteFavoriteByName("Ghost"));
		assertTrue(sounds.getAllFavorites().isEmpty());
	}
}
