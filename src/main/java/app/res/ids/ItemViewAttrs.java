/*
 * Gives names to the DrawItemView styleable array and its attribute indexes: pass attributes to
 * obtainStyledAttributes, then read the returned TypedArray at each index constant.
 */
package app.res.ids;

import com.fujifilmusa.medical.connext.R;

/**
 * Styleable ids of DrawItemView's attributes (declare-styleable DrawItemView).
 */
public abstract class ItemViewAttrs
{
    public static final int[] attributes = R.styleable.DrawItemView;
    public static final int showHandles = R.styleable.DrawItemView_showHandles;
    public static final int showBorder = R.styleable.DrawItemView_showBorder;
    public static final int selectOnTouch = R.styleable.DrawItemView_selectOnTouch;
    public static final int borderColor = R.styleable.DrawItemView_borderColor;
    public static final int borderAlpha = R.styleable.DrawItemView_borderAlpha;
}
