/*
 * Wraps a sound player loaded from a path or a MediaSource and registers itself as that player's
 * listener. When the end-of-media event arrives, it reports completion through onFinished.
 */
package unnamed;

import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

public final class PlayerWrapper extends Marker implements PlayerListener 
{
	public final void playerUpdate(Player player, String event, Object data)
	{
		if (event == "endOfMedia")
		{
			// A looping clip's player is closed at its end; completion is still reported on every pass.
			if (looping) 
				delegate.close();
			onFinished();
		}
	}
	
	public PlayerWrapper(final String path) throws MediaException
	{
		delegate = SoundPlayer.loadDefault(path);
		if (delegate != null)
		{
			((SoundPlayer2)delegate).setListener(this);
			// Path-loaded clips keep duration at 0 and looping off.
			duration = 0;
			looping = false;
		} else {
			throw new MediaException();
		}
	}
	       
	public final void close()
	{
		delegate.close();
	}
	
	public PlayerWrapper(final MediaSource source) throws MediaException
	{
		final String[] sources = source.sources;
		looping = true;
		delegate = SoundPlayer.loadMp3(sources);
		if (delegate != null) {
			((SoundPlayer2)delegate).setListener(this);
			// Duration is queried only when index does not exceed the number of sources.
			if (source.index <= sources.length)
			{
				final long dur = delegate.getDuration();
				if (dur != Player.TIME_UNKNOWN) {
					// getDuration gives microseconds, so 2,500,000 becomes a duration of 2
					// seconds; TIME_UNKNOWN leaves it 0.
					duration = (int)(dur / 1000000L);
				} else {
					duration = 0;
				}
			} else {
				duration = 0;
			}
		} else {
			throw new MediaException();
		}
	} 
}
