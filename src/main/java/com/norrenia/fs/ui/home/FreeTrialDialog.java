/*
 * Shows a non-cancelable dialog with two caller-supplied messages and three buttons, and reports
 * the user's choice through an optional callback. showDialog creates the instance, sets its fields
 * directly and shows it in a new transaction. onViewCreated copies the messages into the text
 * views and routes every button to onClick. Closing and continuing report the same continue id,
 * while purchase reports its own id and then opens the store screen.
 */
package com.norrenia.fs.ui.home;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norrenia.fs.R;
import com.norrenia.fs.ui.common.BaseDialogFragment;
import com.norrenia.fs.ui.store.StoreActivity;

public class FreeTrialDialog extends BaseDialogFragment implements View.OnClickListener {
	
	
	
	private IDialogCallback mCallback;
	
	private String mMessage1;
	
	private String mMessage2;

	
	
	/**
	 * The fields are assigned before show(), so they are already set when onViewCreated runs. The
	 * class name serves as the fragment tag.
	 */
	public static void showDialog(FragmentManager aManager,String aMessage1,String aMessage2, IDialogCallback aCallback) {
			FragmentTransaction ft = aManager.beginTransaction();
			FreeTrialDialog dialog = new FreeTrialDialog();
			dialog.mMessage1 = aMessage1;
			dialog.mMessage2 = aMessage2;
			dialog.mCallback=aCallback;
			dialog.show(ft, FreeTrialDialog.class.getName());
	}

	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.dialog_free_trial, null);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Back presses and outside touches do not end the dialog, so one of the three buttons must
		// close it.
		setCancelable(false);
		view.findViewById(R.id.btnDialogClose).setOnClickListener(this);
		view.findViewById(R.id.btnContinueFreeTrial).setOnClickListener(this);
		view.findViewById(R.id.btnPurchase).setOnClickListener(this);
		TextView tvMessage1=(TextView) view.findViewById(R.id.tvMessage1);
		tvMessage1.setText(mMessage1);
		TextView tvMessage2 =(TextView) view.findViewById(R.id.tvMessage2);
		tvMessage2.setText(mMessage2);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// Close falls through to continue, so the callback receives btnContinueFreeTrial in
			// both cases and cannot tell them apart.
			case R.id.btnDialogClose:
			case R.id.btnContinueFreeTrial: {
				//Go through to continue free trial.
				if (mCallback != null) {
					mCallback.onClick(this,R.id.btnContinueFreeTrial);
				}
				dismiss();
			}
			break;
			// Purchase opens the store; the callback loads the trial's data behind it.
			case R.id.btnPurchase: {
				if (mCallback != null) {
					// The callback runs first, then the store activity starts, then the dialog
					// dismisses.
					mCallback.onClick(this,R.id.btnPurchase);
				}
				//Call activity for Store purchase.
					Intent intent = new Intent(getActivity(), StoreActivity.class);
					startActivity(intent);
				// Dismiss comes after startActivity, so getActivity() is read while the dialog is
				// still showing.
				dismiss();
				
				
			}
			break;
		}
	}
}
