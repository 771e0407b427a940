/*
 * Drives the main SleepyTime screen and SleepyTimeService together under Robolectric. Most tests
 * pick sounds and a duration on the screen, press play, and hand the start intent the activity
 * produced to a service controller. They then check the MediaPlayers the service made, the timer
 * text, notifications, audio focus and the service's running flag. setUp records the players in
 * creation order, so players.get(0) belongs to the first chosen sound. service is only usable
 * after play or Device.provideService, and tearDown destroys it only when one was made.
 */
package org.lanrizo.sleepytime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.telephony.TelephonyManager;
import android.view.Menu;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lanrizo.sleepytime.sounds.SoundFile;
import org.lanrizo.sleepytime.sounds.SoundManager;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {

	private ActivityController<SleepyTime> mainController;
	private SleepyTime main;
	/**
	 * A second SoundManager on the activity, used here only to look up sound entries and where
	 * their local files belong.
	 */
	private SoundManager sounds;
	private ServiceController<SleepyTimeService> service;
	/**
	 * A copy-on-write list lets waitFor read it while players may be added from another thread.
	 */
	private final List<MediaPlayer> players = new CopyOnWriteArrayList<MediaPlayer>();

	@Before
	public void setUp() {
		Device.mountStorage();
		// The listener is set before the activity is built, so players made at any point of the
		// test are caught.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		mainController = Robolectric.buildActivity(SleepyTime.class).setup();
		main = mainController.get();
		sounds = new SoundManager(main, false);
	}

	@After
	public void tearDown() {
		// service stays null in tests that never start playback, such as the About test.
		if (service != null) {
			service.destroy();
		}
	}

	/** Puts the sound's file on the SD card, as a finished download does, and lets it play. */
	private void onStorage(String name) throws Exception {
		SoundFile s = sounds.getSounds().getSoundByName(name);
		// Files.copy below throws FileAlreadyExistsException if this file is already there, so
		// each name can be put on storage only once per test.
		File file = sounds.getLocalFile(s);
		// Files.copy does not create missing folders.
		file.getParentFile().mkdirs();
		Files.copy(new File(Device.SOUNDS, s.getRemoteFileName()).toPath(), file.toPath());
		// Registers a 60000 ms length with no preparation delay under the local path; without it
		// the shadow player does not know that source.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(main, Uri.parse(file.getAbsolutePath())), new ShadowMediaPlayer.MediaInfo(60000, 0));
	}

	/** Chooses the sounds and the duration, presses play and starts the service it asks for. */
	private void play(String duration, String... names) throws Exception {
		// At most three sounds can be chosen; a fourth name would index past this array.
		int[] spinners = { R.id.spinSound1, R.id.spinSound2, R.id.spinSound3 };
		for (int i = 0; i < names.length; i++) {
			onStorage(names[i]);
			// The first sound row is always shown; each further row must be added with imgAdd
			// before it can be selected.
			if (i > 0) {
				main.findViewById(R.id.imgAdd).performClick();
			}
			Device.select(main, spinners[i], names[i]);
		}
		Device.select(main, R.id.Spinner02, duration);
		if (service == null) {
			service = Device.provideService();
		}
		main.findViewById(R.id.imgPlay).performClick();
		// The activity only asks for the service to start, and getNextStartedService consumes that
		// request. The test then delivers it itself with flags 0 and start id 1.
		Intent started = shadowOf(main).getNextStartedService();
		assertEquals(SleepyTimeService.class.getName(), started.getComponent().getClassName());
		service.withIntent(started).startCommand(0, 1);
		// players holds every player made in the test, so this waits for exactly one playing
		// player per chosen name.
		Device.waitFor(() -> players.size() == names.length && players.stream().allMatch(MediaPlayer::isPlaying));
	}

	private String timer() {
		// Read as fixed-width, zero-padded HH:MM:SS text such as "00:14:59", so plain string
		// comparison orders times: "00:14:58" sorts before "00:14:59".
		return ((TextView) main.findViewById(R.id.TextView01)).getText().toString();
	}

	private static float volume(MediaPlayer player) {
		return shadowOf(player).getLeftVolume();
	}

	private static boolean released(MediaPlayer player) {
		return shadowOf(player).getState() == ShadowMediaPlayer.State.END;
	}

	private AudioManager.OnAudioFocusChangeListener focusListener() {
		AudioManager audio = (AudioManager) main.getSystemService(Context.AUDIO_SERVICE);
		// Null until the service has requested focus, so this is called only after play.
		return shadowOf(audio).getLastAudioFocusRequest().listener;
	}

	@Test
	public void playLoopsTheSoundsWithANotificationWhileTheTimerCountsDown() throws Exception {
		play(main.getString(R.string.uiTime15m), "Rain 1", "Owls 1");

		for (MediaPlayer player : players) {
			assertTrue(player.isLooping());
			assertEquals(1f, volume(player), 0.001f);
		}
		assertEquals(R.drawable.icon_n, shadowOf(service.get()).getLastForegroundNotification().icon);
		assertTrue(shadowOf(service.get()).getLastForegroundNotification().tickerText.toString().contains(main.getString(R.string.srvTimerRunning)));
		// A prefix of "00:14:5" shows that the count started from 15 minutes; the next wait proves
		// it keeps going down.
		Device.waitFor(() -> timer().startsWith("00:14:5"));
		String shown = timer();
		Device.waitFor(() -> timer().compareTo(shown) < 0);
	}

	@Test
	public void theCountdownRestsWhileTheScreenIsAwayAndRunsAgainOnItsReturn() throws Exception {
		play(main.getString(R.string.uiTime15m), "Rain 1");
		Device.waitFor(() -> timer().startsWith("00:14:5"));
		mainController.pause();
		// The short sleep and idle let any update already pending land before the shown value is
		// taken.
		Thread.sleep(100);
		shadowOf(Looper.getMainLooper()).idle();
		String shown = timer();
		// Two and a half seconds would span at least two one-second ticks, yet the text must stay
		// the same while the activity is paused.
		Thread.sleep(2500);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(shown, timer());

		mainController.resume();
		Device.waitFor(() -> timer().compareTo(shown) < 0);
	}

	@Test
	public void aMixWhoseFirstSoundFailedToDownloadPlaysTheOtherOnce() throws Exception {
		HttpServer server = Device.serve(new File("target"));
		try {
			// Only Owls 1 is put on storage, so pressing play has to fetch Rain 1 through the
			// local server.
			onStorage("Owls 1");
			main.findViewById(R.id.imgAdd).performClick();
			Device.select(main, R.id.spinSound1, "Rain 1");
			Device.select(main, R.id.spinSound2, "Owls 1");
			Device.select(main, R.id.Spinner02, main.getString(R.string.uiTime15m));
			service = Device.provideService();
			main.findViewById(R.id.imgPlay).performClick();
			// The start request is awaited rather than read at once because it comes only after
			// the download attempt; the server stops only after that.
			Device.waitFor(() -> shadowOf(main).peekNextStartedService() != null);
		} finally {
			server.stop(0);
		}
		service.withIntent(shadowOf(main).getNextStartedService()).startCommand(0, 1);
		Device.waitFor(() -> players.size() == 1 && players.get(0).isPlaying());
		// After waiting, there must still be only the one player, so the failed sound is never
		// added later.
		Thread.sleep(2500);
		assertEquals(1, players.size());
	}

	@Test
	public void aContinuousPlayNeverEnds() throws Exception {
		play(main.getString(R.string.uiTimeCont), "Rain 1");
		// With the continuous duration the timer shows the continuous label instead of a
		// countdown.
		Device.waitFor(() -> timer().equals(main.getString(R.string.uiTimeCont)));
		assertTrue(players.get(0).isPlaying());
		assertTrue(SleepyTimeService.isRunning());
	}

	@Test
	public void theVolumeBarsSetEachSoundsVolume() throws Exception {
		play(main.getString(R.string.uiTime15m), "Rain 1", "Owls 1");
		main.findViewById(R.id.imgVolume).performClick();
		assertEquals(View.VISIBLE, main.findViewById(R.id.llVol1).getVisibility());
		assertEquals(View.VISIBLE, main.findViewById(R.id.llVol2).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.llVol3).getVisibility());

		((SeekBar) main.findViewById(R.id.vol2)).setProgress(35);
		assertEquals("35%", ((TextView) main.findViewById(R.id.vol2level)).getText().toString());
		assertEquals(0.35f, volume(players.get(1)), 0.001f);
		assertEquals(1f, volume(players.get(0)), 0.001f);
	}

	@Test
	public void volumesOutsideZeroToHundredAreIgnored() throws Exception {
		play(main.getString(R.string.uiTime15m), "Rain 1");
		// Index 1 addresses the first sound, since players.get(0) is the one that changes; 101 and
		// -1 are rejected while 0 is accepted as the lower bound.
		service.get().changeVolume(1, 101);
		service.get().changeVolume(1, -1);
		assertEquals(1f, volume(players.get(0)), 0.001f);
		service.get().changeVolume(1, 0);
		assertEquals(0f, volume(players.get(0)), 0.001f);
	}

	@Test
	public void stopEndsPlaybackAndResetsTheTimer() throws Exception {
		play(main.getString(R.string.uiTime15m), "Rain 1");
		main.findViewById(R.id.imgStop).performClick();

		assertTrue(released(players.get(0)));
		assertTrue(shadowOf(service.get()).isForegroundStopped());
		assertEquals("00:00:00", timer());
		assertEquals(main.getString(R.string.msgStoppingAudio), ShadowToast.getTextOfLatestToast());
		assertFalse(SleepyTimeService.isRunning());
	}

	@Test
	public void theSoundsFadeOverTheLastTwentySecondsAndStopAtTheEnd() throws Exception {
		play(main.getString(R.string.uiTime1m), "Rain 1");
		// Moves the end to 10 seconds away, inside the 20-second fade, so the volume is expected
		// between 0.2 and 0.6 rather than at either end.
		SleepyTimeService.getPackage().setTime(System.currentTimeMillis() + 10000);
		Device.waitFor(() -> volume(players.get(0)) < 0.6f);
		assertTrue(volume(players.get(0)) > 0.2f);

		// An end time of now makes the service release the player, stop running and leave the
		// foreground.
		SleepyTimeService.getPackage().setTime(System.currentTimeMillis());
		Device.waitFor(() -> released(players.get(0)));
		assertFalse(SleepyTimeService.isRunning());
		assertTrue(shadowOf(service.get()).isForegroundStopped());
	}

	@Test
	public void withTheNotificationSettingClearedNoNotificationShows() throws Exception {
		shadowOf(main).clickMenuItem(R.id.menuSettings);
		Intent settings = shadowOf(main).getNextStartedActivity();
		assertEquals(SleepyTimePrefs.class.getName(), settings.getComponent().getClassName());
		SleepyTimePrefs prefs = Robolectric.buildActivity(SleepyTimePrefs.class, settings).setup().get();
		CheckBoxPreference notification = (CheckBoxPreference) prefs.findPreference(SleepyTimeConstants.KEY_NOTIFICATION);
		assertTrue(notification.isChecked());
		// The setting starts checked and is cleared through the settings screen before playback
		// begins.
		notification.setChecked(false);

		play(main.getString(R.string.uiTime15m), "Rain 1");
		assertNull(shadowOf(service.get()).getLastForegroundNotification());
		NotificationManager notifications = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
		assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
	}

	@Test
	public void aRingingCallStopsPlayback() throws Exception {
		play(main.getString(R.string.uiTime15m), "Rain 1");
		TelephonyManager phone = (TelephonyManager) main.getSystemService(Context.TELEPHONY_SERVICE);
		// The ringing state is delivered to the service's phone listener, and idle runs it on the
		// main looper; the service ends by stopping itself.
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
		shadowOf(Looper.getMainLooper()).idle();

		assertTrue(released(players.get(0)));
		assertFalse(SleepyTimeService.isRunning());
		assertTrue(shadowOf(service.get()).isStoppedBySelf());
	}

	@Test
	public void audioFocusPausesDucksResumesAndStops() throws Exception {
		play(main.getString(R.string.uiTime15m), "Rain 1", "Owls 1");
		((SeekBar) main.findViewById(R.id.vol2)).setProgress(35);
		AudioManager.OnAudioFocusChangeListener focus = focusListener();

		focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
		assertFalse(players.get(0).isPlaying());
		focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
		assertTrue(players.get(0).isPlaying());

		// Ducking drops both players to 0.1 whatever their own levels were; gaining focus again
		// restores each one's level, 1 and 0.35.
		focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK);
		assertEquals(0.1f, volume(players.get(0)), 0.001f);
		assertEquals(0.1f, volume(players.get(1)), 0.001f);
		focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
		assertEquals(1f, volume(players.get(0)), 0.001f);
		assertEquals(0.35f, volume(players.get(1)), 0.001f);

		// A permanent loss, unlike the transient ones above, releases the players and ends the
		// service.
		focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
		assertTrue(released(players.get(0)));
		assertFalse(SleepyTimeService.isRunning());
	}

	@Test
	public void aSoundPausedForAnotherAppIsReleasedWhenStopped() throws Exception {
		play(main.getString(R.string.uiTime15m), "Rain 1");
		// The player is paused by the transient loss, yet pressing stop must still release it.
		focusListener().onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
		main.findViewById(R.id.imgStop).performClick();
		assertTrue(released(players.get(0)));
	}

	@Test
	public void aboutShowsItsDialogAndTheFullVersionEntryIsHidden() {
		Menu menu = new RoboMenu(main);
		// A RoboMenu lets the menu be filled and inspected without being shown.
		main.onCreateOptionsMenu(menu);
		assertNull(menu.findItem(R.id.menuFullVersion));
		assertNotNull(menu.findItem(R.id.menuAbout));
		shadowOf(main).clickMenuItem(R.id.menuAbout);
		AlertDialog about = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(main.getString(R.string.aboutTitle), shadowOf(about).getTitle().toString());
		assertEquals(main.getString(R.string.aboutBody), shadowOf(about).getMessage().toString());
	}
}
