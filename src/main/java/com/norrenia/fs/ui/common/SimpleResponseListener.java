package com.norrenia.fs.ui.common;

import com.norrenia.fs.R;
import com.norrenia.fs.api.ServerException;
import com.norrenia.fs.api.response.config.ErrorCodeMessages;

import java.util.Map;

/**
 * A listener whose error callbacks close the loading dialog and show the error, the server's codes
 * turned into the user texts of the saved lookups. onBeforeResult leaves the dialog up, so a chain
 * of requests can share it.
 */
public class SimpleResponseListener<T> extends ResponseListener<T> {

    private final BaseActivity mActivity;

    public SimpleResponseListener(BaseActivity aActivity) {
        mActivity = aActivity;
    }

    @Override
    public void onSuccess(T aResult) {
    }

    @Override
    public void onNetworkError(Throwable e) {
        mActivity.dismissLoadingDialog();
        mActivity.showErrorToast(mActivity.getString(R.string.network_error));
    }

    @Override
    public void onServerError(ServerException e) {
        mActivity.dismissLoadingDialog();
        ErrorCodeMessages messages = ApiOptions.loadMessages(mActivity);
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> error : e.getErrorCodes().entrySet()) {
            String message = messages != null ? messages.get(error.getKey()) : null;
            if (text.length() > 0) {
                text.append('\n');
            }
            text.append(message != null ? message : error.getValue());
        }
        mActivity.showErrorToast(text.toString());
    }

    @Override
    public void onLicenseError(Throwable e) {
        mActivity.dismissLoadingDialog();
        mActivity.showErrorToast(e.getMessage());
    }
}
