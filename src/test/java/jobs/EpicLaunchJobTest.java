package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import app.config.AppConstants;
import app.session.ApplicationStateManager;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bradero.connext.app.RouterActivity;
import com.bradero.connext.app.model.realm.ApplicationStateRealm;
import com.bradero.connext.app.model.realm.SessionRealm;
import com.bradero.connext.encounter.EncounterActivity;
import com.bradero.connext.encounter.FolderDetailsActivity;
import com.bradero.connext.epic.EpicLaunchActivity;
import com.fujifilmusa.medical.connext.R;
import io.realm.Realm;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Launch from the EHR with a link. */
public class EpicLaunchJobTest extends JobTest {

  /**
   * awaitReturnToEhr compares the browser intent's data with this, so every test expects the
   * launch to end at this exact address.
   */
  private static final String RETURN_URL = "https://ehr.example.org/connext/return";
  /**
   * Every parameter except stmo; tests append "&stmo=GEN-HOSP" to name the organisation or strip
   * epicCSN to break the link.
   */
  private static final String ALICE = "epicUserId=EPIC1001&epicCSN=CSN-778&patientId=GH10001&firstName=Alice"
      + "&lastName=Turner&dob=03/14/1956&epicReturnURL=" + RETURN_URL;

  /** The EHR's link, started as the system resolves it through the manifest's intent filter. */
  private ActivityController<EpicLaunchActivity> openLink(String query) {
    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("connext://launch?" + query));
    intent.addCategory(Intent.CATEGORY_BROWSABLE);
    // resolveActivity returns null when no manifest filter accepts a browsable VIEW of this scheme
    // and host, so the test fails here if the intent filter stops matching.
    ResolveInfo target = context.getPackageManager().resolveActivity(intent, 0);
    assertNotNull(target);
    intent.setClassName(context, target.activityInfo.name);
    return Robolectric.buildActivity(EpicLaunchActivity.class, intent).setup();
  }

  /** The screens the activity started since last asked. */
  private static List<Intent> started(Activity from) {
    List<Intent> intents = new ArrayList<>();
    // getNextStartedActivity removes each intent it returns and gives null once the queue is
    // empty, so the list holds only intents started since the last drain.
    for (Intent next = shadowOf(from).getNextStartedActivity(); next != null; next = shadowOf(from).getNextStartedActivity()) {
      intents.add(next);
    }
    return intents;
  }

  /** Waits until the activity opens the EHR's return address in the browser; returns what else it started. */
  private static List<Intent> awaitReturnToEhr(Activity from) {
    List<Intent> intents = new ArrayList<>();
    // Each poll adds newly drained intents to the same list, so screens started before the browser
    // intent are kept for the caller.
    waitUntil("return to the EHR", () -> {
      intents.addAll(started(from));
      return intents.stream().anyMatch(i -> Intent.ACTION_VIEW.equals(i.getAction()));
    });
    // get() finds an element here because waitUntil returns only after anyMatch held; otherwise it
    // has already failed on timeout.
    Intent browser = intents.stream().filter(i -> Intent.ACTION_VIEW.equals(i.getAction())).findFirst().get();
    assertEquals(RETURN_URL, browser.getDataString());
    return intents;
  }

  private static boolean startedScreen(List<Intent> intents, Class<? extends Activity> type) {
    // The browser intent has no component and is skipped by the null check, so only explicit
    // screen starts can match.
    return intents.stream().anyMatch(i -> i.getComponent() != null && type.getName().equals(i.getComponent().getClassName()));
  }

  /** The dialog in front, once it shows the given text; else null. */
  private static MaterialDialog dialogShowing(String text) {
    Dialog dialog = ShadowDialog.getLatestDialog();
    // The latest dialog may already be dismissed, hence the isShowing check. Returning null
    // instead of asserting lets this serve as a waitUntil condition.
    return dialog instanceof MaterialDialog && dialog.isShowing() && shows(dialog.getWindow().getDecorView(), text)
        ? (MaterialDialog) dialog : null;
  }

  private static boolean shows(View view, String text) {
    // contentEquals compares characters with any CharSequence, so styled text such as a Spanned
    // still matches a plain String.
    if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
      return true;
    }
    // The instanceof check in the loop condition stops at leaf views before any cast; the search
    // is depth first and ends at the first match.
    for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
      if (shows(((ViewGroup) view).getChildAt(i), text)) {
        return true;
      }
    }
    return false;
  }

  @Test
  public void ehrLinkOpensThePatientsEncounterAndReturnsToTheEhrAfterUpload() {
    // With stmo given, the launch goes straight to the patient's encounter without the
    // organisation picker.
    ActivityController<EpicLaunchActivity> launch = openLink(ALICE + "&stmo=GEN-HOSP");

    EncounterActivity encounter = follow(launch.get(), EncounterActivity.class);
    // Pausing and stopping leaves the launch activity in the background while the encounter screen
    // is in front.
    launch.pause().stop();
    SessionRealm session = ApplicationStateManager.getInstance().getUserSession();
    assertTrue(session.isEpicSession);
    assertEquals("EPIC1001", session.realmGet$userId());
    assertEquals("GEN-HOSP", session.realmGet$orgUln());
    // The launch opens with ping, server info and organisation lookup in that order, and never
    // posts a login, since the link itself names the user.
    assertEquals(Arrays.asList("GET v1/ping", "GET v1/serverinfo", "GET v2/organizations/q"),
        server.getRequests().subList(0, 3));
    assertTrue(server.getRequests().contains("GET v1/patientuuid/q"));
    assertFalse(server.getRequests().contains("POST v1/login"));

    FolderDetailsActivity details = follow(encounter, FolderDetailsActivity.class);
    details.findViewById(R.id.btnFolderDetailsSave).performClick();
    // Saving finishes the details screen through the main looper, so the test waits before
    // uploading.
    waitUntil("folder saved", details::isFinishing);
    encounter.findViewById(R.id.btnEncounterUpload).performClick();
    assertTrue(encounter.isFinishing());

    // Bringing the launch activity back to the front is what makes it return to the EHR and clear
    // the EHR user and the session.
    launch.restart().start().resume();
    assertTrue(startedScreen(awaitReturnToEhr(launch.get()), RouterActivity.class));
    assertNull(ApplicationStateManager.getEpicHelper().getEpicUserId());
    assertNull(ApplicationStateManager.getInstance().getUserSession());
  }

  @Test
  public void linkWithoutItsEncounterNumberIsRefused() {
    ActivityController<EpicLaunchActivity> launch = openLink(ALICE.replace("&epicCSN=CSN-778", ""));
    MaterialDialog refused = dialogShowing(context.getString(R.string.missing_parameters_error));
    assertNotNull(refused);
    // The refusal comes before any request to the server and before any screen is started.
    assertTrue(server.getRequests().isEmpty());
    assertTrue(started(launch.get()).isEmpty());

    refused.getActionButton(DialogAction.POSITIVE).performClick();
    assertTrue(startedScreen(awaitReturnToEhr(launch.get()), RouterActivity.class));
  }

  @Test
  public void withoutStmoTheUserPicksTheOrganisationAndAnUnknownPatientIsReported() {
    ActivityController<EpicLaunchActivity> launch = openLink(ALICE);
    // Row 1 exists only once the picker shows at least two organisations laid out.
    waitUntil("organisation picker", () -> pickerRow(1) != null);
    pickerRow(1).performClick();  // WEST-CLINIC, sorted after GEN-HOSP; Alice is a GEN-HOSP patient
    // The format arguments follow the resource's order: patient id, last name, first name.
    String notFound = context.getString(R.string.patient_does_not_exist_in_vna, "GH10001", "Turner", "Alice");
    waitUntil("patient not found", () -> dialogShowing(notFound) != null);
    assertEquals("WEST-CLINIC", ApplicationStateManager.getInstance().getUserSession().realmGet$orgUln());
    assertFalse(startedScreen(started(launch.get()), EncounterActivity.class));

    dialogShowing(notFound).getActionButton(DialogAction.POSITIVE).performClick();
    List<Intent> intents = awaitReturnToEhr(launch.get());
    assertTrue(startedScreen(intents, RouterActivity.class));
    assertFalse(startedScreen(intents, EncounterActivity.class));
  }

  @Test
  public void clockOutOfStepWithTheServerIsReportedAndTheLaunchGivenUp() {
    // A server clock 20 minutes ahead triggers the time sync error before any patient lookup.
    server.setClockOffset(Duration.ofMinutes(20));
    ActivityController<EpicLaunchActivity> launch = openLink(ALICE + "&stmo=GEN-HOSP");
    String timeSync = context.getString(R.string.error_msg_vna_connect_time_sync);
    waitUntil("time sync error", () -> dialogShowing(timeSync) != null);
    assertFalse(server.getRequests().contains("GET v1/patientuuid/q"));

    dialogShowing(timeSync).getActionButton(DialogAction.POSITIVE).performClick();
    assertFalse(startedScreen(awaitReturnToEhr(launch.get()), EncounterActivity.class));
  }

  @Test
  public void launchGivenUpWhileTheServerIsDownKeepsTheEncounterOnHold() {
    // Seeds an on-hold encounter for the same EHR user and organisation before the launch, to
    // check it survives a failed launch.
    try (Realm realm = Realm.getDefaultInstance()) {
      ApplicationStateRealm held = ApplicationStateManager.getInstance().createAppState(realm, "GEN-HOSP");
      realm.executeTransaction(r -> {
        held.realmSet$epicUserId("EPIC1001");
        held.realmSet$epicReturnUrl(RETURN_URL);
        held.realmSet$activeEncounter("ENC-ON-HOLD");
        held.setEncounterStatus(AppConstants.WorkflowStatus.STATUS_ON_HOLD);
      });
    }
    // With the server stopped, the launch fails to connect and shows the connect error.
    server.stop();
    ActivityController<EpicLaunchActivity> launch = openLink(ALICE + "&stmo=GEN-HOSP");
    String noServer = context.getString(R.string.error_msg_vna_connect);
    waitUntil("server error", () -> dialogShowing(noServer) != null);
    dialogShowing(noServer).getActionButton(DialogAction.POSITIVE).performClick();
    awaitReturnToEhr(launch.get());
    try (Realm realm = Realm.getDefaultInstance()) {
      // Exactly one on-hold state remains, so giving up neither removes nor duplicates it; the
      // status is stored by its enum name.
      assertEquals(1, realm.where(ApplicationStateRealm.class).equalTo("activeEncounter", "ENC-ON-HOLD")
          .equalTo("encounterStatus", AppConstants.WorkflowStatus.STATUS_ON_HOLD.name()).count());
    }
  }
}
