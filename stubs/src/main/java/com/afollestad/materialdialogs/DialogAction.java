// Stand-in for material-dialogs 0.9's DialogAction: which of the dialog's three buttons was pressed.
package com.afollestad.materialdialogs;

public enum DialogAction {
    POSITIVE,
    NEUTRAL,
    NEGATIVE
}
