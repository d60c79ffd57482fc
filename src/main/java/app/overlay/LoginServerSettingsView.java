/*
 * Server settings dialog. It fills the address, port, HTTPS and option checkboxes from the passed
 * values and keeps a preview label of the full server URL in step with the HTTPS box and both text
 * fields. The caller reads the results through getters when the dialog is confirmed. Turning the
 * biometric box on is checked against the hosting LoginActivity's biometric helper; it is undone,
 * with an error shown, when that helper is missing or reports no availability. Biometric controls
 * appear only if the device reports support, and hideExtras and setServerFieldsVisible hide whole
 * sections.
 */
package app.overlay;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.bradero.connext.app.LoginActivity;
import com.fujifilmusa.medical.connext.R;

import app.auth.BiometricAuthenticator;
import app.auth.EmptyCheck;
import app.ui.binding.DialogSettingsBinding;
import app.util.StringUtils;

public class LoginServerSettingsView extends LinearLayout
{
    private DialogSettingsBinding binding;
    /**
     * Set only when the context is a LoginActivity; otherwise onBiometricToggled accepts a check
     * without validating it.
     */
    private LoginActivity loginActivity = null;

    public DialogSettingsBinding getBinding ()
    {
        return binding;
    }

    public LoginServerSettingsView (Context context, String urlTemp, String portTemp, boolean httpsTemp, boolean optionD, boolean optionB, boolean biometric, boolean optionE, int searchLimit)
    {
        super(context);
        // inflateBinding already registers the biometric listener, so setChecked(biometric) below
        // runs onBiometricToggled, and a true starting value is validated just as a user tap would
        // be.
        inflateBinding(context);

        if (context instanceof LoginActivity)
            this.loginActivity = (LoginActivity) context;

        binding.etServerAddress.setText(urlTemp);
        binding.etServerPort.setText(portTemp);
        binding.cbUseHTTPS.setChecked(httpsTemp);
        // The preview is computed once here because the HTTPS and text listeners are registered
        // only further down, so the setText and setChecked calls above do not refresh it.
        binding.tvFullServerName.setText(getFullServerNameFromDialog());
        binding.cbAddImageOverlay.setChecked(optionD);
        binding.cbAllowPhotoLibrary.setChecked(optionB);
        binding.cbAllowBiometricAuthentication.setChecked(biometric);
        binding.cbUseEncounterWorkflow.setChecked(optionE);

        binding.cbUseHTTPS.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged (CompoundButton compoundButton, boolean b)
            {
                binding.tvFullServerName.setText(getFullServerNameFromDialog());
            }
        });

        // Both text fields share one watcher; only onTextChanged does any work, rebuilding the
        // preview on every keystroke.
        TextWatcher serverWatcher = new TextWatcher()
        {
            @Override
            public void beforeTextChanged (CharSequence charSequence, int i, int i1, int i2)
            {
            }

            @Override
            public void onTextChanged (CharSequence charSequence, int i, int i1, int i2)
            {
                binding.tvFullServerName.setText(getFullServerNameFromDialog());
            }

            @Override
            public void afterTextChanged (Editable editable)
            {
            }
        };

        // listen to changes on this
        binding.etServerAddress.addTextChangedListener(serverWatcher);
        binding.etServerPort.addTextChangedListener(serverWatcher);

        // show biometric option only if biometric authentication is available
        boolean showBiometric = BiometricAuthenticator.isBiometricAvailable(context);
        binding.tvSecuritySettingsHeading.setVisibility((showBiometric ? View.VISIBLE : View.GONE));
        binding.cbAllowBiometricAuthentication.setVisibility((showBiometric ? View.VISIBLE : View.GONE));
    }

    private void inflateBinding (Context context)
    {
        // init the views
        binding = DialogSettingsBinding.inflate(LayoutInflater.from(context), this, true);
        binding.cbAllowBiometricAuthentication.setOnCheckedChangeListener(this::onBiometricToggled);
    }

    private String getFullServerNameFromDialog ()
    {
        boolean isHttpsChecked = binding.cbUseHTTPS.isChecked();
        String server = binding.etServerAddress.getStringValue();
        String port = binding.etServerPort.getStringValue();

        String protocol = isHttpsChecked ? "https://" : "http://";
        String defaultServer = "server-address";
        String defaultPort = "8080";

        String fullServerName = protocol + (EmptyCheck.isEmptyString(server) ? defaultServer : server) + ":" + (EmptyCheck.isEmptyString(port) ? defaultPort : port);
        return fullServerName;
    }

    /**
     * Only switching the box on is validated; switching it off is accepted as is. Resetting the
     * box to false calls this method again with isChecked false, which does nothing, so there is
     * no loop.
     */
    public void onBiometricToggled (CompoundButton buttonView, boolean isChecked)
    {
        if (isChecked)
        {
            if (loginActivity != null)
            {
                BiometricAuthenticator biometricAuth = loginActivity.getBiometricHelper();
                if (biometricAuth == null)
                {
                    buttonView.setChecked(false);
                    // If the helper is missing and the device still reports support, a generic
                    // init-failure message is shown; otherwise the box is just cleared without a
                    // message.
                    if (BiometricAuthenticator.isBiometricAvailable(getContext()))
                    {
                        binding.tvBiometricErrorMessage.setVisibility(View.VISIBLE);
                        binding.tvBiometricErrorMessage.setText(StringUtils.getString(R.string.failed_to_initialize_biometric_authentication));
                    }
                }
                else if (!biometricAuth.checkAvailability())
                {
                    buttonView.setChecked(false);
                    binding.tvBiometricErrorMessage.setVisibility(View.VISIBLE);
                    binding.tvBiometricErrorMessage.setText(biometricAuth.getErrorMessage());
                }
            }
        }
    }

    /**
     * Hides the security heading, the biometric box and any biometric error; the server fields and
     * option boxes are left as they are.
     */
    public void hideExtras ()
    {
        binding.tvSecuritySettingsHeading.setVisibility(View.GONE);
        binding.cbAllowBiometricAuthentication.setVisibility(View.GONE);
        binding.tvBiometricErrorMessage.setVisibility(View.GONE);
    }

    public boolean isOptionBChecked ()
    {
        return binding.cbAllowPhotoLibrary.isChecked();
    }

    public boolean isBiometricChecked ()
    {
        return binding.cbAllowBiometricAuthentication.isChecked();
    }

    public String getServerAddress ()
    {
        // Trimmed here, whereas the URL preview uses the untrimmed text.
        return binding.etServerAddress.getStringValue().trim();
    }

    public String getServerPort ()
    {
        return binding.etServerPort.getStringValue().trim();
    }

    public int getWorklistSearchLimit ()
    {
        return -1;
    }

    public boolean isOptionDChecked ()
    {
        return binding.cbAddImageOverlay.isChecked();
    }

    public boolean isSslEnabled ()
    {
        return binding.cbUseHTTPS.isChecked();
    }

    /**
     * Shows or hides the whole server block together with the URL preview; the option checkboxes
     * are not affected.
     */
    public void setServerFieldsVisible (boolean isVisible)
    {
        binding.tvServerAddressLabel.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        binding.etServerAddress.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        binding.tvServerPortLabel.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        binding.etServerPort.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        binding.tvServerInformationTitle.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        binding.cbUseHTTPS.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        binding.tvFullServerName.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    public boolean isOptionEChecked ()
    {
        return binding.cbUseEncounterWorkflow.isChecked();
    }
}
