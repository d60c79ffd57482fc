/*
 * Shows a stored photo in a zoomable view with a drawing layer on top, lets the user add brush,
 * shape, arrow and text annotations, and saves the image with those annotations burned in. The
 * toolbar buttons, the draw view's mode callbacks and the item selection callbacks all lead to
 * updateToolSelection or updateToolbarState, which refresh button highlight and enablement. Stroke
 * color and size are kept in SecureStorage. On save, the photo file found through contentUuid is
 * decoded and rendered with the annotations, mapped from screen coordinates to bitmap pixels, and
 * the two content records for that UUID are updated. The setup steps in onCreate read binding,
 * drawView and contentUuid, so they depend on setupContentView and handleIntent having already
 * run.
 */
package com.bradero.connext.image_annotate;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.util.Size;
import android.view.View;
import android.widget.ImageView;

import com.bradero.annotation.draw.DrawItemView;
import com.bradero.connext.app.model.ContentType;
import com.bradero.connext.app.model.OverlayInfo;
import com.bradero.connext.app.model.realm.ContentCacheObjectRealm;
import com.bradero.connext.app.model.realm.NDObjectRealm;
import com.fujifilmusa.medical.connext.R;
import com.github.chrisbanes.photoview.PhotoView;

import app.auth.SecureStorage;
import app.auth.ContentFactory;
import app.auth.DialogFactory;
import app.auth.EmptyCheck;
import app.auth.IconFactory;
import app.auth.AppUtils;

import app.ui.binding.ImageAnnotationActivityBinding;

import app.util.BitmapUtils;
import app.util.UiUtils;

import com.bradero.annotation.drawmode.DrawModeListener;
import com.bradero.annotation.drawmode.ModeType;

import com.bradero.annotation.shape.ShapeType;

import com.afollestad.materialdialogs.MaterialDialog;

import com.bradero.annotation.toolbar.SizeSelectionDialog;
import com.bradero.annotation.toolbar.ToolbarListener;

import com.bradero.annotation.textitem.TextItem;

import app.ui.BaseActivity;

import biometric.BiometricCallback;

import logging.Logger;

import com.bradero.annotation.colorpicker.ColorPickerDialog;

import com.bradero.annotation.drawing.DrawInterface;
import com.bradero.annotation.drawing.DrawItem;
import com.bradero.annotation.drawing.OnItemOperationListener;

import java.io.File;

/**
 * Activity for annotating an image.
 */
public class ImageAnnotationActivity extends BaseActivity implements DrawInterface, DrawModeListener, ToolbarListener {

    /**
     * Zoomable image view. Its display rect gives the image's current on-screen bounds, which
     * renderAnnotatedBitmap uses to map annotations onto the full-size bitmap.
     */
    private PhotoView photoView;
    /**
     * Annotation layer that holds the items, the current mode and the undo history. It is assigned
     * in setupContentView, so it is null before that runs.
     */
    private DrawItemView drawView;
    /**
     * Set only as a side effect of the condition in setupPhotoView. It stays null when contentUuid
     * is empty or has no final path, and saveAnnotatedImage decodes the image from it.
     */
    private String filePath;
    /**
     * Key used to look up the image path and both records read during save. It comes only from the
     * launch intent.
     */
    private String contentUuid = null;
    /**
     * Defaults to 0 and is replaced only when the intent carries the orientation extra. It is
     * compared with Configuration.orientation and passed to setRequestedOrientation.
     */
    private int orientationOnLaunch = 0;
    private ImageAnnotationActivityBinding binding;
    /**
     * Holds the most recently opened size dialog. Each call to showSizeSelection replaces it.
     */
    private SizeSelectionDialog sizeDialog;


    /**
     * Paired with onModeChanged: this method hides the keyboard when text mode is chosen, and
     * onModeChanged hides it when the mode moves away from text. Both refresh the button
     * highlight.
     */
    @Override
    public void onModeSelected(final ModeType mode) {
        updateToolSelection();

        if (mode == ModeType.MODE_TYPE_TEXT) {
            drawView.clearFocus();

            UiUtils.hideKeyboard(this);
        }
    }

    @Override
    public void onModeChanged(final ModeType mode) {
        updateToolSelection();

        if (mode != ModeType.MODE_TYPE_TEXT) {
            drawView.clearFocus();

            UiUtils.hideKeyboard(this);
        }
    }

