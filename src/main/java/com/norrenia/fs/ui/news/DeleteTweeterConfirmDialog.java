package com.norrenia.fs.ui.news;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norrenia.fs.R;
import com.norrenia.fs.ui.common.BaseDialogFragment;

/**
 * Asks before a followed Twitter account is removed. Remove and Cancel report their id to the
 * callback, which dismisses the dialog.
 */
public class DeleteTweeterConfirmDialog extends BaseDialogFragment implements View.OnClickListener {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_delete_tweeter, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.btnRemove).setOnClickListener(this);
        view.findViewById(R.id.btnCancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        clickCallBack(v.getId());
    }
}
