/*
 * Dialog body with a don't-show-again checkbox. Every change of the box is written straight to
 * secure storage as the biometric-auth-disabled flag, so closing the dialog needs no separate save
 * step.
 */
package app.overlay;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import app.auth.SecureStorage;
import logging.Logger;
import app.ui.binding.DialogFingerprintRegisterBinding;

public class FingerprintSkipView extends LinearLayout
{
    private DialogFingerprintRegisterBinding binding;

    public DialogFingerprintRegisterBinding getBinding ()
    {
        return binding;
    }

    public FingerprintSkipView (Context context)
    {
        super(context);
        inflateBinding(context);
    }

    private void inflateBinding (Context context)
    {
        // init the views
        binding = DialogFingerprintRegisterBinding.inflate(LayoutInflater.from(context), this, true);
        // The listener is registered right after inflation, so every later state change reaches
        // storage, whether it comes from the user or from setChecked.
        binding.cbNoShowAgain.setOnCheckedChangeListener(this::onSkipFingerprintChanged);
    }

    public void onSkipFingerprintChanged (CompoundButton buttonView, boolean isChecked)
    {
        Logger.debug("Setting should skip fingerprint auth: %s", isChecked ? "YES" : "NO");
        SecureStorage.setBiometricAuthDisabled(getContext(), isChecked);
    }
}
