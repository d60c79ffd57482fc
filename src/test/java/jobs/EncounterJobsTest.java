/*
 * Drives the encounter and folder screens: opening an encounter from the worklist, adding and
 * editing folders, picking attribute values from a list or a body map, cancelling encounters, and
 * the no-network banner. Before any test, seedLongList writes a changed copy of the server seed to
 * a temporary file and points the connext.seed system property at it, adding a 300-value
 * attribute. Tests press through the real activities and then check Realm rows, the requests the
 * server recorded, and views found by their text. headerOf and below locate an attribute section
 * by its header text and read the rows beneath it in the same RecyclerView.
 */
package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;
import app.auth.SecureStorage;
import app.config.AppConstants;
import app.util.DateUtils;
import app.util.RealmUtils;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bradero.connext.app.MainActivity;
import com.bradero.connext.app.model.realm.ApplicationStateRealm;
import com.bradero.connext.app.model.realm.EncounterRealm;
import com.bradero.connext.app.model.realm.FolderRealm;
import com.bradero.connext.app.model.realm.MetadataRealm;
import com.bradero.connext.app.model.realm.NDObjectRealm;
import com.bradero.connext.create_content.CreateContentActivity;
import com.bradero.connext.encounter.EncounterActivity;
import com.bradero.connext.encounter.FolderDetailsActivity;
import com.bradero.connext.encounter.attributes.AttributeValueActivity;
import com.bradero.connext.encounter.attributes.BodyMapActivity;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.fujifilmusa.medical.connext.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import io.realm.Realm;
import io.realm.RealmModel;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import javax.imageio.ImageIO;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** Encounter, folders, attributes, body map. A tall phone, so the folder's attributes all show. */
@Config(qualifiers = "w360dp-h1600dp")
public class EncounterJobsTest extends JobTest {

  /** The server's seed plus a long list (300 beds) in GEN-HOSP, longer than one page of the value picker. */
  @BeforeClass
  public static void seedLongList() throws IOException {
    // Starts from the seed file the server stub uses and adds one attribute with a long value
    // list.
    JsonObject seed = JsonParser.parseString(Files.readString(Paths.get("stubs/server/seed.json"))).getAsJsonObject();
    JsonArray beds = new JsonArray();
    // Room numbers jump from x50 to the next hundred plus one: 101–150, 201–250 and 301–350, 150
    // rooms with two beds each, 300 values.
    for (int room = 101; room <= 350; room += room % 100 == 50 ? 51 : 1) {
      for (String bed : new String[] {"A", "B"}) {
        JsonObject value = new JsonObject();
        value.addProperty("stringValue", "Room " + room + "-" + bed);
        // nodePath counts the values from 1 to 300 in insertion order.
        value.addProperty("nodePath", String.valueOf(beds.size() + 1));
        beds.add(value);
      }
    }
    JsonObject attribute = new JsonObject();
    attribute.addProperty("attributeUuid", "6f1d8e02-7a43-4c1b-9d55-3e0b9a7c2f10");
    attribute.addProperty("attributeName", "Room and Bed");
    attribute.addProperty("displayOrder", 5);
    attribute.addProperty("attributeType", 1);
    attribute.add("values", beds);
    seed.getAsJsonArray("attributes").add(attribute);
    // Adds the new attribute's uuid to the first organization's attribute list.
    seed.getAsJsonArray("organizations").get(0).getAsJsonObject().getAsJsonArray("attributes").add("6f1d8e02-7a43-4c1b-9d55-3e0b9a7c2f10");
    Path file = Files.createTempFile("seed", ".json");
    // The temporary file is removed when the JVM exits.
    file.toFile().deleteOnExit();
    Files.writeString(file, seed.toString());
    // The property holds the path of the changed seed.
    System.setProperty("connext.seed", file.toString());
  }

