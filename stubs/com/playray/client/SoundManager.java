// Stand-in for the publisher's sound manager: named sounds from sounds/ on the class path, silent where a file or the audio device is missing
package com.playray.client;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;

public class SoundManager
{
	private final Map<String, String> files = new HashMap<String, String>();
	private final Map<String, Clip> clips = new HashMap<String, Clip>();

	public SoundManager()
	{
		defineSound("illegal", "illegal.wav");
	}

	public void defineSound(String name, String file)
	{
		files.put(name, file);
	}

	public void play(String name)
	{
		Clip clip = getClip(name);

		if (clip != null)
		{
			clip.stop();
			clip.setFramePosition(0);
			clip.start();
		}
	}

	// The sound of a move the game does not allow
	public void playIllegal()
	{
		play("illegal");
	}

	public void loop(String name)
	{
		Clip clip = getClip(name);

		if (clip != null)
		{
			clip.loop(Clip.LOOP_CONTINUOUSLY);
		}
	}

	public void stop(String name)
	{
		Clip clip = getClip(name);

		if (clip != null)
		{
			clip.stop();
		}
	}

	// Opened once on first use; null (and not tried again) without a file or an audio device
	private synchronized Clip getClip(String name)
	{
		if (!clips.containsKey(name))
		{
			Clip clip = null;

			try
			{
				URL url = SoundManager.class.getResource("/sounds/" + files.get(name));

				if (url != null)
				{
					clip = AudioSystem.getClip();
					clip.open(AudioSystem.getAudioInputStream(url));
				}
			}
			catch (Exception e)
			{
				clip = null;
			}

			clips.put(name, clip);
		}

		return clips.get(name);
	}
}
