package engine.audio;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.util.Log;
import android.util.SparseIntArray;
import com.talrivel.core.MainActivity2;

/**
 * Music and sound effects through Android. Music id N loops from the asset snd/musicN.wav, effect
 * id N plays once from snd/effectN.wav; each obeys its flag. Missing files play nothing.
 */
public final class SoundManager {
    private static SoundManager instance;
    private static boolean musicOn = true, soundOn = true;
    private MediaPlayer music;
    private int musicId = -1;
    private SoundPool pool;
    /** Effect id to SoundPool sample; -1 when the file failed. */
    private final SparseIntArray samples = new SparseIntArray();
    private int waiting;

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

    /** The sound of a frame of the player's animations; no such table ships, so none (-1). */
    public final short getSoundId(int animSet, int anim, int frame) {
        return -1;
    }

    public final synchronized void playEffect(int id) {
        if (!soundOn) {
            return;
        }
        int sample = samples.get(id);
        if (sample > 0) {
            pool.play(sample, 1f, 1f, 1, 0, 1f);
        } else if (sample == 0) {
            samples.put(id, -1);
            try (AssetFileDescriptor fd = open("snd/effect" + id + ".wav")) {
                if (pool == null) {
                    pool = new SoundPool.Builder().setMaxStreams(4).build();
                    pool.setOnLoadCompleteListener((p, loaded, status) -> {
                        if (status == 0 && loaded == waiting) {
                            p.play(loaded, 1f, 1f, 1, 0, 1f);
                        }
                    });
                }
                waiting = pool.load(fd, 1);
                samples.put(id, waiting);
            } catch (Exception e) {
                Log.w("SoundManager", "effect " + id + ": " + e);
            }
        }
    }

    private void startMusic() {
        stopMusic();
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
        return MainActivity2.context.getAssets().openFd(name);
    }
}
