/*
 * Lists the leagues found for an email and lets the user import them one at a time. Each league
 * becomes a tappable row. Tapping a row that is not yet imported opens MflPasswordDialog with this
 * dialog as its listener. A successful import adds the league to mImportedLeagues and swaps that
 * row's arrow for a checkmark. Close and Done both notify mListener and dismiss, whether or not
 * any league was imported.
 */
package com.norrenia.fs.ui.register;

import android.app.Dialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrenia.fs.R;
import com.norrenia.fs.api.pojo.League;
import com.norrenia.fs.ui.common.BaseDialogFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MflSelectLeagueDialog extends BaseDialogFragment
    implements View.OnClickListener, MflPasswordDialog.OnMflImportLeagueListener {

  private List<League> mLeagues;
  /**
   * Maps each league to its row so an import callback can find the view to update. It is filled in
   * onViewCreated, one entry per league.
   */
  private Map<League, LinearLayout> mLeagueViews = new HashMap<>();
  private String mEmail;

  /**
   * Leagues already imported; taps on their rows are ignored, so the same league is not prompted
   * for twice.
   */
  private List<League> mImportedLeagues = new ArrayList<>();
  private OnMflImportListener mListener;

  public static void show(FragmentManager aManager, String aEmail, List<League> aLeagues,
      OnMflImportListener aListener) {
    FragmentTransaction ft = aManager.beginTransaction();
    MflSelectLeagueDialog dialog = new MflSelectLeagueDialog();
    Bundle bundle = new Bundle();
    // The list is copied into an ArrayList so it can be stored in the bundle as a Serializable.
    bundle.putSerializable("leagues", new ArrayList<>(aLeagues));
    bundle.putString("email", aEmail);
    dialog.setArguments(bundle);
    dialog.mListener = aListener;
    dialog.show(ft, MflSelectLeagueDialog.class.getName());
  }

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setStyle(STYLE_NO_FRAME, 0);
    // Read from arguments so the leagues survive recreation; the listener does not, so a host
    // activity that is one takes its place.
    mLeagues = (List<League>) getArguments().getSerializable("leagues");
    mEmail = getArguments().getString("email");
    if (mListener == null && getActivity() instanceof OnMflImportListener) {
      mListener = (OnMflImportListener) getActivity();
    }
  }

  @Override public Dialog onCreateDialog(Bundle savedInstanceState) {
    Dialog dialog = super.onCreateDialog(savedInstanceState);
    // Sets the fade animation on the dialog window, so the dialog fades in and out when shown or
    // dismissed.
    dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimationFade;
    return dialog;
  }

  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    return inflater.inflate(R.layout.dialog_mfl_select_league, null);
  }

  @Override public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    view.findViewById(R.id.btnDialogClose).setOnClickListener(this);
    view.findViewById(R.id.btnDone).setOnClickListener(this);
    LinearLayout pnlLeagues = (LinearLayout) view.findViewById(R.id.pnlLeagues);
    // Builds one row per league. The row and its text view both carry the league as their tag and
    // share mOnClickListener, so a tap on either opens the same password prompt.
    for (League league : mLeagues) {
      LinearLayout pnlLeague =
          (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.view_league_item, null);
      TextView tvLeague = (TextView) pnlLeague.findViewById(R.id.tvLeague);
      tvLeague.setText(league.getName());
      pnlLeague.setOnClickListener(mOnClickListener);
      pnlLeague.setTag(league);
      pnlLeagues.addView(pnlLeague, new LinearLayout.LayoutParams(
          LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
      mLeagueViews.put(league, pnlLeague);

      tvLeague.setOnClickListener(mOnClickListener);
      tvLeague.setTag(league);
    }
  }

  /**
   * Reads the league from the tapped view's tag. For a league already in mImportedLeagues the tap
   * does nothing.
   */
  private View.OnClickListener mOnClickListener = new View.OnClickListener() {
    @Override public void onClick(View v) {
      League league = (League) v.getTag();
      if (!mImportedLeagues.contains(league)) {
        showMflPasswordDialog(league);
      }
    }
  };

  @Override public void onClick(View v) {
    switch (v.getId()) {
      case R.id.btnDialogClose:
      case R.id.btnDone:
        // Done and Close are handled the same way: the listener is told of completion even when
        // nothing was imported.
        if (mListener != null) {
          mListener.onMflImportSuccess();
        }
        dismiss();
        break;
    }
  }

  private void showMflPasswordDialog(League aLeague) {
    MflPasswordDialog.show(getFragmentManager(), mEmail, aLeague, this);
  }

  @Override public void onMflImportLeagueSuccess(League aLeague) {
    // Records the league first, so later taps on its row are ignored, then shows the checkmark and
    // hides the arrow on the row found in mLeagueViews.
    mImportedLeagues.add(aLeague);
    LinearLayout pnlLeague = mLeagueViews.get(aLeague);
    pnlLeague.findViewById(R.id.ivCheckmark).setVisibility(View.VISIBLE);
    pnlLeague.findViewById(R.id.ivArrow).setVisibility(View.GONE);
  }

  public interface OnMflImportListener {
    void onMflImportSuccess();
  }
}
