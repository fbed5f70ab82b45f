package com.norrenia.fs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.RadioButton;

import com.norrenia.fs.api.pojo.Match;
import com.norrenia.fs.api.response.config.ApiConfig;
import com.norrenia.fs.api.response.config.ServersApiConfig;
import com.norrenia.fs.ui.common.ApiOptions;
import com.norrenia.fs.ui.common.LoginPreferences;
import com.norrenia.fs.ui.home.FreeTrialDialog;
import com.norrenia.fs.ui.home.HelpAboutActivity;
import com.norrenia.fs.ui.home.HomeActivity;
import com.norrenia.fs.ui.home.LoginActivity;
import com.norrenia.fs.ui.home.PlayerNewsDialogFragment;
import com.norrenia.fs.ui.home.PolicyActivity;
import com.norrenia.fs.ui.leagues.AddNewLeagueActivity;
import com.norrenia.fs.ui.leagues.LeaguesActivity;
import com.norrenia.fs.ui.notification.NotificationActivity;
import com.norrenia.fs.ui.register.ProfileActivity;
import com.norrenia.fs.ui.sharing.ShareActivity;
import com.norrenia.fs.ui.sharing.SharingOptionsActivity;
import com.norrenia.fs.ui.store.StoreActivity;
import com.norrenia.fs.ui.widget.SwipeViewFlipper;
import com.slidingmenu.lib.SlidingMenu;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import stubs.server.DashboardRoutes;
import stubs.server.StandInServer;

/**
 * Every test uses its own e-mail address, so accounts added to the shared server by one test do
 * not affect another.
 */
public class DashboardTest extends AppTestBase {

