/*
 * Title bar with a caption and a scan button that stays hidden until showScanButton is called.
 * Once shown, a tap is passed to the optional listener as a launch-barcode-scan action. The
 * listener is held only through a weak reference, so a tap does nothing when no listener was given
 * or when it has already been collected.
 */
package app.overlay;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import java.lang.ref.WeakReference;

import app.auth.AppUtils;
import app.config.AppConstants;
import app.listener.BarcodeScanListener;
import app.ui.binding.TitleBarEnhancedBinding;

public class BarcodeScanButtonView extends LinearLayout
{
    private TitleBarEnhancedBinding binding;
    /**
     * Stays null when the constructor gets no listener; getButtonTappedListener treats that the
     * same as a cleared reference.
     */
    private WeakReference buttonListener;

    public BarcodeScanButtonView (Activity context, String title)
    {
        this(context, title, null);
    }

    public TitleBarEnhancedBinding getBinding ()
    {
        return binding;
    }

    public BarcodeScanButtonView (Activity context, String title, BarcodeScanListener listener)
    {
        super(context);
        // Inflation must come first, because titleText below only exists once the binding has been
        // created.
        inflateBinding(context);

        if (listener != null)
            this.buttonListener = new WeakReference(listener);
        binding.titleText.setText(title);
    }

    private void inflateBinding (Context context)
    {
        // init the views
        binding = TitleBarEnhancedBinding.inflate(LayoutInflater.from(context), this, true);
        binding.buttonLayout.setVisibility(View.GONE);
    }

    public void showScanButton ()
    {
        binding.buttonLayout.setVisibility(View.VISIBLE);
        binding.scanBarcodeButton.setVisibility(View.VISIBLE);
        // The click handler is attached here rather than during inflation, so the button does
        // nothing until this method runs; calling it again replaces the handler.
        binding.scanBarcodeButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick (View view)
            {
                AppUtils.ifNotNull(getButtonTappedListener(), (listener) ->
                {
                    listener.handleAction(AppConstants.EncounterAction.ACTION_LAUNCH_BARCODE_SCAN);
                });
            }
        });
    }

    public BarcodeScanListener getButtonTappedListener ()
    {
        if (this.buttonListener != null && this.buttonListener.get() != null)
        {
            return (BarcodeScanListener) buttonListener.get();
        }
        return null;
    }
}
