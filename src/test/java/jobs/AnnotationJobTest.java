/*
 * Drives the image annotation screen on a stored photo using simulated button clicks and touch
 * drags on its DrawItemView. Every helper drains the main looper after acting, so posted work has
 * finished before the assertions run: button state updates, dialogs, finishing. The context field
 * used throughout comes from JobTest. The tests cover saving into the final file, undo and redo,
 * discarding, a tap that starts text, and a size choice made across recreation.
 */
package jobs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import androidx.appcompat.app.AlertDialog;
import app.auth.ContentFactory;
import app.auth.SecureStorage;
import app.util.FileUtils;
import com.bradero.annotation.draw.DrawItemView;
import com.bradero.connext.app.model.OverlayInfo;
import com.bradero.connext.app.model.realm.ContentCacheObjectRealm;
import com.bradero.connext.app.model.realm.FolderRealm;
import com.bradero.connext.app.model.realm.NDObjectRealm;
import com.bradero.connext.image_annotate.ImageAnnotationActivity;
import com.fujifilmusa.medical.connext.R;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Date;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** Annotate a stored image from the review screen's footer. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AnnotationJobTest extends JobTest {

  @Test
  public void drawsUndoesAndSavesAnnotatedImageBesideOriginal() throws Exception {
    String uuid = storeImage();
    ContentCacheObjectRealm cache = ContentFactory.getContentCache(uuid);
    File finalFile = FileUtils.getContentFile(cache.realmGet$finalFileLocation());
    File origFile = FileUtils.getContentFile(cache.realmGet$origFileLocation());
    // The original's bytes are read before annotating, so the check after saving can show they did
    // not change.
    byte[] origBefore = Files.readAllBytes(origFile.toPath());
    ImageAnnotationActivity activity = annotate(uuid);
    DrawItemView view = activity.findViewById(R.id.drawItemView);

    click(activity, R.id.drawButton);
    drag(view, 40, 40, 140, 200);
    click(activity, R.id.ovalButton);
    drag(view, 60, 220, 200, 320);
    // After two shapes, one undo leaves something to redo and still leaves a shape to save.
    click(activity, R.id.undoButton);
    assertTrue(activity.findViewById(R.id.redoButton).isEnabled());
    click(activity, R.id.saveButton);

    assertTrue(activity.isFinishing());
    // Saving writes into the final file, so it must now differ from the original in more than 200
    // pixels.
    assertTrue(changedPixels(finalFile, origFile) > 200);
    assertArrayEquals(origBefore, Files.readAllBytes(origFile.toPath()));
    assertTrue(NDObjectRealm.getNonDicomObject(uuid).realmGet$hasAnnotationData());
  }

  @Test
  public void undoAndRedoStepThroughTheDrawnShapes() {
    ImageAnnotationActivity activity = annotate(storeImage());
    DrawItemView view = activity.findViewById(R.id.drawItemView);
    click(activity, R.id.rectangleButton);
    drag(view, 30, 30, 120, 120);
    drag(view, 150, 150, 250, 260);

    click(activity, R.id.undoButton);
    click(activity, R.id.undoButton);
    // Both shapes are undone, so there is nothing to undo or save.
    assertFalse(view.hasItems());
    assertFalse(activity.findViewById(R.id.undoButton).isEnabled());
    assertFalse(activity.findViewById(R.id.saveButton).isEnabled());

    click(activity, R.id.redoButton);
    assertTrue(view.hasItems());
    assertTrue(activity.findViewById(R.id.saveButton).isEnabled());
    // Drawing after a redo drops the remaining redo history.
    drag(view, 40, 300, 200, 380);
    assertFalse(activity.findViewById(R.id.redoButton).isEnabled());
  }

  @Test
  public void discardWithoutChangesClosesAtOnceButAsksOnceDrawn() {
    ImageAnnotationActivity untouched = annotate(storeImage());
    click(untouched, R.id.discardButton);
    // Advances the main looper clock by 300 ms, so work posted with a delay also runs before the
    // check.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    assertTrue(untouched.isFinishing());

    ImageAnnotationActivity drawn = annotate(storeImage());
    click(drawn, R.id.drawButton);
    drag(drawn.findViewById(R.id.drawItemView), 40, 40, 140, 200);
    click(drawn, R.id.discardButton);
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    // Once something is drawn, discard asks through a dialog and leaves the screen open.
    assertTrue(ShadowDialog.getLatestDialog().isShowing());
    assertFalse(drawn.isFinishing());
  }

  @Test
  public void tapNearTheTopLeftOnAFreshScreenStartsATextItem() {
    ImageAnnotationActivity activity = annotate(storeImage());
    DrawItemView view = activity.findViewById(R.id.drawItemView);
    long down = SystemClock.uptimeMillis();
    // A tap is a DOWN and UP at the same point with no drag in between; no tool button is clicked
    // first.
    touch(view, down, MotionEvent.ACTION_DOWN, 10, 10);
    touch(view, down, MotionEvent.ACTION_UP, 10, 10);
    shadowOf(Looper.getMainLooper()).idle();
    assertTrue(view.hasItems());
  }

  @Test
  public void sizePickedAfterTheScreenIsRebuiltIsApplied() {
    Intent intent = new Intent(context, ImageAnnotationActivity.class)
        .putExtra("fftm_intent_extra_content_uuid", storeImage())
        .putExtra("fftm_intent_screen_orientation_on_launch",
            context.getResources().getConfiguration().orientation);
    ActivityController<ImageAnnotationActivity> controller =
        Robolectric.buildActivity(ImageAnnotationActivity.class, intent).setup();
    shadowOf(Looper.getMainLooper()).idle();
    // The size dialog is opened before recreate, and the choice is made on the dialog shown
    // afterwards. The stored size must still be written after the screen is rebuilt.
    click(controller.get(), R.id.sizeButton);
    controller.recreate();
    shadowOf(Looper.getMainLooper()).idle();
    ListView sizes = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
    // performItemClick takes a zero-based position, so this picks the fifth entry of the list.
    shadowOf(sizes).performItemClick(4);  // 20
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(20, SecureStorage.getAnnotationSize(context));
  }

  /** A photo stored as the gallery import and capture store it: raw, final and original files. */
  private String storeImage() {
    FolderRealm folder = FolderRealm.createNewFolder("Photos", "Photos", null);
    OverlayInfo info = OverlayInfo.createOverlayInfo("Doe, Jane", "MRN 42", "Visit 7", null, "7");
    // A solid-coloured 240 by 360 image, so any drawn stroke stands out clearly against it in
    // changedPixels.
    Bitmap photo = Bitmap.createBitmap(240, 360, Bitmap.Config.ARGB_8888);
    photo.eraseColor(Color.rgb(40, 90, 160));
    NDObjectRealm item = ContentFactory.createImageObject(context, photo, folder.realmGet$uuid(), info,
        "Mobile image1", false, new Date());
    // A null result means the stored object was not created, and every later step depends on its
    // uuid.
    assertNotNull(item);
    return item.realmGet$uuid();
  }

  /** Pixels that differ clearly, beyond JPEG noise, between two stored images of one size. */
  private static int changedPixels(File a, File b) {
    Bitmap x = BitmapFactory.decodeFile(a.getPath());
    Bitmap y = BitmapFactory.decodeFile(b.getPath());
    // The files must share a size, or at least b must be as large as a, because the loop runs over
    // a's size. A pixel counts when the summed channel difference exceeds 96. For example,
    // (40,90,160) against (200,200,200) gives 160+110+40 = 310, which counts, while JPEG noise of
    // a few units per channel does not.
    int changed = 0;
    for (int i = 0; i < x.getWidth(); i++) {
      for (int j = 0; j < x.getHeight(); j++) {
        int p = x.getPixel(i, j);
        int q = y.getPixel(i, j);
        if (Math.abs(Color.red(p) - Color.red(q)) + Math.abs(Color.green(p) - Color.green(q))
            + Math.abs(Color.blue(p) - Color.blue(q)) > 96) {
          changed++;
        }
      }
    }
    return changed;
  }

  /** Starts the annotation screen with the extras the review footer passes. */
  private ImageAnnotationActivity annotate(String uuid) {
    // The orientation extra carries the current configuration's orientation, as the review footer
    // passes it.
    Intent intent = new Intent(context, ImageAnnotationActivity.class)
        .putExtra("fftm_intent_extra_content_uuid", uuid)
        .putExtra("fftm_intent_screen_orientation_on_launch",
            context.getResources().getConfiguration().orientation);
    ImageAnnotationActivity activity =
        Robolectric.buildActivity(ImageAnnotationActivity.class, intent).setup().get();
    shadowOf(Looper.getMainLooper()).idle();
    return activity;
  }

  private static void click(ImageAnnotationActivity activity, int id) {
    View button = activity.findViewById(id);
    // performClick returns true only when a click listener ran, so this also fails for a button
    // that has no handler.
    assertTrue(button.performClick());
    shadowOf(Looper.getMainLooper()).idle();
  }

  private static void drag(DrawItemView view, float x1, float y1, float x2, float y2) {
    long down = SystemClock.uptimeMillis();
    touch(view, down, MotionEvent.ACTION_DOWN, x1, y1);
    // Four MOVE events at quarter steps end on the UP point. From (40,40) to (140,200) they fall
    // at (65,80), (90,120), (115,160) and (140,200).
    for (int i = 1; i <= 4; i++) {
      touch(view, down, MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / 4, y1 + (y2 - y1) * i / 4);
    }
    touch(view, down, MotionEvent.ACTION_UP, x2, y2);
    shadowOf(Looper.getMainLooper()).idle();
  }

  private static void touch(View view, long down, int action, float x, float y) {
    // Every event of a gesture shares the same down time, so the view reads them as one gesture.
    // The event is recycled after dispatch, back into the MotionEvent pool.
    MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
    view.dispatchTouchEvent(event);
    event.recycle();
  }
}
