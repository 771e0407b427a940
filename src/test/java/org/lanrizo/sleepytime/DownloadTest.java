/*
 * Drives the main screen through Robolectric against a real loopback HTTP server to check
 * downloading before playback, the messages shown when play cannot go on, adding and removing
 * slots, download-all, clear-cache, the downloaded state of each spinner row and the MD5 check.
 * setUp starts the server, which also points the mirror property at it, mounts storage, registers
 * the service binder and builds the activity. A second SoundManager on the activity's context
 * reaches the same external-storage folder, so tests check and create files through it. Each test
 * stops whichever server is current in tearDown.
 */
package org.lanrizo.sleepytime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.security.MessageDigest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lanrizo.sleepytime.sounds.SoundFile;
import org.lanrizo.sleepytime.sounds.SoundManager;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {

	private HttpServer server;
	private ActivityController<SleepyTime> controller;
	private SleepyTime main;
	private SoundManager sounds;

	@Before
	public void setUp() throws Exception {
		// downloadSound reads the mirror property on every call, so whatever serve sets here
		// governs both the activity's downloads and the test's own.
		server = Device.serve(Device.SOUNDS);
		Device.mountStorage();
		// The binder is registered before setup so the activity can bind, while start requests
		// stay queued for serviceAskedToStart to inspect.
		Device.provideService();
		controller = Robolectric.buildActivity(SleepyTime.class).setup();
		main = controller.get();
		// isLite false enables the whole catalog, not just its first five sounds.
		sounds = new SoundManager(main, false);
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	private SoundFile sound(String name) {
		return sounds.getSounds().getSoundByName(name);
	}

	private boolean serviceAskedToStart() {
		// getNextStartedService removes the intent it returns, so each call consumes one queued
		// start request.
		Intent started = shadowOf(main).getNextStartedService();
		return started != null && started.getComponent().getClassName().equals(SleepyTimeService.class.getName());
	}

	private static String md5(File file) throws Exception {
		MessageDigest md5 = MessageDigest.getInstance("MD5");
		try (FileInputStream in = new FileInputStream(file)) {
			md5.update(in.readAllBytes());
		}
		// %032x keeps leading zeros, giving the same 32-digit form downloadSound compares with the
		// catalog hash.
		return String.format("%032x", new BigInteger(1, md5.digest()));
	}

	private void play() {
		main.findViewById(R.id.imgPlay).performClick();
	}

	@Test
	public void playDownloadsTheMissingSoundThenStartsTheService() throws Exception {
		Device.select(main, R.id.spinSound1, "Rain 1");
		Device.select(main, R.id.Spinner02, main.getString(R.string.uiTime15m));
		play();

		// Checked straight after the click, before waitFor lets the looper run.
		assertTrue(((ProgressDialog) ShadowDialog.getLatestDialog()).isIndeterminate());
		Device.waitFor(this::serviceAskedToStart);
		File file = sounds.getLocalFile(sound("Rain 1"));
		// The file only exists under its final name after the digest matched, so an equal hash
		// proves the whole path ran.
		assertEquals(sound("Rain 1").getHash(), md5(file));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void playWithoutADurationOrWithoutStorageSaysSo() {
		Device.select(main, R.id.spinSound1, "Rain 1");
		play();
		assertEquals(main.getString(R.string.msgSelectADuration), ShadowToast.getTextOfLatestToast());

		Device.select(main, R.id.Spinner02, main.getString(R.string.uiTime15m));
		// The duration is now set, so this second refusal can only come from the storage check.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		play();
		assertEquals(main.getString(R.string.msgUnableToAccessSD), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(main).getNextStartedService());
	}

	@Test
	public void aSoundTheServerLacksFailsAndLeavesNoFile() throws Exception {
		// Restarting on another folder moves the mirror to a new port; a missing file gets a 404,
		// openStream throws and downloadSound deletes its .part file.
		server.stop(0);
		server = Device.serve(new File("target"));
		Device.select(main, R.id.spinSound1, "Rain 1");
		Device.select(main, R.id.Spinner02, main.getString(R.string.uiTime15m));
		play();

		Device.waitFor(() -> main.getString(R.string.msgDownloadFailed).equals(ShadowToast.getTextOfLatestToast()));
		File file = sounds.getLocalFile(sound("Rain 1"));
		// Neither the sound nor a .part file may be left in the folder.
		assertEquals(0, file.getParentFile().list().length);
		assertNull(shadowOf(main).getNextStartedService());
	}

	@Test
	public void aRunningDownloadRefusesASecondPlayAndKeepsItsDialogWhenTheScreenTurns() throws Exception {
		// A listening socket that never answers: with nothing written back, the download keeps
		// waiting for the whole test, until the socket closes.
		try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			System.setProperty(SleepyTimeConstants.KEY_MIRROR, "http://localhost:" + silent.getLocalPort() + "/");
			Device.select(main, R.id.Spinner02, main.getString(R.string.uiTime15m));
			play();
			// The second press arrives while the first download still blocks.
			play();
			assertEquals(main.getString(R.string.msgAnotherDownloadInProgress), ShadowToast.getTextOfLatestToast());

			Dialog before = ShadowDialog.getLatestDialog();
			// recreate destroys the activity, so the old dialog must close and the new instance
			// must show its own progress dialog.
			controller.recreate();
			Dialog progress = ShadowDialog.getLatestDialog();
			assertFalse(before.isShowing());
			assertTrue(progress != before && progress instanceof ProgressDialog && progress.isShowing());
		}
	}

	@Test
	public void aMixDownloadsOnlyItsMissingFilesThenPlays() throws Exception {
		// Two clicks reveal slots two and three.
		main.findViewById(R.id.imgAdd).performClick();
		main.findViewById(R.id.imgAdd).performClick();
		Device.select(main, R.id.spinSound1, "Rain 1");
		Device.select(main, R.id.spinSound2, "Beach 1");
		Device.select(main, R.id.spinSound3, "Owls 1");
		Device.select(main, R.id.Spinner02, main.getString(R.string.uiTime15m));
		// With Beach 1 already on the card, two of the three sounds still need fetching.
		assertTrue(sounds.downloadSound(sound("Beach 1")));
		play();

		ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
		// Max is the number of missing files, 3 chosen minus 1 present.
		assertEquals(2, progress.getMax());
		Device.waitFor(this::serviceAskedToStart);
		assertFalse(progress.isShowing());
		assertTrue(sounds.isFileDownloaded(sound("Rain 1")));
		assertTrue(sounds.isFileDownloaded(sound("Owls 1")));
	}

	@Test
	public void slotsAreAddedUpToThreeAndRemovedAgain() {
		main.findViewById(R.id.imgAdd).performClick();
		// The menu item adds a slot just as the button does, making three.
		shadowOf(main).clickMenuItem(R.id.menuAddSound);
		assertEquals(View.VISIBLE, main.findViewById(R.id.soundTwoWrapper).getVisibility());
		assertEquals(View.VISIBLE, main.findViewById(R.id.soundThreeWrapper).getVisibility());
		main.findViewById(R.id.imgAdd).performClick();
		assertEquals(main.getString(R.string.msgThreeSoundLimit), ShadowToast.getTextOfLatestToast());

		// The per-slot buttons remove their slots again.
		main.findViewById(R.id.imgAdd2).performClick();
		main.findViewById(R.id.imgAdd3).performClick();
		assertEquals(View.GONE, main.findViewById(R.id.soundTwoWrapper).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.soundThreeWrapper).getVisibility());
	}

	@Test
	public void downloadAllFetchesEverySoundWithoutPlaying() throws Exception {
		shadowOf(main).clickMenuItem(R.id.menuDownloadAll);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the work the confirmation button posted so the progress dialog appears.
		shadowOf(Looper.getMainLooper()).idle();

		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress instanceof ProgressDialog);
		Device.waitFor(() -> !progress.isShowing());
		// Every catalog entry must be served from Device.SOUNDS for this to pass.
		for (SoundFile s : sounds.getSounds().getSounds()) {
			assertTrue(s.getName(), sounds.isFileDownloaded(s));
		}
		assertNull(shadowOf(main).getNextStartedService());
	}

	@Test
	public void clearCacheDeletesTheDownloadedFiles() throws Exception {
		assertTrue(sounds.downloadSound(sound("Rain 1")));
		assertTrue(sounds.downloadSound(sound("Owls 1")));
		shadowOf(main).clickMenuItem(R.id.menuClearCache);

		Dialog progress = ShadowDialog.getLatestDialog();
		Device.waitFor(() -> !progress.isShowing());
		assertFalse(sounds.isFileDownloaded(sound("Rain 1")));
		assertFalse(sounds.isFileDownloaded(sound("Owls 1")));
	}

	@Test
	public void soundRowsTellDownloadedFromNotDownloaded() throws Exception {
		Spinner spinner = main.findViewById(R.id.spinSound1);
		// The index in getSoundsAsList is used as the adapter position, so this depends on the
		// spinner listing sounds in that order.
		int position = sounds.getSounds().getSoundsAsList().indexOf(sound("Rain 1"));
		// A null convertView makes the adapter build a fresh row, so each view shows the state at
		// the moment it is built.
		View before = spinner.getAdapter().getDropDownView(position, null, spinner);
		assertTrue(sounds.downloadSound(sound("Rain 1")));
		View after = spinner.getAdapter().getDropDownView(position, null, spinner);

		assertEquals(main.getString(R.string.sndNotDownloaded), ((TextView) before.findViewById(R.id.txtState)).getText().toString());
		assertEquals(R.drawable.blank, shadowOf(((ImageView) before.findViewById(R.id.icon)).getDrawable()).getCreatedFromResId());
		assertEquals(main.getString(R.string.sndDownloaded), ((TextView) after.findViewById(R.id.txtState)).getText().toString());
		assertEquals(R.drawable.local, shadowOf(((ImageView) after.findViewById(R.id.icon)).getDrawable()).getCreatedFromResId());
	}

	@Test
	public void aFileWhoseMd5DiffersIsNotKept() {
		SoundFile wrong = new SoundFile("Rain 1", "rain1.mp3", "00000000000000000000000000000000", true);
		assertFalse(sounds.downloadSound(wrong));
		assertFalse(sounds.isFileDownloaded(wrong));
		// downloadSound deletes the .part file whenever it returns false, so a refused file leaves
		// the folder empty.
		assertEquals(0, sounds.getLocalFile(wrong).getParentFile().list().length);
	}
}
