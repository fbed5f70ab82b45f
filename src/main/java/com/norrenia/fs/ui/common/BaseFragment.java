/*
 * Fragment base that passes loading-progress calls to the host BaseActivity's loading dialog,
 * always with an empty title.
 */
package com.norrenia.fs.ui.common;

import android.app.Fragment;

public class BaseFragment extends Fragment {
    public void hideLoadingProgress() {
        getBaseActivity().dismissLoadingDialog();
    }

    public void showLoadingProgress(String aMessage) {
        getBaseActivity().showLoadingDialog("", aMessage);
    }

    public BaseActivity getBaseActivity() {
        return (BaseActivity) getActivity();
    }

}
