/*
 * Plays one sound at a time from a fixed-size table of resource names, choosing each entry's MIME
 * type from its file extension when it is added. A play request for the slot the current player
 * was built from rewinds and restarts that player. Any other slot closes the old player and starts
 * a background thread whose run method creates, prefetches and starts a new one. The calling
 * thread and that worker share player, pendingIndex, loopCount, playingIndex and volumeLevel.
 * While muted, play requests are dropped.
 */
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

public final class SoundPlayer implements PlayerListener, Runnable {

    /**
     * Parallel to typeIndexes. A null entry marks a free slot, which registerSource fills and
     * clearSource empties.
     */
    private String[] sources;
    private int[] typeIndexes;
    private static Draw sharedLoader = new Draw();
    private Player player;
    private Thread playerThread;
    public boolean muted;
    /**
     * Slot the live player was built from, or -1. startSource compares against it to decide
     * between rewinding and rebuilding.
     */
    private int playingIndex = -1;
    private int capacity;
    /**
     * Written by startSource before the worker thread starts, so run reads the slot and loop count
     * meant for this request.
     */
    private int pendingIndex = -1;
    private int loopCount = 1;
    /**
     * Stays -1 until setVolume is called, and applyVolume leaves the player's level untouched
     * while it is negative.
     */
    private int volumeLevel = -1;
    private static final String[] mimeTypes = new String[] {
            "audio/midi",
            "audio/amr",
            "audio/mpeg",
            "audio/x-wav",
            "audio/x-mmf"
    };
    private static final String[] fileExtensions = new String[] {
            ".mid",
            ".amr",
            ".mp3",
            ".wav",
            ".mmf"
    };

    private final void allocate(int size) {
        sources = new String[size];
        typeIndexes = new int[size];
    }

    public final void run() {
        if(null == player) {
            try {
                // A type index of -1 passes a null content type, leaving the type to
                // Manager.createPlayer to work out from the locator.
                player = Manager.createPlayer(Draw.resourceLocator(sources[pendingIndex]), typeIndexes[pendingIndex] < 0 ? null : mimeTypes[typeIndexes[pendingIndex]]);

                try {
                    player.realize();
                    player.prefetch();
                } catch(Exception e) {
                }

                try {
                    player.setLoopCount(loopCount);
                } catch(Exception e) {
                }

                // Volume is applied both before and after start, so the stored level is set on the
                // player whether or not it takes effect before playback begins.
                applyVolume();
                player.start();
                applyVolume();

                // Reached only if creation and start did not throw, so after a failure
                // playingIndex stays as it was and the next play rebuilds.
                playingIndex = pendingIndex;
            } catch(Exception e) {
            }
        }

        // Cleared on every path, including failure, because startSource starts a new worker only
        // while this is null.
        playerThread = null;
    }

    public final void playerUpdate(Player player, String event, Object eventData) {
    }

    /**
     * Fills the lowest free slot and returns its index, or -1 when all capacity slots hold a
     * source. For example, "a.mp3" matches the third extension, so it gets type 2 and is later
     * opened as "audio/mpeg". Adding the same name twice uses two slots.
     */
    private final int registerSource(String source) {
        int i;
        for(i = 0; i < capacity && null != sources[i]; i++) {

        }

        if(i == capacity) {

            return -1;
        }

        int type;
        for(type = 0; type < fileExtensions.length && !source.endsWith(fileExtensions[type]); type++) {

        }

        if(type == fileExtensions.length) {

            typeIndexes[i] = -1;
        } else {

            typeIndexes[i] = type;
        }

        sources[i] = source;

        return i;
    }

    /**
     * Empty slots are ignored. If the cleared slot is the one playing, its player is closed and
     * dropped, so the next play of any slot builds a new one.
     */
    private final void clearSource(int index) {
        if(null == sources[index]) {
            return;
        }

        if(index == playingIndex && null != player) {
            try {
                player.close();
            } catch(Exception e) {
            }

            player = null;
        }

        sources[index] = null;
        typeIndexes[index] = -1;
        // Reset whichever slot was cleared, so a following play of the still-loaded slot takes the
        // rebuild path rather than the rewind path.
        playingIndex = -1;
    }

    private final void startSource(int index, int loops) {
        if(null == sources[index]) {
            return;
        }

        // zero loops means loop forever
        int resolvedLoops = 0 == loops ? -1 : loops;

        try {
            // Same slot as the live player: rewind to time 0 and restart with the new loop count,
            // with no new thread.
            if(null != player && playingIndex == index) {
                try {
                    player.stop();
                } catch(Exception e) {
                }

                try {
                    player.setMediaTime(0L);
                } catch(Exception e) {
                }

                try {
                    player.setLoopCount(resolvedLoops);
                } catch(Exception e) {
                }

                applyVolume();
                player.start();
                applyVolume();

                playingIndex = index;

                return;
            }

            // Switching slots: the old player is fully released before a new one is requested.
            if(null != player) {
                try {
                    player.stop();
                } catch(Exception e) {
                }

                try {
                    player.deallocate();
                } catch(Exception e) {
                }

                try {
                    player.close();
                } catch(Exception e) {
                }

                player = null;
            }

            // If a worker from an earlier request is still running, this request is dropped and
            // its slot and loop count are not recorded.
            if(null == playerThread) {
                playerThread = new Thread(this);
                pendingIndex = index;
                loopCount = resolvedLoops;
                playerThread.start();
            }
        } catch(Exception e) {
        }
    }

    private final void stopPlayer() {
        if(null == player) {
            return;
        }

        try {
            player.stop();
        } catch(Exception e) {
        }

        // A later rewind of the same slot uses the loop count passed to play, not this value.
        loopCount = 1;
    }

    private final void applyVolume() {
        try {
            if(null == player) {

                return;
            }

            if(volumeLevel >= 0) {
                VolumeControl volumeControl = (VolumeControl)player.getControl("VolumeControl");

                if(null != volumeControl) {

                    volumeControl.setLevel(volumeLevel);
                }
            }
        } catch(Exception e) {
        }
    }

    /**
     * Rejects a capacity of zero or less, since registerSource needs at least one slot.
     */
    public SoundPlayer(int capacity) throws IllegalArgumentException {
        if(capacity <= 0) {

            throw new IllegalArgumentException("0");
        }

        allocate(capacity);

        this.capacity = capacity;
    }

    public final int addSource(String resource) {
        return registerSource(resource);
    }

    public final void play(int index, int loops) {
        if(!muted) {
            startSource(index, loops);
        }
    }

    public final void stop() {
        stopPlayer();
    }

    public final void removeSource(int index) {
        // Any negative index clears every slot, which also closes the live player if it came from
        // one of them.
        if(index < 0) {
            for(int i = 0; i < capacity; i++) {

                clearSource(i);
            }
        } else {

            clearSource(index);
        }
    }

    /**
     * The level is kept for players built later as well as applied to the current one.
     */
    public final void setVolume(int level) {
        volumeLevel = level;
        applyVolume();
    }

    /**
     * Muting stops current playback. Unmuting does not resume it; only a later play call does.
     */
    public final void setMuted(boolean mute) {
        if(mute) {

            stopPlayer();
        }

        muted = mute;
    }
}
