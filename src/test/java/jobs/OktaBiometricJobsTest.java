/*
 * Tests Okta sign-in and biometric login end to end, steering the Okta library through its sign-in
 * result and token lifetime hooks and using Robolectric shadows for the keyguard, permissions and
 * BiometricPrompt. The helpers chain into one flow: oktaScreen puts Okta settings in the server
 * reply and on the device, typeLogin drives the password screen, toMain passes the organisation
 * picker when one is shown, and logOut uses the drawer. next wraps follow and tears down a screen
 * that finished on the way, so its teardown work runs between steps. The @After method clears the
 * Okta singletons and resets the hooks, so no test sees another's client, session or hook values.
 */
package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Instrumentation;
import android.app.KeyguardManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;
import androidx.test.platform.app.InstrumentationRegistry;
import app.auth.BiometricAuthenticator;
import app.auth.OktaClientFactory;
import app.auth.OktaSessionManager;
import app.auth.SecureStorage;
import app.overlay.NotificationOverlayView;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bradero.connext.app.LoginActivity;
import com.bradero.connext.app.MainActivity;
import com.bradero.connext.app.OktaLoginActivity;
import com.bradero.connext.app.RouterActivity;
import com.bradero.connext.app.model.OktaSettings;
import com.bradero.connext.app.view.FFTMSimpleFieldView;
import com.bradero.connext.web.WebSessionManager;
import com.fujifilmusa.medical.connext.R;
import com.google.android.material.navigation.NavigationView;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.okta.oidc.Okta;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.Arrays;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBiometricPrompt;
import org.robolectric.shadows.ShadowDialog;

/** Okta sign-in and biometric login. */
public class OktaBiometricJobsTest extends JobTest {

  /**
   * Every Okta endpoint is filled in; the same JSON is given to the server and, through Gson,
   * stored on the device.
   */
  private static JsonObject oktaSettings() {
    JsonObject settings = new JsonObject();
    settings.addProperty("enabled", true);
    settings.addProperty("nativeAppClientId", "connext-native");
    settings.addProperty("authorizeEndpoint", "https://sso.example.org/oauth2/v1/authorize");
    settings.addProperty("tokenEndpoint", "https://sso.example.org/oauth2/v1/token");
    settings.addProperty("logoutEndpoint", "https://sso.example.org/oauth2/v1/logout");
    settings.addProperty("introspectEndpoint", "https://sso.example.org/oauth2/v1/introspect");
    return settings;
  }

  /** The Okta client and session holders are process singletons too: a new process has none. */
  @After
  public void endOktaProcess() throws Exception {
    // Both fields are private statics, so setAccessible is called first, and null is passed as the
    // target because no instance is needed.
    for (Field field : new Field[] {OktaSessionManager.class.getDeclaredField("instance"),
        OktaClientFactory.class.getDeclaredField("clientInstance")}) {
      field.setAccessible(true);
      field.set(null, null);
    }
    // The hooks go back to a successful sign-in and a one-hour token lifetime, 60*60*1000 =
    // 3,600,000 ms, since tests change both.
    Okta.setSignInResultForTest(Okta.SignInResult.AUTHORIZED);
    Okta.setTokenLifetimeForTest(60 * 60 * 1000L);
  }

  /** A device with a secure lock screen and an enrolled biometric, the app holding USE_BIOMETRIC. */
  private void enrolBiometrics() {
    // Called before a login so that, by the time the app checks, the device shows a secure
    // keyguard and the permission is granted.
    shadowOf(context.getSystemService(KeyguardManager.class)).setIsKeyguardSecure(true);
    shadowOf((Application) context).grantPermissions(Manifest.permission.USE_BIOMETRIC);
  }

  /** follow(); a screen that finished on the way is then paused, stopped and destroyed, as the system does. */
  private static <T extends Activity> T next(Activity from, Class<T> type) {
    T to = follow(from, type);
    // Only a screen that is finishing and still alive is torn down, through pause, stop and
    // destroy in lifecycle order.
    if (from.isFinishing() && !from.isDestroyed()) {
      Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
      instrumentation.callActivityOnPause(from);
      instrumentation.callActivityOnStop(from);
      instrumentation.callActivityOnDestroy(from);
    }
    return to;
  }

