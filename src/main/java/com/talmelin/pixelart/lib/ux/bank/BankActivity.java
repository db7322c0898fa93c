/*
 * In-app store screen that lists fixed packs of diamonds, tickets and fills and sells them through
 * the Play Billing library. onCreate shows a progress overlay, reads an optional product id from
 * the intent, builds the list and then connects the BillingClient. Once connected, it queries
 * product details for every pack id into mSkuDetailsMap. If an id came with the intent, it
 * launches that purchase straight away. Finished purchases arrive through the
 * PurchasesUpdatedListener, which credits the matching reward to the static current user and saves
 * the counters.
 */
package com.talmelin.pixelart.lib.ux.bank;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.talmelin.pixelart.lib.R;
import com.talmelin.pixelart.lib.auth.AuthManager;
import com.talmelin.pixelart.lib.auth.User;
import com.talmelin.pixelart.lib.dto.ClickListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BankActivity extends AppCompatActivity {

    /**
     * Filled asynchronously by querySkuDetails and keyed by product id, which matches BankItem
     * ids. It stays empty until that query answers, so taps before then show the toast.
     */
    private Map<String, SkuDetails> mSkuDetailsMap = new HashMap();
    private BillingClient mBillingClient;
    private String prepearedSkuId;
    /**
     * Intent extra key; a caller puts a pack id under it to open the purchase flow for that pack
     * as soon as details load.
     */
    public static final String PREPEARED_SKU_ID = "PREPEARED_SKU_ID";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bank);
        // The overlay is hidden later by the billing connection callbacks.
        showProgress();
        getPrepearedSku();
        initInterface();
        initBillingClient();
    }

    private void initInterface() {
        initBackButton();
        initBankList();
    }

    private void getPrepearedSku(){
        prepearedSkuId = getIntent().getStringExtra(PREPEARED_SKU_ID);
    }

    private void initBankList() {
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        BankAdapter bankAdapter = new BankAdapter();
        bankAdapter.setItems(getBankItems());
        bankAdapter.setItemClickListener(new ClickListener() {
            @Override
            public void onClick(View clickedView, int position) {
                // The position indexes the adapter's own list, which has the same order as
                // getBankItems.
                BankItem bankItem = bankAdapter.getItems().get(position);
                Log.v("lol", "Клик");
                // A pack can only be bought once its details have been loaded into the map.
                if(mSkuDetailsMap.containsKey(bankItem.getId())) {
                    Log.v("lol", "contains");
                    SkuDetails skuDetails = mSkuDetailsMap.get(bankItem.getId());
                    launchBilling(skuDetails.getSku());
                }else{
                    Toast.makeText(BankActivity.this, R.string.bank_activity_toast_1, Toast.LENGTH_SHORT).show();
                }
            }
        });
        recyclerView.setAdapter(bankAdapter);
    }

    /**
     * Builds a new catalogue on every call, in display order. The piggy_bank count is half the
     * user's current diamonds with integer division, so 7 diamonds gives 3, and it changes as the
     * balance changes. Prices shown are the fixed strings in this list.
     */
    private ArrayList<BankItem> getBankItems() {
        ArrayList<BankItem> items = new ArrayList<>();
        items.add(new BankItem("diamonds_100", getString(R.string.bank_item_1), "2,99$", BankItem.RewardType.diamond, R.drawable.ic_diamonds_1, 100, R.color.backgroundCellBank1));
        items.add(new BankItem("diamonds_500", getString(R.string.bank_item_2), "5,99$", BankItem.RewardType.diamond, R.drawable.ic_diamonds_2, 500, R.color.backgroundCellBank2));
        items.add(new BankItem("diamonds_1000", getString(R.string.bank_item_3), "7,99$", BankItem.RewardType.diamond, R.drawable.ic_diamonds_3, 1000, R.color.backgroundCellBank3));
        items.add(new BankItem("piggy_bank", getString(R.string.bank_item_4), "1,99$", BankItem.RewardType.diamond, R.drawable.ic_piggy_bank1, AuthManager.getUser().getDiamondCount()/2, R.color.backgroundCellBank4));
        items.add(new BankItem("ticket_3", getString(R.string.bank_item_5), "3,99$", BankItem.RewardType.ticket, R.drawable.ic_ticket, 3, R.color.backgroundCellBank5));
        items.add(new BankItem("fill_300", getString(R.string.bank_item_6), "4,99$", BankItem.RewardType.fill, R.drawable.ic_paint_bucket, 300, R.color.backgroundCellBank6));
        items.add(new BankItem("fill_1000", getString(R.string.bank_item_7), "9,99$", BankItem.RewardType.fill, R.drawable.ic_paint_bucket, 1000, R.color.backgroundCellBank7));
        return items;
    }

    /**
     * Linear search over a freshly built catalogue; returns null when no pack has this id.
     */
    private BankItem getBankItemById(String id){
        ArrayList<BankItem> items = getBankItems();
        for(BankItem item : items){
            if(item.getId().equals(id)){
                return item;
            }
        }
        return null;
    }

    private void initBackButton() {
        ConstraintLayout backLayout = findViewById(R.id.back);
        backLayout.setOnClickListener(v -> {
            finish();
        });
    }

    private void initBillingClient() {

        // The library requires enablePendingPurchases before build.
        mBillingClient = BillingClient.newBuilder(this)
                .enablePendingPurchases()
                .setListener(new PurchasesUpdatedListener() {
                    @Override
                    public void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
                        // 0 is BillingResponseCode.OK. Only the first purchase in the list is
                        // credited.
                        if (result.getResponseCode() == 0 && purchases != null) {
                            Purchase purchase = purchases.get(0);
                            addBuyItemToUser(purchase);
                        }
                    }
                })
                .build();

        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // Product details are queried only after the connection reports OK, since queries
                // need a ready client.
                if (billingResult.getResponseCode() == 0) {
                    querySkuDetails();
                    hideProgress();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // Shows a toast and drops the overlay so the screen is not left blocked.
                Toast.makeText(BankActivity.this, R.string.bank_activity_toast_2, Toast.LENGTH_SHORT).show();
                hideProgress();
            }
        });
    }

    private void querySkuDetails() {
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        List<String> skuList = new ArrayList<> ();
        // Collects every pack id from the catalogue, including piggy_bank and the ticket and fill
        // packs.
        for(int i = 0; i < getBankItems().size(); i++){
            skuList.add(getBankItems().get(i).getId());
        }
        params.setSkusList(skuList)
                .setType(BillingClient.SkuType.INAPP);
        mBillingClient.querySkuDetailsAsync(params.build(),
                new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                        // Process the result.
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            for (SkuDetails skuDetails: skuDetailsList) {
                                Log.v("lol", "id : " + skuDetails.getSku());
                                mSkuDetailsMap.put(skuDetails.getSku(), skuDetails);
                            }

                            // Runs after the map is filled so launchBilling can find the details
                            // for the id passed in.
                            if(prepearedSkuId != null){
                                launchBilling(prepearedSkuId);
                            }
                        }
                    }
                });
    }

    /**
     * Builds the flow from the details stored for skuid. The tap handler checks containsKey before
     * calling this.
     */
    public void launchBilling(String skuid) {
        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                .setSkuDetails(mSkuDetailsMap.get(skuid))
                .build();
        mBillingClient.launchBillingFlow(BankActivity.this, billingFlowParams);
    }

    /**
     * Maps the purchased product id back to its pack and adds that pack's count to the matching
     * balance, e.g. diamonds_500 adds 500 diamonds and saves the diamond count. Every purchase
     * also adds one to the user's bought-products counter.
     */
    private void addBuyItemToUser(Purchase purchase) {
        BankItem bankItem = getBankItemById(purchase.getSku());
        User user = AuthManager.getUser();
        if(bankItem.getRewardType() == BankItem.RewardType.diamond){
            user.addDiamond(bankItem.getCount());
            user.saveDiamondCountToDatabase();
        }else if(bankItem.getRewardType() == BankItem.RewardType.ticket){
            user.addTicket(bankItem.getCount());
            user.saveTicketCountToDatabase();
        }else if(bankItem.getRewardType() == BankItem.RewardType.fill){
            user.addFill(bankItem.getCount());
            user.saveFillCount();
        }
        user.addProductBuy(1);
        user.saveProductBuyCount();
    }

    private void showProgress(){
        ConstraintLayout layout = findViewById(R.id.progress_layout);
        layout.setVisibility(View.VISIBLE);
    }

    private void hideProgress(){
        ConstraintLayout layout = findViewById(R.id.progress_layout);
        layout.setVisibility(View.GONE);
    }
}
