/*
 * Tests the news screen's feed strips and its tweets tab, plus the two editors that choose which
 * news feeds and Twitter accounts are followed, all under Robolectric against sServer. Helpers
 * find rows by their feed-name text, press buttons inside those rows and answer confirm dialogs.
 * They also wait for the latest dialog to close, which marks that a request's reply was handled.
 * After each edit, the saved state is read back from sServer with the app's own request classes,
 * so both the screen and the stored state are checked. Paging is checked by scrolling and counting
 * item requests.
 */
package com.norrenia.fs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ViewFlipper;

import com.norrenia.fs.api.Requests;
import com.norrenia.fs.api.pojo.NewsFeed;
import com.norrenia.fs.api.pojo.TwitterFeed;
import com.norrenia.fs.api.request.news.GetNewsSettingsRequest;
import com.norrenia.fs.api.request.news.GetTwitterSettingsRequest;
import com.norrenia.fs.api.request.news.SaveNewsSettingsRequest;
import com.norrenia.fs.api.request.purchase.GetPurchaseRequest;
import com.norrenia.fs.ui.common.LoginPreferences;
import com.norrenia.fs.ui.news.EditNewsActivity;
import com.norrenia.fs.ui.news.EditTwitterActivity;
import com.norrenia.fs.ui.news.NewsActivity;
import com.norrenia.fs.ui.news.NewsDetailsActivity;
import com.norrenia.fs.ui.news.TweetDetailsActivity;
import com.norrenia.fs.ui.news.TwitterDetailsActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

public class NewsTest extends AppTestBase {

