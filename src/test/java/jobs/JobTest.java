package jobs;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import app.auth.SecureStorage;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import server.ConnextServer;

/** Jobs run against the server stand-in on this machine; the settings point the app at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class JobTest {
  protected Context context;
  protected ConnextServer server;

  @Before
  public void startServer() throws Exception {
    context = RuntimeEnvironment.getApplication();
    server = new ConnextServer(0);
    server.start();
    SecureStorage.saveServerAddress(context, "127.0.0.1");
    SecureStorage.saveServerPort(context, String.valueOf(server.getPort()));
    SecureStorage.saveSecureAccess(context, false);
  }

  @After
  public void stopServer() {
    server.stop();
  }

  /** Runs the main looper (and real time, for the server's answers) until the condition holds. */
  protected static void waitUntil(String what, BooleanSupplier condition) {
    long end = System.currentTimeMillis() + 15000;
    while (System.currentTimeMillis() < end) {
      shadowOf(Looper.getMainLooper()).idle();
      if (condition.getAsBoolean()) {
        return;
      }
      try {
        Thread.sleep(20);
      } catch (InterruptedException e) {
        throw new AssertionError(e);
      }
    }
    fail("timed out waiting for " + what);
  }

  /** Waits for the activity to start the given screen and starts it as the system would. */
  protected static <T extends Activity> T follow(Activity from, Class<T> type) {
    Intent[] next = new Intent[1];
    waitUntil("start of " + type.getSimpleName(), () -> {
      Intent intent = shadowOf(from).getNextStartedActivity();
      while (intent != null && (intent.getComponent() == null
          || !intent.getComponent().getClassName().equals(type.getName()))) {
        intent = shadowOf(from).getNextStartedActivity();
      }
      next[0] = intent;
      return intent != null;
    });
    assertNotNull(next[0]);
    return Robolectric.buildActivity(type, next[0]).setup().get();
  }
}
