/*
 * Robolectric tests that log in to MainActivity against a ConnextServer or in demo mode and drive
 * the day worklist, its filter, sort and search box, the patient search form, adding an entry for
 * a found patient, and barcode scans. The tests read results from the screen: the shown texts of a
 * list, joined by "|", are polled with waitUntil until the expected rows appear. They read results
 * from the server too: the server's request log is counted by exact "METHOD route" strings. The
 * private steps at the end imitate user gestures, dialogs and the camera. The assertions rest on
 * the worklist data that the server and demo mode serve.
 */
package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.Spinner;
import android.widget.TextView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bradero.connext.app.MainActivity;
import com.bradero.connext.app.model.realm.EncounterRealm;
import com.bradero.connext.app.model.realm.FolderRealm;
import com.bradero.connext.app.model.realm.NDObjectRealm;
import com.bradero.connext.app.model.realm.PatientRealm;
import com.bradero.connext.barcode.BarcodeScannerActivity;
import com.bradero.connext.common.view.ClearableEditText;
import com.bradero.connext.encounter.EncounterActivity;
import com.bradero.connext.worklist.PatientSearchResultsActivity;
import com.fujifilmusa.medical.connext.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import io.realm.Realm;
import io.realm.RealmList;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import javax.imageio.ImageIO;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import server.ConnextServer;

/** Day worklist, filter and sort, search box, patient search, add entry, barcode. */
@Config(qualifiers = "w411dp-h891dp")
public class WorklistJobsTest extends JobTest {

  /**
   * Day buttons, horizontal flings and pull to refresh each change or reload the shown day,
   * checked through the visit numbers that appear and disappear.
   */
  @Test
  public void dayWorklistFollowsDayButtonsSwipeAndPullToRefresh() {
    MainActivity main = loginAs("nurse.jones", "Connext-2");
    waitForRows(main, "GH-E-5001", "GH-E-5002", "GH-E-5003");

    // Rows of today must be gone, not only the next day's rows present, so the list is known to
    // have been replaced rather than extended.
    main.findViewById(R.id.btnWorklistNextDay).performClick();
    waitForRows(main, "GH-E-5010", "GH-E-5011");
    assertFalse(rows(main).contains("GH-E-5001"));
    // One patient's two visits: the earlier scheduled time first.
    assertTrue(rows(main), rows(main).indexOf("GH-E-5010") < rows(main).indexOf("GH-E-5011"));
    // Two steps back from tomorrow land on yesterday, whose visits are GH-E-4990 and GH-E-4991.
    main.findViewById(R.id.btnWorklistPreviousDay).performClick();
    main.findViewById(R.id.btnWorklistPreviousDay).performClick();
    waitForRows(main, "GH-E-4990", "GH-E-4991");
    main.findViewById(R.id.btnWorklistToday).performClick();
    waitForRows(main, "GH-E-5001");

    // A dx of -300 makes the gesture run from x 550 to x 250, a leftward fling, which is expected
    // to show the next day.
    fling(main.findViewById(R.id.worklistSwipeArea), -300);
    waitForRows(main, "GH-E-5010");
    fling(main.findViewById(R.id.worklistSwipeArea), 300);
    waitForRows(main, "GH-E-5001");

    // The count is taken before the pull, because today's rows are already on screen and only a
    // growing request count proves a reload happened.
    int asked = requests("GET v1/patientworklists/q");
    pull(main.findViewById(R.id.worklistSwipeRefresh));
    waitUntil("reload", () -> requests("GET v1/patientworklists/q") > asked);
    waitForRows(main, "GH-E-5001");
  }

  @Test
  public void dayWorklistInDemoModeComesFromTheMockDays() {
    // Demo days are expected to come without any network use, so the server's request log must
    // stay empty.
    MainActivity main = loginDemo();
    waitForRows(main, "V2001", "V2002");
    main.findViewById(R.id.btnWorklistNextDay).performClick();
    waitForRows(main, "V3001", "V3002");
    assertFalse(rows(main).contains("V2001"));
    assertTrue(server.getRequests().isEmpty());
  }