  /** The login screen reached from the start, with the fields typed and Log In clicked. */
  private LoginActivity typeLogin(String user, String password) {
    LoginActivity login = next(Robolectric.buildActivity(RouterActivity.class).setup().get(), LoginActivity.class);
    ((FFTMSimpleFieldView) login.findViewById(R.id.sfvUsername)).getEditText().setText(user);
    ((FFTMSimpleFieldView) login.findViewById(R.id.sfvPassword)).getEditText().setText(password);
    login.findViewById(R.id.btnLogin).performClick();
    return login;
  }

  /** The main screen reached from a login screen, through the organisation picker if one is shown. */
  private static MainActivity toMain(Activity login) {
    // Either the picker or a started MainActivity ends the wait; peekNextStartedActivity does not
    // consume the intent, so next can still read it.
    waitUntil("organisation picker or main screen",
        () -> pickerRow(0) != null || shadowOf(login).peekNextStartedActivity() != null);
    // Row 0 is chosen when the picker is shown; with a single organisation no picker appears and
    // this step is skipped.
    if (pickerRow(0) != null) {
      pickerRow(0).performClick();
    }
    return next(login, MainActivity.class);
  }

  /** Log out from the drawer; returns the login screen it opens. */
  private static <T extends Activity> T logOut(MainActivity main, Class<T> loginType) {
    NavigationView drawer = main.findViewById(R.id.nav_view);
    drawer.getMenu().performIdentifierAction(R.id.nav_log_out, 0);
    return next(main, loginType);
  }

  /** The dialog shown in front, once it holds the given view; null when none does. */
  private static MaterialDialog dialogWith(int viewId) {
    // Matching on a view id tells apart dialogs of the same class, for example the opt-in dialog
    // holding cbNoShowAgain and the settings dialog holding etServerPort.
    Dialog dialog = ShadowDialog.getLatestDialog();
    return dialog instanceof MaterialDialog && dialog.isShowing() && dialog.findViewById(viewId) != null
        ? (MaterialDialog) dialog : null;
  }

  /** The user answers the biometric prompt shown in front with a recognised biometric. */
  private static void passBiometricPrompt() {
    // The prompt does not appear on the click itself, so the test waits for it before answering.
    waitUntil("biometric prompt", () -> ShadowBiometricPrompt.getCurrentPrompt() != null);
    ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
  }

