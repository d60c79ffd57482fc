package jobs;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import androidx.recyclerview.widget.RecyclerView;
import app.auth.SecureStorage;
import app.search.SearchState;
import app.search.SessionHolder;
import app.session.ApplicationStateManager;
import com.bradero.connext.app.LoginActivity;
import com.bradero.connext.app.MainActivity;
import com.bradero.connext.app.RouterActivity;
import com.bradero.connext.app.view.FFTMSimpleFieldView;
import com.fujifilmusa.medical.connext.R;
import com.bradero.connext.web.ContentDownloadManager;
import com.bradero.connext.web.EncounterUploadManager;
import com.bradero.connext.web.WebServiceClient;
import com.bradero.connext.web.WebSessionManager;
import com.bradero.connext.worklist.WorklistCache;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;
import keystore.AndroidKeyStoreStandIn;
import org.junit.After;
import org.junit.Before;
import org.greenrobot.eventbus.EventBus;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import server.ConnextServer;

/** Jobs run against the server stand-in on this machine; the settings point the app at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class JobTest {

  /*
   * On a device the VM is Dalvik, and Retrofit and OkHttp go by that name: Retrofit then answers on
   * the main thread, where screens that take answers on the posting thread expect them.
   */
  static {
    System.setProperty("java.vm.name", "Dalvik");
  }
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

  /** The device's Android Keystore, which Robolectric lacks; the biometric login keeps its key there. */
  @Before
  public void installKeyStore() {
    AndroidKeyStoreStandIn.install();
  }

  @After
  public void stopServer() {
    server.stop();
  }

  /**
   * Ends the "process": the next test's Application starts with new singletons (default EventBus,
   * session, web client, ...), as after an app restart; FFTMApplication installs the EventBus anew.
   */
  @After
  public void endProcess() throws Exception {
    // Background work still running (image saves on AsyncTask's pool) posts to the default EventBus;
    // it ends first, so it cannot bring that bus back before the next test's Application installs its own.
    ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
    long end = System.currentTimeMillis() + 5000;
    while ((pool.getActiveCount() > 0 || !pool.getQueue().isEmpty()) && System.currentTimeMillis() < end) {
      Thread.sleep(10);
    }
    for (Class<?> type : new Class<?>[] {EventBus.class, WebSessionManager.class, WebServiceClient.class,
        ApplicationStateManager.class, SecureStorage.class, SessionHolder.class, SearchState.class,
        WorklistCache.class, EncounterUploadManager.class, ContentDownloadManager.class}) {
      for (Field field : type.getDeclaredFields()) {
        if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())
            && field.getType() == type) {
          field.setAccessible(true);
          field.set(null, null);
        }
      }
    }
  }

  /**
   * Runs the main looper (its clock moving with real time, for delayed posts) and real time, for
   * the server's answers, until the condition holds.
   */
  protected static void waitUntil(String what, BooleanSupplier condition) {
    long end = System.currentTimeMillis() + 15000;
    while (System.currentTimeMillis() < end) {
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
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

  /**
   * Logs in from the start: RouterActivity -> LoginActivity -> typed fields -> Log In -> the first
   * organisation in the picker if one is shown; returns MainActivity once its worklist shows.
   */
  protected MainActivity loginAs(String user, String password) {
    LoginActivity login = follow(Robolectric.buildActivity(RouterActivity.class).setup().get(), LoginActivity.class);
    ((FFTMSimpleFieldView) login.findViewById(R.id.sfvUsername)).getEditText().setText(user);
    ((FFTMSimpleFieldView) login.findViewById(R.id.sfvPassword)).getEditText().setText(password);
    login.findViewById(R.id.btnLogin).performClick();
    waitUntil("organisation picker or main screen",
        () -> pickerRow(0) != null || shadowOf(login).peekNextStartedActivity() != null);
    if (pickerRow(0) != null) {
      pickerRow(0).performClick();
    }
    MainActivity main = follow(login, MainActivity.class);
    waitUntil("worklist", () -> {
      RecyclerView list = main.findViewById(R.id.worklistRecyclerView);
      return list != null && list.getAdapter() != null
          && main.findViewById(R.id.worklistProgress).getVisibility() != View.VISIBLE;
    });
    return main;
  }

  /** Logs in as the demo user, which MockDataSource serves without a server. */
  protected MainActivity loginDemo() {
    return loginAs("fuji", "film");
  }

  /** Row i of the list in the dialog shown in front (the organisation picker), laid out; else null. */
  protected static View pickerRow(int i) {
    Dialog dialog = ShadowDialog.getLatestDialog();
    if (dialog == null || !dialog.isShowing()) {
      return null;
    }
    View root = dialog.getWindow().getDecorView();
    root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.AT_MOST),
        View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
    root.layout(0, 0, root.getMeasuredWidth(), root.getMeasuredHeight());
    RecyclerView list = findList(root);
    return list == null ? null : list.getChildAt(i);
  }

  private static RecyclerView findList(View view) {
    if (view instanceof RecyclerView) {
      return (RecyclerView) view;
    }
    for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
      RecyclerView found = findList(((ViewGroup) view).getChildAt(i));
      if (found != null) {
        return found;
      }
    }
    return null;
  }
}
