/*
 * Drives the capture flow end to end through the real activities and fragments: each test logs in,
 * opens a new folder of an encounter, and then captures, reviews, edits, imports or deletes
 * content. Results are checked in three places: the item count of the thumbnail strip's adapter,
 * the files under FileUtils.getContentFile, and the NDObjectRealm rows in the default Realm. The
 * encounter field is shared state: openNewFolder sets it, and the import tests read started
 * activities and deliver picker results through it. The video and audio helpers register fake
 * media metadata only after the start press, because recordingPath finds the file through a cache
 * row that exists only while recording.
 */
package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import androidx.camera.view.PreviewView;
import androidx.exifinterface.media.ExifInterface;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;
import androidx.viewpager.widget.ViewPager;
import app.auth.ContentFactory;
import app.auth.SecureStorage;
import app.camera.NoteFragment;
import app.camera.PhotoFragment;
import app.camera.VideoFragment;
import app.util.FileUtils;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bradero.connext.app.MainActivity;
import com.bradero.connext.app.model.realm.ContentCacheObjectRealm;
import com.bradero.connext.app.model.realm.NDObjectRealm;
import com.bradero.connext.create_content.AudioRecordFragment;
import com.bradero.connext.create_content.CreateContentActivity;
import com.bradero.connext.encounter.ContentListAdapter;
import com.bradero.connext.encounter.EncounterActivity;
import com.bradero.connext.encounter.FolderDetailsActivity;
import com.bradero.connext.review_content.ContentReviewActivity;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.fujifilmusa.medical.connext.R;
import com.google.android.material.tabs.TabLayout;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;
import io.realm.Realm;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;

/** Capture, import, review, edit. */
public class CaptureJobsTest extends JobTest {

  /**
   * Set by openNewFolder; the import tests read started activities from it and hand it picker
   * results, so a test must open a folder before using it.
   */
  private EncounterActivity encounter;

  @Test
  public void capturesOnEveryTab() throws Exception {
    CreateContentActivity create = openCapture("Nguyen, Robert");
    captureAll(create, "Healing well.");
    // captureAll adds one strip item per tab, so four items means the photo, video, sound and note
    // are all in.
    waitUntil("four thumbnails", () -> strip(create).getAdapter().getItemCount() == 4);
    // A captured photo leaves two files, the final image and a "-raw" copy, and they may appear
    // after the thumbnail does.
    waitUntil("the photo's files", () -> contentFile("GH-E-5002-image1.jpg").isFile() && contentFile("GH-E-5002-image1-raw.jpg").isFile());
    assertTrue(contentFile("GH-E-5002-video1.mp4").length() > 0);
    assertTrue(contentFile("GH-E-5002-audio1.m4a").length() > 0);
    waitUntil("the note's file", () -> contentFile("GH-E-5002-text1.txt").isFile());
    // The note file holds the encounter header that focusing put in, followed by the typed text,
    // so both ends are checked.
    assertTrue(read(contentFile("GH-E-5002-text1.txt")).startsWith("Patient: Nguyen, Robert"));
    assertTrue(read(contentFile("GH-E-5002-text1.txt")).endsWith("Healing well."));
    // storedTypes sorts, so this list is in alphabetical order, not capture order.
    assertEquals(Arrays.asList("audio/m4a", "image/jpeg", "text/plain", "video/mp4"), storedTypes());
  }

  @Test
  public void noteWithoutTextOfItsOwnIsNotSaved() {
    CreateContentActivity create = openCapture("Nguyen, Robert");
    showTab(create, 3);
    // Focusing the editor fills in the encounter header, so the editor is not empty; nothing
    // stored shows that the header alone does not make a note.
    writeNote(create, "");
    // Runs whatever the complete press posted to the main looper, so the counts below see its
    // outcome.
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(0, strip(create).getAdapter().getItemCount());
    assertEquals(Arrays.asList(), storedTypes());
  }