  @Test
  public void opensEncounterFromWorklistRow() {
    MainActivity main = loginAs("drsmith", "Connext-1");
    // Waiting for today's list first means it has loaded before the switch to the previous day.
    waitForText(main, "Turner, Alice");
    main.findViewById(R.id.btnWorklistPreviousDay).performClick();
    rowOf(waitForText(main, "GH-E-4991")).performClick();
    EncounterActivity encounter = follow(main, EncounterActivity.class);
    waitForText(encounter, "Sacral wound, day 1");
    TextView date = encounter.findViewById(R.id.dateListItemHeaderLabel);
    // The date header shows yesterday, formatted as a month date.
    assertEquals(DateUtils.formatMonthDate(DateUtils.addDays(-1, DateUtils.todayAtNoon())), date.getText().toString());
    assertTrue(server.getRequests().contains("GET v1/patients/b775a35b-b81f-4348-900e-6051d7ab0e9c/folders/q"));
    // The encounter's thumbnails were fetched from the server, two requests in all.
    assertEquals(2, server.getRequests().stream().filter(r -> r.contains("/thumbnails/")).count());
    assertNotNull(RealmUtils.findByPrimaryKeyInNewRealm(EncounterRealm.class, "1613c308-7f5d-4e41-8333-eed4edc7e9ad"));
    // Opening the encounter stores it locally and marks it active.
    assertEquals(AppConstants.WorkflowStatus.STATUS_ACTIVE,
        ApplicationStateRealm.getApplicationStateForEncounter("1613c308-7f5d-4e41-8333-eed4edc7e9ad").getEncounterStatus());
  }

  @Test
  public void createsAndEditsFolder() {
    EncounterActivity encounter = openYesterdaysEncounter();
    encounter.findViewById(R.id.btnEncounterAdd).performClick();
    FolderDetailsActivity details = follow(encounter, FolderDetailsActivity.class);
    waitForText(details, "Add Folder");
    ((TextView) below(details, "Folder Name", R.id.etFreeformValueView)).setText("Sacral wound, day 2");
    ((TextView) below(details, "Folder Description", R.id.etFreeformValueView)).setText("Dressing changed");
    // The checkbox sets the folder's restricted flag, checked on the saved row below.
    below(details, "User Access", R.id.cbUserAccessRestricted).performClick();
    headerOf(details, "Clinical Note").performClick();
    ((TextView) below(details, "Clinical Note", R.id.etFreeformValueView)).setText("Granulating");
    assertEquals("WND Wound assessment", ((TextView) below(details, "Procedure", R.id.tvAttributeItemText)).getText().toString());
    // Wound Location is marked required and Wound Stage is not.
    assertEquals(View.VISIBLE, headerOf(details, "Wound Location").findViewById(R.id.tvAttributeRequired).getVisibility());
    assertEquals(View.GONE, headerOf(details, "Wound Stage").findViewById(R.id.tvAttributeRequired).getVisibility());

    // Creating saves the folder, closes the details and makes the encounter start the capture
    // screen.
    details.findViewById(R.id.btnFolderDetailsCreate).performClick();
    assertTrue(details.isFinishing());
    assertEquals(CreateContentActivity.class.getName(), shadowOf(encounter).getNextStartedActivity().getComponent().getClassName());
    FolderRealm saved = folderNamed("Sacral wound, day 2");
    assertEquals("Dressing changed", saved.realmGet$folderDescription());
    assertTrue(saved.realmGet$restricted());
    // Attribute values are stored as metadata entries keyed by attribute uuid.
    assertEquals("Granulating", metadata(saved, "4975ce50-d23f-4fe5-8adb-5f71682ecf5f"));
    assertEquals("WND Wound assessment", metadata(saved, "04cb75b5-9e64-4f63-9e11-15a3960aca39"));

    // the saved folder is flagged in the encounter for its missing required value; its icon edits it
    ImageView icon = (ImageView) rowOf(waitForText(encounter, "Dressing changed")).findViewById(R.id.ivFolderIcon);
    // The icon's drawable resource shows the folder is flagged for its missing required value.
    assertEquals(R.drawable.ic_folder_alert, shadowOf(icon.getDrawable()).getCreatedFromResId());
    icon.performClick();
    FolderDetailsActivity edit = follow(encounter, FolderDetailsActivity.class);
    waitForText(edit, "Edit Folder");
    // The edit screen shows the stored value back.
    assertEquals("Granulating", ((TextView) below(edit, "Clinical Note", R.id.etFreeformValueView)).getText().toString());
    ((TextView) below(edit, "Folder Description", R.id.etFreeformValueView)).setText("Dressing changed twice");
    // Saving writes the new description to the same folder row and to the encounter's list.
    edit.findViewById(R.id.btnFolderDetailsSave).performClick();
    assertEquals("Dressing changed twice", folderNamed("Sacral wound, day 2").realmGet$folderDescription());
    waitForText(encounter, "Dressing changed twice");
  }

