/*
 * Lets the user write a text note tied to the current encounter and stores it as a text non-DICOM
 * object, with the note's bytes written to a cache file off the main thread. Focusing the editor
 * switches the layout into edit mode and, when the editor is empty, fills it with the encounter
 * header; any edit sets a dirty flag. saveNote compares the editor text with the last saved text
 * and that flag. On the first save it creates the note object and cache entry and posts a
 * content-created event from a background thread, then it writes the bytes asynchronously. The
 * saved-note fields are volatile because the background write reads and resets them. Starting a
 * new note or pausing does a final save and then clears all state through resetNote.
 */
package app.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;

import com.bradero.connext.app.model.ContentType;
import com.bradero.connext.app.model.OverlayInfo;
import com.bradero.connext.app.model.event.FFTMConfigurationChangedEvent;
import com.bradero.connext.app.model.event.FFTMContentCreatedEvent;
import com.bradero.connext.app.model.realm.ContentCacheObjectRealm;
import com.bradero.connext.app.model.realm.EncounterRealm;
import com.bradero.connext.app.model.realm.NDObjectRealm;
import com.bradero.connext.app.view.FFTMScalableOverlayView;
import com.bradero.connext.common.view.FFTMFragmentLayout;
import com.bradero.connext.create_content.CreateContentActivity;
import com.bradero.connext.create_content.CreateContentBaseFragment;
import com.fujifilmusa.medical.connext.R;

import app.auth.AppUtils;
import app.auth.ContentFactory;
import logging.Logger;
import app.ui.binding.CreateContentNoteBinding;
import app.util.FileUtils;
import app.util.UiUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Supplies the record layout, record button and overlay view that the base fragment asks for; the
 * binding is valid only between createView and onDestroyView.
 */
public class NoteFragment extends CreateContentBaseFragment {

    /**
     * Nulled in onDestroyView, so every method that reads the editor must run while the view
     * exists.
     */
    private CreateContentNoteBinding binding;
    /**
     * Set in createCacheEntry and used by later saves of the same note to look up its cache entry;
     * cleared by resetNote.
     */
    private volatile String noteUuid = null;
    /**
     * Cache file the note's bytes go to; updateAfterSave also treats it as a token and applies its
     * result only when the value still equals the location it wrote.
     */
    private volatile String savedFileLocation = null;
    /**
     * Text last handed to a save, or the header just loaded into the editor; needsSave compares
     * the editor against it.
     */
    private volatile String savedText = null;
    /**
     * True once a cache entry with a non-empty file location exists; while false, saveNote creates
     * a new note object.
     */
    private volatile boolean hasSavedNote = false;
    /**
     * Set by the TextWatcher on every edit and cleared only in loadNoteText, so needsSave can
     * report a save even when the text equals savedText.
     */
    private volatile boolean textChanged = false;

    /**
     * Returns null when the activity, the encounter or newNote is missing; otherwise stores the
     * note's uuid, creates note content with the encounter's overlay info and returns the cache
     * entry found by that uuid.
     */
    private ContentCacheObjectRealm createCacheEntry(CreateContentActivity activity, NDObjectRealm newNote) {
        if (activity == null) {
            Logger.warn("Unable to create cache entry for note, invalid activity");
            return null;
        }
        EncounterRealm encounter = getEncounter(activity);
        if (encounter == null) {
            Logger.warn("Unable to create cache entry for note, invalid encounter");
            return null;
        }
        ContentCacheObjectRealm contentCacheObjectRealm = null;
        if (newNote != null) {
            noteUuid =  newNote.realmGet$uuid();
            OverlayInfo overlayInfo = OverlayInfo.createOverlayInfoForEncounter(encounter);
            ContentFactory.createNoteContent(noteUuid, overlayInfo);
            contentCacheObjectRealm = ContentFactory.getContentCache(noteUuid);
        }
        return contentCacheObjectRealm;
    }

    /**
     * Requires a non-empty folder uuid; the encounter is not checked here and is passed as it is
     * to createOverlayInfoForEncounter.
     */
    private NDObjectRealm createNoteObject(CreateContentActivity activity) {
        if (activity == null) {
            Logger.warn("Unable to create note object as ND object, invalid activity");
            return null;
        }

        String folderUuid = activity.getFolderUuid();
        if (TextUtils.isEmpty(folderUuid)) {
            Logger.warn("Unable to save note invalid folder uuid");
            return null;
        }
        EncounterRealm encounter = getEncounter(activity);
        OverlayInfo overlayInfo = OverlayInfo.createOverlayInfoForEncounter(encounter);
        return ContentFactory.createTextNonDicom(folderUuid, overlayInfo);
    }

