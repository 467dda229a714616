package engine.audio;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.util.Log;
import android.util.SparseIntArray;
import app.render.StreamReader;
import com.talrivel.core.MidletHostActivity;

/**
 * Music and sound effects through Android. Music id N loops from the asset snd/musicN.wav, effect
 * id N plays once from snd/effectN.wav; each obeys its flag. Missing files play nothing.
 * The frame sounds come from res/sounds.bin (tools/LevelData.java writes it), big-endian:
 * <pre>
 * s16 n
 * n x {s16 atlas, s16 animation, s16 frame, s16 effect id}
 * </pre>
 */
public final class SoundManager {
    /**
     * Created on the first getInstance.
     */
    private static SoundManager instance;
    /**
     * Static, so the switches outlive any instance; both start on.
     */
    private static boolean musicOn = true, soundOn = true;
    private MediaPlayer music;
    /**
     * -1 means no track chosen yet, so startMusic plays nothing.
     */
    private int musicId = -1;
    private SoundPool pool;
    /** Effect id to SoundPool sample; -1 when the file failed. */
    private final SparseIntArray samples = new SparseIntArray();
    /**
     * Sample id of the last load started; only that sample plays when its loading ends.
     */
    private int waiting;
    /** res/sounds.bin, four shorts an entry. */
    private short[] sounds;

    public static SoundManager getInstance() {
        if (instance == null) {
            instance = new SoundManager();
        }
        return instance;
    }

    public static boolean isMusicEnabled() {
        return musicOn;
    }

    public static boolean isSoundEnabled() {
        return soundOn;
    }

    /** Starts the track looped; the track already playing goes on at full volume. */
    public final synchronized void playMusic(int id) {
        if (id == musicId && music != null) {
            // Same track: undoes lowerMusicVolume rather than restarting.
            music.setVolume(1f, 1f);
        } else {
            musicId = id;
            startMusic();
        }
    }

    public final synchronized void lowerMusicVolume() {
        if (music != null) {
            music.setVolume(0.3f, 0.3f);
        }
    }

    public final synchronized void enableMusic() {
        musicOn = true;
        // Restarts the last chosen track from its start.
        if (music == null) {
            startMusic();
        }
    }

    public final synchronized void disableMusic() {
        musicOn = false;
        stopMusic();
    }

    public final void enableSound() {
        soundOn = true;
    }

    public final void disableSound() {
        soundOn = false;
    }

    /** The effect a frame of an animation plays, or -1 for none. */
    public final short getSoundId(int animSet, int anim, int frame) {
        if (sounds == null) {
            // Set empty first, so a failed read is tried once and then matches nothing.
            sounds = new short[0];
            try {
                StreamReader in = new StreamReader("/res/sounds.bin");
                // Four shorts per entry: atlas, animation, frame, effect.
                short[] table = new short[in.readShort() * 4];
                for (int i = 0; i < table.length; i++) {
                    table[i] = in.readShort();
                }
                in.close();
                sounds = table;
            } catch (Exception e) {
                Log.w("SoundManager", "res/sounds.bin: " + e);
            }
        }
        // Linear scan; the first matching entry wins.
        for (int i = 0; i < sounds.length; i += 4) {
            if (sounds[i] == animSet && sounds[i + 1] == anim && sounds[i + 2] == frame) {
                return sounds[i + 3];
            }
        }
        return -1;
    }

    public final synchronized void playEffect(int id) {
        if (!soundOn) {
            return;
        }
        // An unknown id gives 0: not loaded yet; -1: open or load failed.
        int sample = samples.get(id);
        if (sample > 0) {
            pool.play(sample, 1f, 1f, 1, 0, 1f);
        } else if (sample == 0) {
            // Marked first, so a failing file is tried only once.
            samples.put(id, -1);
            try (AssetFileDescriptor fd = open("snd/effect" + id + ".wav")) {
                if (pool == null) {
                    // Built on the first effect; up to four effects sound at once.
                    pool = new SoundPool.Builder().setMaxStreams(4).build();
                    pool.setOnLoadCompleteListener((p, loaded, status) -> {
                        // The first request plays once loading ends, unless a later load has
                        // started.
                        if (status == 0 && loaded == waiting) {
                            p.play(loaded, 1f, 1f, 1, 0, 1f);
                        }
                    });
                }
                waiting = pool.load(fd, 1);
                // Later calls play the sample straight away.
                samples.put(id, waiting);
            } catch (Exception e) {
                Log.w("SoundManager", "effect " + id + ": " + e);
            }
        }
    }

    private void startMusic() {
        // Releases the current player first, so only one track sounds.
        stopMusic();
        // With music off the id is kept; enableMusic starts it later.
        if (!musicOn || musicId < 0) {
            return;
        }
        MediaPlayer player = new MediaPlayer();
        try (AssetFileDescriptor fd = open("snd/music" + musicId + ".wav")) {
            player.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
            player.setLooping(true);
            player.prepare();
            player.start();
            music = player;
        } catch (Exception e) {
            // On any failure the new player is released and music stays null.
            player.release();
            Log.w("SoundManager", "music " + musicId + ": " + e);
        }
    }

    private void stopMusic() {
        if (music != null) {
            music.release();
            music = null;
        }
    }

    private static AssetFileDescriptor open(String name) throws java.io.IOException {
        // openFd throws for a missing asset and needs it stored uncompressed.
        return MidletHostActivity.context.getAssets().openFd(name);
    }
}
