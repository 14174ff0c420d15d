/*
 * Plays looping background music and one-shot or looping effects through two MediaPlayers, and
 * short sounds through a SoundPool. An activity attaches with a music id (its mode if it is a
 * BaseActivity), updateMusic turns that id into a playing player, and detaching the current
 * activity releases both players. Effects can duck the music to 10% volume; when an effect
 * finishes, onCompletion restores full volume and frees the effect player. createPlayer resolves
 * ids: negative ids check a Uri first and then the raw-resource map, and positive ids are raw
 * resources. Setting 1 gates music and setting 2 gates sounds, both defaulting to on.
 */
package eu.almenex.core.util;

import android.app.Activity;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.net.Uri;
import android.util.SparseArray;
import android.util.SparseIntArray;

import java.lang.ref.SoftReference;

import unnamed.BaseActivity;
import unnamed.GameApplication;

public class SoundManager implements MediaPlayer.OnCompletionListener {

    public static SoundManager instance = null;

    /**
     * Music id used when the attached activity is not a BaseActivity.
     */
    public int defaultResId = 0;

    /**
     * Soft reference, so the manager does not keep the activity alive; null means no activity is
     * attached and updateMusic does nothing.
     */
    protected SoftReference activityRef;
    protected int musicResId;
    /**
     * updateMusic rebuilds the music player only when this differs from musicResId or there is no
     * player yet.
     */
    protected int requestedMusicResId;
    protected MediaPlayer musicPlayer;
    protected int effectResId;
    protected MediaPlayer effectPlayer;
    /**
     * Whether the current effect lowers the music; read when a new music player is created while
     * that effect is still playing.
     */
    protected boolean duckMusic;

    /**
     * Maps negative ids to raw resource ids; createPlayer consults it only when no Uri is
     * registered for the id.
     */
    protected SparseIntArray rawResIds = new SparseIntArray();
    /**
     * Uri sources keyed by negative ids, checked before rawResIds.
     */
    protected SparseArray uris = new SparseArray();

    /**
     * At most four SoundPool streams play at the same time.
     */
    protected SoundPool soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
    /**
     * Caller ids mapped to the SoundPool ids returned by loadSound.
     */
    protected SparseIntArray soundIds = new SparseIntArray(16);

    public SoundManager() {
        instance = this;
    }

    public final void mapResourceId(int id, int rawResId) {
        rawResIds.put(id, rawResId);
    }

    public final void attachActivity(Activity activity) {
        if (activity != null) {
            // A null activity is ignored.
            attachActivityWithId(activity, activity instanceof BaseActivity ? ((BaseActivity) activity).mode : defaultResId);
        }
    }

    public final void attachActivityWithId(Activity activity, int resId) {
        activityRef = new SoftReference(activity);
        requestedMusicResId = resId;
        updateMusic();
    }

    public final void detachActivity(Activity activity) {
        // Clears only when the given activity is the attached one or the reference is gone, so a
        // late detach from an older activity does not stop music that a newer activity attached.
        if (activityRef == null || activityRef.get() == null || activityRef.get() == activity) {
            activityRef = null;
            if (musicPlayer != null) {
                releasePlayer(musicPlayer);
                musicPlayer = null;
            }
            if (effectPlayer != null) {
                releasePlayer(effectPlayer);
                effectPlayer = null;
            }
        }
    }

    public final void playEffect(int resId, boolean playEffects, boolean playMusic, boolean duck) {
        // The caller's flags are ANDed with the stored settings; a missing setting defaults to 1,
        // meaning on.
        playEffects &= SettingsStore.getSetting(2, 1L) != 0;
        playMusic &= SettingsStore.getSetting(1, 1L) != 0;
        if ((playEffects || playMusic) && resId != 0) {
            // The same effect is already loaded, so stop and prepare rewind it instead of
            // reloading it; failures are ignored and start is still attempted.
            if (effectPlayer != null && effectResId == resId) {
                try {
                    effectPlayer.stop();
                    effectPlayer.prepare();
                } catch (Exception e) {
                    // ignore
                }
            } else {
                // A different id reuses the old player after a reset, or builds a new one; a null
                // result means the source could not be prepared.
                effectPlayer = createPlayer(effectPlayer, resId);
            }
            effectResId = resId;
            duckMusic = duck;
            if (effectPlayer != null) {
                effectPlayer.start();
                // The listener is the singleton, whose onCompletion restores music volume and
                // releases the effect player.
                effectPlayer.setOnCompletionListener(instance);
                if (musicPlayer != null && duck) {
                    musicPlayer.setVolume(0.1f, 0.1f);
                }
            }
        }
    }

