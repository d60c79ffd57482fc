/*
 * Shows a plain-text note file as an editable page in the content review pager and writes edits
 * back to that file. populateContent reads the file for contentUuid into the field through
 * setNoteText, which records savedText and clears textChanged, while a TextWatcher sets
 * textChanged on each edit. Saving happens when the complete button is tapped or when the fragment
 * pauses with unsaved edits, and shouldSave decides whether a write is needed. While the field has
 * focus the activity controls are hidden and the complete button is shown.
 */
package app.review.view;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;

import com.bradero.connext.app.FFTMApplication;
import com.bradero.connext.app.model.event.FFTMConfigurationChangedEvent;
import com.bradero.connext.app.model.realm.ContentCacheObjectRealm;
import com.bradero.connext.app.model.realm.NDObjectRealm;
import com.bradero.connext.common.view.FFTMEditText;
import com.bradero.connext.review_content.ContentReviewActivity;
import com.bradero.connext.review_content.ContentReviewFragment;
import com.fujifilmusa.medical.connext.R;

import app.auth.ContentFactory;
import logging.Logger;

import app.util.FileUtils;
import app.util.UiUtils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class NoteReviewItem extends ContentReviewFragment {

    /**
     * Set by the TextWatcher on every edit and cleared by setNoteText and saveNote; onPause saves
     * only while it is true.
     */
    private boolean textChanged = false;
    /**
     * Last text loaded from or written to the file; null until a note is loaded, and reset to null
     * when a save finds no UUID.
     */
    private String savedText = null;
    FFTMEditText noteEditText;
    ImageButton completeButton;

    @Override
    protected void reloadForConfiguration() {

    }

    @Override
    protected void onBecomeVisible() {

    }

    private void setNoteText(final String textToSet) {
        Logger.info("Changing text for NOTE: %s", textToSet);
        noteEditText.setText(textToSet);
        savedText = textToSet;
        // setText fires the TextWatcher and sets textChanged, so it is cleared afterwards to mark
        // freshly loaded text as unchanged.
        textChanged = false;
        noteEditText.requestLayout();
        noteEditText.invalidate();
    }

    @Override
    protected void setupLayout(final Context context) {
        LayoutInflater li = (LayoutInflater) FFTMApplication.getAppContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent and then placed alone in the content container, replacing any
        // views already there.
        View v = li.inflate(R.layout.content_review_note_layout, null, true);
        getContentContainer().removeAllViews();
        getContentContainer().addView(v);

        noteEditText = v.findViewById(R.id.etNoteContents);
        completeButton = v.findViewById(R.id.btnNoteCompleteCheck);

        noteEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                ContentReviewActivity ctx = (ContentReviewActivity)getActivity();
                if(ctx != null) {
                    ctx.setControlsHidden(hasFocus);
                    // The complete button is visible only while the field is being edited, and
                    // focus changes are ignored once the fragment has no activity.
                    completeButton.setVisibility(hasFocus ? View.VISIBLE : View.GONE);
                }
            }
        });

        noteEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                textChanged = true;
            }
        });

        completeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onNoteCompleted();
            }
        });
    }

    @Override
    protected void populateContent(boolean invalidateControls) {
        // A missing UUID or file path leaves the text already in the field untouched.
        if (TextUtils.isEmpty(contentUuid)) {
            Logger.info("Not updating item, invalid content uuid");
            return;
        }
        final String finalPath = ContentFactory.getFinalFilePath(contentUuid);
        if (TextUtils.isEmpty(finalPath)) {
            Logger.info("Not updating item, invalid path");
            return;
        }
        Logger.info("Updating current item for note with UUID: %s at path: %s", contentUuid, finalPath);
        try {
            final String noteText = FileUtils.readFileToString(finalPath);
            setNoteText(noteText);
        } catch (Exception ex) {
            // Read failures are only printed, so the field keeps whatever text it had.
            ex.printStackTrace();
        }
    }

    public boolean shouldSave(String text) {
        if (TextUtils.isEmpty(text)) {
            return false;
        }
        if (contentDeleted) {
            Logger.info("Not saving, object has been deleted");
            return false;
        }
        // Because text is non-empty here, an empty or null savedText always makes this true, for
        // example a first save of "a" when no note was loaded; otherwise the answer is just
        // textChanged.
        if (TextUtils.isEmpty(savedText) && !text.equals(savedText)) {
            Logger.info("Strings don't match, we will need to save the note");
            return true;
        }
        Logger.info("Text has changed: %s, may need to save note", textChanged ? "yes" : "no");
        return textChanged;
    }

    void onNoteCompleted() {
        Logger.info("Completed note for user");
        // Clearing focus first fires the focus listener, which also shows the controls and hides
        // the button.
        noteEditText.clearFocus();

        ContentReviewActivity ctx = (ContentReviewActivity)getActivity();
        if(ctx != null) {
            completeButton.setVisibility(View.GONE);
            ctx.setControlsHidden(false);

            UiUtils.hideKeyboard(ctx);
            saveNote();
        }
    }

    public void saveNote() {
        final String text = noteEditText.getStringValue();
        if (!shouldSave(text)) {
            Logger.info("Don't need to save note with uuid: %s text has not changed", contentUuid);
            return;
        }
        // Without a UUID the edit is dropped, and the state is reset so onPause does not retry it.
        if(TextUtils.isEmpty(contentUuid)) {
            Logger.info("Don't need to save note invalid UUID");
            textChanged = false;
            savedText = null;
            return;
        }

        Logger.debug("Saving note with uuid: %s content: %s", contentUuid, text);
        ContentCacheObjectRealm contentItem = ContentFactory.getContentCache(contentUuid);
        if (contentItem != null && !TextUtils.isEmpty(contentItem.realmGet$finalFileLocation())) {
            // The file write runs on a background thread while the fields below are updated at
            // once, so savedText can reflect text whose write has not finished.
            AsyncTask.execute(new Runnable() {
                @Override
                public void run() {
                    FileUtils.writeBytesToContent(contentItem.realmGet$finalFileLocation(), text.getBytes());
                }
            });
        }

        // These are updated even when no cache item or file location was found, so that edit is
        // treated as saved.
        savedText = text;
        textChanged = false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(FFTMConfigurationChangedEvent event) {
        if (event.originatedFrom instanceof ContentReviewActivity) {

        }
    }

    @Override
    public void onPause() {
        super.onPause();
        ContentReviewActivity ctx = (ContentReviewActivity)getActivity();
        // Skips saving when the activity has no current object; with no activity attached it still
        // falls through to the check below.
        if(ctx != null && ctx.getCurrentObject() == null) return;
        if(textChanged) saveNote();
    }

    @Override
    public void onResume() {
        super.onResume();

        NDObjectRealm item = nonDicomObject;
        if (item != null) {
            // Notes that did not originate on this device become non-focusable, so they cannot be
            // edited here but still receive clicks.
            if (!item.realmGet$originatedFromDevice()) {
                noteEditText.setFocusable(false);
                noteEditText.setClickable(true);
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The window resizes for the keyboard while this page is visible; on leaving, the keyboard
        // is hidden and the mode goes back to unspecified.
        if (isVisibleToUser) {
            if(getActivity() != null) getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        } else {
            if(getActivity() != null) {
                UiUtils.hideKeyboard(getActivity());
                getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_UNSPECIFIED);
            }
        }
    }
}