    /**
     * Recomputes toolbar enablement from the draw view, so save stays disabled while there are no
     * items. Runs on resume and after every item select or deselect.
     */
    @Override
    public void updateToolbarState() {
        binding.undoButton.setEnabled(drawView.canUndo());
        binding.redoButton.setEnabled(drawView.canRedo());
        binding.saveButton.setEnabled(drawView.hasItems());

        invalidateContentView();
    }

    /**
     * Back press goes through the same path as the discard button, so non-empty annotations always
     * prompt before leaving.
     */
    @Override
    public void onBackPressed() {
        confirmDiscardAndExit();
    }

    /**
     * Handles the intent to start the activity.
     *
     * @param intent the intent
     */
    @Override
    protected void handleIntent(final Intent intent) {
        // With a null intent or missing extras the fields keep their defaults: orientation 0 and a
        // null UUID, which later leaves the photo view without an image.
        if (intent != null) {
            if (intent.hasExtra("fftm_intent_screen_orientation_on_launch")) {
                orientationOnLaunch = intent.getIntExtra("fftm_intent_screen_orientation_on_launch", 1);
            }

            if (intent.hasExtra("fftm_intent_extra_content_uuid")) {
                contentUuid = intent.getStringExtra("fftm_intent_extra_content_uuid");
            }
        }
    }

    /**
     * Initializes the state of the activity.
     */
    @Override
    protected void initState() {
    }

    /**
     * Sets up the content view for the activity.
     */
    @Override
    protected void setupContentView() {
        binding = ImageAnnotationActivityBinding.inflate(getLayoutInflater());

        setContentView(binding.getRoot());

        initToolbar();

        // Every method that touches drawView depends on this assignment, so setupContentView must
        // run before onCreate's setup steps and before any callback.
        drawView = binding.drawItemView;
    }

    @Override
    public Context getTextContext() {
        return this;
    }

    /**
     * Reads the persisted color on every call, so a value saved through onColorChanged is seen on
     * the next call. bindToolbarListeners also uses it to tint the color button.
     */
    @Override
    public int getColor() {
        return SecureStorage.getAnnotationColor(this);
    }

    @Override
    public void onColorChanged(int color) {
        SecureStorage.saveAnnotationColor(this, color);
    }

    @Override
    public void onSizeChanged(int value) {
        SecureStorage.saveAnnotationSize(this, value);
    }

    /**
     * Only pushes the value to the draw view. Persisting it is done separately in onSizeChanged.
     */
    @Override
    public void applySizeValue(float value) {
        drawView.setSizeValue(value);
    }

    @Override
    public int getSizeValue() {
        return SecureStorage.getAnnotationSize(this);
    }

    /**
     * Called when the configuration of the activity changes.
     *
     * @param newConfig the new configuration
     */
    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        // A change whose orientation differs from the stored launch value is logged and returned
        // from early. The base class is still notified first.
        if (newConfig.orientation != orientationOnLaunch) {
            Logger.debug("Not allowing configuration change to orientation");
            super.onConfigurationChanged(newConfig);
            return;
        }

