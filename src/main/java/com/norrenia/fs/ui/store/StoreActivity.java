/*
 * Shows the purchasable item reported by the backend and runs its Google Play purchase.
 * loadPurchases fills mPurchases with a single item, either the bought one or the one still to
 * buy, stores the response in LoginPreferences and calls the inherited setUpInApp. When the
 * inventory result arrives, Play purchases the backend has not marked as bought are consumed. A
 * Buy tap starts the Play flow with a fresh random payload; a successful result whose payload
 * matches is reported to the backend with its signature and original JSON, and then a confirmation
 * dialog is shown. Confirming reloads the list and sets the flag that finish returns under
 * EXTRA_RELOAD_DATA.
 */
package com.norrenia.fs.ui.store;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.norrenia.fs.R;
import com.norrenia.fs.api.Requests;
import com.norrenia.fs.api.ServerException;
import com.norrenia.fs.api.request.purchase.BuyPurchaseItemRequest;
import com.norrenia.fs.api.request.purchase.GetPurchaseRequest;
import com.norrenia.fs.api.response.base.Response;
import com.norrenia.fs.api.response.purchase.PurchaseResponse;
import com.norrenia.fs.ui.common.BaseDialogFragment;
import com.norrenia.fs.ui.common.InAppPurchaseActivity;
import com.norrenia.fs.ui.common.LoginPreferences;
import com.norrenia.fs.ui.common.SimpleResponseListener;
import com.norrenia.fs.ui.home.PurchaseConfirmationDialog;
import com.norrenia.fs.ui.util.iab.IabHelper;
import com.norrenia.fs.ui.util.iab.IabResult;
import com.norrenia.fs.ui.util.iab.Inventory;
import com.norrenia.fs.ui.util.iab.Purchase;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class StoreActivity extends InAppPurchaseActivity implements View.OnClickListener {

    private static final String TAG = StoreActivity.class.getName();

    /**
     * Boolean extra telling the caller whether a purchase was confirmed during this visit.
     */
    public static final String EXTRA_RELOAD_DATA = "EXTRA_RELOAD_DATA";

    /**
     * The purchase flow's result returns through onActivityResult under this code, where
     * mIabHelper handles it.
     */
    private static final int REQUEST_CODE_SUBSCRIPTION = 100;

    private ListView mLvStores;

    private StoreAdapter mStoreAdapter;

    /**
     * Holds at most one item after each load, since onSuccess clears it before adding.
     */
    private List<com.norrenia.fs.api.pojo.Purchase> mPurchases;

    /**
     * A new random value is set for each launch and compared with the returned purchase's payload
     * in verifyDeveloperPayload.
     */
    private String mPayload;

    /**
     * The item of the last launch; its backend id is sent after Play reports success.
     */
    private com.norrenia.fs.api.pojo.Purchase mPurchase;

    /**
     * Set only by the confirmation dialog callback and returned to the caller by finish.
     */
    private boolean mShouldReloadedMatch = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before the adapter because getCount reads it directly.
        mPurchases = new ArrayList<>();
        setContentView(R.layout.activity_store);
        mLvStores = (ListView) findViewById(R.id.lvStores);
        mStoreAdapter = new StoreAdapter();
        mLvStores.setAdapter(mStoreAdapter);
        loadPurchases();
    }

    private void loadPurchases() {
        // The error callbacks dismiss this dialog; the success path leaves it up, and
        // processQueryInventoryFinished dismisses it.
        showLoadingDialog("Loading...");
        GetPurchaseRequest request = Requests.create(this, GetPurchaseRequest.class);
        send(request, new SimpleResponseListener<PurchaseResponse>(this) {
            @Override
            public void onSuccess(PurchaseResponse aResult) {
                mPurchases.clear();
                // A "bought" status marks the item as bought, so the adapter shows "Purchased" and
                // hides its button; any other status lists the need-buy item.
                if ("bought".equals(aResult.getData().getStatus())) {
                    aResult.getData().getBought().setBought(true);
                    mPurchases.add(aResult.getData().getBought());
                    mStoreAdapter.notifyDataSetChanged();
                } else {
                    mPurchases.add(aResult.getData().getNeedBuy());
                    mStoreAdapter.notifyDataSetChanged();
                }
                LoginPreferences.setPurchaseResponse(StoreActivity.this, aResult);
                setUpInApp();
            }

            @Override
            public void onNetworkError(Throwable e) {
                dismissLoadingDialog();
                showErrorToast("Network Error!!!");
            }

            @Override
            public void onServerError(ServerException e) {
                dismissLoadingDialog();
                showErrorToast(e.getMessage());
            }
        });
    }

    @Override
    protected void processQueryInventoryFinished(IabResult result, Inventory inventory) {
        Log.d(TAG, "Query inventory finished.");

        if (result.isFailure()) {
            Log.e(TAG, "Failed to query inventory: " + result);
        } else {
            Log.d(TAG, "Query inventory was successful.");
            List<com.norrenia.fs.ui.util.iab.Purchase> purchases = new  ArrayList<>();
            for (com.norrenia.fs.api.pojo.Purchase purchase : mPurchases) {
                // Collects Play purchases for items the backend has not marked bought. For
                // example, a need-buy item with key K that Play reports as owned is consumed; an
                // item marked bought is skipped.
                if (inventory.getPurchase(purchase.getPurchaseKey()) != null && !purchase.isBought()) {
                    purchases.add(inventory.getPurchase(purchase.getPurchaseKey()));
                }
            }
            // Debug builds buy SKU_SUBSCRIPTION instead of the item's key, so an owned one is
            // consumed too and a test purchase can be repeated.
            if (isDebug() && inventory.getPurchase(SKU_SUBSCRIPTION) != null) {
                purchases.add(inventory.getPurchase(SKU_SUBSCRIPTION));
            }
            if (purchases.size() > 0) {
                mIabHelper.consumeAsync(purchases, mConsumeFinishedListener);
            }
            Log.d(TAG, "Initial inventory query finished; enabling main UI.");
        }
        // Reached on both the failure and success branches.
        dismissLoadingDialog();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnBuy:
                // The tag is set to the row's item in getView on every bind.
                com.norrenia.fs.api.pojo.Purchase purchase = (com.norrenia.fs.api.pojo.Purchase) v.getTag();
                purchaseStoreItem(purchase);
                break;

        }
    }

    @Override
    public void finish() {
        Intent resultIntent = new Intent();
        // Every way of leaving the screen returns RESULT_OK with this flag.
        resultIntent.putExtra(EXTRA_RELOAD_DATA, mShouldReloadedMatch);
        setResult(Activity.RESULT_OK, resultIntent);
        super.finish();
        overridePendingTransition(R.anim.fade_in, R.anim.slide_out_right);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Pass on the activity result to the helper for handling
        if (!mIabHelper.handleActivityResult(requestCode, resultCode, data)) {
            // not handled by the helper, so pass it on
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private class StoreAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mPurchases.size();
        }

        @Override
        public com.norrenia.fs.api.pojo.Purchase getItem(int position) {
            return mPurchases.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position serves as the row id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.adapter_store_item, null);
                holder = new ViewHolder();
                holder.mIvImage = (ImageView) convertView.findViewById(R.id.ivImage);
                holder.mTvName = (TextView) convertView.findViewById(R.id.tvName);
                holder.mTvAmount = (TextView) convertView.findViewById(R.id.tvAmount);
                holder.mBtnBuy = (Button) convertView.findViewById(R.id.btnBuy);
                // The listener is attached only when the row is inflated; recycled rows keep it,
                // and only the tag changes.
                holder.mBtnBuy.setOnClickListener(StoreActivity.this);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            com.norrenia.fs.api.pojo.Purchase purchase = mPurchases.get(position);
            holder.mTvName.setText(purchase.getName());
            // These labels are fixed text: "Purchased" for a bought item, $4.99 for the in-season
            // access key and $0.99 for any other key.
            if (purchase.isBought()) {
                holder.mTvAmount.setText("Purchased");
            }else if ("fantasy.football.in.season.access".equals(purchase.getPurchaseKey())) {
                holder.mTvAmount.setText("$4.99");
            } else {
                holder.mTvAmount.setText("$0.99");
            }

            holder.mBtnBuy.setVisibility(purchase.isBought() ? View.GONE : View.VISIBLE);
            holder.mBtnBuy.setTag(purchase);
            return convertView;
        }
    }

    private boolean isDebug() {
        // True when the FLAG_DEBUGGABLE bit is set in the application flags.
        return (0 != (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE));
    }

    private void purchaseStoreItem(com.norrenia.fs.api.pojo.Purchase purchase) {
        // A tap is ignored while the helper is running another async operation.
        if (!mIabHelper.isAsyncInProgress()) {
            mPayload = UUID.randomUUID().toString();
            mPurchase = purchase;
            // In debug builds SKU_SUBSCRIPTION is bought in place of the item's own key.
            mIabHelper.launchPurchaseFlow(this, isDebug() ? SKU_SUBSCRIPTION : purchase.getPurchaseKey(), REQUEST_CODE_SUBSCRIPTION,
                    mPurchaseFinishedListener, mPayload);
        }
    }

    private IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        @Override
        public void onIabPurchaseFinished(IabResult result, com.norrenia.fs.ui.util.iab.Purchase purchaseInfo) {
            Log.d(TAG, "Purchase finished: " + result + ", purchase: " + purchaseInfo);

            // Failures and payload mismatches are only logged; the backend is told only when both
            // checks pass.
            if (result.isFailure()) {
                Log.e(TAG, "Error purchasing: " + result);
            } else if (!verifyDeveloperPayload(purchaseInfo)) {
                Log.e(TAG, "Error purchasing. Authenticity verification failed.");
            } else {
                Log.d(TAG, "Purchase successful.");
                updatePurchaseToBackend(mPurchase, purchaseInfo);
            }
        }
    };

    private void updatePurchaseToBackend(com.norrenia.fs.api.pojo.Purchase aPurchase, com.norrenia.fs.ui.util.iab.Purchase aPurchaseInfo) {
        showLoadingDialog("Purchasing...");
        BuyPurchaseItemRequest request = Requests.create(this, BuyPurchaseItemRequest.class);
        // Uses mPurchase, the item stored when the flow was launched, not the Play result, to
        // choose the backend item.
        request.setItemId(aPurchase.getId());
        request.setSignature(aPurchaseInfo.getSignature());
        request.setDataSignature(aPurchaseInfo.getOriginalJson());
        request.setPublicKey("YOUR_PLAY_LICENSE_PUBLIC_KEY");
        send(request, new SimpleResponseListener<Response>(this) {
            @Override
            public void onBeforeResult() {
                dismissLoadingDialog();
            }

            @Override
            public void onSuccess(Response aResult) {
                // The season year shown in the dialog is read from the purchase info saved in
                // LoginPreferences.
                String seasonYear = LoginPreferences.getPurchaseInfo(StoreActivity.this).getData().getSeasonYear();
                PurchaseConfirmationDialog.show(getFragmentManager(), seasonYear, mConfirmPurchaseDialog);
            }
        });
    }

    /** Verifies the developer payload of a purchase. */
    private boolean verifyDeveloperPayload(com.norrenia.fs.ui.util.iab.Purchase p) {
        String payload = p.getDeveloperPayload();
        // A purchase with no payload, or with one from another launch, fails this check.
        return mPayload.equals(payload);
    }

    private BaseDialogFragment.IDialogCallback mConfirmPurchaseDialog = new BaseDialogFragment.IDialogCallback() {
        @Override
        public void onClick(DialogFragment aDialog, int aWhich) {
            // Any button of the confirmation dialog reloads the list and makes finish report a
            // reload.
            loadPurchases();
            mShouldReloadedMatch = true;
        }
    };

    private static class ViewHolder {

        ImageView mIvImage;

        TextView mTvName;

        TextView mTvAmount;

        Button mBtnBuy;
    }
}
