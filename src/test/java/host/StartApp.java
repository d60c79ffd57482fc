/*
 * Resolves the launch intent to an activity class by name and builds that activity to the resumed
 * state. It then drains the main looper so startup work can start the next activity, and follows
 * at most ten such hops. The last activity's decor view is then walked for visible texts and drawn
 * into an ARGB bitmap written as a PNG.
 */
package host;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import org.robolectric.RuntimeEnvironment;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The host's start: Robolectric creates the manifest's Application, then this starts the manifest's
 * launcher activity, follows each activity that it starts, prints the screen reached (activity and
 * visible texts) and saves a PNG of it as target/start.png. Run: mvn -B test -Dtest=host.StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
public class StartApp {

  @Test
  public void start() throws Exception {
    Context context = RuntimeEnvironment.getApplication();
    Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
    Activity activity = null;
    // The loop ends when an activity starts no further explicit activity, or after ten hops if
    // activities keep starting one another.
    for (int hop = 0; intent != null && hop < 10; hop++) {
      Class<? extends Activity> type =
          Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
      System.out.println("start: " + type.getName());
      // setup runs create, start, postCreate, resume and makes the activity visible, so its layout
      // is measured before it is drawn.
      activity = Robolectric.buildActivity(type, intent).setup().get();
      // Runs work posted to the main thread, so activities started from a handler post are also
      // caught.
      Shadows.shadowOf(Looper.getMainLooper()).idle();
      intent = Shadows.shadowOf(activity).getNextStartedActivity();
      // Intents without a component name cannot be mapped to a class with Class.forName, so they
      // are skipped.
      while (intent != null && intent.getComponent() == null) {
        intent = Shadows.shadowOf(activity).getNextStartedActivity();
      }
    }
    View root = activity.getWindow().getDecorView();
    List<String> texts = new ArrayList<>();
    collectTexts(root, texts);
    System.out.println("screen: " + activity.getClass().getName() + " " + texts);
    // The qualifiers give a screen of 411 by 891 dp at xhdpi, which at 2 pixels per dp is 822 by
    // 1782 pixels.
    Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
    // Native graphics mode makes this draw produce real pixels, not a blank bitmap.
    root.draw(new Canvas(bitmap));
    File out = new File("target/start.png");
    out.getParentFile().mkdirs();
    try (FileOutputStream stream = new FileOutputStream(out)) {
      // The quality value of 100 has no effect for PNG, which is lossless.
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
    }
    System.out.println("saved: " + out.getAbsolutePath());
  }

  private static void collectTexts(View view, List<String> texts) {
    // Hidden or zero-sized views are skipped along with their whole subtree. isShown is false for
    // every descendant of a hidden view anyway.
    if (!view.isShown() || view.getWidth() == 0 || view.getHeight() == 0) {
      return;
    }
    // Empty texts are left out. An EditText counts as a TextView, so typed content is listed but
    // hints are not.
    if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
      texts.add(((TextView) view).getText().toString());
    }
    if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        collectTexts(((ViewGroup) view).getChildAt(i), texts);
      }
    }
  }
}
