/*
 * Exercises the orders tab of MainMenu for a user signed in during setUp. Orders live under
 * Togo/Commande/Collection. The top-level ones (parent null) are listed, while documents whose
 * parent names another order are lines of that basket and appear only in its sheet. With a code in
 * the session, the list instead holds the orders whose commercial_id is the user's uid. Tapping a
 * row opens a sheet whose edit dialog validates its fields in a fixed order, and whose cancel asks
 * for confirmation before deleting.
 */
package com.ixlelin;

import static com.ixlelin.TestSupport.put;
import static com.ixlelin.TestSupport.row;
import static com.ixlelin.TestSupport.session;
import static com.ixlelin.TestSupport.snap;
import static com.ixlelin.TestSupport.tab;
import static com.ixlelin.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentSnapshot;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainCommandeTest {

    private static final String C = "Togo/Commande/Collection/";
    /**
     * Uid of the signed-in user, set in setUp; order() stamps it on every order it writes.
     */
    private String uid;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        uid = TestSupport.signIn("+22890000001");
    }

    /** The fragment MainMenu places for that tab; the session carries the code when one is given. */
    static View openTab(int item, String code) {
        // The session is written before MainMenu is built, so the tab reads the country and code
        // when it first loads.
        session("pays", "Togo", "code", code);
        return tab(Robolectric.buildActivity(MainMenu.class).setup().get(), item).getView();
    }

    private void order(String id, Object... kv) {
        // Six slots hold the defaults (id, uid, parent null), and the caller's pairs come after
        // them; the tests rely on a later pair such as "parent", "b1" replacing the default, which
        // makes that document a basket line.
        Object[] all = new Object[kv.length + 6];
        System.arraycopy(new Object[]{"id", id, "uid", uid, "parent", null}, 0, all, 0, 6);
        System.arraycopy(kv, 0, all, 6, kv.length);
        put(C + id, all);
    }

    private static Dialog sheetOfRow(View root, int position) {
        // A row's llay_click opens its detail sheet; after idling, the sheet is the latest dialog.
        row(root.findViewById(R.id.recyclerView), position).findViewById(R.id.llay_click).performClick();
        TestSupport.idle();
        return ShadowDialog.getLatestDialog();
    }

    private static void save(Dialog edit) {
        edit.findViewById(R.id.cv_enregistrer).performClick();
        TestSupport.idle();
    }

    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
    }

    @Test
    public void basketLinesAndOthersOrdersLeaveTheListEmpty() {
        // The only orders are a basket line of this user and a top-level order of another user, so
        // the list is empty and the empty view shows.
        order("l1", "nom", "Robe", "parent", "b1");
        put(C + "o9", "uid", "someone", "nom", "Sac", "parent", null);
        View root = openTab(R.id.menu_commande, null);
        assertEquals(View.VISIBLE, root.findViewById(R.id.llay_empty).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.progress_bar_bottom).getVisibility());
        assertEquals(0, ((RecyclerView) root.findViewById(R.id.recyclerView)).getAdapter().getItemCount());

        // When signed out the tab sets no adapter at all and only shows the empty view.
        FirebaseAuth.getInstance().signOut();
        root = openTab(R.id.menu_commande, null);
        assertEquals(View.VISIBLE, root.findViewById(R.id.llay_empty).getVisibility());
        assertNull(((RecyclerView) root.findViewById(R.id.recyclerView)).getAdapter());
    }

    @Test
    public void listsTopOrdersAndABasketOpensItsLines() {
        // a1 is a plain order; b1 becomes a basket because l1 points to it through parent.
        order("a1", "nom", "Sac", "client", "Ama", "quantite", 2);
        order("b1", "client", "Kofi", "date", "2024-3-7");
        order("l1", "nom", "Robe", "client", "Kofi", "quantite", 4, "parent", "b1");
        View root = openTab(R.id.menu_commande, null);
        RecyclerView rv = root.findViewById(R.id.recyclerView);
        assertEquals(2, rv.getAdapter().getItemCount());
        assertEquals(View.GONE, root.findViewById(R.id.llay_empty).getVisibility());
        View simple = row(rv, 0);
        assertEquals("Sac", text(simple, R.id.tv_nom));
        assertEquals("Pour: Ama", text(simple, R.id.tv_client));
        assertEquals("2", text(simple, R.id.tv_count));
        View basket = row(rv, 1);
        assertEquals("Panier: Kofi", text(basket, R.id.tv_nom));
        // A basket row shows "Panier: " plus the client, and its date "2024-3-7" is formatted as
        // "7 Mars 2024".
        assertEquals("Livraison le 7 Mars 2024", text(basket, R.id.tv_client));
        assertEquals(View.VISIBLE, basket.findViewById(R.id.iv_icon2).getVisibility());

        Dialog sheet = sheetOfRow(root, 1);
        RecyclerView lines = sheet.findViewById(R.id.recyclerViewMulti);
        assertEquals(1, lines.getAdapter().getItemCount());
        assertEquals("Robe", text(row(lines, 0), R.id.tv_nom));
    }

    @Test
    public void aCommercialSeesTheOrdersTakenUnderHisId() {
        // In commercial mode, c1 (another user's order taken under this uid) is listed, while the
        // user's own c2 is not.
        put(C + "c1", "uid", "client", "commercial_id", uid, "nom", "Sac", "client", "Ama", "quantite", 1, "parent", null);
        order("c2", "nom", "Robe", "client", "Moi", "quantite", 1);
        RecyclerView rv = openTab(R.id.menu_commande, "C1").findViewById(R.id.recyclerView);
        assertEquals(1, rv.getAdapter().getItemCount());
        assertEquals("Sac", text(row(rv, 0), R.id.tv_nom));
    }

    @Test
    public void editChecksEachFieldInOrderThenUpdates() {
        // Quantity 0 and an empty client make the first two checks fail.
        order("e1", "nom", "Sac", "quantite", 0, "prix", 1500, "client", "");
        View root = openTab(R.id.menu_commande, null);
        Dialog sheet = sheetOfRow(root, 0);
        // The sheet title is the quantity in brackets followed by the name.
        assertEquals("(0) Sac", text(sheet, R.id.tv_nom));
        sheet.findViewById(R.id.cv_modifier).performClick();
        Dialog edit = ShadowDialog.getLatestDialog();
        assertFalse(sheet.isShowing());

        save(edit);
        assertEquals("La quantite dois ètre supérieur à 0...", ShadowToast.getTextOfLatestToast());
        // Decreasing below 1 is refused; two increments and one decrement take 0 to 2 and then to
        // 1.
        edit.findViewById(R.id.tv_mois).performClick();
        assertEquals("La quantite ne peut ètre inférieur à 1", ShadowToast.getTextOfLatestToast());
        edit.findViewById(R.id.tv_plus).performClick();
        edit.findViewById(R.id.tv_plus).performClick();
        edit.findViewById(R.id.tv_mois).performClick();
        assertEquals("1", text(edit, R.id.tv_quantite));
        save(edit);
        assertEquals("Veuillez renseigner le nom du client...", ShadowToast.getTextOfLatestToast());
        ((EditText) edit.findViewById(R.id.et_client)).setText("Ama");
        save(edit);
        assertEquals("Veuillez selectionner la date et l'heure de livraison...", ShadowToast.getTextOfLatestToast());

        edit.findViewById(R.id.tv_dateLivraison).performClick();
        android.app.DatePickerDialog datePicker = (android.app.DatePickerDialog) ShadowDialog.getLatestDialog();
        // The picker month is zero-based: month 0 is shown as Janvier and saved as "2025-1-15".
        datePicker.updateDate(2025, 0, 15);
        datePicker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        ((android.app.TimePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        assertEquals("15 Janvier 2025: 12h0min", text(edit, R.id.tv_dateLivraison));
        save(edit);
        assertEquals("Veuillez renseigner le lieux de livraison", ShadowToast.getTextOfLatestToast());
        ((EditText) edit.findViewById(R.id.et_lieuxLivraison)).setText("Lomé");
        save(edit);
        assertEquals("Veuillez renseigner votre numéro de téléphone...", ShadowToast.getTextOfLatestToast());
        ((EditText) edit.findViewById(R.id.et_phone)).setText("90112233");
        save(edit);

        // A valid save closes the dialog and writes quantite, date, heure, lieux, client_number
        // and client back to the same document.
        assertFalse(edit.isShowing());
        assertEquals("Enrégistrement terminée...", ShadowToast.getTextOfLatestToast());
        DocumentSnapshot saved = snap(C + "e1");
        assertEquals(1L, (long) saved.getLong("quantite"));
        assertEquals("2025-1-15", saved.getString("date"));
        assertEquals("12h0min", saved.getString("heure"));
        assertEquals("Lomé", saved.getString("lieux"));
        assertEquals("90112233", saved.getString("client_number"));
        assertEquals("Ama", saved.getString("client"));
    }

    @Test
    public void cancelAsksThenDeletesAndIsRefusedOnceDeliveryIsSet() {
        // The three orders are listed in the order they were seeded, d1 to d3, as rows 0 to 2.
        order("d1", "nom", "Sac", "client", "Ama", "quantite", 3, "prix", 1500, "lieux", "Lomé",
                "date", "2024-3-7", "heure", "9h5min");
        order("d2", "nom", "Robe", "client", "Ama", "quantite", 1, "prix", 500, "delivery", false);
        order("d3", "nom", "Pagne", "client", "Ama", "quantite", 1, "prix", 500, "delivery", true);
        View root = openTab(R.id.menu_commande, null);

        Dialog sheet = sheetOfRow(root, 2);
        // On d3, whose delivery is true, editing is refused and the sheet stays open.
        sheet.findViewById(R.id.cv_modifier).performClick();
        assertEquals("Livraison en cours...", ShadowToast.getTextOfLatestToast());
        assertTrue(sheet.isShowing());
        // Cancelling d2 is refused as well, and its document stays.
        sheetOfRow(root, 1).findViewById(R.id.cv_annuler).performClick();
        assertEquals("Impossible une fois la livraison lancée...", ShadowToast.getTextOfLatestToast());
        assertTrue(snap(C + "d2").exists());

        sheet = sheetOfRow(root, 0);
        // The shown price is prix times quantite: 1500 × 3 = 4500 FCFA.
        assertEquals("4500 FCFA", text(sheet, R.id.tv_prix));
        // The information text joins the place with the formatted date and the time.
        assertEquals("Lieux: Lomé\nLivraison: 7 Mars 2024: 9h5min", text(sheet, R.id.tv_information));
        sheet.findViewById(R.id.cv_annuler).performClick();
        assertEquals("Etes vous sur de vouloir annuler cette commande ?",
                text(ShadowDialog.getLatestDialog(), android.R.id.message));
        // Confirming deletes d1, closes the sheet and leaves two rows in the list.
        confirm();
        assertFalse(sheet.isShowing());
        assertFalse(snap(C + "d1").exists());
        assertEquals("Commande annulée...", ShadowToast.getTextOfLatestToast());
        assertEquals(2, ((RecyclerView) root.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
    }
}
