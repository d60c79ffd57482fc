/*
 * Drives the app's login flows end to end under Robolectric: each test starts at RouterActivity or
 * at a logged-in MainActivity, clicks real views and dialogs, then checks the screen reached, the
 * values in SecureStorage, the WebSessionManager session and the server's request log. State set
 * in one step is read by a later one, so the order of steps inside a test matters; for example,
 * settings saved in a dialog decide which port the next login uses. The private helpers at the end
 * walk view trees: collect gathers nonempty TextView texts depth first, texts joins them with '|',
 * find returns the first view of a type, and rows lays the main window out at 1080x1920 so the
 * worklist has rows to read.
 */
package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import app.auth.SecureStorage;
import app.epic.session.EpicLaunchParams;
import app.overlay.LoginServerSettingsView;
import app.session.ApplicationStateManager;
import app.ui.binding.DialogSettingsBinding;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bradero.connext.app.LoginActivity;
import com.bradero.connext.app.MainActivity;
import com.bradero.connext.app.OktaLoginActivity;
import com.bradero.connext.app.RouterActivity;
import com.bradero.connext.app.model.OktaSettings;
import com.bradero.connext.app.view.FFTMSimpleFieldView;
import com.bradero.connext.epic.EpicLaunchActivity;
import com.bradero.connext.web.WebSessionManager;
import com.fujifilmusa.medical.connext.R;
import com.google.android.material.navigation.NavigationView;
import com.google.gson.Gson;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** Start, routing, login, settings, organisation, session, logout. */
public class LoginJobsTest extends JobTest {

  @Test
  public void routerOpensTheScreenForTheStoredState() {
    // With nothing stored, routing goes to the password login screen.
    assertEquals(LoginActivity.class.getName(), route());

    // Once enabled Okta settings are stored, routing goes to OktaLoginActivity instead.
    SecureStorage.saveOktaSettings(context, new Gson().fromJson("{\"enabled\":true,\"nativeAppClientId\":\"app\","
        + "\"authorizeEndpoint\":\"http://127.0.0.1/authorize\",\"tokenEndpoint\":\"http://127.0.0.1/token\"}",
        OktaSettings.class));
    assertEquals(OktaLoginActivity.class.getName(), route());
    // Cleared here so the Okta settings do not decide the routes checked below.
    SecureStorage.clearOktaSettings(context);

    // A live session routes to MainActivity; it is ended afterwards so it cannot decide the last
    // route.
    loginAs("nurse.jones", "Connext-2");
    assertEquals(MainActivity.class.getName(), route());
    WebSessionManager.getInstance().endSession(this);

    // A launch started through startEpicLaunch, from a view intent with a user id and an encoded
    // return address, routes to EpicLaunchActivity.
    ApplicationStateManager.getEpicHelper().startEpicLaunch(EpicLaunchParams.fromIntent(new Intent(Intent.ACTION_VIEW,
        Uri.parse("connext://launch?epicUserId=EPIC1002&epicReturnURL=epic%3A%2F%2Freturn"))));
    assertEquals(EpicLaunchActivity.class.getName(), route());
  }