    /** The names shown in a panel of feed rows (the editors), visible ones only. */
    private static List<String> names(Activity aActivity, int aPanel) {
        // The order of names follows the panel's child order, so tests that compare lists also
        // check the order.
        ViewGroup panel = (ViewGroup) aActivity.findViewById(aPanel);
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < panel.getChildCount(); i++) {
            if (panel.getChildAt(i).getVisibility() == View.VISIBLE) {
                names.add(text(panel.getChildAt(i), R.id.tvFeedName));
            }
        }
        return names;
    }

    /** Clicks a button of the row that shows the name. */
    private static void clickRow(Activity aActivity, int aPanel, String aName, int aButton) {
        // Unlike names, this matches hidden rows as well, and it takes the first row whose text
        // equals aName exactly.
        ViewGroup panel = (ViewGroup) aActivity.findViewById(aPanel);
        for (int i = 0; i < panel.getChildCount(); i++) {
            if (text(panel.getChildAt(i), R.id.tvFeedName).equals(aName)) {
                panel.getChildAt(i).findViewById(aButton).performClick();
                return;
            }
        }
        throw new AssertionError("no row " + aName);
    }

    /** Waits until the loading dialog of the last request is gone, i.e. its reply was handled. */
    private static void waitDone() throws Exception {
        // Only the latest dialog is checked, so it must be called after the request's loading
        // dialog has opened.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    /** Clicks a button of the confirm dialog that the activity shows. */
    private static void confirm(Activity aActivity, int aButton) throws Exception {
        // Takes the first fragment of the activity's fragment manager as the confirm dialog, once
        // its view exists; no other fragment may come first.
        waitFor(() -> !aActivity.getFragmentManager().getFragments().isEmpty()
                && aActivity.getFragmentManager().getFragments().get(0).getView() != null);
        DialogFragment dialog = (DialogFragment) aActivity.getFragmentManager().getFragments().get(0);
        dialog.getView().findViewById(aButton).performClick();
    }

    private List<String> newsIds() throws Exception {
        List<String> ids = new ArrayList<String>();
        // Runs the request on the test thread and reads what sServer stored, without going through
        // any screen.
        for (NewsFeed f : Requests.create(mApp, GetNewsSettingsRequest.class).loadDataFromNetwork().getFeeds()) {
            ids.add(f.getId());
        }
        return ids;
    }

    private List<String> twitterNames() throws Exception {
        List<String> names = new ArrayList<String>();
        // Gives the usernames sServer stores for the account, in its order.
        for (TwitterFeed f : Requests.create(mApp, GetTwitterSettingsRequest.class).loadDataFromNetwork().getTwitterFeeds()) {
            names.add(f.getUsername());
        }
        return names;
    }

    /** The tiles of the n-th feed strip of the news tab. */
    private static ViewGroup tiles(NewsActivity aNews, int aFeed) {
        LinearLayout feeds = (LinearLayout) aNews.findViewById(R.id.pnlFeeds);
        // lvFeed has one child, the group that holds the tiles; that group is returned so its
        // children can be counted.
        return (ViewGroup) ((ViewGroup) feeds.getChildAt(aFeed).findViewById(R.id.lvFeed)).getChildAt(0);
    }

    private NewsActivity openNews(String aEmail) throws Exception {
        logInAs(aEmail);
        final NewsActivity news = Robolectric.buildActivity(NewsActivity.class).setup().get();
        // Ready once there are two strips, the first with more than one tile and the second with
        // six.
        waitFor(() -> ((LinearLayout) news.findViewById(R.id.pnlFeeds)).getChildCount() == 2
                && tiles(news, 0).getChildCount() > 1 && tiles(news, 1).getChildCount() == 6);
        return news;
    }

    /**
     * Opening asks for items twice, once per strip. Scrolling the first strip to the end asks
     * twice more, until it holds its full 45 tiles. The ten extra scrolls show that nothing more
     * is asked or added once the total is reached.
     */
    @Test
    public void newsShowsFeedStripsPagedToTheTotal() throws Exception {
        int before = count("GET api/news/getNewsItems");
        NewsActivity news = openNews("news-read@example.com");
        ViewGroup strip = tiles(news, 0);
        assertEquals("League Headlines", text((View) strip.getParent().getParent(), R.id.tvFeedName));
        assertEquals("Starter returns to practice (1)", text(strip.getChildAt(0), R.id.tvTitle));
        // A tile is 110 dp wide in pixels, rounded; at density 1.5 that is 165.
        assertEquals(Math.round(110 * mApp.getResources().getDisplayMetrics().density),
                strip.getChildAt(0).findViewById(R.id.pnlItemContent).getWidth());
        assertEquals("Injury Report", text(((ViewGroup) news.findViewById(R.id.pnlFeeds)).getChildAt(1), R.id.tvFeedName));
        assertEquals(2, count("GET api/news/getNewsItems") - before);
        final View lv = (View) strip.getParent();
        waitFor(() -> {
            // Scrolling inside the wait lets each loaded page make room for the next request,
            // until 45 tiles are shown.
            lv.scrollBy(2000, 0);
            return strip.getChildCount() == 45;
        });
        for (int i = 0; i < 10; i++) {
            lv.scrollBy(2000, 0);
            // Each pause lets work started by the scroll run, so a request sent in error would
            // show up in the counts below.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertEquals(45, strip.getChildCount());
        assertEquals("Starter returns to practice (43)", text(strip.getChildAt(42), R.id.tvTitle));
        assertEquals("Backfield split 60% to 40% (45)", text(strip.getChildAt(44), R.id.tvTitle));
        assertEquals(View.VISIBLE, strip.getChildAt(44).findViewById(R.id.pnlItemContent).getVisibility());
        assertEquals(4, count("GET api/news/getNewsItems") - before);
    }

    /**
     * Saving an empty id list leaves the account with no feeds. The screen must then show the
     * empty text in place of the strips, and tapping that text opens the news editor.
     */
    @Test
    public void noFeedsShowsEmptyTextThatOpensTheEditor() throws Exception {
        logInAs("news-empty@example.com");
        SaveNewsSettingsRequest save = Requests.create(mApp, SaveNewsSettingsRequest.class);
        save.setNewsIds("");
        // sServer answers a successful save with success 1.
        assertEquals(1, save.loadDataFromNetwork().getSuccess());
        NewsActivity news = Robolectric.buildActivity(NewsActivity.class).setup().get();
        View empty = news.findViewById(R.id.tvEmptyNews);
        waitFor(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, news.findViewById(R.id.pnlFeeds).getVisibility());
        empty.performClick();
        assertEquals(EditNewsActivity.class.getName(), waitForStarted(news).getComponent().getClassName());
    }

    /**
     * The third tile opens details at item 2 of the strip's items loaded so far. After the pager
     * moves to item 3, the pages it keeps built must include that item's body.
     */
    @Test
    public void tileOpensDetailsThatSwipeThroughLoadedItems() throws Exception {
        NewsActivity news = openNews("news-detail@example.com");
        tiles(news, 0).getChildAt(2).performClick();
        Intent intent = waitForStarted(news);
        NewsDetailsActivity details = Robolectric.buildActivity(NewsDetailsActivity.class, intent).setup().get();
        assertEquals("League Headlines", text(details, R.id.tvHeader));
        ViewPager pager = (ViewPager) details.findViewById(R.id.vpNewsDetails);
        assertEquals(20, pager.getAdapter().getCount());
        assertEquals(2, pager.getCurrentItem());
        pager.setCurrentItem(3);
        idle();
        assertEquals(3, pager.getCurrentItem());
        List<String> bodies = new ArrayList<String>();
        for (int i = 0; i < pager.getChildCount(); i++) {
            // Reads the HTML each page's web view was given through loadDataWithBaseURL.
            bodies.add(shadowOf((WebView) pager.getChildAt(i).findViewById(R.id.wvBody)).getLastLoadDataWithBaseURL().data);
        }
        assertTrue(bodies.toString(), bodies.contains("<p>Expect a 60% / 40% split of the carries this week.</p>"));
    }

    /**
     * Adding and hiding feeds in the editor must be stored by sServer at once. The news screen
     * must show the new set after the editor returns, even with RESULT_CANCELED.
     */
    @Test
    public void editorMovesFeedsSavesThemAndNewsReloads() throws Exception {
        NewsActivity news = openNews("news-edit@example.com");
        news.findViewById(R.id.btnAddFeed).performClick();
        Intent intent = waitForStarted(news);
        EditNewsActivity edit = Robolectric.buildActivity(EditNewsActivity.class, intent).setup().get();
        waitFor(() -> names(edit, R.id.pnlAvailableFeeds).size() == 2);
        waitDone();
        assertEquals(List.of("League Headlines", "Injury Report"), names(edit, R.id.pnlCurrentFeeds));
        assertEquals(List.of("Waiver Wire", "Draft Corner"), names(edit, R.id.pnlAvailableFeeds));

        clickRow(edit, R.id.pnlAvailableFeeds, "Waiver Wire", R.id.btnAdd);
        waitDone();
        assertEquals(List.of("League Headlines", "Injury Report", "Waiver Wire"), names(edit, R.id.pnlCurrentFeeds));
        // sServer stores the feed ids in the current order, with the added feed last.
        assertEquals(List.of("1", "2", "3"), newsIds());

        clickRow(edit, R.id.pnlCurrentFeeds, "League Headlines", R.id.btnRemove);
        // Hiding must be confirmed in the dialog. The hidden feed then goes to the end of the
        // available list.
        confirm(edit, R.id.btnHide);
        waitDone();
        assertEquals(List.of("Injury Report", "Waiver Wire"), names(edit, R.id.pnlCurrentFeeds));
        assertEquals(List.of("Draft Corner", "League Headlines"), names(edit, R.id.pnlAvailableFeeds));
        assertEquals(List.of("2", "3"), newsIds());

        shadowOf(news).receiveResult(intent, Activity.RESULT_CANCELED, null);
        LinearLayout feeds = (LinearLayout) news.findViewById(R.id.pnlFeeds);
        // In the reloaded strips, the second is now the added feed and the first holds six tiles,
        // the reverse of what openNews awaits.
        waitFor(() -> feeds.getChildCount() == 2 && text(feeds.getChildAt(1), R.id.tvFeedName).equals("Waiver Wire")
                && tiles(news, 1).getChildCount() > 1 && tiles(news, 0).getChildCount() == 6);
        assertEquals("Injury Report", text(feeds.getChildAt(0), R.id.tvFeedName));
    }

    /** Opens the Twitter tab of the news screen, and waits for its first page of tweets. */
    private NewsActivity openTweets(String aEmail) throws Exception {
        NewsActivity news = openNews(aEmail);
        news.findViewById(R.id.btnTabTwitter).performClick();
        ListView list = (ListView) news.findViewById(R.id.lvTweets);
        // The first page has 21 tweets. More than two rows must be laid out, because callers read
        // children 0 to 2.
        waitFor(() -> list.getAdapter().getCount() == 21 && list.getChildCount() > 2);
        return news;
    }

    /**
     * A tweet row shows the full name, the username after a space and @, the text, a date and an
     * optional image. Scrolling down asks once more and brings the list to 25 tweets. Tapping the
     * first row opens its details, and the add button opens the Twitter editor.
     */
    @Test
    public void twitterTabShowsPagedTweetsAndOpensOne() throws Exception {
        NewsActivity news = openTweets("tweets-read@example.com");
        assertEquals(1, ((ViewFlipper) news.findViewById(R.id.vfViewFlipper)).getDisplayedChild());
        ListView list = (ListView) news.findViewById(R.id.lvTweets);
        View row = list.getChildAt(0);
        assertEquals("Dana Fields", text(row, R.id.tvFullname));
        assertEquals(" @danafields", text(row, R.id.tvUsername));
        assertEquals("Hearing the starter is good to go for Sunday.", text(row, R.id.tvText));
        assertFalse(text(row, R.id.tvDate).isEmpty());
        assertEquals(View.VISIBLE, row.findViewById(R.id.ivImage).getVisibility());
        assertEquals("Marco Ruiz", text(list.getChildAt(1), R.id.tvFullname));
        assertEquals(View.GONE, list.getChildAt(2).findViewById(R.id.ivImage).getVisibility());

        int asked = count("GET api/twitter/getTweets");
        waitFor(() -> {
            list.scrollListBy(400);
            return list.getAdapter().getCount() == 25;
        });
        assertEquals(asked + 1, count("GET api/twitter/getTweets"));

        waitFor(() -> {
            list.scrollListBy(-400);
            // Scrolls back until the first row starts at the top, so child 0 is adapter position 0
            // when it is clicked.
            return list.getFirstVisiblePosition() == 0 && list.getChildAt(0).getTop() == 0;
        });
        list.performItemClick(list.getChildAt(0), 0, 0);
        TweetDetailsActivity tweet = Robolectric.buildActivity(TweetDetailsActivity.class, waitForStarted(news))
                .setup().get();
        assertEquals("danafields", text(tweet, R.id.tvHeader));
        // The details screen's full name ends with a space.
        assertEquals("Dana Fields ", text(tweet, R.id.tvFullName));
        assertEquals("@danafields", text(tweet, R.id.tvUserName));
        assertEquals("Hearing the starter is good to go for Sunday.", text(tweet, R.id.tvBody));

        news.findViewById(R.id.btnAddFeed).performClick();
        assertEquals(EditTwitterActivity.class.getName(), waitForStarted(news).getComponent().getClassName());
    }

    /**
     * Tapping the avatar in the second row passes that account's feed id, "2", to its own screen.
     * The screen must list ten tweets, each under that same username.
     */
    @Test
    public void avatarOpensThatAccountsTweets() throws Exception {
        NewsActivity news = openTweets("tweets-avatar@example.com");
        ListView list = (ListView) news.findViewById(R.id.lvTweets);
        list.getChildAt(1).findViewById(R.id.ivAvatar).performClick();
        Intent intent = waitForStarted(news);
        assertEquals("2", intent.getStringExtra(TwitterDetailsActivity.EXTRA_TWITTER_FEED_ID));
        TwitterDetailsActivity account = Robolectric.buildActivity(TwitterDetailsActivity.class, intent).setup().get();
        ListView tweets = (ListView) account.findViewById(R.id.lvTweets);
        waitFor(() -> tweets.getAdapter().getCount() == 10 && tweets.getChildCount() > 0);
        assertEquals("@marcoruiz", text(account, R.id.tvHeader));
        for (int i = 0; i < tweets.getChildCount(); i++) {
            assertEquals(" @marcoruiz", text(tweets.getChildAt(i), R.id.tvUsername));
        }
    }

    /**
     * When sServer marks the account as not registered and the stored purchase reply is refreshed,
     * the tweets request still goes out but returns nothing. The empty text shows, and adding is
     * disabled.
     */
    @Test
    public void twitterTabIsEmptyAndAddDisabledWhenTheAccountMustBuy() throws Exception {
        String email = logInAs("tweets-needbuy@example.com");
        sServer.setRegistered(email, 0);
        // The purchase reply is stored after the change on sServer, so the screen reads the new
        // state.
        LoginPreferences.setPurchaseResponse(mApp, Requests.create(mApp, GetPurchaseRequest.class).loadDataFromNetwork());
        NewsActivity news = openNews(email);
        int asked = count("GET api/twitter/getTweets");
        news.findViewById(R.id.btnTabTwitter).performClick();
        ListView list = (ListView) news.findViewById(R.id.lvTweets);
        // The wait needs a new tweets request as well as an empty adapter, so a list that is empty
        // only because nothing has loaded yet is not enough.
        waitFor(() -> count("GET api/twitter/getTweets") > asked && list.getAdapter().getCount() == 0);
        assertEquals(View.VISIBLE, news.findViewById(R.id.tvEmptyTwitters).getVisibility());
        assertFalse(news.findViewById(R.id.btnAddFeed).isEnabled());
        assertEquals(1, ((ViewFlipper) news.findViewById(R.id.vfViewFlipper)).getDisplayedChild());
    }

    private EditTwitterActivity openTwitterEditor(String aEmail) throws Exception {
        logInAs(aEmail);
        EditTwitterActivity edit = Robolectric.buildActivity(EditTwitterActivity.class).setup().get();
        // Waits for the available list, then for its loading dialog, so both lists are complete.
        waitFor(() -> ((ViewGroup) edit.findViewById(R.id.pnlAvailableTwitters)).getChildCount() > 0);
        waitDone();
        return edit;
    }

    /**
     * Typing "ma" narrows the available accounts to one, and the close button brings both back. A
     * removal whose save is refused leaves the account followed, and the next successful save
     * keeps it. A later removal then goes through, and the removed account goes to the end of the
     * available list.
     */
    @Test
    public void twitterEditorSearchesFollowsAndUnfollows() throws Exception {
        EditTwitterActivity edit = openTwitterEditor("twitter-edit@example.com");
        assertEquals(List.of("Dana Fields", "Marco Ruiz"), names(edit, R.id.pnlFollowingTwitters));
        assertEquals(List.of("Matt Berg", "Jo Lindqvist"), names(edit, R.id.pnlAvailableTwitters));
        EditText search = (EditText) edit.findViewById(R.id.tvSearch);
        search.setText("ma");
        assertEquals(List.of("Matt Berg"), names(edit, R.id.pnlAvailableTwitters));
        edit.findViewById(R.id.btnClose).performClick();
        assertEquals(List.of("Matt Berg", "Jo Lindqvist"), names(edit, R.id.pnlAvailableTwitters));

        // a removal whose save is refused (the session ran out) keeps the account in the next save
        String token = LoginPreferences.getToken(mApp);
        // A token sServer refuses makes this removal's save fail.
        LoginPreferences.setToken(mApp, "expired");
        clickRow(edit, R.id.pnlFollowingTwitters, "Dana Fields", R.id.btnRemove);
        confirm(edit, R.id.btnRemove);
        waitDone();
        // The real token is restored before the next action, so the add that follows is saved.
        LoginPreferences.setToken(mApp, token);
        clickRow(edit, R.id.pnlAvailableTwitters, "Matt Berg", R.id.btnAdd);
        waitDone();
        assertEquals(List.of("Dana Fields", "Marco Ruiz", "Matt Berg"), names(edit, R.id.pnlFollowingTwitters));
        assertEquals(List.of("Jo Lindqvist"), names(edit, R.id.pnlAvailableTwitters));
        assertEquals(List.of("danafields", "marcoruiz", "mattberg"), twitterNames());

        clickRow(edit, R.id.pnlFollowingTwitters, "Dana Fields", R.id.btnRemove);
        confirm(edit, R.id.btnRemove);
        waitDone();
        assertEquals(List.of("Marco Ruiz", "Matt Berg"), names(edit, R.id.pnlFollowingTwitters));
        assertEquals(List.of("Jo Lindqvist", "Dana Fields"), names(edit, R.id.pnlAvailableTwitters));
        assertEquals(List.of("marcoruiz", "mattberg"), twitterNames());
    }

    @Test
    public void searchTypedBeforeTheListsArriveDoesNotStopThem() throws Exception {
        logInAs("twitter-early@example.com");
        EditTwitterActivity edit = Robolectric.buildActivity(EditTwitterActivity.class).setup().get();
        ((EditText) edit.findViewById(R.id.tvSearch)).setText("jo");
        waitFor(() -> ((ViewGroup) edit.findViewById(R.id.pnlAvailableTwitters)).getChildCount() > 0);
        waitDone();
        assertEquals(View.VISIBLE, edit.findViewById(R.id.btnClose).getVisibility());
        assertEquals(List.of("Matt Berg", "Jo Lindqvist"), names(edit, R.id.pnlAvailableTwitters));
    }

    /** Types a username that no listed account matches and taps the add button of its row. */
    private static void addNew(EditTwitterActivity aEdit, String aUsername) {
        ((EditText) aEdit.findViewById(R.id.tvSearch)).setText(aUsername);
        // The typed username must be the only available row, so the tap adds that new name.
        assertEquals(List.of(aUsername), names(aEdit, R.id.pnlAvailableTwitters));
        clickRow(aEdit, R.id.pnlAvailableTwitters, aUsername, R.id.btnAdd);
    }

    /**
     * New usernames are followed in the order they are added, and the search field is cleared
     * after an add. A name that differs from a followed one only in letter case must be refused
     * with a toast and no add request.
     */
    @Test
    public void newUsernamesAreAddedAndAFollowedOneIsRefused() throws Exception {
        EditTwitterActivity edit = openTwitterEditor("twitter-add@example.com");
        addNew(edit, "rookiewatch");
        waitDone();
        addNew(edit, "depthcharts");
        waitDone();
        assertEquals(List.of("Dana Fields", "Marco Ruiz", "rookiewatch", "depthcharts"),
                names(edit, R.id.pnlFollowingTwitters));
        assertEquals(List.of("danafields", "marcoruiz", "rookiewatch", "depthcharts"), twitterNames());
        // Cleared after a successful add, which also shows that both adds were handled.
        assertEquals("", ((EditText) edit.findViewById(R.id.tvSearch)).getText().toString());

        int added = count("POST api/twitter/addFeed");
        // Compares with "rookiewatch", which is already followed, so no request may be sent.
        addNew(edit, "RookieWatch");
        assertEquals("User already exists", ShadowToast.getTextOfLatestToast());
        assertEquals(added, count("POST api/twitter/addFeed"));

        // a new username whose save is refused is not followed; tapping add again adds it
        String token = LoginPreferences.getToken(mApp);
        // The token is replaced right after the tap and restored after the reply, so this save is
        // refused and the name stays available.
        addNew(edit, "benchboss");
        LoginPreferences.setToken(mApp, "expired");
        waitDone();
        LoginPreferences.setToken(mApp, token);
        // The same row is still listed, so tapping its add button again sends a new save with the
        // valid token.
        clickRow(edit, R.id.pnlAvailableTwitters, "benchboss", R.id.btnAdd);
        waitDone();
        addNew(edit, "waiverking");
        waitDone();
        assertEquals(List.of("Dana Fields", "Marco Ruiz", "rookiewatch", "depthcharts", "benchboss", "waiverking"),
                names(edit, R.id.pnlFollowingTwitters));
        assertEquals(List.of("danafields", "marcoruiz", "rookiewatch", "depthcharts", "benchboss", "waiverking"),
                twitterNames());
    }
}
