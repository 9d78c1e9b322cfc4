/*
 * Wraps one MediaPlayer that is reused for every sound. Each playRaw call replaces the current
 * sound with a looping raw resource. Volume keys in the activity are bound to the music stream.
 */
package buzz.hair;

import android.app.Activity;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;

/**
 * Sound Player class
 * Handle Sound playback
 */
final class SoundPlayer {
  private Activity activity;
  MediaPlayer player;

  SoundPlayer(Activity activity) {
    this.activity = activity;
    activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
    player = new MediaPlayer();
  }

  /**
   * Play sound resource in a loop
   *
   * @param resource raw resource id
   */
  final void playRaw(int resource) {
    try {
      // Reset returns the player to idle, so a new source can be set even while another sound
      // loops. The new sound replaces the old one rather than mixing with it.
      player.reset();
      AssetFileDescriptor afd = activity.getResources().openRawResourceFd(resource);
      player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
      afd.close();
      player.setLooping(true);
      player.prepare();
      player.start();
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }
}
