// Stand-in for material-dialogs 0.9 (com.afollestad.materialdialogs.DialogAction): the three
// action buttons of a MaterialDialog.
package com.afollestad.materialdialogs;

public enum DialogAction {
    POSITIVE,
    NEUTRAL,
    NEGATIVE
}
