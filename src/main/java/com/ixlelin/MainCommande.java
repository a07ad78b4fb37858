/*
 * Lists the signed-in user's orders from Firestore and lets them view, edit or cancel each one.
 * onCreateView builds the query through loadCommandes, whose adapter binds each top-level order
 * either as a single product line or as a basket whose child lines open in a bottom sheet. Tapping
 * a single line opens a detail sheet; from there editing copies the order into this fragment's
 * fields, which the quantity buttons and the date then time pickers change and saveCommande writes
 * back. bottomSheetDialog and progressDialog are shared with the cancel listeners, so each sheet
 * or loading dialog must be assigned before the code that dismisses it runs.
 */
package com.ixlelin;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.bumptech.glide.Glide;

import com.firebase.ui.firestore.FirestoreRecyclerAdapter;
import com.firebase.ui.firestore.FirestoreRecyclerOptions;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QuerySnapshot;
import com.ixlelin.holder.CommandeViewHolder;
import com.ixlelin.model.Commande;
import com.ixlelin.util.AppState;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import shared.tools.common.DateUtils;
import shared.tools.common.DialogUtils;

/**
 * Acts as its own date listener so the picker opened by showDatePicker calls onDateSet.
 */
public class MainCommande extends Fragment implements DatePickerDialog.OnDateSetListener {