  @Test
  public void localEncounterWithContentLeadsTheRowsOnce() {
    MainActivity main = loginAs("nurse.jones", "Connext-2");
    waitForRows(main, "GH-E-5003");
    // The encounter is saved after today's rows load, so the next day switch has to pick it up
    // from local storage.
    saveEncounterWithContent("db854068-fa62-4943-9bb5-1ca46b13cb86", "Lopez", "Maria", "GH10003", "GH-E-5003");

    // The saved encounter is listed on another day as well, next to that day's own visits.
    main.findViewById(R.id.btnWorklistNextDay).performClick();
    waitForRows(main, "GH-E-5010", "Lopez, Maria");
    main.findViewById(R.id.btnWorklistToday).performClick();
    waitForRows(main, "GH-E-5001", "GH-E-5002");
    // The saved encounter must lead the list, and its name must appear exactly once even though
    // its worklist entry also belongs to today.
    String rows = rows(main);
    assertTrue(rows, rows.startsWith("Scan|Lopez, Maria"));
    assertEquals(rows, rows.indexOf("Lopez, Maria"), rows.lastIndexOf("Lopez, Maria"));
    // Child 1 is the first row after the leading view that shows "Scan", and the test expects it
    // to show its icon.
    assertEquals(View.VISIBLE, row(main, 1).findViewById(R.id.ivWorklistListItemIcon).getVisibility());
  }

  @Test
  public void filterSortAndTypingNarrowTheLoadedRows() {
    MainActivity main = loginAs("nurse.jones", "Connext-2");
    waitForRows(main, "GH-E-5001", "GH-E-5002", "GH-E-5003");

    // Each filter step waits for a row to disappear and then checks the one row that must remain.
    filter(main, "Dr. Wei Chen", null);
    waitUntil("rows of one physician", () -> !rows(main).contains("GH-E-5001"));
    assertRows(main, "GH-E-5003");
    filter(main, null, "post-op");
    waitUntil("rows of one visit reason", () -> !rows(main).contains("GH-E-5003"));
    assertRows(main, "GH-E-5002");
    // With both filters off, all three rows return, and the default order again puts Lopez first.
    filter(main, null, null);
    waitForRows(main, "GH-E-5001", "GH-E-5002", "GH-E-5003");
    assertTrue(rows(main).startsWith("Scan|Lopez"));

    shadowOf(main).clickMenuItem(R.id.action_worklist_options);
    MaterialDialog sort = dialogWith(R.id.spPrimarySortOptions);
    ((Spinner) sort.findViewById(R.id.spPrimarySortOptions)).setSelection(2);
    sort.getActionButton(DialogAction.POSITIVE).performClick();
    waitUntil("rows sorted by MRN", () -> rows(main).startsWith("Scan|Turner"));

    // Typing narrows the rows that are already loaded and keeps only the Nguyen visit.
    searchBox(main).setText("Nguyen");
    waitUntil("typed filter", () -> !rows(main).contains("Turner"));
    assertRows(main, "GH-E-5002");
  }

  @Test
  public void searchKeyAsksTheServerAndOpensTheResults() {
    MainActivity main = loginAs("nurse.jones", "Connext-2");
    waitForRows(main, "GH-E-5001");

    // An empty search box with the search key must send no server query; idling the main looper
    // first runs any queued work before the count.
    searchBox(main).setText("");
    searchBox(main).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(0, requests("GET v2/patientworklists/q"));

    // A filled search box sends exactly one encounter query and one patient query, and it opens a
    // results screen that has both sections.
    searchBox(main).setText("GH10004");
    searchBox(main).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    PatientSearchResultsActivity results = follow(main, PatientSearchResultsActivity.class);
    waitUntil("encounter and patient sections",
        () -> results(results).contains("GH-E-4990") && results(results).contains("O'Brien, James"));
    assertEquals(1, requests("GET v2/patientworklists/q"));
    assertEquals(1, requests("GET v2/patients/q"));
  }

