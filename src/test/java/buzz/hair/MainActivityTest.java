/*
 * Robolectric tests drive the launcher activity through taps, touches, Back presses, proximity
 * readings, menu clicks and lifecycle steps. They then read its state from outside: the clipper's
 * drawable, the media player's data source, the vibrator, the keep-screen-on flag and the
 * ended-session count in preferences. The setup step makes raw sounds nameable, and start builds a
 * resumed activity from the launch intent. alerting ties vibration, screen flag and sound
 * together, so every test checks that they switch as one.
 */
package buzz.hair;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Rect;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.util.DataSource;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
  /**
   * The Robolectric application, used for resources, system services and the session preferences;
   * each test gets a fresh one.
   */
  private final Context context = RuntimeEnvironment.getApplication();

  /**
   * Runs before each test, because the descriptor transform and media info provider are static
   * hooks the shadow player consults whenever it is given a data source.
   */
  @Before
  public void knowTheSounds() throws Exception {
    // Names each raw sound by where it starts in the apk, so the playing one can be read back.
    final Map<Long, String> sounds = new HashMap<>();
    // Only the two sounds the activity is expected to loop; any other raw resource maps to no
    // name.
    for (int id : new int[] {R.raw.sound_normal, R.raw.sound_near}) {
      try (AssetFileDescriptor afd = context.getResources().openRawResourceFd(id)) {
        // Key is the start offset inside the packaged file, value the resource name, for example
        // sound_near.
        sounds.put(afd.getStartOffset(), context.getResources().getResourceEntryName(id));
      }
    }
    // A player given a raw sound's descriptor records the mapped name as its data source; an
    // offset not in the map becomes the text null.
    DataSource.setFileDescriptorTransform((fd, offset) -> String.valueOf(sounds.get(offset)));
    // Gives every source a 1000 ms duration and zero preparation delay, so the shadow player has
    // media info for any sound.
    ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
  }

  /**
   * Resolves the manifest's launcher intent and asserts it targets MainActivity, then runs create,
   * start and resume and makes the activity visible.
   */
  private static MainActivity start() {
    Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("buzz.hair");
    assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
    return Robolectric.buildActivity(MainActivity.class, launch).setup().get();
  }

  private static ImageView clipper(MainActivity activity) {
    return activity.findViewById(R.id.clipper);
  }

  /**
   * Resource name the clipper's current drawable was created from, for example state_running after
   * a tap.
   */
  private static String shown(MainActivity activity) {
    int id = shadowOf(clipper(activity).getDrawable()).getCreatedFromResId();
    return activity.getResources().getResourceEntryName(id);
  }

  /** The looping sound, or "silent". */
  private static String sound(MainActivity activity) {
    MediaPlayer player = activity.player.player;
    if (!player.isPlaying()) {
      return "silent";
    }
    // Any sound that plays must loop; a one-shot sound fails here rather than being named.
    assertTrue(player.isLooping());
    for (String name : new String[] {"sound_normal", "sound_near"}) {
      // Both sides go through DataSource, so a match means the player was given the descriptor the
      // transform named.
      if (shadowOf(player).getDataSource().equals(DataSource.toDataSource(name))) {
        return name;
      }
    }
    // Playing, but neither known sound, such as a source whose offset mapped to null.
    return "unknown";
  }

  /**
   * Returns whether the alert is on, after asserting that vibration, the keep-screen-on flag and a
   * looping sound are all on or all off; a partial alert fails the test.
   */
  private static boolean alerting(MainActivity activity) {
    Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
    boolean vibrating = shadowOf(vibrator).isVibrating();
    if (vibrating) {
      // The pattern waits 0 ms, then vibrates 10000 ms, and repeat index 0 restarts it, so
      // vibration continues until cancelled.
      assertArrayEquals(new long[] {0, 10000}, shadowOf(vibrator).getPattern());
      assertEquals(0, shadowOf(vibrator).getRepeat());
    }
    boolean screenOn = shadowOf(activity.getWindow()).getFlag(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    assertEquals(vibrating, screenOn);
    assertEquals(vibrating, !sound(activity).equals("silent"));
    return vibrating;
  }

  /**
   * Same file and key that SessionController writes; 0 until the first session ends.
   */
  private int endedSessions() {
    return context.getSharedPreferences("session", Context.MODE_PRIVATE).getInt("ended_sessions", 0);
  }

  /** The touch listener times the press with the wall clock, which the looper does not move. */
  private static void longPress(MainActivity activity) throws InterruptedException {
    touch(activity, MotionEvent.ACTION_DOWN);
    // Sleeping moves the wall clock past the timeout, and idling the looper by the timeout plus
    // 100 ms runs any callback the down event posted, so both clocks agree that the press was
    // long.
    Thread.sleep(ViewConfiguration.getLongPressTimeout());
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
  }

  private static void touch(MainActivity activity, int action) {
    // Down time and event time are both now, point 10,10 lies inside the clipper, and idling runs
    // whatever the event posted.
    long now = SystemClock.uptimeMillis();
    clipper(activity).dispatchTouchEvent(MotionEvent.obtain(now, now, action, 10, 10, 0));
    shadowOf(Looper.getMainLooper()).idle();
  }

  @Test
  public void startsIdleWithMenu() {
    MainActivity activity = start();
    assertEquals("state_normal", shown(activity));
    assertFalse(alerting(activity));
    // RoboMenu lets the menu be inflated and inspected without an action bar.
    RoboMenu menu = new RoboMenu(activity);
    assertTrue(activity.onCreateOptionsMenu(menu));
    assertEquals("Rate", menu.findItem(R.id.rate).getTitle());
    assertEquals("More apps", menu.findItem(R.id.more_apps).getTitle());
  }

  @Test
  public void tapStartsAndSecondTapStops() {
    MainActivity activity = start();
    // performClick goes through the click listener only, not the touch path that longPress uses.
    clipper(activity).performClick();
    assertEquals("state_running", shown(activity));
    assertTrue(alerting(activity));
    assertEquals("sound_normal", sound(activity));
    // Starting does not count; only the stop that follows adds one.
    assertEquals(0, endedSessions());

    clipper(activity).performClick();
    assertEquals("state_normal", shown(activity));
    assertFalse(alerting(activity));
    assertEquals(1, endedSessions());
  }

  @Test
  public void backStopsWhileRunningAndLeavesWhileIdle() {
    MainActivity activity = start();
    // Three taps: start, then stop, which counts one ended session, then start again.
    clipper(activity).performClick();
    clipper(activity).performClick();
    clipper(activity).performClick();
    activity.onBackPressed();
    // Back while running stops the session instead of leaving.
    assertFalse(activity.isFinishing());
    assertEquals("state_normal", shown(activity));
    assertFalse(alerting(activity));
    // Ended sessions add up: one by tap, one by Back.
    assertEquals(2, endedSessions());

    // Back while idle finishes the activity and ends no session, so the count stays 2.
    activity.onBackPressed();
    assertTrue(activity.isFinishing());
    assertEquals(2, endedSessions());
  }

  /**
   * Delivers one proximity event, with the distance as its single value, to every listener
   * registered for the sensor.
   */
  private static void sense(SensorManager sensors, Sensor proximity, float distance) {
    shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(proximity, new float[] {distance}).build());
  }

  @Test
  public void proximityPicksTheSoundWhileRunningAndResumed() {
    SensorManager sensors = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    Sensor proximity = ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY);
    // A range of 5 makes the boundary testable: 4.9 must read as near and 5 as far.
    shadowOf(proximity).setMaximumRange(5f);
    shadowOf(sensors).addSensor(proximity);
    // Built without the launch intent so the controller is kept for the pause at the end.
    ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
    MainActivity activity = controller.get();
    assertTrue(shadowOf(sensors).hasListener(activity, proximity));

    // A near reading while idle must not start any sound.
    sense(sensors, proximity, 0f);
    assertEquals("silent", sound(activity));

    clipper(activity).performClick();
    sense(sensors, proximity, 4.9f);
    assertEquals("sound_near", sound(activity));
    // Exactly the maximum range counts as far, which returns the loop to the normal sound.
    sense(sensors, proximity, 5f);
    assertEquals("sound_normal", sound(activity));

    controller.pause();
    // Pausing unregisters every sensor listener, not just proximity.
    assertFalse(shadowOf(sensors).hasListener(activity));
  }

  @Test
  public void longPressPicksNearSoundOnlyWhileRunning() throws InterruptedException {
    MainActivity activity = start();

    // Idle: the long press is not consumed, so the release is the tap that starts.
    longPress(activity);
    assertFalse(activity.running);
    touch(activity, MotionEvent.ACTION_UP);
    assertTrue(activity.running);
    assertEquals("sound_normal", sound(activity));

    // While running, a long press switches the loop to the near sound.
    longPress(activity);
    assertEquals("sound_near", sound(activity));
    // Releasing restores the normal sound and keeps the session running, so this release is not
    // taken as a stopping tap.
    touch(activity, MotionEvent.ACTION_UP);
    assertTrue(activity.running);
    assertEquals("sound_normal", sound(activity));
  }

  @Test
  public void pauseStopsTheAlertAndResumeRestartsIt() {
    ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
    MainActivity activity = controller.get();
    clipper(activity).performClick();

    // Pause silences vibration, sound and screen flag but keeps running true, which lets resume
    // bring the alert back.
    controller.pause();
    assertTrue(activity.running);
    assertFalse(alerting(activity));

    controller.resume();
    assertTrue(alerting(activity));
    assertEquals("sound_normal", sound(activity));

    // Kept before destroy, since the activity clears its own reference.
    MediaPlayer player = activity.player.player;
    controller.pause().stop().destroy();
    assertNull(activity.player.player);
    // END is the state after release, so destroy released the player.
    assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
  }

  private static void assertMarketPageOpened(String packageName) {
    // Takes the next recorded activity start, so each call checks a different start.
    Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, opened.getAction());
    assertEquals("market://details?id=" + packageName, opened.getDataString());
  }

  @Test
  public void rateOpensOwnMarketPage() {
    MainActivity activity = start();
    // clickMenuItem returns true only if the activity handled the item.
    assertTrue(shadowOf(activity).clickMenuItem(R.id.rate));
    assertMarketPageOpened("buzz.hair");
  }

  @Test
  public void moreAppsListsPromotionsAndOpensThePick() {
    MainActivity activity = start();
    shadowOf(activity).clickMenuItem(R.id.more_apps);
    AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
    assertEquals("Hot apps now", shadowOf(dialog).getTitle());
    assertEquals("Close", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText());

    ListView list = dialog.getListView();
    assertEquals(1, list.getAdapter().getCount());
    // A null convertView makes the adapter build a fresh row.
    TextView row = (TextView) list.getAdapter().getView(0, null, list);
    assertEquals("Hair Clipper", row.getText());
    int size = activity.getResources().getDimensionPixelSize(R.dimen.promotion_icon_size);
    // The left compound drawable, index 0, is scaled to a square whose side is the icon size in
    // pixels.
    assertEquals(new Rect(0, 0, size, size), row.getCompoundDrawables()[0].getBounds());

    shadowOf(dialog).clickOnItem(0);
    // The only promotion is this app, so picking it opens its own market page.
    assertMarketPageOpened("buzz.hair");
  }
}