  @Test
  public void loginScreenSettingsAreSavedAndUsedByTheNextServerCall() {
    // Port 1 makes the first login fail to connect, so the error dialog appears before any request
    // reaches the server.
    SecureStorage.saveServerPort(context, "1");
    LoginActivity login = follow(Robolectric.buildActivity(RouterActivity.class).setup().get(), LoginActivity.class);
    type(login, "nurse.jones", "Connext-2");
    login.findViewById(R.id.btnLogin).performClick();
    // The connection attempt does not finish on the click itself, so the test waits for the error
    // text instead of checking at once.
    waitUntil("connection error", () -> dialogText().contains("Unable to connect to the server."));
    // An empty request log shows that the failed attempt never reached the server.
    assertTrue(server.getRequests().isEmpty());
    ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();

    login.findViewById(R.id.tvSettings).performClick();
    // Idling the main looper lets the settings dialog show before its view tree is searched.
    shadowOf(Looper.getMainLooper()).idle();
    DialogSettingsBinding settings = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
        LoginServerSettingsView.class).getBinding();
    // The port and three options are changed; the asserts below check that these were saved and
    // that the address, secure access and biometrics kept their values.
    settings.etServerPort.setText(String.valueOf(server.getPort()));
    settings.cbUseEncounterWorkflow.setChecked(true);
    settings.cbAllowPhotoLibrary.setChecked(true);
    settings.cbAddImageOverlay.setChecked(true);
    ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
    assertEquals(String.valueOf(server.getPort()), SecureStorage.getServerPort(context));
    assertEquals("127.0.0.1", SecureStorage.getServerAddress(context));
    assertFalse(SecureStorage.isSecureAccessEnabled(context));
    assertTrue(SecureStorage.isEncounterWorkflowEnabled(context));
    assertTrue(SecureStorage.isPhotoLibraryAllowed(context));
    assertTrue(SecureStorage.isAddHeaderToImage(context));
    assertFalse(SecureStorage.isBiometricAuthEnabled(context));

