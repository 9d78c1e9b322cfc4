/*
 * Checks that the widget provider is declared as an update receiver with provider metadata, and
 * that placing widgets starts its update service. After that service runs, each placed widget's
 * icon must start the main activity. A custom AppWidgetManager shadow forwards updates made by
 * component name to every widget id of that provider, so those views land on the placed widgets.
 */
package oblafen.appwidget;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.widget.RemoteViews;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Registers the home-screen shadow for every test in this class.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MainAppWidgetTest.ShadowHomeScreen.class)
public class MainAppWidgetTest {
  /** The home screen's part: applies a provider's views to each of its placed widgets. */
  @Implements(AppWidgetManager.class)
  public static class ShadowHomeScreen extends ShadowAppWidgetManager {
    @Implementation
    protected void updateAppWidget(ComponentName provider, RemoteViews views) {
      // Looks up the ids placed for this provider and applies the same views to each one.
      updateAppWidget(getAppWidgetIds(provider), views);
    }
  }

  @Test
  public void updateMakesEveryIconOpenTheApp() {
    Context context = RuntimeEnvironment.getApplication();
    // GET_META_DATA fills metaData; get(0) fails the test if the package declares no update
    // receiver.
    ResolveInfo receiver = context.getPackageManager().queryBroadcastReceivers(
        new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setPackage("buzz.hair"), PackageManager.GET_META_DATA).get(0);
    assertEquals(MainAppWidget.class.getName(), receiver.activityInfo.name);
    assertEquals(buzz.hair.R.xml.appwidget_provider,
        receiver.activityInfo.metaData.getInt(AppWidgetManager.META_DATA_APPWIDGET_PROVIDER));

    ShadowAppWidgetManager home = shadowOf(AppWidgetManager.getInstance(context));
    // Places two widgets with the widget layout; the provider's update is expected to start the
    // service checked next.
    int[] ids = home.createWidgets(MainAppWidget.class, WidgetResources.LayoutIds.appwidget, 2);
    Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
    assertEquals(MainAppWidget.AppWidgetService.class.getName(), started.getComponent().getClassName());
    // Flags 0 and start id 1, a first start, so the service's update runs once.
    Robolectric.buildService(MainAppWidget.AppWidgetService.class, started).create().startCommand(0, 1);

    for (int id : ids) {
      // Each click must start its own activity, since getNextStartedActivity consumes one recorded
      // start per call.
      home.getViewFor(id).findViewById(WidgetResources.ViewIds.icon).performClick();
      assertEquals("buzz.hair.MainActivity",
          shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }
  }
}
