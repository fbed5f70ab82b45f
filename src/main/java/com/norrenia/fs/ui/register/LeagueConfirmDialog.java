package com.norrenia.fs.ui.register;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norrenia.fs.R;
import com.norrenia.fs.ui.common.BaseDialogFragment;

/**
 * Tells the result of a Yahoo import. OK and Close both dismiss it and report their id to the
 * callback, which the import dialog uses to mark the import done. The message and callback are
 * held in plain fields, set before show.
 */
public class LeagueConfirmDialog extends BaseDialogFragment implements View.OnClickListener {

    private String mMessage;

    public static void show(FragmentManager aManager, String aMessage, IDialogCallback aCallback) {
        show(aManager, new LeagueConfirmDialog(), aMessage, aCallback);
    }

    /** Shows the dialog, tagged with its class name. */
    protected static void show(FragmentManager aManager, LeagueConfirmDialog aDialog, String aMessage,
            IDialogCallback aCallback) {
        FragmentTransaction ft = aManager.beginTransaction();
        aDialog.mMessage = aMessage;
        aDialog.setDialogCallback(aCallback);
        aDialog.show(ft, aDialog.getClass().getName());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_confirm, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The user must press a button, so the callback always runs.
        setCancelable(false);
        ((TextView) view.findViewById(R.id.tvMessage)).setText(mMessage);
        view.findViewById(R.id.btnOk).setOnClickListener(this);
        view.findViewById(R.id.btnDialogClose).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        clickCallBack(v.getId());
        dismiss();
    }
}
