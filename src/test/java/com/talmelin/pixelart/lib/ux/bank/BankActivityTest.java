/*
 * Follows a purchase from the piggy-bank fragment in CategoryActivity into BankActivity and checks
 * how billing answers change the user. The activity's billing client is reached by reflection so
 * its PurchasesUpdatedListener can be wrapped. Every answer is recorded in answers and then passed
 * on, while billing keeps the original listener for purchases the test plays in directly. The user
 * starts with 40 diamonds and 7 fills, and the counts are checked both on the User object and in
 * the database.
 */
package com.talmelin.pixelart.lib.ux.bank;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.talmelin.pixelart.lib.R;
import com.talmelin.pixelart.lib.TestWorld;
import com.talmelin.pixelart.lib.auth.User;
import com.talmelin.pixelart.lib.ux.category.CategoryActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Piggy bank, bank products, unpaid and paid purchases. */
@RunWith(RobolectricTestRunner.class)
public class BankActivityTest {

    /**
     * This is the same User object that TestWorld signs in, so it shows the activity's updates
     * directly.
     */
    private User user;
    private PurchasesUpdatedListener billing;
    private final List<Integer> answers = new ArrayList<>();

    @Before
    public void setUp() {
        user = TestWorld.signedInUser(40, 7);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    // Records the billing answers the activity's listener gets; keeps the listener for paid purchases.
    private void spyBilling(BankActivity bank) throws Exception {
        // The field names mBillingClient and listener must match exactly. The wrap happens after
        // create, once the client exists, and before start, which launches the prepared product.
        Field c = BankActivity.class.getDeclaredField("mBillingClient");
        Field l = BillingClient.class.getDeclaredField("listener");
        c.setAccessible(true);
        l.setAccessible(true);
        Object client = c.get(bank);
        billing = (PurchasesUpdatedListener) l.get(client);
        l.set(client, (PurchasesUpdatedListener) (r, p) -> {
            answers.add(r.getResponseCode());
            // Each answer is passed on unchanged, so the activity behaves as it would without the
            // wrap.
            billing.onPurchasesUpdated(r, p);
        });
    }

    private void pay(String productId) throws Exception {
        // Response code 0 is the billing library's OK code.
        answer(0, productId);
    }

    private void answer(int code, String productId) throws Exception {
        // Builds a single Purchase from minimal JSON holding the product id, a purchase token and
        // a purchase state.
        billing.onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(code).build(), Collections.singletonList(
                new Purchase("{\"productId\":\"" + productId + "\",\"purchaseToken\":\"t\",\"purchaseState\":1}", "sig")));
        // Idling lets the activity's database writes land before the test reads them.
        TestWorld.idle();
    }

    // Piggy bank -> bank with its product, listing, unpaid answers credit nothing, paid ones credit and count.
    @Test
    public void piggyBankAndBankPurchases() throws Exception {
        CategoryActivity category = Robolectric.buildActivity(CategoryActivity.class).setup().get();
        TestWorld.idle();
        category.findViewById(R.id.piggyBank).performClick();
        TestWorld.idle();
        View piggy = category.getSupportFragmentManager().getFragments().get(0).getView();
        // The piggy fragment shows 20 diamonds, the amount the piggy_bank purchase credits later
        // (40 to 60).
        assertEquals("20", text(piggy, R.id.count_diamonds));
        piggy.findViewById(R.id.buy).performClick();
        TestWorld.idle();
        Intent next = shadowOf(category).getNextStartedActivity();
        assertEquals(BankActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("piggy_bank", next.getStringExtra(BankActivity.PREPEARED_SKU_ID));
        // Buying closes the fragment and hands the product id piggy_bank to BankActivity.
        assertEquals(0, category.getSupportFragmentManager().getFragments().size());

        ActivityController<BankActivity> controller = Robolectric.buildActivity(BankActivity.class, next).create();
        BankActivity bank = controller.get();
        spyBilling(bank);
        controller.start().postCreate(null).resume().visible();
        TestWorld.idle();
        // Launching the prepared product is answered with code 1, and the progress is hidden
        // afterwards.
        assertEquals("the piggy bank product is launched and refused", Collections.singletonList(1), answers);
        assertEquals(View.GONE, bank.findViewById(R.id.progress_layout).getVisibility());

        RecyclerView rv = bank.findViewById(R.id.recyclerView);
        rv.measure(0, 0);
        // A tall layout binds all seven holders so they can be looked up by position.
        rv.layout(0, 0, 1000, 6000);
        assertEquals(7, rv.getAdapter().getItemCount());
        View first = rv.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("100 diamonds", text(first, R.id.name));
        assertEquals("2,99$", text(first, R.id.price));
        assertEquals("20", text(rv.findViewHolderForAdapterPosition(3).itemView, R.id.count_diamonds));
        // Clicking the sixth product launches billing again, and it is refused with code 1 like
        // the first.
        rv.findViewHolderForAdapterPosition(5).itemView.performClick();
        TestWorld.idle();
        assertEquals(2, answers.size());
        assertEquals(Integer.valueOf(1), answers.get(1));
        // A refused answer that still carries a purchase credits nothing.
        answer(1, "fill_300");
        assertEquals(40, user.getDiamondCount());
        assertEquals(7, user.getFillCount());
        assertEquals(0, user.getProductBuyCount());

        pay("piggy_bank");
        pay("ticket_3");
        pay("fill_300");
        // Three paid products: piggy_bank adds 20 diamonds (40 to 60), ticket_3 brings tickets to
        // 4, fill_300 adds 300 fills (7 to 307), and productBuyCount counts 3.
        assertEquals(60, user.getDiamondCount());
        assertEquals(4, user.getTicketCount());
        assertEquals(307, user.getFillCount());
        assertEquals(Integer.valueOf(60), TestWorld.read("Users/uid-1/diamondCount", Integer.class));
        assertEquals(Integer.valueOf(4), TestWorld.read("Users/uid-1/ticketCount", Integer.class));
        assertEquals(Integer.valueOf(307), TestWorld.read("Users/uid-1/fillCount", Integer.class));
        assertEquals(Integer.valueOf(3), TestWorld.read("Users/uid-1/productBuyCount", Integer.class));
    }
}
