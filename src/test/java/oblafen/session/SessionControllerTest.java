package oblafen.session;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class SessionControllerTest {
  @Test
  public void endedSessionsAddUpAcrossControllers() {
    Context context = RuntimeEnvironment.getApplication();
    new SessionController(context).onSessionEnd();
    new SessionController(context).onSessionEnd();
    assertEquals(2, context.getSharedPreferences(SessionController.PREFERENCES, Context.MODE_PRIVATE)
        .getInt(SessionController.ENDED_SESSIONS, 0));
  }
}
