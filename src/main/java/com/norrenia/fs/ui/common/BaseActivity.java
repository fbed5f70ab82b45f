package com.norrenia.fs.ui.common;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.norrenia.fs.R;
import com.norrenia.fs.api.FantasySpiceService;
import com.norrenia.fs.api.Requests;
import com.norrenia.fs.api.request.base.ApiRequest;
import com.norrenia.fs.api.request.purchase.GetPurchaseRequest;
import com.norrenia.fs.api.response.purchase.PurchaseResponse;
import com.norrenia.fs.ui.home.FreeTrialDialog;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.DurationInMillis;

/**
 * Base of the app's screens: sends API requests through the SpiceService for the life of the
 * screen (replies reach it also while another screen covers it), shows the loading dialog and
 * toasts, loads images, and runs the purchase check.
 */
public class BaseActivity extends Activity {

    private static final int CIRCLE_RADIUS = 1000;

    private final SpiceManager mSpiceManager = new SpiceManager(FantasySpiceService.class);

    private ProgressDialog mLoadingDialog;

    private Toast mToast;

    private long mCacheClearedAt;

    @Override
    protected void onCreate(Bundle aSavedInstanceState) {
        super.onCreate(aSavedInstanceState);
        mSpiceManager.start(this);
    }

    @Override
    protected void onDestroy() {
        mSpiceManager.shouldStop();
        super.onDestroy();
    }

    public <T> void send(ApiRequest<T> aRequest, ResponseListener<T> aListener) {
        if (aRequest.getBaseUrl() == null) {
            aRequest.setBaseUrl(Requests.getApiUrl(this));
        }
        aListener.setApiRequest(aRequest);
        mSpiceManager.execute(aRequest, aListener.getRequestListener());
    }

    /**
     * Sends the request, answering it from the cache when the same request was answered within a
     * minute and after the cache was last cleared.
     */
    public <T> void getCache(ApiRequest<T> aRequest, SimpleResponseListener<T> aListener) {
        aListener.setApiRequest(aRequest);
        long maxAge = Math.min(DurationInMillis.ONE_MINUTE, System.currentTimeMillis() - mCacheClearedAt);
        mSpiceManager.execute(aRequest, aRequest.getCacheKey(), maxAge, aListener.getRequestListener());
    }

    /** The cache is cleared in the background, so replies cached before now are also not taken. */
    public void clearRequestsCache() {
        mCacheClearedAt = System.currentTimeMillis();
        mSpiceManager.removeAllDataFromCache();
    }

    public void showLoadingDialog() {
        showLoadingDialog(getString(R.string.loading));
    }

    public void showLoadingDialog(String aMessage) {
        showLoadingDialog("", aMessage);
    }

    public void showLoadingDialog(String aTitle, String aMessage) {
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.setTitle(aTitle);
            mLoadingDialog.setMessage(aMessage);
        } else {
            mLoadingDialog = ProgressDialog.show(this, aTitle, aMessage, true, false);
        }
    }

    public void dismissLoadingDialog() {
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
        mLoadingDialog = null;
    }

    public void showErrorToast(String aMessage) {
        showToast(aMessage);
    }

    /** Shows the text over the screen; the view group names the panel it concerns. */
    public void showInfoToast(String aMessage, int aViewGroupId) {
        showToast(aMessage);
    }

    public void clearAllToast() {
        if (mToast != null) {
            mToast.cancel();
            mToast = null;
        }
    }

    private void showToast(String aMessage) {
        clearAllToast();
        mToast = Toast.makeText(this, aMessage, Toast.LENGTH_LONG);
        mToast.show();
    }

    public void loadImage(ImageView aImageView, String aUrl) {
        ImageLoader.getInstance().displayImage(aUrl, aImageView);
    }

    public void loadImage(ImageView aImageView, String aUrl, int aDefaultResId) {
        ImageLoader.getInstance().displayImage(aUrl, aImageView, new DisplayImageOptions.Builder()
                .showImageOnLoading(aDefaultResId).showImageForEmptyUri(aDefaultResId)
                .showImageOnFail(aDefaultResId).cacheInMemory(true).cacheOnDisc(true).build());
    }

    public void loadImageCircle(ImageView aImageView, String aUrl) {
        ImageLoader.getInstance().displayImage(aUrl, aImageView, new DisplayImageOptions.Builder()
                .cacheInMemory(true).cacheOnDisc(true).displayer(new RoundedBitmapDisplayer(CIRCLE_RADIUS)).build());
    }

    public void pushFragment(Class<? extends Fragment> aFragmentClass, Bundle aArgs, int aContainerId) {
        Fragment fragment = Fragment.instantiate(this, aFragmentClass.getName(), aArgs);
        getFragmentManager().beginTransaction().replace(aContainerId, fragment).commit();
    }

    /** The purchase check: asks the server for the account's status, keeps it and acts on it. */
    public void loadPurchase() {
        showLoadingDialog();
        send(Requests.create(this, GetPurchaseRequest.class), new SimpleResponseListener<PurchaseResponse>(this) {

            @Override
            public void onSuccess(PurchaseResponse aResult) {
                dismissLoadingDialog();
                LoginPreferences.setPurchaseResponse(BaseActivity.this, aResult);
                showPurchaseInfo(aResult);
            }
        });
    }

    /**
     * During a trial the trial notice shows once a year, and the screen goes on when it is
     * closed; otherwise it goes on at once. The server refuses data to an account that must buy.
     */
    protected void showPurchaseInfo(PurchaseResponse aPurchase) {
        PurchaseResponse.Data data = aPurchase.getData();
        if (data != null && PurchaseResponse.Data.STATUS_TRIAL.equals(data.getStatus())
                && !LoginPreferences.isShowedTrial(this)) {
            LoginPreferences.setShowedTrial(this, true);
            String endDate = data.getTrial() != null ? data.getTrial().getEndDate() : "";
            FreeTrialDialog.showDialog(getFragmentManager(), getString(R.string.trial_message, endDate),
                    getString(R.string.trial_purchase_message), new BaseDialogFragment.IDialogCallback() {

                        @Override
                        public void onClick(DialogFragment aFragment, int aViewId) {
                            postPurchase();
                        }
                    });
        } else {
            postPurchase();
        }
    }

    /** Where a screen goes on after the purchase check. */
    protected void postPurchase() {
    }
}
