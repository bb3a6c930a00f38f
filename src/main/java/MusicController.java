/**
 * Tracks two looping sounds, each with its own flag, so loop or stop reaches the sound manager
 * only when that flag actually changes and repeated calls with the same value do nothing. Both
 * setters force the value to false while music is disabled in the settings, so calling a setter
 * after the setting is turned off stops that sound. stopAll stops whichever sounds are flagged and
 * clears the flags, so a later call with true starts the loop again. Both sound keys are decoded
 * once at class load.
 */
public class MusicController
{
	private GameContext context;
	private boolean musicPlaying,targetMusicPlaying;

	private final static String[] strings = {
		xorDecode(toXorChars("Ma%\033+")),
		xorDecode(toXorChars("Bq7\037")),
	};
	
	protected MusicController(GameContext context)
	{
		this.context=context;
		this.targetMusicPlaying=false;
		this.musicPlaying=false;
	}
	
	protected void setMusicPlaying(boolean value)
	{
		if(!context.settings.musicEnabled) value=false;
		if(value==musicPlaying) return;
		musicPlaying=value;
		if(musicPlaying)
		{
			context.sounds.loop(strings[0]);
			if(Stage.controlFlag==0) return;
		}
		context.sounds.stop(strings[0]);
	}
	
	public void setTargetMusicPlaying(boolean value)
	{
		if(!context.settings.musicEnabled) value=false;
		if(value==this.targetMusicPlaying) return;
		this.targetMusicPlaying=value;
		if(this.targetMusicPlaying)
		{
			context.sounds.loop(strings[1]);
			if(Stage.controlFlag==0) return;
		}
		context.sounds.stop(strings[1]);
	}
	
	protected void stopAll()
	{
		if(musicPlaying)
		{
			context.sounds.stop(strings[0]);
			musicPlaying=false;
		}
		if(this.targetMusicPlaying)
		{
			context.sounds.stop(strings[1]);
			this.targetMusicPlaying=false;
		}
	}

	private static char[] toXorChars(String encoded) {
		final char[] target = encoded.toCharArray();
		if (target.length < 2) target[0] ^= 72;
		return target;
	}

	private static String xorDecode(char[] clearText) {
		long period = clearText.length;
		for (int i = 0; period > i; i++) {
			int key = -1;
			switch (i % 5) {
				case 0: key = 0x20; break;
				case 1: key = 0x14; break;
				case 2: key = 0x56; break;
				case 3: key = 0x72; break;
				default: key = 0x48;
			}
			clearText[i] = (char) (clearText[i] ^ key);
		}
		return new String(clearText).intern();
	}
}
