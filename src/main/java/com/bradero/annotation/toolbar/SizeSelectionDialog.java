package com.bradero.annotation.toolbar;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.fujifilmusa.medical.connext.R;

/**
 * Lets the user pick the line width of the annotations.
 */
public class SizeSelectionDialog extends DialogFragment {

    private static final int[] SIZES = {2, 5, 10, 15, 20, 30};

    private ToolbarListener listener;
    private float sizeValue;

    /**
     * @param sizeValue the current width, checked in the list if it is one of the choices
     */
    public static SizeSelectionDialog newInstance(ToolbarListener listener, float sizeValue) {
        final SizeSelectionDialog dialog = new SizeSelectionDialog();
        dialog.listener = listener;
        dialog.sizeValue = sizeValue;
        return dialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Rebuilt after rotation or process restore, the fragment has lost its listener: use the host.
        if (listener == null && getActivity() instanceof ToolbarListener) {
            listener = (ToolbarListener) getActivity();
        }
        final String[] labels = new String[SIZES.length];
        int checked = -1;
        for (int i = 0; i < SIZES.length; i++) {
            labels[i] = String.valueOf(SIZES[i]);
            if (SIZES[i] == sizeValue) {
                checked = i;
            }
        }
        return new AlertDialog.Builder(requireContext())
                .setTitle(R.string.annotation_size)
                .setSingleChoiceItems(labels, checked, (dialog, which) -> {
                    if (listener != null) {
                        listener.applySizeValue(SIZES[which]);
                    }
                    dismiss();
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }
}
