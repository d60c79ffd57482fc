package biometric;

/**
 * Receives the organisation picked in DialogFactory's organisation dialogs: an Organization or an
 * OrganizationRealm, depending on the dialog, or null when the position was past the list.
 */
public interface BiometricDialogs {

    void onOrganizationSelected(Object organization);
}