  @Test
  public void picksAttributeValue() {
    FolderDetailsActivity details = openNewFolder();
    headerOf(details, "Room and Bed").performClick();
    AttributeValueActivity picker = follow(details, AttributeValueActivity.class);
    RecyclerView values = picker.findViewById(R.id.attributeValueRecyclerView);
    // The picker shows 250 of the 300 seeded values at first.
    waitForText(picker, "Showing 250 of 300 results");
    picker.findViewById(R.id.btnResultsViewAll).performClick();
    waitUntil("all values", () -> values.getAdapter().getItemCount() == 300);
    ((TextView) picker.findViewById(R.id.etAttributeValueSearch)).setText("305");
    waitUntil("search result", () -> values.getAdapter().getItemCount() == 2);
    rowOf(waitForText(picker, "Room 305-B")).performClick();
    // Choosing a row closes the picker and fills in the folder's field.
    assertTrue(picker.isFinishing());
    assertEquals("Room 305-B", ((TextView) below(details, "Room and Bed", R.id.tvAttributeItemText)).getText().toString());
  }

  @Test
  public void choosesBodyMapLocation() {
    FolderDetailsActivity details = openNewFolder();
    headerOf(details, "Wound Location").performClick();
    BodyMapActivity bodyMap = follow(details, BodyMapActivity.class);
    SubsamplingScaleImageView image = bodyMap.findViewById(R.id.ivBodyMapImageView);
    waitForText(bodyMap, "Wound Location");
    // The image view loads only when drawn, so the window is drawn on each attempt.
    waitUntil("front image", () -> {
      draw(bodyMap);
      return image.isReady();
    });
    // The front image's source is 400 pixels wide.
    assertEquals(400, image.getSWidth());
    bodyMap.findViewById(R.id.btnBodyMapFlipIcon).performClick();
    waitUntil("back image", () -> {
      draw(bodyMap);
      return image.isReady();
    });
    // The tap is given in the image's source pixels and converted to view coordinates.
    Dialog picker = tapAndWaitForPicker(bodyMap, image, 200, 230);
    waitForText(picker, "Upper back");

    // Leaving the app with the picker open: the saved state goes to the system in a parcel and comes back.
    Bundle state = new Bundle();
    // The saved state goes through a real parcel, so anything that is not parcelable fails here.
    InstrumentationRegistry.getInstrumentation().callActivityOnSaveInstanceState(bodyMap, state);
    Parcel parcel = Parcel.obtain();
    state.writeToParcel(parcel, 0);
    parcel.setDataPosition(0);
    Bundle restored = Bundle.CREATOR.createFromParcel(parcel);
    // A second body map is built from the restored state; its picker must come back with the same
    // entries.
    BodyMapActivity again = Robolectric.buildActivity(BodyMapActivity.class, bodyMap.getIntent()).setup(restored).get();
    Dialog restoredPicker = ((DialogFragment) again.getSupportFragmentManager().findFragmentByTag("Body Location Selector")).getDialog();
    waitForText(restoredPicker, "Torso");
    waitForText(restoredPicker, "Upper back");

    // The first screen's picker is still the one chosen from, and its choice closes the body map.
    rowOf(waitForText(picker, "Upper back")).performClick();
    assertTrue(bodyMap.isFinishing());
    assertEquals("Upper back", ((TextView) below(details, "Wound Location", R.id.tvAttributeItemText)).getText().toString());
    // A chosen location clears the required marker.
    assertEquals(View.GONE, headerOf(details, "Wound Location").findViewById(R.id.tvAttributeRequired).getVisibility());
  }

