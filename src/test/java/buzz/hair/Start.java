/*
 * Launches whatever activity the manifest marks as launcher under Robolectric with native
 * graphics, then prints its component and the clipper's drawable name. It then draws the window's
 * decor view into a bitmap and saves it as a PNG.
 */
package buzz.hair;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ImageView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app in its host, Robolectric, as a launcher does: not a test, it asserts nothing.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
  @Test
  public void start() throws Exception {
    Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
        .getLaunchIntentForPackage("buzz.hair");
    // The class is loaded by the name in the launch intent, so the manifest, not this code,
    // decides which activity runs.
    Activity activity = Robolectric.buildActivity(Activity.class.getClassLoader()
        .loadClass(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
    ImageView clipper = activity.findViewById(R.id.clipper);
    System.out.println("Started " + activity.getComponentName().flattenToShortString()
        + ", showing the clipper as " + activity.getResources().getResourceEntryName(
        shadowOf(clipper.getDrawable()).getCreatedFromResId()));

    View screen = activity.getWindow().getDecorView();
    // The bitmap matches the decor view's laid-out size, which setup measured when it made the
    // activity visible.
    Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
    screen.draw(new Canvas(bitmap));
    // The path is relative to the working directory, and the target folder must already exist or
    // opening the stream throws.
    try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    System.out.println("Screen written to target/screen.png");
  }
}
