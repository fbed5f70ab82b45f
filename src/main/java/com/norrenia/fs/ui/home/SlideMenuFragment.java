package com.norrenia.fs.ui.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norrenia.fs.R;
import com.norrenia.fs.ui.common.BaseFragment;
import com.norrenia.fs.ui.common.LoginPreferences;
import com.norrenia.fs.ui.leagues.LeaguesActivity;
import com.norrenia.fs.ui.notification.NotificationActivity;
import com.norrenia.fs.ui.register.ProfileActivity;
import com.norrenia.fs.ui.sharing.SharingOptionsActivity;
import com.norrenia.fs.ui.store.StoreActivity;

/**
 * Content of the home screen's sliding menu. Leagues and Store are started from the activity with
 * request codes 1 and 2, so their results reach HomeActivity.onActivityResult.
 */
public class SlideMenuFragment extends BaseFragment implements View.OnClickListener {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_slide_menu, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		view.findViewById(R.id.btnMenuLeagues).setOnClickListener(this);
		view.findViewById(R.id.btnMenuStore).setOnClickListener(this);
		view.findViewById(R.id.btnMenuProfile).setOnClickListener(this);
		view.findViewById(R.id.btnMenuNotifications).setOnClickListener(this);
		view.findViewById(R.id.btnMenuSharing).setOnClickListener(this);
		view.findViewById(R.id.btnMenuHelp).setOnClickListener(this);
		view.findViewById(R.id.btnMenuPolicy).setOnClickListener(this);
		view.findViewById(R.id.btnMenuLogout).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btnMenuLeagues:
				getActivity().startActivityForResult(new Intent(getActivity(), LeaguesActivity.class), 1);
				break;
			case R.id.btnMenuStore:
				getActivity().startActivityForResult(new Intent(getActivity(), StoreActivity.class), 2);
				break;
			case R.id.btnMenuProfile:
				startActivity(new Intent(getActivity(), ProfileActivity.class));
				break;
			case R.id.btnMenuNotifications:
				startActivity(new Intent(getActivity(), NotificationActivity.class));
				break;
			case R.id.btnMenuSharing:
				startActivity(new Intent(getActivity(), SharingOptionsActivity.class));
				break;
			case R.id.btnMenuHelp:
				startActivity(new Intent(getActivity(), HelpAboutActivity.class));
				break;
			case R.id.btnMenuPolicy:
				startActivity(new Intent(getActivity(), PolicyActivity.class));
				break;
			case R.id.btnMenuLogout:
				logout();
				return;
			default:
				return;
		}
		// The menu is closed behind the opened screen, so it is shut when the user comes back.
		if (getActivity() instanceof HomeActivity) {
			((HomeActivity) getActivity()).toggleMenu();
		}
	}

	/**
	 * Forgets the token, the credentials and the cached purchase, drops cached replies of this
	 * account, and leaves for a fresh login screen with nothing left behind it.
	 */
	private void logout() {
		LoginPreferences.clear(getActivity());
		getBaseActivity().clearRequestsCache();
		Intent intent = new Intent(getActivity(), LoginActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(intent);
		getActivity().finish();
	}
}
