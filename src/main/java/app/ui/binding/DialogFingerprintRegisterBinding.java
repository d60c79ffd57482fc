/*
 * Binds the fingerprint-register dialog layout. bind looks up a do-not-show-again checkbox and two
 * text views by id under the root LinearLayout, and that root also serves as dialogContent.
 * inflate builds the tree and hands its top view to bind. bind throws if any of the three children
 * is absent.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.bradero.connext.common.view.FFTMTextView;
import com.fujifilmusa.medical.connext.R;

public final class DialogFingerprintRegisterBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final CheckBox cbNoShowAgain;

  /**
   * Same object as the private root view; bind casts it from the root rather than finding it by
   * id.
   */
  @NonNull
  public final LinearLayout dialogContent;

  @NonNull
  public final FFTMTextView tvLoginMessage;

  @NonNull
  public final FFTMTextView tvLoginTitle;

  private DialogFingerprintRegisterBinding(@NonNull LinearLayout rootView,
      @NonNull CheckBox cbNoShowAgain, @NonNull LinearLayout dialogContent,
      @NonNull FFTMTextView tvLoginMessage, @NonNull FFTMTextView tvLoginTitle) {
    this.rootView = rootView;
    this.cbNoShowAgain = cbNoShowAgain;
    this.dialogContent = dialogContent;
    this.tvLoginMessage = tvLoginMessage;
    this.tvLoginTitle = tvLoginTitle;
  }

  @NonNull
  public static DialogFingerprintRegisterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so that the returned view is the dialog's own LinearLayout, not the
    // parent.
    View root = inflater.inflate(R.layout.dialog_fingerprint_register, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogFingerprintRegisterBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id for the error below.
    int id;
    missingId: {
      id = R.id.cbNoShowAgain;
      CheckBox cbNoShowAgain = ViewBindings.findChildViewById(rootView, id);
      if (cbNoShowAgain == null) {
        break missingId;
      }

      // Cast before the message and title lookups. Because the cast does not set id, a later
      // failure still reports the child that was missing.
      LinearLayout dialogContent = (LinearLayout) rootView;

      id = R.id.tvLoginMessage;
      FFTMTextView tvLoginMessage = ViewBindings.findChildViewById(rootView, id);
      if (tvLoginMessage == null) {
        break missingId;
      }

      id = R.id.tvLoginTitle;
      FFTMTextView tvLoginTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvLoginTitle == null) {
        break missingId;
      }

      return new DialogFingerprintRegisterBinding((LinearLayout) rootView, cbNoShowAgain,
          dialogContent, tvLoginMessage, tvLoginTitle);
    }
    // The message names the first absent view in the order cbNoShowAgain, tvLoginMessage,
    // tvLoginTitle.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