  private static boolean showsText(View view, String text) {
    // contentEquals compares only characters, so styled text matches on its plain content.
    if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
      return true;
    }
    for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
      if (showsText(((ViewGroup) view).getChildAt(i), text)) {
        return true;
      }
    }
    return false;
  }

  /**
   * Depth-first search for the first NotificationOverlayView; null once the overlay has been
   * removed from the window.
   */
  private static View overlayIn(View view) {
    if (view instanceof NotificationOverlayView) {
      return view;
    }
    for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
      View found = overlayIn(((ViewGroup) view).getChildAt(i));
      if (found != null) {
        return found;
      }
    }
    return null;
  }

  /**
   * Counts exact entries in the request log, for example 2 for "POST v1/login" after a password
   * login and a biometric login.
   */
  private long count(String request) {
    return server.getRequests().stream().filter(request::equals).count();
  }

  /** The Okta login screen of a device already set up for Okta, reached from the start. */
  private ActivityController<OktaLoginActivity> oktaScreen() {
    // Settings are set on both the server and the device so routing chooses the Okta screen, which
    // is then built from the router's own intent with a full lifecycle.
    server.setOktaSettings(oktaSettings());
    SecureStorage.saveOktaSettings(context, new Gson().fromJson(oktaSettings(), OktaSettings.class));
    RouterActivity router = Robolectric.buildActivity(RouterActivity.class).setup().get();
    return Robolectric.buildActivity(OktaLoginActivity.class, shadowOf(router).getNextStartedActivity()).setup();
  }

  @Test
  public void oktaSettingsInTheLoginReplyLeadToOktaSignInAndMain() {
    // Here only the server's login reply carries the Okta settings; the password login leads back
    // to the router, and routing now selects Okta.
    server.setOktaSettings(oktaSettings());
    LoginActivity login = typeLogin("drsmith", "Connext-1");
    RouterActivity router = next(login, RouterActivity.class);
    assertTrue(OktaSettings.shouldUseOkta(context));

    OktaLoginActivity okta = next(router, OktaLoginActivity.class);
    View button = okta.findViewById(R.id.btnLoginWithOkta);
    // The button is enabled only after the ping to the configured server succeeds.
    waitUntil("ping answered", button::isEnabled);
    button.performClick();

    toMain(okta);
    // Exactly one registration for one Okta sign-in, then a session for the Okta user in the
    // organisation picked by toMain.
    assertEquals(1, count("POST v1/okta/register"));
    assertEquals("okta.nurse", WebSessionManager.getInstance().getSession().realmGet$userId());
    assertEquals("WEST-CLINIC", WebSessionManager.getInstance().getSession().realmGet$orgUln());
  }

  @Test
  public void oktaLoginStaysDisabledUntilTheConfiguredServerAnswers() throws Exception {
    int closedPort;
    // Binding port 0 takes a free port, and closing the socket leaves a port where nothing
    // listens, so the ping is refused.
    try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
      closedPort = socket.getLocalPort();
    }
    SecureStorage.saveServerPort(context, String.valueOf(closedPort));
    OktaLoginActivity okta = oktaScreen().get();
    View button = okta.findViewById(R.id.btnLoginWithOkta);
    View decor = okta.getWindow().getDecorView();
    waitUntil("failed ping", () -> showsText(decor, "Server unavailable or misconfigured"));
    assertFalse(button.isEnabled());

    // a tap closes the message, and its timed removal copes with it gone
    View overlay = overlayIn(decor);
    // A down and then an up 50 ms later at (10,10) form a tap, which removes the message at once;
    // the 3 s idle then lets its timed removal run with the view already gone.
    overlay.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
    overlay.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 10, 10, 0));
    assertFalse(showsText(decor, "Server unavailable or misconfigured"));
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    assertNull(overlayIn(decor));

    // the settings put the right port in place and ping again
    okta.findViewById(R.id.tvSettings).performClick();
    waitUntil("settings", () -> dialogWith(R.id.etServerPort) != null);
    MaterialDialog settings = dialogWith(R.id.etServerPort);
    ((TextView) settings.findViewById(R.id.etServerPort)).setText(String.valueOf(server.getPort()));
    settings.getActionButton(DialogAction.POSITIVE).performClick();
    waitUntil("ping answered", button::isEnabled);
    // Only the ping succeeded; no Okta sign-in or registration took place.
    assertEquals(0, count("POST v1/okta/register"));
  }

  @Test
  public void failedOrUnansweredOktaSignInLeavesTheUserSignedOut() {
    ActivityController<OktaLoginActivity> controller = oktaScreen();
    OktaLoginActivity okta = controller.get();
    waitUntil("ping answered", () -> okta.findViewById(R.id.btnLoginWithOkta).isEnabled());

    // With ERROR the sign-in ends at once, leaving no active session, no open dialog and no
    // registration.
    Okta.setSignInResultForTest(Okta.SignInResult.ERROR);
    okta.findViewById(R.id.btnLoginWithOkta).performClick();
    waitUntil("sign-in ended", () -> !OktaSessionManager.getInstance().isSignInInProgress());
    assertFalse(OktaSessionManager.getInstance().hasActiveSession());
    assertFalse(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
    assertEquals(0, count("POST v1/okta/register"));

    // the sign-in page never returns; the screen is shown again and checks 30 s later
    Okta.setSignInResultForTest(Okta.SignInResult.PENDING);
    okta.findViewById(R.id.btnLoginWithOkta).performClick();
    // The lifecycle round trip models coming back from the sign-in page; a second ping shows the
    // returning screen checked the server again.
    controller.pause().stop().restart().start().resume();
    waitUntil("ping after return", () -> count("GET v1/ping") >= 2);
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
    assertTrue(showsText(okta.getWindow().getDecorView(), "Okta login failed"));
    assertFalse(OktaSessionManager.getInstance().isSignInInProgress());
    assertNull(shadowOf(okta).getNextStartedActivity());
  }

  @Test
  public void passwordLoginOptsInAndBiometricsLogInUntilResetInSettings() throws Exception {
    // Biometrics are set up before the login so that the opt-in dialog is offered once the
    // password is accepted.
    enrolBiometrics();
    LoginActivity login = typeLogin("drsmith", "Connext-1");
    waitUntil("biometric opt-in", () -> dialogWith(R.id.cbNoShowAgain) != null);
    dialogWith(R.id.cbNoShowAgain).getActionButton(DialogAction.POSITIVE).performClick();
    MainActivity main = toMain(login);
    assertTrue(BiometricAuthenticator.hasStoredCredentials(context));
    assertEquals("drsmith", SecureStorage.getLastUser(context));
    // The stored password differs from the plain UTF-8 bytes of the typed password.
    assertFalse(Arrays.equals("Connext-1".getBytes("UTF-8"), SecureStorage.getEncryptedPassword(context)));

    login = logOut(main, LoginActivity.class);
    View fingerprint = login.findViewById(R.id.btnFingerprintLogin);
    assertEquals(View.VISIBLE, fingerprint.getVisibility());
    fingerprint.performClick();
    passBiometricPrompt();
    main = toMain(login);
    // The biometric login sends the stored credentials as a second password login.
    assertEquals(2, count("POST v1/login"));
    assertEquals("drsmith", WebSessionManager.getInstance().getSession().realmGet$userId());

    login = logOut(main, LoginActivity.class);
    // The button is taken from the screen that stays open, so the check below sees that same view
    // hidden.
    fingerprint = login.findViewById(R.id.btnFingerprintLogin);
    login.findViewById(R.id.tvSettings).performClick();
    waitUntil("settings", () -> dialogWith(R.id.cbAllowBiometricAuthentication) != null);
    MaterialDialog settings = dialogWith(R.id.cbAllowBiometricAuthentication);
    ((CheckBox) settings.findViewById(R.id.cbAllowBiometricAuthentication)).setChecked(false);
    settings.getActionButton(DialogAction.POSITIVE).performClick();
    assertFalse(BiometricAuthenticator.hasStoredCredentials(context));
    assertFalse(SecureStorage.isBiometricAuthEnabled(context));
    assertEquals(View.GONE, fingerprint.getVisibility());
  }

  @Test
  public void oktaReauthenticationRefreshesTheExpiredTokenThenAsksForBiometrics() throws Exception {
    enrolBiometrics();
    OktaLoginActivity okta = oktaScreen().get();
    waitUntil("ping answered", () -> okta.findViewById(R.id.btnLoginWithOkta).isEnabled());
    // A zero lifetime makes the first Okta tokens expire at once, so the next Okta login has to
    // refresh them.
    Okta.setTokenLifetimeForTest(0);
    okta.findViewById(R.id.btnLoginWithOkta).performClick();
    waitUntil("biometric opt-in", () -> dialogWith(R.id.cbNoShowAgain) != null);
    dialogWith(R.id.cbNoShowAgain).getActionButton(DialogAction.POSITIVE).performClick();
    // In the Okta flow the prompt is answered after the opt-in and before the main screen is
    // reached.
    passBiometricPrompt();
    MainActivity main = toMain(okta);
    assertEquals("okta.nurse", SecureStorage.getLastUser(context));
    String expired = OktaSessionManager.getInstance().getActiveSessionClient().getTokens().getAccessToken();
    assertTrue(OktaSessionManager.getInstance().isTokenExpired());

    // Refreshed tokens get a full hour again, so the new access token is not expired.
    Okta.setTokenLifetimeForTest(60 * 60 * 1000L);
    OktaLoginActivity again = logOut(main, OktaLoginActivity.class);
    View button = again.findViewById(R.id.btnLoginWithOkta);
    waitUntil("ping answered", button::isEnabled);
    button.performClick();
    passBiometricPrompt();
    toMain(again);
    // The access token changed, and registration has run twice, once for each Okta login.
    assertNotEquals(expired, OktaSessionManager.getInstance().getActiveSessionClient().getTokens().getAccessToken());
    assertFalse(OktaSessionManager.getInstance().isTokenExpired());
    assertEquals(2, count("POST v1/okta/register"));
    assertNotNull(WebSessionManager.getInstance().getSession());
  }
}