  @Test
  public void choosesBodyMapLocationInDemoMode() {
    // Demo login; the last check shows it sends no request to the server.
    MainActivity main = loginDemo();
    rowOf(waitForText(main, "Carter, James")).performClick();
    EncounterActivity encounter = follow(main, EncounterActivity.class);
    // The encounter opens a new folder's details itself, with no add press.
    FolderDetailsActivity details = follow(encounter, FolderDetailsActivity.class);
    headerOf(details, "Body Location").performClick();
    BodyMapActivity bodyMap = follow(details, BodyMapActivity.class);
    SubsamplingScaleImageView image = bodyMap.findViewById(R.id.ivBodyMapImageView);
    waitUntil("body map drawable", () -> {
      draw(bodyMap);
      return image.isReady();
    });
    // The demo body map's source is 200 pixels wide.
    assertEquals(200, image.getSWidth());
    Dialog picker = tapAndWaitForPicker(bodyMap, image, 100, 120);
    rowOf(waitForText(picker, "Chest")).performClick();
    assertTrue(bodyMap.isFinishing());
    assertEquals("Chest", ((TextView) below(details, "Body Location", R.id.tvAttributeItemText)).getText().toString());
    assertTrue(server.getRequests().isEmpty());
  }

  /** A tablet shows both value pickers in the pane beside the folder instead of their own screens. */
  @Test
  @Config(qualifiers = "sw800dp-w1280dp-h800dp-land")
  public void picksValuesInSidePaneOnTablet() {
    FolderDetailsActivity details = openNewFolder();
    // On a tablet the value pickers go into this pane inside the folder details.
    ViewGroup pane = details.findViewById(R.id.layout_value_fragment);
    headerOf(details, "Wound Stage").performClick();
    rowOf(waitForText(details, "Stage 2")).performClick();
    assertEquals("Stage 2", ((TextView) below(details, "Wound Stage", R.id.tvAttributeItemText)).getText().toString());

    headerOf(details, "Wound Location").performClick();
    waitUntil("body map image", () -> {
      draw(details);
      SubsamplingScaleImageView image = details.findViewById(R.id.ivBodyMapImageView);
      return image != null && image.isReady();
    });
    Dialog picker = tapAndWaitForPicker(details, details.findViewById(R.id.ivBodyMapImageView), 200, 220);
    rowOf(waitForText(picker, "Left arm")).performClick();
    assertEquals("Left arm", ((TextView) below(details, "Wound Location", R.id.tvAttributeItemText)).getText().toString());
    // After both choices the pane is empty again and no screen was started.
    assertEquals(0, pane.getChildCount());
    assertNull(shadowOf(details).getNextStartedActivity());
  }

