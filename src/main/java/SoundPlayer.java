/*
 * Loads a fixed set of sounds from bundled resources into MMAPI players and plays one at a time.
 * The constructor builds one realized player and volume control per entry of
 * GameConstants.soundNames, choosing extension and content type through setFormat. selectSound
 * moves the currentSound cursor, play and stop act only on that player, setVolume applies to every
 * loaded sound, and close releases all players and leaves players null.
 */
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class SoundPlayer {

    /**
     * One slot per sound, indexed like GameConstants.soundNames; a slot stays null when loading
     * stopped before it.
     */
    private Player[] players;
    private VolumeControl[] volumeControls;
    private String fileExtension;
    private String mimeSubtype;
    public int index;
    private int count;
    public boolean enabled;
    private InputStream stream;
    private int currentSound;

    public SoundPlayer(int count) {
        // Any exception while loading ends the loop, leaving that slot and all later ones null,
        // which the null checks elsewhere handle.
        try {
            this.index = 0;
            this.enabled = true;
            this.count = count;
            currentSound = 0;
            players = new Player[count];
            volumeControls = new VolumeControl[count];
            for (int i = 0; i < count; i++) {
                // A format other than 0, 1 or 2 keeps the previous sound's extension and content
                // type.
                setFormat(GameConstants.soundFormats[i]);
                // For example, name "hit" with format 1 loads "/sound/hit.mid" as "audio/midi".
                stream = getClass().getResourceAsStream("/sound/" + GameConstants.soundNames[i] + "." + fileExtension);
                players[i] = Manager.createPlayer(stream, "audio/" + mimeSubtype);
                // A player must be realized before getControl returns its VolumeControl.
                players[i].realize();
                volumeControls[i] = (VolumeControl) players[i].getControl("VolumeControl");
            }
            stream = null;
        } catch (Exception e) {
        }
    }

    public void selectSound(int index) {
        if (currentSound == index) {
            return;
        }
        // Switching is only allowed while the current player exists and is not playing
        if (players[currentSound] == null || players[currentSound].getState() == Player.STARTED) {
            return;
        }
        // An out-of-range index is ignored and the cursor keeps its value.
        if (index >= 0 && index < players.length) {
            if (currentSound >= 0 && currentSound < players.length) {
                stop();
            }

            currentSound = index;
        }
    }

    public void play(int looping) {
        if (currentSound >= 0 && currentSound < players.length) {
            if (players[currentSound] != null && players[currentSound].getState() != Player.STARTED) {
                try {
                    // MMAPI rejects a loop count of 0, so 0 leaves the player's earlier count in
                    // place; -1 loops until stopped.
                    if (looping != 0) {
                        players[currentSound].setLoopCount(looping);
                    }

                    players[currentSound].start();
                } catch (Exception e) {
                }
            }
        }
    }

    public void stop() {
        try {
            if (players[currentSound] == null) {
                return;
            }
            if (players[currentSound].getState() == Player.STARTED) {
                players[currentSound].stop();
            }
        } catch (Exception e) {
        }
    }

    public void setVolume(int index) {
        try {
            for (int i = 0; i < count; i++) {
                if (volumeControls[i] != null) {
                    // Maps steps onto the 0 to 100 level range, so step 3 gives 60 and step 5
                    // gives 100.
                    volumeControls[i].setLevel(20 * index);
                }
            }
        } catch (Exception e) {
        }
    }

    public void close() {
        stream = null;
        // Each player is closed in its own try, so one failure still lets the rest close and be
        // cleared.
        for (int i = 0; i < count; i++) {
            try {
                players[i].close();
            } catch (Exception e1) {
            }
            players[i] = null;
        }
        players = null;
        volumeControls = null;
        fileExtension = null;
        mimeSubtype = null;
    }

    private void setFormat(int format) {
        if (format == 0) {
            fileExtension = "amr";
            mimeSubtype = "amr";
        } else if (format == 1) {
            fileExtension = "mid";
            mimeSubtype = "midi";
        } else if (format == 2) {
            fileExtension = "wav";
            mimeSubtype = "x-wav";
        }
    }
}