        super.onConfigurationChanged(newConfig);
    }

    /**
     * Clears tool selection states.
     */
    private void clearToolSelection() {
        // Resets all six tool buttons so that updateToolSelection can then mark at most one of
        // them.
        binding.selectionButton.setSelected(false);
        binding.textEditButton.setSelected(false);
        binding.drawButton.setSelected(false);
        binding.ovalButton.setSelected(false);
        binding.rectangleButton.setSelected(false);
        binding.arrowButton.setSelected(false);
    }

    /**
     * Switches to the arrow tool.
     */
    private void selectArrowTool() {
        // The highlight is refreshed only when the draw view reports that it switched modes. The
        // same pattern holds for the brush, oval and rectangle tools.
        if (drawView.setArrowMode()) {
            updateToolSelection();
        }
    }

    /**
     * Switches to the brush tool.
     */
    private void selectBrushTool() {
        if (drawView.setBrushMode()) {
            updateToolSelection();
        }
    }

    /**
     * Opens the color selection dialog.
     */
    private void showStrokeColorDialog() {
        // Choosing a color applies it to the draw view and redraws the size-22 bucket icon in that
        // color. Cancelling leaves both unchanged.
        new ColorPickerDialog(this)
                .setColor(Color.parseColor("#f84c44"))
                .setColumns(5)
                .setAlphaEnabled(true)
                .setColor(getResources().getColor(R.color.black))
                .setOnColorSelectedListener(new ColorPickerDialog.OnColorSelectedListener() {
                    @Override
                    public void onColorSelected(int selectedId, int color) {
                        drawView.setColor(color);
                        binding.colorButton.setImageDrawable(IconFactory.createPaintBucketIcon(22, color));
                    }

                    @Override
                    public void onCancel() {

                    }
                })
                .show();
    }

    /**
     * Confirms discard and exit.
     */
    private void confirmDiscardAndExit() {
        // When there is nothing to lose, the screen exits without asking. It clears the items,
        // drops focus and the keyboard, then queues finish after a delay of 200 instead of
        // finishing at once.
        if (drawView.isEmpty()) {
            drawView.clearAll();
            drawView.clearFocus();
            UiUtils.hideKeyboard(this);
            AppUtils.runOnMainDelayed(200, this::finish);
            return;
        }

        // With annotations present, a confirm dialog runs the same teardown on the positive
        // button. The negative button does nothing, so editing continues.
        MaterialDialog.Builder dialogBuilder = DialogFactory.createDialogOptionalCancel(this,
                R.string.discard_annotations,
                R.string.discard_annotations_msg,
                R.string.discard,
                true,
                new BiometricCallback() {
                    @Override
                    public void onPositive() {
                        drawView.clearAll();
                        drawView.clearFocus();
                        UiUtils.hideKeyboard(ImageAnnotationActivity.this);
                        AppUtils.runOnMainDelayed(200, ImageAnnotationActivity.this::finish);
                    }

                    @Override
                    public void onNegative() {

                    }
                });

        // Not cancelable, so the dialog closes only through one of its buttons.
        dialogBuilder.cancelable(false);

        dialogStack.showDialog(dialogBuilder);
    }

    /**
     * Switches to the oval tool.
     */
    private void selectOvalTool() {
        if (drawView.setOvalMode()) {
            updateToolSelection();
        }
    }

    /**
     * Switches to the rectangle tool.
     */
    private void selectRectangleTool() {
        if (drawView.setRectangleMode()) {
            updateToolSelection();
        }
    }

    /**
     * Performs the redo action.
     */
    private void redoAction() {
        // The result says whether there was an undone step to redo.
        if (drawView.redo()) {
            Logger.debug("Redo performed successfully");
        } else {
            Logger.debug("No items to redo");
        }
    }

    /**
     * Performs the save action.
     */
    private void saveAnnotatedImage() {
        // Runs before rendering, so renderAnnotatedBitmap reads the draw view after any current
        // item has been cancelled.
        drawView.cancelCurrentItem();

        // The render happens before the record lookups, so it is done even when a record is
        // missing and the method returns.
        Bitmap bitmap = loadBitmap(filePath);

        final ContentCacheObjectRealm cacheObject = ContentCacheObjectRealm.getContentCacheObject(contentUuid);
        final NDObjectRealm ndObject = NDObjectRealm.getNonDicomObject(contentUuid);

        // Both records are required. If either one is missing, the method logs and returns without
        // finishing, and the activity stays open.
        if (ndObject == null) {
            Logger.error("Non-DICOM object not found for UUID: %s", contentUuid);
            return;
        }

        if (cacheObject != null) {
            // Writes to the cache record's final file location when it is set. Otherwise the path
            // is built from the photo content type, the record's folder and its overlay info.
            String outputFile = cacheObject.realmGet$finalFileLocation();

            if (EmptyCheck.isEmptyString(outputFile)) {
                final OverlayInfo overlayInfo = cacheObject.getOverlayInfo();

                outputFile = ContentFactory.buildFileName(ContentType.CONTENT_TYPE_PHOTO, ndObject.folder, overlayInfo);
            }

            BitmapUtils.saveBitmapWithQuality(bitmap, outputFile, true);

            // The file is written first. The thumbnail is then built from the same annotated
            // bitmap, the annotation flag is set, updateRealm persists the record, and only then
            // does the activity finish.
            ContentFactory.setThumbnail(ndObject, bitmap);

            ndObject.realmSet$hasAnnotationData(true);

            ndObject.updateRealm();

            finish();
        } else {
            Logger.error("Cache object does not exist, unable to save image to disk");
        }
    }

    /**
     * Steps to the next draw mode.
     */
    private void selectNextDrawMode() {
        drawView.isEditMode();

        // Advancing follows the draw view's own mode order. The selection button is wired to this
        // method.
        drawView.nextDrawMode();
    }

    /**
     * Opens the size selection dialog.
     */
    private void showSizeSelection() {
        // The dialog opens at the draw view's current size. The "sizeSelection" tag names the
        // fragment in the support fragment manager.
        sizeDialog = SizeSelectionDialog.newInstance(this, drawView.getCurrentSizeValue());
        sizeDialog.show(getSupportFragmentManager(), "sizeSelection");
    }

    /**
     * Steps back to the previous draw mode.
     */
    private void selectPreviousDrawMode() {
        drawView.previousDrawMode();
    }

    /**
     * Performs the undo action.
     */
    private void undoAction() {
        // The result says whether there was a step to undo.
        if (drawView.undo()) {
            Logger.debug("Undo performed successfully");
        } else {
            Logger.debug("No items to Undo");
        }
    }

    /**
     * Loads the bitmap from the file path.
     *
     * @param path the file path
     * @return the loaded bitmap
     */
    private Bitmap loadBitmap(final String path) {
        // Despite its name, this returns the composite of the photo and the annotations, not the
        // raw decoded file. Logging is off on this path.
        return renderAnnotatedBitmap(path, false);
    }

    /**
     * Renders the annotated bitmap.
     *
     * @param path    the file path
     * @param logSize whether to log the size
     * @return the rendered bitmap
     */
    private Bitmap renderAnnotatedBitmap(final String path, final boolean logSize) {
        // Decodes the file at full resolution. Annotation coordinates are in screen space and are
        // scaled up to this size below.
        Bitmap bitmap = BitmapFactory.decodeFile(path);

        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();

        if (logSize) {
            Logger.info("saving with original size: %d x %d", bitmapWidth, bitmapHeight);
        }

        // The image's on-screen rectangle after zoom and pan. With CENTER_CROP or zoom, its left
        // and top can be negative because the image extends past the view.
        RectF displayRect = photoView.getDisplayRect();
        if (logSize) Logger.info("Display rect: %s", displayRect.toString());

        final int displayRectWidth = (int) (displayRect.right - displayRect.left);
        final int displayRectHeight = (int) (displayRect.bottom - displayRect.top);

        if (logSize) {
            Logger.info("saving with display size: %d x %d", displayRectWidth, displayRectHeight);
        }

        Size screenSize = UiUtils.getScreenSize(this);

        if (logSize) {
            Logger.debug("saving with screen size: %d x %d", screenSize.getWidth(), screenSize.getHeight());
        }

        // Taking the absolute value turns the image's displacement from the screen origin into
        // positive pixel distances in screen space.
        final int offsetX = Math.abs((int) (displayRect.left));
        final int offsetY = Math.abs((int) (displayRect.top));

        Logger.info("Offset x: %d, y: %d", offsetX, offsetY);

        // Both scales are relative to screen width: originalScaleX is bitmap pixels per screen
        // pixel, and finalScaleX is displayed pixels per screen pixel. The Y values use screen
        // height in the same way.
        float originalScaleX = bitmapWidth / (screenSize.getWidth() * 1.0f);
        float finalScaleX = (displayRectWidth / (screenSize.getWidth() * 1.0f));

        float originalScaleY = bitmapHeight / (screenSize.getHeight() * 1.0f);
        float finalScaleY = (displayRectHeight / (screenSize.getHeight() * 1.0f));

        if (logSize) {
            Logger.info("original scale: %f x %f - final scale: %f x %f", originalScaleX, originalScaleY,
                    finalScaleX, finalScaleY);
        }

        // The ratio gives bitmap pixels per displayed pixel. For example, with a 1080-wide screen,
        // a 4320-wide bitmap and a 2160-wide display rect, originalScaleX is 4, finalScaleX is 2
        // and scaleChangeX is 2.
        final float scaleChangeX = (originalScaleX / finalScaleX);
        final float scaleChangeY = (originalScaleY / finalScaleY);

        if (logSize) {
            Logger.debug("scale change: %f x %f", scaleChangeX, scaleChangeY);
        }

        // Converts the screen offset to bitmap pixels. Continuing the example, a display rect left
        // of -540 gives offsetX 540 and deltaX 1080.
        final float deltaX = (offsetX * scaleChangeX);
        final float deltaY = (offsetY * scaleChangeY);

        if (logSize) {
            Logger.debug("Adjusted offset: %f x %f", deltaX, deltaY);
        }

        PointF offset = new PointF(deltaX, deltaY);

        PointF scale = new PointF(scaleChangeX, scaleChangeY);

        // The draw view's items are drawn onto the decoded bitmap using the screen size, the
        // per-axis scale and the bitmap-space offset. The returned bitmap replaces the decoded
        // one.
        bitmap = BitmapUtils.overlayAnnotation(bitmap, drawView, screenSize, scale, offset);

        return bitmap;
    }

    /**
     * Invalidates the window's content root so the whole layout redraws after button states
     * change. It does nothing if the content view isn't found.
     */
    private void invalidateContentView() {
        View contentView = getWindow().getDecorView().findViewById(android.R.id.content);

        if (contentView != null) {
            contentView.invalidate();
        }
    }

    //region onClick methods

    private void onBrushClick(View v) {
        selectBrushTool();
    }

    private void onOvalClick(View v) {
        selectOvalTool();
    }

    private void onUndoClick(View v) {
        undoAction();
    }

    private void onRedoClick(View v) {
        redoAction();
    }

    private void onRectangleClick(View v) {
        selectRectangleTool();
    }

    private void onArrowClick(View v) {
        selectArrowTool();
    }

    private void onTextEditClick(View v) {
        selectPreviousDrawMode();
    }

    private void onSelectionClick(View v) {
        selectNextDrawMode();
    }

    private void onSizeClick(View v) {
        showSizeSelection();
    }

    private void onColorClick(View v) {
        showStrokeColorDialog();
    }

    private void onCloseClick(View v) {
        confirmDiscardAndExit();
    }

    private void onSaveClick(View v) {
        saveAnnotatedImage();
    }

    /**
     * Each button gets its click handler and a size-22 icon tinted with primaryDark. The exception
     * is the color button, which is tinted with the persisted annotation color.
     */
    protected void bindToolbarListeners() {
        binding.drawButton.setOnClickListener(this::onBrushClick);
        binding.drawButton.setImageDrawable(IconFactory.createPencilIcon(22, R.color.primaryDark));

        binding.ovalButton.setOnClickListener(this::onOvalClick);
        binding.ovalButton.setImageDrawable(IconFactory.createCircleIcon(22, R.color.primaryDark));

        binding.rectangleButton.setOnClickListener(this::onRectangleClick);
        binding.rectangleButton.setImageDrawable(IconFactory.createSquareIcon(22, R.color.primaryDark));

        binding.arrowButton.setOnClickListener(this::onArrowClick);
        binding.arrowButton.setImageDrawable(IconFactory.createUpArrowIcon(22, R.color.primaryDark));

        // The text button steps back to the previous draw mode and the selection button steps on
        // to the next one.
        binding.textEditButton.setOnClickListener(this::onTextEditClick);
        binding.textEditButton.setImageDrawable(IconFactory.createFormatTextIcon(22, R.color.primaryDark));

        binding.selectionButton.setOnClickListener(this::onSelectionClick);
        binding.selectionButton.setImageDrawable(IconFactory.createSelectIcon(22, R.color.primaryDark));

        binding.sizeButton.setOnClickListener(this::onSizeClick);
        binding.sizeButton.setImageDrawable(IconFactory.createRulerIcon(22, R.color.primaryDark));

        binding.colorButton.setOnClickListener(this::onColorClick);
        binding.colorButton.setImageDrawable(IconFactory.createPaintBucketIcon(22, getColor()));

        binding.discardButton.setOnClickListener(this::onCloseClick);
        binding.discardButton.setImageDrawable(IconFactory.createTrashIcon(22, R.color.primaryDark));

        binding.saveButton.setOnClickListener(this::onSaveClick);
        binding.saveButton.setImageDrawable(IconFactory.createSaveIcon(22, R.color.primaryDark));

        binding.undoButton.setOnClickListener(this::onUndoClick);
        binding.undoButton.setImageDrawable(IconFactory.createUndoIcon(22, R.color.primaryDark));

        binding.redoButton.setOnClickListener(this::onRedoClick);
        binding.redoButton.setImageDrawable(IconFactory.createRedoIcon(22, R.color.primaryDark));
    }

