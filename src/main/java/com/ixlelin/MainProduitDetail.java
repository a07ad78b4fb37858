/*
 * Shows one product that arrives in the launching Intent as a serialized Produit: its images,
 * price, commission lines, colour and size chips, an optional video thumbnail, and up to four
 * cached products from the same first category. onCreate sets up views and shared lists first,
 * then reads the product, renders it and attaches click handlers, so later steps rely on produit
 * and categorie already being set. The cart lives in the static AppState.paniers list shared with
 * other screens, and its badge is refreshed on create and on resume. Sharing and saving use either
 * the captured flyer layout or the main product bitmap, chosen by the product's flyer flag, and
 * they split by API level between app-private files and MediaStore.
 */
package com.ixlelin;

import android.Manifest;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;
import androidx.appcompat.app.AlertDialog;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.gms.tasks.OnSuccessListener;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.firestore.Source;
import com.ixlelin.adapter.MediaScanner;
import com.ixlelin.adapter.ProduitDetailAdapter;
import com.ixlelin.adapter.ProduitOptionAdapter;
import com.ixlelin.model.Panier;
import com.ixlelin.model.Produit;
import com.ixlelin.util.AppState;
import com.ixlelin.util.AppUtils;
import common.ui.helpers.ActivityStarter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import shared.tools.common.DateUtils;
import shared.tools.common.PriceUtils;

/**
 * Serves as its own DatePickerDialog.OnDateSetListener: a picked date is stored in date and then
 * leads into the time picker.
 */
