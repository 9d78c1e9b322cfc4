/*
 * A home-screen widget whose update starts a short-lived service. The service builds the widget
 * layout and makes its icon open this package's launch activity. It then pushes the views to all
 * instances of this provider and stops itself.
 */
package oblafen.appwidget;

import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.widget.RemoteViews;

public class MainAppWidget extends AppWidgetProvider {

  public MainAppWidget() {
  }

  @Override
  public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
    context.startService(new Intent(context, AppWidgetService.class));
  }

  public static class AppWidgetService extends Service {
    @Override
    public void onStart(Intent intent, int startId) {

      // Build the widget update
      RemoteViews updateViews = new RemoteViews(this.getPackageName(), WidgetResources.LayoutIds.appwidget);
      Intent launchIntent = this.getPackageManager().getLaunchIntentForPackage(this.getPackageName());
      // A tap on the icon fires this pending intent, starting the launch activity.
      PendingIntent pending = PendingIntent.getActivity(this, 0, launchIntent, 0);
      updateViews.setOnClickPendingIntent(WidgetResources.ViewIds.icon, pending);

      ComponentName thisWidget = new ComponentName(this, MainAppWidget.class);

      // Push update for this widget to the home screen
      AppWidgetManager manager = AppWidgetManager.getInstance(this);
      manager.updateAppWidget(thisWidget, updateViews);
      // Passing startId stops the service only if no newer start request has arrived.
      stopSelf(startId);


    }

    @Override
    public IBinder onBind(Intent intent) {
      // The service is only started, never bound.
      return null;
    }
  }


}