  @Test
  public void cancelsEncounterAfterConfirm() throws IOException {
    // The import is allowed so the encounter holds device content and cancelling asks first.
    SecureStorage.savePhotoLibraryAllowed(context, true);
    MainActivity main = loginAs("drsmith", "Connext-1");
    EncounterActivity encounter = openYesterdaysEncounter(main);
    Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
    // The worklist goes to the background, so it is restarted and resumed later like a real
    // return.
    instrumentation.callActivityOnPause(main);
    instrumentation.callActivityOnStop(main);
    encounter.findViewById(R.id.btnEncounterAdd).performClick();
    FolderDetailsActivity details = follow(encounter, FolderDetailsActivity.class);
    waitForText(details, "Add Folder");
    details.findViewById(R.id.btnFolderDetailsImport).performClick();
    ShadowActivity.IntentForResult chooser = shadowOf(encounter).getNextStartedActivityForResult();
    assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
    // One photo is returned with setData, not ClipData.
    shadowOf(encounter).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo())));
    // Waits for the import and for its dialog to close before cancelling.
    waitUntil("imported photo", () -> importedCount() == 1 && !ShadowDialog.getLatestDialog().isShowing());

    encounter.findViewById(R.id.btnEncounterCancel).performClick();
    waitUntil("confirm dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
        && find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Discard Encounter and Exit") != null);
    // Nothing closes until the discard is confirmed.
    assertFalse(encounter.isFinishing());
    ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
    assertTrue(encounter.isFinishing());
    // The count before the return lets the wait expect at least one new worklist request.
    long before = worklistRequests();
    instrumentation.callActivityOnRestart(main);
    instrumentation.callActivityOnStart(main);
    instrumentation.callActivityOnResume(main);
    // Discarding the encounter removes its encounter, folder and content rows.
    waitUntil("local data deleted", () -> count(EncounterRealm.class) == 0 && count(NDObjectRealm.class) == 0
        && count(FolderRealm.class) == 0);
    waitUntil("worklist refreshed", () -> worklistRequests() > before);
    ImageView icon = rowOf(waitForText(main, "GH-E-4991")).findViewById(R.id.ivWorklistListItemIcon);
    // The worklist row then shows the checkmark icon.
    assertEquals(R.drawable.ic_checkmark, shadowOf(icon.getDrawable()).getCreatedFromResId());
  }

  /**
   * Without the encounter workflow the patient's folders of every encounter come back (and are
   * kept); when none is this encounter's, the details of a new folder open at once.
   */
  @Test
  public void listsAllPatientFoldersWithoutEncounterWorkflow() {
    // Turns the encounter workflow off before login.
    SecureStorage.saveEncounterWorkflow(context, false);
    MainActivity main = loginAs("drsmith", "Connext-1");
    rowOf(waitForText(main, "GH-E-5001")).performClick();
    EncounterActivity encounter = follow(main, EncounterActivity.class);
    waitForText(follow(encounter, FolderDetailsActivity.class), "Add Folder");
    // A folder of another encounter is stored with that encounter's number.
    assertEquals("GH-E-4991", FolderRealm.getFolder("54b7db5b-0db3-4712-923a-d25d9b08827b").realmGet$encounterNumber());
  }

  /** Issues 21, 25: the default network drops, an encounter opens without it, and it comes back. */
  @Test
  public void noNetworkBannerFollowsTheDefaultNetwork() {
    MainActivity main = loginAs("drsmith", "Connext-1");
    ConnectivityManager connectivity = context.getSystemService(ConnectivityManager.class);
    Network network = connectivity.getActiveNetwork();
    // The loss is sent to every registered callback, as the system would for the default network.
    shadowOf(connectivity).getNetworkCallbacks().forEach(callback -> callback.onLost(network));
    View banner = openYesterdaysEncounter(main).findViewById(R.id.fftmNoNetworkView);
    // Full alpha means the banner is shown completely, not partway through showing.
    waitUntil("banner shown", () -> banner.getVisibility() == View.VISIBLE && banner.getAlpha() == 1f);
    shadowOf(connectivity).getNetworkCallbacks().forEach(callback -> callback.onAvailable(network));
    // With the network back, the banner becomes invisible, not gone.
    waitUntil("banner hidden", () -> banner.getVisibility() == View.INVISIBLE);
    shadowOf(connectivity).getNetworkCallbacks().forEach(callback -> callback.onLost(network));
    waitUntil("banner shown again", () -> banner.getVisibility() == View.VISIBLE && banner.getAlpha() == 1f);
  }

  /**
   * A folder from the server only opens for viewing, a user without the rights gets no User Access
   * section, and content from the server is no device content: cancelling asks nothing.
   */
  @Test
  public void serverFolderIsReadOnlyAndCancelNeedsNoConfirm() {
    EncounterActivity encounter = openYesterdaysEncounter(loginAs("nurse.jones", "Connext-2"));
    // The folder's icon opens its details in view mode.
    rowOf(waitForText(encounter, "Sacral wound, day 1")).findViewById(R.id.ivFolderIcon).performClick();
    FolderDetailsActivity view = follow(encounter, FolderDetailsActivity.class);
    waitForText(view, "View Folder");
    assertEquals("Lower back", ((TextView) below(view, "Wound Location", R.id.tvAttributeItemText)).getText().toString());
    assertEquals(View.GONE, headerOf(view, "Wound Location").findViewById(R.id.tvAttributeRequired).getVisibility());
    // No view in the window holds "User Access" text for this user.
    assertNull(find(view.getWindow().getDecorView(), "User Access"));
    assertEquals(View.GONE, view.findViewById(R.id.btnFolderDetailsCancel).getVisibility());
    view.findViewById(R.id.btnFolderDetailsDone).performClick();
    assertTrue(view.isFinishing());

    // Only server content, so cancelling closes at once, with no dialog, and marks the encounter
    // completed.
    encounter.findViewById(R.id.btnEncounterCancel).performClick();
    assertTrue(encounter.isFinishing());
    assertEquals(AppConstants.WorkflowStatus.STATUS_COMPLETED,
        ApplicationStateRealm.getApplicationStateForEncounter("1613c308-7f5d-4e41-8333-eed4edc7e9ad").getEncounterStatus());
  }

  // ---------- helpers ----------

  private long worklistRequests() {
    // Counts only exact requests for the worklist path.
    return server.getRequests().stream().filter(r -> r.equals("GET v1/patientworklists/q")).count();
  }

  private static long importedCount() {
    try (Realm realm = Realm.getDefaultInstance()) {
      // Counts only rows that came from the device, not those from the server.
      return realm.where(NDObjectRealm.class).findAll().stream().filter(NDObjectRealm::realmGet$originatedFromDevice).count();
    }
  }

  private static long count(Class<? extends RealmModel> type) {
    try (Realm realm = Realm.getDefaultInstance()) {
      // Counts rows of any Realm model class.
      return realm.where(type).count();
    }
  }

  /** A JPEG in the app's cache, as a gallery would hand it over. */
  private File photo() throws IOException {
    // Written with the host JVM's ImageIO; a new image is all black.
    BufferedImage image = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
    File file = new File(context.getCacheDir(), "wound.jpg");
    ImageIO.write(image, "jpg", file);
    return file;
  }

  /** Draws the screen, as the display would; the image view loads its image when drawn. */
  private static void draw(Activity activity) {
    View root = activity.getWindow().getDecorView();
    // The bitmap takes the laid-out window size, so the window must already have a width and
    // height.
    root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
  }

  /** Taps the image at the source point and waits for the location picker it opens. */
  private static Dialog tapAndWaitForPicker(FragmentActivity bodyMap, SubsamplingScaleImageView image, float x, float y) {
    tap(image, image.sourceToViewCoord(x, y));
    // The picker is a DialogFragment found by its tag; its dialog is returned once it is added.
    waitUntil("location picker", () -> bodyMap.getSupportFragmentManager().findFragmentByTag("Body Location Selector") != null);
    return ((DialogFragment) bodyMap.getSupportFragmentManager().findFragmentByTag("Body Location Selector")).getDialog();
  }

  /** A tap on the view at the point, as the touch screen sends it. */
  private static void tap(View view, PointF point) {
    long now = SystemClock.uptimeMillis();
    // Down and up 50 ms apart at the same point make a tap, not a long press or a drag.
    view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, point.x, point.y, 0));
    view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, point.x, point.y, 0));
  }

  /** Opens the encounter and the details of a new folder from its add button. */
  private FolderDetailsActivity openNewFolder() {
    EncounterActivity encounter = openYesterdaysEncounter();
    encounter.findViewById(R.id.btnEncounterAdd).performClick();
    FolderDetailsActivity details = follow(encounter, FolderDetailsActivity.class);
    waitForText(details, "Add Folder");
    return details;
  }

  /** Logs in as drsmith and opens Alice Turner's encounter of yesterday from the worklist. */
  private EncounterActivity openYesterdaysEncounter() {
    return openYesterdaysEncounter(loginAs("drsmith", "Connext-1"));
  }

  private EncounterActivity openYesterdaysEncounter(MainActivity main) {
    waitForText(main, "Turner, Alice");
    main.findViewById(R.id.btnWorklistPreviousDay).performClick();
    // The row is found by the encounter number on yesterday's list.
    rowOf(waitForText(main, "GH-E-4991")).performClick();
    EncounterActivity encounter = follow(main, EncounterActivity.class);
    // The folder's name shows once the encounter's folders have loaded.
    waitForText(encounter, "Sacral wound, day 1");
    return encounter;
  }

  /** The header row of the attribute section that shows the text. */
  private static View headerOf(Activity activity, String header) {
    // The header is the whole list row that holds the text.
    return rowOf(waitForText(activity, header));
  }

  /** The view with the id in the rows below the section header that shows the text. */
  private static View below(Activity activity, String header, int id) {
    View row = headerOf(activity, header);
    RecyclerView list = (RecyclerView) row.getParent();
    // Searches only the laid-out rows after the header, in order, and returns the first view with
    // the id.
    for (int i = list.indexOfChild(row) + 1; i < list.getChildCount(); i++) {
      View view = list.getChildAt(i).findViewById(id);
      if (view != null) {
        return view;
      }
    }
    // No such view below the header fails the test.
    throw new AssertionError("nothing below " + header);
  }

  private static FolderRealm folderNamed(String name) {
    try (Realm realm = Realm.getDefaultInstance()) {
      // The folder is looked up by name; a missing one fails with the name as message.
      FolderRealm folder = realm.where(FolderRealm.class).equalTo("folderName", name).findFirst();
      assertNotNull(name, folder);
      // A detached copy stays readable after the Realm closes.
      return realm.copyFromRealm(folder);
    }
  }

  private static String metadata(FolderRealm folder, String attributeUuid) {
    // Returns the value of the first entry for the uuid, or null if there is none.
    for (MetadataRealm entry : folder.realmGet$metadataEntries()) {
      if (attributeUuid.equals(entry.realmGet$attributeUuid())) {
        return entry.realmGet$attributeValue();
      }
    }
    return null;
  }

  private static View waitForText(Activity activity, String text) {
    // Searches the window as it is, without laying it out first.
    return waitForText(activity.getWindow(), activity.getClass().getSimpleName(), text);
  }

  private static View waitForText(Dialog dialog, String text) {
    return waitForText(dialog.getWindow(), "dialog", text);
  }

  private static View waitForText(Window window, String where, String text) {
    View[] found = new View[1];
    // The array carries the found view out of the lambda.
    waitUntil("\"" + text + "\" on " + where, () -> {
      found[0] = find(window.getDecorView(), text);
      return found[0] != null;
    });
    return found[0];
  }

  /** The first view whose text contains the given text, depth first. */
  private static View find(View view, String text) {
    // Matches views whose text contains the given text.
    if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
      return view;
    }
    if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        View found = find(((ViewGroup) view).getChildAt(i), text);
        if (found != null) {
          return found;
        }
      }
    }
    return null;
  }

  /** The list row holding the view. */
  private static View rowOf(View view) {
    View row = view;
    // The view must lie inside a RecyclerView row; the climb stops at the view whose parent is the
    // list.
    while (!(row.getParent() instanceof RecyclerView)) {
      row = (View) row.getParent();
    }
    return row;
  }
}
