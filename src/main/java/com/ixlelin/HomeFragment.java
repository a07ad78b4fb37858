/*
 * Builds the shop's home screen: a slider read from one Firestore document, a fixed four-item
 * category grid, a paged product grid, and a badge for the newest notification. onCreateView calls
 * initViews first and then starts the loaders, which fetch asynchronously and fill their views
 * when the callbacks arrive. Product pages share lastDocument as a cursor, so each call to
 * loadProducts fetches pageSize items after the previous page, and the more button asks for the
 * next page. Every Firestore path starts with the collection named by
 * AppState.currentPersonnel.getPays(). The referral entry checks sign-in and a commercial code,
 * fetching and caching the code when needed before showing a bottom sheet of commercial menus.
 */
package com.ixlelin;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.github.islamkhsh.CardSliderViewPager;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QuerySnapshot;
import com.ixlelin.adapter.CategoriePopulaireAdapter;
import com.ixlelin.adapter.ProduitAdapter;
import com.ixlelin.model.CategorieItem;
import com.ixlelin.model.Produit;
import com.ixlelin.model.SliderItem;
import com.ixlelin.util.AppState;
import com.ixlelin.util.AppUtils;

import common.ui.helpers.ActivityStarter;
import shared.tools.common.DialogUtils;

import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * Fragment that keeps the views, lists and query cursor for one home screen; the fields last as
 * long as the fragment instance, not just its view.
 */
public class HomeFragment extends Fragment {
    /**
     * Layout inflated in onCreateView; every findViewById here goes through it, except the bottom
     * navigation, which lives in the activity.
     */
    private View rootView;
    private CardSliderViewPager sliderPager;
    private RecyclerView productRecycler, categoryRecycler;
    private ProduitAdapter productAdapter;
    private CategoriePopulaireAdapter categorieAdapter;
    /**
     * Collects every loaded product page in order; initViews replaces it with an empty list.
     */
    private ArrayList<Produit> produitList;
    private ArrayList<SliderItem> sliderItems;
    private ArrayList<CategorieItem> categorieItems;
    private FirebaseFirestore firestore;
    private FirebaseAuth auth;
    /**
     * Paging cursor: null means the next query starts from the newest product, and it is moved
     * only when a full page arrives.
     */
    private DocumentSnapshot lastDocument;
    /**
     * Created for each referral check, and dismissed in both the success and the failure callback
     * of checkCommercialCode.
     */
    private AlertDialog loadingDialog;
    LinearLayout mainLayout;
    private RelativeLayout notificationLayout;
    /**
     * Filled from the user document in checkCommercialCode; saveCommercialCode writes this field,
     * so it must be set before that call.
     */
    private String commercialCode;

    /**
     * The newest notification's id and read flag, as last seen by the listener and handed to the
     * notifications screen; both stay null when no snapshot has arrived or the user is signed out.
     */
    private String lastNotificationId;
    private Boolean lastNotificationRead;
    /**
     * Kept so that onDestroyView can detach the listener; stays null when no user was signed in at
     * view creation.
     */
    private ListenerRegistration notificationRegistration;
    private String
                image1Url,
                image2Url,
                image1Link,
                image2Link;
    private BottomNavigationView bottomNavigation;

