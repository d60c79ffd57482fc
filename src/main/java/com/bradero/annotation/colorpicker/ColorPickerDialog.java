/*
 * Builds a fresh AlertDialog on each show from the fixed palette, with each swatch a circle
 * drawable as the background of a plain View, in rows of a vertical LinearLayout. The setters
 * chain and affect only later calls to show. A tap reports the swatch index and its color, with
 * the slider's alpha when enabled, then dismisses the dialog. Both the cancel button and
 * cancelling the dialog report onCancel, so a listener has to be set before show.
 */
package com.bradero.annotation.colorpicker;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import androidx.appcompat.app.AlertDialog;
import androidx.core.graphics.ColorUtils;

import com.fujifilmusa.medical.connext.R;

/**
 * A dialog of color swatches in rows of {@link #setColumns(int)}; with alpha enabled a slider
 * under them (starting opaque) sets the opacity of the picked color.
 */
public class ColorPickerDialog {

    public interface OnColorSelectedListener {

        /**
         * @param selectedId the index of the picked swatch
         */
        void onColorSelected(int selectedId, int color);

        void onCancel();
    }

    /**
     * Palette in swatch order; a swatch's position here is the selectedId passed to the listener.
     */
    private static final int[] COLORS = {
            0xFFF84C44, 0xFFFF9800, 0xFFFFEB3B, 0xFF4CAF50, 0xFF2196F3,
            0xFF9C27B0, 0xFFE91E63, 0xFF795548, 0xFF9E9E9E, 0xFF00BCD4,
            Color.BLACK, Color.DKGRAY, Color.LTGRAY, Color.WHITE, 0xFF3F51B5
    };

    private final Context context;
    private int color;
    private int columns = 5;
    private boolean alphaEnabled;
    private OnColorSelectedListener listener;

    public ColorPickerDialog(Context context) {
        this.context = context;
    }

    /**
     * The color shown as chosen; its swatch gets a ring.
     */
    public ColorPickerDialog setColor(int color) {
        this.color = color;
        return this;
    }

    /**
     * Must be positive, since show starts a row whenever i % columns is 0 and zero throws
     * ArithmeticException; with the 15 colors, 5 gives three full rows and 4 gives four rows, the
     * last holding three.
     */
    public ColorPickerDialog setColumns(int columns) {
        this.columns = columns;
        return this;
    }

    public ColorPickerDialog setAlphaEnabled(boolean alphaEnabled) {
        this.alphaEnabled = alphaEnabled;
        return this;
    }

    public ColorPickerDialog setOnColorSelectedListener(OnColorSelectedListener listener) {
        this.listener = listener;
        return this;
    }

    public void show() {
        // Sizes are in dp scaled to pixels: at density 2 a swatch is 80 px with an 8 px margin and
        // 32 px padding.
        final float density = context.getResources().getDisplayMetrics().density;
        final int swatchSize = Math.round(40 * density);
        final int margin = Math.round(4 * density);
        final LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setPadding(4 * margin, 4 * margin, 4 * margin, 0);

        final SeekBar alphaBar = new SeekBar(context);
        alphaBar.setMax(255);
        // The slider starts at 255, so an untouched slider yields fully opaque colors.
        alphaBar.setProgress(255);

        final AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(R.string.annotation_color)
                .setView(content)
                .setNegativeButton(android.R.string.cancel, (d, which) -> listener.onCancel())
                .setOnCancelListener(d -> listener.onCancel())
                .create();

        // The first pass (i = 0) always creates a row, so row is set before any swatch is added.
        LinearLayout row = null;
        for (int i = 0; i < COLORS.length; i++) {
            if (i % columns == 0) {
                row = new LinearLayout(context);
                content.addView(row);
            }
            final int index = i;
            final GradientDrawable swatch = new GradientDrawable();
            swatch.setShape(GradientDrawable.OVAL);
            swatch.setColor(COLORS[i]);
            swatch.setStroke(Math.round(density), Color.GRAY);
            // With alpha enabled the chosen color is made opaque before comparing, so a
            // half-transparent red still rings the red swatch.
            if (COLORS[i] == (alphaEnabled ? ColorUtils.setAlphaComponent(color, 255) : color)) {
                swatch.setStroke(Math.round(3 * density), Color.DKGRAY);
            }
            final View view = new View(context);
            view.setBackground(swatch);
            view.setOnClickListener(v -> {
                final int picked = alphaEnabled ? ColorUtils.setAlphaComponent(COLORS[index], alphaBar.getProgress()) : COLORS[index];
                listener.onColorSelected(index, picked);
                dialog.dismiss();
            });
            final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(swatchSize, swatchSize);
            params.setMargins(margin, margin, margin, margin);
            row.addView(view, params);
        }
        if (alphaEnabled) {
            // Added after all rows so the slider sits under the swatches.
            content.addView(alphaBar);
        }
        dialog.show();
    }
}
