/*
 * Runs the leagues list screen and the add-league flows under Robolectric against sServer, and
 * checks both what the screens show and which requests reach sServer. Most tests log in under
 * their own email, open a screen, act on its views, then wait for a request count or a dialog
 * state before they assert. Every change on the list screen is saved by one request counted under
 * ORDER. Tests therefore read count(ORDER) before pressing Done or back, and wait for it to rise.
 * The Yahoo and MFL tests step through the app's dialog chain and then reopen the list to find the
 * imported rows. The last test calls LeaguesDataSupport's local store directly.
 */
package com.norrenia.fs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.norrenia.fs.api.pojo.League;
import com.norrenia.fs.api.pojo.Match;
import com.norrenia.fs.ui.common.LoginPreferences;
import com.norrenia.fs.ui.home.HomeActivity;
import com.norrenia.fs.ui.home.LeaguesDataSupport;
import com.norrenia.fs.ui.leagues.AddNewLeagueActivity;
import com.norrenia.fs.ui.leagues.LeaguesActivity;
import com.norrenia.fs.ui.register.LeagueConfirmDialog;
import com.norrenia.fs.ui.register.LeagueLoginDialog;
import com.norrenia.fs.ui.register.MflConfirmDialog;
import com.norrenia.fs.ui.register.MflLoginDialog;
import com.norrenia.fs.ui.register.MflPasswordDialog;
import com.norrenia.fs.ui.register.MflSelectLeagueDialog;
import com.norrenia.fs.ui.social.yahoo.YahooPreferences;
import com.norrenia.fs.ui.social.yahoo.YahooWebOAuthActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LeaguesTest extends AppTestBase {

    /**
     * Waits until the adapter holds aRows leagues. When aRows is above zero, it also waits until
     * rows exist as child views, because callers then read them with getChildAt, which gives null
     * before layout.
     */
    private LeaguesActivity openLeagues(int aRows) throws Exception {
        LeaguesActivity a = Robolectric.buildActivity(LeaguesActivity.class).setup().get();
        ListView list = a.findViewById(R.id.listView);
        waitFor(() -> list.getAdapter().getCount() == aRows && (aRows == 0 || list.getChildCount() > 0));
        return a;
    }

    /**
     * Reads names from the adapter, not from child views, so rows scrolled off screen are listed
     * too. The cast needs every item to be a League.
     */
    private static List<String> rows(Activity aActivity) {
        ListView list = aActivity.findViewById(R.id.listView);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(((League) list.getAdapter().getItem(i)).getName());
        }
        return names;
    }

    /**
     * Key under which count() tallies order saves; deletions on the list screen are saved by this
     * request as well.
     */
    private static final String ORDER = "POST api/leagues/order";
    /**
     * The leagues each logged-in account's list starts with, in list order; the tests below assume
     * this start state.
     */
    private static final List<String> SEED = Arrays.asList("Sunday Scramble", "Office League", "Dynasty Downs");

    /**
     * Deletes a row the way a user does: a long click, then the positive button of the alert it
     * opens. The alert is taken as the latest AlertDialog, so no other alert may open in between.
     * aRow is passed as both position and id. idle() lets the list refresh before the next row is
     * used.
     */
    private static void delete(ListView aList, int aRow) {
        aList.getOnItemLongClickListener().onItemLongClick(aList, aList.getChildAt(aRow), aRow, aRow);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Waits until one more order save was answered (its loading dialog closed). */
    private static void waitSaved(int aBefore) throws Exception {
        // The dialog check matters because the count can rise before the reply is handled; waiting
        // for both means the saved state is already on screen.
        waitFor(() -> count(ORDER) > aBefore && !ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * The Edit button must be enabled while rows exist and disabled once the list is empty, and
     * that state must hold after the empty order is saved and the screen is reopened.
     */
    @Test
    public void listShowsLeaguesAndEditOnlyWithRows() throws Exception {
        logInAs("list@example.com");
        LeaguesActivity a = openLeagues(3);
        assertEquals(SEED, rows(a));
        ListView list = a.findViewById(R.id.listView);
        // Child 2 is the third seed row. Its description gives the league type and its team count.
        assertEquals("MFL dynasty league, 4 teams", ((TextView) list.getChildAt(2).findViewById(R.id.tvDescription)).getText().toString());
        assertTrue(a.findViewById(R.id.btnEditLeague).isEnabled());
        a.findViewById(R.id.btnEditLeague).performClick();
        idle();
        // Deletes from the last row to the first so each index still names an existing row. With
        // three rows, 2, 1, 0 empties the list, while 0, 1, 2 would reach index 2 when only one
        // row is left.
        for (int i = 2; i >= 0; i--) {
            delete(list, i);
        }
        assertFalse(a.findViewById(R.id.btnEditLeague).isEnabled());
        // Taken before Done so waitSaved can see exactly one further save.
        int saves = count(ORDER);
        a.findViewById(R.id.btnDone).performClick();
        waitSaved(saves);
        // Reopening with zero rows shows the empty order was stored by sServer, not only kept on
        // screen.
        assertFalse(openLeagues(0).findViewById(R.id.btnEditLeague).isEnabled());
    }

    /**
     * Sends one touch event whose down time and event time are both now, with meta state 0. idle()
     * lets the list handle it before the next event is sent.
     */
    private static void touch(ListView aList, int aAction, float aX, float aY) {
        long t = SystemClock.uptimeMillis();
        aList.dispatchTouchEvent(MotionEvent.obtain(t, t, aAction, aX, aY, 0));
        idle();
    }

    /**
     * Drags the first row by its handle onto the third row, deletes a row, and leaves with back.
     * The saved order must match what was shown, and edit mode must have ended.
     */
    @Test
    public void dragAndDeleteAreSavedAndShownAfterwards() throws Exception {
        logInAs("reorder@example.com");
        LeaguesActivity a = openLeagues(3);
        a.findViewById(R.id.btnEditLeague).performClick();
        idle();
        ListView list = a.findViewById(R.id.listView);
        View handle = list.getChildAt(0).findViewById(R.id.btnDrag);
        assertEquals(View.VISIBLE, handle.getVisibility());
        // Both points are in list coordinates. y adds the row's top to the handle's top inside it.
        // x uses the handle's left as it stands, which fits only while the handle's parents begin
        // at the list's left edge.
        float x = handle.getLeft() + handle.getWidth() / 2f;
        float y = list.getChildAt(0).getTop() + handle.getTop() + handle.getHeight() / 2f;
        // The centre of the third row. Dropping there moves the first row to the end: Sunday,
        // Office, Dynasty becomes Office, Dynasty, Sunday.
        float y2 = list.getChildAt(2).getTop() + list.getChildAt(2).getHeight() / 2f;
        touch(list, MotionEvent.ACTION_DOWN, x, y);
        touch(list, MotionEvent.ACTION_MOVE, x, y2);
        touch(list, MotionEvent.ACTION_UP, x, y2);
        assertEquals(Arrays.asList("Office League", "Dynasty Downs", "Sunday Scramble"), rows(a));
        // After the drag, index 1 holds Dynasty Downs, so two rows remain.
        delete(list, 1);
        assertEquals(Arrays.asList("Office League", "Sunday Scramble"), rows(a));
        int saves = count(ORDER);
        // Back ends edit mode and saves the same way Done does.
        a.onBackPressed();
        waitSaved(saves);
        // A hidden drag handle marks that edit mode has ended.
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.btnDrag).getVisibility());
        assertEquals(Arrays.asList("Office League", "Sunday Scramble"), rows(openLeagues(2)));
    }

    /**
     * Entering and leaving edit mode with no change must send no ORDER request and must still hide
     * the handles.
     */
    @Test
    public void doneWithoutChangesSendsNothing() throws Exception {
        logInAs("nochange@example.com");
        LeaguesActivity a = openLeagues(3);
        int saves = count(ORDER);
        a.findViewById(R.id.btnEditLeague).performClick();
        idle();
        a.findViewById(R.id.btnDone).performClick();
        idle();
        assertEquals(saves, count(ORDER));
        assertEquals(View.GONE, ((ListView) a.findViewById(R.id.listView)).getChildAt(0).findViewById(R.id.btnDrag).getVisibility());
    }

    /**
     * With sServer stopped, the save fails. The screen must show the network toast, stay in edit
     * mode and keep the deletion made on screen.
     */
    @Test
    public void failedSaveKeepsEditModeAndShowsError() throws Exception {
        logInAs("savefail@example.com");
        LeaguesActivity a = openLeagues(3);
        a.findViewById(R.id.btnEditLeague).performClick();
        idle();
        ListView list = a.findViewById(R.id.listView);
        delete(list, 0);
        sServer.stop();
        // The finally block restarts sServer even when the wait fails, so later tests still reach
        // it.
        try {
            a.findViewById(R.id.btnDone).performClick();
            waitFor(() -> "Network Error!!!".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            sServer.restart();
        }
        // Lets the failure handling finish before the handle and rows are checked.
        idle();
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.btnDrag).getVisibility());
        assertEquals(Arrays.asList("Office League", "Dynasty Downs"), rows(a));
    }

    /**
     * The fragment must already have built its view, or getView() gives null.
     */
    private static String text(Fragment aFragment, int aId) {
        return ((TextView) aFragment.getView().findViewById(aId)).getText().toString();
    }

    /**
     * Opens the Yahoo dialog from its panel and fills both fields without pressing any button, so
     * each caller picks login or the web sign-in.
     */
    private LeagueLoginDialog yahooDialog(AddNewLeagueActivity aActivity, String aId, String aPassword) throws Exception {
        aActivity.findViewById(R.id.pnlYahoo).performClick();
        LeagueLoginDialog d = dialog(aActivity, LeagueLoginDialog.class);
        ((TextView) d.getView().findViewById(R.id.tvUsername)).setText(aId);
        ((TextView) d.getView().findViewById(R.id.tvPassword)).setText(aPassword);
        return d;
    }

    /**
     * Logs in first, so the add screen starts under that account.
     */
    private AddNewLeagueActivity openAdd(String aEmail) throws Exception {
        logInAs(aEmail);
        return Robolectric.buildActivity(AddNewLeagueActivity.class).setup().get();
    }

    /**
     * A successful Yahoo login must call the auth-token endpoint, then the token endpoint, then
     * the import, in that order. Its two leagues must be added after the seed rows. A second
     * login, with the id in lower case, must report that nothing was imported.
     */
    @Test
    public void yahooIdAndPasswordImportsLeagues() throws Exception {
        AddNewLeagueActivity a = openAdd("yahoo@example.com");
        // Index of the first request this login sends; subList then takes exactly its three
        // requests, in order.
        int sent = sServer.getRequests().size();
        yahooDialog(a, "Gridiron.Fan", "yahoo123").getView().findViewById(R.id.btnLogin).performClick();
        LeagueConfirmDialog c = dialog(a, LeagueConfirmDialog.class);
        assertEquals("Successfully imported 2 leagues\n to Fantasy Suite!", text(c, R.id.tvMessage));
        assertEquals(Arrays.asList("GET login.yahoo.com/WSLogin/V1/get_auth_token",
                "GET api.login.yahoo.com/oauth/v2/get_token", "POST api/yahoo/import"),
                sServer.getRequests().subList(sent, sent + 3));
        c.getView().findViewById(R.id.btnOk).performClick();
        idle();
        assertEquals(View.VISIBLE, a.findViewById(R.id.ivYahooCheckmark).getVisibility());
        // The three seed rows hold positions 0 to 2, so the imported leagues are at 3 and 4.
        assertEquals(Arrays.asList("Sunday Legends", "Office Pool"), rows(openLeagues(5)).subList(3, 5));

        yahooDialog(a, "gridiron.fan", "yahoo123").getView().findViewById(R.id.btnLogin).performClick();
        assertEquals("No league is imported to Fantasy Suite!", text(dialog(a, LeagueConfirmDialog.class), R.id.tvMessage));
    }

    /**
     * Empty fields must be refused in the dialog with no request sent. A wrong password must reach
     * only the auth-token endpoint. Comparing as a set accepts that endpoint being called more
     * than once.
     */
    @Test
    public void yahooRefusesEmptyFieldsAndWrongPassword() throws Exception {
        AddNewLeagueActivity a = openAdd("yahoo-bad@example.com");
        int sent = sServer.getRequests().size();
        LeagueLoginDialog d = yahooDialog(a, "", "");
        d.getView().findViewById(R.id.btnLogin).performClick();
        idle();
        assertEquals("Please enter username & password", text(d, R.id.tvError));
        assertEquals(sent, sServer.getRequests().size());
        ((TextView) d.getView().findViewById(R.id.tvUsername)).setText("gridiron.fan");
        ((TextView) d.getView().findViewById(R.id.tvPassword)).setText("wrong");
        d.getView().findViewById(R.id.btnLogin).performClick();
        waitFor(() -> "Account could not be found.".equals(text(d, R.id.tvError)));
        assertEquals(Collections.singleton("GET login.yahoo.com/WSLogin/V1/get_auth_token"),
                new HashSet<>(sServer.getRequests().subList(sent, sServer.getRequests().size())));
    }

    /** Plays the browser on the stand-in's sign-in page; gives the URL it redirects to. */
    private static String signIn(String aUrl, String aForm) throws Exception {
        // Only the first action attribute of the page is used.
        HttpURLConnection page = (HttpURLConnection) new URL(aUrl).openConnection();
        Matcher action = Pattern.compile("action=\"([^\"]+)\"")
                .matcher(new String(page.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
        assertTrue(action.find());
        // Inside an HTML attribute, & is written as &amp;, so it is turned back before the URL is
        // opened.
        HttpURLConnection post = (HttpURLConnection) new URL(action.group(1).replace("&amp;", "&")).openConnection();
        // Redirects are not followed, so the callback URL is read from Location instead of being
        // loaded.
        post.setInstanceFollowRedirects(false);
        post.setDoOutput(true);
        post.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = post.getOutputStream()) {
            out.write(aForm.getBytes(StandardCharsets.UTF_8));
        }
        // Any status other than 302 fails the test here, before Location is read.
        assertEquals(302, post.getResponseCode());
        return post.getHeaderField("Location");
    }

    /** The callback goes to the web page's client, or with aNewScreen as the data of a new screen. */
    private YahooWebOAuthActivity webSignIn(AddNewLeagueActivity aActivity, String aForm, boolean aNewScreen) throws Exception {
        // Both fields stay empty, because this path signs in on the web page and not in the
        // dialog.
        yahooDialog(aActivity, "", "").getView().findViewById(R.id.btnOtherLogin).performClick();
        // The intent the add screen started is kept, because receiveResult needs it later to match
        // the request.
        Intent intent = waitForStarted(aActivity);
        YahooWebOAuthActivity web = Robolectric.buildActivity(YahooWebOAuthActivity.class, intent).setup().get();
        WebView view = web.getWebView();
        // The web view's first URL is loaded after setup, so it is awaited before being read.
        waitFor(() -> shadowOf(view).getLastLoadedUrl() != null);
        String callback = signIn(shadowOf(view).getLastLoadedUrl(), aForm);
        if (aNewScreen) {
            // Copies the intent before setting the callback as its data, so the original still
            // matches the add screen's request.
            web = Robolectric.buildActivity(YahooWebOAuthActivity.class, new Intent(intent).setData(Uri.parse(callback)))
                    .setup().get();
        } else {
            shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, callback);
        }
        // Both paths end with the activity finishing. Its result code is then passed back to the
        // add screen, as the platform would do.
        waitFor(web::isFinishing);
        shadowOf(aActivity).receiveResult(intent, shadowOf(web).getResultCode(), null);
        return web;
    }

    /**
     * Agreeing on the web page must finish with RESULT_OK, store the account's guid and email, and
     * lead to the same import message and checkmark as the password login.
     */
    @Test
    public void yahooWebSignInImportsLeagues() throws Exception {
        AddNewLeagueActivity a = openAdd("yahoo-web@example.com");
        YahooWebOAuthActivity web = webSignIn(a, "login=gridiron.fan&passwd=yahoo123&agree=1", false);
        assertEquals(Activity.RESULT_OK, shadowOf(web).getResultCode());
        assertEquals("G7QKXFANA1", YahooPreferences.getGuid(web));
        assertEquals("gridiron.fan@yahoo.example", YahooPreferences.getEmail(web));
        LeagueConfirmDialog c = dialog(a, LeagueConfirmDialog.class);
        assertEquals("Successfully imported 2 leagues\n to Fantasy Suite!", text(c, R.id.tvMessage));
        c.getView().findViewById(R.id.btnOk).performClick();
        idle();
        assertEquals(View.VISIBLE, a.findViewById(R.id.ivYahooCheckmark).getVisibility());
    }

    /**
     * Denying on the web page must give a result other than RESULT_OK, send no import request and
     * leave the Yahoo checkmark unshown.
     */
    @Test
    public void yahooWebSignInDeniedImportsNothing() throws Exception {
        AddNewLeagueActivity a = openAdd("yahoo-deny@example.com");
        int imports = count("POST api/yahoo/import");
        YahooWebOAuthActivity web = webSignIn(a, "login=gridiron.fan&passwd=yahoo123&deny=1", false);
        // Lets the add screen handle the returned result before the import count is compared.
        idle();
        assertNotEquals(Activity.RESULT_OK, shadowOf(web).getResultCode());
        assertEquals(imports, count("POST api/yahoo/import"));
        assertNotEquals(View.VISIBLE, a.findViewById(R.id.ivYahooCheckmark).getVisibility());
    }

    /**
     * A callback delivered to a new screen must import once. Opening another screen with that same
     * callback must finish it without RESULT_OK.
     */
    @Test
    public void yahooCallbackIntoANewScreenImportsOnceAndARepeatedOneCloses() throws Exception {
        AddNewLeagueActivity a = openAdd("yahoo-back@example.com");
        YahooWebOAuthActivity web = webSignIn(a, "login=gridiron.fan&passwd=yahoo123&agree=1", true);
        assertEquals(Activity.RESULT_OK, shadowOf(web).getResultCode());
        // Waiting for the confirm dialog makes sure the first import is done before the callback
        // is replayed.
        dialog(a, LeagueConfirmDialog.class);

        // the same callback again: its request token is used up and refused
        YahooWebOAuthActivity again = Robolectric.buildActivity(YahooWebOAuthActivity.class, web.getIntent()).setup().get();
        waitFor(again::isFinishing);
        assertNotEquals(Activity.RESULT_OK, shadowOf(again).getResultCode());
    }

    /**
     * Opens the MFL dialog, types the email and presses login. The dialog is returned so callers
     * can read its error text.
     */
    private MflLoginDialog mflDialog(AddNewLeagueActivity aActivity, String aEmail) throws Exception {
        aActivity.findViewById(R.id.pnlMyFantasy).performClick();
        MflLoginDialog d = dialog(aActivity, MflLoginDialog.class);
        ((TextView) d.getView().findViewById(R.id.tvEmail)).setText(aEmail);
        d.getView().findViewById(R.id.btnLogin).performClick();
        return d;
    }

    /** Opens the dashboard and gives the league of each match that the tab lists. */
    private List<String> dashboard(int aTab) throws Exception {
        // Sets the showed-trial flag before HomeActivity starts. The tab's list is read only after
        // loading() turns false.
        LoginPreferences.setShowedTrial(mApp, true);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        waitFor(() -> !loading());
        ListView list = home.findViewById(aTab);
        List<String> leagues = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Collects one id per match, so a league appears as often as it has matches on the
            // tab.
            leagues.add(((Match) list.getAdapter().getItem(i)).getLeagueId());
        }
        return leagues;
    }

    /**
     * Imports one MFL league through the select, password and confirm dialogs. It must then appear
     * as the fourth league, and its matches must leave the dashboard once it is deleted.
     */
    @Test
    public void mflLeagueIsImported() throws Exception {
        AddNewLeagueActivity a = openAdd("mfl@example.com");
        mflDialog(a, "coach@mfl.example");
        MflSelectLeagueDialog s = dialog(a, MflSelectLeagueDialog.class);
        ViewGroup rows = s.getView().findViewById(R.id.pnlLeagues);
        // The email has three leagues. Index 1 is the one added here, and its checkmark is checked
        // on the same row after the import.
        assertEquals(3, rows.getChildCount());
        rows.getChildAt(1).performClick();
        MflPasswordDialog p = dialog(a, MflPasswordDialog.class);
        ((TextView) p.getView().findViewById(R.id.tvPassword)).setText("crown2");
        p.getView().findViewById(R.id.btnLogin).performClick();
        MflConfirmDialog c = dialog(a, MflConfirmDialog.class);
        assertEquals("Dynasty Kings\nhas been successfully added", text(c, R.id.tvMessage));
        c.getView().findViewById(R.id.btnOk).performClick();
        idle();
        assertEquals(View.VISIBLE, rows.getChildAt(1).findViewById(R.id.ivCheckmark).getVisibility());
        s.getView().findViewById(R.id.btnDone).performClick();
        idle();
        assertEquals(View.VISIBLE, a.findViewById(R.id.ivMyFantasyCheckmark).getVisibility());
        LeaguesActivity leagues = openLeagues(4);
        assertEquals("Dynasty Kings", rows(leagues).get(3));

        // the dashboard shows its 7 matches in All and MFL until it is deleted on the Leagues screen
        assertEquals(Arrays.asList("2001", "2001", "8202", "8202", "8202", "8202", "8202", "8202", "8202"), dashboard(R.id.listMfl));
        assertEquals(7, Collections.frequency(dashboard(R.id.listAll), "8202"));
        leagues.findViewById(R.id.btnEditLeague).performClick();
        idle();
        // The imported league sits after the three seed rows, at index 3.
        delete(leagues.findViewById(R.id.listView), 3);
        int saves = count(ORDER);
        leagues.findViewById(R.id.btnDone).performClick();
        waitSaved(saves);
        // Only the matches of league 2001 remain once the deletion is saved.
        assertEquals(Arrays.asList("2001", "2001"), dashboard(R.id.listMfl));
    }

    /**
     * An invalid email must be refused in the dialog with no request sent. A valid email with no
     * leagues must show a toast. A wrong password for a picked league must show the dialog's
     * error.
     */
    @Test
    public void mflRefusesInvalidEmailNoLeaguesAndWrongPassword() throws Exception {
        AddNewLeagueActivity a = openAdd("mfl-bad@example.com");
        int sent = sServer.getRequests().size();
        MflLoginDialog d = mflDialog(a, "not-an-email");
        idle();
        assertEquals("Please enter valid email.", text(d, R.id.tvError));
        assertEquals(sent, sServer.getRequests().size());
        ((TextView) d.getView().findViewById(R.id.tvEmail)).setText("nobody@mfl.example");
        d.getView().findViewById(R.id.btnLogin).performClick();
        waitFor(() -> "No league found!".equals(ShadowToast.getTextOfLatestToast()));

        mflDialog(a, "coach@mfl.example");
        dialog(a, MflSelectLeagueDialog.class).getView().<ViewGroup>findViewById(R.id.pnlLeagues).getChildAt(0).performClick();
        MflPasswordDialog p = dialog(a, MflPasswordDialog.class);
        ((TextView) p.getView().findViewById(R.id.tvPassword)).setText("wrong");
        p.getView().findViewById(R.id.btnLogin).performClick();
        waitFor(() -> "Password incorrect".equals(text(p, R.id.tvError)));
    }

    /**
     * setLastLoadedWeek(1) makes isNeedToUpdate true while the store is empty, and addToDB turns
     * it false. clearDB empties the store and turns it true again. The leagues come back in the
     * order they were added, so "League 2" is at index 1.
     */
    @Test
    public void localDatabaseStoresAndClearsLeagues() throws Exception {
        try {
            ArrayList<League> leagues = new ArrayList<>();
            for (String id : new String[] {"1", "2"}) {
                League l = new League();
                l.setId(id);
                l.setName("League " + id);
                leagues.add(l);
            }
            LeaguesDataSupport.setLastLoadedWeek(mApp, 1);
            assertTrue(LeaguesDataSupport.isNeedToUpdate(mApp));
            LeaguesDataSupport.addToDB(mApp, leagues);
            assertEquals(2, LeaguesDataSupport.getLeagues(mApp).size());
            assertEquals("League 2", LeaguesDataSupport.getLeagues(mApp).get(1).getName());
            assertFalse(LeaguesDataSupport.isNeedToUpdate(mApp));
            LeaguesDataSupport.clearDB(mApp);
            assertEquals(0, LeaguesDataSupport.getLeagues(mApp).size());
            assertTrue(LeaguesDataSupport.isNeedToUpdate(mApp));
        } finally {
            // Runs in finally, so the OpenHelperManager helper is released even when an assertion
            // fails.
            OpenHelperManager.releaseHelper();
        }
    }
}
