package unnamed;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

public final class SoundPlayer2 extends SoundPlayer
{

    public SoundPlayer2(InputStream input, String type)
        throws IOException, MediaException
    {
        audioPlayer = Manager.createPlayer(input, type);
        audioPlayer.setLoopCount(1);
        audioPlayer.realize();
        audioPlayer.prefetch();
    }

    /**
     * Sets mute and volume, then starts playback; false means start failed.
     */
    public final boolean start()
    {
        try
        {
            VolumeControl vc = (VolumeControl)audioPlayer.getControl("javax.microedition.media.control.VolumeControl");
            // A player without volume control plays at its own volume.
            if(vc != null) {
            vc.setMute(NavigationSettings.getInstance().active);
            vc.setLevel(100);
            }
            audioPlayer.start();
            return true;
        }
        catch(MediaException ex)
        {
            return false;
        }
    }

    public final long getDuration()
    {
        return audioPlayer.getDuration();
    }

    public final void close()
    {
        // Any state other than CLOSED is stopped, the listener removed, and the player released and
        // closed; after that the player cannot be reused.
        if(audioPlayer.getState() != Player.CLOSED)
        {
            try
            {
                audioPlayer.stop();
            }
            catch(MediaException ex) { }
            audioPlayer.removePlayerListener(listener);
            audioPlayer.deallocate();
            audioPlayer.close();
        }
    }

    public final void setListener(PlayerListener l)
    {
        listener = l;
        audioPlayer.addPlayerListener(l);
    }

    private final Player audioPlayer;
    private PlayerListener listener;
}
