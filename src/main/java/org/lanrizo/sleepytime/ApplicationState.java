/*
 * Serializable snapshot of the main screen's selections: three sound slots, on/off flags for slots
 * two and three, a run time entry and whether the volume control is shown. It holds no logic;
 * callers read and write each field through its getter and setter.
 */
package org.lanrizo.sleepytime;

import java.io.Serializable;

import org.lanrizo.sleepytime.sounds.SoundFile;
import org.lanrizo.sleepytime.util.RunTimeEntry;

/**
 * Application State Class
 *
 */
public class ApplicationState implements Serializable {

	/** generated serialization ID */
	private static final long serialVersionUID = -3631181426093553883L;
	
	private boolean volumeVisible;
	/**
	 * Only slots two and three carry an active flag; slot one has none.
	 */
	private boolean soundActive2;
	private boolean soundActive3;

	private RunTimeEntry runtime;
	private SoundFile sound1;
	private SoundFile sound2;
	private SoundFile sound3;
	
	/**
	 * Default Constructor
	 */
	public ApplicationState() {
		// Every field starts null or false, assigned through the setters rather than field
		// initialisers.
		this.setSound1(null);
		this.setSound2(null);
		this.setSound3(null);
		this.setSoundActive2(false);
		this.setSoundActive3(false);
		this.setRuntime(null);
		this.setVolumeVisible(false);
	}

	public void setSound1(SoundFile sound1) {
		this.sound1 = sound1;
	}

	public SoundFile getSound1() {
		return sound1;
	}

	public void setSound2(SoundFile sound2) {
		this.sound2 = sound2;
	}

	public SoundFile getSound2() {
		return sound2;
	}

	public void setSound3(SoundFile sound3) {
		this.sound3 = sound3;
	}

	public SoundFile getSound3() {
		return sound3;
	}

	public void setSoundActive2(boolean soundActive2) {
		this.soundActive2 = soundActive2;
	}

	public boolean isSoundActive2() {
		return soundActive2;
	}

	public void setSoundActive3(boolean soundActive3) {
		this.soundActive3 = soundActive3;
	}

	public boolean isSoundActive3() {
		return soundActive3;
	}

	public void setRuntime(RunTimeEntry runtime) {
		this.runtime = runtime;
	}

	public RunTimeEntry getRuntime() {
		return runtime;
	}

	public void setVolumeVisible(boolean volumeVisible) {
		this.volumeVisible = volumeVisible;
	}

	public boolean isVolumeVisible() {
		return volumeVisible;
	}
	
	
	
}
