/*
 * Collects a delivery order for one product passed in the intent and writes it as a Firestore
 * document. onCreate sets up the views and Firebase handles, reads the product, and shows its
 * image, name and commission. It then wires the buttons and builds color and size pickers from the
 * product's lists. Tapping the date field opens a date picker and then a time picker, which fill
 * date and time. The submit button reads the text fields, checks them in a fixed order, shows a
 * loading dialog and calls sendOrder. A location string can be read later from shared preferences
 * in onActivityResult.
 */
package com.ixlelin;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;
import androidx.appcompat.app.AlertDialog;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.bumptech.glide.Glide;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FieldValue;
import com.google.firebase.firestore.FirebaseFirestore;
import com.ixlelin.adapter.ProduitDetailAdapter;
import com.ixlelin.model.Produit;
import com.ixlelin.util.AppState;
import com.ixlelin.util.AppUtils;

import shared.tools.common.DateUtils;
import shared.tools.common.DialogUtils;
import shared.tools.common.PriceUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Page permettant a un utilisateur de saisir les elements d'une commande: saisir la date, l'heure, la quantité...
 */
public class MainProduitCommande extends AppCompatActivity implements DatePickerDialog.OnDateSetListener {


    /**
     * Read from the "produit" intent extra in loadProduct. bindProduct, the submit checks,
     * setupSelectors and sendOrder all read it, so it must be set before any of them runs.
     */
    private Produit product;


    private ImageView plusButton, minusButton, productImage;
    private TextView nameText, priceText, quantityText, dateText, locationText;
    /**
     * date and time stay null until the pickers set them, and submit refuses the order while
     * either is null. place, clientName and clientNumber are copied from the inputs only on
     * submit. geoLocation is set only by loadGeoLocation.
     */
    private String date, time, place, clientName, clientNumber, geoLocation;
    /**
     * Starts at 1, and the minus button never takes it below 1, so each order built from the
     * buttons has at least one unit.
     */
    private int quantity = 1;
    private CardView submitButton;
    private EditText placeInput, clientInput, clientNumberInput;

    /**
     * A new dialog is created and shown on each valid submit, then dismissed by whichever write
     * listener fires.
     */
    private AlertDialog progressDialog;
    private FirebaseAuth auth;
    private FirebaseFirestore firestore;

    /**
     * Null until the user taps a chip. Submit refuses the order while the product offers colors or
     * sizes and the matching field is still null.
     */
    private String selectedColor, selectedSize;
    /**
     * These views are the ones currently drawn as selected, kept so their highlight can be reset
     * when another chip is tapped.
     */
    private TextView selectedSizeView;
    private CardView selectedSizeCard;
    private TextView selectedColorView;

    /**
     * Filled once in setupSelectors from the product's lists; the adapters read them by position
     * when binding.
     */
    private List<String> sizeList, colorList;
    private RecyclerView  sizeRecycler, colorRecycler;
    private ProduitDetailAdapter colorAdapter;
    private ProduitDetailAdapter sizeAdapter;


