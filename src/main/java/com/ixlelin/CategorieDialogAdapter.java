/*
 * Binds each category's name into a card shown inside a dialog; tapping a card dismisses the
 * dialog and opens MainProduitCategorie with that name as the "categorie" extra.
 */
package com.ixlelin;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import androidx.appcompat.app.AlertDialog;

import com.firebase.ui.firestore.FirestoreRecyclerAdapter;
import com.ixlelin.holder.CardViewHolder;
import com.ixlelin.model.Categorie;

class CategorieDialogAdapter extends FirestoreRecyclerAdapter<Categorie, CardViewHolder> {
    /**
     * Both fields are read in every bind and view creation, so they must be set before the adapter
     * is given to a list.
     */
    AlertDialog dialog;
    HomeFragment homeFragment;

    @Override
    protected void onBindViewHolder(CardViewHolder viewHolder, int i, Categorie categorie) {
        viewHolder.nomText.setText(categorie.getNom());
        viewHolder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                Intent intent = new Intent(homeFragment.getContext(), MainProduitCategorie.class);
                intent.putExtra("categorie", categorie.getNom());
                homeFragment.startActivity(intent);
            }
        });
        homeFragment.mainLayout.setVisibility(View.GONE);
    }

    @Override
    public CardViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Inflates with the fragment's inflater without attaching to the parent, because
        // RecyclerView adds the row view itself.
        View view = homeFragment.getLayoutInflater()
                .inflate(R.layout.ligne_categorie_main, viewGroup, false);
        return new CardViewHolder(view);
    }

    protected CategorieDialogAdapter() {
        super(null);
    }
}