    private EncounterRealm getEncounter(CreateContentActivity activity) {
        if (activity == null) {
            Logger.warn("Unable to get encounter invalid activity");
            return null;
        }
        return activity.getEncounter();
    }

    /**
     * Seeds the editor with the header (an empty string when there is no activity or header), then
     * clears textChanged because setText fired the watcher. Example: with header "H" and no
     * typing, needsSave("H") returns false, so an unedited header alone is never saved.
     */
    private void loadNoteText() {
        CreateContentActivity activity = (CreateContentActivity)getActivity();
        EncounterRealm encounterRealm = null;
        if (activity != null) {
            encounterRealm = activity.getEncounter();
        }
        String encounterHeader = AppUtils.buildEncounterHeader(encounterRealm);
        if (TextUtils.isEmpty(encounterHeader)) {
            encounterHeader = "";
        }
        binding.noteEditText.setText(encounterHeader);
        // Places the cursor after the header 100 ms later, on the main thread.
        AppUtils.runOnMainDelayed(100, this::moveCursorToEnd);
        textChanged = false;
        savedText = encounterHeader;
    }

    private void moveCursorToEnd() {
        binding.noteEditText.setSelection(binding.noteEditText.getStringLength());
    }

    /**
     * Runs on an AsyncTask thread and writes first, then checks ownership. Example: startNewNote
     * calls resetNote right after queuing the write, so savedFileLocation is null, equals fails
     * and the method returns without touching state.
     */
    private void updateAfterSave(String savedNoteFileLocation, String savedNoteContent, boolean isStartingNewNote) {
        boolean success = FileUtils.writeBytesToContent(savedNoteFileLocation, savedNoteContent.getBytes());
        if (!savedNoteFileLocation.equals(savedFileLocation)) {
            // the note was reset or moved to another file while writing; keep the current state
            Logger.info("Note changed while saving, leaving current values");
            return;
        }
        // Only a successful write for a note that stays open records state; a failed write or a
        // final write clears it, so the next saveNote creates a new note object.
        if (success && !isStartingNewNote) {
            Logger.info("Updating values after save");
            hasSavedNote = true;
            savedText = savedNoteContent;
            savedFileLocation = savedNoteFileLocation;
        } else {
            // unable to save or we plan to reset anyway
            Logger.info("Resetting values after failed save or hard reset");
            hasSavedNote = false;
            savedText = null;
            savedFileLocation = null;
        }
    }

    /**
     * Runs on a background thread and uses the placeholder note drawable on a light gray
     * background as the thumbnail; the created event is posted only when saving the thumbnail
     * returns a bitmap.
     */
    private void postContentCreated(CreateContentActivity activity, NDObjectRealm savedNoteObject) {
        Bitmap noteIcon = AppUtils.applyLightGrayBackground(activity, R.drawable.placeholder_note);

        Bitmap noteThumbnailBitmap = ContentFactory.saveThumbnail(savedNoteObject, noteIcon);
        if (noteThumbnailBitmap != null) {
            EventBus.getDefault().post(new FFTMContentCreatedEvent(this, savedNoteObject.realmGet$uuid(), ContentType.CONTENT_TYPE_NOTE));
        }
    }

    private void onCreateClicked(View view) {
        startNewNote();
    }

    private void onCompleteClicked(View view) {
        finishNote();
    }

    /**
     * The final parameters fix the location and text at call time, so the background write does
     * not see later changes to the fields.
     */
    private void saveNoteAsync(final String savedNoteFileLocation, final String savedNoteContent, final boolean isStartingNewNote) {
        AsyncTask.execute(() -> updateAfterSave(savedNoteFileLocation, savedNoteContent, isStartingNewNote));
    }

    /**
     * Leaves textChanged alone; with the editor empty, needsSave returns false until text comes
     * back.
     */
    private void resetNote() {
        Logger.info("Resetting saved note back to empty");
        hasSavedNote = false;
        savedText = null;
        savedFileLocation = null;
        noteUuid = null;
        binding.noteEditText.setText("");
    }

