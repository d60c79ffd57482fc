package com.bradero.annotation.textitem;

import android.text.Editable;
import android.text.Selection;
import android.view.KeyEvent;
import android.view.inputmethod.BaseInputConnection;

import com.bradero.annotation.draw.DrawItemView;
import com.bradero.annotation.drawing.DrawItem;

/**
 * Keyboard input for a {@link DrawItemView}: edits the view's text buffer and shows the result in
 * the current text item.
 */
public class TextInputConnection extends BaseInputConnection {

    private final DrawItemView view;

    public TextInputConnection(DrawItemView view, boolean fullEditor) {
        super(view, fullEditor);
        this.view = view;
    }

    @Override
    public Editable getEditable() {
        // A text item selected without being opened for editing is opened at the first key.
        final DrawItem item = view.getCurrentItem();
        if (item instanceof TextItem && !((TextItem) item).isEditing()) {
            view.setupDrawItemForKeyboardInput((TextItem) item);
        }
        final Editable text = view.getText();
        if (Selection.getSelectionStart(text) < 0) {
            Selection.setSelection(text, text.length());
        }
        return text;
    }

    @Override
    public boolean commitText(CharSequence text, int newCursorPosition) {
        final boolean done = super.commitText(text, newCursorPosition);
        apply();
        return done;
    }

    @Override
    public boolean setComposingText(CharSequence text, int newCursorPosition) {
        final boolean done = super.setComposingText(text, newCursorPosition);
        apply();
        return done;
    }

    @Override
    public boolean deleteSurroundingText(int beforeLength, int afterLength) {
        final boolean done = super.deleteSurroundingText(beforeLength, afterLength);
        apply();
        return done;
    }

    @Override
    public boolean sendKeyEvent(KeyEvent event) {
        // Keyboards send Delete and Enter as key events rather than text.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_DEL) {
                return deleteSurroundingText(1, 0);
            }
            if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                return commitText("\n", 1);
            }
        }
        return super.sendKeyEvent(event);
    }

    private void apply() {
        view.setText(view.getText().toString());
    }
}
