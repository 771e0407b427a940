/*
 * Carries one sleep session's settings: up to three SoundFile slots, an absolute end time in
 * milliseconds and the activity class that SleepyTimeService's notification opens. The constructor
 * fills only the first slot and sets the run flag, which forceStop clears and shouldRun reads.
 * getTotalFiles counts the non-null slots, giving 0 to 3.
 */
package org.lanrizo.sleepytime;

import org.lanrizo.sleepytime.sounds.SoundFile;

public class SleepyTimePackage {
	private SoundFile sound;
	private SoundFile soundFile2;
	private SoundFile soundFile3;
	private long lngTime;
	private boolean blRun;
	private Class clazz;
	public SleepyTimePackage(SoundFile sound, long time)
	{
		this.sound = sound;
		this.setSoundFile2(null);
		this.setSoundFile3(null);
		this.lngTime = time;
		this.blRun = true;
	}
	
	
	public int getTotalFiles()
	{
		int intRet = 0;
		if (getSound() != null)
		{
			intRet++;
		}
		if (getSoundFile2() != null)
		{
			intRet++;
		}
		if (getSoundFile3() != null)
		{
			intRet++;
		}
		return intRet;
	}
	
	public void setMusicResource(SoundFile musicResource)
	{
		this.sound = musicResource;
	}
	
	public void setTime(long time)
	{
		this.lngTime = time;
	}
	
	public void forceStop()
	{
		this.blRun = false;
	}
	
	public boolean shouldRun()
	{
		return blRun;
	}
	
	
	public SoundFile getSound()
	{
		return sound;
	}
	
	public long getTime()
	{
		return lngTime;
	}
	
	/**
	 * An end time of -1 means there is no timer and is returned unchanged. Otherwise the result is
	 * the end time minus now, which turns negative once the time has passed.
	 */
	public long getTimeRemaining()
	{
		if (getTime() != -1)
		{
			return getTime() - System.currentTimeMillis();
		}
		else 
		{
			return -1;
		}
	}


	public void setSoundFile2(SoundFile soundFile2) {
		this.soundFile2 = soundFile2;
	}


	public SoundFile getSoundFile2() {
		return soundFile2;
	}


	public void setSoundFile3(SoundFile soundFile3) {
		this.soundFile3 = soundFile3;
	}


	public SoundFile getSoundFile3() {
		return soundFile3;
	}


	public void setClazz(Class clazz) {
		this.clazz = clazz;
	}


	public Class getClazz() {
		return clazz;
	}
	
}
