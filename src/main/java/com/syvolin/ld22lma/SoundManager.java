package com.syvolin.ld22lma;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.BooleanControl;
import javax.sound.sampled.Clip;
import javax.sound.sampled.FloatControl;

/**
 * Class to play sounds
 * 
 */
public class SoundManager
{
	private static SoundManager inst;
	private Sound[] sounds;

	private SoundManager()
	{
		// inst must be set before the Closer starts, because its loop synchronizes on inst.
		inst = this;
		sounds = new Sound[0];
		new Closer();
	}

	/**
	 * Returns the SoundManager's instance
	 * 
	 * @return instance
	 */
	private static SoundManager get()
	{
		if (inst == null)
			inst = new SoundManager();
		return inst;
	}

	/**
	 * Loads a sound.
	 * 
	 * @param path
	 *            path to the sound (using loadIntern)
	 * @return sound
	 */
	public static Sound load(String path)
	{
		return load(Misc.getFileAsInputStream(path));
	}

	/**
	 * Loads a sound
	 * 
	 * @param in
	 *            input stream of the sound to load
	 * @return sound
	 */
	public static Sound load(InputStream in)
	{
		return get().loadIntern(in);
	}

	/**
	 * Creates a continuous Loop from the given sound
	 * 
	 * @param sound
	 *            sound
	 * @return loop result
	 */
	public static Loop createLoop(Sound sound)
	{
		return new Loop(sound);
	}