    private RecyclerView recyclerView, multiRecyclerView;
    private TextView dateLivraisonView;
    private FirebaseFirestore firestore;
    private FirebaseAuth auth;
    /**
     * Working copy of the order being edited: showEditDialog fills these from the order, the
     * buttons and pickers change them, and saveCommande sends them.
     */
    private String heure, date, clientNumber, lieux, clientName;
    private Integer quantite;
    private View rootView;
    /**
     * The sheet currently shown; showCommandeDetail and showMultiSheet each replace it, and it is
     * left package-visible because CancelDialogListener reads and dismisses it.
     */
    BottomSheetDialog bottomSheetDialog;
    /**
     * Loading dialog set just before each update or delete and dismissed by their success or
     * failure callbacks.
     */
    AlertDialog progressDialog;
    // A failed update or delete closes progressDialog and shows the error.
    private final OnFailureListener saveFailureListener = new OnFailureListener() {
        // Shared by saveCommande and cancelCommande, so it dismisses whichever loading dialog is
        // current in progressDialog.
        @Override
        public void onFailure(@NonNull Exception e) {
            progressDialog.dismiss();
            Toast.makeText(getContext(), "Erreur: " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    };
    /**
     * Listener from checkEmptyList, kept so onDestroyView can remove it.
     */
    private ListenerRegistration emptyListRegistration;

    /**
     * Precondition: a user is signed in, as onCreateView checks before calling this, because the
     * query filters on the current user's uid.
     */
    private void loadCommandes() {

        //RecyclerOptions
        Query query = null;
        // With a non-null code the user's orders are those where commercial_id equals their uid;
        // otherwise those where uid does.
        if (AppState.currentPersonnel.getCode() != null) {
            query = firestore.collection(AppState.currentPersonnel.getPays()).document("Commande").collection("Collection").whereEqualTo("commercial_id", auth.getCurrentUser().getUid());
        } else {
            query = firestore.collection(AppState.currentPersonnel.getPays()).document("Commande").collection("Collection").whereEqualTo("uid", auth.getCurrentUser().getUid());
        }

        // Only orders with a null parent are listed; child lines of a basket carry the basket id
        // in parent and are loaded by loadMultiLignes.
        query = query.whereEqualTo("parent", null);

        // The empty-list check uses the same filtered query, so it agrees with what the adapter
        // shows.
        checkEmptyList(query);

        FirestoreRecyclerOptions.Builder<Commande> optionsBuilder = new FirestoreRecyclerOptions.Builder<>();
        optionsBuilder.setQuery(query, Commande.class);
        // Tying the options to the view lifecycle lets FirebaseUI stop and restart the listener
        // with the fragment's view.
        optionsBuilder.setLifecycleOwner(getViewLifecycleOwner());
        FirestoreRecyclerOptions<Commande> options = optionsBuilder.build();

        FirestoreRecyclerAdapter<Commande, CommandeViewHolder> adapter = new FirestoreRecyclerAdapter<Commande, CommandeViewHolder>(options) {
            @Override
            protected void onBindViewHolder(CommandeViewHolder holder, int position, Commande commande) {
                // A non-null nom marks a single-product order; a null nom marks a basket, which
                // shows a bag icon, no count, and opens its lines on tap.
                if (commande.getNom() != null) {
                    holder.secondIconImage.setVisibility(View.GONE);
                    bindSimpleHolder(holder, commande);
                } else {
                    holder.countText.setText("");
                    holder.secondIconImage.setVisibility(View.VISIBLE);
                    holder.secondIconImage.setImageResource(R.drawable.shopping_bag_order2);
                    bindMultiHolder(holder, commande);
                }
                // hide
                rootView.findViewById(R.id.progress_bar_bottom).setVisibility(View.GONE);
                // Once any row binds, the list is known to be non-empty, so the loading bar and
                // empty view are hidden.
                rootView.findViewById(R.id.llay_empty).setVisibility(View.GONE);
            }

            @Override
            public CommandeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View view = MainCommande.this.getLayoutInflater().inflate(R.layout.ligne_commande, parent, false);
                CommandeViewHolder holder = new CommandeViewHolder(view);
                return holder;
            }
        };


        // RECYCLERVIEW
        recyclerView.setHasFixedSize(false);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter.notifyDataSetChanged();
        recyclerView.setAdapter(adapter);
        // startListening begins the Firestore snapshot listener that feeds the adapter.
        adapter.startListening();
    }

    /**
     * Watches at most one document of the query to decide emptiness cheaply: an empty snapshot
     * shows the empty view, and every event hides the progress bar.
     */
    private void checkEmptyList(Query query) {
        emptyListRegistration = query.limit(1).addSnapshotListener(new EventListener<QuerySnapshot>() {
            @Override
            public void onEvent(@Nullable QuerySnapshot snapshots, @Nullable FirebaseFirestoreException error) {
                // On error snapshots is null, so the empty view stays as it was but the progress
                // bar still hides.
                if (snapshots != null && snapshots.isEmpty()) {
                    rootView.findViewById(R.id.llay_empty).setVisibility(View.VISIBLE);
                }
                rootView.findViewById(R.id.progress_bar_bottom).setVisibility(View.GONE);
            }
        });
    }

    /**
     * Fills the bottom sheet's list with the basket's child orders, those whose parent equals the
     * basket id, binding each as a single line.
     */
    private void loadMultiLignes(Commande commande) {

        Query query = firestore.collection(AppState.currentPersonnel.getPays()).document("Commande").collection("Collection").whereEqualTo("parent", commande.getId());

        FirestoreRecyclerOptions.Builder<Commande> optionsBuilder = new FirestoreRecyclerOptions.Builder<>();
        optionsBuilder.setQuery(query, Commande.class);
        // No lifecycle owner is set here, so listening is started below by hand and stopped when
        // the sheet is dismissed.
        FirestoreRecyclerOptions<Commande> options = optionsBuilder.build();

        FirestoreRecyclerAdapter<Commande, CommandeViewHolder> adapter = new FirestoreRecyclerAdapter<Commande, CommandeViewHolder>(options) {
            @Override
            protected void onBindViewHolder(CommandeViewHolder holder, int position, Commande commande) {
                bindSimpleHolder(holder, commande);
            }

            @Override
            public CommandeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View view = MainCommande.this.getLayoutInflater().inflate(R.layout.ligne_commande, parent, false);
                CommandeViewHolder holder = new CommandeViewHolder(view);
                return holder;
            }
        };

        multiRecyclerView.setHasFixedSize(false);
        multiRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        multiRecyclerView.setAdapter(adapter);
        multiRecyclerView.setAdapter(adapter);
        adapter.startListening();
        // Requires bottomSheetDialog to be the sheet just built by showMultiSheet; dismissing it
        // ends this adapter's Firestore listener.
        bottomSheetDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                adapter.stopListening();
            }
        });
    }

    /**
     * Must run before loadCommandes, which needs recyclerView, auth and firestore.
     */
    private void initViews() {
        recyclerView = rootView.findViewById(R.id.recyclerView);
        auth = FirebaseAuth.getInstance();
        firestore = FirebaseFirestore.getInstance();
    }

    /**
     * Opens the edit form for a single order and copies its values into the fragment fields, which
     * the form's buttons then change; saving validates them and calls saveCommande with the order
     * id.
     */
    private void showEditDialog(Commande commande) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        // This local rootView and the EditTexts named lieux, clientNumber and clientName hide the
        // fields of the same names, which is why the fields are written through MainCommande.this.
        View rootView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_commande, null);
        EditText lieux = rootView.findViewById(R.id.et_lieuxLivraison);
        EditText clientNumber = rootView.findViewById(R.id.et_phone);
        EditText clientName = rootView.findViewById(R.id.et_client);
        TextView productNom = rootView.findViewById(R.id.tv_produit);
        TextView plus = rootView.findViewById(R.id.tv_plus);
        TextView mois = rootView.findViewById(R.id.tv_mois);
        TextView quantiteView = rootView.findViewById(R.id.tv_quantite);
        TextView textPay = rootView.findViewById(R.id.tv_text);
        // Stored in a field so the time picker can show the chosen date and time in this form.
        dateLivraisonView = rootView.findViewById(R.id.tv_dateLivraison);
        CardView paiementButton = rootView.findViewById(R.id.cv_enregistrer);

        builder.setView(rootView);
        AlertDialog dialog = builder.create();

        // UPDATE COMMANDE INITIALISATION
        textPay.setText("Enrégistrer");
        productNom.setText(commande.getNom());
        clientName.setText(commande.getClient());
        // Editing starts from the order's stored values, so saving unchanged fields writes them
        // back as they were.
        quantite = commande.getQuantite();
        date = commande.getDate();
        heure = commande.getHeure();
        this.clientNumber = commande.getClient_number();
        quantiteView.setText(quantite + "");
        dateLivraisonView.setText(DateUtils.formatDate(date) + ": " + commande.getHeure());
        lieux.setText(commande.getLieux());
        clientNumber.setText(commande.getClient_number());

        // dialog
        {
            // back button
            rootView.findViewById(R.id.iv_backButton).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            // mois
            mois.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The quantity never drops below 1 here: at 1 a tap only shows a toast, so 3
                    // goes to 2, then 1, then stays.
                    if (quantite.intValue() > 1) {
                        quantite--;
                        quantiteView.setText(String.valueOf(quantite));
                    } else {
                        Toast.makeText(getContext(), "La quantite ne peut ètre inférieur à 1", Toast.LENGTH_SHORT).show();
                    }
                }
            });

            // plus
            plus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Increment has no upper bound.
                    quantite++;
                    quantiteView.setText(String.valueOf(quantite));
                }
            });

            //date
            dateLivraisonView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showDatePicker();
                }
            });

            //paiement
            paiementButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Text fields are read only when saving, while quantite, date and heure are
                    // already held in fields.
                    MainCommande.this.lieux = lieux.getText().toString();
                    MainCommande.this.clientNumber = clientNumber.getText().toString();
                    MainCommande.this.clientName = clientName.getText().toString();

                    // quantite is unboxed for this test; checks run in order and only the first
                    // failing one shows its toast.
                    if (quantite == 0) {
                        Toast.makeText(getContext(), "La quantite dois ètre supérieur à 0...", Toast.LENGTH_LONG).show();
                    } else if (TextUtils.isEmpty(MainCommande.this.clientName)) {
                        Toast.makeText(getContext(), "Veuillez renseigner le nom du client...", Toast.LENGTH_LONG).show();
                    } else if (date == null || heure == null) {
                        Toast.makeText(getContext(), "Veuillez selectionner la date et l'heure de livraison...", Toast.LENGTH_LONG).show();
                    } else if (TextUtils.isEmpty(MainCommande.this.lieux)) {
                        Toast.makeText(getContext(), "Veuillez renseigner le lieux de livraison", Toast.LENGTH_LONG).show();
                    } else if (TextUtils.isEmpty(MainCommande.this.clientNumber)) {
                        Toast.makeText(getContext(), "Veuillez renseigner votre numéro de téléphone...", Toast.LENGTH_LONG).show();
                    } else {
                        // The form closes and the loading dialog is assigned before saveCommande,
                        // whose callbacks dismiss progressDialog.
                        dialog.dismiss();
                        progressDialog = DialogUtils.makeTransparentLoadingDialog(getContext(), "Enrégistrement en cours...");
                        progressDialog.show();
                        saveCommande(commande.getId());
                    }
                }
            });
        }

        // A touch outside the form does not close it, so a stray tap does not drop the edits.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Builds a new basket sheet in bottomSheetDialog, then loads its lines; loadMultiLignes must
     * come after the sheet exists, since it registers its dismiss listener on it and uses
     * multiRecyclerView taken from it.
     */
    private void showMultiSheet(Commande commande) {
        bottomSheetDialog = new BottomSheetDialog(getContext(), R.style.BottomSheetDialogTheme);
        bottomSheetDialog.setContentView(R.layout.sheet_commande_multi);

        multiRecyclerView = bottomSheetDialog.findViewById(R.id.recyclerViewMulti);

        bottomSheetDialog.findViewById(R.id.iv_backButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bottomSheetDialog.dismiss();
            }
        });
        loadMultiLignes(commande);
        bottomSheetDialog.show();
    }

    /**
     * Basket rows show the client and delivery date; a tap opens the basket's lines rather than
     * the detail sheet.
     */
    private void bindMultiHolder(CommandeViewHolder holder, Commande commande) {
        holder.nomText.setText("Panier: " + commande.getClient());
        holder.clientText.setText("Livraison le " + DateUtils.formatDate(commande.getDate()));

        holder.clickLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showMultiSheet(commande);
            }
        });
    }

    /**
     * Used for top-level single orders and for lines inside a basket; a tap on either opens the
     * detail sheet for that order.
     */
    private void bindSimpleHolder(CommandeViewHolder holder, Commande commande) {
        holder.nomText.setText(commande.getNom());
        holder.clientText.setText("Pour: " + commande.getClient());
        holder.countText.setText(commande.getQuantite() + "");

        holder.clickLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showCommandeDetail(commande);
            }
        });
    }

    private void hookPlaceholder() {
    }

    /**
     * Shows one order in a new sheet with cancel and edit actions; the location icon appears only
     * when the order has a localisation.
     */
    private void showCommandeDetail(Commande commande) {
        bottomSheetDialog = new BottomSheetDialog(getContext(), R.style.BottomSheetDialogTheme);
        bottomSheetDialog.setContentView(R.layout.sheet_main_commande_detail);

        ImageView imageView = bottomSheetDialog.findViewById(R.id.iv_image);
        TextView nom = bottomSheetDialog.findViewById(R.id.tv_nom);
        TextView prix = bottomSheetDialog.findViewById(R.id.tv_prix);
        TextView information = bottomSheetDialog.findViewById(R.id.tv_information);

        if (commande.getLocalisation() != null) {
            bottomSheetDialog.findViewById(R.id.iv_localisation).setVisibility(View.VISIBLE);
        }
        if (commande.getDelivery() != null) {
            commande.getDelivery().booleanValue();
        }

        bottomSheetDialog.findViewById(R.id.iv_backButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bottomSheetDialog.dismiss();
            }
        });

        // ANNULER
        bottomSheetDialog.findViewById(R.id.cv_annuler).setOnClickListener(new CancelClickListener(this, commande));

        // Editing is refused only when delivery is true; null or false lets the sheet close and
        // the edit form open, unlike cancel, which refuses any non-null delivery.
        bottomSheetDialog.findViewById(R.id.cv_modifier).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (commande.getDelivery() != null && commande.getDelivery()) {
                    Toast.makeText(getContext(), "Livraison en cours...", Toast.LENGTH_SHORT).show();
                } else {
                    bottomSheetDialog.dismiss();
                    showEditDialog(commande);
                }
            }
        });

        Glide.with(getContext()).load(commande.getImage()).into(imageView);
        nom.setText("(" + commande.getQuantite() + ") " + commande.getNom());
        // Shows the total, not the unit price: prix 500 and quantite 3 give 1500 FCFA.
        prix.setText((commande.getPrix().intValue() * commande.getQuantite().intValue()) + " FCFA");
        information.setText("Lieux: " + commande.getLieux() + "\nLivraison: " + DateUtils.formatDate(commande.getDate()) + ": " + commande.getHeure());

        bottomSheetDialog.show();
    }

    /**
     * The picker opens on today's date and reports to onDateSet through this fragment.
     */
    private void showDatePicker() {
        new DatePickerDialog(getContext(), this, Calendar.getInstance().get(Calendar.YEAR), Calendar.getInstance().get(Calendar.MONTH), Calendar.getInstance().get(Calendar.DAY_OF_MONTH)).show();
    }

    /**
     * 24-hour picker starting at 12:00; the chosen time replaces heure and the preview text.
     */
    private void showTimePicker() {
        new TimePickerDialog(getContext(), new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hour, int minut) {
                // Minutes are not padded: 9:05 gives 9h5min.
                String heureTemp = hour + "h" + minut + "min";
                heure = heureTemp;
                dateLivraisonView.setText(DateUtils.formatDate(date) + ": " + heureTemp);
            }
        }, 12, 0, true).show();
    }

    /**
     * Only these six fields are written to the order document, and the write uses the id taken
     * from the order.
     */
    private void saveCommande(String id) {
        Map<String, Object> updateCommand = new HashMap<>();
        updateCommand.put("quantite", quantite);
        updateCommand.put("client_number", clientNumber);
        updateCommand.put("date", date);
        updateCommand.put("heure", heure);
        updateCommand.put("lieux", lieux);
        updateCommand.put("client", clientName);

        firestore
            .collection(AppState.currentPersonnel.getPays())
            .document("Commande")
            .collection("Collection")
            .document(id)
            .update(updateCommand)
            .addOnFailureListener(saveFailureListener)
            .addOnSuccessListener(new OnSuccessListener<Void>() {
                @Override
                public void onSuccess(Void aVoid) {
                    MainCommande.this.progressDialog.dismiss();
                    Toast.makeText(getContext(), "Enrégistrement terminée...", Toast.LENGTH_SHORT).show();
                }
            });
    }

    /**
     * Deletes the order document with the given id; package-visible so CancelDialogListener can
     * call it after setting progressDialog.
     */
    final void cancelCommande(String id) {
        firestore
            .collection(AppState.currentPersonnel.getPays())
            .document("Commande")
            .collection("Collection")
            .document(id)
            .delete()
            .addOnFailureListener(saveFailureListener)
            .addOnSuccessListener(new OnSuccessListener<Void>() {
                @Override
                public void onSuccess(Void aVoid) {
                    MainCommande.this.progressDialog.dismiss();
                    Toast.makeText(getContext(), "Commande annulée...", Toast.LENGTH_SHORT).show();
                }
            });
    }

    /**
     * Converts the picker's zero-based month to a one-based number in date, so month 0 and day 5
     * give a value ending in -1-5, then asks for the time.
     */
    @Override
    public void onDateSet(DatePicker datePicker, int year, int month, int day) {

        // month lettering
        String _month = (month == 0) ? "Janvier" : (month == 1) ? "Février" : (month == 2) ? "Mars" : (month == 3) ? "Avril" : (month == 4) ? "Mai"
            : (month == 5) ? "Juin" : (month == 6) ? "Juillet" : (month == 7) ? "Août" : (month == 8) ? "Septembre" : (month == 9) ? "Octobre" : (month == 10) ? "Novembre" : (month == 11) ? "Decembre" : "";

        date = year + "-" + (month + 1) + "-" + day;

        // preview
        String preview = day + " " + _month + " " + year;

        // The time picker's callback writes heure and updates dateLivraisonView, so date must be
        // set first for the preview to show it.
        showTimePicker();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.main_commande, container, false);

        // INITIALIZE
        initViews();

        // HOOK PLACEHOLDER
        hookPlaceholder();

        // LOAD COMMANDE
        if (auth.getCurrentUser() != null) {
            loadCommandes();
        } else {
            // With no current user, no query is built; the empty view shows and the progress
            // bar hides.
            rootView.findViewById(R.id.llay_empty).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.progress_bar_bottom).setVisibility(View.GONE);
        }

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removes the empty-check listener, which has no lifecycle owner; it stays null when no
        // user was signed in, hence the check.
        if (emptyListRegistration != null) {
            emptyListRegistration.remove();
        }
    }
}