//endregion

    /**
     * Sets up the draw view listeners.
     */
    private void setupDrawListeners() {
        // Initializes the item list before any listener is attached.
        drawView.initDrawItems();

        drawView.setKeepInBounds(false);

        // Registers this activity with the draw view, so its DrawModeListener and DrawInterface
        // methods are called back from there.
        drawView.setDrawModeListener(this);

        drawView.setDrawInterface(this);

        // Only deselect, double-click and select do anything. Placing, removing, clicking and
        // touch-end are accepted and ignored.
        drawView.setOnItemOperationListener(new OnItemOperationListener() {
            @Override
            public void onItemPlaced(DrawItem item) {
            }

            @Override
            public void onItemRemoved(DrawItem item) {
            }

            @Override
            public void onItemClicked(DrawItem item) {
            }

            @Override
            public void onItemTouchEnd(DrawItem item) {
            }

            @Override
            public void onItemDeselected(DrawItem item) {
                // Leaving an item drops focus and the keyboard, then refreshes undo, redo and save
                // enablement.
                drawView.clearFocus();

                UiUtils.hideKeyboard(ImageAnnotationActivity.this);

                updateToolbarState();
            }

            @Override
            public void onItemDoubleClicked(DrawItem item) {
                // The cast assumes every editable item reaching here is a TextItem. Any other
                // type throws ClassCastException.
                if (item.isEditable() && drawView.isEditMode()) {
                    drawView.setupDrawItemForKeyboardInput((TextItem) item);

                    drawView.requestFocusFromTouch();

                    UiUtils.showSoftInput(ImageAnnotationActivity.this, drawView, true);
                }
            }

            @Override
            public void onItemSelected(DrawItem item) {
                // An editable item gets focus and the keyboard on plain selection whatever the
                // mode. A double-click additionally requires edit mode and sets the item up for
                // keyboard input.
                if (item.isEditable()) {
                    drawView.requestFocusFromTouch();

                    UiUtils.showSoftInput(ImageAnnotationActivity.this, drawView, true);
                }

                updateToolbarState();
            }
        });
    }

    /**
     * Sets up the photo view for annotation.
     */
    private void setupPhotoView() {
        photoView = binding.photoView;

        // Zoom is limited to between 1x and 4x of the fitted size.
        photoView.setMaximumScale(4f);
        photoView.setMinimumScale(1f);

        // filePath is assigned inside this condition. The image loads only when the UUID and its
        // final path are both non-empty; otherwise filePath stays null.
        if ((EmptyCheck.isNotEmptyString(contentUuid)) && (EmptyCheck.isNotEmptyString(filePath = ContentFactory.getFinalFilePath(contentUuid)))) {
            photoView.setImageURI(Uri.fromFile(new File(filePath)));

            photoView.requestLayout();
            photoView.invalidate();

            getContentRoot().getRootView().invalidate();
        }

        // CENTER_CROP fills the view and crops overflow. This is why the display rect read in
        // renderAnnotatedBitmap can start off-screen.
        photoView.setScaleType(ImageView.ScaleType.CENTER_CROP);
    }

    /**
     * Updates the tool selection based on the current mode.
     */
    private void updateToolSelection() {
        clearToolSelection();

        // Priority is edit mode, then overlay mode, then brush mode. In brush mode the shape type
        // picks one of four buttons, and any other shape leaves none selected.
        if (drawView.isEditMode()) {
            binding.textEditButton.setSelected(true);
        } else if (drawView.isOverlayMode()) {
            binding.selectionButton.setSelected(true);
        } else if (drawView.isBrushMode()) {
            ShapeType shape = drawView.getShapeType();

            switch (shape) {
                case BRUSH:
                    binding.drawButton.setSelected(true);
                    break;
                case OVAL:
                    binding.ovalButton.setSelected(true);
                    break;
                case RECTANGLE:
                    binding.rectangleButton.setSelected(true);
                    break;
                case ARROW:
                    binding.arrowButton.setSelected(true);
                    break;
            }
        }

        binding.toolLayout.invalidate();

        invalidateContentView();
    }

    //region Lifecycle

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The locked request is made last, so it is the one left in effect and the screen stays in
        // its current orientation.
        setRequestedOrientation(orientationOnLaunch);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);

        // Setup order is photo view, then draw listeners, then toolbar. The toolbar icons read the
        // persisted color through getColor.
        setupPhotoView();

        setupDrawListeners();

        bindToolbarListeners();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Each time the screen returns, focus is dropped and the toolbar enablement is recomputed
        // from the draw view.
        binding.drawItemView.clearFocus();

        updateToolbarState();
    }

    //endregion
}
