/*
 * Robolectric tests of the store screen against the test server and the in-app billing service.
 * They cover an account that already bought the item, an unpaid purchase that ends with no server
 * request, a paid purchase the server records and confirms, and a purchase whose payload no longer
 * matches. The billing service answers unpaid unless a test turns paid on; unpaid() after each
 * test turns it off again, which also drops owned items, so purchases do not carry into other
 * tests. Private fields mIabHelper and mPayload are reached by reflection to swap the verifying
 * helper or change the expected payload.
 */
package com.norrenia.fs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.android.vending.billing.InAppBillingService;
import com.norrenia.fs.ui.common.InAppPurchaseActivity;
import com.norrenia.fs.ui.home.PurchaseConfirmationDialog;
import com.norrenia.fs.ui.store.StoreActivity;
import com.norrenia.fs.ui.util.iab.IabHelper;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.Calendar;

public class StoreTest extends AppTestBase {

    /**
     * The request as the server records it; the paid test expects it to be the first request after
     * the buy click.
     */
    private static final String BUY = "POST api/user/buyMarketPurchaseItem";

    @After
    public void unpaid() {
        InAppBillingService.setPaidForTests(false);
    }

    /** Opens the store and waits until the list shows and the inventory is in. */
    private StoreActivity openStore() throws Exception {
        StoreActivity store = Robolectric.buildActivity(StoreActivity.class).setup().get();
        // Ready once the list has a first row and the latest dialog is no longer showing.
        waitFor(() -> row(store) != null && !ShadowDialog.getLatestDialog().isShowing());
        return store;
    }

    private static View row(StoreActivity aStore) {
        // Only the first row is read, so these tests rely on the store listing a single item
        // first.
        return ((ListView) aStore.findViewById(R.id.lvStores)).getChildAt(0);
    }

    private static Field field(Class<?> aClass, String aName) throws Exception {
        Field f = aClass.getDeclaredField(aName);
        f.setAccessible(true);
        return f;
    }

    /** Test code only: the store's helper verifies purchases with the billing stand-in's test key. */
    private IabHelper useTestKey(StoreActivity aStore) throws Exception {
        // startSetup gets no listener, and idle() lets setup finish after the helper replaces the
        // store's own in mIabHelper.
        IabHelper helper = new IabHelper(aStore, InAppBillingService.getPublicKeyForTests());
        helper.startSetup(null);
        field(InAppPurchaseActivity.class, "mIabHelper").set(aStore, helper);
        idle();
        return helper;
    }

    private void assertOffered(StoreActivity aStore) {
        // The offered state is name, price and a visible buy button; tests check it before and
        // after a purchase that must not go through.
        assertEquals("Season pass", text(row(aStore), R.id.tvName));
        assertEquals("$4.99", text(row(aStore), R.id.tvAmount));
        assertEquals(View.VISIBLE, row(aStore).findViewById(R.id.btnBuy).getVisibility());
    }

    @Test
    public void boughtAccountSeesItemPurchased() throws Exception {
        sServer.setBought(logInAs("store-bought@example.com"));
        StoreActivity store = openStore();
        assertEquals("Purchased", text(row(store), R.id.tvAmount));
        assertEquals(View.GONE, row(store).findViewById(R.id.btnBuy).getVisibility());
    }

    @Test
    public void accountWhoseTrialEndedIsOfferedTheItemAndBuyUnpaidMakesNoRequest() throws Exception {
        String email = logInAs("store-unpaid@example.com");
        sServer.setRegistered(email, 0);
        StoreActivity store = openStore();
        assertOffered(store);
        // The store's own helper is used here, since an unpaid buy flow ends cancelled and has no
        // signature to verify.
        IabHelper helper = (IabHelper) field(InAppPurchaseActivity.class, "mIabHelper").get(store);
        int sent = sServer.getRequests().size();
        row(store).findViewById(R.id.btnBuy).performClick();
        // The unpaid buy flow returns "user cancelled", so once the helper's async work ends,
        // nothing should have changed or been sent.
        waitFor(() -> !helper.isAsyncInProgress());
        assertOffered(store);
        assertEquals(sent, sServer.getRequests().size());
        assertFalse(sServer.isBought(email));
    }

    @Test
    public void buyPaidTellsServerConfirmsAndListsPurchased() throws Exception {
        InAppBillingService.setPaidForTests(true);
        String email = logInAs("store-paid@example.com");
        StoreActivity store = openStore();
        useTestKey(store);
        int sent = sServer.getRequests().size();
        row(store).findViewById(R.id.btnBuy).performClick();
        // The confirmation fragment appears only after the buy request, so the request at index
        // sent can be read once it is found.
        waitFor(() -> store.getFragmentManager().findFragmentByTag(PurchaseConfirmationDialog.class.getName()) != null);
        assertEquals(BUY, sServer.getRequests().get(sent));
        assertTrue(sServer.isBought(email));

        View dialog = ((DialogFragment) store.getFragmentManager()
                .findFragmentByTag(PurchaseConfirmationDialog.class.getName())).getView();
        // The first message of the confirmation is expected to include the current year.
        String year = String.valueOf(Calendar.getInstance().get(Calendar.YEAR));
        assertTrue(text(dialog, R.id.tvMessage1).contains(year));
        dialog.findViewById(R.id.btnOk).performClick();
        // Pressing OK reloads the list; the wait lasts until the row reads Purchased and the
        // latest dialog is hidden.
        waitFor(() -> "Purchased".equals(text(row(store), R.id.tvAmount)) && !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(View.GONE, row(store).findViewById(R.id.btnBuy).getVisibility());

        store.finish();
        // Finishing after a purchase returns RESULT_OK with EXTRA_RELOAD_DATA set, asking the
        // caller to reload its data.
        assertEquals(Activity.RESULT_OK, shadowOf(store).getResultCode());
        Intent result = shadowOf(store).getResultIntent();
        assertTrue(result.getBooleanExtra(StoreActivity.EXTRA_RELOAD_DATA, false));
    }

    @Test
    public void purchaseWithOtherPayloadIsRefused() throws Exception {
        InAppBillingService.setPaidForTests(true);
        String email = logInAs("store-payload@example.com");
        StoreActivity store = openStore();
        IabHelper helper = useTestKey(store);
        int sent = sServer.getRequests().size();
        row(store).findViewById(R.id.btnBuy).performClick();
        // the purchase comes back (on the main looper) with the payload the store sent; the store now expects another
        field(StoreActivity.class, "mPayload").set(store, "another payload");
        // With the payload changed, the store refuses the returned purchase, so the item stays
        // offered and the server gets no buy request.
        waitFor(() -> !helper.isAsyncInProgress());
        assertOffered(store);
        assertEquals(sent, sServer.getRequests().size());
        assertFalse(sServer.isBought(email));
    }
}
