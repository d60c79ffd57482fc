/*
 * Hosts drawable annotation items over its child views and routes touches by the mode held in a
 * DrawModeManager: edit mode selects, drags and creates text items, overlay mode selects and drags
 * existing items, brush mode feeds stroke points to a ShapeController, and in any other mode
 * onTouchEvent returns false. Items live in an ItemManager, which calls back through the ItemHost
 * methods so the view can repaint, drop a stale current item and notify listeners. Touch state is
 * shared across events: ACTION_DOWN snapshots the current item's matrix, anchor, distance and
 * angle, ACTION_MOVE rebuilds a matrix from that snapshot, and ACTION_UP reports taps and records
 * the change. A DrawInterface must be set before an edit-mode tap, since creating a text item
 * throws without one.
 */
package com.bradero.annotation.draw;

import com.bradero.annotation.handle.ItemHandle;
import com.bradero.annotation.drawing.ItemHost;
import com.bradero.annotation.handle.RotateHandleBehavior;
import com.bradero.annotation.handle.ScaleHandleBehavior;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.SystemClock;
import android.text.InputType;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;

import com.bradero.annotation.drawmode.DrawModeListener;
import com.bradero.annotation.drawmode.DrawModeManager;

import com.bradero.annotation.items.ItemManager;

import com.bradero.annotation.shape.ShapeItem;
import com.bradero.annotation.shape.ShapeType;

import com.bradero.annotation.textitem.TextInputConnection;
import com.bradero.annotation.textitem.TextItem;

import java.util.Arrays;

import app.res.ids.IconIds;
import app.res.ids.ItemViewAttrs;

import com.bradero.annotation.drawing.DrawInterface;
import com.bradero.annotation.drawing.DrawItem;
import com.bradero.annotation.drawing.OnItemOperationListener;
import com.bradero.annotation.shape.ShapeController;

import app.util2.DeviceUtils;

/**
 * ItemView for displaying multiple instances of {@link DrawItem}s
 */
public class DrawItemView extends FrameLayout implements ItemHost {

    /**
     * The selected item: target of drags, handle gestures, color and size changes, and the item
     * whose border and handles are drawn; null when nothing is selected.
     */
    protected DrawItem currentItem;
    /**
     * Built in initDrawItems: startHandle sits at corner index 0 (top-left) with a scale behavior,
     * endHandle at index 3 (bottom-right) with a rotate behavior.
     */
    ItemHandle startHandle, endHandle;

    /**
     * If set, the {@link #currentItem} will be kept in the viewing bounds,
     * by checking its current edges and moving it if needed.
     */
    protected boolean keepInBounds;

    /**
     * Editing buffer for the text item being typed; refilled from the item in
     * setupDrawItemForKeyboardInput and cleared when editing finishes.
     */
    SpannableStringBuilder text;
    protected OnItemOperationListener onItemOperationListener;
    /**
     * Supplies text context, color, size and toolbar updates; must be non-null before an edit-mode
     * tap creates a text item.
     */
    DrawInterface drawInterface = null;
    DrawModeManager drawMode;
    ItemManager itemManager;

    //region View draw operations field initialization
    protected final Paint paint = new Paint();
    /**
     * Holds the view's frame in parent coordinates, updated in onLayout only when the layout
     * changed.
     */
    protected final RectF bounds = new RectF();

    /**
     * Matrix of the current item captured when a touch starts; each move rebuilds tempMatrix from
     * it, so every move applies the total change since touch-down rather than adding to the
     * previous move.
     */
    protected final Matrix initialMatrix = new Matrix();
    protected final Matrix tempMatrix = new Matrix();
    /**
     * Filled by computeCorners as x,y pairs in the order top-left, top-right, bottom-left,
     * bottom-right.
     */
    protected final float[] itemCorners = new float[8];

    /**
     * Reusable buffers for bounds, pivot, center and offset results, so these computations do not
     * allocate on each call.
     */
    protected final float[] scratchValues = new float[8];
    protected final float[] pivotBuffer = new float[2];
    protected final PointF centerPoint = new PointF();
    protected final float[] offsetBuffer = new float[2];
    //endregion

    //region View touch operations field initialization
    protected PointF anchorPoint = new PointF();
    protected float initialDistance = 0; // distance from the anchor point when the touch started
    protected float initialAngle = 0; // angle from the anchor point when the touch started
    /**
     * Gesture state: 0 idle, 1 single-finger drag, 2 the two-finger case in handleTouchMove, 3
     * handle drag, 4 a tap detected in finishTouch; reset to 0 at every touch end.
     */
    protected int touchMode = 0;
    /**
     * Uptime of the previous touch end, set for every gesture, drags included, not only taps.
     */
    protected long lastClickTime = 0;
    /**
     * Milliseconds within which a second tap counts as a double click.
     */
    protected int minClickDelayTime = 200;
    /**
     * Largest movement in pixels, on each axis, for which a down/up pair still counts as a tap.
     */
    protected final int touchSlop;
    //endregion

    //region View styling field initialization
    protected final boolean showHandles;
    protected final boolean showBorder;
    protected final boolean selectOnTouch;
    //endregion

    private final ShapeController shapeController;
    /**
     * Touch-down coordinates; drag offsets and tap detection measure from these.
     */
    protected float downX;
    /**
     * Handle hit at touch-down, or null when the touch started elsewhere.
     */
    ItemHandle touchedHandle;
    protected float downY;

