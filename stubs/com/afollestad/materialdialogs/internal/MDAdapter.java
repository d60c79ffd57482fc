// Stand-in for material-dialogs 0.9 (com.afollestad.materialdialogs.internal.MDAdapter): a list
// adapter given to MaterialDialog.Builder.adapter() that implements this is handed the dialog
// that shows it, so its item clicks can report the dialog.
package com.afollestad.materialdialogs.internal;

import com.afollestad.materialdialogs.MaterialDialog;

public interface MDAdapter {

    void setDialog(MaterialDialog dialog);
}