    private void postContentCreatedAsync(CreateContentActivity activity, NDObjectRealm savedNoteObject) {
        AsyncTask.execute(() -> postContentCreated(activity, savedNoteObject));
    }

    /**
     * Edit mode hides the activity's bottom area, the overlay, the spacer and the action buttons,
     * and shows the complete button; leaving it also hides the keyboard. The overlay and button
     * changes happen even without an activity.
     */
    private void setEditMode(final boolean showEditMode) {
        CreateContentActivity activity = (CreateContentActivity)getActivity();
        if (activity != null) {
            activity.setBottomHidden(showEditMode);
            // hide keyboard once done with editing
            if (!showEditMode) {
                UiUtils.hideKeyboard(activity);
            }
        }

        // remove overlay and spacing
        getOverlayView().setVisibility(showEditMode ? View.GONE : View.VISIBLE);
        binding.bottomSpacerView.setVisibility(showEditMode ? View.GONE : View.VISIBLE);

        // hide the action buttons when editing, then show the complete button
        binding.actionButtonLayout.setVisibility(showEditMode ? View.GONE : View.VISIBLE);
        binding.completeCheckButton.setVisibility(showEditMode ? View.VISIBLE : View.GONE);
    }

    /**
     * Notes keep their state in this fragment's own fields, which resetNote clears.
     */
    @Override
    public void onContentReset() {
        // nothing to clear for notes
    }

    @Override
    public LinearLayout getRecordLayout() {
        return binding.permissionsLayout;
    }

    @Override
    public Button getRecordButton() {
        return binding.requestPermissionButton;
    }

    @Override
    public FFTMScalableOverlayView getOverlayView() {
        return binding.scalableOverlayView;
    }

    /**
     * Does a final save of the current text, clears state, then focuses the empty editor and
     * forces the soft keyboard. That focus triggers the focus listener, which enters edit mode and
     * loads the header because the editor is empty.
     */
    void startNewNote() {
        saveNote(true /* isStartingNewNote */);
        resetNote();
        Logger.info("Create note for user");
        if (TextUtils.isEmpty(binding.noteEditText.getStringValue())) {
            binding.noteEditText.requestFocus();

            if (getActivity() != null) {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
            }

            binding.noteEditText.setCursorVisible(true);
            binding.noteEditText.setSelection(binding.noteEditText.getStringLength());
        }
    }

    /**
     * Saves made from onPause run before this point, while the binding still exists.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        binding = null;
    }

    /**
     * On a configuration change posted by the activity, shows the overlay again but keeps it
     * hidden while the activity's bottom area is hidden for editing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(FFTMConfigurationChangedEvent configurationChangedEvent) {
        if (configurationChangedEvent.originatedFrom instanceof CreateContentActivity) {
            showOverlay();

            CreateContentActivity activity = (CreateContentActivity)getActivity();
            if (activity != null && activity.isBottomHidden()) {
                getOverlayView().setVisibility(View.GONE);
            }
        }
    }

    /**
     * Saves before clearing focus and resetting, so the typed text is written before the editor is
     * emptied; setEditMode then forces the non-editing layout.
     */
    @Override
    public void onPause() {
        super.onPause();
        saveNote(true /* isStartingNewNote */);
        binding.noteEditText.clearFocus();
        resetNote();
        setEditMode(false /* showEditMode */);
    }

    @Override
    public void onResume() {
        super.onResume();
        showOverlay();
    }

    /**
     * Example: with savedText "H" and textChanged false, "H" gives false and "Hx" gives true;
     * empty content always gives false.
     */
    public boolean needsSave(String noteContent) {
        if (TextUtils.isEmpty(noteContent)) {
            // we never save an empty field
            return false;
        }

        // if we have no saved text or our current text doesn't match our saved text, we need to save
        boolean needsToSave = TextUtils.isEmpty(savedText) || !noteContent.equals(savedText);

        if (!needsToSave) {
            Logger.info("Text has changed: %s, may need to save note", textChanged ? "yes" : "no");
            needsToSave = textChanged;
        } else {
            Logger.info("Strings don't match, we will need to save the note");
        }

        return needsToSave;
    }

