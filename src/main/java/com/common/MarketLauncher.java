/*
 * Builds a view intent for a market details link from a package name and starts it through the
 * given context.
 */
package com.common;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens an app's page in the market app.
 */
public final class MarketLauncher {
  public static void openApp(String packageName, Context context) {
    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
  }
}