    public final void loopEffect(int resId, boolean playEffects, boolean playMusic, boolean duck) {
        playEffects &= SettingsStore.getSetting(2, 1L) != 0;
        playMusic &= SettingsStore.getSetting(1, 1L) != 0;
        if ((playEffects || playMusic) && resId != 0) {
            if (effectPlayer != null && effectResId == resId) {
                // Restarts only when the effect is not already playing, so repeated calls leave a
                // running loop alone.
                if (!effectPlayer.isPlaying()) {
                    try {
                        effectPlayer.stop();
                        effectPlayer.prepare();
                    } catch (Exception e) {
                        // ignore
                    }
                }
            } else {
                effectPlayer = createPlayer(effectPlayer, resId);
            }
            effectResId = resId;
            duckMusic = duck;
            if (effectPlayer != null) {
                effectPlayer.setLooping(true);
                if (!effectPlayer.isPlaying()) {
                    effectPlayer.start();
                }
                effectPlayer.setOnCompletionListener(instance);
                if (musicPlayer != null && duck) {
                    musicPlayer.setVolume(0.1f, 0.1f);
                }
            }
        }
    }

    /**
     * Does nothing unless resId is the current effect; the player is reset but kept, so
     * createPlayer can reuse it.
     */
    public final void stopEffect(int resId) {
        if (effectPlayer != null && effectResId == resId) {
            effectPlayer.stop();
            effectPlayer.reset();
            effectResId = 0;
            duckMusic = false;
            updateMusic();
        }
    }

    /**
     * With no attached activity nothing happens. With music enabled, the player is rebuilt if the
     * id changed and is then started. With music disabled, an existing player is paused and
     * rewound to the start.
     */
    public final void updateMusic() {
        if (activityRef != null) {
            if (SettingsStore.getSetting(1, 1L) != 0) {
                if (musicResId != requestedMusicResId || musicPlayer == null) {
                    musicResId = requestedMusicResId;
                    musicPlayer = createPlayer(musicPlayer, musicResId);
                    if (musicPlayer != null) {
                        musicPlayer.setLooping(true);
                        // A new music player starts ducked if a ducking effect is still playing.
                        float volume = effectPlayer != null && effectPlayer.isPlaying() && duckMusic ? 0.1f : 1.0f;
                        musicPlayer.setVolume(volume, volume);
                    }
                }
                if (musicPlayer != null) {
                    musicPlayer.start();
                }

                return;

            } else if (musicPlayer != null) {
                musicPlayer.pause();
                musicPlayer.seekTo(0);

                return;
            }
        }
    }

    public final void pauseMusic() {
        if (musicPlayer != null) {
            musicPlayer.pause();
        }
    }

    /**
     * Reuses the given player after a reset, or creates one, and returns it prepared; on any
     * failure it releases the player and returns null, so callers must replace their reference
     * with the result. Example: id −3 with no Uri and no rawResIds entry maps to 0, gets no
     * descriptor and ends released and null.
     */
    protected final MediaPlayer createPlayer(MediaPlayer player, int bgm) {
        if (player == null) {
            player = new MediaPlayer();
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        } else {
            player.reset();
        }

        if (bgm < 0) {
            Uri uri = (Uri) uris.get(bgm);
            if (uri != null) {
                try {
                    player.setDataSource(GameApplication.instance, uri);
                    player.prepare();

                    return player;

                } catch (Throwable e) {
                    releasePlayer(player);

                    return null;
                }
            }
            // SparseIntArray.get returns 0 for an unmapped id, and 0 leads to the release-and-null
            // path below.
            bgm = rawResIds.get(bgm);
        }

        AssetFileDescriptor fd = null;
        if (bgm > 0) {
            try {
                fd = GameApplication.instance.getResources().openRawResourceFd(bgm);
            } catch (Throwable e) {
                releasePlayer(player);

                return null;
            }
        }
        if (fd != null) {
            try {
                try {
                    player.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
                    player.prepare();
                } catch (Throwable e) {
                    releasePlayer(player);

                    return null;
                } finally {
                    // The descriptor is closed whether prepare succeeded or not.
                    fd.close();
                }

                return player;

            } catch (Throwable e) {
                // closing the descriptor failed
            }
        }
        // Reached when the id resolves to no usable source.
        releasePlayer(player);

        return null;
    }

    /**
     * Synchronized with playSound, because both use the SoundPool and the id map.
     */
    public final synchronized void loadSound(int id, int rawResId) {
        int soundId = soundPool.load(GameApplication.instance, rawResId, 1);
        soundIds.put(id, soundId);
    }

    public final synchronized int playSound(int id) {
        int streamId = 0;
        boolean playEffects = SettingsStore.getSetting(2, 1L) != 0;
        if (playEffects) {
            Integer soundId = soundIds.get(id);
            if (soundId != null) {
                // Full volume on both channels, priority 0, no loop, normal rate.
                streamId = soundPool.play(soundId, 1.0f, 1.0f, 0, 0, 1.0f);
            }
        }

        // 0 when sounds are disabled or nothing was played.
        return streamId;
    }

    @Override
    public void onCompletion(MediaPlayer player) {
        // Undoes any ducking now that the effect has ended.
        if (musicPlayer != null) {
            musicPlayer.setVolume(1.0f, 1.0f);
        }
        if (effectPlayer != null) {
            releasePlayer(effectPlayer);
            effectPlayer = null;
        }
    }

    /**
     * Each step is guarded on its own, so release still runs if reset throws.
     */
    private static void releasePlayer(MediaPlayer player) {
        if (player != null) {
            try {
                player.reset();
            } catch (Throwable e) {
                // ignore
            }
            try {
                player.release();
            } catch (Throwable e) {
                // ignore
            }
        }
    }

}
