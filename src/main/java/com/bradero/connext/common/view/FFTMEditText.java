/*
 * Text field that keeps the soft keyboard from switching to full-screen extract mode, which
 * otherwise appears in landscape. It also offers accessors for its text that cope with null: a
 * length of 0, an empty string, or null.
 */
package com.bradero.connext.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;

import androidx.appcompat.widget.AppCompatEditText;

public class FFTMEditText extends AppCompatEditText
{
	public FFTMEditText(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		configureIme();
	}

	private void configureIme()
	{
		// The flags are ORed in, so IME options already set from the layout are kept.
		int imeOptions = this.getImeOptions() | EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_FLAG_NO_FULLSCREEN;
		this.setImeOptions(imeOptions);
	}

	public boolean hasText()
	{
		return getStringLength() > 0;
	}

	public int getStringLength()
	{
		if(this.getText() == null)
		{
			return 0;
		}
		else
		{
			return this.getText().length();
		}
	}

	public String getStringValue()
	{
		if(this.getText() == null)
		{
			return "";
		}
		else
		{
			return this.getText().toString();
		}
	}

	public String getStringValueNullable()
	{
		if(this.getText() == null)
		{
			return null;
		}
		else
		{
			return this.getText().toString();
		}
	}

	@Override
	public boolean performClick()
	{
		return super.performClick();
	}
}
