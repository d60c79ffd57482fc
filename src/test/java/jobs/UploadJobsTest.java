/*
 * Tests finishing and uploading an encounter, and what MainActivity resumes when the app starts
 * again. Each test logs in, then photoInNewFolder creates a folder holding one captured photo by
 * stepping through EncounterActivity, FolderDetailsActivity and CreateContentActivity, with away
 * and back making the lifecycle calls the system would. kill removes screens without letting them
 * finish and restart goes through RouterActivity again, so the tests that use them see only what
 * the app stored. Results are read from the server's uploads and request log and from
 * waitUntilCleared; serverReachable and a socket that never replies stand for a refused server and
 * an upload that hangs.
 */
package jobs;

import static jobs.CaptureJobsTest.capturePhoto;
import static jobs.CaptureJobsTest.find;
import static jobs.CaptureJobsTest.rowOf;
import static jobs.CaptureJobsTest.waitForText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Instrumentation;
import android.view.View;
import androidx.test.platform.app.InstrumentationRegistry;
import app.auth.SecureStorage;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bradero.connext.app.LoginActivity;
import com.bradero.connext.app.MainActivity;
import com.bradero.connext.app.RouterActivity;
import com.bradero.connext.app.model.realm.FolderRealm;
import com.bradero.connext.app.model.realm.MetadataRealm;
import com.bradero.connext.app.model.realm.NDObjectRealm;
import com.bradero.connext.app.view.FFTMSimpleFieldView;
import com.bradero.connext.create_content.CreateContentActivity;
import com.bradero.connext.encounter.EncounterActivity;
import com.bradero.connext.encounter.FolderDetailsActivity;
import com.bradero.connext.web.WebServiceClient;
import com.fujifilmusa.medical.connext.R;
import io.realm.Realm;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import server.ConnextServer;

/** Finish and upload an encounter, and what MainActivity resumes on start. */
public class UploadJobsTest extends JobTest {

  /**
   * Identifiers the tests compare with what the app sends and with intent extras.
   */
  private static final String CARTER = "8901f16e-feed-413f-bb75-c37f122ec8e7";
  private static final String NGUYEN_TODAY = "70f66977-c289-4954-a31a-3e8ac502e787";
  /**
   * Metadata key used to fill in the folder's required location.
   */
  private static final String WOUND_LOCATION = "ce8c80c2-9631-4dff-a9ca-551aa0e5672b";

  @Test
  public void uploadSendsTheFolderAndItsPhotoThenClearsTheEncounter() {
    MainActivity main = loginTo("drsmith", "Connext-1", "West Side Clinic");
    EncounterActivity encounter = photoInNewFolder(main, "Carter, Emily");
    // Upload finishes the encounter screen at once; the folder and photo are sent only after back
    // resumes main.
    encounter.findViewById(R.id.btnEncounterUpload).performClick();
    assertTrue(encounter.isFinishing());
    back(main);

    waitUntil("uploaded photo", () -> server.getUploads().size() == 1);
    ConnextServer.Upload upload = server.getUploads().get(0);
    assertEquals(CARTER, upload.patientUuid);
    assertTrue(upload.filename.endsWith(".jpg"));
    // The folder is created under the patient, then the photo is posted to that folder's own path.
    assertTrue(server.getRequests().contains("POST v1/patients/" + CARTER + "/folders"));
    assertTrue(server.getRequests().contains("POST v1/patients/" + CARTER + "/folders/" + upload.folderUuid));
    View row = rowOf(waitForText(main, "WC-E-7001 ("));
    // After the upload, the encounter's worklist row shows its icon.
    assertEquals(View.VISIBLE, row.findViewById(R.id.ivWorklistListItemIcon).getVisibility());
    waitUntilCleared();
  }