    public DrawItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DrawItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    /**
     * Keeps the view's own drawing enabled so the overlay is painted, and makes it focusable in
     * touch mode so it can take keyboard focus for text input.
     */
    public DrawItemView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr);

        setWillNotDraw(false);
        setFocusable(true);
        setFocusableInTouchMode(true);
        setBackgroundColor(getContext().getColor(android.R.color.transparent));

        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop(); // See also ViewConfiguration#getScaledEdgeSlop()

        TypedArray styledAttributes = null;

        try {
            // Attributes are read before the handles are built; the TypedArray is recycled in
            // finally even if reading throws, since it belongs to a shared pool.
            styledAttributes = context.obtainStyledAttributes(attrs, ItemViewAttrs.attributes);

            showHandles = styledAttributes.getBoolean(ItemViewAttrs.showHandles, false);
            showBorder = styledAttributes.getBoolean(ItemViewAttrs.showBorder, false);
            selectOnTouch = styledAttributes.getBoolean(ItemViewAttrs.selectOnTouch, false);

            applyStyleAttributes(styledAttributes);

            initDrawItems();
        } finally {
            if (styledAttributes != null) {
                styledAttributes.recycle();
            }
        }

        // Controllers and managers are created after styling; attachView links the item manager's
        // callbacks back to this view.
        shapeController = new ShapeController(this);
        shapeController.attach(this);

        drawMode = new DrawModeManager();
        itemManager = new ItemManager();
        itemManager.attachView(this);

        text = new SpannableStringBuilder();
    }

    /**
     * Ends text entry: a changed item is committed and the toolbar refreshed, an unchanged one is
     * discarded, and the shared buffer is emptied either way.
     */
    private void finishTextEditing(TextItem textItem) {
        textItem.setEditing(false);
        if (textItem.isTextChanged()) {
            itemManager.commitItem(textItem);
            drawInterface.updateToolbarState();
        } else {
            itemManager.discardItem(textItem);
        }
        text.clear();
    }

    /**
     * Border paint: a 5 px dashed line (15 on, 25 off), color and alpha from attributes,
     * defaulting to light grey at alpha 0x80.
     */
    private void applyStyleAttributes(TypedArray styleAttributes) {
        paint.setStrokeWidth(5);
        paint.setAntiAlias(true);
        paint.setColor(styleAttributes.getColor(ItemViewAttrs.borderColor, 0xFFCCCCCC));
        paint.setAlpha(styleAttributes.getInteger(ItemViewAttrs.borderAlpha, 0x80));
        paint.setPathEffect(new DashPathEffect(new float[]{15, 25}, 0));
    }

    /**
     * Builds an empty text item of size 25 in the interface's current color; throws if no
     * DrawInterface has been set.
     */
    private TextItem createTextItem(ShapeController shapeController) {
        TextItem textItem = null;
        if (drawInterface != null) {
            textItem = new TextItem(drawInterface.getTextContext(), this);
            textItem.setTextSize(25);
            textItem.setColor(drawInterface.getColor());
            textItem.setAlignment(Layout.Alignment.ALIGN_NORMAL);
            textItem.setTextValue("");
        } else {
            throw new RuntimeException("Draw Item View interface must link to an activity");
        }
        return textItem;
    }

    /**
     * Paints every item, then a border and handles for the current item only. The overlay shows in
     * overlay mode, or in edit mode with a movable item, since && binds before ||.
     */
    private void drawItemOverlay(Canvas canvas) {
        itemManager.forEachItem(item -> DrawItemView.drawItem(canvas, item));

        if (currentItem != null && (showBorder || showHandles) && (isOverlayMode() || isEditMode() && currentItem.isMovable())) {
            computeCorners(currentItem, itemCorners);
            final PointF tl = new PointF(itemCorners[0], itemCorners[1]);
            final PointF tr = new PointF(itemCorners[2], itemCorners[3]);
            final PointF bl = new PointF(itemCorners[4], itemCorners[5]);
            final PointF br = new PointF(itemCorners[6], itemCorners[7]);
            // When the border is enabled, drawBorder inflates the four corner points in place, so
            // the handles drawn next sit on the inflated corners; with the border off they sit on
            // the raw corners.
            drawBorder(canvas, tl, tr, bl, br);
            if (showHandles) {
                // Shape items get only the top-left handle.
                if (currentItem instanceof ShapeItem) {
                    drawHandle(startHandle, canvas, tl, tr, bl, br);
                } else {
                    drawHandle(startHandle, canvas, tl, tr, bl, br);
                    drawHandle(endHandle, canvas, tl, tr, bl, br);
                }
            }
        }
    }

    private void drawBorder(Canvas canvas, PointF tl, PointF tr, PointF bl, PointF br) {
        if (!showBorder) {
            return;
        }
        inflateCorners(tl, tr, bl, br);
        canvas.drawLine(tl.x, tl.y, tr.x, tr.y, paint);
        canvas.drawLine(tl.x, tl.y, bl.x, bl.y, paint);
        canvas.drawLine(tr.x, tr.y, br.x, br.y, paint);
        canvas.drawLine(br.x, br.y, bl.x, bl.y, paint);
    }

    /**
     * Handle rotation follows the bottom edge, the angle from bottom-left to bottom-right; an
     * unrotated item gives 0 degrees, as atan2(0, positive width) is 0.
     */
    private void drawHandle(ItemHandle itemHandle, Canvas canvas, PointF tl, PointF tr, PointF bl, PointF br) {
        final float rotate = angle(br.x, br.y, bl.x, bl.y);
        // handle index: 0 top left, 1 top right, 2 bottom left, 3 bottom right
        switch (itemHandle.getIndex()) {
            case 0:
                placeHandle(itemHandle, tl, rotate);
                break;
            case 1:
                placeHandle(itemHandle, tr, rotate);
                break;
            case 2:
                placeHandle(itemHandle, bl, rotate);
                break;
            case 3:
                placeHandle(itemHandle, br, rotate);
                break;
        }
        itemHandle.draw(canvas, paint);
    }

    /**
     * Hit test against a circle of twice the handle radius: with radius 20, a touch 30 px away
     * gives 900 <= 1600 and counts as a hit.
     */
    private boolean isHandleHit(ItemHandle itemHandle, float x, float y) {
        float differenceInX = itemHandle.getX() - x;
        float differenceInY = itemHandle.getY() - y;
        return differenceInX * differenceInX + differenceInY * differenceInY <= Math.pow(itemHandle.getRadius() + itemHandle.getRadius(), 2);
    }

    /**
     * Wrappers run by the posted runnables in the placeItem...WhenLaidOut methods.
     */
    private void runPlaceItemAligned(DrawItem item, int drawItemAlignment) {
        placeItemAligned(item, drawItemAlignment);
    }

    private void runPlaceItemAtTouch(DrawItem item, MotionEvent event) {
        placeItemAtTouch(item, event);
    }

    private static void drawItem(Canvas canvas, DrawItem item) {
        item.draw(canvas);
    }

    /**
     * The controller prepares the brush on down; moves and the release add points only when the
     * brush reports ready.
     */
    private void beginBrushStroke(float x, float y) {
        shapeController.prepareBrush(getContext());
        if (shapeController.isBrushReady()) {
            shapeController.startPath(x, y);
        }
    }

    private void continueBrushStroke(float x, float y) {
        if (shapeController.isBrushReady()) {
            shapeController.addPathPoint(x, y);
        }
    }

    private void endBrushStroke(float x, float y) {
        if (shapeController.isBrushReady()) {
            shapeController.clearPath();
            shapeController.addFinalPoint(x, y);
        }
    }

    /**
     * Returns true only when the controller switches to a different shape type. Picking the active
     * shape while in brush mode resets the mode and returns false, acting as a toggle; from any
     * other mode the mode is reset, which finishes any text edit, and switched to shape mode
     * first.
     */
    private boolean enterShapeMode(ShapeType shapeType) {
        if (drawMode.isBrushMode() && shapeController.isShape(shapeType)) {
            resetDrawMode(currentItem);
            return false;
        }
        if (!isBrushMode()) {
            resetDrawMode(currentItem);
            drawMode.setShapeMode();
        }

        if (!shapeController.isShape(shapeType)) {
            setupForShapeType(shapeType);
            return true;
        }

        return false;
    }

    /**
     * Creates a text item for typing and places it by touch height against a third of the screen
     * height left after the item: with a 2400 px screen and a 300 px item the limit is 700, so a
     * tap at y=900 uses alignment 2, the top band, and a tap at y=500 places it at the touch
     * point.
     */
    private void createItemAtTouch(MotionEvent event, ShapeController shapeController) {
        TextItem item = null;

        if (drawInterface != null) {
            item = createTextItem(shapeController);
        } else {
            throw new RuntimeException("Draw Item View interface must link to an activity");
        }

        setupDrawItemForKeyboardInput(item);

        float yNeeded = (DeviceUtils.getScreenSize(getContext()).getHeight() - item.getHeight()) / 3.0f; // a third of total height
        if (event.getY() > yNeeded) {
            placeItemWhenLaidOut(item, 2);
        } else {
            placeItemAtTouchWhenLaidOut(item, event);
        }
        // Gesture baseline; when placement is posted until after layout, this copy is taken before
        // the placement translation.
        initialMatrix.set(item.getMatrix());

        invalidate();
    }

    /**
     * Moves each corner outward by the item's size value: size 10 turns top-left (100,100) into
     * (90,90) and bottom-right (300,200) into (310,210).
     */
    private void inflateCorners(PointF tl, PointF tr, PointF bl, PointF br) {
        // inflate by item size
        float sizeValue = currentItem.getSizeValue();
        tl.x -= sizeValue;
        tl.y -= sizeValue;
        tr.x += sizeValue;
        tr.y -= sizeValue;
        bl.x -= sizeValue;
        bl.y += sizeValue;
        br.x += sizeValue;
        br.y += sizeValue;
    }

    private void setupForShapeType(ShapeType shapeType) {
        switch (shapeType) {
            case BRUSH:
                shapeController.setupBrush();
                break;
            case OVAL:
                shapeController.setOval();
                break;
            case RECTANGLE:
                shapeController.setRectangle();
                break;
            case LINE:
                shapeController.setLine();
                break;
            case ARROW:
                shapeController.setArrow();
                break;
        }
    }

    /**
     * Drops the selection and both gesture matrices, then repaints so the border and handles
     * disappear.
     */
    private void clearCurrentItem() {
        initialMatrix.reset();
        tempMatrix.reset();
        currentItem = null;
        invalidate();
    }

    /**
     * Sets the color for the current item.
     * */
    public void setColor(int color) {
        // Applies to the selected item and, through the controller, to shapes drawn later; the
        // interface is notified even when nothing is selected.
        DrawItem item = getCurrentItem();
        if (item != null) {
            item.setColor(color);
        }
        shapeController.setColor(color);
        invalidate();
        if (drawInterface != null) {
            drawInterface.onColorChanged(color);
        }
    }

    /**
     * Called from the constructor, so both handles exist before any draw or hit test.
     */
    public void initDrawItems() {
        startHandle = new ItemHandle(getContext(), ContextCompat.getDrawable(getContext(), IconIds.iconResId), 0);
        startHandle.setBehavior(new ScaleHandleBehavior());
        endHandle = new ItemHandle(getContext(), ContextCompat.getDrawable(getContext(), IconIds.iconAltResId), 3);
        endHandle.setBehavior(new RotateHandleBehavior());
    }

    /**
     * Rotates the handle about its own center, then translates so that center lands on the corner:
     * a 40x40 handle at corner (200,100) gets its matrix origin at (180,80).
     */
    protected void placeHandle(ItemHandle itemHandle, PointF position, float rotate) {
        itemHandle.setX(position.x);
        itemHandle.setY(position.y);
        itemHandle.getMatrix().reset();
        itemHandle.getMatrix().postRotate(rotate, (float) itemHandle.getWidth() / 2, (float) itemHandle.getHeight() / 2);
        itemHandle.getMatrix().postTranslate(position.x - (float) itemHandle.getWidth() / 2, position.y - (float) itemHandle.getHeight() / 2);
    }

    /**
     * Only the item's center is kept inside the view, so up to half the item can still extend past
     * an edge. A center at (1200,-50) in a 1000x2000 view is shifted by (-200,50), onto the right
     * and top edges.
     */
    protected void keepItemInBounds(DrawItem drawItem) {
        final int w = getWidth();
        final int h = getHeight();

        drawItem.computeCenter(centerPoint, pivotBuffer, offsetBuffer);

        final float tx;
        if (centerPoint.x > w) {
            tx = w - centerPoint.x;
        } else if (centerPoint.x < 0) {
            tx = -centerPoint.x;
        } else {
            tx = 0;
        }

        final float ty;
        if (centerPoint.y > h) {
            ty = h - centerPoint.y;
        } else if (centerPoint.y < 0) {
            ty = -centerPoint.y;
        } else {
            ty = 0;
        }

        drawItem.getMatrix().postTranslate(tx, ty);
    }

    /**
     * The scale handle is checked first, so where the two hit areas overlap it wins.
     */
    protected ItemHandle findHandleAt(float x, float y) {
        if (isHandleHit(startHandle, x, y)) {
            return startHandle;
        }
        // Shape items show no rotate handle, so it cannot be caught for them.
        if (!(currentItem instanceof ShapeItem) && isHandleHit(endHandle, x, y)) {
            return endHandle;
        }
        return null;
    }

    /**
     * Zeros the output for null; otherwise the item's bounds go into scratchValues and the item
     * maps them into destination as its four corners.
     */
    public void computeCorners(DrawItem drawItem, float[] destination) {
        if (drawItem == null) {
            Arrays.fill(destination, 0.0f);
            return;
        }
        drawItem.computeBounds(scratchValues);
        drawItem.mapCorners(destination, scratchValues);
    }

    /**
     * Moves start from initialMatrix instead of the item's last matrix, so the offset is the total
     * since touch-down: down at (100,100) and a move to (130,90) translate the snapshot by
     * (30,-10).
     */
    protected void handleTouchMove(MotionEvent event) {
        final float x, y;
        switch (touchMode) {
            case 1:
                // One finger drag
                if (currentItem != null) {
                    tempMatrix.set(initialMatrix);
                    x = event.getX() - downX;
                    y = event.getY() - downY;
                    tempMatrix.postTranslate(x, y);
                    currentItem.setMatrix(tempMatrix);
                    // Bounds are enforced only for single-finger drags.
                    if (keepInBounds) {
                        keepItemInBounds(currentItem);
                    }
                }
                break;
            case 2:
                // Two fingers drag
                if (currentItem != null) {
                    // Scale is the ratio of current pointer spacing to initialDistance and
                    // rotation the change in angle, both about anchorPoint.
                    final float newDist = pointerDistance(event);
                    final float newAngle = pointerAngle(event);
                    tempMatrix.set(initialMatrix);
                    tempMatrix.postScale(newDist / initialDistance, newDist / initialDistance, anchorPoint.x, anchorPoint.y);
                    tempMatrix.postRotate(newAngle - initialAngle, anchorPoint.x, anchorPoint.y);
                    currentItem.setMatrix(tempMatrix);
                }
                break;
            case 3:
                // Handle dragging
                if (currentItem != null && touchedHandle != null) {
                    // Handle drags are delegated to the handle's behavior, which receives this
                    // view.
                    touchedHandle.onTouchMove(this, event);
                }
                break;
        }
    }

    public boolean canUndo() {
        return itemManager.isUndoAvailable();
    }

    public boolean canRedo() {
        return itemManager.isRedoAvailable();
    }

    public boolean hasItems() {
        return itemManager.hasItemsInList();
    }

    public boolean isBrushMode() {
        return drawMode.isBrushMode();
    }

    public boolean isOverlayMode() {
        return drawMode.isOverlayMode();
    }

    public boolean isEditMode() {
        return drawMode.isEditMode();
    }

    /**
     * Starts a gesture. Anchor, distance and angle are measured from the item that is current
     * before this touch, the one whose handles can be hit. A handle hit keeps that item and enters
     * mode 3; otherwise the item under the finger, or null, becomes current. With onDown true, an
     * unmovable hit item stays current but the method returns false without snapshotting or
     * notifying. Returns true when a handle or an item was hit.
     */
    protected boolean selectItemAt(MotionEvent event, boolean onDown) {
        touchMode = 1;
        downX = event.getX();
        downY = event.getY();
        anchorPoint = computeAnchorPoint();
        initialDistance = distance(anchorPoint.x, anchorPoint.y, downX, downY);
        initialAngle = angle(anchorPoint.x, anchorPoint.y, downX, downY);

        // check first if we caught a handle
        touchedHandle = (currentItem != null && showHandles) ? findHandleAt(downX, downY) : null;
        if (touchedHandle != null) {
            touchMode = 3;
            touchedHandle.onTouchStart(DrawItemView.this, event);
        } else {
            // get the item at the point
            currentItem = itemManager.findItemAt(downX, downY);
        }
        if (currentItem != null) {
            if (onDown && !currentItem.isMovable()) {
                return false;
            }
            // Baseline matrix that handleTouchMove rebuilds from on each move.
            initialMatrix.set(currentItem.getMatrix());
            if (selectOnTouch) {
                itemManager.selectItem(currentItem);
            }
            if (onItemOperationListener != null) {
                onItemOperationListener.onItemSelected(currentItem);
            }
        }
        return touchedHandle != null || currentItem != null;
    }

    @Override
    public void onItemAdded(DrawItem drawItem) {
        if (onItemOperationListener != null) {
            onItemOperationListener.onItemPlaced(drawItem);
        }

        invalidate();
    }

    @Override
    public boolean removeCurrentItem() {
        return removeItem(currentItem);
    }

    /**
     * Ends a gesture. A handle drag reports its end to the handle, and a rotate-handle result is
     * recorded. In drag mode, movement under touchSlop on both axes is a tap: a click is reported,
     * plus a double click when the previous touch ended less than minClickDelayTime earlier; the
     * tap switches to mode 4, so only real drags reach the history record below.
     */
    protected void finishTouch(MotionEvent event) {
        final long now = SystemClock.uptimeMillis();

        if (touchMode == 3 && touchedHandle != null && currentItem != null) {
            touchedHandle.onTouchEnd(this, event);
            if (touchedHandle == endHandle) {
                // touched handle was the rotate handle, record the move
                itemManager.recordTransform(currentItem, initialMatrix, tempMatrix);
            }
        }
        if (touchMode == 1) {
            if (Math.abs(event.getX() - downX) < touchSlop && Math.abs(event.getY() - downY) < touchSlop && currentItem != null) { // SingleTap
                touchMode = 4;

                if (onItemOperationListener != null) {
                    onItemOperationListener.onItemClicked(currentItem);
                }

                if (now - lastClickTime < minClickDelayTime && onItemOperationListener != null) {
                    onItemOperationListener.onItemDoubleClicked(currentItem);
                }
            }
        }
        // Drag history is recorded only when a listener is set, using the snapshot and the last
        // matrix built during moves.
        if (touchMode == 1 && currentItem != null && onItemOperationListener != null) {
            onItemOperationListener.onItemTouchEnd(currentItem);
            itemManager.recordChange(currentItem, initialMatrix, tempMatrix);
        }

        // The double-click window counts from the previous release of any kind, since this runs
        // for drags as well as taps.
        touchMode = 0;
        lastClickTime = now;
    }

    @Override
    public void addShape(ShapeItem item) {
        itemManager.addItem(item);
    }

    /**
     * Abandons the current item, finishing any text edit, and returns the mode to its default.
     */
    public void cancelCurrentItem() {
        resetDrawMode(currentItem);
    }

    @Override
    public void onItemRemoved(DrawItem item) {
        if (currentItem == item) {
            if (drawMode.isEditMode()) {
                resetDrawMode(currentItem);
            } else {
                currentItem = null;
            }
        }
        if (onItemOperationListener != null && item != null) {
            onItemOperationListener.onItemRemoved(item);
        }

        invalidate();
    }

    public boolean redo() {
        return itemManager.redo();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        drawItemOverlay(canvas);
    }

    @Override
    public void onItemChanged(DrawItem item) {
        if (item != null && !itemManager.containsItem(item) && currentItem == item) {
            currentItem = null;
        }
        invalidate();
        if (drawInterface != null) {
            drawInterface.updateToolbarState();
        }
    }

    /**
     * Returns false and logs when the manager does not delete the item.
     */
    public boolean removeItem(DrawItem drawItem) {
        if (itemManager.deleteItem(drawItem)) {
            return true;
        } else {
            if (DeviceUtils.isEnabled()) {
                Log.d("DrawItemView", "remove: the item is not in this DrawItemView");
            }
            return false;
        }
    }

    @Override
    public void onItemUpdated(DrawItem item) {
        if (item != null && !itemManager.containsItem(item) && currentItem == item) {
            currentItem = null;
        }
        invalidate();
        if (drawInterface != null) {
            drawInterface.updateToolbarState();
        }
    }

    /**
     * A text item is committed or discarded before the mode returns to its default and the
     * selection is cleared; other items are left as they are.
     */
    public void resetDrawMode(DrawItem drawItem) {
        if (DeviceUtils.isEnabled()) {
            Log.d("DrawItemView", "resetting draw mode");
        }
        if (DrawItem.isTextItem(drawItem))
        {
            finishTextEditing((TextItem) drawItem);
        }
        drawMode.reset();
        clearCurrentItem();
    }

    @Override
    public void removeShape(ShapeItem item) {
        itemManager.deleteItem(item);
    }

    /**
     * Sets whether the item drawn by this view should be kept in viewing bounds or not.
     *
     * @see #keepInBounds
     */
    public DrawItemView setKeepInBounds(boolean keepInBounds) {
        // postInvalidate can be called off the UI thread; returns this for chaining.
        this.keepInBounds = keepInBounds;
        postInvalidate();
        return this;
    }

    public DrawModeManager getCurrentDrawMode() {
        return drawMode;
    }

    @Override
    public DrawItem getCurrentItem() {
        return currentItem;
    }

    /**
     * Gets the current size value of this view.
     *
     * @return sizeValue
     * @see DrawItem#getSizeValue()
     */
    public float getCurrentSizeValue() {
        // Fallback order: selected item, then the interface's size, then the controller default.
        DrawItem item = getCurrentItem();
        if (item != null) {
            return item.getSizeValue();
        }
        if (drawInterface != null) {
            return drawInterface.getSizeValue();
        }
        return shapeController.getDefaultSize();
    }

    public Context getItemContext() {
        return getContext();
    }

    public int getMinClickDelayTime() {
        return minClickDelayTime;
    }

    /**
     * Gets the current item operation listener of this view.
     *
     * @return onItemOperationListener
     */
    @Override
    public OnItemOperationListener getOnItemOperationListener() {
        return onItemOperationListener;
    }

    public ShapeType getShapeType() {
        return shapeController.getType();
    }

    public SpannableStringBuilder getText() {
        return text;
    }

    @Override
    public void onItemInvalidated(DrawItem item) {
        invalidate();
    }

    /**
     * Places the item at a quarter, half or three quarters of the free space on each axis. Bit 2
     * picks top, 0x10 bottom, 4 left, 8 right, with top and left winning when both bits of an axis
     * are set; otherwise center. In a 1000x2000 view with a 200x400 item, alignment 2 gives y =
     * 1600/4 = 400 and x = 800/2 = 400. The offset is added to the item's existing matrix.
     */
    protected void applyAlignment(DrawItem item, int alignment) {
        float x = 0;
        float y = 0;
        float width = getWidth();
        float height = getHeight();
        float itemWidth = width - item.getWidth();
        float itemHeight = height - item.getHeight();

        if ((alignment & 2) > 0) {
            y = itemHeight / 4; // top
        } else if ((alignment & 0x10) > 0) {
            y = itemHeight * 0.75f; // bottom
        } else {
            y = itemHeight / 2; // center
        }

        if ((alignment & 4) > 0) {
            x = itemWidth / 4; // left
        } else if ((alignment & 8) > 0) {
            x = itemWidth * 0.75f; // right
        } else {
            x = itemWidth / 2;  // center
        }
        Matrix matrix = new Matrix(item.getMatrix());
        matrix.postTranslate(x, y);  // use translate matrix
        if (DeviceUtils.isEnabled())
            Log.d("DrawItemView", "Setting item position top: " + matrix);
        item.setMatrix(matrix);
    }

    @Override
    public void scaleAndRotateCurrentItem(MotionEvent event) {
        scaleAndRotateItem(currentItem, event);
    }

    /**
     * Adds the touch coordinates to the item's existing matrix; from an identity matrix the item's
     * origin lands on the touch point.
     */
    protected void positionItemAtTouch(DrawItem item, MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        Matrix matrix = new Matrix(item.getMatrix());
        matrix.postTranslate(x, y);  // use translate matrix
        if (DeviceUtils.isEnabled())
            Log.d("DrawItemView", "Setting item position exact: " + matrix);
        item.setMatrix(matrix);
    }

    /**
     * Sets the item operation listener of this view.
     */
    public DrawItemView setOnItemOperationListener(OnItemOperationListener onItemOperationListener) {
        this.onItemOperationListener = onItemOperationListener;
        return this;
    }

    /**
     * Sets {@link #drawMode} to display arrow shape
     *
     * @return true if the shape type was changed
     * @see ShapeController
     */
    public boolean setArrowMode() {
        return enterShapeMode(ShapeType.ARROW);
    }

    /**
     * Sets {@link #drawMode} to display brush strokes
     *
     * @return true if the shape type was changed
     * @see ShapeController
     */
    public boolean setBrushMode() {
        return enterShapeMode(ShapeType.BRUSH);
    }

    /**
     * Before layout getWidth and getHeight return 0, which would skew the alignment, so placement
     * is posted to run after the view is laid out.
     */
    public void placeItemWhenLaidOut(DrawItem item, int drawItemAlignment) {
        if (ViewCompat.isLaidOut(this)) {
            // View is already laid out, code for View that is available so I can access its dimensions here
            placeItemAligned(item, drawItemAlignment);
        } else {
            post(() -> runPlaceItemAligned(item, drawItemAlignment));
        }
    }

    /**
     * Same layout deferral as placeItemWhenLaidOut, for placement at the touch point.
     */
    public void placeItemAtTouchWhenLaidOut(DrawItem item, MotionEvent event) {
        if (ViewCompat.isLaidOut(this)) {
            // View is already laid out, code for View that is available so I can access its dimensions here
            placeItemAtTouch(item, event);
        } else {
            post(() -> runPlaceItemAtTouch(item, event));
        }
    }

    /**
     * Sets {@link #drawMode} to display oval shape
     *
     * @return true if the shape type was changed
     * @see ShapeController
     */
    public boolean setOvalMode() {
        return enterShapeMode(ShapeType.OVAL);
    }

    /**
     * Positions, selects and stores the item, reports it as placed and repaints.
     */
    protected void placeItemAligned(DrawItem item, int drawItemAlignment) {
        applyAlignment(item, drawItemAlignment);
        currentItem = item;
        itemManager.addItem(item);
        if (onItemOperationListener != null) {
            onItemOperationListener.onItemPlaced(item);
        }
        invalidate();
    }

    /**
     * Sets {@link #drawMode} to display rectangle shape
     *
     * @return true if the shape type was changed
     * @see ShapeController
     */
    public boolean setRectangleMode() {
        return enterShapeMode(ShapeType.RECTANGLE);
    }

    @Override
    public boolean onCheckIsTextEditor() {
        return true;
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo editorInfo) {
        editorInfo.inputType = InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD;    // visible password variation, so the keyboard offers no suggestions
        editorInfo.imeOptions = EditorInfo.IME_ACTION_NONE | EditorInfo.IME_FLAG_NO_FULLSCREEN; // the editor won't take up the full screen if the screen is rotated to be landscape
        return new TextInputConnection(this, true);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return false;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (changed) {
            bounds.left = left;
            bounds.top = top;
            bounds.right = right;
            bounds.bottom = bottom;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        //region Edit Mode
        if (isEditMode()) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // A tap on empty space while a text item is open finishes it and resets the
                    // mode instead of creating another; selecting a different item also finishes
                    // the open text item.
                    final DrawItem lastItem = currentItem;
                    if (!selectItemAt(event, true)) {
                        if (DrawItem.isTextItem(lastItem)) {
                            resetDrawMode(lastItem);
                        } else {
                            createItemAtTouch(event, shapeController);
                        }
                    } else if (DrawItem.isTextItem(lastItem) && lastItem != currentItem) {
                        resetDrawMode(lastItem);
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    handleTouchMove(event);
                    invalidate();
                    break;
                case MotionEvent.ACTION_UP:
                    finishTouch(event);
                    break;
            }
            invalidate();
            return true;
        }
        //endregion
        //region Overlay Mode
        else if (isOverlayMode()) {
            // Track the drawing
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // A miss clears the selection; unmovable items can still be selected here
                    // because onDown is false.
                    if (!selectItemAt(event, false)) {
                        currentItem = null;
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    handleTouchMove(event);
                    break;
                case MotionEvent.ACTION_UP:
                    finishTouch(event);
                    break;
            }
            invalidate();
            return true;
        }
        //endregion
        //region Shape/Brush Mode
        else if (isBrushMode()) {
            float eventX = event.getX();
            float eventY = event.getY();
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    beginBrushStroke(eventX, eventY);
                    break;
                case MotionEvent.ACTION_MOVE:
                    continueBrushStroke(eventX, eventY);
                    break;
                case MotionEvent.ACTION_UP:
                    endBrushStroke(eventX, eventY);
                    break;
            }
            invalidate();
            return true;
        }
        //endregion Shape/Brush Mode
        return false;
    }

    /**
     * Unlike placeItemAligned, this does not repaint on its own.
     */
    protected void placeItemAtTouch(DrawItem item, MotionEvent event) {
        positionItemAtTouch(item, event);
        currentItem = item;
        itemManager.addItem(item);
        if (onItemOperationListener != null) {
            onItemOperationListener.onItemPlaced(item);
        }
    }

    /**
     * Sets the size for the current item and/or new items.
     *
     * @see DrawItem#setSize(float)
     */
    public void setSizeValue(float sizeValue) {
        // Size reaches the interface truncated to int, so 12.7 becomes 12.
        DrawItem item = getCurrentItem();
        if (item != null) {
            item.setSize(sizeValue);
        }
        shapeController.setSizeValue(sizeValue);
        invalidate();
        if (drawInterface != null) {
            drawInterface.onSizeChanged((int) sizeValue);
        }
    }

    /**
     * Switches {@link #drawMode} to the next draw mode.
     *
     * @see DrawModeManager
     */
    public void nextDrawMode() {
        // The item is captured before switching, because the reset paths need the item being
        // edited. Any new mode but overlay resets fully; entering overlay finishes a text edit but
        // keeps the item selected.
        final DrawItem lastItem = currentItem;
        drawMode.nextDrawMode();
        if (DeviceUtils.isEnabled()) {
            Log.i("DrawItemView", "changed mode to " + drawMode.getModeName());
        }
        // Discard editing if not in overlay mode
        if (!isOverlayMode()) {
            resetDrawMode(lastItem);
        } else if (lastItem instanceof TextItem) { // Before rotating clear out the text box
            finishTextEditing((TextItem) lastItem);
        }
    }

    public void previousDrawMode() {
        // Entering edit mode keeps a text item current and deselects any other item while the mode
        // stays; any other target mode resets fully.
        final DrawItem lastItem = currentItem;
        drawMode.previousDrawMode();
        if (DeviceUtils.isEnabled()) {
            Log.i("DrawItemView", "changed mode to " + drawMode.getModeName());
        }
        // Discard editing if not in edit mode
        if (!isEditMode()) {
            resetDrawMode(lastItem);
        } else if (!(lastItem instanceof TextItem)) {
            clearCurrentItem();
        }
    }

    // Math helpers.

    protected float distance(float x1, float y1, float x2, float y2) {
        // Euclidean distance computed in double: (0,0) to (3,4) gives 5.
        double x = x1 - x2;
        double y = y1 - y2;
        return (float) Math.sqrt(x * x + y * y);
    }

    public boolean undo() {
        return itemManager.undo();
    }

    /**
     * Copies the interface's color and size into the controller so new shapes match; a null
     * interface leaves the controller settings unchanged.
     */
    public void setDrawInterface(DrawInterface drawInterface) {
        this.drawInterface = drawInterface;
        if (this.drawInterface != null) {
            shapeController.setColor(drawInterface.getColor());
            shapeController.setSizeValue(drawInterface.getSizeValue());
        }
    }

    public void setDrawModeListener(DrawModeListener drawModeListener) {
        drawMode.setListener(drawModeListener);
    }

    /**
     * Marks the item as editing and loads its current text into the shared buffer, so typing
     * starts from the existing text.
     */
    public void setupDrawItemForKeyboardInput(TextItem textItem) {
        textItem.setEditing(true);
        String textValue = textItem.getTextValue();
        text.clear();
        text.append(textValue);
        textItem.setTextContent(textValue);
    }

    /**
     * Returns 0 with fewer than two pointers; only the first two pointers count.
     */
    protected float pointerDistance(MotionEvent event) {
        if (event == null || event.getPointerCount() < 2) {
            return 0;
        }
        return distance(event.getX(0), event.getY(0), event.getX(1), event.getY(1));
    }

    /**
     * Ignored unless the current item is a text item.
     */
    public void setText(String text) {
        if (DrawItem.isTextItem(currentItem)) {
            ((TextItem) currentItem).setTextValue(text);
            invalidate();
        }
    }

    /**
     * Writes into and returns the shared anchorPoint; (0,0) when there is no current item.
     */
    protected PointF computeAnchorPoint() {
        if (currentItem == null) {
            anchorPoint.set(0, 0);
        } else {
            currentItem.computeCenter(anchorPoint, pivotBuffer, offsetBuffer);
        }
        return anchorPoint;
    }

    /**
     * Scales by the ratio of the pointer's distance from anchorPoint to initialDistance and
     * rotates by the change in angle, both about anchorPoint: going from 100 px at 30 degrees to
     * 150 px at 75 degrees gives a 1.5x scale and a 45 degree turn. Relies on the anchor,
     * distance, angle and initialMatrix set in selectItemAt.
     */
    public void scaleAndRotateItem(DrawItem drawItem, MotionEvent event) {
        if (drawItem != null) {
            final float newDist = distance(anchorPoint.x, anchorPoint.y, event.getX(), event.getY());
            final float newAngle = angle(anchorPoint.x, anchorPoint.y, event.getX(), event.getY());
            tempMatrix.set(initialMatrix);
            tempMatrix.postScale(newDist / initialDistance, newDist / initialDistance, anchorPoint.x, anchorPoint.y);
            tempMatrix.postRotate(newAngle - initialAngle, anchorPoint.x, anchorPoint.y);
            currentItem.setMatrix(tempMatrix);
        }
    }

    /**
     * Direction from the second point to the first in degrees, in (-180, 180]: (10,0) seen from
     * (0,0) is 0 and (0,10) is 90, since screen y grows downward.
     */
    protected float angle(float x1, float y1, float x2, float y2) {
        final double radians = Math.atan2(y1 - y2, x1 - x2);
        return (float) Math.toDegrees(radians);
    }

    protected float pointerAngle(MotionEvent event) {
        if (event == null || event.getPointerCount() < 2) {
            return 0;
        }
        return angle(event.getX(0), event.getY(0), event.getX(1), event.getY(1));
    }

    /**
     * Indicates if this container is empty or not.
     *
     * @return true if the container has no items
     */
    public boolean isEmpty() {
        // Inverse of hasItems.
        return !itemManager.hasItemsInList();
    }

    /**
     * Removes all the items inside this container and resets the draw mode.
     *
     * @see #resetDrawMode(DrawItem)
     * @see ItemManager#clearItems()
     */
    public void clearAll() {
        // Clears every item, then resets the mode using the selection that was current before
        // clearing.
        itemManager.clearItems();
        resetDrawMode(currentItem);
    }
}