  @Test
  public void patientSearchFormShowsVisitsAndPatients() {
    MainActivity main = loginAs("nurse.jones", "Connext-2");
    openPatientSearch(main);
    ((TextView) main.findViewById(R.id.etSearchLastName)).setText("Turner");
    main.findViewById(R.id.etSearchBirthDate).performClick();
    MaterialDialog birth = dialogWith(R.id.datePicker);
    ((DatePicker) birth.findViewById(R.id.datePicker)).updateDate(1956, Calendar.MARCH, 14);
    birth.getActionButton(DialogAction.POSITIVE).performClick();
    shadowOf(main).clickMenuItem(R.id.action_search);
    PatientSearchResultsActivity results = follow(main, PatientSearchResultsActivity.class);
    waitUntil("encounter and patient sections", () -> results(results).contains("GH-E-4991")
        && results(results).contains("GH-E-5001") && results(results).contains("Turner, Alice"));
    // Last name and birth date together must exclude other patients, and the patient section comes
    // from one v1 patient query.
    assertFalse(results(results).contains("Nguyen"));
    assertEquals(1, requests("GET v1/patients/q"));

    // A visit date range that finds visits leaves the patient section out.
    results.finish();
    main.findViewById(R.id.etSearchFromDate).performClick();
    // The visit date field uses the platform DatePickerDialog, not a MaterialDialog, so it is
    // fetched directly as the latest dialog.
    DatePickerDialog from = (DatePickerDialog) ShadowDialog.getLatestDialog();
    Calendar today = Calendar.getInstance();
    from.updateDate(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
    from.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    shadowOf(main).clickMenuItem(R.id.action_search);
    PatientSearchResultsActivity visits = follow(main, PatientSearchResultsActivity.class);
    waitUntil("today's visit", () -> results(visits).contains("GH-E-5001"));
    assertFalse(results(visits).contains("GH-E-4991"));
    // The count stays at 1, so the search with a date range did not query patients again.
    assertEquals(1, requests("GET v1/patients/q"));
  }

  @Test
  public void patientSearchFormInDemoModeSearchesTheMockDays() {
    // In demo mode the form searches the mock days, which is expected to find Rahman's visit V2002
    // and not V2001.
    MainActivity main = loginDemo();
    openPatientSearch(main);
    ((TextView) main.findViewById(R.id.etSearchLastName)).setText("Rahman");
    shadowOf(main).clickMenuItem(R.id.action_search);
    PatientSearchResultsActivity results = follow(main, PatientSearchResultsActivity.class);
    waitUntil("the demo visit", () -> results(results).contains("V2002"));
    assertFalse(results(results).contains("V2001"));
  }

  @Test
  public void addingAnEntryForAFoundPatientOpensTheEncounter() {
    MainActivity main = loginAs("nurse.jones", "Connext-2");
    openPatientSearch(main);
    ((TextView) main.findViewById(R.id.etSearchMRN)).setText("GH10004");
    shadowOf(main).clickMenuItem(R.id.action_search);
    PatientSearchResultsActivity results = follow(main, PatientSearchResultsActivity.class);
    waitUntil("patient row", () -> results(results).contains("O'Brien, James"));
    // Main goes behind the results screen, as the system does on a device.
    InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
    InstrumentationRegistry.getInstrumentation().callActivityOnStop(main);

    // A click on the patient row, not a visit row, asks for an encounter number and then creates
    // the entry.
    patientRow(results, "O'Brien, James").performClick();
    MaterialDialog dialog = dialogWith(R.id.etManualEncounterNumEntry);
    ((TextView) dialog.findViewById(R.id.etManualEncounterNumEntry)).setText("GH-E-7777");
    dialog.getActionButton(DialogAction.POSITIVE).performClick();
    EncounterActivity encounter = follow(results, EncounterActivity.class);
    // Creating the entry posts to that patient's worklist route, and the opened encounter receives
    // an encounter uuid extra.
    assertTrue(server.getRequests().contains("POST v1/patients/8f1b3fa1-1ac8-4655-bcc7-426af484c948/patientworklist"));
    assertTrue(encounter.getIntent().hasExtra("fftm_intent_extra_encounter_uuid"));
    // the picked result takes Main back to the worklist
    shadowOf(Looper.getMainLooper()).idle();
    // After the queued work runs, Main must have removed the patient search fragment.
    assertNull(main.getSupportFragmentManager().findFragmentByTag("PatientSearchFragment"));
  }

  @Test
  @GraphicsMode(GraphicsMode.Mode.NATIVE)
  public void scannedBarcodeIsDecodedIntoTheSearchBox() {
    MainActivity main = loginAs("nurse.jones", "Connext-2");
    waitForRows(main, "GH-E-5001", "GH-E-5002");
    // The first code leads to one barcode request that yields no search text, so the box stays
    // empty.
    scanBarcode(main, "PID-9999999999");
    waitUntil("failed decode", () -> requests("GET v1/barcode") == 1);
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals("", searchBox(main).getText().toString());

    // The second code is turned into the MRN GH10002, which then narrows the rows through the
    // search box; two barcode requests in total.
    scanBarcode(main, "PID-0000010002");
    waitUntil("decoded search text", () -> "GH10002".equals(searchBox(main).getText().toString()));
    waitUntil("filtered rows", () -> !rows(main).contains("GH-E-5001"));
    assertRows(main, "GH-E-5002");
    assertEquals(2, requests("GET v1/barcode"));
  }

  @Test
  @GraphicsMode(GraphicsMode.Mode.NATIVE)
  public void demoModeDecodesTheBarcodeItself() {
    MainActivity main = loginDemo();
    waitForRows(main, "V2001", "V2002");
    scanBarcode(main, "Rahman");
    waitUntil("decoded search text", () -> "Rahman".equals(searchBox(main).getText().toString()));
    waitUntil("filtered rows", () -> !rows(main).contains("V2001"));
    assertRows(main, "V2002");
  }

  @Test
  public void typedSearchTakesWildcardsAndIgnoresRegexCharacters() {
    MainActivity main = loginAs("nurse.jones", "Connext-2");
    waitForRows(main, "GH-E-5001", "GH-E-5002", "GH-E-5003");

    // A stray "[" must not break the filter: "Nguyen[" still keeps only the Nguyen row.
    searchBox(main).setText("Nguyen[");
    waitUntil("typed filter", () -> !rows(main).contains("GH-E-5001"));
    assertRows(main, "GH-E-5002");

    searchBox(main).setText("");
    waitForRows(main, "GH-E-5001", "GH-E-5002", "GH-E-5003");
    // "*" acts as a wildcard, so "Ngu*n" matches Nguyen.
    searchBox(main).setText("Ngu*n");
    waitUntil("wildcard filter", () -> !rows(main).contains("GH-E-5001"));
    assertRows(main, "GH-E-5002");
  }

  @Test
  public void dayThatFailedToLoadIsAskedForAgain() throws Exception {
    MainActivity main = loginAs("nurse.jones", "Connext-2");
    waitForRows(main, "GH-E-5001");
    // The port is kept so that a new server can take the same address the app already uses.
    int port = server.getPort();
    server.stop();
    main.findViewById(R.id.btnWorklistNextDay).performClick();
    // The wait ends once the progress indicator is hidden after the failed load.
    waitUntil("failed load", () -> main.findViewById(R.id.worklistProgress).getVisibility() != View.VISIBLE);
    // The new server has its own request log, so any count above zero means the day was requested
    // again after the failure.
    server = new ConnextServer(port);
    server.start();
    pull(main.findViewById(R.id.worklistSwipeRefresh));
    waitUntil("day asked again", () -> requests("GET v1/patientworklists/q") > 0);
  }

  // ---------- steps ----------

  /** Main's Scan button, a picture of the barcode before the camera, and the scanner's result back to Main. */
  private void scanBarcode(MainActivity main, String code) {
    // The picture path is set before the scanner starts and cleared at the end, so later scans in
    // other tests don't see this picture.
    System.setProperty("device.camera.scene", barcodePicture(code));
    shadowOf((Application) context).grantPermissions(Manifest.permission.CAMERA);
    Toolbar toolbar = main.findViewById(R.id.toolbar);
    // The scan button is an action view in the toolbar menu, so its view is clicked rather than
    // the menu item.
    toolbar.getMenu().findItem(R.id.action_scan_barcode).getActionView().performClick();
    Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
    assertEquals(BarcodeScannerActivity.class.getName(), intent.getComponent().getClassName());
    // The scanner is built from the same intent Main started with, and it runs until it finishes
    // itself with a result.
    ActivityController<BarcodeScannerActivity> scanner = Robolectric.buildActivity(BarcodeScannerActivity.class, intent).setup();
    waitUntil("scan result", scanner.get()::isFinishing);
    // The original intent is handed back with the result, so Main can match the result to its
    // request.
    shadowOf(main).receiveResult(intent, shadowOf(scanner.get()).getResultCode(), shadowOf(scanner.get()).getResultIntent());
    scanner.pause().stop().destroy();
    System.clearProperty("device.camera.scene");
  }

  /** A PNG file of the code as a Code 128 barcode, drawn with ZXing's writer. */
  private static String barcodePicture(String code) {
    try {
      BitMatrix bars = new MultiFormatWriter().encode(code, BarcodeFormat.CODE_128, 400, 120);
      BufferedImage picture = new BufferedImage(bars.getWidth(), bars.getHeight(), BufferedImage.TYPE_INT_RGB);
      for (int y = 0; y < bars.getHeight(); y++) {
        for (int x = 0; x < bars.getWidth(); x++) {
          picture.setRGB(x, y, bars.get(x, y) ? 0x000000 : 0xffffff);
        }
      }
      // The temporary file is removed when the JVM exits; its path is what the camera scene
      // property expects.
      File file = File.createTempFile("barcode", ".png");
      file.deleteOnExit();
      ImageIO.write(picture, "png", file);
      return file.getPath();
    } catch (WriterException | IOException e) {
      // An encoding or file error fails the test at once instead of letting a scan with no picture
      // go on.
      throw new AssertionError(e);
    }
  }

  /**
   * Opens the form through the navigation drawer menu and waits until its last name field exists.
   */
  private static void openPatientSearch(MainActivity main) {
    com.google.android.material.navigation.NavigationView drawer = main.findViewById(R.id.nav_view);
    drawer.getMenu().performIdentifierAction(R.id.nav_patient_search, 0);
    waitUntil("patient search form", () -> main.findViewById(R.id.etSearchLastName) != null);
  }

  /** Stores an encounter of this device, with one content item, for a worklist entry. */
  private static void saveEncounterWithContent(String entryUuid, String last, String first, String mrn, String csn) {
    EncounterRealm encounter = new EncounterRealm();
    encounter.realmSet$worklistEntryUuid(entryUuid);
    encounter.realmSet$orgUln("GEN-HOSP");
    encounter.realmSet$csn(csn);
    PatientRealm patient = new PatientRealm();
    patient.realmSet$lastName(last);
    patient.realmSet$firstName(first);
    patient.realmSet$mrn(mrn);
    FolderRealm folder = new FolderRealm();
    folder.realmSet$nonDicomObjects(new RealmList<>());
    // A single NDObjectRealm in the folder is the content that gives the encounter its place at
    // the top of the worklist.
    folder.realmGet$nonDicomObjects().add(new NDObjectRealm());
    patient.realmSet$folders(new RealmList<>());
    patient.realmGet$folders().add(folder);
    encounter.realmSet$patient(patient);
    try (Realm realm = Realm.getDefaultInstance()) {
      realm.executeTransaction(r -> r.copyToRealmOrUpdate(encounter));
    }
  }

  /**
   * Sends down, move and up events 10 ms apart, centred on x 400 and spanning dx pixels; y drifts
   * only from 300 to 310, so the gesture reads as horizontal.
   */
  private static void fling(View area, int dx) {
    long t = SystemClock.uptimeMillis();
    area.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 400 - dx / 2f, 300, 0));
    area.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 400, 305, 0));
    area.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 400 + dx / 2f, 310, 0));
  }

  /**
   * Drags the list down and lets go; the spinner then moves to its place, and the widget reports
   * the refresh when that animation ends (view animations run only when drawn, which this host
   * does not do, so its end is signalled here).
   */
  private static void pull(SwipeRefreshLayout refresh) {
    // Moves down in ten 80-pixel steps, from y 180 to y 900, over 100 ms, then lets go at y 900,
    // far beyond any pull distance.
    long t = SystemClock.uptimeMillis();
    refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, 100, 0));
    for (int i = 1; i <= 10; i++) {
      refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, 200, 100 + 80 * i, 0));
    }
    refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 200, 900, 0));
    try {
      // The listener field is read by reflection; if it can't be read, the test fails with the
      // reflective error.
      Field spinnerSettled = SwipeRefreshLayout.class.getDeclaredField("mRefreshListener");
      spinnerSettled.setAccessible(true);
      ((Animation.AnimationListener) spinnerSettled.get(refresh)).onAnimationEnd(null);
    } catch (ReflectiveOperationException e) {
      throw new AssertionError(e);
    }
  }

  // ---------- reading the screen ----------

  private int requests(String route) {
    // Counts only exact matches of the logged "METHOD route" string.
    return (int) server.getRequests().stream().filter(route::equals).count();
  }

  /**
   * Polls until every given text appears somewhere in the joined row texts; the match is a
   * substring match, so part of a row's text is enough.
   */
  private static void waitForRows(Activity main, String... texts) {
    waitUntil("rows " + Arrays.toString(texts), () -> {
      String rows = rows(main);
      return Arrays.stream(texts).allMatch(rows::contains);
    });
  }

  private static void assertRows(Activity main, String text) {
    // The whole joined row text serves as the failure message, so a failure shows what was on
    // screen.
    assertTrue(rows(main), rows(main).contains(text));
  }

  private static ClearableEditText searchBox(Activity main) {
    return main.findViewById(R.id.etSmartSearchEditable);
  }

  /** Sets the worklist filter dialog's choices (null: that filter off) and saves them. */
  private static void filter(MainActivity main, String physician, String visitReason) {
    // Each checkbox is ticked only when its value is non-null; the physician spinner is set only
    // then, by the position of the matching item.
    main.findViewById(R.id.btnWorklistFilter).performClick();
    MaterialDialog filter = dialogWith(R.id.spAttendingPhysicianFilter);
    ((CheckBox) filter.findViewById(R.id.cbAttendingPhysicianFilter)).setChecked(physician != null);
    if (physician != null) {
      Spinner physicians = filter.findViewById(R.id.spAttendingPhysicianFilter);
      physicians.setSelection(indexOf(physicians, physician));
    }
    ((CheckBox) filter.findViewById(R.id.cbVisitReasonFilter)).setChecked(visitReason != null);
    ((TextView) filter.findViewById(R.id.etVisitReasonFilter)).setText(visitReason);
    filter.getActionButton(DialogAction.POSITIVE).performClick();
  }

  /** The dialog in front once it shows the given view. */
  private static MaterialDialog dialogWith(int viewId) {
    // Several dialogs may have been shown, so the test waits until the latest one is a visible
    // MaterialDialog that contains the wanted view.
    waitUntil("dialog", () -> ShadowDialog.getLatestDialog() instanceof MaterialDialog
        && ShadowDialog.getLatestDialog().isShowing() && ShadowDialog.getLatestDialog().findViewById(viewId) != null);
    return (MaterialDialog) ShadowDialog.getLatestDialog();
  }

  /**
   * Compares String.valueOf of each item with the wanted text, and fails the test when no item
   * matches.
   */
  private static int indexOf(Spinner spinner, String item) {
    for (int i = 0; i < spinner.getCount(); i++) {
      if (item.equals(String.valueOf(spinner.getItemAtPosition(i)))) {
        return i;
      }
    }
    throw new AssertionError(item + " not offered");
  }

  /**
   * Returns the i-th laid-out child of the list, which is a view position, not an adapter
   * position.
   */
  private static View row(Activity activity, int i) {
    return ((RecyclerView) activity.findViewById(R.id.worklistRecyclerView)).getChildAt(i);
  }

  /** The row of the patient section (not of a visit) that shows the name. */
  private static View patientRow(Activity results, String name) {
    // The visit rows may show the same name, so a row counts only if its holder class is
    // PatientSearchViewHolder and one of its texts equals the name exactly.
    RecyclerView list = results.findViewById(R.id.searchRecyclerView);
    for (int i = 0; i < list.getChildCount(); i++) {
      List<String> texts = new ArrayList<>();
      collect(list.getChildAt(i), texts);
      String holder = list.getChildViewHolder(list.getChildAt(i)).getClass().getSimpleName();
      if (texts.contains(name) && holder.equals("PatientSearchViewHolder")) {
        return list.getChildAt(i);
      }
    }
    throw new AssertionError(name + " not listed");
  }

  /** The texts of the worklist's rows, in order, joined by "|". */
  private static String rows(Activity main) {
    // Gives "" while the list view doesn't exist yet, so a wait can keep polling instead of
    // failing.
    return texts(main.findViewById(R.id.worklistRecyclerView));
  }

  private static String results(Activity results) {
    return texts(results.findViewById(R.id.searchRecyclerView));
  }

  /**
   * Before the views are joined, an absent list turns into no texts.
   */
  private static String texts(View list) {
    List<String> texts = new ArrayList<>();
    if (list != null) {
      collect(list, texts);
    }
    return String.join("|", texts);
  }

  /**
   * Walks the tree depth first, in child order, and keeps only TextViews that are shown and not
   * empty, so hidden labels and blank fields never enter the row string.
   */
  private static void collect(View view, List<String> texts) {
    if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
      texts.add(((TextView) view).getText().toString());
    }
    if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        collect(((ViewGroup) view).getChildAt(i), texts);
      }
    }
  }
}
