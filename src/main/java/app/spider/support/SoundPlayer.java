/*
 * Plays card-game sound effects from one static SoundPool. loadSounds must run before any play
 * call. It replaces any previous pool with a two-stream game pool, loads five clips into fixed
 * slots of soundIds, and only then enables sound according to "pref_sound_b", which defaults to
 * on. The play methods do nothing while sound is disabled or the pool is null. release disables
 * sound and frees the pool on GameActivity.executor.
 */
package app.spider.support;

import android.app.Activity;
import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;

import androidx.preference.PreferenceManager;

import com.ixteto.spider.GameActivity;
import com.ixteto.spider.R;

import java.util.Random;

public final class SoundPlayer {
  /**
   * Only slots 0, 4 to 6 and 9 are filled; the rest stay 0.
   */
  private static final int[] soundIds = new int[10];
  private static SoundPool soundPool = null;
  public static boolean soundEnabled = false;

  public static void release() {
    SoundPool soundPool;

    SoundPlayer.soundEnabled = false;

    if (SoundPlayer.soundPool != null) {
      soundPool = SoundPlayer.soundPool;
      SoundPlayer.soundPool = null;

      // The static field is cleared first so that play calls stop seeing the pool before the
      // executor releases it.
      GameActivity.executor.execute(soundPool::release);
    }
  }

  public static void loadSounds(final Activity activity) {
    SoundPlayer.soundEnabled = false;

    if (SoundPlayer.soundPool != null) {
      SoundPool soundPool = SoundPlayer.soundPool;

      SoundPlayer.soundPool = null;
      // Here the old pool is released synchronously on the calling thread, unlike in release().
      soundPool.release();
    }
    {
      final AudioAttributes audioAttributes;
      final SoundPool soundPool;

      audioAttributes = new AudioAttributes.Builder()
        .setUsage(AudioAttributes.USAGE_GAME)
        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
        .build();

      soundPool = new SoundPool.Builder()
        .setMaxStreams(2)
        .setAudioAttributes(audioAttributes)
        .build();

      activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);

      soundIds[0] = soundPool.load(activity, R.raw.applause, 1);
      soundIds[4] = soundPool.load(activity, R.raw.cardshove1, 1);
      soundIds[5] = soundPool.load(activity, R.raw.cardshove2, 1);
      soundIds[6] = soundPool.load(activity, R.raw.cardshove3, 1);
      soundIds[9] = soundPool.load(activity, R.raw.cardopen, 1);

      SoundPlayer.soundPool = soundPool;

      // Sound is enabled only after the new pool is published, so no play call can reach a
      // half-built pool.
      SoundPlayer.soundEnabled = PreferenceManager
        .getDefaultSharedPreferences(activity)
        .getBoolean("pref_sound_b", true);
    }
  }

  private static void playSound(final Context context, final int soundId) {
    if (soundEnabled && soundPool != null && context != null) {
      AudioManager audioManager;

      if ((audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE)) != null) {
        float volume;

        // Play at the current music stream volume
        volume = (float) audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)
            / audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

        // Checked again because release() may clear the static field after the first check.
        if (soundPool != null) {
          soundPool.play(soundId, volume, volume, 1, 0, 1.0f);
        }
      }
    }
  }

  private static final Random random = new Random();

  public static void playRandomCardShove(final Context context) {
    // nextInt(3) yields 0 to 2, which selects slot 4, 5 or 6, so one of the three shove clips
    // plays.
    playSound(context, soundIds[4 + random.nextInt(3)]);
  }

  public static void playCardOpen(final Context context) {
    playSound(context, soundIds[9]);
  }

  public static void playApplause(final Context context) {
    playSound(context, soundIds[0]);
  }
}
