/*
 * A single tappable image switches a running state on and off. While running, a looping sound
 * plays, the device vibrates continuously and the screen is kept on. A proximity sensor, when
 * present, swaps between a near and a normal looping sound; without one, a long press plays the
 * near sound and releasing after the long-press timeout plays the normal sound. Stopping by tap or
 * back ends the session through the controller. Pausing only halts the alert, and resuming
 * restarts it from the kept state. The options menu offers rating this package or a dialog of
 * promoted apps.
 */
package buzz.hair;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.ImageView;

import com.common.MarketLauncher;

import java.util.List;

import oblafen.promo.PromotionLoader;
import oblafen.promo.PromotionLoader.PromotionItem;
import oblafen.promo.PromotionViews;
import oblafen.promo.PromotionViews.PromotionAdapter;
import oblafen.session.SessionController;

/**
 * Main activity class
 */
public class MainActivity extends Activity implements View.OnClickListener, SensorEventListener {
  private ImageView clipper;
  private SensorManager sensorManager;
  private Sensor proximitySensor;
  private SessionController controller;
  SoundPlayer player;
  /**
   * Set only by a tap or the back key. onPause leaves it unchanged, so onResume can restart the
   * alert.
   */
  boolean running;

  @Override
  public void onClick(View v) {
    if (v == clipper) {
      running = !running;

      if (running) {
        clipper.setImageResource(R.drawable.state_running);
        startAlert();
      } else {
        clipper.setImageResource(R.drawable.state_normal);
        stopAlert();
        // The session end is reported only when the user stops the alert, never on pause.
        controller.onSessionEnd();
      }
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.main);
    clipper = findViewById(R.id.clipper);
    clipper.setOnClickListener(this);
    sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
    proximitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);

    // Without a proximity sensor, a long press switches to the near sound
    if (proximitySensor == null) {
      clipper.setOnLongClickListener(new View.OnLongClickListener() {
        @Override
        public final boolean onLongClick(View view) {
          // Returning false while idle leaves the long press unconsumed. Returning true while
          // running means the release does not also fire onClick and toggle the alert off.
          if (!running) {
            return false;
          }
          player.playRaw(R.raw.sound_near);
          return true;
        }
      });

      clipper.setOnTouchListener(new View.OnTouchListener() {
        private long pressTime;

        @Override
        @SuppressLint("ClickableViewAccessibility")
        public final boolean onTouch(View view, MotionEvent event) {
          // The event is forwarded to the view's own handling, so click and long-click detection
          // still work even though this listener always returns true.
          view.onTouchEvent(event);

          switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
              pressTime = System.currentTimeMillis();
              break;

            case MotionEvent.ACTION_UP:
              // The hold time is measured from the down event. If the timeout were 500 ms, a 700
              // ms hold plays the normal sound and undoes the near sound started by the long
              // press, while a 200 ms tap plays nothing.
              if ((System.currentTimeMillis() - pressTime) >= ViewConfiguration.getLongPressTimeout()) {
                player.playRaw(R.raw.sound_normal);
              }
              break;
          }
          return true;
        }
      });
    }

    // The player is created after the listeners are set; they only touch it on later events, by
    // which time it exists.
    player = new SoundPlayer(this);
    controller = new SessionController(this.getApplicationContext());
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    MenuInflater inflater = getMenuInflater();
    inflater.inflate(R.menu.main, menu);
    return true;
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // After release and nulling, no play or stop call may reach this player.
    player.player.release();
    player.player = null;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    final int id = item.getItemId();

    if (id == R.id.rate) {
      MarketLauncher.openApp(this.getPackageName(), this);
    } else if (id == R.id.more_apps) {
      final AlertDialog.Builder builder = new AlertDialog.Builder(this);
      // Null is returned when the asset cannot be read; the adapter then shows zero rows.
      final List<PromotionItem> list = PromotionLoader.loadPromotions("apps", this);
      final PromotionAdapter adapter = new PromotionAdapter(list, this);
      builder.setAdapter(adapter, new PromotionViews.PromotionClickListener(list, this));

      builder.setTitle("Hot apps now");
      builder.setPositiveButton("Close", null);
      builder.create().show();
    }

    // Every selection is reported as handled.
    return true;
  }

  @Override
  protected void onPause() {
    super.onPause();
    if (proximitySensor != null) {
      // The listener is unregistered only when the matching check in onResume registered it.
      sensorManager.unregisterListener(this);
    }

    // The alert is halted while hidden, but running is kept so onResume restarts it.
    stopAlert();
  }

  @Override
  protected void onResume() {
    super.onResume();
    if (proximitySensor != null) {
      sensorManager.registerListener(this, proximitySensor, SensorManager.SENSOR_DELAY_NORMAL);
    }
    if (running) {
      startAlert();
    } else {
      stopAlert();
    }
  }

  @Override
  public void onAccuracyChanged(Sensor sensor, int accuracy) {
    // We don't care
  }

  @Override
  public void onSensorChanged(SensorEvent event) {
    if (!running) {
      return;
    }
    // A reading below the sensor's maximum range counts as near. For example, with a maximum of 5,
    // a reading of 0 plays the near sound and a reading of 5 plays the normal one.
    if (event.values[0] < proximitySensor.getMaximumRange()) {
      player.playRaw(R.raw.sound_near);
    } else {
      player.playRaw(R.raw.sound_normal);
    }
  }

  @Override
  public void onBackPressed() {
    if (running) {
      running = false;
      clipper.setImageResource(R.drawable.state_normal);
      stopAlert();
      controller.onSessionEnd();
    } else {
      super.onBackPressed();
    }
  }

  private void startAlert() {
    player.playRaw(R.raw.sound_normal);

    Vibrator vibrator = getVibrator();
    if (vibrator != null) {
      // The pattern waits 0 ms and then vibrates for 10 s. Repeat index 0 loops it, so vibration
      // continues until cancel.
      vibrator.vibrate(new long[]{0l, 10000l}, 0);
    }

    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
  }

  private void stopAlert() {
    // stop is called only on a playing player, so a player that never started is not stopped.
    if (player.player.isPlaying()) {
      player.player.stop();
    }

    Vibrator vibrator = getVibrator();
    if (vibrator != null) {
      vibrator.cancel();
    }

    // Clearing the flag lets the screen time out again.
    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
  }

  private Vibrator getVibrator() {
    return (Vibrator) getSystemService(VIBRATOR_SERVICE);
  }
}
