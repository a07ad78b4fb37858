/*
 * Tests MainProduitCommande, the order form for one product. Taps on save are checked one at a
 * time: each missing field yields its own toast in a fixed order, and nothing is written until all
 * fields pass. The written order document's fields are then read back through a Firestore query.
 * The referral code in the session decides whether commercial fields are written; colour and size
 * lists decide whether their pickers must be used. The tests end by opening the commercial panel
 * or My orders, which list the new order.
 */
package com.ixlelin;

import static com.ixlelin.TestSupport.click;
import static com.ixlelin.TestSupport.row;
import static com.ixlelin.TestSupport.session;
import static com.ixlelin.TestSupport.text;
import static com.ixlelin.TestSupport.toast;
import static com.ixlelin.TestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import androidx.cardview.widget.CardView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QuerySnapshot;
import com.ixlelin.model.Produit;
import com.ixlelin.util.AppUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MainProduitCommandeTest {

    private Application app;
    /**
     * The activity under test, set by open() and read by every helper.
     */
    private MainProduitCommande a;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * A null code also leaves nomCode null. Null colour and size lists hide the detail block;
     * non-empty ones show it.
     */
    private void open(String code, ArrayList<String> couleur, ArrayList<String> taille) {
        session("pays", "Togo", "nom", "Ama", "phone", "+22890000001", "code", code,
                "nomCode", code == null ? null : "Ama-C", "gCommercialUid", "g1");
        AppUtils.loadOnlineUser(app);
        Produit p = MainProduitDetailTest.produit("Robe", null, false);
        p.setCouleur(couleur);
        p.setTaille(taille);
        a = Robolectric.buildActivity(MainProduitCommande.class,
                new Intent(app, MainProduitCommande.class).putExtra("produit", p)).setup().get();
    }

    /**
     * Taps save once and returns the latest toast.
     */
    private String submitToast() {
        click(a, R.id.cv_enregistrer);
        return toast();
    }

    /** Picks 7 March 2026 at 9:05 through the two pickers, as a user does. */
    private void pickDateAndTime() {
        click(a, R.id.tv_dateLivraison);
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The month is zero-based, so 2 is March. Confirming the date opens the time dialog, which
        // is only present after idle().
        date.updateDate(2026, 2, 7);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(9, 5);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
    }

    /**
     * Returns the row view at the given position in the given recycler.
     */
    private View choice(int recycler, int position) {
        return row(a.findViewById(recycler), position);
    }

    private String colourText(int position) {
        return text(choice(R.id.recycler_couleur, position), R.id.tv_text);
    }

    /**
     * Counts orders in Togo/Commande/Collection whose parent field is null.
     */
    private QuerySnapshot orders() {
        return FirebaseFirestore.getInstance().collection("Togo").document("Commande").collection("Collection")
                .whereEqualTo("parent", null).get().getResult();
    }

    @Test
    public void eachMissingFieldInOrderThenOrderWritten() {
        String uid = TestSupport.signIn("+22890000001");
        open("C1", null, null);
        assertEquals("Robe", text(a, R.id.tv_text1));
        assertEquals("1 500 FCFA", text(a, R.id.tv_text2));
        assertEquals(View.GONE, a.findViewById(R.id.llay_detail).getVisibility());

        // Minus at 1 stays 1, three plus taps give 4, and the last minus gives 3.
        for (int id : new int[]{R.id.iv_mois, R.id.iv_plus, R.id.iv_plus, R.id.iv_plus, R.id.iv_mois}) click(a, id);
        assertEquals("3", text(a, R.id.tv_quantite));

        // Checks run in this order: date and time, client name, phone, place.
        assertEquals("Veuillez selectionner la date et l'heure de livraison...", submitToast());
        pickDateAndTime();
        // Minutes are not zero-padded: 9:05 shows as 9h5min.
        assertEquals("7 Mars 2026: 9h5min", text(a, R.id.tv_dateLivraison));
        assertEquals("Veuillez renseigner le nom du client", submitToast());
        type(a, R.id.et_client, "Kofi");
        assertEquals("Veuillez renseigner votre numéro du client...", submitToast());
        type(a, R.id.et_phone, "90112233");
        assertEquals("Veuillez renseigner le lieux de livraison", submitToast());
        type(a, R.id.et_lieuxLivraison, "Lomé");
        // Every failed save wrote nothing.
        assertEquals(0, orders().size());

        assertEquals("Commande envoyée...", submitToast());
        assertTrue(a.isFinishing());
        DocumentSnapshot d = orders().getDocuments().get(0);
        // The document stores its own generated id in the id field.
        assertEquals(d.getId(), d.getString("id"));
        // The stored date is "2026-3-7" without padding; couleur is null because the product has
        // no colours.
        assertEquals(Arrays.asList("Robe", "thumb", "Kofi", "90112233", "2026-3-7", "9h5min", "Lomé", "C1", uid, null),
                Arrays.asList(d.getString("nom"), d.getString("image"), d.getString("client"), d.getString("client_number"),
                        d.getString("date"), d.getString("heure"), d.getString("lieux"), d.getString("code"),
                        d.getString("commercial_id"), d.getString("couleur")));
        // Price, quantity and both commissions are stored as longs.
        assertEquals(Arrays.asList(15000L, 3L, 1500L, 500L), Arrays.asList(d.getLong("prix"), d.getLong("quantite"),
                d.getLong("commission"), d.getLong("commissionParrain")));

        // the commercial panel of code C1 lists it
        FirebaseAuth.setCustomClaims(uid, TestSupport.map("commercial", true, "code", "C1"));
        // The panel for claim code C1 lists the order written with code C1.
        MainCommercial panel = Robolectric.buildActivity(MainCommercial.class).setup().get();
        assertEquals("Produit: Robe", text(panel.findViewById(R.id.recyclerView), 0, R.id.tv_nom));
    }

    @Test
    public void colourThenSizeRequiredAndLastChoiceWritten() {
        TestSupport.signIn("+22890000001");
        open(null, new ArrayList<>(Arrays.asList("Rouge", "Blanche")), new ArrayList<>(Arrays.asList("M", "L")));
        assertEquals(View.VISIBLE, a.findViewById(R.id.llay_detail).getVisibility());
        pickDateAndTime();
        type(a, R.id.et_client, "Kofi");
        type(a, R.id.et_phone, "90112233");
        type(a, R.id.et_lieuxLivraison, "Lomé");
        // Colour is checked before size.
        assertEquals("Veuillez selectionner une couleur...", submitToast());

        // Tapping 1 then 0 leaves only Rouge selected; the unselected colour row shows empty text.
        choice(R.id.recycler_couleur, 1).performClick();
        choice(R.id.recycler_couleur, 0).performClick();
        assertEquals("Rouge", colourText(0));
        assertEquals("", colourText(1));
        assertEquals("Veuillez selectionner une taille ou numéro...", submitToast());

        choice(R.id.recycler_taille, 1).performClick();
        choice(R.id.recycler_taille, 0).performClick();
        // The last tapped size card is colorPrimary and the other is myWhite.
        assertEquals(app.getColor(R.color.colorPrimary), ((CardView) choice(R.id.recycler_taille, 0)).getCardBackgroundColor().getDefaultColor());
        assertEquals(app.getColor(R.color.myWhite), ((CardView) choice(R.id.recycler_taille, 1)).getCardBackgroundColor().getDefaultColor());

        // Colour and size are the last fields; the save succeeds.
        assertEquals("Commande envoyée...", submitToast());
        DocumentSnapshot d = orders().getDocuments().get(0);
        assertEquals("Rouge", d.getString("couleur"));
        assertEquals("M", d.getString("taille"));
        assertNull(d.getString("commercial_id")); // no referral code: no commercial fields

        // her My orders lists it
        View myOrders = TestSupport.tab(Robolectric.buildActivity(MainMenu.class).setup().get(), R.id.menu_commande).getView();
        assertEquals(1, TestSupport.rows(myOrders.findViewById(R.id.recyclerView)));
    }
}