  @Test
  public void reviewPagesThroughCapturedItems() {
    // Stored before any screen opens, so the review screen built later reads the setting as true.
    SecureStorage.saveExoPlayer(context, true);
    CreateContentActivity create = openCapture("Nguyen, Robert");
    captureAll(create, "Healing well.");
    RecyclerView strip = strip(create);
    waitUntil("four thumbnails", () -> strip.getAdapter().getItemCount() == 4);
    // The photo was captured first, so the first strip child opens the review on the JPEG.
    strip.getChildAt(0).performClick();
    ContentReviewActivity review = follow(create, ContentReviewActivity.class);
    ViewPager pager = review.findViewById(R.id.contentViewPager);
    assertEquals("image/jpeg", review.getCurrentObject().realmGet$mimeType());

    // Pages follow capture order: 1 video, 2 audio, 3 note, as the MIME checks below confirm.
    pager.setCurrentItem(1);
    waitUntil("video page", () -> "video/mp4".equals(review.getCurrentObject().realmGet$mimeType()));
    currentPage(review).findViewById(R.id.videoPreviewPlayButton).performClick();
    // Playing the video hides the review header, which is what the wait checks.
    waitUntil("video playing, review controls hidden",
        () -> review.findViewById(R.id.contentReviewHeaderView).getVisibility() == View.GONE);

    pager.setCurrentItem(2);
    waitUntil("audio page", () -> "audio/m4a".equals(review.getCurrentObject().realmGet$mimeType()));
    View audio = currentPage(review);
    // mediaLasts makes every clip 1000 ms long, which the page shows as 0:01.
    assertEquals("0:01", ((TextView) audio.findViewById(R.id.tvPlaybackTotalTime)).getText().toString());
    audio.findViewById(R.id.btnPlaybackCtrlPlay).performClick();
    View delete = review.findViewById(R.id.btnContentDelete);
    assertFalse("no delete while playing", delete.isEnabled());
    // The delete button comes back only when the one-second sound has finished playing.
    waitUntil("audio played to its end", delete::isEnabled);

    pager.setCurrentItem(3);
    waitUntil("note page", () -> "text/plain".equals(review.getCurrentObject().realmGet$mimeType()));
    assertTrue(((TextView) currentPage(review).findViewById(R.id.etNoteContents)).getText().toString().endsWith("Healing well."));
  }

