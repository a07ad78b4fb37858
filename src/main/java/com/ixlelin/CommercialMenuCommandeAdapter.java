/*
 * Alternative adapter for order rows. It inflates and binds rows through its activity's
 * bindCommande, then after each bind sums prix × quantite over all loaded items into
 * activity.total and prints "TOTAL " plus the formatted sum in activity.totalText. The activity
 * field must be set before any row is created or bound.
 */
package com.ixlelin;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.firebase.ui.firestore.FirestoreRecyclerAdapter;
import com.firebase.ui.firestore.FirestoreRecyclerOptions;
import com.ixlelin.model.Commande;
import com.ixlelin.holder.CommandeViewHolder;
import shared.tools.common.PriceUtils;

class CommercialMenuCommandeAdapter extends FirestoreRecyclerAdapter<Commande, CommandeViewHolder> {
   /**
    * Supplies the inflater, bindCommande, the total field and the totalText label. It is
    * dereferenced in every callback.
    */
   CommercialMenuCommande activity;

   @Override
   public CommandeViewHolder onCreateViewHolder (ViewGroup parent, int viewType) {
      View view = this.activity.getLayoutInflater().inflate(R.layout.ligne_commande, parent, false);
      return new CommandeViewHolder(view);
   }

   @Override
   protected void onBindViewHolder (CommandeViewHolder holder, int position, Commande commande) {
      CommercialMenuCommande menu = this.activity;
      menu.bindCommande(holder, commande);
      CommercialMenuCommande totalOwner = this.activity;
      // Each bind sums every row's prix × quantite into the activity's total, so 2000 × 3 adds 6000.
      // The label then shows the new sum.
      long amount = 0;
      // The sum covers getItemCount() items, so it reflects every loaded row, not only visible
      // ones.
      for (int i = 0; i < getItemCount(); i++) amount += (long) getItem(i).getPrix() * getItem(i).getQuantite();
      totalOwner.total = amount;
      CommercialMenuCommande labelOwner = this.activity;
      TextView totalView = labelOwner.totalText;

      StringBuilder builder = new StringBuilder();
      CommercialMenuCommande current = this.activity;
      Long currentTotal = Long.valueOf(current.total);
      String formattedTotal = PriceUtils.formatPrice(currentTotal);
      // With a sum of 6000 the label is "TOTAL " followed by formatPrice(6000).
      String label = builder.append("TOTAL ").append(formattedTotal).toString();
      totalView.setText(label);
   }

   protected CommercialMenuCommandeAdapter() {
      super((FirestoreRecyclerOptions)null);
   }
}
