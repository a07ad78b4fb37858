/*
 * Handles the cancel button of an order sheet: while the order has no delivery value a
 * confirmation dialog opens, otherwise only a toast appears. The fragment and order are kept so
 * CancelDialogListener can reach them.
 */
package com.ixlelin;

import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.ixlelin.model.Commande;

class CancelClickListener implements View.OnClickListener{
    final MainCommande fragment;
    final Commande commande;
    CancelClickListener(MainCommande context, Commande commande){
        this.fragment = context;
        this.commande = commande;
    }

    @Override
    public void onClick(View view){
        // CHECK COMMANDE DELIVERY
        if(commande.getDelivery() == null){
            // DIALOG
            AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getContext());
            builder.setMessage("Etes vous sur de vouloir annuler cette commande ?");
            // Passing null for "Non" just closes the dialog with nothing done.
            builder.setNegativeButton("Non", null);
            builder.setPositiveButton("Annuler", new CancelDialogListener(this));
            builder.show();
        }else{
            Toast.makeText(fragment.getContext(), "Impossible une fois la livraison lancée...", Toast.LENGTH_SHORT).show();
        }
    }
}