  @Test
  public void editsDescriptionCropsAnnotatedPhotoAndDeletes() throws Exception {
    CreateContentActivity create = openCapture("Nguyen, Robert");
    // Two photos are taken so that one is left after the first is deleted, giving the final count
    // of 1.
    capturePhoto(create);
    capturePhoto(create);
    RecyclerView strip = strip(create);
    strip.getChildAt(0).performClick();
    ContentReviewActivity review = follow(create, ContentReviewActivity.class);
    // The uuid of the first photo is the key for every Realm lookup below.
    String first = review.getCurrentObject().realmGet$uuid();

    review.findViewById(R.id.contentDescriptionLayout).performClick();
    MaterialDialog describe = (MaterialDialog) ShadowDialog.getLatestDialog();
    ((EditText) findType(describe.getWindow().getDecorView(), EditText.class)).setText("Left heel");
    describe.getActionButton(DialogAction.POSITIVE).performClick();
    // The description is stored on the Realm row and also shown in the footer.
    assertEquals("Left heel", NDObjectRealm.getNonDicomObject(first).realmGet$ndObjectDescription());
    assertEquals("Left heel", ((TextView) review.findViewById(R.id.tvContentDescription)).getText().toString());

    // an annotated photo (as the annotation screen stores it): cropping asks first, then drops the
    // annotations
    NDObjectRealm photo = NDObjectRealm.getNonDicomObject(first);
    // Sets the annotation flag directly on the row and writes it back, instead of going through an
    // annotation screen.
    photo.realmSet$hasAnnotationData(true);
    photo.updateRealm();
    // A pause and resume make the review read its current item again, so the footer sees the new
    // flag before editing starts.
    InstrumentationRegistry.getInstrumentation().callActivityOnPause(review);
    InstrumentationRegistry.getInstrumentation().callActivityOnResume(review);
    waitUntil("footer rebound", () -> review.getCurrentObject() != null);
    // The path is taken before cropping, so the same file can be checked for rewrite and later for
    // deletion.
    File finalFile = new File(ContentFactory.getFinalFilePath(first));
    review.findViewById(R.id.btnContentEdit).performClick();
    // The confirmation must be a new dialog, not the description dialog still recorded as the
    // latest one.
    waitUntil("crop confirmation", () -> ShadowDialog.getLatestDialog() != describe && ShadowDialog.getLatestDialog().isShowing());
    ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
    // Editing starts the cropper for a result, under UCrop's own request code.
    ShadowActivity.IntentForResult crop = shadowOf(review).getNextStartedActivityForResult();
    assertEquals(UCrop.REQUEST_CROP, crop.requestCode);
    // The cropper runs as a separate activity built from the intent the review sent.
    UCropActivity cropper = Robolectric.buildActivity(UCropActivity.class, crop.intent).setup().get();
    // Setting the time to 0 lets a later timestamp prove the crop wrote the file again.
    assertTrue(finalFile.setLastModified(0));
    // Presses the first Button found depth first in the cropper's window; its result code and
    // intent then go back to the review as the crop result.
    findType(cropper.getWindow().getDecorView(), Button.class).performClick();
    shadowOf(review).receiveResult(crop.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
    // A crop clears the annotation flag on the row.
    assertFalse(NDObjectRealm.getNonDicomObject(first).realmGet$hasAnnotationData());
    assertTrue("final image rewritten", finalFile.lastModified() > 0);

    // Deleting asks for confirmation first; the positive button removes both the row and the final
    // file.
    review.findViewById(R.id.btnContentDelete).performClick();
    ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
    assertNull(NDObjectRealm.getNonDicomObject(first));
    assertFalse(finalFile.exists());
    // The strip updates through the main looper, so it is drained before counting.
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(1, strip.getAdapter().getItemCount());
  }

  @Test
  public void importsChosenGalleryJpegsWithTheirCaptureDates() throws Exception {
    SecureStorage.savePhotoLibraryAllowed(context, true);
    openNewFolder("Nguyen, Robert").findViewById(R.id.btnFolderDetailsImport).performClick();
    ShadowActivity.IntentForResult chooser = shadowOf(encounter).getNextStartedActivityForResult();
    assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
    Intent picker = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
    assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
    assertEquals("image/jpeg", picker.getType());
    // Two picked files in one ClipData; the first carries a 90° EXIF rotation, the second a normal
    // orientation.
    ClipData chosen = ClipData.newRawUri("photos", Uri.fromFile(galleryJpeg("IMG_1.jpg", ExifInterface.ORIENTATION_ROTATE_90, "2026:03:14 09:30:00")));
    chosen.addItem(new ClipData.Item(Uri.fromFile(galleryJpeg("IMG_2.jpg", ExifInterface.ORIENTATION_NORMAL, "2026:03:15 10:00:00"))));
    Intent result = new Intent();
    result.setClipData(chosen);
    shadowOf(encounter).receiveResult(chooser.intent, Activity.RESULT_OK, result);
    // Both imports run after the result arrives, so the test waits for two stored rows.
    waitUntil("two imported photos", () -> storedTypes().size() == 2);

    List<Date> dates = new ArrayList<>();
    try (Realm realm = Realm.getDefaultInstance()) {
      for (NDObjectRealm item : realm.where(NDObjectRealm.class).findAll()) {
        assertEquals("image/jpeg", item.realmGet$mimeType());
        dates.add(item.realmGet$created());
      }
    }
    // Sorting makes the check independent of import order; each EXIF time was written with a
    // +00:00 offset, so it parses to that wall-clock time in UTC.
    dates.sort(null);
    assertEquals(Arrays.asList(Date.from(Instant.parse("2026-03-14T09:30:00Z")), Date.from(Instant.parse("2026-03-15T10:00:00Z"))), dates);
    // (the EXIF orientation is read as well, but this host's legacy image decoder hands every
    // picked photo over as a 100x100 placeholder, so its turn upright cannot show in the pixels)
    waitUntil("the stored files", () -> contentFile("GH-E-5002-image1.jpg").isFile() && contentFile("GH-E-5002-image2.jpg").isFile());
  }

  @Test
  public void importNeedsThePhotoLibraryAllowed() {
    // With the library setting off, pressing import must start no chooser at all.
    SecureStorage.savePhotoLibraryAllowed(context, false);
    openNewFolder("Nguyen, Robert").findViewById(R.id.btnFolderDetailsImport).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    // Drains every started activity and checks each one, so no chooser can hide behind another
    // intent.
    for (Intent started; (started = shadowOf(encounter).getNextStartedActivity()) != null; ) {
      assertNotEquals("no photo picker", Intent.ACTION_CHOOSER, started.getAction());
    }
  }

  @Test
  public void reviewDownloadsAServerItemFirst() {
    MainActivity main = loginAs("nurse.jones", "Connext-2");
    main.findViewById(R.id.btnWorklistPreviousDay).performClick();
    // Waiting for the previous day's first row means the list has loaded before a row is chosen.
    waitForText(main, "O'Brien, James");
    rowOf(waitForText(main, "Turner, Alice")).performClick();
    EncounterActivity encounter = follow(main, EncounterActivity.class);
    // A one-element array lets the lambda hand the found view out of the wait.
    View[] thumb = new View[1];
    // laidOut runs on each attempt, so the folder list lays out and binds rows before they are
    // searched.
    waitUntil("a thumbnail of the server's folder", () -> (thumb[0] = firstThumbnail(laidOut(encounter))) != null);
    thumb[0].performClick();
    ContentReviewActivity review = follow(encounter, ContentReviewActivity.class);
    SubsamplingScaleImageView image = (SubsamplingScaleImageView) findType(currentPage(review), SubsamplingScaleImageView.class);
    // the view holds the server's 640x480 image once the download is in
    waitUntil("downloaded image shown", () -> laidOut(review) != null && image.getSWidth() == 640 && image.getSHeight() == 480);
    // The content was fetched from the server under its patient, folder and content path.
    assertTrue(server.getRequests().contains(
        "GET v1/patients/b775a35b-b81f-4348-900e-6051d7ab0e9c/folders/54b7db5b-0db3-4712-923a-d25d9b08827b/contents/c00030de-cc15-44bd-93c7-1daecb60d074"));
  }

  @Test
  public void tapOnPhotoPreviewBeforeACameraIsBoundDoesNotCrash() {
    CreateContentActivity create = openCapture("Nguyen, Robert");
    View button = page(create, PhotoFragment.class).findViewById(R.id.cameraActionButton);
    waitUntil("camera ready", button::isEnabled);
    // this host has no camera, so the photo tab's provider path never assigns one
    View preview = findType(page(create, PhotoFragment.class), PreviewView.class);
    // A down at time 0 and an up 50 ms later at the same point form one tap on the preview.
    preview.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
    preview.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 100, 100, 0));
    shadowOf(Looper.getMainLooper()).idle();
    // An enabled button after the tap shows the screen is still running and usable.
    assertTrue(button.isEnabled());
  }

  @Test
  public void failedPhotoCaptureGivesTheControlsBack() {
    CreateContentActivity create = openCapture("Nguyen, Robert");
    View button = page(create, PhotoFragment.class).findViewById(R.id.cameraActionButton);
    waitUntil("camera ready", button::isEnabled);
    // the photo's raw file cannot be written: a folder holds its name
    assertTrue(contentFile("GH-E-5002-image1-raw.jpg").mkdirs());
    button.performClick();
    waitUntil("camera ready again after the failed capture", button::isEnabled);
    // The failed capture adds nothing to the strip.
    assertEquals(0, strip(create).getAdapter().getItemCount());
  }

  // ---------- helpers ----------

  /** The first content thumbnail in the encounter's folder list. */
  private static View firstThumbnail(View view) {
    // Rows of a RecyclerView are matched by their view holder type; if none matches, the loop
    // below still searches inside those rows.
    if (view instanceof RecyclerView) {
      RecyclerView list = (RecyclerView) view;
      for (int i = 0; i < list.getChildCount(); i++) {
        if (list.getChildViewHolder(list.getChildAt(i)) instanceof ContentListAdapter.ContentViewHolder) {
          return list.getChildAt(i);
        }
      }
    }
    // Depth-first search through children; views that are not ViewGroups end the loop at once.
    for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
      View found = firstThumbnail(((ViewGroup) view).getChildAt(i));
      if (found != null) {
        return found;
      }
    }
    return null;
  }

  /** The host's media framework plays every sound and clip as one second long. */
  @Before
  public void mediaLasts() {
    // MediaInfo(1000, 0) gives a 1000 ms duration and no preparation delay to every source.
    ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
  }

  /**
   * Logs in and opens the patient's encounter from today's worklist row; the encounter has no folders
   * yet, so it opens a new folder's details.
   */
  private FolderDetailsActivity openNewFolder(String patient) {
    // The worklist row is found by the patient's text and clicked as a whole row.
    MainActivity main = loginAs("nurse.jones", "Connext-2");
    rowOf(waitForText(main, patient)).performClick();
    // The encounter has no folders, so it opens a new folder's details itself; both activities are
    // picked up as started ones.
    encounter = follow(main, EncounterActivity.class);
    return follow(encounter, FolderDetailsActivity.class);
  }

  /** Opens a new folder of the patient's encounter and its capture screen, camera and microphone allowed. */
  private CreateContentActivity openCapture(String patient) {
    // Permissions are granted before the capture screen exists, so the camera and recorder start
    // without a prompt.
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
    openNewFolder(patient).findViewById(R.id.btnFolderDetailsCreate).performClick();
    // The capture screen is taken from the activities the encounter started, not from those of the
    // folder details.
    return follow(encounter, CreateContentActivity.class);
  }

  /** A photo, a video, a sound and a note, each on its tab. */
  private static void captureAll(CreateContentActivity create, String note) {
    // The photo is taken on the tab the screen opens with; each other capture first selects its
    // tab by index.
    capturePhoto(create);
    showTab(create, 1);
    captureVideo(create);
    showTab(create, 2);
    captureAudio(create);
    showTab(create, 3);
    writeNote(create, note);
  }

  static void capturePhoto(CreateContentActivity create) {
    View button = page(create, PhotoFragment.class).findViewById(R.id.cameraActionButton);
    waitUntil("camera ready", button::isEnabled);
    // The count before the press lets the wait expect exactly one new item.
    int before = strip(create).getAdapter().getItemCount();
    button.performClick();
    waitUntil("photo in the strip", () -> strip(create).getAdapter().getItemCount() == before + 1);
    // Waits for the button again so a following capture does not press a disabled button.
    waitUntil("camera ready again", button::isEnabled);
  }

  /** Records a clip; the host's media framework reads it as one second of 64x48 frames. */
  private static void captureVideo(CreateContentActivity create) {
    View button = page(create, VideoFragment.class).findViewById(R.id.cameraActionButton);
    waitUntil("camera ready", button::isEnabled);
    int before = strip(create).getAdapter().getItemCount();
    button.performClick();
    TextView timer = create.findViewById(R.id.tvRecordingTime);
    // A visible timer at 0:00 shows recording has started and the cache row of its file exists.
    waitUntil("recording timer", () -> timer.isShown() && "0:00".equals(timer.getText().toString()));
    // The path is looked up only now, while the file is still unwritten, as recordingPath
    // requires.
    String path = recordingPath(".mp4");
    ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "1000");
    ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "64");
    ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "48");
    // the thumbnail is the frame in the middle of the clip
    ShadowMediaMetadataRetriever.addFrame(path, 500_000, Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888));
    // a stop press counts once 1.5 s have passed since the start press
    long started = System.currentTimeMillis();
    // Measured on the wall clock, so the test really waits more than 1.5 s.
    waitUntil("1.5 s of recording", () -> System.currentTimeMillis() - started > 1500);
    button.performClick();
    waitUntil("video in the strip", () -> strip(create).getAdapter().getItemCount() == before + 1);
  }

  /** Records a sound; the host's media framework reads it as one second long. */
  private static void captureAudio(CreateContentActivity create) {
    View button = page(create, AudioRecordFragment.class).findViewById(R.id.audioActionButton);
    int before = strip(create).getAdapter().getItemCount();
    // The first press starts recording; the metadata must be registered before the second press
    // stops it.
    button.performClick();
    ShadowMediaMetadataRetriever.addMetadata(recordingPath(".m4a"), MediaMetadataRetriever.METADATA_KEY_DURATION, "1000");
    button.performClick();
    waitUntil("audio in the strip", () -> strip(create).getAdapter().getItemCount() == before + 1);
  }

  /** Focuses the note (which fills in the encounter header), adds the text and completes it. */
  private static void writeNote(CreateContentActivity create, String text) {
    View note = page(create, NoteFragment.class);
    EditText editor = note.findViewById(R.id.etNoteContents);
    editor.requestFocus();
    // append, not setText, keeps the header that focusing inserted before the typed text.
    editor.append(text);
    // The complete button saves the note; an empty editor would save nothing.
    note.findViewById(R.id.btnNoteCompleteCheck).performClick();
  }

  static File contentFile(String name) {
    return FileUtils.getContentFile(name);
  }

  private static String read(File file) throws java.io.IOException {
    // Reads the whole file as UTF-8.
    return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
  }

  /** The MIME types of the stored content items, sorted. */
  private static List<String> storedTypes() {
    List<String> types = new ArrayList<>();
    // The Realm is closed by try-with-resources; only the plain strings leave it.
    try (Realm realm = Realm.getDefaultInstance()) {
      for (NDObjectRealm item : realm.where(NDObjectRealm.class).findAll()) {
        types.add(item.realmGet$mimeType());
      }
    }
    // A null comparator sorts strings in natural order.
    types.sort(null);
    return types;
  }

  /** A 60x40 JPEG in the gallery with the EXIF orientation and capture time (UTC) given. */
  private File galleryJpeg(String name, int orientation, String taken) throws java.io.IOException {
    // Written under the app's cache directory, as if the gallery had handed it over.
    File file = new File(context.getCacheDir(), "gallery/" + name);
    file.getParentFile().mkdirs();
    try (FileOutputStream out = new FileOutputStream(file)) {
      // The pixels are written first; ExifInterface then edits the tags of the existing file.
      Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
    }
    ExifInterface exif = new ExifInterface(file.getPath());
    exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(orientation));
    exif.setAttribute(ExifInterface.TAG_DATETIME_ORIGINAL, taken);
    // The +00:00 offset makes the capture time UTC.
    exif.setAttribute(ExifInterface.TAG_OFFSET_TIME_ORIGINAL, "+00:00");
    exif.saveAttributes();
    return file;
  }

  private static void showTab(CreateContentActivity create, int index) {
    ((TabLayout) create.findViewById(R.id.createContentTabLayout)).getTabAt(index).select();
    // Idling lets the tab's fragment be created before page() looks for it.
    shadowOf(Looper.getMainLooper()).idle();
  }

  /** The file of the recording in progress: a content item's file of that type, not written yet. */
  private static String recordingPath(String extension) {
    try (Realm realm = Realm.getDefaultInstance()) {
      // The first cache row whose file has the extension and does not exist yet is taken as the
      // recording in progress.
      for (ContentCacheObjectRealm cache : realm.where(ContentCacheObjectRealm.class).findAll()) {
        File file = FileUtils.getContentFile(cache.realmGet$finalFileLocation());
        if (file.getName().endsWith(extension) && !file.exists()) {
          return file.getPath();
        }
      }
    }
    // No such row means no recording is running, so the test fails here.
    throw new AssertionError("no recording in progress");
  }

  /** The view of the review page shown. */
  private static View currentPage(ContentReviewActivity review) {
    for (Fragment f : review.getSupportFragmentManager().getFragments()) {
      // The first fragment whose user-visible hint is set counts as the shown page.
      if (f.getUserVisibleHint()) {
        return f.getView();
      }
    }
    throw new AssertionError("no page shown");
  }

  static View page(CreateContentActivity create, Class<? extends Fragment> type) {
    // Returns the view of the first fragment of the given type; none fails the test.
    for (Fragment f : create.getSupportFragmentManager().getFragments()) {
      if (type.isInstance(f)) {
        return f.getView();
      }
    }
    throw new AssertionError("no " + type.getSimpleName());
  }

  static RecyclerView strip(Activity activity) {
    // Looks for the RecyclerView inside the thumbnail scroll view of any activity.
    return (RecyclerView) findType(activity.findViewById(R.id.contentThumbnailScrollView), RecyclerView.class);
  }

  static View findType(View view, Class<?> type) {
    // Depth first and preorder: the given view is checked before its children, and null means no
    // match.
    if (type.isInstance(view)) {
      return view;
    }
    for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
      View found = findType(((ViewGroup) view).getChildAt(i), type);
      if (found != null) {
        return found;
      }
    }
    return null;
  }

  static View waitForText(Activity activity, String text) {
    // The array carries the found view out of the lambda; each attempt lays out the window again.
    View[] found = new View[1];
    waitUntil("\"" + text + "\" on " + activity.getClass().getSimpleName(),
        () -> (found[0] = find(laidOut(activity), text)) != null);
    return found[0];
  }

  /** The activity's window laid out on a phone screen. */
  static View laidOut(Activity activity) {
    View root = activity.getWindow().getDecorView();
    // Exact 1080×1920 specs lay out the window like a phone screen, so lists bind rows without a
    // display.
    root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
    root.layout(0, 0, 1080, 1920);
    return root;
  }

  static View find(View view, String text) {
    // Matches on contained text, so part of a label is enough.
    if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
      return view;
    }
    for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
      View found = find(((ViewGroup) view).getChildAt(i), text);
      if (found != null) {
        return found;
      }
    }
    return null;
  }

  static View rowOf(View view) {
    View row = view;
    // Climbs parents until the parent is a RecyclerView; the view must lie inside a list row.
    while (!(row.getParent() instanceof RecyclerView)) {
      row = (View) row.getParent();
    }
    return row;
  }
}
