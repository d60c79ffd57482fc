package com.bradero.connext.app;

import com.afollestad.materialdialogs.MaterialDialog;

import java.lang.ref.WeakReference;

import app.util.DialogStack;

/**
 * Shows dialogs on the dialog stack of the screen in front; each BaseActivity hands its stack over
 * when it is created and when it resumes.
 */
public final class DialogHelper {

    private static WeakReference<DialogStack> current = new WeakReference<>(null);

    private DialogHelper() {
    }

    public static void setDialogStack(DialogStack dialogStack) {
        current = new WeakReference<>(dialogStack);
    }

    /**
     * Returns the tag of the dialog, for updateDialog.
     */
    public static String showDialog(MaterialDialog.Builder builder) {
        return current.get().showDialog(builder);
    }

    /**
     * Dismisses the dialogs shown or queued, then shows this one.
     */
    public static void showSingleDialog(MaterialDialog.Builder builder) {
        DialogStack dialogStack = current.get();
        dialogStack.dismissAll();
        dialogStack.showDialog(builder);
    }

    /**
     * Replaces the dialog with the given tag by the new one and returns the new tag. The new
     * dialog shows once the old one is dismissed.
     */
    public static String updateDialog(String tag, MaterialDialog.Builder builder) {
        DialogStack dialogStack = current.get();
        MaterialDialog existing = dialogStack.getDialog(tag);
        if (existing != null) {
            existing.dismiss();
        }
        return dialogStack.showDialog(builder);
    }

    /**
     * The dialog currently shown, which is the progress dialog while a screen shows progress.
     */
    public static MaterialDialog getProgressDialog() {
        return current.get().getCurrentDialog();
    }
}
