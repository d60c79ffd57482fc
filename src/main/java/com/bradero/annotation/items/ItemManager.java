package com.bradero.annotation.items;

import android.graphics.Matrix;

import androidx.core.util.Consumer;

import com.bradero.annotation.drawing.DrawItem;
import com.bradero.annotation.drawing.ItemHost;
import com.bradero.annotation.textitem.TextItem;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The items of a view in drawing order (last on top), with the history of adds, deletes, moves
 * and text edits that undo and redo step through.
 */
public class ItemManager {

    private static final class Step {
        final Runnable undo;
        final Runnable redo;

        Step(Runnable undo, Runnable redo) {
            this.undo = undo;
            this.redo = redo;
        }
    }

    private final List<DrawItem> items = new ArrayList<>();
    /**
     * Text items placed but not committed yet: they join the history when committed.
     */
    private final Set<DrawItem> pending = new HashSet<>();
    private final Deque<Step> undoSteps = new ArrayDeque<>();
    private final Deque<Step> redoSteps = new ArrayDeque<>();
    private ItemHost view;

    public void attachView(ItemHost view) {
        this.view = view;
    }

    public void forEachItem(Consumer<DrawItem> action) {
        for (DrawItem item : items) {
            action.accept(item);
        }
    }

    public void addItem(DrawItem item) {
        items.add(item);
        if (DrawItem.isTextItem(item)) {
            pending.add(item);
        } else {
            recordAdd(item, items.size() - 1);
        }
        view.onItemChanged(item);
    }

    /**
     * Records a text item's edit: a new item as added, an existing one as a change of its text.
     */
    public void commitItem(TextItem item) {
        if (!items.contains(item)) {
            return;
        }
        if (pending.remove(item)) {
            recordAdd(item, items.indexOf(item));
            return;
        }
        final String before = item.getTextContent();
        final String after = item.getTextValue();
        record(() -> setText(item, before), () -> setText(item, after));
    }

    /**
     * Drops a text item that was never committed; a committed one stays as it was.
     */
    public void discardItem(TextItem item) {
        if (pending.remove(item)) {
            items.remove(item);
            view.onItemChanged(item);
        }
    }

    public boolean deleteItem(DrawItem item) {
        final int index = items.indexOf(item);
        if (index < 0) {
            return false;
        }
        if (!pending.remove(item)) {
            record(() -> insert(item, index), () -> remove(item));
        }
        remove(item);
        return true;
    }

    public void clearItems() {
        items.clear();
        pending.clear();
        undoSteps.clear();
        redoSteps.clear();
        view.onItemChanged(null);
    }

    public boolean containsItem(DrawItem item) {
        return items.contains(item);
    }

    public boolean hasItemsInList() {
        return !items.isEmpty();
    }

    /**
     * The topmost item at the view point, or null.
     */
    public DrawItem findItemAt(float x, float y) {
        for (int i = items.size() - 1; i >= 0; i--) {
            if (items.get(i).contains(x, y)) {
                return items.get(i);
            }
        }
        return null;
    }

    /**
     * Brings the item to the top.
     */
    public void selectItem(DrawItem item) {
        if (items.remove(item)) {
            items.add(item);
        }
    }

    /**
     * Records the item's move from the matrix it had at touch down to the one it has now (which
     * keeping the item in bounds may have shifted past {@code to}).
     */
    public void recordTransform(DrawItem item, Matrix from, Matrix to) {
        final Matrix before = new Matrix(from);
        final Matrix after = new Matrix(item.getMatrix());
        // A text item not yet committed is still being placed.
        if (before.equals(after) || pending.contains(item)) {
            return;
        }
        record(() -> setMatrix(item, before), () -> setMatrix(item, after));
        view.onItemUpdated(item);
    }

    /**
     * Records a drag of the item, as {@link #recordTransform}.
     */
    public void recordChange(DrawItem item, Matrix from, Matrix to) {
        recordTransform(item, from, to);
    }

    public boolean isUndoAvailable() {
        return !undoSteps.isEmpty();
    }

    public boolean isRedoAvailable() {
        return !redoSteps.isEmpty();
    }

    /**
     * Undoes the latest recorded step (the view's undo).
     *
     * @return true if a step was pending and is now undone
     */
    public boolean undo() {
        final Step step = undoSteps.poll();
        if (step == null) {
            return false;
        }
        // Moved first, so the listeners told by the step already see it as redoable.
        redoSteps.push(step);
        step.undo.run();
        return true;
    }

    /**
     * Redoes the latest undone step (the view's redo).
     *
     * @return true if there was an undone step and it is now redone
     */
    public boolean redo() {
        final Step step = redoSteps.poll();
        if (step == null) {
            return false;
        }
        undoSteps.push(step);
        step.redo.run();
        return true;
    }

    private void record(Runnable undo, Runnable redo) {
        undoSteps.push(new Step(undo, redo));
        redoSteps.clear();
    }

    private void recordAdd(DrawItem item, int index) {
        record(() -> remove(item), () -> insert(item, index));
    }

    private void insert(DrawItem item, int index) {
        items.add(Math.min(index, items.size()), item);
        view.onItemAdded(item);
        view.onItemChanged(item);
    }

    private void remove(DrawItem item) {
        items.remove(item);
        view.onItemRemoved(item);
        view.onItemChanged(item);
    }

    private void setMatrix(DrawItem item, Matrix matrix) {
        item.setMatrix(matrix);
        view.onItemUpdated(item);
    }

    private void setText(DrawItem item, String text) {
        ((TextItem) item).setTextValue(text);
        view.onItemUpdated(item);
    }
}
