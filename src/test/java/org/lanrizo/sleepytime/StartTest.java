/*
 * Builds the main SleepyTime screen under Robolectric with no sounds on storage. It checks that
 * the sound spinner lists the whole catalog and the duration spinner lists its choices, then that
 * the header runs one animation and the play button shows.
 */
package org.lanrizo.sleepytime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void mainScreenListsTheCatalogAndTheDurations() {
		SleepyTime main = Robolectric.buildActivity(SleepyTime.class).setup().get();

		Spinner sounds = main.findViewById(R.id.spinSound1);
		// 81 catalog entries; the first, "AC 1", shows the not-downloaded state because this test
		// puts nothing on storage.
		assertEquals(81, sounds.getCount());
		View row = sounds.getAdapter().getDropDownView(0, null, sounds);
		assertEquals("AC 1", ((TextView) row.findViewById(R.id.txtName)).getText().toString());
		assertEquals(main.getString(R.string.sndNotDownloaded), ((TextView) row.findViewById(R.id.txtState)).getText().toString());

		Spinner times = main.findViewById(R.id.Spinner02);
		assertEquals(17, times.getCount());
		// Row 1 is checked because its state text carries the "asleep by" wording.
		View time = times.getAdapter().getDropDownView(1, null, times);
		assertTrue(((TextView) time.findViewById(R.id.txtState)).getText().toString().contains(main.getString(R.string.uiAsleepBy)));

		View header = main.findViewById(R.id.header);
		// Exactly one animation is expected on the header right after startup.
		assertEquals(1, shadowOf(header).getAnimations().size());
		assertEquals(View.VISIBLE, main.findViewById(R.id.imgPlay).getVisibility());
	}
}