public class MainProduitDetail extends AppCompatActivity implements DatePickerDialog.OnDateSetListener {
    private TextView tvNom,tvPrix, tvDescription, tvPrixPromo, tvPanierCount, tvCommission, tvNomFlyer, tvPrixFlyer, tvHoraire, tvPhoneFlyer, tvCommissionParrain;
    private ImageView ivImage, ivImageFlyer, ivVideo, ivImage2, ivImage3;
    private RecyclerView rvSimilaire, rvCouleur, rvTaille;
    private RelativeLayout llayPanier, rlFlyer;
    private Produit produit;
    private String categorie;
    private FirebaseAuth auth;
    private FirebaseFirestore firestore;
    private List<Produit> produitsSimilaires;
    private ProduitOptionAdapter similaireAdapter;
    private List<String> couleurs, tailles;
    private ProduitDetailAdapter tailleAdapter, couleurAdapter;
    /**
     * Set in onCreate and cleared in onDestroy only while it still points to this activity, so a
     * newer instance created before an old one is destroyed keeps its reference.
     */
    public static MainProduitDetail instance;
    /**
     * Filled by onDateSet and the time-picker callback; date holds year-month-day with the month
     * already shifted to 1-based.
     */
    private String time, date;
    /**
     * Holds the MediaStore Uri from the last share on API Q and later; it is reset to null at the
     * start of each share, and onResume tries to delete the entry it points to.
     */
    private Uri mediaUri;
    /**
     * productBitmap stays null until Glide delivers the main image, and every share and save path
     * checks for null and shows a loading toast instead.
     */
    private Bitmap flyerBitmap, productBitmap;
    /**
     * Colour resource ids; the share handler picks one at random for the flyer's name banner, so
     * the list must hold at least one entry or Random.nextInt throws.
     */
    private List<Integer> flyerColors;
    /**
     * Target of the next share, compared with equals in both share methods, so it must be set
     * before they run; the share click sets "Others", which opens a chooser.
     */
    private String shareNetwork;
    private String extractVideoId(String videoUrl) {
        Matcher matcher = Pattern.compile("(?<=youtu.be/|watch\\?v=|/videos/|embed\\/)[^#\\&\\?]*").matcher(videoUrl);
        if (matcher.find()) {
            return matcher.group();
        } else return "error";
    }
    /**
     * Must run before anything else in onCreate, because the later steps write into these views
     * and lists.
     */
    private void initViews() {
        rvSimilaire = findViewById(R.id.recycler_similaire);
        tvNom = findViewById(R.id.tv_nom);
        tvPrix = findViewById(R.id.tv_prix);
        ivImage = findViewById(R.id.iv_image);
        tvDescription = findViewById(R.id.tv_description);
        tvPrixPromo = findViewById(R.id.tv_prix_promo);
        tvPanierCount = findViewById(R.id.tv_panier_count);
        tvCommission = findViewById(R.id.tv_commission);
        llayPanier = findViewById(R.id.llay_panier);
        rvCouleur = findViewById(R.id.recycler_couleur);
        rvTaille = findViewById(R.id.recycler_taille);
        ivImageFlyer = findViewById(R.id.iv_image_flyer);
        rlFlyer = findViewById(R.id.rl_flyer);
        tvNomFlyer = findViewById(R.id.tv_nom_flyer);
        tvPrixFlyer = findViewById(R.id.tv_prix_flyer);
        tvPhoneFlyer = findViewById(R.id.tv_phone_flyer);
        ivImage2 = findViewById(R.id.iv_image2);
        ivImage3 = findViewById(R.id.iv_image3);
        tvCommissionParrain = findViewById(R.id.tv_commission_parrain);
        ivVideo = findViewById(R.id.iv_video);
        // Passes the profile's origin when one is set, and otherwise its country.
        AppUtils.getPhoneCode(AppState.currentPersonnel != null && AppState.currentPersonnel.getOrigin() != null ? AppState.currentPersonnel.getOrigin() : AppState.currentPersonnel.getPays());
        // Creates the cart list only when it is absent, so items added on other screens survive
        // opening this one.
        if (AppState.paniers == null) AppState.paniers = new ArrayList<>();
        produitsSimilaires = new ArrayList<>();
        couleurs = new ArrayList<>();
        tailles = new ArrayList<>();
        auth = FirebaseAuth.getInstance();
        firestore = FirebaseFirestore.getInstance();
        flyerColors = new ArrayList<>();
        flyerColors.add(R.color.redEchouee);
        flyerColors.add(R.color.redEchouee);
        flyerColors.add(R.color.redEchouee);
    }
    /**
     * Used below API Q. It writes a quality-90 JPEG named after the product into a Boutique folder
     * under the external storage root, replacing any file with the same name, then hands the file
     * to MediaScanner so the gallery can list it. Any failure is rethrown as an IOException so
     * that saveImageToGallery can show it in a toast.
     */
    private void saveBitmapToFile(Bitmap bitmap) throws IOException {
        String root = Environment.getExternalStorageDirectory().toString();
        File myDir = new File(root + "/Boutique");
        myDir.mkdirs();
        String file_name = produit.getNom() + ".jpg";
        File file = new File(myDir, file_name);
        if (file.exists()) file.delete();
        try {
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.flush();
            out.close();
            new MediaScanner(MainProduitDetail.this, file);
        } catch (Exception e) {
            e.printStackTrace();
            throw new IOException(e);
        }
    }
    /**
     * Maps a French colour name to a colour resource on the chip's card. A name with no matching
     * case leaves the card's colour unchanged, and a null name throws NullPointerException in the
     * string switch.
     */
    private void setCardColor(CardView cardView, String s) {
        switch (s) {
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
    /**
     * Image loads are asynchronous Glide requests. The text fields are filled right away, and the
     * similar-products query is started at the end.
     */
    private void populateViews() {
        // The second and third images load only when their URLs are non-null.
        if (produit.getImage2() != null) {
            RequestBuilder<Bitmap> requestBuilder = Glide.with(getApplicationContext())
                    .asBitmap();
            requestBuilder.load(produit.getImage2());
            requestBuilder.into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                    ivImage2.setImageBitmap(resource);
                }

            });
        }
        // Only the third image view is made visible here; the second keeps the visibility set in
        // the layout.
        if (produit.getImage3() != null) {
            ivImage3.setVisibility(View.VISIBLE);
            RequestBuilder<Bitmap> requestBuilder = Glide.with(getApplicationContext())
                    .asBitmap();
            requestBuilder.load(produit.getImage3());
            requestBuilder.into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                    ivImage3.setImageBitmap(resource);
                }

            });
        }
        // The main image fills both the visible view and the flyer's image and is kept as
        // productBitmap for sharing. Because the callback arrives later, a share tapped before it
        // arrives finds null.
        RequestBuilder<Bitmap> requestBuilder = Glide.with(getApplicationContext())
                .asBitmap();
        requestBuilder.load(produit.getImage());
        requestBuilder.into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                ivImage.setImageBitmap(resource);
                ivImageFlyer.setImageBitmap(resource);
                productBitmap = resource;
            }
        });
        tvNomFlyer.setText(produit.getNom().toUpperCase());
        tvPhoneFlyer.setText((AppState.currentPersonnel.getPhone() != null) ? AppState.currentPersonnel.getPhone() : "+22800000000");
        // The price goes through intValue before being widened to Long, so any fractional part is
        // dropped before formatting; for example 1500.75 is shown as 1500.
        tvPrixFlyer.setText(PriceUtils.formatPrice(Long.valueOf(produit.getPrix().intValue())));
        tvNom.setText(produit.getNom());
        tvPrixPromo.setVisibility(View.VISIBLE);
        tvPrixPromo.setVisibility(View.GONE);
        tvPrixPromo.setText("Commission du produit");
        tvPrix.setText(PriceUtils.formatPrice(Long.valueOf(produit.getPrix().intValue())));
        // The commission line appears only when the profile has a non-empty code. The sponsor line
        // also needs a non-null gCommercialCode, and it shows fallback text when the product has
        // no sponsor commission.
        if (AppState.currentPersonnel.getCode() != null && !AppState.currentPersonnel.getCode().equals("")) {
            tvCommission.setText("commission: " + PriceUtils.formatPrice(Long.valueOf(produit.getCommission().intValue())));
            tvCommission.setVisibility(View.VISIBLE);
            if (AppState.currentPersonnel.getgCommercialCode() != null) {
                tvCommissionParrain.setVisibility(View.VISIBLE);
                if (produit.getCommissionParrain() != null)
                    tvCommissionParrain.setText("Commission parrain: " + PriceUtils.formatPrice(Long.valueOf(produit.getCommissionParrain().intValue())));
                else tvCommissionParrain.setText("Commission parrain: non définie");
            }
        } else tvCommission.setVisibility(View.GONE);
        tvDescription.setText("Description du produit:\n" + produit.getDescription());
        // The video block and its thumbnail appear only when the product has a video URL; a click
        // passes the extracted id, not the full URL, to the player screen.
        if (produit.getVideoUrl() != null) {
            Glide.with(this)
                    .load(getYoutubeThumbnailUrl(produit.getVideoUrl()))
                    .into(this.ivVideo);
            findViewById(R.id.llay_video).setVisibility(View.VISIBLE);
            findViewById(R.id.llay_video).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startActivity(new Intent(getApplicationContext(), MainTutorielVideoPlay.class).putExtra("url", extractVideoId(produit.getVideoUrl())));
                }
            });
        }
        // Needs categorie, which loadProductFromIntent sets before onCreate calls this method.
        loadSimilarProducts();
    }
    private void setupListeners() {
        findViewById(R.id.iv_backButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MainProduitDetail.this.finish();
            }
        });
        // The order screen receives the same Produit object as a serializable extra.
        findViewById(R.id.cv_acheter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ordering needs getCurrentUser() to be non-null; otherwise only a toast is shown.
                if (auth.getCurrentUser() != null) {
                    Intent intent = new Intent(getApplicationContext(), MainProduitCommande.class);
                    intent.putExtra("produit", produit);
                    startActivity(intent);
                } else
                    Toast.makeText(MainProduitDetail.this, "Vous devez d'abord vous connectez pour passer une commande...", Toast.LENGTH_SHORT).show();
            }
        });
        findViewById(R.id.cv_panier).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addToCart();
            }
        });
        findViewById(R.id.rl_panier).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ActivityStarter.start(MainProduitDetail.this, MainPanier.class);
            }
        });
        // The random colour is applied before the capture so that the flyer bitmap includes it.
        // captureLayout needs rlFlyer to have a non-zero size by then, or Bitmap.createBitmap
        // throws.
        findViewById(R.id.iv_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareNetwork = "Others";
                int randomIndex = new Random().nextInt(flyerColors.size());
                int randomNumber = flyerColors.get(randomIndex);
                tvNomFlyer.setBackgroundColor(getResources().getColor(randomNumber));
                flyerBitmap = captureLayout(rlFlyer);
                // The flag is a Boolean, so null counts as false and the plain product image is
                // shared.
                if (produit.getFlyer() != null && produit.getFlyer() == true) {
                    // API M and later go through the permission-checked shareImage; older versions
                    // write straight to app-private files.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                        shareImage(flyerBitmap);
                    else shareImageFile(flyerBitmap);
                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                        shareImage(productBitmap);
                    else shareImageFile(productBitmap);
                }
            }
        });
        // Asks for confirmation first; the flyer is captured only after the user taps yes.
        findViewById(R.id.iv_download).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(MainProduitDetail.this);
                builder.setTitle("Enrégistrer");
                builder.setMessage("Voulez vous enrégistré cette image dans votre galerie ?");
                builder.setNegativeButton("Non", null);
                builder.setPositiveButton("Oui", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        flyerBitmap = captureLayout(rlFlyer);
                        // When write permission is missing, it requests it with request code 1,
                        // and this tap ends without saving.
                        if (ContextCompat.checkSelfPermission(MainProduitDetail.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                            String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
                            ActivityCompat.requestPermissions(MainProduitDetail.this, permissions, 1);
                        } else saveImageToGallery(produit.getFlyer() != null && produit.getFlyer() == true ? flyerBitmap : productBitmap);
                    }
                });
                builder.show();
            }
        });
    }
    /**
     * Used for the pre-M share path. The Boutique folder under the app's pictures directory is
     * created first, and the target file path is built from the same base.
     */
    private void shareImageFile(Bitmap bitmap) {
        File dir = getExternalFilesDir(Environment.DIRECTORY_PICTURES + "/Boutique");
        if (!dir.exists()) dir.mkdir();
        File directory = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File file = new File(directory.getAbsolutePath() + "/Boutique/" + produit.getNom() + ".jpg");
        // A null bitmap means the image has not loaded yet, so only a toast is shown and nothing
        // is shared.
        if (bitmap == null)
            Toast.makeText(MainProduitDetail.this, "Chargement de l'image en cours...", Toast.LENGTH_LONG).show();
        else {
            // A write failure only shows a toast; the share intent is still built and sent.
            try {
                file.createNewFile();
                FileOutputStream fos = new FileOutputStream(file);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.close();
            } catch (IOException e) {
                Toast.makeText(MainProduitDetail.this, "Erreur: " + e.getMessage(), Toast.LENGTH_LONG).show();
            }
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("*/*");
            // Each named network pins one app package. "Others" or any unrecognised value leaves
            // the intent open to every handler.
            if (shareNetwork.equals("Whatsapp")) intent.setPackage("com.whatsapp");
            else if (shareNetwork.equals("WhatsappB")) intent.setPackage("com.whatsapp.w4b");
            else if (shareNetwork.equals("Telegram")) intent.setPackage("org.telegram.messenger");
            intent.putExtra(Intent.EXTRA_TEXT, buildShareText());
            intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
            try {
                // A chooser is shown only for "Others". Launching a pinned package that is not
                // installed throws, and that exception is caught and turned into a toast.
                MainProduitDetail.this.startActivity(shareNetwork.equals("Others") ? Intent.createChooser(intent, "Partager sur:") : intent);
            } catch (Exception e) {
                Toast.makeText(MainProduitDetail.this, "Assurez vous d'avoir installer l'application du reseau sélectionné...", Toast.LENGTH_LONG).show();
            }
        }
    }
    private void shareImage(Bitmap bitmap) {
        // When permission is missing it only requests it and returns, so the user has to share
        // again once it is granted.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        else {
            mediaUri = null;
            File file = null;
            // On API Q and later, the file object built here is not written to; the image goes
            // through MediaStore and mediaUri instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
                file = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), produit.getNom());
            else {
                File dir = getExternalFilesDir(Environment.DIRECTORY_PICTURES + "/Boutique/");
                file = new File(dir.getAbsolutePath() + produit.getNom() + ".jpg");
                if (!dir.exists()) file.mkdir();
            }
            if (bitmap == null)
                Toast.makeText(MainProduitDetail.this, "Chargement de l'image en cours...", Toast.LENGTH_LONG).show();
            else {
                try {
                    // On API Q and later, the JPEG is saved through AppUtils.saveBitmapToGallery
                    // and its returned Uri is kept for EXTRA_STREAM and for the cleanup in
                    // onResume.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
                        mediaUri = AppUtils.saveBitmapToGallery(MainProduitDetail.this, bitmap, Bitmap.CompressFormat.JPEG, produit.getNom() + ".jpg");
                    else {
                        file.createNewFile();
                        FileOutputStream fos = new FileOutputStream(file);
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                        fos.close();
                    }
                } catch (IOException e) {
                    // On a save failure it returns before any intent is built, so nothing is
                    // shared.
                    e.printStackTrace();
                    Toast.makeText(MainProduitDetail.this, "Erreur: " + e.getMessage(), Toast.LENGTH_LONG).show();
                    return;
                }
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("*/*");
                if (shareNetwork.equals("Whatsapp")) intent.setPackage("com.whatsapp");
                else if (shareNetwork.equals("WhatsappB")) intent.setPackage("com.whatsapp.w4b");
                else if (shareNetwork.equals("Telegram"))
                    intent.setPackage("org.telegram.messenger");
                intent.putExtra(Intent.EXTRA_TEXT, buildShareText());
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    try {
                        Method m = StrictMode.class.getMethod("disableDeathOnFileUriExposure");
                        m.invoke(null);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // mediaUri is set on Q and later, since a failed MediaStore save returned above.
                intent.putExtra(Intent.EXTRA_STREAM, Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ? mediaUri : Uri.fromFile(file));
                try {
                    MainProduitDetail.this.startActivity(shareNetwork.equals("Others") ? Intent.createChooser(intent, "Partager sur:") : intent);
                } catch (Exception e) {
                    Toast.makeText(MainProduitDetail.this, "Assurez vous d'avoir installer l'application du reseau sélectionné...", Toast.LENGTH_LONG).show();
                }
            }
        }
    }
    /**
     * Opens a 24-hour time picker preset to 12:00. The chosen time is stored without zero padding,
     * so 9:05 becomes "9h5min", and it is joined with the formatted date in tvHoraire.
     */
    private void showTimePicker() {
        TimePickerDialog timePickerDialog = new TimePickerDialog(MainProduitDetail.this, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hour, int minute) {
                time = hour + "h" + minute + "min";
                tvHoraire.setText(DateUtils.formatDate(date) + ": " + time);
            }
        }, 12, 0, true);
        timePickerDialog.show();
    }
    /**
     * Adds a line with quantity 1. A product counts as already in the cart when any existing
     * line's product has the same name, not the same object.
     */
    private void addToCart() {
        Panier panier = new Panier(1, produit);
        // When the shared list is null nothing happens; initViews creates the list beforehand.
        if (AppState.paniers != null) {
            if (AppState.paniers.size() > 0) {
                boolean ok = false;
                for (Panier panier1 : AppState.paniers) {
                    if (panier1.getProduit().getNom().equals(panier.getProduit().getNom())) {
                        ok = true;
                        break;
                    }
                }
                // A duplicate only gets a toast. A new product added to a non-empty cart updates
                // the badge without the "Ajouté" toast, which is shown only in the empty-cart
                // branch.
                if (ok == true)
                    Toast.makeText(MainProduitDetail.this, "Déja dans le panier...", Toast.LENGTH_SHORT).show();
                else {
                    AppState.paniers.add(panier);
                    updateCartBadge();
                }
            } else {
                AppState.paniers.add(panier);
                updateCartBadge();
                Toast.makeText(MainProduitDetail.this, "Ajouté...", Toast.LENGTH_SHORT).show();
            }
        }
    }
    /**
     * Hides the badge for a null or empty cart; otherwise it shows the line count, not the total
     * quantity.
     */
    private void updateCartBadge() {
        if (AppState.paniers == null || AppState.paniers.size() == 0) llayPanier.setVisibility(View.GONE);
        else {
            tvPanierCount.setText("" + AppState.paniers.size());
            llayPanier.setVisibility(View.VISIBLE);
        }
    }
    /**
     * Returns early with a loading toast while the chosen bitmap is still null.
     */
    private void saveImageToGallery(Bitmap bitmap) {
        if (bitmap == null) {
            Toast.makeText(MainProduitDetail.this, "Chargement de l'image en cours...", Toast.LENGTH_LONG).show();
            return;
        }
        try {
            // On API Q and later the image goes into MediaStore through AppUtils; older versions
            // write a file through saveBitmapToFile.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
                AppUtils.saveBitmapToGallery(MainProduitDetail.this, bitmap, Bitmap.CompressFormat.JPEG, produit.getNom() + ".jpg");
            else saveBitmapToFile(bitmap);
            // Reached only when the save threw no IOException; a failure instead shows the
            // exception message.
            Toast.makeText(MainProduitDetail.this, "Image enrégistré...", Toast.LENGTH_SHORT).show();
        } catch (IOException e) {
            Toast.makeText(MainProduitDetail.this, "erreur: " + e.getMessage(), Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }
    /**
     * Renders the layout at its current size onto a white-filled bitmap, so transparent areas come
     * out white in the JPEG. A zero width or height makes createBitmap throw
     * IllegalArgumentException.
     */
    private Bitmap captureLayout(RelativeLayout layout) {
        Bitmap bitmap = Bitmap.createBitmap(layout.getWidth(), layout.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        layout.draw(canvas);
        return bitmap;
    }
    /**
     * Copies the product's colour and size lists into the fields that back the two horizontal
     * lists. Colour chips show no text and take their card colour from setCardColor; size chips
     * show the size text in grey. Both chips get click listeners that do nothing.
     */
    private void setupOptions() {
        if (produit.getCouleur() != null && !produit.getCouleur().isEmpty()) {
            couleurs.addAll(produit.getCouleur());
            couleurAdapter = new ProduitDetailAdapter(getApplicationContext(), couleurs) {
                @Override
                public void onBindViewHolder(ViewHolder holder, int position) {
                    String s = couleurs.get(position);
                    holder.textView.setText("");
                    setCardColor(holder.cardView, s);
                    holder.cardView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                        }
                    });
                }
            };
            rvCouleur.setHasFixedSize(false);
            rvCouleur.setLayoutManager(new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.HORIZONTAL, false));
            rvCouleur.setAdapter(couleurAdapter);
        }
        if (produit.getTaille() != null && !produit.getTaille().isEmpty()) {
            tailles.addAll(produit.getTaille());
            tailleAdapter = new ProduitDetailAdapter(getApplicationContext(), tailles) {
                @Override
                public void onBindViewHolder(ViewHolder holder, int position) {
                    String s = tailles.get(position);
                    holder.textView.setText(s);
                    holder.textView.setTextColor(MainProduitDetail.this.getResources().getColor(R.color.grey));
                    holder.cardView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                        }
                    });
                }
            };
            rvTaille.setHasFixedSize(false);
            rvTaille.setLayoutManager(new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.HORIZONTAL, false));
            rvTaille.setAdapter(tailleAdapter);
        }
        // The detail section is shown when either list is non-empty.
        if ((produit.getCouleur() != null && !produit.getCouleur().isEmpty()) || (produit.getTaille() != null && !produit.getTaille().isEmpty()))
            findViewById(R.id.llay_detail).setVisibility(View.VISIBLE);
    }
    /**
     * Reads the product from the "produit" extra. Its first category drives the similar-products
     * query, so an empty category list throws IndexOutOfBoundsException here.
     */
    private void loadProductFromIntent() {
        produit = (Produit) getIntent().getSerializableExtra("produit");
        categorie = produit.getCategorie().get(0);
    }
    /**
     * The order matters: the views and lists must exist before the product is read and rendered,
     * and the listeners are attached last, once produit is set.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_produit_detail);
        instance = MainProduitDetail.this;
        initViews();
        AppUtils.loadOnlineUser(MainProduitDetail.this);
        loadProductFromIntent();
        populateViews();
        updateCartBadge();
        setupOptions();
        setupListeners();
    }
    /**
     * Clears the static reference only when it still belongs to this instance.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (instance == this) {
            instance = null;
        }
    }
    /**
     * For a Togo profile, the text holds the product name, the price without decimals, the
     * description and a contact link ending in the profile's phone number.
     */
    private String buildShareText() {
        // A null country makes the string switch throw NullPointerException.
        String code = AppState.currentPersonnel.getPays();
        // The text is built only when Togo is the profile
        // country. Every other country gets an empty string, so the share carries just the image.
        switch (code){
            case "Togo":
                return "Produit: " + produit.getNom() + "\nPrix: " + PriceUtils.formatPrice(Long.valueOf(produit.getPrix().intValue())) + "\nDescription: " + produit.getDescription() + "\n\nContactez moi: https://wa.me/" + AppState.currentPersonnel.getPhone();
            default:
                return "";
        }
    }
    /**
     * Queries the profile country's Produit/List collection for items whose categorie array
     * contains the first category, limited to 4, and reads only from the local cache. With an
     * empty cache the list stays empty; a failed read has no listener, so the adapter is not set.
     */
    private void loadSimilarProducts() {
        // Cleared first so that a repeated call does not keep results from an earlier query.
        produitsSimilaires.clear();
        firestore.collection(AppState.currentPersonnel.getPays())
                .document("Produit")
                .collection("List")
                .whereArrayContains("categorie", categorie)
                .limit(4L)
                .get(Source.CACHE)
                .addOnSuccessListener(new OnSuccessListener<QuerySnapshot>() {
                    @Override
                    public void onSuccess(QuerySnapshot queryDocumentSnapshots) {
                        for (DocumentSnapshot documentSnapshot : queryDocumentSnapshots) {
                            Produit similaire = documentSnapshot.toObject(Produit.class);
                            produitsSimilaires.add(similaire);
                        }
                        // A new adapter is built on each success over the shared list and shown in
                        // a two-column grid.
                        similaireAdapter = new ProduitOptionAdapter(getApplicationContext(), produitsSimilaires, categorie, MainProduitDetail.this);
                        rvSimilaire.setHasFixedSize(false);
                        rvSimilaire.setLayoutManager(new GridLayoutManager(MainProduitDetail.this, 2));
                        rvSimilaire.setAdapter(similaireAdapter);
                    }
                });
    }
    /**
     * Puts the extracted id into the path of the thumbnail image URL; for example the id "abc123"
     * gives a path ending in /vi/abc123/0.jpg.
     */
    private String getYoutubeThumbnailUrl(String videoUrl) {
        return "https://img.youtube.com/vi/" + extractVideoId(videoUrl) + "/0.jpg";
    }
    /**
     * The picker's month is 0-based, so the stored date adds 1: month 0, day 5 in year Y gives
     * "Y-1-5". It then opens the time picker.
     */
    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        String mois = "";
        if (month == 0) mois = "Janvier";
        else if (month == 1) mois = "Février";
        else if (month == 2) mois = "Mars";
        else if (month == 3) mois = "Avril";
        else if (month == 4) mois = "Mai";
        else if (month == 5) mois = "Juin";
        else if (month == 6) mois = "Juillet";
        else if (month == 7) mois = "Août";
        else if (month == 8) mois = "Septembre";
        else if (month == 9) mois = "Octobre";
        else if (month == 10) mois = "Novembre";
        else if (month == 11) mois = "Decembre";
        date = year + "-" + (month + 1) + "-" + dayOfMonth;
        showTimePicker();
    }
    /**
     * Refreshes the badge so that cart changes made on other screens show up on return.
     */
    @Override
    protected void onResume() {
        super.onResume();
        updateCartBadge();
        //supprimer les images dans la file de partage
        try{
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, produit.getNom() + ".jpg");
            values.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);
            // Deletes the MediaStore entry created by the last share on API Q and later. When
            // mediaUri is null or the delete fails, the exception is caught and ignored.
            this.getContentResolver().delete(mediaUri, null, null);
        }catch (Exception e){}
    }
}