	/**
	 * Method to load and save the bytes for the creation of streams
	 */
	private Sound loadIntern(InputStream in)
	{
		try
		{
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataInputStream dis = new DataInputStream(in);
			byte[] buffer = new byte[1024];
			int read = 0;
			// The whole stream is buffered so every Clip can open from a fresh
			// ByteArrayInputStream. A missing resource arrives as null, fails on read, and load
			// returns null.
			while ((read = dis.read(buffer)) >= 0)
				baos.write(buffer, 0, read);
			dis.close();
			byte[] audio = baos.toByteArray();
			Sound sound = new Sound();
			sound.audio = audio;
			// The list is replaced, never edited in place, under the manager's monitor, which
			// Closer also holds while scanning.
			synchronized (this)
			{
				int count = sounds.length;
				Sound[] soundsNew = new Sound[count + 1];
				for (int i = 0; i < count; i++)
					soundsNew[i] = sounds[i];
				soundsNew[count] = sound;
				sounds = soundsNew;
				return sound;
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			return null;
		}
	}

	/**
	 * Plays a sound once, and then deletes it
	 * 
	 * @param path
	 *            path to the sound
	 */
	public static void playOnce(String path)
	{
		Sound sound = load(path);
		if (sound != null)
		{
			synchronized (sound)
			{
				// once must be set before play so the Closer drops this Sound after its clip ends.
				// Each call loads a new Sound.
				sound.once = true;
				sound.play();
			}
		}
	}

	/**
	 * Closes unused streams and buffers sounds to be played
	 */
	private class Closer extends Thread
	{
		private Closer()
		{
			this.setDaemon(true);
			this.setName("SoundManager");
			this.start();
		}

		@Override
		public void run()
		{
			while (true)
			{
				// Lock order is manager, then Sound. Code holding a Sound's monitor must not take
				// the manager's.
				synchronized (inst)
				{
					int count = sounds.length;
					for (int i = 0; i < count; i++)
					{
						Sound sound = sounds[i];
						synchronized (sound)
						{
							sound.tick();
							if (sound.canBeDeleted())
							{
								Sound[] soundsNew = new Sound[count - 1];
								int c = 0;
								for (int j = 0; j < count; j++)
								{
									if (sounds[j] != sound)
									{
										soundsNew[c] = sounds[j];
										c++;
									}
								}
								sounds = soundsNew;
								// The next sound has shifted into index i, so step back to visit
								// it.
								i--;
								count--;
							}
							else if (!sound.once && sound.nextClip == null)
								sound.loadNext();
						}
					}
				}
				Misc.sleep(10);
			}
		}
	}

	/**
	 * Class for loops of sounds
	 * 
	 */
	public static class Loop
	{
		private Clip myClip;
		private boolean exists = true;

		/**
		 * This Clip is not tracked by the Closer and must be closed with endLoop. If opening
		 * fails, exists is false, myClip stays null and the loop methods do nothing.
		 */
		private Loop(Sound source)
		{
			try
			{
				Clip clip = AudioSystem.getClip();
				clip.open(AudioSystem.getAudioInputStream(new ByteArrayInputStream(source.audio)));
				myClip = clip;
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
				exists = false;
			}
		}

		/**
		 * Stops the looping sound
		 */
		public void stopLoop()
		{
			if (myClip == null)
				return;
			myClip.stop();
		}

		/**
		 * Starts the looping sound
		 */
		public void startLoop()
		{
			if (myClip == null)
				return;
			myClip.loop(Clip.LOOP_CONTINUOUSLY);
		}

		/**
		 * Ends the looping sound, and flushes the clip
		 */
		public void endLoop()
		{
			if (myClip == null)
				return;
			myClip.stop();
			myClip.flush();
			myClip.close();
			exists = false;
		}

		/**
		 * Sets the volume of the sound
		 */
		public void setVolume(double volume)
		{
			if (myClip == null)
				return;
			FloatControl gainControl = (FloatControl) myClip.getControl(FloatControl.Type.MASTER_GAIN);
			// Decibels are 20*log10(volume): 1.0 gives 0 dB and 0.5 about -6 dB. A value outside
			// the control's range, including -Infinity for 0, makes setValue throw.
			float decibels = (float) (Math.log(volume) / Math.log(10) * 20);
			gainControl.setValue(decibels);
			BooleanControl muteControl = (BooleanControl) myClip.getControl(BooleanControl.Type.MUTE);
			muteControl.setValue(true);
			muteControl.setValue(false);
		}

		public void setBalance()
		{

		}
	}

	/**
	 * Class for sounds
	 * 
	 */
	public static class Sound
	{
		private boolean once = false;
		private List<ClipWrapper> clips = new ArrayList<>();
		private Clip nextClip = null;
		private byte[] audio = new byte[0];
		private boolean exists = true;

		private Sound()
		{

		}

		/**
		 * Starts the sound once
		 */
		public void play()
		{
			synchronized (this)
			{
				if (nextClip == null)
					loadNext();
				Clip clip = nextClip;
				if (clip == null)
					return;
				clip.start();
				clips.add(new ClipWrapper(clip, 100));
				nextClip = null;
			}
		}

		public void loop()
		{

		}

		/**
		 * Method to load next clip, if not already loaded
		 */
		private void loadNext()
		{
			synchronized (this)
			{
				if (nextClip == null)
				{
					try
					{
						Clip clip = AudioSystem.getClip();
						clip.open(AudioSystem.getAudioInputStream(new ByteArrayInputStream(audio)));
						nextClip = clip;
					}
					catch (Exception ex)
					{
						ex.printStackTrace();
						// A sound that cannot be opened is dropped by the Closer instead of retried.
						exists = false;
					}
				}
			}
		}

		private void remove()
		{
			exists = false;
		}

		/**
		 * Method to manage buffered sounds
		 */
		private void tick()
		{
			synchronized (this)
			{
				int count = clips.size();
				for (int i = 0; i < count; i++)
				{
					ClipWrapper wrap = clips.get(i);
					Clip clip = wrap.getClip();
					wrap.tick();
					if (wrap.canBeDeleted())
					{
						clip.stop();
						clip.flush();
						clip.close();
						clips.remove(i);
						i--;
						count--;
					}
				}
				// Only once-sounds remove themselves here. Others stay listed until remove() is called
				// or their clip fails to open.
				if (once && clips.size() == 0)
					exists = false;
			}
		}

		/**
		 * Returns whether the sound can be deleted
		 * 
		 * @return can be deleted
		 */
		private boolean canBeDeleted()
		{
			synchronized (this)
			{
				return !exists;
			}
		}

		private class ClipWrapper
		{
			private Clip clip;
			private int counter;

			private ClipWrapper(Clip clip, int counter)
			{
				this.clip = clip;
				this.counter = counter;
			}

			private Clip getClip()
			{
				return clip;
			}

			private void tick()
			{
				// The Closer ticks every 10ms, so a clip gets at least 11 ticks (about 110ms) to
				// start running. After that, a stopped clip is released at once.
				if ((--counter) < 90 && !clip.isRunning())
					counter = 0;
			}

			private boolean canBeDeleted()
			{
				if (counter <= 0 && !clip.isRunning())
					return true;
				else
					return false;
			}
		}
	}
}