    type(login, "nurse.jones", "Connext-2");
    login.findViewById(R.id.btnLogin).performClick();
    follow(login, MainActivity.class);
    // With the saved port in use, the first two requests are the ping and then the login, in that
    // order.
    assertEquals(Arrays.asList("GET v1/ping", "POST v1/login"), server.getRequests().subList(0, 2));
  }

  @Test
  public void mainSettingsSaveOptionsAndServerSetupAsksForAMissingServer() {
    MainActivity main = loginAs("nurse.jones", "Connext-2");
    shadowOf(main).clickMenuItem(R.id.action_settings);
    shadowOf(Looper.getMainLooper()).idle();
    DialogSettingsBinding settings = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
        LoginServerSettingsView.class).getBinding();
    // Opened from the main screen, the settings dialog hides the server address field.
    assertEquals(View.GONE, settings.etServerAddress.getVisibility());
    settings.cbAllowPhotoLibrary.setChecked(true);
    ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
    assertTrue(SecureStorage.isPhotoLibraryAllowed(context));

    // An empty stored address makes a newly created MainActivity open the settings dialog as a
    // setup step that cannot be cancelled, this time with the address field shown.
    SecureStorage.saveServerAddress(context, "");
    Robolectric.buildActivity(MainActivity.class).setup();
    shadowOf(Looper.getMainLooper()).idle();
    Dialog setup = ShadowDialog.getLatestDialog();
    assertTrue(setup.isShowing() && !shadowOf(setup).isCancelable());
    settings = find(setup.getWindow().getDecorView(), LoginServerSettingsView.class).getBinding();
    assertEquals(View.VISIBLE, settings.etServerAddress.getVisibility());
    settings.etServerAddress.setText("127.0.0.1");
    ((MaterialDialog) setup).getActionButton(DialogAction.POSITIVE).performClick();
    // Confirming the setup dialog stores the typed address.
    assertEquals("127.0.0.1", SecureStorage.getServerAddress(context));
  }

  @Test
  public void passwordLoginPicksTheOrganisationAndShowsTheWorklist() {
    LoginActivity login = follow(Robolectric.buildActivity(RouterActivity.class).setup().get(), LoginActivity.class);
    type(login, "drsmith", "Connext-1");
    login.findViewById(R.id.btnLogin).performClick();
    // This user has several organisations, so the login waits for the picker before choosing row
    // 1.
    waitUntil("organisation picker", () -> pickerRow(1) != null);
    assertEquals("West Side Clinic", texts(pickerRow(1)));
    pickerRow(1).performClick();
    MainActivity main = follow(login, MainActivity.class);
    waitUntil("worklist", () -> rows(main).contains("Skin lesion photo"));
    // The picked row sets the organisation identifier on the session.
    assertEquals("WEST-CLINIC", WebSessionManager.getInstance().getSession().realmGet$orgUln());
    // Request order for a multi-organisation login: ping, login, server info, then the
    // organisation query.
    assertEquals(Arrays.asList("GET v1/ping", "POST v1/login", "GET v1/serverinfo", "GET v2/organizations/q"),
        server.getRequests().subList(0, 4));
  }

  @Test
  public void singleOrganisationIsChosenWithoutPicker() {
    loginAs("nurse.jones", "Connext-2");
    // No shown dialog holds a RecyclerView, so no picker appeared, yet the session still has its
    // organisation.
    assertFalse(ShadowDialog.getShownDialogs().stream().anyMatch(d -> find(d.getWindow().getDecorView(),
        RecyclerView.class) != null));
    assertEquals("GEN-HOSP", WebSessionManager.getInstance().getSession().realmGet$orgUln());
  }

  @Test
  public void loginRefusesAWrongPasswordAndEmptyFields() {
    LoginActivity login = follow(Robolectric.buildActivity(RouterActivity.class).setup().get(), LoginActivity.class);
    // An empty password is refused on the device: the message is shown and nothing is sent.
    type(login, "drsmith", "");
    login.findViewById(R.id.btnLogin).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    assertTrue(dialogText().contains("Please enter a user name and password."));
    assertTrue(server.getRequests().isEmpty());

    // Dismissed so that dialogText reads the next dialog and not this one.
    ShadowDialog.getLatestDialog().dismiss();
    // A wrong password does reach the server; after the refusal the password field is empty, no
    // session exists and no screen was started.
    type(login, "drsmith", "wrong");
    login.findViewById(R.id.btnLogin).performClick();
    waitUntil("login error", () -> dialogText().contains("Unable to log in to the server."));
    assertEquals("", ((FFTMSimpleFieldView) login.findViewById(R.id.sfvPassword)).getFieldValue());
    assertNull(WebSessionManager.getInstance().getSession());
    assertNull(shadowOf(login).getNextStartedActivity());
  }

  @Test
  public void demoUserLogsInWithoutServer() {
    // The demo login fills the worklist with no server contact, as the empty request log shows.
    MainActivity main = loginDemo();
    assertTrue(rows(main).contains("Carter, James"));
    assertEquals("Demo", WebSessionManager.getInstance().getSession().realmGet$userId());
    assertTrue(server.getRequests().isEmpty());
  }

  @Test
  public void tokenCheckRenewsTheTokenAndA401EndsTheSession() throws Exception {
    MainActivity main = loginAs("nurse.jones", "Connext-2");
    String token = WebSessionManager.getInstance().getAccessToken();
    // Advancing the main looper clock by 60 s runs the timed token check, which renews the token
    // through v1/renewtoken.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
    waitUntil("renewed token", () -> !token.equals(WebSessionManager.getInstance().getAccessToken()));
    assertTrue(server.getRequests().contains("POST v1/renewtoken"));
    assertTrue(server.isTokenValid(WebSessionManager.getInstance().getAccessToken()));

    // A raw HTTP logout with the current token ends the session on the server without the app
    // knowing.
    HttpURLConnection elsewhere = (HttpURLConnection) new URL("http://127.0.0.1:" + server.getPort() + "/v1/logout")
        .openConnection();
    elsewhere.setRequestMethod("POST");
    elsewhere.setRequestProperty("Authorization", WebSessionManager.getInstance().getAccessToken());
    assertEquals(200, elsewhere.getResponseCode());
    // The next check, another 60 s later, ends the local session and opens the login screen with
    // the forced-by-logout extra set.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
    LoginActivity login = follow(main, LoginActivity.class);
    assertNull(WebSessionManager.getInstance().getSession());
    assertTrue(login.getIntent().getBooleanExtra("fftm_intent_login_forced_by_logout", false));
  }

  @Test
  public void switchOrganisationFromTheDrawerHeader() {
    MainActivity main = loginAs("drsmith", "Connext-1");
    View header = ((NavigationView) main.findViewById(R.id.nav_view)).getHeaderView(0);
    // The switch button in the drawer header is visible for a user with several organisations.
    assertEquals(View.VISIBLE, header.findViewById(R.id.btnSwitchOrganization).getVisibility());
    header.findViewById(R.id.btnSwitchOrganization).performClick();
    waitUntil("organisation picker", () -> pickerRow(1) != null);
    pickerRow(1).performClick();
    // Switching finishes the current MainActivity and starts a new one whose header shows the new
    // organisation's name.
    assertTrue(main.isFinishing());
    MainActivity next = follow(main, MainActivity.class);
    assertEquals("WEST-CLINIC", WebSessionManager.getInstance().getSession().realmGet$orgUln());
    assertEquals("West Side Clinic", ((TextView) ((NavigationView) next.findViewById(R.id.nav_view))
        .getHeaderView(0).findViewById(R.id.tvNavHeaderSTMO)).getText().toString());
  }

  @Test
  public void logOutFromTheDrawerEndsTheSession() {
    MainActivity main = loginAs("nurse.jones", "Connext-2");
    String token = WebSessionManager.getInstance().getAccessToken();
    ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_log_out, 0);
    LoginActivity login = follow(main, LoginActivity.class);
    // The logout request can arrive after the screen change, so the test waits for it before
    // checking that the old token is no longer valid.
    waitUntil("logout call", () -> server.getRequests().contains("POST v1/logout"));
    assertFalse(server.isTokenValid(token));
    assertNull(WebSessionManager.getInstance().getSession());
    assertTrue(main.isFinishing());
    assertTrue(login.getIntent().getBooleanExtra("fftm_intent_login_forced_by_logout", false));
  }

  /** Starts the launcher and returns the screen it opened; it must finish after routing. */
  private String route() {
    // setup() creates, starts and resumes the router; the intent it started is read without
    // launching that screen.
    RouterActivity router = Robolectric.buildActivity(RouterActivity.class).setup().get();
    Intent next = shadowOf(router).getNextStartedActivity();
    assertTrue(router.isFinishing());
    return next.getComponent().getClassName();
  }

  /**
   * Sets both fields through the edit texts inside the custom field views; nothing is clicked.
   */
  private static void type(Activity login, String user, String password) {
    ((FFTMSimpleFieldView) login.findViewById(R.id.sfvUsername)).getEditText().setText(user);
    ((FFTMSimpleFieldView) login.findViewById(R.id.sfvPassword)).getEditText().setText(password);
  }

  /** The texts of the worklist's rows, laid out on a phone-sized screen. */
  private static String rows(Activity main) {
    // A RecyclerView adds its row views only during layout, so the window is measured and laid out
    // at a fixed phone size before reading.
    View root = main.getWindow().getDecorView();
    root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
    root.layout(0, 0, 1080, 1920);
    return texts(main.findViewById(R.id.worklistRecyclerView));
  }

  /**
   * Returns an empty string when there is no dialog or the latest one is closed, so a wait on its
   * text stays false until a new dialog opens.
   */
  private static String dialogText() {
    Dialog dialog = ShadowDialog.getLatestDialog();
    return dialog == null || !dialog.isShowing() ? "" : texts(dialog.getWindow().getDecorView());
  }

  private static String texts(View view) {
    List<String> texts = new ArrayList<>();
    collect(view, texts);
    // For example, a tree holding a title, an empty subtitle and a button label gives
    // "title|label".
    return String.join("|", texts);
  }

  private static void collect(View view, List<String> texts) {
    // Empty texts are skipped, and a view's own text comes before its children's texts.
    if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
      texts.add(((TextView) view).getText().toString());
    }
    // The instanceof check comes first in the loop condition, so leaf views never enter the loop.
    for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
      collect(((ViewGroup) view).getChildAt(i), texts);
    }
  }

  /**
   * Depth-first search that can match the root itself; returns the first match in preorder, or
   * null when nothing matches.
   */
  private static <T extends View> T find(View view, Class<T> type) {
    if (type.isInstance(view)) {
      return type.cast(view);
    }
    for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
      T found = find(((ViewGroup) view).getChildAt(i), type);
      if (found != null) {
        return found;
      }
    }
    return null;
  }
}