    /**
     * Saves with isStartingNewNote false so the note stays open and later saves go to the same
     * file.
     */
    void finishNote() {
        Logger.info("Completed note for user");
        binding.noteEditText.clearFocus();
        setEditMode(false /* showEditMode */);
        saveNote(false /* isStartingNewNote */);
    }

    /**
     * While visible, the window resizes for the keyboard; when hidden, the keyboard is dismissed
     * and the input mode goes back to unspecified.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            showOverlay();
            if (getActivity() != null) {
                getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            }
        } else {
            if (getActivity() != null) {
                UiUtils.hideKeyboard(getActivity());
                getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_UNSPECIFIED);
            }
        }
    }

    /**
     * Returns early when needsSave is false or a note object cannot be created; otherwise it finds
     * the target file and queues the write.
     */
    public void saveNote(final boolean isStartingNewNote) {
        final String noteContent = binding.noteEditText.getStringValue();
        if (!needsSave(noteContent)) {
            Logger.info("No need to save, we haven't changed the text");
            // prevent save
            return;
        }

        // check if we started this note previously or if we don't have a save file
        if (!hasSavedNote || TextUtils.isEmpty(savedFileLocation)) {
            // Reached on the first save of a note, after a reset, or after a failed write cleared
            // the state.
            CreateContentActivity activity = (CreateContentActivity)getActivity();
            if (activity == null) {
                Logger.warn("Unable to save note invalid activity");
                return;
            }

            // prepare new note, also create cache entry for save/create
            NDObjectRealm savedNoteObject = createNoteObject(activity);
            if (savedNoteObject == null) {
                Logger.warn("Unable to save note invalid NON-DICOM object");
                return;
            }
            Logger.info("Creating note object and content cache entry with UUID: %s", savedNoteObject.realmGet$uuid());
            ContentCacheObjectRealm contentCacheObjectRealm = createCacheEntry(activity, savedNoteObject);
            // hasSavedNote is true only when the cache entry gave a location; otherwise the next
            // save tries creating a note again.
            savedFileLocation = contentCacheObjectRealm != null ? contentCacheObjectRealm.realmGet$finalFileLocation() : null;
            hasSavedNote = !TextUtils.isEmpty(savedFileLocation);

            // signal that we've created the note
            postContentCreatedAsync(activity, savedNoteObject);
        } else {
            // check whether the cached file location has changed and update it if so
            ContentCacheObjectRealm contentCacheObjectRealm = ContentFactory.getContentCache(noteUuid);
            // If the cache entry now reports a different non-empty location, the write follows it.
            if (contentCacheObjectRealm != null) {
                String currentOverlayLocation = contentCacheObjectRealm.realmGet$finalFileLocation();
                if (!TextUtils.isEmpty(currentOverlayLocation) && !currentOverlayLocation.equals(savedFileLocation)) {
                    Logger.warn("File doesn't match expected, for re-saving note");
                    savedFileLocation = currentOverlayLocation;
                }
            }
        }

        Logger.debug("Saving note with uuid: %s", noteUuid);
        // Without a location nothing is written, but savedText is still updated below.
        if (!TextUtils.isEmpty(savedFileLocation)) {
            saveNoteAsync(savedFileLocation, noteContent, isStartingNewNote);
        }
        // Set synchronously, before the background write finishes; updateAfterSave later sets it
        // again or clears it.
        savedText = noteContent;
    }

    /**
     * Inflates the binding and wires the editor's focus and text listeners and both buttons;
     * everything that uses the binding depends on this having run.
     */
    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // binding setup
        binding = CreateContentNoteBinding.inflate(inflater, container, false);
        FFTMFragmentLayout view = binding.getRoot();

        // text editor
        binding.noteEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // switch the layout into or out of edit mode
                setEditMode(hasFocus);
                // Focus on an empty editor loads the header, which starts a new note with it.
                if (hasFocus) {
                    int numChars = binding.noteEditText.getStringLength();
                    if (numChars == 0) {
                        loadNoteText();
                    }
                }
            }
        });
        binding.noteEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Fires for programmatic setText as well as typing, which is why loadNoteText
                // clears the flag afterwards.
                textChanged = true;
            }
        });

        // buttons
        binding.createNoteButton.setOnClickListener(this::onCreateClicked);
        binding.completeCheckButton.setOnClickListener(this::onCompleteClicked);

        return view;
    }

}
