/*
 * Adds a clear button to the app's edit text, drawn as the end compound drawable. A text watcher
 * re-checks after every edit whether the button should show. onTouchEvent takes over any touch
 * that lands in the button's strip while the button shows, so the field itself never sees it. On
 * release it empties the text and notifies the optional Listener.
 */
package com.bradero.connext.common.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.fujifilmusa.medical.connext.R;
import com.joanzapata.iconify.IconDrawable;
import com.joanzapata.iconify.fonts.FontAwesomeIcons;

/**
 * Edit text with a clear button at its end, shown while it has text. Tapping the button empties
 * the field and tells the listener.
 */
public class ClearableEditText extends FFTMEditText
{
    public interface Listener
    {
        void didClearText();
    }

    private final Drawable clearIcon;
    private Listener listener = null;

    public ClearableEditText(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        clearIcon = new IconDrawable(context, FontAwesomeIcons.fa_times_circle).colorRes(R.color.fftmLightGray).sizeDp(18);
        // setCompoundDrawablesRelative draws each drawable with the bounds already set on it, so
        // without these intrinsic bounds the icon would be zero-sized.
        clearIcon.setBounds(0, 0, clearIcon.getIntrinsicWidth(), clearIcon.getIntrinsicHeight());

        addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
            }

            @Override
            public void afterTextChanged(Editable s)
            {
                updateClearIcon();
            }
        });
        // The watcher only reacts to later edits, so this call sets the icon for any text the
        // field already holds when it is built.
        updateClearIcon();
    }

    public void setListener(Listener listener)
    {
        this.listener = listener;
    }

    private void updateClearIcon()
    {
        // The relative drawables come back as start, top, end, bottom, and only the end slot is
        // swapped, so other drawables set on the field are kept.
        Drawable[] drawables = getCompoundDrawablesRelative();
        setCompoundDrawablesRelative(drawables[0], drawables[1], hasText() ? clearIcon : null, drawables[3]);
    }

    /**
     * A touch ending on the clear button clears the text instead of reaching the field.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // With no text the icon is hidden, and a disabled field must not clear, so both cases fall
        // through to normal touch handling.
        if (hasText() && isEnabled() && isOnClearIcon(event))
        {
            if (event.getAction() == MotionEvent.ACTION_UP)
            {
                setText(null);
                if (listener != null)
                {
                    listener.didClearText();
                }
            }
            // Consuming the DOWN and MOVE events too keeps the gesture on this view until UP, and
            // the field neither takes focus nor moves its cursor.
            return true;
        }
        return super.onTouchEvent(event);
    }

    private boolean isOnClearIcon(MotionEvent event)
    {
        // The strip is measured from the right edge and only x is tested, so a touch at any height
        // counts. For example, width 400, right padding 16 and icon 54 give iconStart 330, so a
        // touch at x 340 clears the text.
        int iconStart = getWidth() - getPaddingRight() - clearIcon.getBounds().width();
        return event.getX() >= iconStart;
    }
}