    /**
     * Products per query; a result with exactly this many items counts as a full page. For
     * example, 14 results move the cursor and show the more button, while 9 results hide it.
     */
    private int pageSize = 14;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.main_home, container, false);

        // initViews must run first because it assigns auth and firestore, which the next lines
        // use. Notifications are loaded only when getCurrentUser() is non-null.
        initViews();
        if(auth.getCurrentUser() != null) loadNotifications();
        // The three Firestore loads only start asynchronous work, so their results can land in any
        // order; none of them reads another's output. setupCategories runs synchronously.
        loadSliders();
        setupCategories();
        loadProducts();
        setupClickListeners();

        return rootView;
    }

    /**
     * Removing the snapshot listener here stops its callback from changing notificationLayout
     * after the view is gone; the next onCreateView registers a fresh one if a user is signed in.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (notificationRegistration != null) {
            notificationRegistration.remove();
        }
    }

    private void initViews() {
        sliderPager = rootView.findViewById(R.id.viewPager);
        productRecycler = rootView.findViewById(R.id.recycler_produit);
        notificationLayout = rootView.findViewById(R.id.rl_notification);

        // The bottom navigation belongs to the host activity, so it is looked up through
        // requireActivity(); it is used only to check the account tab when the referral flow sends
        // a signed-out user to login.
        bottomNavigation = requireActivity().findViewById(R.id.bottom_navigation);
        categoryRecycler = rootView.findViewById(R.id.recycler_categorie_populaire);

        // A fresh list each time the view is built, so products from an earlier view are not shown
        // twice.
        produitList = new ArrayList<>();
        auth = FirebaseAuth.getInstance();
        firestore = FirebaseFirestore.getInstance();
    }

    /**
     * Creates a new ProduitAdapter over the whole produitList in a two-column staggered grid;
     * loadProducts calls it after every successful page, so the recycler gets a new adapter
     * holding all pages loaded so far.
     */
    private void setupProductList() {
        productAdapter = new ProduitAdapter(getContext(), produitList);
        productRecycler.setLayoutManager(
                new StaggeredGridLayoutManager(
                        2, // spanCount: 2 columns
                        StaggeredGridLayoutManager.VERTICAL)
        );
        productRecycler.setAdapter(productAdapter);
    }

    private void setupCategories() {
        // Popular categories shown on the home screen
        categorieItems = new ArrayList<>();
        categorieItems.add(new CategorieItem(R.drawable.categorie_section6, "Electronique"));
        categorieItems.add(new CategorieItem(R.drawable.categorie_section5, "Sport"));
        categorieItems.add(new CategorieItem(R.drawable.categorie_section3, "Electromenager"));
        categorieItems.add(new CategorieItem(R.drawable.categorie_section2, "Tous"));

        // The anonymous subclass overrides binding to attach a click handler to each item: "Tous"
        // swaps the full category fragment into frame_main_menu, and any other name opens
        // MainProduitCategorie with that name as the "categorie" extra.
        categorieAdapter = new CategoriePopulaireAdapter(getContext(), categorieItems) {
            @Override
            public void onBindViewHolder(@NonNull CategoriePopulaireAdapter.ViewHolder holder, int position) {
                // Reads from the same categorieItems list that was handed to the adapter, so
                // positions match the adapter's items.
                CategorieItem item = categorieItems.get(position);

                holder.nameView.setText(item.getNom());
                holder.imageView.setImageResource(item.getImage());
                holder.clickLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String nom = item.getNom();

                        // Routing is chosen by the display text, so changing the "Tous" label
                        // would send that item to the product list instead.
                        if(nom.equals("Tous")){
                            MainCategorie mainCategorie = new MainCategorie();
                            FragmentTransaction transaction = HomeFragment.this.requireActivity().getSupportFragmentManager().beginTransaction();
                            transaction.replace(R.id.frame_main_menu, mainCategorie);
                            transaction.commit(); // No backstack
                        }
                        else {
                            Intent intent = new Intent(HomeFragment.this.getContext(), MainProduitCategorie.class);
                            intent.putExtra("categorie", nom);
                            intent.putExtra("categorieId", "ink");
                            HomeFragment.this.startActivity(intent);
                        }
                    }
                });
            }
        };
        // Four columns, so the four fixed items fill exactly one row.
        categoryRecycler.setLayoutManager(new GridLayoutManager(getContext(), 4));
        categoryRecycler.setAdapter(categorieAdapter);


    }

    /**
     * Wires the screen's static buttons; each category tile opens MainProduitCategorie with a
     * fixed category name and the same categorieId extra.
     */
    private void setupClickListeners() {
        rootView.findViewById(R.id.rl_icon_notification).setOnClickListener(v -> {
            // Start notifications activity
            Intent intent = new Intent(getContext(), MainNotification.class);
            // These are the values from the listener's most recent snapshot; both extras are null
            // if none has arrived yet.
            intent.putExtra("lastNotificationId", lastNotificationId);
            intent.putExtra("lastNotificationRead", lastNotificationRead);
            startActivity(intent);
        });

        rootView.findViewById(R.id.iv_whatsapp).setOnClickListener(v -> {
            // Open WhatsApp contact
            String phoneNumber = "+22800000000";
            openWhatsApp(phoneNumber);
        });

        rootView.findViewById(R.id.llay_categorie1).setOnClickListener(v -> {
            Intent intent = new Intent(getContext(), MainProduitCategorie.class);
            intent.putExtra("categorie", "Mode Homme");
            intent.putExtra("categorieId", "ink");
            startActivity(intent);
        });
        rootView.findViewById(R.id.llay_categorie2).setOnClickListener(v -> {
            Intent intent = new Intent(getContext(), MainProduitCategorie.class);
            intent.putExtra("categorie", "Accessoires");
            intent.putExtra("categorieId", "ink");
            startActivity(intent);
        });
        rootView.findViewById(R.id.llay_categorie3).setOnClickListener(v -> {
            Intent intent = new Intent(getContext(), MainProduitCategorie.class);
            intent.putExtra("categorie", "Electronique");
            intent.putExtra("categorieId", "ink");
            startActivity(intent);
        });
        rootView.findViewById(R.id.llay_categorie4).setOnClickListener(v -> {
            Intent intent = new Intent(getContext(), MainProduitCategorie.class);
            intent.putExtra("categorie", "Sport");
            intent.putExtra("categorieId", "ink");
            startActivity(intent);
        });
        rootView.findViewById(R.id.cv_categoriePromo).setOnClickListener(v -> {
            Intent intent = new Intent(getContext(), MainProduitCategorie.class);
            intent.putExtra("categorie", "Promotion");
            intent.putExtra("categorieId", "ink");
            startActivity(intent);
        });
        rootView.findViewById(R.id.cv_categorieImmo).setOnClickListener(v -> {
            Intent intent = new Intent(getContext(), MainProduitCategorie.class);
            intent.putExtra("categorie", "Immobilier");
            intent.putExtra("categorieId", "ink");
            startActivity(intent);
        });
        rootView.findViewById(R.id.cv_categoriePack).setOnClickListener(v -> {
            Intent intent = new Intent(getContext(), MainProduitCategorie.class);
            intent.putExtra("categorie", "Packs");
            intent.putExtra("categorieId", "ink");
            startActivity(intent);
        });
        rootView.findViewById(R.id.llay_categorie).setOnClickListener(v -> {
            MainCategorie mainCategorie = new MainCategorie();
            FragmentTransaction transaction = requireActivity().getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.frame_main_menu, mainCategorie);
            transaction.commit(); // No backstack
        });
        // The button is hidden and the progress bar shown before the query starts, so it cannot be
        // tapped twice during a load; loadProducts resets both in its callback.
        rootView.findViewById(R.id.iv_more).setOnClickListener(v -> {
            rootView.findViewById(R.id.iv_more).setVisibility(View.GONE);
            rootView.findViewById(R.id.progress_bar_more).setVisibility(View.VISIBLE);
            loadProducts();
        });
        rootView.findViewById(R.id.llay_search).setOnClickListener(v -> {
            Intent intent = new Intent(getContext(), MainProduitSearch.class);
            startActivity(intent);
        });
        rootView.findViewById(R.id.llay_parrainage).setOnClickListener(v -> {
            // Signed out, the user is sent to the login screen instead. Menu item 3 is
            // checked so the bottom navigation matches the fragment just swapped in.
            if (auth.getCurrentUser() == null) {
                Toast.makeText(getContext(), "Vous devez d'abord vous connectez...", Toast.LENGTH_SHORT).show();
                LoginFragment login = new LoginFragment();
                FragmentTransaction transactionc = requireActivity().getSupportFragmentManager().beginTransaction();
                transactionc.replace(R.id.frame_main_menu, login);
                transactionc.commit(); // No backstack
                bottomNavigation.getMenu().getItem(3).setChecked(true);
            } else {
                // A code already held on AppState skips the network check; otherwise the user
                // document is read first and the options sheet opens only if it has a code.
                if (AppState.currentPersonnel.getgCommercialCode() == null) {
                    // Kept in a field so that both checkCommercialCode callbacks can dismiss it.
                    loadingDialog = DialogUtils.makeTransparentLoadingDialog(getContext(), "Vérification en cours...");
                    loadingDialog.show();

                    checkCommercialCode();
                }
                else {
                    showParrainageOptions();
                }
            }
        });

    }
    /**
     * Listens to the signed-in user's notification subcollection, newest first and limited to one
     * document, so each snapshot holds at most the latest notification. The badge shows only when
     * that notification's read flag is false; an error or an empty result hides it. It needs a
     * current user for getUid, which onCreateView checks before calling.
     */
    private void loadNotifications() {

        notificationRegistration = firestore.collection(AppState.currentPersonnel.getPays())
                .document("Notification")
                .collection(auth.getCurrentUser().getUid()).orderBy("timestamp", Query.Direction.DESCENDING).limit(1).addSnapshotListener(new EventListener<QuerySnapshot>() {
                    @Override
                    public void onEvent(QuerySnapshot value, FirebaseFirestoreException error) {
                        if (error == null && value != null && !value.isEmpty()) {
                            lastNotificationId = value.getDocuments().get(0).getString("id");
                            lastNotificationRead = value.getDocuments().get(0).getBoolean("read");
                            // With limit(1) the loop runs at most once, so the badge reflects only
                            // the newest notification.
                            for(DocumentSnapshot product : value){
                                if(product.getBoolean("read")){
                                    notificationLayout.setVisibility(View.GONE);
                                }
                                else {
                                    notificationLayout.setVisibility(View.VISIBLE);
                                }
                            }
                        } else {
                            notificationLayout.setVisibility(View.GONE);
                        }
                    }
                });
    }
    /**
     * Builds a newest-first query, resumes after lastDocument when it is set, fetches up to
     * pageSize documents and appends them to produitList. Example: first call, cursor null, 14
     * documents, so the list holds 14, the cursor is the 14th and the more button shows; next call
     * returns 5, so the list holds 19, the cursor stays and the button hides.
     */
    private void loadProducts() {

            Query query =  firestore.collection(AppState.currentPersonnel.getPays())
                    .document("Produit")
                    .collection("List")
                    .orderBy("timestamp", Query.Direction.DESCENDING);
        // startAfter excludes the cursor document itself, so the last product of the previous page
        // is not repeated.
        if (lastDocument != null) {
            query = query.startAfter(lastDocument);
        }

        query.limit(pageSize)
                .get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<QuerySnapshot> task) {
                        if (task.isSuccessful()) {
                            for (DocumentSnapshot product : task.getResult().getDocuments()) {
                                produitList.add(product.toObject(Produit.class));
                            }

                            // Only a full page moves the cursor and keeps the button visible; a
                            // shorter page is taken as the end of the list.
                            if (task.getResult().size() == pageSize) {
                                lastDocument = task.getResult().getDocuments().get(task.getResult().size() - 1);
                                rootView.findViewById(R.id.iv_more).setVisibility(View.VISIBLE);
                            } else {
                                rootView.findViewById(R.id.iv_more).setVisibility(View.GONE);
                            }
                            rootView.findViewById(R.id.progress_bar_more).setVisibility(View.GONE);
                            // Rebuilds the adapter over the full accumulated list rather than
                            // adding only the new rows.
                            setupProductList();
                        } else {
                            Toast.makeText(getContext(),
                                    "Erreur: " + task.getException().getMessage(),
                                    Toast.LENGTH_SHORT).show();
                            // The button comes back so the failed page can be asked for again.
                            rootView.findViewById(R.id.iv_more).setVisibility(View.VISIBLE);
                            rootView.findViewById(R.id.progress_bar_more).setVisibility(View.GONE);
                        }
                    }
                });
    }

    /**
     * Reads the single Link document and builds five slides from the fields slide1 to slide5, each
     * with its own id and type fields; a missing field gives null in that SliderItem. No failure
     * listener is attached, so on failure the pager never gets an adapter.
     */
    private void loadSliders() {
        sliderItems = new ArrayList<>();
        firestore.collection(AppState.currentPersonnel.getPays())
                .document("Slide")
                .collection("Image")
                .document("Link")
                .get().addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                    @Override
                    public void onSuccess(DocumentSnapshot documentSnapshot) {
                        // Extracting URLs from the fetched data
                        sliderItems.add(new SliderItem(documentSnapshot.getString("slide1"), documentSnapshot.getString("slide1_id"), documentSnapshot.getString("slide1_type")));
                        sliderItems.add(new SliderItem(documentSnapshot.getString("slide2"), documentSnapshot.getString("slide2_id"), documentSnapshot.getString("slide2_type")));
                        sliderItems.add(new SliderItem(documentSnapshot.getString("slide3"), documentSnapshot.getString("slide3_id"), documentSnapshot.getString("slide3_type")));
                        sliderItems.add(new SliderItem(documentSnapshot.getString("slide4"), documentSnapshot.getString("slide4_id"), documentSnapshot.getString("slide4_type")));
                        sliderItems.add(new SliderItem(documentSnapshot.getString("slide5"), documentSnapshot.getString("slide5_id"), documentSnapshot.getString("slide5_type")));

                        image1Url = documentSnapshot.getString("image1");
                        image2Url = documentSnapshot.getString("image2");
                        image1Link = documentSnapshot.getString("image1Link");
                        image2Link = documentSnapshot.getString("image2Link");

                        // The appVersion field is compared with 16: a larger value shows a toast,
                        // opens the Play Store and finishes the activity, before the slider
                        // adapter is set. Example: 17 opens the store; 16 or a missing field
                        // leaves the screen as it is and shows the slider.
                        Long version = documentSnapshot.getLong("appVersion");

                        if(version != null) {
                            if (version > 16) {
                                Toast.makeText(getContext(), "Nouvelle version disponible sur le play Store", Toast.LENGTH_LONG).show();
                                openPlayStore();
                                requireActivity().finish();
                            }
                        }
                        SliderAdapter sliderAdapter = new SliderAdapter(getContext(), sliderItems);
                        sliderPager.setAdapter(sliderAdapter);
                    }
                });
    }

    /**
     * Builds a WhatsApp send link from the phone number and an empty encoded message, then wraps
     * it in a chooser so the user picks which app handles the view intent.
     */
    private void openWhatsApp(String phoneNumber) {
        requireActivity().getPackageManager();
        Intent i = new Intent(Intent.ACTION_VIEW);

        String url = "https://api.whatsapp.com/send?phone=" + phoneNumber + "&text=" + URLEncoder.encode("");
        i.setData(Uri.parse(url));
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(Intent.createChooser(i, "Envoyer sur:"));
    }
    /**
     * Tries the market scheme first; when no activity handles it, startActivity throws
     * ActivityNotFoundException and the same package's store page is opened in a browser instead.
     */
    private void openPlayStore() {
        final String appPackageName = requireActivity().getPackageName(); // Get the app's package name

        try {
            // Try to open the Play Store app
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName));
            startActivity(intent);
        } catch (ActivityNotFoundException anfe) {
            // If Play Store is not available, open the Play Store in the browser
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName));
            startActivity(intent);
        }
    }

    /**
     * Shows a bottom sheet whose three cards each start one commercial screen (orders, sales,
     * users) through ActivityStarter.
     */
    private void showParrainageOptions(){
        BottomSheetDialog sheetDialog = new BottomSheetDialog(getContext(), R.style.BottomSheetDialogTheme);
        sheetDialog.setContentView(R.layout.dialog_parrain_option);

        TextView tv_text = sheetDialog.findViewById(R.id.tv_text);
        TextView tv_stock = sheetDialog.findViewById(R.id.tv_stock);
        sheetDialog.findViewById(R.id.cv_commande).setOnClickListener(view -> {
            ActivityStarter.start(getContext(), CommercialMenuCommande.class);
        });
        sheetDialog.findViewById(R.id.cv_vente).setOnClickListener(view -> {
            ActivityStarter.start(getContext(), CommercialMenuVente.class);
        });

        sheetDialog.findViewById(R.id.cv_user1).setOnClickListener(view -> {
            ActivityStarter.start(getContext(), CommercialMenuUser.class);
        });

        sheetDialog.show();

    }
    /**
     * Reads the current user's document under Users/Collection, keyed by uid. On success the
     * dialog is dismissed, and a present gCommercialCode is saved and opens the options sheet; a
     * missing code or a missing document only shows a toast. On failure the dialog is dismissed
     * and the error message is shown.
     */
    private void checkCommercialCode() {

        Task<DocumentSnapshot> taskloading = firestore.collection(AppState.currentPersonnel.getPays())
                .document("Users")
                .collection("Collection")
                .document(auth.getCurrentUser().getUid())
                .get();
        taskloading.addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
            @Override
            public void onSuccess(DocumentSnapshot user) {
                loadingDialog.dismiss();
                if (user.exists()) {
                    // Stored in the field because saveCommercialCode writes the field rather than
                    // taking a parameter.
                    commercialCode = user.getString("gCommercialCode");

                    if (commercialCode != null) {
                        // User is commercial, store commercial code
                        saveCommercialCode();
                        // Show the referral options
                        showParrainageOptions();
                    } else {
                        Toast.makeText(getContext(), "Vous n'avez pas accès au parrainage...", Toast.LENGTH_LONG).show();
                    }
                }
                else {
                    Toast.makeText(getContext(), "Information du compte introuvable...", Toast.LENGTH_LONG).show();
                }

            }
        });
        taskloading.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                loadingDialog.dismiss();
                Toast.makeText(getContext(), "Vérifier votre connection internet..."+e.getMessage(), Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Writes the code to the private "online_user" preferences and then calls
     * AppUtils.loadOnlineUser; apply updates the in-memory preferences at once and writes to disk
     * in the background, so a read of the same preferences right after sees the new value.
     */
    private void saveCommercialCode() {
        SharedPreferences preferences = requireActivity().getSharedPreferences("online_user", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("gCommercialCode", commercialCode);
        editor.apply();
        AppUtils.loadOnlineUser(getContext());
    }
}