    /**
     * Waits only until no ProgressDialog shows; it does not wait for a FreeTrialDialog, so tests
     * that expect one use dialog() instead.
     */
    private static HomeActivity open() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        waitFor(() -> !loading());
        return home;
    }

    /** Opens the dashboard of a new account in its trial, past its trial notice. */
    private HomeActivity openLoaded(String aEmail) throws Exception {
        logInAs(aEmail);
        // Marking the trial notice as shown lets the dashboard skip FreeTrialDialog and load the
        // week straight away, unlike the first test, where the notice blocks the load.
        LoginPreferences.setShowedTrial(mApp, true);
        return open();
    }

    /**
     * Takes the log entries after the mark and keeps those whose key contains " api/", so requests
     * for other paths are left out. For example, with a mark of 10 and a log of 14 entries, it
     * checks the last four and keeps the api ones.
     */
    private List<String> sentSince(int aMark) {
        List<String> all = sServer.getRequests();
        return all.subList(aMark, all.size()).stream().filter(r -> r.contains(" api/")).collect(Collectors.toList());
    }

    /**
     * Lists are looked up by id on each call rather than kept, so the current views are always the
     * ones checked.
     */
    private static ListView list(Activity aHome, int aId) {
        return (ListView) aHome.findViewById(aId);
    }

    /**
     * The position indexes the adapter's data, not the visible child rows, so it also reaches
     * items that have no row shown.
     */
    private static Match item(Activity aHome, int aList, int aPosition) {
        return (Match) list(aHome, aList).getAdapter().getItem(aPosition);
    }

    /** Expands the first match of the All tab and gives its row once the lineups show. */
    private static View expandFirst(HomeActivity aHome) throws Exception {
        ListView all = list(aHome, R.id.listAll);
        ((ViewGroup) all.getChildAt(0).findViewById(R.id.pnlDashboardItemTop)).getChildAt(0).performClick();
        // The click fetches the lineups with one request, so the wait needs both the loading
        // dialog closed and rows added to the container.
        waitFor(() -> !loading() && ((ViewGroup) all.getChildAt(0).findViewById(R.id.pnlLineUpContainer)).getChildCount() > 0);
        return all.getChildAt(0);
    }

    @Test
    public void trialNoticeShowsOnceAYearThenTheWeekLoads() throws Exception {
        String email = logInAs("dash-trial@example.com");
        int mark = sServer.getRequests().size();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        FreeTrialDialog trial = dialog(home, FreeTrialDialog.class);
        // The trial end is the registration time plus TRIAL_DAYS days of 86400000 ms each,
        // formatted in the default time zone. The L suffix makes the product a long, so a larger
        // number of days cannot overflow int.
        String end = new SimpleDateFormat("yyyy-MM-dd").format(new Date(sServer.getRegistered(email)
                + StandInServer.TRIAL_DAYS * 86400000L));
        assertEquals(home.getString(R.string.trial_message, end), text(trial.getView(), R.id.tvMessage1));
        assertEquals("trial", LoginPreferences.getPurchaseInfo(mApp).getData().getStatus());
        // Before the notice is answered, only the purchase status has been fetched.
        assertEquals(List.of("GET api/user/getPurchase"), sentSince(mark));

        trial.getView().findViewById(R.id.btnContinueFreeTrial).performClick();
        waitFor(() -> !loading() && list(home, R.id.listAll).getChildCount() > 0);
        // After the notice, the week and the leagues are fetched in this order, followed by three
        // matches requests checked on the next line.
        assertEquals(List.of("GET api/user/getPurchase", "GET api/leagues/currentWeek", "GET api/leagues"),
                sentSince(mark).subList(0, 3));
        assertEquals(3, sentSince(mark).stream().filter("GET api/matches"::equals).count());
        assertEquals("3rd", text(home, R.id.tvWeekText));
        // The All tab holds six matches, as many as the Yahoo tab's four and the MFL tab's two
        // together.
        assertEquals(6, list(home, R.id.listAll).getAdapter().getCount());
        assertEquals(4, list(home, R.id.listYahoo).getAdapter().getCount());
        assertEquals(2, list(home, R.id.listMfl).getAdapter().getCount());
        View row = list(home, R.id.listAll).getChildAt(0);
        assertEquals("Hail Marys", text(row, R.id.tvTeam1));
        assertEquals("End Zone Envy", text(row, R.id.tvTeam2));
        assertEquals("41.20", text(row, R.id.tvScore1));
        // The manager label is a name followed by three single-digit numbers in parentheses, so
        // the check matches the shape rather than exact values.
        assertTrue(text(row, R.id.tvManager1).matches("Leo\\(\\d-\\d-\\d\\)"));

        int again = sServer.getRequests().size();
        HomeActivity second = open();
        assertNull(second.getFragmentManager().findFragmentByTag(FreeTrialDialog.class.getName()));
        // Six api requests are expected: getPurchase, currentWeek, leagues and the three matches
        // requests. No dialog waits in between because the notice was already recorded as shown.
        assertEquals(6, sentSince(again).size());
        assertEquals(6, list(second, R.id.listAll).getAdapter().getCount());
    }

    @Test
    public void trialNoticePurchaseOpensStoreAndLoadsTheWeekBehindIt() throws Exception {
        logInAs("dash-trialbuy@example.com");
        // The controller is kept so that the activity can be taken through its lifecycle after the
        // store opens.
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = controller.get();
        dialog(home, FreeTrialDialog.class).getView().findViewById(R.id.btnPurchase).performClick();
        assertEquals(StoreActivity.class.getName(), waitForStarted(home).getComponent().getClassName());
        // Choosing purchase also records the notice as shown, so it will not appear on the next
        // start.
        assertTrue(LoginPreferences.isShowedTrial(mApp));
        // Bringing the dashboard back to the foreground after the store is the step that must
        // leave the week loaded behind the store.
        controller.pause().stop().restart().resume();
        waitFor(() -> !loading());
        assertEquals("3rd", text(home, R.id.tvWeekText));
        assertEquals(6, list(home, R.id.listAll).getAdapter().getCount());
    }

    @Test
    public void accountWhoseTrialEndedGetsLicenceErrorAndEmptyTabs() throws Exception {
        String email = logInAs("dash-needbuy@example.com");
        // A registration time of 0 puts the trial far in the past, so the server answers the
        // purchase request with the "need buy" status.
        sServer.setRegistered(email, 0);
        HomeActivity home = open();
        // The licence error arrives as a toast once the request returns, so the test waits for any
        // toast before it compares the text.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Your free trial has ended. Buy the season pass to see your leagues.", ShadowToast.getTextOfLatestToast());
        assertNull(home.getFragmentManager().findFragmentByTag(FreeTrialDialog.class.getName()));
        assertEquals("need buy", LoginPreferences.getPurchaseInfo(mApp).getData().getStatus());
        assertEquals(0, list(home, R.id.listAll).getAdapter().getCount());
        assertEquals(View.VISIBLE, home.findViewById(R.id.tvListAllEmpty).getVisibility());
    }

    @Test
    public void accountWithoutLeaguesSeesEmptyTextThatOpensAddLeague() throws Exception {
        String email = logInAs("dash-noleagues@example.com");
        // Emptying the account's leagues on the server makes the dashboard show its empty text
        // instead of rows.
        DashboardRoutes.leaguesOf(sServer, email).clear();
        LoginPreferences.setShowedTrial(mApp, true);
        HomeActivity home = open();
        assertEquals(0, list(home, R.id.listAll).getAdapter().getCount());
        View empty = home.findViewById(R.id.tvListAllEmpty);
        assertEquals(View.VISIBLE, empty.getVisibility());
        empty.performClick();
        ShadowActivity.IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(AddNewLeagueActivity.class.getName(), started.intent.getComponent().getClassName());
        // Adding a league is started for a result with request code 3. The menu's leagues and
        // store screens use 1 and 2.
        assertEquals(3, started.requestCode);
    }

    /**
     * Sends down, move and up events 20 ms apart at a height of 100. A swipe from 300 to 20 passes
     * through 160 and moves left, and the reverse moves right.
     */
    private static void swipe(View aView, float aFromX, float aToX) {
        long t = SystemClock.uptimeMillis();
        aView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, aFromX, 100, 0));
        aView.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, (aFromX + aToX) / 2, 100, 0));
        aView.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, aToX, 100, 0));
    }

    @Test
    public void tabsSwitchByButtonsAndSwipes() throws Exception {
        HomeActivity home = openLoaded("dash-tabs@example.com");
        SwipeViewFlipper flipper = (SwipeViewFlipper) home.findViewById(R.id.vfViewFlipper);
        home.findViewById(R.id.btnTabMFL).performClick();
        assertEquals(2, flipper.getDisplayedChild());
        home.findViewById(R.id.btnTabAll).performClick();
        assertEquals(0, flipper.getDisplayedChild());
        // A left swipe from the All tab advances the flipper to child 1 and also checks the Yahoo
        // tab's button.
        swipe(flipper, 300, 20);
        assertEquals(1, flipper.getDisplayedChild());
        assertTrue(((RadioButton) home.findViewById(R.id.btnTabYahoo)).isChecked());
        swipe(flipper, 20, 300);
        assertEquals(0, flipper.getDisplayedChild());
    }

    /**
     * A change of week sends exactly three api requests, so the wait ends on that count. If fewer
     * arrive, waitFor fails with a timeout after 30 seconds.
     */
    private void step(HomeActivity aHome, int aButton) throws Exception {
        int mark = sServer.getRequests().size();
        aHome.findViewById(aButton).performClick();
        waitFor(() -> !loading() && sentSince(mark).size() == 3);
    }

    @Test
    public void weekArrowsStepWithinOneToSeventeen() throws Exception {
        HomeActivity home = openLoaded("dash-weeks@example.com");
        // Two steps back from week 3 reach week 1.
        step(home, R.id.btnPrevious);
        step(home, R.id.btnPrevious);
        assertEquals("1st", text(home, R.id.tvWeekText));
        assertEquals("1", item(home, R.id.listYahoo, 0).getWeekNumber());
        int mark = sServer.getRequests().size();
        // At week 1, the previous button sends no request and leaves the label unchanged, so week
        // 1 is the lower bound.
        home.findViewById(R.id.btnPrevious).performClick();
        assertEquals(0, sentSince(mark).size());
        assertEquals("1st", text(home, R.id.tvWeekText));
        // The loop runs 15 times and takes the week from 1 to 16.
        for (int week = 2; week <= 16; week++) {
            step(home, R.id.btnNext);
        }
        assertEquals("16", item(home, R.id.listMfl, 0).getWeekNumber());
        assertEquals(2, list(home, R.id.listAll).getAdapter().getCount());
        step(home, R.id.btnNext);
        assertEquals("17th", text(home, R.id.tvWeekText));
        // Week 17 can be reached but has no matches, so the All tab is empty.
        assertEquals(0, list(home, R.id.listAll).getAdapter().getCount());
        mark = sServer.getRequests().size();
        // At week 17, the next button sends nothing, so week 17 is the upper bound.
        home.findViewById(R.id.btnNext).performClick();
        assertEquals(0, sentSince(mark).size());
        assertEquals("17th", text(home, R.id.tvWeekText));
    }

    @Test
    public void failedWeekLoadClosesLoadingDialogWithItsMessage() throws Exception {
        HomeActivity home = openLoaded("dash-fail@example.com");
        sServer.stop();
        try {
            home.findViewById(R.id.btnNext).performClick();
            // The loading dialog shows at once on the click, before any answer can arrive.
            assertTrue(loading());
            waitFor(() -> !loading());
        } finally {
            // Restarting the server in finally keeps it running for later tests, which share the
            // static server, even if an assertion here fails.
            sServer.restart();
        }
        assertEquals("Network Error!!!", ShadowToast.getTextOfLatestToast());
        // The label has moved on to week 4 even though the load failed, and the list is left
        // empty.
        assertEquals("4th", text(home, R.id.tvWeekText));
        assertEquals(0, list(home, R.id.listAll).getAdapter().getCount());
    }

    @Test
    public void matchExpandsToBothLineupsAndCollapses() throws Exception {
        HomeActivity home = openLoaded("dash-detail@example.com");
        int mark = sServer.getRequests().size();
        View row = expandFirst(home);
        // Expanding a match sends exactly one request, which carries the lineups of both teams.
        assertEquals(List.of("GET api/match"), sentSince(mark));
        ViewGroup lineups = (ViewGroup) row.findViewById(R.id.pnlLineUpContainer);
        // Five lineup rows are expected; the test checks rows 0 (QB), 2 and 4 (a kicker row whose
        // first team has an empty slot).
        assertEquals(5, lineups.getChildCount());
        View qb = lineups.getChildAt(0);
        assertEquals("QB", text(qb, R.id.tvPosition));
        assertEquals("C. Brandt", text(qb, R.id.tvPlayerName1));
        assertEquals("(KC-QB)", text(qb, R.id.tvPlayerPosition1));
        assertTrue(text(qb, R.id.tvPlayerTime1).endsWith(" vs. DEN"));
        assertEquals("O", text(qb, R.id.tvInjured1));
        assertEquals("E. Vance", text(qb, R.id.tvPlayerName2));
        // A player with no injury code keeps the view's space by being INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, qb.findViewById(R.id.tvInjured2).getVisibility());
        View wr = lineups.getChildAt(2);
        assertEquals(View.VISIBLE, wr.findViewById(R.id.ivNoteImage2).getVisibility());
        assertEquals(View.GONE, wr.findViewById(R.id.ivNoteImage1).getVisibility());
        View k = lineups.getChildAt(4);
        assertEquals(View.VISIBLE, k.findViewById(R.id.tvEmpty1).getVisibility());
        assertEquals(View.INVISIBLE, k.findViewById(R.id.tvPlayerName1).getVisibility());
        assertEquals("H. Stahl", text(k, R.id.tvPlayerName2));

        ((ViewGroup) row.findViewById(R.id.pnlDashboardItemTop)).getChildAt(0).performClick();
        // The row is looked up again from the list rather than reused from before the collapse.
        waitFor(() -> list(home, R.id.listAll).getChildAt(0).findViewById(R.id.pnlDashboardItemBottm)
                .getVisibility() == View.GONE);
    }

    /**
     * Finds the news dialog among all fragments by its type and a created view instead of by tag,
     * and gives null until it exists.
     */
    private static Fragment newsDialog(Activity aHome) {
        return aHome.getFragmentManager().getFragments().stream()
                .filter(f -> f instanceof PlayerNewsDialogFragment && f.getView() != null).findFirst().orElse(null);
    }

    @Test
    public void playerWithNewsOpensNewsAndInjuryPanels() throws Exception {
        HomeActivity home = openLoaded("dash-news@example.com");
        ViewGroup lineups = (ViewGroup) expandFirst(home).findViewById(R.id.pnlLineUpContainer);
        int mark = sServer.getRequests().size();
        lineups.getChildAt(1).findViewById(R.id.pnlPlayer1).performClick();
        // Clicking the first player of row 1 sends no request.
        assertEquals(0, sentSince(mark).size());
        lineups.getChildAt(2).findViewById(R.id.pnlPlayer2).performClick();
        waitFor(() -> !loading() && newsDialog(home) != null);
        View news = newsDialog(home).getView();
        // Only the second player of row 2 fetches news, with one request.
        assertEquals(List.of("GET api/news/getPlayerNews"), sentSince(mark));
        assertEquals("Andre Banks", text(news, R.id.tvDialogTitle));
        assertEquals("(SEA-WR)", text(news, R.id.tvDialogSubTitle));
        assertEquals("Questionable", text(news, R.id.tvDialogInjureTitle));
        assertEquals("Banks limited on Thursday", text(news, R.id.tvNewsDescription));
        assertEquals("Hamstring", text(news, R.id.tvInjuryDescription));
        assertTrue(text(news, R.id.tvInjuryBody).contains("questionable for Sunday"));
        assertEquals(View.VISIBLE, news.findViewById(R.id.pnlInjureUpdate).getVisibility());
        news.findViewById(R.id.btnClose).performClick();
    }

    @Test
    public void shareWritesMatchCardAndOpensShare() throws Exception {
        HomeActivity home = openLoaded("dash-share@example.com");
        expandFirst(home).findViewById(R.id.btnShare).performClick();
        Intent share = waitForStarted(home);
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        // The card is written to temp.jpg in external storage, and the share intent carries its
        // absolute path as the "file" extra.
        File card = new File(Environment.getExternalStorageDirectory(), "temp.jpg");
        assertEquals(card.getAbsolutePath(), share.getStringExtra("file"));
        byte[] png = Files.readAllBytes(card.toPath());
        // Bytes 1 to 3 of a PNG signature spell "PNG" in ASCII, so the file is checked as PNG
        // data.
        assertEquals("PNG", new String(png, 1, 3, "US-ASCII"));
    }

    private static String menu(HomeActivity aHome, int aItem) {
        aHome.findViewById(R.id.btnMenu).performClick();
        aHome.findViewById(aItem).performClick();
        // getNextStartedActivity takes the intent from the shadow's queue, so each later call sees
        // the screen started by its own menu item.
        Intent started = shadowOf(aHome).getNextStartedActivity();
        return started.getComponent().getClassName();
    }

    @Test
    public void sideMenuOpensScreensAndReloadsOnReturn() throws Exception {
        HomeActivity home = openLoaded("dash-menu@example.com");
        home.findViewById(R.id.btnMenu).performClick();
        assertTrue(isMenuShowing(home));
        // Back with the menu open closes the menu and does not finish the activity.
        home.onBackPressed();
        assertTrue(!isMenuShowing(home) && !home.isFinishing());

        home.findViewById(R.id.btnMenu).performClick();
        home.findViewById(R.id.btnMenuLeagues).performClick();
        ShadowActivity.IntentForResult leagues = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(LeaguesActivity.class.getName(), leagues.intent.getComponent().getClassName());
        assertEquals(1, leagues.requestCode);
        int mark = sServer.getRequests().size();
        shadowOf(home).receiveResult(leagues.intent, Activity.RESULT_OK, null);
        // A RESULT_OK from the leagues screen reloads the whole dashboard: six api requests,
        // starting with the purchase status.
        waitFor(() -> !loading() && sentSince(mark).size() == 6);
        assertEquals("GET api/user/getPurchase", sentSince(mark).get(0));

        home.findViewById(R.id.btnMenu).performClick();
        home.findViewById(R.id.btnMenuStore).performClick();
        ShadowActivity.IntentForResult store = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(2, store.requestCode);
        int mark2 = sServer.getRequests().size();
        // The store's result reloads only when it carries EXTRA_RELOAD_DATA set to true, and the
        // wait then expects the same six requests.
        shadowOf(home).receiveResult(store.intent, Activity.RESULT_OK, new Intent().putExtra("EXTRA_RELOAD_DATA", true));
        waitFor(() -> !loading() && sentSince(mark2).size() == 6);

        assertEquals(ProfileActivity.class.getName(), menu(home, R.id.btnMenuProfile));
        assertEquals(NotificationActivity.class.getName(), menu(home, R.id.btnMenuNotifications));
        assertEquals(SharingOptionsActivity.class.getName(), menu(home, R.id.btnMenuSharing));
        assertEquals(HelpAboutActivity.class.getName(), menu(home, R.id.btnMenuHelp));
        assertEquals(PolicyActivity.class.getName(), menu(home, R.id.btnMenuPolicy));
        // Opening a screen from the menu leaves the menu closed.
        assertTrue(!isMenuShowing(home));
        assertEquals(LoginActivity.class.getName(), menu(home, R.id.btnMenuLogout));
        // Logging out clears the stored token, starts the login screen and finishes the dashboard.
        assertNull(LoginPreferences.getToken(mApp));
        assertTrue(home.isFinishing());
    }

    private static boolean isMenuShowing(HomeActivity aHome) {
        // The SlidingMenu is taken as the grandparent of the menu frame's view.
        return ((SlidingMenu) aHome.findViewById(R.id.menu_frame).getParent().getParent()).isMenuShowing();
    }

    @Test
    public void helpAndPolicyLoadTheConfiguredPages() throws Exception {
        saveConfig();
        // The saved production configuration is read back, given paths for the about and policy
        // pages, and saved again.
        ApiConfig api = ApiOptions.loadApi(FantasySuiteConfig.state, mApp);
        api.setAbout("about.html");
        api.setPolicy("policy.html");
        ServersApiConfig servers = new ServersApiConfig();
        servers.setProd(api);
        ApiOptions.saveServers(servers, mApp);
        WebView about = (WebView) Robolectric.buildActivity(HelpAboutActivity.class).setup().get().findViewById(R.id.wvAbout);
        // Each WebView loads the server's base URL joined to its configured path with a slash.
        assertEquals(sServer.getBaseUrl() + "/about.html", shadowOf(about).getLastLoadedUrl());
        WebView policy = (WebView) Robolectric.buildActivity(PolicyActivity.class).setup().get().findViewById(R.id.wvPolicy);
        assertEquals(sServer.getBaseUrl() + "/policy.html", shadowOf(policy).getLastLoadedUrl());
    }
}
