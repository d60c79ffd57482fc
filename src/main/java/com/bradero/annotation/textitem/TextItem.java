package com.bradero.annotation.textitem;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import com.bradero.annotation.drawing.DrawItem;
import com.bradero.annotation.drawing.ItemHost;
import com.bradero.annotation.drawing.OnItemOperationListener;

/**
 * A text annotation typed through the keyboard; its own origin is the top left of the text.
 */
public class TextItem extends DrawItem {

    private final ItemHost host;
    private final TextPaint textPaint;
    private final DisplayMetrics metrics;
    private Layout.Alignment alignment = Layout.Alignment.ALIGN_NORMAL;
    private String textValue = "";
    /**
     * The text when editing began; {@link #isTextChanged()} compares with it.
     */
    private String textContent = "";
    private boolean editing;
    private StaticLayout layout;

    public TextItem(Context context, ItemHost host) {
        super(new TextPaint(Paint.ANTI_ALIAS_FLAG));
        this.host = host;
        textPaint = (TextPaint) paint;
        metrics = context.getResources().getDisplayMetrics();
        setSize(DEFAULT_SIZE);
        relayout();
    }

    /**
     * @param size text size in sp
     */
    public void setTextSize(int size) {
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size, metrics));
        relayout();
    }

    public void setAlignment(Layout.Alignment alignment) {
        this.alignment = alignment;
        relayout();
    }

    public void setTextValue(String textValue) {
        this.textValue = textValue;
        relayout();
        host.onItemInvalidated(this);
    }

    public String getTextValue() {
        return textValue;
    }

    public void setTextContent(String textContent) {
        this.textContent = textContent;
    }

    public String getTextContent() {
        return textContent;
    }

    public boolean isTextChanged() {
        return !textValue.equals(textContent);
    }

    public boolean isEditing() {
        return editing;
    }

    /**
     * While editing a cursor shows after the text; when editing ends the listener hears of it.
     */
    public void setEditing(boolean editing) {
        final boolean ended = this.editing && !editing;
        this.editing = editing;
        host.onItemInvalidated(this);
        final OnItemOperationListener listener = host.getOnItemOperationListener();
        if (ended && listener != null) {
            listener.onItemDeselected(this);
        }
    }

    @Override
    public boolean isEditable() {
        return true;
    }

    private void relayout() {
        // An empty text still keeps a box one text size wide, so it can be seen and touched.
        final int width = (int) Math.ceil(Math.max(Layout.getDesiredWidth(textValue, textPaint), textPaint.getTextSize()));
        layout = StaticLayout.Builder.obtain(textValue, 0, textValue.length(), textPaint, width)
                .setAlignment(alignment)
                .build();
    }

    @Override
    protected void getLocalBounds(RectF out) {
        out.set(0, 0, layout.getWidth(), layout.getHeight());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        layout.draw(canvas);
        if (editing) {
            final int line = layout.getLineCount() - 1;
            final float x = layout.getPrimaryHorizontal(textValue.length());
            canvas.drawRect(x, layout.getLineTop(line), x + 2 * metrics.density, layout.getLineBottom(line), textPaint);
        }
    }
}
