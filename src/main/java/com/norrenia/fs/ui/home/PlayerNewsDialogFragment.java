/*
 * Dialog that shows a player's latest news and injury update under a header with name, team,
 * position and injury status. newInstance stores the three objects as serializable arguments, and
 * onCreate reads them back into fields. onViewCreated fills the views, hiding each section whose
 * data is null or empty. Only the close button dismisses the dialog.
 */
package com.norrenia.fs.ui.home;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norrenia.fs.R;
import com.norrenia.fs.api.pojo.PlayerNews;
import com.norrenia.fs.api.pojo.PlayerScores;
import com.norrenia.fs.ui.common.BaseActivity;
import com.norrenia.fs.ui.common.BaseDialogFragment;
import com.norrenia.fs.ui.util.DateUtils;
import com.norrenia.fs.ui.util.TouchDelegateUtil;

import java.text.SimpleDateFormat;

/**
 * Player information.
 */
@SuppressLint("DefaultLocale")
public class PlayerNewsDialogFragment extends BaseDialogFragment implements View.OnClickListener {

    /**
     * A null news item hides the news panel and its divider.
     */
    private PlayerNews mNews;
    
    /**
     * A null injury item hides the injury panel.
     */
    private PlayerNews mInjury;
    
    /**
     * Read without a null check in onViewCreated, so it must be non-null.
     */
    private PlayerScores mPlayerScores;

    /**
     * Formats in the default locale. A publish time of 3:07 in the afternoon on the fifth of March
     * gives "Mar 05 - 3:07 PM".
     */
    private SimpleDateFormat mDateFormat = new SimpleDateFormat("MMM dd - h:mm a");

    
    public static PlayerNewsDialogFragment newInstance(PlayerNews aNews, PlayerNews aInjury,PlayerScores aPlayerScores) {
    	PlayerNewsDialogFragment dialogFragment = new PlayerNewsDialogFragment();
        Bundle bundle = new Bundle();			
        // These keys must match the ones read back in onCreate.
        bundle.putSerializable("news", aNews);
        bundle.putSerializable("injury", aInjury);
        bundle.putSerializable("playerScore", aPlayerScores);
        dialogFragment.setArguments(bundle);
        return dialogFragment;
		
	}
    
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getArguments() must be non-null, so the dialog has to be built through newInstance.
		mNews = (PlayerNews) getArguments().getSerializable("news");
		mInjury = (PlayerNews) getArguments().getSerializable("injury");
		mPlayerScores = (PlayerScores) getArguments().getSerializable("playerScore");
		}
    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.dialog_player_news, null);
	}

    @Override
	public BaseActivity getBaseActivity() {
		// The cast requires the hosting activity to be a BaseActivity; any other host throws
		// ClassCastException.
		return (BaseActivity) getActivity();
	}
    
    @SuppressLint("DefaultLocale")
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		//Find layout view
		View pnlLatestNews=view.findViewById(R.id.pnlLatestNews);
		View vDivider=view.findViewById(R.id.vDivider);
		View pnlInjureUpdate=view.findViewById(R.id.pnlInjureUpdate);
		
		TextView newsDescriptionText=(TextView) view.findViewById(R.id.tvNewsDescription);
		TextView newsBodyText=(TextView) view.findViewById(R.id.tvNewsBody);
		TextView newsTimeText=(TextView) view.findViewById(R.id.tvNewsTime);
		
		TextView injuryDescriptionText=(TextView) view.findViewById(R.id.tvInjuryDescription);
		TextView injuryBodyText=(TextView) view.findViewById(R.id.tvInjuryBody);
		TextView injuryTimeText=(TextView) view.findViewById(R.id.tvInjuryTime);
		
		//Image
		ImageView newsImage=(ImageView) view.findViewById(R.id.ivNewsImage);
		ImageView injuryImage=(ImageView) view.findViewById(R.id.ivInjuryImage);
		
		//Set data 
		if(mNews!=null){
			// Set text
			newsDescriptionText.setText(mNews.getDescription());
			// The body is HTML, and fromHtml turns its tags into styled text.
			newsBodyText.setText(Html.fromHtml(mNews.getBody()));
			
			//Show date
			newsTimeText.setText(mDateFormat.format(DateUtils.getDate(mNews.getPubDate())));
			
			//Load image
			getBaseActivity().loadImage(newsImage,mNews.getImg());
		}else{
			//Hide view without data
			pnlLatestNews.setVisibility(View.GONE);
			// The divider is hidden with the news panel, so no divider is left above the injury
			// panel.
			vDivider.setVisibility(View.GONE);
		}

		
		if(mInjury!=null){
			//Set text
			injuryDescriptionText.setText(mInjury.getDescription());
			// The injury body is also HTML, rendered the same way as the news body.
			injuryBodyText.setText(Html.fromHtml(mInjury.getBody()));
			
			//Set date text
			injuryTimeText.setText(mDateFormat.format(DateUtils.getDate(mInjury.getPubDate())));
			
			//Load image
			getBaseActivity().loadImage(injuryImage,mInjury.getImg());
		}else{
			//Hide view without data
			pnlInjureUpdate.setVisibility(View.GONE);
		}
		
		//Set text view for information.
		TextView title = (TextView) view.findViewById(R.id.tvDialogTitle);
		// First and last names are joined by a single space.
		title.setText(mPlayerScores.getPlayerFirstName() + " " + mPlayerScores.getPlayerLastName());
		
		TextView subTitle = (TextView) view.findViewById(R.id.tvDialogSubTitle);
		// An empty team or position hides the subtitle. Team "NE" with position "QB" shows
		// "(NE-QB)".
		if (TextUtils.isEmpty(mPlayerScores.getRealTeamAbbr()) || TextUtils.isEmpty(mPlayerScores.getPosition())) {
			subTitle.setVisibility(View.GONE);
		} else {
			subTitle.setVisibility(View.VISIBLE);
			subTitle.setText("(" +mPlayerScores.getRealTeamAbbr()+"-"+mPlayerScores.getPosition() + ")");
		}
		
		
		TextView injureTitle = (TextView) view.findViewById(R.id.tvDialogInjureTitle);
		// The injury status string is shown as given. An empty status hides the line.
		if (TextUtils.isEmpty(mPlayerScores.getInjured())) {
			injureTitle.setVisibility(View.GONE);
		} else {
			injureTitle.setVisibility(View.VISIBLE);
			injureTitle.setText(mPlayerScores.getInjured());
		}
		
		//Close button
		view.findViewById(R.id.btnClose).setOnClickListener(this);
		
		// Increase touch delegate for the Close button
		TouchDelegateUtil.expandTouchArea(view.findViewById(R.id.btnClose), 20);
		
	}

	@Override
	public void onClick(View aView) {
		// Only btnClose is handled here; other views never get this listener.
		switch (aView.getId()) {
			case R.id.btnClose: {
				dismiss();
			}
		}
	}

}
