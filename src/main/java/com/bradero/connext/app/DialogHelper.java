package com.bradero.connext.app;

import com.afollestad.materialdialogs.MaterialDialog;
import com.fujifilmusa.medical.connext.R;

import java.lang.ref.WeakReference;

import app.util.DialogStack;

/**
 * Shows dialogs on the dialog stack of the screen in front; each BaseActivity hands its stack over
 * when it is created and when it resumes. A dialog shown here replaces the progress dialog of the
 * step it ends, since the stack shows one dialog at a time.
 */
public final class DialogHelper {

    private static WeakReference<DialogStack> current = new WeakReference<>(null);

    private DialogHelper() {
    }

    public static void setDialogStack(DialogStack dialogStack) {
        current = new WeakReference<>(dialogStack);
    }

    /**
     * Stops the progress dialog, then shows this one. Returns the tag of the dialog, for
     * updateDialog.
     */
    public static String showDialog(MaterialDialog.Builder builder) {
        DialogStack dialogStack = current.get();
        if (dialogStack == null) {
            return null;
        }
        dialogStack.stopProgress(DialogHelper.class);
        return dialogStack.showDialog(builder);
    }

    /**
     * Dismisses the dialogs shown or queued, then shows this one.
     */
    public static void showSingleDialog(MaterialDialog.Builder builder) {
        DialogStack dialogStack = current.get();
        if (dialogStack == null) {
            return;
        }
        dialogStack.dismissAll();
        dialogStack.showDialog(builder);
    }

    /**
     * Replaces the dialog with the given tag by the new one and returns the new tag. The new
     * dialog shows once the old one is dismissed.
     */
    public static String updateDialog(String tag, MaterialDialog.Builder builder) {
        DialogStack dialogStack = current.get();
        if (dialogStack == null) {
            return null;
        }
        MaterialDialog existing = dialogStack.getDialog(tag);
        if (existing != null) {
            existing.dismiss();
        }
        return dialogStack.showDialog(builder);
    }

    /**
     * The dialog currently shown, which is the progress dialog while a screen shows progress.
     * Without one, a progress dialog is shown and returned.
     */
    public static MaterialDialog getProgressDialog() {
        DialogStack dialogStack = current.get();
        if (dialogStack == null) {
            return null;
        }
        if (dialogStack.getCurrentDialog() == null) {
            dialogStack.showProgress(DialogHelper.class, R.string.msg_please_wait, false);
        }
        return dialogStack.getCurrentDialog();
    }
}
