/*
 * Shows MaterialDialogs one at a time and keeps the rest queued by tag. Each dialog built in
 * showInternal goes into the insertion-ordered dialogs map and gets a dismiss listener.
 * displayDialog shows it only when no dialog is current; otherwise it waits in the map. When the
 * current dialog is dismissed, dismissDialog removes its tag and showPreviousDialog shows the
 * newest remaining entry, so queued dialogs come back newest first. Progress spinners take the
 * same path and are marked by showingProgress, which stopProgress and dismissAll reset.
 */
package app.util;
import com.afollestad.materialdialogs.MaterialDialog;
import timber.log.Timber;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.WindowManager;

import app.auth.AppUtils;
import app.auth.DialogFactory;

import com.fujifilmusa.medical.connext.R;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class DialogStack {

  /**
   * Maps tag to dialog for every built dialog not yet dismissed, the current one included;
   * insertion order lets showPreviousDialog find the newest.
   */
  LinkedHashMap dialogs;

  private Context context;

  /**
   * Private, with no setter, so the debug logging stays off.
   */
  private boolean debug = false;

  /**
   * The dialog on screen, or null when the next displayDialog call may show one; currentTag is
   * cleared and set along with it.
   */
  private MaterialDialog currentDialog = null;
  private String currentTag = null;

  private boolean showingProgress = false;

  public DialogStack(Context context) {
    dialogs = new LinkedHashMap();
    this.context = context;
  }

  /**
   * Does nothing while another dialog is current. In that case the dialog stays in dialogs until
   * dismissDialog clears the current one and showPreviousDialog hands it back here.
   */
  private void displayDialog(MaterialDialog dialog, String tag) {
    if (currentDialog == null) {
      currentDialog = dialog;
      currentTag = tag;
      if (dialog != null) {
        try {
          dialog.show();
        } catch (Exception e) {
          // A failure to show is logged and the dialog is dropped so later dialogs can be shown.
          Timber.w("Failed to show dialog with exception: %s", e.getMessage());
          dialogs.remove(tag);
          currentDialog = null;
          currentTag = null;
        }
      }
    }
  }

  final void showTagged(final String tag, MaterialDialog.Builder dialogBuilder) {
    showInternal(tag, dialogBuilder, false, false);
  }

  private void showInternal(final String tag, MaterialDialog.Builder dialogBuilder, boolean showForDismiss, boolean setKeyboardMode) {
    // The case-insensitive check stops a second copy of the shown dialog, for example a repeated
    // delayed show with the same tag. Queued tags are not checked, so put replaces a queued entry
    // that has an equal key.
    if (currentTag != null && currentTag.equalsIgnoreCase(tag)) {
      Timber.d("Dialog is already displayed, skipping");
      return;
    }

    MaterialDialog dialog = null;
    if (dialogBuilder != null) {

      // Every caller passes showForDismiss as false, so each dialog gets this listener, and its
      // dismissal moves the queue on through dismissDialog.
      MaterialDialog.Builder builder = showForDismiss ? dialogBuilder : dialogBuilder.dismissListener(new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialog) {
          if (debug) {
            Timber.d("ACTIVE_DIALOG: Dismissed dialog");
          }
          if (!TextUtils.isEmpty(tag)) {
            dismissDialog(tag);
          }
        }
      });

      dialog = builder.build();

      if (setKeyboardMode) {
        if (dialog != null && dialog.getWindow() != null) {
          dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
      }

      // Stored before displayDialog, so that a failed show can remove it by tag and a later
      // dismissal can find it.
      dialogs.put(tag, dialog);
      if (debug) {
        Timber.d("ACTIVE_DIALOG: After showing, new progress count: %d", dialogs.size());
      }
    } else {
      if (debug) {
        Timber.d("ACTIVE_DIALOG: Skipping display");
      }
    }
    displayDialog(dialog, tag);
  }

  private void dismissDialog(String tag) {
    if (dialogs.size() > 0) {
      dialogs.remove(tag);
    }

    if (debug) {
      Timber.d("ACTIVE_DIALOG: After removing, new progress count: %d", dialogs.size());
    }
    currentDialog = null;
    currentTag = null;
    showingProgress = false;

    // Just because we dismiss one doesn't mean the stack is complete. Attempt to grab any dialogs
    // in the stack and show.
    showPreviousDialog();
  }

  /**
   * Walks the entries to the last one, which is the most recently added. Returns true whenever the
   * map is non-empty, even when displayDialog shows nothing because a dialog is already current.
   */
  private boolean showPreviousDialog() {
    if (dialogs.size() > 0) {
      if (debug) {
        Timber.d("ACTIVE_DIALOG: Showing previous dialog off stack");
      }

      // grab the final dialog in the linked hash map
      Iterator it = dialogs.entrySet().iterator();
      Map.Entry next = null;
      while (it.hasNext()) {
        next = (Map.Entry) it.next();
      }

      // should never be null, but just in case. . .
      if (next != null) {
        MaterialDialog dialog = (MaterialDialog) next.getValue();
        displayDialog(dialog, (String) next.getKey());
      }

      return true;
    }

    return false;
  }

  /**
   * Acts only when the current dialog is showing: it dismisses that dialog and clears the whole
   * queue. Otherwise it returns false and leaves queued dialogs in place. currentDialog is left
   * for the dismiss listener to clear through dismissDialog.
   */
  public boolean dismissAll() {
    if (debug) {
      Timber.d("ACTIVE_DIALOG: Dismissing dialog with progress count: %d", dialogs.size());
    }

    boolean dismissed = false;
    if (currentDialog != null && currentDialog.isShowing()) {
      currentDialog.dismiss();
      dismissed = true;
      currentTag = null;
      showingProgress = false;
      dialogs.clear();
    }

    return dismissed;
  }

  public MaterialDialog getDialog(String tag) {
    return (MaterialDialog) dialogs.get(tag);
  }

  public MaterialDialog getCurrentDialog() {
    return currentDialog;
  }

  public String showDialog(MaterialDialog.Builder dialogBuilder) {
    return showDialogWithSoftInput(dialogBuilder, false);
  }

  public String showDialogWithSoftInput(MaterialDialog.Builder dialogBuilder, boolean setKeyboardMode) {
    if (debug) {
      Timber.d("ACTIVE_DIALOG: Showing dialog with progress count: %d", dialogs.size());
    }

    // A fresh UUID for each call keeps every dialog as its own queue entry. The returned tag can
    // be passed to getDialog.
    final String tag = StringUtils.generateUuid();
    showInternal(tag, dialogBuilder, false, setKeyboardMode);
    return tag;
  }

  public String showDialogDelayed(final MaterialDialog.Builder dialogBuilder) {
    final String tag = StringUtils.generateUuid();
    return showDialogDelayedWithTag(tag, dialogBuilder);
  }

  public String showDialogDelayedWithTag(final String tag, final MaterialDialog.Builder dialogBuilder) {
    // Milliseconds to wait before the dialog is built and shown on the main thread.
    int delay = 250;

    // wait briefly, then show the dialog on the main thread
    AppUtils.postDelayed(delay, new AppUtils.TimerCallback() {
      @Override
      public void call() {
        AppUtils.runOnMain(new AppUtils.UiTask() {
          @Override
          public void run() {
            Timber.d("ACTIVE_DIALOG: Showing dialog with progress count: %d", dialogs.size());
            showTagged(tag, dialogBuilder);
          }
        });
      }
    });
    return tag;
  }

  public boolean showProgress(Class fragmentCls, int message, boolean delayed) {
    return this.showProgressDialog(fragmentCls, message, delayed, false, 0);
  }

  public boolean showProgressDialog(Class fragmentCls, int message, boolean delayed, boolean showProgressBar, int progressMax) {
    // Adds a progress dialog only when delayed is set or nothing is queued. For example, with one
    // dialog queued and delayed false, it returns false and adds nothing.
    if (delayed || dialogs.size() == 0) {
      if (debug) {
        Timber.d("ACTIVE_DIALOG: Show progress - count before: %d", dialogs.size());
      }

      // Shows a determinate bar up to progressMax when showProgressBar is set, and a spinner
      // otherwise. Both use the same please-wait text.
      final MaterialDialog.Builder dialogBuilder = showProgressBar ? DialogFactory.createProgressDialog(context, message, R.string.msg_please_wait, progressMax) : DialogFactory.createSpinnerDialog(context, message, R.string.msg_please_wait);
      final String tag = StringUtils.generateUuid();
      showTagged(tag, dialogBuilder);
      // Set even when the new dialog only waits in the queue behind a current one.
      showingProgress = true;
      return true;
    }
    return false;
  }

  public void stopProgress(Class cls) {
    if (debug) {
      Timber.d("ACTIVE_DIALOG: Stopping progress: %s count: %d", cls.toString(), dialogs.size());
    }

    // dismissAll runs in both branches. The first branch is taken only when a progress dialog was
    // marked and a showing dialog was actually dismissed.
    if (showingProgress && dismissAll()) {
      showingProgress = false;
    } else {
      dismissAll();
      Timber.v("ACTIVE_DIALOG: dismiss anyway for class: %s count: %d", cls.toString(), dialogs.size());
    }
  }

  public void setProgress(int progress) {
    // Updates only when a current dialog exists and is not cancelled.
    if (currentDialog != null && !currentDialog.isCancelled()) {
      currentDialog.setProgress(progress);
      currentDialog.getProgressBar().invalidate();
    }
  }

}
