/*
 * Shows the attribute node list in an alert dialog with a Cancel button and a Back button. The
 * starting nodes travel in the arguments bundle under "selected_node_list" and are handed to an
 * AttributeNodeAdapter created in onCreateDialog. Each time the adapter's level changes it calls
 * scheduleBackUpdate, which hides Back at the starting level and shows it once the user has
 * drilled in.
 */
package com.bradero.connext.encounter.attributes;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.fujifilmusa.medical.connext.R;

import app.auth.AppUtils;

import app.ui.binding.BodyMapDialogFragmentBinding;

import java.util.ArrayList;
import java.util.List;

public class BodyLocationDialogFragment extends DialogFragment {

    AttributeNodeAdapter adapter;
    List selectedNodes;

    private BodyMapDialogFragmentBinding binding;

    private static void onCancel(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }

    private void updateBackVisibility() {
        binding.btnBodyMapDialogBack.setVisibility((adapter.isAtRoot()) ? View.GONE : View.VISIBLE);
    }

    /**
     * The adapter calls this from its own constructor, while the adapter field here is still null,
     * so that first call is skipped; later updates run through AppUtils.runOnMain.
     */
    private void scheduleBackUpdate() {
        if (adapter != null)
            AppUtils.runOnMain(BodyLocationDialogFragment.this::updateBackVisibility);
    }

    /**
     * The nodes go into the arguments as a Parcelable list and are read back in onCreateDialog
     * rather than kept on this instance.
     */
    static BodyLocationDialogFragment newInstance(ArrayList<AttributeNode> selectedNodes) {
        BodyLocationDialogFragment instance = new BodyLocationDialogFragment();
        Bundle arguments = new Bundle();

        arguments.putParcelableArrayList("selected_node_list", selectedNodes);
        instance.setArguments(arguments);
        return instance;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        binding = BodyMapDialogFragmentBinding.inflate(LayoutInflater.from(getContext()));
        builder.setView(binding.getRoot());
        builder.setNegativeButton("Cancel", BodyLocationDialogFragment::onCancel);

        Dialog dialog = builder.create();
        // Touching outside the dialog cancels it, like the Cancel button does.
        dialog.setCanceledOnTouchOutside(true);

        Window window = dialog.getWindow();
        if (window != null) {
            // Width comes from the dialog_popup_width dimension, while height wraps the content.
            int dlgWidth = getResources().getDimensionPixelSize(R.dimen.dialog_popup_width);
            int dlgHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
            window.setLayout(dlgWidth, dlgHeight);
        }

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        Bundle args = getArguments();

        if (args != null)
            selectedNodes = args.getParcelableArrayList("selected_node_list");

        // Missing arguments give an empty list, so the adapter starts with no rows.
        if (selectedNodes == null)
            selectedNodes = new ArrayList();

        adapter = new AttributeNodeAdapter(getActivity(), selectedNodes, BodyLocationDialogFragment.this::scheduleBackUpdate);

        binding.bodyMapDialogRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        if (adapter != null)
            binding.bodyMapDialogRecyclerView.setAdapter(adapter);

        binding.btnBodyMapDialogBack.setOnClickListener(this::onBackClicked);

        return dialog;
    }

    public void onBackClicked(View view) {
        if (adapter != null)
            adapter.navigateBack();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        binding = null;
    }

    /**
     * Resyncs the Back button when the dialog comes back, since the adapter keeps its navigation
     * level in the meantime.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (adapter != null) {
            boolean isAtRoot = adapter.isAtRoot();
            binding.btnBodyMapDialogBack.setVisibility((isAtRoot) ? View.GONE : View.VISIBLE);
        }
    }
}
