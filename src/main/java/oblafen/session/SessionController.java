/*
 * Counts ended sessions in a private preferences file: each call reads the stored count, adds one
 * and writes it back.
 */
package oblafen.session;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the number of ended sessions in the app's shared preferences.
 */
public final class SessionController {
  private static final String PREFERENCES = "session";
  private static final String ENDED_SESSIONS = "ended_sessions";
  private final SharedPreferences preferences;

  public SessionController(Context context) {
    this.preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
  }

  public void onSessionEnd() {
    // A missing key reads as 0, so the first call stores 1; apply updates memory at once and disk
    // in the background.
    this.preferences.edit().putInt(ENDED_SESSIONS, this.preferences.getInt(ENDED_SESSIONS, 0) + 1).apply();
  }
}