    /**
     * Envoyer la commande dans la base
     */
    private void sendOrder(String commandeUid) {

        // This map becomes the whole document. It holds product fields read at submit time, the
        // quantity, the client entries and the signed-in user's uid.
        Map<String, Object> commande = new HashMap<>();
        commande.put("id", commandeUid);
        commande.put("image", product.getThumb());
        commande.put("nom", product.getNom());
        commande.put("prix", product.getPrix());
        commande.put("quantite", quantity);

        commande.put("commission", product.getCommission());
        commande.put("commissionParrain", product.getCommissionParrain());

        commande.put("client", clientName);
        commande.put("client_number", clientNumber);
        commande.put("uid", auth.getCurrentUser().getUid());

        // Only personnel with a code attach their own name, phone, uid and code, so orders from
        // others have none of these keys.
        if(AppState.currentPersonnel.getCode()!=null){

            commande.put("gCommercialUid", AppState.currentPersonnel.getgCommercialUid());
            commande.put("commercial", AppState.currentPersonnel.getNom());
            commande.put("commercial_number", AppState.currentPersonnel.getPhone());
            commande.put("commercial_id", auth.getCurrentUser().getUid());

            commande.put("nomCode", AppState.currentPersonnel.getNomCode());
            commande.put("code", AppState.currentPersonnel.getCode());
        }

        commande.put("date", date);
        commande.put("heure", time);
        commande.put("lieux", place);

        // parent is always written, as an explicit null entry.
        commande.put("parent", null);

        // The size, color and location keys are left out entirely, rather than stored as null,
        // when nothing was chosen.
        if (selectedSize != null)
            commande.put("taille", selectedSize);

        if (selectedColor != null)
            commande.put("couleur", selectedColor);

        if (geoLocation != null)
            commande.put("localisation", geoLocation);

        // The server fills in its own time on write, so the stored time does not depend on the
        // device clock.
        commande.put("timestamp", FieldValue.serverTimestamp());



        // set() writes the full map as the document with this id, replacing any document already
        // stored under the same id.
        Task<Void> task = firestore.collection(AppState.currentPersonnel.getPays()).document("Commande")
                .collection("Collection").document(commandeUid).set(commande);

        // On success the progress dialog is dismissed, then both this screen and the detail
        // screen (if still alive) are closed.
        task.addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {

                progressDialog.dismiss();
                Toast.makeText(MainProduitCommande.this, "Commande envoyée...", Toast.LENGTH_SHORT).show();
                if(MainProduitDetail.instance!=null)
                    MainProduitDetail.instance.finish();
                finish();
            }
        });

        task.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {

                // On failure the screen stays open with its inputs intact. The user can submit
                // again, and each submit generates a new id.
                progressDialog.dismiss();
                Toast.makeText(MainProduitCommande.this,
                        "Erreur: " + e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });

    }

    /**
     * definir une couleur de fond a un widget
     */
    private void setColorBackground(CardView cardView, String color) {

        // Maps the color names used in the product data to color resources; for example "Cafe"
        // uses the primary color and "Blanche" the white resource. A name not listed leaves the
        // card's background as it was.
        switch (color) {

            case "Rouge":
                cardView.setCardBackgroundColor(getResources().getColor(R.color.myRed));
                break;

            case "Jaune":
                cardView.setCardBackgroundColor(getResources().getColor(R.color.myYellow));
                break;

            case "Vert":
                cardView.setCardBackgroundColor(getResources().getColor(R.color.myGreen));
                break;

            case "Bleu":
                cardView.setCardBackgroundColor(getResources().getColor(R.color.myBlue));
                break;

            case "Orange":
                cardView.setCardBackgroundColor(getResources().getColor(R.color.myOrange));
                break;

            case "Rose":
                cardView.setCardBackgroundColor(getResources().getColor(R.color.myRose));
                break;

            case "Violet":
                cardView.setCardBackgroundColor(getResources().getColor(R.color.myViolet));
                break;


            case "Grise":
                cardView.setCardBackgroundColor(getResources().getColor(R.color.grey));
                break;

            case "Blanche":
                cardView.setCardBackgroundColor(getResources().getColor(R.color.myWhite));
                break;

            case "Noir":
                cardView.setCardBackgroundColor(getResources().getColor(android.R.color.black));
                break;

            case "Cafe":
                cardView.setCardBackgroundColor(getResources().getColor(R.color.colorPrimary));
                break;

        }
    }


    private void bindProduct(){

        // Glide loads the thumbnail asynchronously into the header image.
        Glide.with(getApplicationContext()).load(product.getThumb())
                .into(productImage);
        nameText.setText(product.getNom());
        // This line shows the product's commission, not its price. intValue drops any fraction
        // before formatting, so 1500.75 is formatted as 1500.
        priceText.setText(PriceUtils.formatPrice(Long.valueOf(product.getCommission().intValue())));

    }

    private void setupListeners(){

        findViewById(R.id.iv_backButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });


        minusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // At 1 the tap is ignored, keeping the minimum.
                if (quantity > 1) {
                    quantity -= 1;
                    quantityText.setText("" + quantity);
                }
            }
        });

        plusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // No upper limit is applied to the quantity.
                quantity += 1;
                quantityText.setText("" + quantity);
            }
        });

        dateText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Starts the date-then-time chain. If the time picker is cancelled, date is set
                // but time stays null, and submit refuses the order.
                showDatePicker();
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The inputs are read on every tap, so edits made after an earlier failed attempt
                // are picked up.
                place = placeInput.getText().toString();
                clientNumber = clientNumberInput.getText().toString();
                clientName = clientInput.getText().toString();

                // By default a long toast is shown on the application context. The color and size
                // cases below switch to a short toast on this activity.
                int toastMode = Toast.LENGTH_LONG;
                Context toastContext = getApplicationContext();
                String toastMessage = null;

                // The checks run in this order, and only the first failure is reported. For
                // example, a missing date together with an empty client name shows only the date
                // message.
                if (quantity == 0)
                    toastMessage = "La quantite dois ètre supérieur à 0...";
                else if (date == null || time == null)
                    toastMessage = "Veuillez selectionner la date et l'heure de livraison...";
                else if (TextUtils.isEmpty(clientName))
                    toastMessage = "Veuillez renseigner le nom du client";
                else if (TextUtils.isEmpty(clientNumber))
                    toastMessage = "Veuillez renseigner votre numéro du client...";
                else if (TextUtils.isEmpty(place))
                    toastMessage = "Veuillez renseigner le lieux de livraison";
                else if (product.getCouleur() != null && !product.getCouleur().isEmpty()
                        && (selectedColor == null)) {
                    toastMode = Toast.LENGTH_SHORT;
                    toastContext = MainProduitCommande.this;
                    toastMessage = "Veuillez selectionner une couleur...";
                } else if (product.getTaille() != null && !product.getTaille().isEmpty()
                        && (selectedSize == null)) {
                    toastMode = Toast.LENGTH_SHORT;
                    toastContext = MainProduitCommande.this;
                    toastMessage = "Veuillez selectionner une taille ou numéro...";
                } else {


                    // The dialog is shown before the write starts and is dismissed by both
                    // listeners in sendOrder.
                    progressDialog = DialogUtils.makeTransparentLoadingDialog(MainProduitCommande.this, "Envoi en cours...");
                    progressDialog.show();


                    String orderId = firestore.collection(AppState.currentPersonnel.getPays()).document("Commande")
                            .collection("List").document().getId();
                    sendOrder(orderId);
                }


                // Only the failing branches set a message; the sending branch leaves it null, so
                // no toast appears here.
                if (toastMessage != null) {
                    Toast.makeText(toastContext, toastMessage, toastMode).show();
                }
            }
        });
    }

    private void showDatePicker(){


        DatePickerDialog datePickerDialog;
        // The activity is its own date listener, so onDateSet receives the choice. The picker
        // opens on today's date.
        datePickerDialog = new DatePickerDialog(this, this,
                Calendar.getInstance().get(Calendar.YEAR),
                Calendar.getInstance().get(Calendar.MONTH),
                Calendar.getInstance().get(Calendar.DAY_OF_MONTH));

        datePickerDialog.show();
    }

    private void showTimePicker(){


        // Opens at 12:00 in 24-hour mode.
        TimePickerDialog timePickerDialog = new TimePickerDialog(this,
                new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker timePicker, int hours, int minutes) {


                        // Numbers are not zero-padded: 9:05 gives "9h5min", and the same text is
                        // both stored and displayed.
                        String timeDigits = hours + "h" + minutes + "min";
                        time = timeDigits;

                        // This relies on onDateSet having set date just before it opened this
                        // picker.
                        dateText.setText(DateUtils.formatDate(date) + ": " + timeDigits);

                    }
                }, 12, 0, true);

        timePickerDialog.show();
    }

    @Override
    public void onDateSet(DatePicker p1, int year, int month, int day) {

        String mois = "";
        if (month == 0) {
            mois = "Janvier";
        } else if (month == 1) {

            mois = "Février";
        } else if (month == 2) {

            mois = "Mars";
        } else if (month == 3) {

            mois = "Avril";
        } else if (month == 4) {

            mois = "Mai";
        } else if (month == 5) {

            mois = "Juin";
        } else if (month == 6) {

            mois = "Juillet";
        } else if (month == 7) {

            mois = "Août";
        } else if (month == 8) {

            mois = "Septembre";
        } else if (month == 9) {

            mois = "Octobre";
        } else if (month == 10) {

            mois = "Novembre";
        } else if (month == 11) {

            mois = "Decembre";
        }

        // Picker months count from zero, so month index 2 and day 5 give a date ending in "-3-5",
        // also without zero padding.
        date = year + "-" + (month +1 ) + "-" + day;


        // Opening the time picker right after the date is the only way time gets set.
        showTimePicker();

    }


    private void setupSelectors(){

        // Color chips are built only when the product has a non-empty color list. Otherwise
        // colorAdapter stays null and the recycler gets no adapter.
        if (product.getCouleur() != null && !product.getCouleur().isEmpty()) {

            colorList.addAll(product.getCouleur());

            // Overriding binding lets each chip be painted with its own color and read and update
            // this activity's selection fields.
            colorAdapter = new ProduitDetailAdapter(getApplicationContext(), colorList) {

                @Override
                public void onBindViewHolder(ViewHolder holder, int position) {

                    final String colorName = colorList.get(position);
                    setColorBackground(holder.cardView, colorName);
                    // A recycled card shows the name only if it now holds the selected color.
                    if (colorName.equals(selectedColor)) {
                        holder.textView.setText(selectedColor);
                        // White chips get grey text so the name stays readable; all other colors
                        // get white text.
                        holder.textView.setTextColor(getResources().getColor(colorName.equals("Blanche") ? R.color.grey : R.color.myWhite));
                        selectedColorView = holder.textView;
                    } else {
                        holder.textView.setText("");
                        if (selectedColorView == holder.textView) {
                            selectedColorView = null;
                        }
                    }

                    //Couleur selectionnée
                    holder.cardView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            // Tapping the chip that is already selected does nothing. A chosen
                            // color can be switched but never cleared.
                            if (selectedColor == null ||
                                    (selectedColor != null
                                            && !selectedColor.equals(colorName))) {

                                selectedColor = colorName;

                                holder.textView.setText(selectedColor);
                                holder.textView.setTextColor(getResources()
                                        .getColor(R.color.myWhite));
                                if (colorName.equals("Blanche")) {
                                    //Si le fond est blanche, on change la couleur du texte
                                    holder.textView.setTextColor(getResources()
                                            .getColor(R.color.grey));

                                }

                                // The name is cleared from the previously selected chip before
                                // this chip becomes the tracked one.
                                if (selectedColorView != null) {

                                    selectedColorView.setText("");
                                    selectedColorView.setTextColor(getResources()
                                            .getColor(R.color.myWhite));
                                }

                                selectedColorView = holder.textView;

                            }
                        }
                    });

                }
            };


            colorRecycler.setHasFixedSize(false);
            colorRecycler.setLayoutManager(new LinearLayoutManager
                    (getApplicationContext(), RecyclerView.HORIZONTAL, false));
            colorRecycler.setAdapter(colorAdapter);
        }


        if (product.getTaille() != null && !product.getTaille().isEmpty()) {

            // Size chips follow the same rule: they are built only for a non-empty size list.
            sizeList.addAll(product.getTaille());

            sizeAdapter = new ProduitDetailAdapter(getApplicationContext(), sizeList) {

                @Override
                public void onBindViewHolder(ViewHolder holder, int position) {

                    final String sizeName = sizeList.get(position);

                    // Every size chip shows its label. A selected chip has a primary background
                    // with white text; the others are white with grey text.
                    holder.textView.setText((sizeName));
                    holder.textView.setTextColor(getResources().getColor(R.color.grey));
                    // A recycled card is highlighted only if it now holds the selected size.
                    if (sizeName.equals(selectedSize)) {
                        holder.textView.setTextColor(getResources().getColor(R.color.myWhite));
                        holder.cardView.setCardBackgroundColor(getResources().getColor(R.color.colorPrimary));
                        selectedSizeCard = holder.cardView;
                        selectedSizeView = holder.textView;
                    } else {
                        holder.cardView.setCardBackgroundColor(getResources().getColor(R.color.myWhite));
                        if (selectedSizeCard == holder.cardView) {
                            selectedSizeCard = null;
                        }
                    }


                    //Taille selectionnée
                    holder.cardView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            // As with colors, tapping the selected size again is ignored.
                            if (selectedSize == null ||
                                    (selectedSize != null
                                            && !selectedSize.equals(sizeName))) {

                                selectedSize = sizeName;

                                holder.textView.setTextColor(getResources()
                                        .getColor(R.color.myWhite));
                                holder.cardView.setCardBackgroundColor(getResources()
                                        .getColor(R.color.colorPrimary));

                                // selectedSizeCard and selectedSizeView are always assigned
                                // together, so a non-null card means there is a text view to reset
                                // as well.
                                if (selectedSizeCard != null) {

                                    selectedSizeView.setTextColor(getResources()
                                            .getColor(R.color.grey));
                                    selectedSizeCard.setCardBackgroundColor
                                            (getResources().getColor(R.color.myWhite));

                                }

                                selectedSizeCard = holder.cardView;
                                selectedSizeView = holder.textView;

                            }
                        }
                    });

                }
            };


            sizeRecycler.setHasFixedSize(false);
            sizeRecycler.setLayoutManager(new LinearLayoutManager
                    (getApplicationContext(), RecyclerView.HORIZONTAL, false));
            sizeRecycler.setAdapter(sizeAdapter);
        }


        // The block holding both pickers becomes visible when either list has entries; otherwise
        // it keeps its layout visibility.
        if ((product.getCouleur() != null && !product.getCouleur().isEmpty())
                || (product.getTaille() != null && !product.getTaille().isEmpty())) {
            findViewById(R.id.llay_detail).setVisibility(View.VISIBLE);
        }


    }

    private void loadGeoLocation(){


        // Both keys must be present. The displayed text and geoLocation both come from "geo";
        // "geoNom" only has to exist.
        SharedPreferences prefs = getSharedPreferences("online_user", Context.MODE_PRIVATE);
        String geo = prefs.getString("geo", null);
        String geoNom = prefs.getString("geoNom", null);

        if (geo == null || geoNom == null) {

            geoLocation = null;
            // With no stored location, the label becomes a prompt and the order will carry no
            // localisation key.
            geo = "Envoyer la localisation du client";

        } else {
            geoLocation = geo;
        }

        locationText.setText(geo);
    }

    private void loadProduct(){

        //Lecture du depuis d'une autre activite
        Intent i = getIntent();
        // The caller must supply a Serializable Produit under "produit"; every later step in
        // onCreate reads this field.
        product = (Produit) i.getSerializableExtra("produit");

    }

    private void bindViews(){

        placeInput = (EditText) findViewById(R.id.et_lieuxLivraison);
        clientInput = (EditText) findViewById(R.id.et_client);
        clientNumberInput = (EditText) findViewById(R.id.et_phone);

        plusButton = findViewById(R.id.iv_plus);
        minusButton = findViewById(R.id.iv_mois);

        quantityText = findViewById(R.id.tv_quantite);
        dateText = findViewById(R.id.tv_dateLivraison);
        submitButton = findViewById(R.id.cv_enregistrer);

        productImage = findViewById(R.id.iv_image);
        nameText = findViewById(R.id.tv_text1);
        priceText = findViewById(R.id.tv_text2);
        locationText = findViewById(R.id.tv_localisation);

        colorRecycler = findViewById(R.id.recycler_couleur);
        sizeRecycler = findViewById(R.id.recycler_taille);


        // The Firebase handles and the empty selector lists are created here, so bindViews must
        // run before any other setup step.
        auth = FirebaseAuth.getInstance();
        firestore = FirebaseFirestore.getInstance();

        colorList = new ArrayList<>();
        sizeList = new ArrayList<>();

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {


        super.onActivityResult(requestCode, resultCode, data);

        // Request code 21 with RESULT_OK is the only path that fills the location; any other
        // result leaves it as it was.
        if (requestCode == 21 && resultCode == RESULT_OK) {

            //Lecture de la position du gps
            loadGeoLocation();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_produit_commande);

        // Order matters: views, lists and Firebase handles come first. Then comes the product,
        // which bindProduct, the submit checks and setupSelectors all read.
        bindViews();

        AppUtils.loadOnlineUser(this);
        loadProduct();
        bindProduct();
        setupListeners();
        setupSelectors();

    }


}
