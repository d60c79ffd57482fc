package com.bradero.connext.app.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.BitmapDrawable;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;

import com.bradero.connext.app.model.event.FFTMimeActionEvent;
import com.bradero.connext.common.view.FFTMEditText;

import org.greenrobot.eventbus.EventBus;

import logging.Logger;

/**
 * An input field with an icon in front, set up in a chain: setHint, setFieldIndex, setFieldType,
 * setColor and, on the last field of a form, finishSetup. The keyboard action of the field is
 * posted as an FFTMimeActionEvent: NEXT on every field, GO on the last one.
 */
public class FFTMSimpleFieldView extends LinearLayout
{
    public enum FieldType
    {
        EMAIL,
        PASSWORD
    }

    private final ImageView iconView;
    private final FFTMEditText editText;
    private String hint = null;
    private int fieldIndex = 0;

    public FFTMSimpleFieldView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);

        iconView = new ImageView(context);
        iconView.setVisibility(GONE);
        addView(iconView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        editText = new FFTMEditText(context, null);
        editText.setSingleLine(true);
        editText.setOnEditorActionListener(this::onEditorAction);
        addView(editText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
    }

    public FFTMSimpleFieldView setHint(String hint)
    {
        this.hint = hint;
        editText.setHint(hint);
        return this;
    }

    public FFTMSimpleFieldView setFieldIndex(int index)
    {
        this.fieldIndex = index;
        setImeAction(EditorInfo.IME_ACTION_NEXT);
        return this;
    }

    public FFTMSimpleFieldView setFieldType(FieldType type)
    {
        if (type == FieldType.PASSWORD)
        {
            editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }
        else
        {
            editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        }
        return this;
    }

    /**
     * Colors the text and the underline of the field.
     */
    public FFTMSimpleFieldView setColor(int colorResId)
    {
        int color = ContextCompat.getColor(getContext(), colorResId);
        editText.setTextColor(color);
        ViewCompat.setBackgroundTintList(editText, ColorStateList.valueOf(color));
        return this;
    }

    /**
     * Marks the last field of the form: its keyboard action is GO.
     */
    public void finishSetup()
    {
        setImeAction(EditorInfo.IME_ACTION_GO);
    }

    private void setImeAction(int action)
    {
        editText.setImeOptions((editText.getImeOptions() & ~EditorInfo.IME_MASK_ACTION) | action);
    }

    private boolean onEditorAction(TextView view, int actionId, KeyEvent event)
    {
        Logger.debug("Keyboard action %d on field %d", actionId, fieldIndex);
        Activity activity = getContext() instanceof Activity ? (Activity) getContext() : null;
        EventBus.getDefault().post(new FFTMimeActionEvent(this, actionId, activity, hint, getFieldValue()));
        // NEXT still moves the focus to the next field.
        return actionId != EditorInfo.IME_ACTION_NEXT;
    }

    public void setFieldIcon(BitmapDrawable icon, boolean visible)
    {
        iconView.setImageDrawable(icon);
        iconView.setVisibility(visible ? VISIBLE : GONE);
    }

    public String getFieldValue()
    {
        return editText.getStringValue();
    }

    public String getStringValue()
    {
        return getFieldValue();
    }

    public void setFieldValue(String value)
    {
        editText.setText(value);
    }

    /**
     * Empties the field; with requestFocus the field takes the focus.
     */
    public void clearField(boolean requestFocus)
    {
        editText.setText(null);
        if (requestFocus)
        {
            editText.requestFocus();
        }
    }

    /**
     * A field is valid when it holds more than blanks. With showError an invalid field shows its
     * hint as the error.
     */
    public boolean validate(boolean showError)
    {
        boolean valid = getFieldValue().trim().length() > 0;
        if (!valid && showError)
        {
            editText.setError(hint);
        }
        return valid;
    }

    public FFTMEditText getEditText()
    {
        return editText;
    }

    @Override
    public void setEnabled(boolean enabled)
    {
        super.setEnabled(enabled);
        editText.setEnabled(enabled);
        iconView.setEnabled(enabled);
    }
}
