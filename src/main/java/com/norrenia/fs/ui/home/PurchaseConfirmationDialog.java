/*
 * Dialog confirming a purchase for a season year, with an optional callback. show sets the
 * callback and year on a new instance and shows it in a fresh transaction. onViewCreated fills two
 * message templates with the year and wires the close and OK buttons. Either button reports its
 * own id to the callback and then dismisses the dialog.
 */
package com.norrenia.fs.ui.home;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norrenia.fs.R;
import com.norrenia.fs.ui.common.BaseDialogFragment;

public class PurchaseConfirmationDialog extends BaseDialogFragment implements View.OnClickListener {

	
	private IDialogCallback mCallback;
	
	private String mSeasonYear;
	
	/**
	 * Fields are set before show(), so onViewCreated reads them once the view is built.
	 */
	public static void show(FragmentManager aManager, String aSeasonYear, IDialogCallback aCallback) {
		FragmentTransaction ft = aManager.beginTransaction();
		PurchaseConfirmationDialog dialog = new PurchaseConfirmationDialog();
		dialog.mCallback=aCallback;
		dialog.mSeasonYear = aSeasonYear;
		dialog.show(ft, PurchaseConfirmationDialog.class.getName());
	}

	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.dialog_purchase_confirmation, null);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		view.findViewById(R.id.btnDialogClose).setOnClickListener(this);
		view.findViewById(R.id.btnOk).setOnClickListener(this);
		TextView tvMessage1=(TextView) view.findViewById(R.id.tvMessage1);
		// mSeasonYear fills the format argument of each string resource.
		tvMessage1.setText(String.format(getResources().getString(R.string.purchase_confirmation_message_1), mSeasonYear));
		TextView tvMessage2 =(TextView) view.findViewById(R.id.tvMessage2);
		tvMessage2.setText(String.format(getResources().getString(R.string.purchase_confirmation_message_2), mSeasonYear)) ;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btnDialogClose:
			case R.id.btnOk: {
				//Go through continue button
				if (mCallback != null) {
					// v.getId() passes the button actually pressed, so the callback can tell close
					// from OK, unlike a shared id.
					mCallback.onClick(this, v.getId());
				}
				dismiss();
			}
			break;
		}
	}
}
