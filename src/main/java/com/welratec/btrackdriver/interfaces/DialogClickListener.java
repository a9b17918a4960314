/*
 * Callbacks a dialog raises to its host when the user saves or cancels.
 */
package com.welratec.btrackdriver.interfaces;

public interface DialogClickListener {
    void onSaveClick();

    void onCancelClick();
}