  @Test
  public void serverFailureOffersARetry() throws Exception {
    MainActivity main = loginTo("drsmith", "Connext-1", "West Side Clinic");
    EncounterActivity encounter = photoInNewFolder(main, "Carter, Emily");
    // The port is pointed at a dead port before leaving, so the upload fails.
    serverReachable(false);
    // Leaving with back asks for confirmation, and the positive button confirms it.
    encounter.onBackPressed();
    MaterialDialog leave = (MaterialDialog) ShadowDialog.getLatestDialog();
    leave.getActionButton(DialogAction.POSITIVE).performClick();
    assertTrue(encounter.isFinishing());
    back(main);

    // The identity check keeps the still-visible leave confirmation from matching; only a new
    // dialog holding Retry ends the wait.
    waitUntil("retry offer", () -> ShadowDialog.getLatestDialog() != leave && ShadowDialog.getLatestDialog().isShowing()
        && find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Retry") != null);
    assertTrue(server.getUploads().isEmpty());
    // The working port is restored before Retry, so the second attempt succeeds.
    serverReachable(true);
    ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
    waitUntil("uploaded photo", () -> server.getUploads().size() == 1);
    waitUntilCleared();
  }

  @Test
  public void annotatedPhotoAlsoSendsItsOriginalWhereTheOrganisationKeepsThem() {
    MainActivity main = loginAs("nurse.jones", "Connext-2");
    EncounterActivity encounter = photoInNewFolder(main, "Nguyen, Robert");
    // the photo annotated and the folder's required location chosen, as their own jobs store them
    try (Realm realm = Realm.getDefaultInstance()) {
      // Marks the first photo as annotated and adds a location entry in one transaction;
      // copyToRealmOrUpdate reuses a stored row with the same key instead of adding a duplicate.
      realm.executeTransaction(r -> {
        r.where(NDObjectRealm.class).findFirst().realmSet$hasAnnotationData(true);
        r.where(FolderRealm.class).findFirst().realmGet$metadataEntries()
            .add(r.copyToRealmOrUpdate(new MetadataRealm(WOUND_LOCATION, "Left arm")));
      });
    }
    encounter.findViewById(R.id.btnEncounterUpload).performClick();
    assertTrue(encounter.isFinishing());
    back(main);

    // The annotated photo in this organisation produces two uploads: the final image and its
    // original.
    waitUntil("final and original uploaded", () -> server.getUploads().size() == 2);
    List<String> descriptions = new ArrayList<>();
    for (ConnextServer.Upload upload : server.getUploads()) {
      descriptions.add(upload.fields.get("contentDescription"));
    }
    // A string sorts before itself plus a suffix, so after sorting entry 1 must be entry 0
    // followed by " - ORIGINAL".
    descriptions.sort(null);
    assertEquals(descriptions.get(0) + " - ORIGINAL", descriptions.get(1));
    waitUntilCleared();
  }

  @Test
  public void startReopensTheActiveEncounter() {
    MainActivity main = loginAs("nurse.jones", "Connext-2");
    // The patient's row opens the encounter, and its folder details screen is entered before the
    // process ends.
    rowOf(waitForText(main, "Nguyen, Robert")).performClick();
    EncounterActivity encounter = follow(main, EncounterActivity.class);
    FolderDetailsActivity details = follow(encounter, FolderDetailsActivity.class);
    kill(details, encounter, main);

    // On the new start, MainActivity reopens the active encounter and passes its uuid in the
    // intent extra.
    EncounterActivity reopened = follow(restart(), EncounterActivity.class);
    assertEquals(NGUYEN_TODAY, reopened.getIntent().getStringExtra("fftm_intent_extra_encounter_uuid"));
    waitForText(reopened, "Nguyen, Robert");
  }

  @Test
  public void startUploadsAFinishedEncounterAndClearsIt() {
    MainActivity main = loginTo("drsmith", "Connext-1", "West Side Clinic");
    EncounterActivity encounter = photoInNewFolder(main, "Carter, Emily");
    // Upload is clicked but main is never resumed, so nothing has been sent when the process ends.
    encounter.findViewById(R.id.btnEncounterUpload).performClick();
    // the app ends before the worklist comes back
    kill(encounter, main);
    assertTrue(server.getUploads().isEmpty());

    MainActivity started = restart();
    waitUntil("uploaded photo", () -> server.getUploads().size() == 1);
    waitUntilCleared();
    waitForText(started, "WC-E-7001 (");
  }

  @Test
  public void startShowsTheUploadStillRunning() throws Exception {
    MainActivity main = loginTo("drsmith", "Connext-1", "West Side Clinic");
    EncounterActivity encounter = photoInNewFolder(main, "Carter, Emily");
    // The socket accepts connections, up to a backlog of 5, but the test never writes a reply.
    try (ServerSocket silent = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"))) {
      // a server that takes the request and never answers
      SecureStorage.saveServerPort(context, String.valueOf(silent.getLocalPort()));
      // Reinitialised after the port change, as serverReachable also does, so the upload is sent
      // to this socket.
      WebServiceClient.getInstance().initWebInterface();
      encounter.findViewById(R.id.btnEncounterUpload).performClick();
      back(main);
      // accept waits until the app connects, which shows the upload started before the process
      // ends.
      Socket held = silent.accept();
      kill(encounter, main);

      restart();
      // After the new start, main shows a progress dialog for the upload that is still running.
      waitUntil("upload progress", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
          && find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Uploading encounter") != null);
      assertTrue(server.getUploads().isEmpty());
      // Closing the held connection ends the upload without success, and the progress dialog
      // closes.
      held.close();
      waitUntil("upload ended", () -> !ShadowDialog.getLatestDialog().isShowing());
    }
  }

  // ---------- helpers ----------

  /** The app starts again from its launcher; the stored session leads to the main screen. */
  private static MainActivity restart() {
    // setup() runs the router through resume, and follow returns the MainActivity it started.
    return follow(Robolectric.buildActivity(RouterActivity.class).setup().get(), MainActivity.class);
  }

  /** The app's process ends: its screens go away without finishing their work. */
  private static void kill(Activity... activities) {
    Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
    for (Activity activity : activities) {
      // Screens already destroyed are skipped; removeViewImmediate detaches each window so no view
      // of the ended process stays attached.
      if (!activity.isDestroyed()) {
        instrumentation.callActivityOnPause(activity);
        instrumentation.callActivityOnStop(activity);
        instrumentation.callActivityOnDestroy(activity);
        activity.getWindowManager().removeViewImmediate(activity.getWindow().getDecorView());
      }
    }
  }

  /** Waits for the encounter's local data to be deleted, which ends a successful upload. */
  private static void waitUntilCleared() {
    // contentFile("x") is used only for its parent, the local content directory; zero entries
    // means every local file was deleted.
    waitUntil("local content deleted", () -> CaptureJobsTest.contentFile("x").getParentFile().list().length == 0);
  }

  /** Points the app at the stand-in server, or at a port where nothing answers. */
  private void serverReachable(boolean reachable) throws Exception {
    // The server's port by default; when unreachable, a free port is taken and its socket closed,
    // so connections are refused.
    int port = server.getPort();
    if (!reachable) {
      try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
        port = socket.getLocalPort();
      }
    }
    SecureStorage.saveServerPort(context, String.valueOf(port));
    WebServiceClient.getInstance().initWebInterface();
  }

  /** The host's media framework plays the shutter sound (one second long). */
  @Before
  public void mediaLasts() {
    // Each media source reports a duration of 1000 ms and no preparation delay.
    ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
  }

  /** Logs in from the start and picks the organisation from the picker. */
  private MainActivity loginTo(String user, String password, String organisation) {
    LoginActivity login = follow(Robolectric.buildActivity(RouterActivity.class).setup().get(), LoginActivity.class);
    ((FFTMSimpleFieldView) login.findViewById(R.id.sfvUsername)).getEditText().setText(user);
    ((FFTMSimpleFieldView) login.findViewById(R.id.sfvPassword)).getEditText().setText(password);
    login.findViewById(R.id.btnLogin).performClick();
    // Waits for a dialog that shows the organisation's name, then taps the row holding that text.
    waitUntil("organisation picker", () -> ShadowDialog.getLatestDialog() != null
        && find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), organisation) != null);
    rowOf(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), organisation)).performClick();
    return follow(login, MainActivity.class);
  }

  /**
   * Opens the patient's encounter from the worklist (main goes to the background), creates a
   * folder, takes a photo in it and returns to the encounter.
   */
  private EncounterActivity photoInNewFolder(MainActivity main, String patient) {
    // Camera permission is granted first so the capture can start without asking.
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
    rowOf(waitForText(main, patient)).performClick();
    EncounterActivity encounter = follow(main, EncounterActivity.class);
    // Main is paused and stopped, as it would be when covered by the encounter.
    away(main);
    FolderDetailsActivity details = follow(encounter, FolderDetailsActivity.class);
    away(encounter);
    details.findViewById(R.id.btnFolderDetailsCreate).performClick();
    // The create screen is started from the encounter, so follow reads it from the encounter.
    CreateContentActivity create = follow(encounter, CreateContentActivity.class);
    capturePhoto(create);
    // return is ignored while the capture still holds the pager
    waitUntil("back in the encounter", () -> {
      create.findViewById(R.id.returnEncounterButton).performClick();
      return create.isFinishing();
    });
    // Once the create screen finishes, the encounter is shown again.
    back(encounter);
    return encounter;
  }

  /**
   * Pause then stop, leaving the screen alive so that back can show it again.
   */
  private static void away(Activity activity) {
    Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
    instrumentation.callActivityOnPause(activity);
    instrumentation.callActivityOnStop(activity);
  }

  /**
   * Restart, start and resume, the calls a stopped screen gets when it comes back to the front
   * after away or after a screen on top finishes.
   */
  private static void back(Activity activity) {
    Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
    instrumentation.callActivityOnRestart(activity);
    instrumentation.callActivityOnStart(activity);
    instrumentation.callActivityOnResume(activity);
  }
}
