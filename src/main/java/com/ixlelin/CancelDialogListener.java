/*
 * Runs the confirmed cancellation: it closes the order sheet, shows a loading dialog stored in the
 * fragment's progressDialog, and starts the delete through cancelCommande.
 */
package com.ixlelin;

import android.content.DialogInterface;
import shared.tools.common.DialogUtils;

class CancelDialogListener implements DialogInterface.OnClickListener{

    final CancelClickListener clickListener;

    CancelDialogListener(CancelClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        clickListener.fragment.bottomSheetDialog.dismiss();
        // progressDialog must be set before cancelCommande, whose success and failure callbacks
        // dismiss it.
        clickListener.fragment.progressDialog = DialogUtils.makeTransparentLoadingDialog(clickListener.fragment.getContext(), "Annulation en cours...");
        clickListener.fragment.progressDialog.show();
        clickListener.fragment.cancelCommande(clickListener.commande.getId());
    }
}
