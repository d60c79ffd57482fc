/*
 * Dialog body with a single edit field that is prefilled with the given text; the caller reads the
 * edited value back through getContentDescriptionEditText.
 */
package app.overlay;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.bradero.connext.common.view.FFTMEditText;

import app.ui.binding.DialogEditContentDescriptionBinding;

public class ContentDescriptionView extends LinearLayout
{
    private DialogEditContentDescriptionBinding binding;

    public DialogEditContentDescriptionBinding getBinding ()
    {
        return binding;
    }

    public ContentDescriptionView (Context context, String title)
    {
        super(context);
        // Must run before setText, since etContentDescription only exists after the binding is
        // inflated.
        inflateBinding(context);

        binding.etContentDescription.setText(title);
    }

    private void inflateBinding (Context context)
    {
        // init the views
        binding = DialogEditContentDescriptionBinding.inflate(LayoutInflater.from(context), this, true);
    }

    public FFTMEditText getContentDescriptionEditText ()
    {
        return binding.etContentDescription;
    }
}
