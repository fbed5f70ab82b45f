/*
 * Robolectric tests for notifications: the paged notification list and where its rows lead, the
 * settings screen, registration ids reaching the server, and incoming push broadcasts. Each test
 * logs in through the AppTestBase helpers and builds activities with Robolectric. It then advances
 * the main looper with idle or polls with waitFor, and compares the request counts count reports
 * for routes such as LIST and SAVE. Dashboards opened through home and receivers registered by
 * listenLocal queue undo actions in mCleanup. The @After method runs them, so one test's screens
 * and receivers never see a later test's pushes.
 */
package com.norrenia.fs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.DataSetObserver;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.norrenia.fs.api.pojo.Match;
import com.norrenia.fs.api.pojo.Message;
import com.norrenia.fs.ui.common.LoginPreferences;
import com.norrenia.fs.ui.home.HomeActivity;
import com.norrenia.fs.ui.home.LoginActivity;
import com.norrenia.fs.ui.home.PlayerNewsDialogFragment;
import com.norrenia.fs.ui.notification.GcmIntentService;
import com.norrenia.fs.ui.notification.NotificationActivity;
import com.norrenia.fs.ui.notification.NotificationPreferences;
import com.norrenia.fs.ui.notification.NotificationSettingsActivity;
import com.norrenia.fs.ui.widget.Switch;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import stubs.server.NotificationRoutes;

public class NotificationTest extends AppTestBase {

    /**
     * Method-and-path keys passed to count, which shows how many list fetches and settings saves
     * reached the server before and after an action.
     */
    private static final String LIST = "GET api/notifications";
    private static final String SAVE = "POST api/notification/saveSetting";
    /**
     * A push of type PS about match 10010301 and player 101, with every value written as a JSON
     * string. Pushes built from it must show its message and open the dashboard at that match.
     */
    private static final String PS_PUSH = "{\"message\":\"Jack Harlow scored 2.0 points.\",\"typeID\":\"PS\","
            + "\"matchID\":\"10010301\",\"playerID\":\"101\",\"points\":\"2.0\",\"created\":\"1700000000\"}";

    /**
     * Undo actions queued by home and listenLocal, run in the order they were added once each test
     * ends.
     */
    private final List<Runnable> mCleanup = new ArrayList<Runnable>();

    /** Stops the dashboards this test opened and drops its local receivers, so later pushes miss them. */
    @After
    public void cleanUp() {
        for (Runnable r : mCleanup) {
            r.run();
        }
    }

    /**
     * Builds HomeActivity through setup, so it is created, resumed and visible. The intent may be
     * null for a plain launch, or be the intent a tapped row or push produced, to check where it
     * lands. Pausing and stopping it is queued for cleanUp.
     */
    private HomeActivity home(Intent aIntent) {
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class, aIntent).setup();
        mCleanup.add(() -> home.pause().stop());
        return home.get();
    }

    /**
     * Runs main-looper tasks due within the given span. Tests use it for fixed-delay work and
     * animations, and for checks that something did not happen, where polling with waitFor has
     * nothing to wait for.
     */
    private static void idle(long aMillis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(aMillis));
    }

    /**
     * Starts the list screen and waits for its first page. The tests expect that page to hold 20
     * rows, so a server with fewer notifications would leave this wait unsatisfied.
     */
    private NotificationActivity openList() throws Exception {
        NotificationActivity list = Robolectric.buildActivity(NotificationActivity.class).setup().get();
        ListView view = (ListView) list.findViewById(R.id.listView);
        waitFor(() -> view.getAdapter().getCount() == 20);
        return list;
    }

    /** Opens the dashboard (past its trial notice) as the list's caller, so the current week is known. */
    private HomeActivity openDashboard(String aEmail) throws Exception {
        logInAs(aEmail);
        LoginPreferences.setShowedTrial(mApp, true);
        HomeActivity home = home(null);
        // Waits for the dashboard's load to finish, so its week and match rows exist before a test
        // opens the list or taps a match.
        waitFor(() -> !loading());
        return home;
    }

    /** Whether the match row at the position shows its lineups. */
    private static boolean expanded(ListView aList, int aPosition) {
        // getChildAt indexes only visible children, so the adapter position is shifted by the
        // first visible one. For example, position 1 with first visible 0 reads child 1. A row
        // scrolled out of view gives null and counts as not expanded.
        View row = aList.getChildAt(aPosition - aList.getFirstVisiblePosition());
        ViewGroup lineups = row == null ? null : (ViewGroup) row.findViewById(R.id.pnlLineUpContainer);
        return lineups != null && lineups.getChildCount() > 0;
    }

    /**
     * Clicks a row by building its view from the adapter, with the position also passed as its id.
     * It returns the intent the list then started, or null if none.
     */
    private Intent tap(NotificationActivity aList, int aPosition) {
        ListView view = (ListView) aList.findViewById(R.id.listView);
        view.performItemClick(view.getAdapter().getView(aPosition, null, view), aPosition, aPosition);
        return shadowOf(aList).getNextStartedActivity();
    }

    @Test
    public void listShowsTypedRowsAndTapOpensDashboardAtMatchOrPlayerNews() throws Exception {
        openDashboard("n-list@example.com");
        NotificationActivity list = openList();
        ListView view = (ListView) list.findViewById(R.id.listView);
        // Expected icons for the first eight rows in the order the server returns them. The icon
        // follows each row's notification type, so rows of the same type share a drawable.
        int[] icons = {R.drawable.ic_player_scored, R.drawable.ic_player_injury, R.drawable.ic_player_scored,
                R.drawable.ic_game_started, R.drawable.ic_game_started, R.drawable.ic_player_injury,
                R.drawable.ic_game_started, R.drawable.ic_game_completed};
        for (int i = 0; i < icons.length; i++) {
            View row = view.getAdapter().getView(i, null, view);
            // getCreatedFromResId tells which resource the drawable was loaded from, without
            // comparing pixels.
            assertEquals(icons[i], shadowOf(((ImageView) row.findViewById(R.id.ivImage)).getDrawable()).getCreatedFromResId());
        }
        View first = view.getAdapter().getView(0, null, view);
        assertEquals("Player scored", text(first, R.id.tvTitle));
        assertEquals("Jack Harlow scored 2.0 points for Gridiron Ghosts.", text(first, R.id.tvMessage));
        // The created date is shown by day. A notification an hour old therefore shows the date of
        // now minus one hour, which near midnight is the previous day, and this expression yields
        // that date too.
        assertEquals(new SimpleDateFormat("MMM dd, yyyy").format(new Date(System.currentTimeMillis() - 3600000)),
                text(first, R.id.tvCreated));

        Intent score = tap(list, 0);
        assertEquals(HomeActivity.class.getName(), score.getComponent().getClassName());
        // SINGLE_TOP lets a dashboard already on top receive the intent through onNewIntent
        // instead of stacking a second instance.
        assertTrue((score.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0);
        assertEquals("10010301", ((Message) score.getSerializableExtra("extra.message")).getMatchId());
        // A fresh dashboard launched with the tapped intent must expand the row at position 1 and
        // load its lineups, and that row must be the notification's match.
        HomeActivity atMatch = home(score);
        ListView all = (ListView) atMatch.findViewById(R.id.listAll);
        waitFor(() -> !loading() && expanded(all, 1));
        assertEquals("10010301", ((Match) all.getAdapter().getItem(1)).getId());

        // Row 1 carries the injury icon. Tapping it opens the dashboard with a player news dialog
        // fragment instead of a match, titled with the player's name.
        HomeActivity atNews = home(tap(list, 1));
        waitFor(() -> !loading() && atNews.getFragmentManager().getFragments().stream()
                .anyMatch(f -> f instanceof PlayerNewsDialogFragment && f.getView() != null));
        assertEquals("Andre Banks", atNews.getFragmentManager().getFragments().stream()
                .filter(f -> f instanceof PlayerNewsDialogFragment).map(f -> text(f.getView(), R.id.tvDialogTitle))
                .findFirst().get());
    }

    @Test
    public void pagingLoadsNextPageAtLastRowAndStopsAtTotal() throws Exception {
        logInAs("n-paging@example.com");
        int sent = count(LIST);
        NotificationActivity list = openList();
        ListView view = (ListView) list.findViewById(R.id.listView);
        // Opening the list made exactly one list request, for the first page.
        assertEquals(sent + 1, count(LIST));
        // With the server stopped, building row 19, the last of page one, starts the next-page
        // load, which fails. The finally restarts the server even if the wait throws.
        sServer.stop();
        try {
            view.getAdapter().getView(19, null, view);
            waitFor(() -> !loading());
        } finally {
            sServer.restart();
        }
        view.setSelection(19); // the failed page 2 is asked again, not page 3
        // Page two adds the last two rows, 20 + 2 = 22. The count rises by only one, because the
        // failed attempt never reached the stopped server.
        waitFor(() -> view.getAdapter().getCount() == 22);
        assertEquals(sent + 2, count(LIST));
        // Reaching the last row again, by selection and by building its view, must not fetch more
        // once the count equals the total. Each idle gives any such request time to be made before
        // the count is checked.
        view.setSelection(21);
        idle(500);
        view.getAdapter().getView(21, null, view);
        idle(500);
        assertEquals(sent + 2, count(LIST));
        assertEquals(22, view.getAdapter().getCount());
    }

    @Test
    public void accountThatMustBuyGetsLicenceErrorAndNoRows() throws Exception {
        String email = logInAs("n-needbuy@example.com");
        // After setRegistered(email, 0), the list request must end in the trial-ended toast and
        // leave the adapter empty.
        sServer.setRegistered(email, 0);
        // Built directly instead of through openList, which would wait for 20 rows that never
        // come.
        NotificationActivity list = Robolectric.buildActivity(NotificationActivity.class).setup().get();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Your free trial has ended. Buy the season pass to see your leagues.", ShadowToast.getTextOfLatestToast());
        assertEquals(0, ((ListView) list.findViewById(R.id.listView)).getAdapter().getCount());
    }

    private NotificationSettingsActivity openSettings() throws Exception {
        NotificationSettingsActivity settings = Robolectric.buildActivity(NotificationSettingsActivity.class).setup().get();
        View sub = settings.findViewById(R.id.pnlSettingSubContent);
        // The sub-panel turning visible is taken as the sign that the saved settings have loaded.
        waitFor(() -> sub.getVisibility() == View.VISIBLE);
        return settings;
    }

    private static boolean checked(NotificationSettingsActivity aActivity, int aId) {
        return ((CheckBox) aActivity.findViewById(aId)).isChecked();
    }

    @Test
    public void settingsLoadSwitchRestoresAndBackSavesChanges() throws Exception {
        logInAs("n-settings@example.com");
        NotificationActivity list = openList();
        // The settings button starts the settings screen. Robolectric only records the start, so
        // the test checks the intent and then builds the screen itself.
        list.findViewById(R.id.btnSetting).performClick();
        Intent next = shadowOf(list).getNextStartedActivity();
        assertEquals(NotificationSettingsActivity.class.getName(), next.getComponent().getClassName());

        RuntimeEnvironment.setQualifiers("+h1000dp"); // room for the postpone list below the panel
        NotificationSettingsActivity settings = openSettings();
        Switch onOff = (Switch) settings.findViewById(R.id.btnNotificationStatus);
        View sub = settings.findViewById(R.id.pnlSettingSubContent);
        // This account's loaded settings: notifications on, three types checked, injury unchecked
        // and a one-day postpone.
        assertTrue(onOff.isAtRight());
        assertTrue(checked(settings, R.id.cbGameStarted) && checked(settings, R.id.cbGameCompleted)
                && checked(settings, R.id.cbPlayerScored));
        assertFalse(checked(settings, R.id.cbPlayerInjury));
        assertEquals(settings.getString(R.string.one_day), text(settings, R.id.tvPostponeDuration));

        // Switching off hides the type panel, and 400 ms of looper time lets its animation end.
        // Unchecking a box while the panel is hidden, then switching back on, must restore the
        // loaded checks, so the hidden edit is discarded.
        onOff.performClick();
        idle(400);
        assertFalse(onOff.isAtRight());
        assertEquals(View.INVISIBLE, sub.getVisibility());
        ((CheckBox) settings.findViewById(R.id.cbGameStarted)).setChecked(false);
        onOff.performClick();
        idle(400);
        assertEquals(View.VISIBLE, sub.getVisibility());
        assertTrue(checked(settings, R.id.cbGameStarted));

        // These are real changes: injury is checked and the postpone is set to one week through
        // the postpone panel.
        settings.findViewById(R.id.cbPlayerInjury).performClick();
        settings.findViewById(R.id.btnPostpone).performClick();
        idle(400);
        settings.findViewById(R.id.btn1Week).performClick();
        idle(400);
        settings.findViewById(R.id.btnPostpone).performClick(); // opened again after a close, it shows
        idle(400);
        assertEquals(1f, settings.findViewById(R.id.pnlPostponeDuration).getAlpha(), 0);
        // Back with changes made sends exactly one save, then finishes the screen.
        settings.onBackPressed();
        waitFor(settings::isFinishing);
        assertEquals(1, count(SAVE));

        // A fresh screen reloads from the server, which shows that the injury check and week-long
        // postpone were stored and that game started stayed checked.
        NotificationSettingsActivity again = openSettings();
        waitFor(() -> checked(again, R.id.cbPlayerInjury));
        assertTrue(checked(again, R.id.cbGameStarted));
        assertEquals(again.getString(R.string.one_week), text(again, R.id.tvPostponeDuration));
    }

    @Test
    public void settingsBackWithoutChangeClosesWithoutSaving() throws Exception {
        logInAs("n-unchanged@example.com");
        NotificationSettingsActivity settings = openSettings();
        int saves = count(SAVE);
        // With nothing changed, back finishes at once. Half a second of looper time then shows
        // that no save request follows.
        settings.onBackPressed();
        assertTrue(settings.isFinishing());
        idle(500);
        assertEquals(saves, count(SAVE));
    }

    @Test
    public void appStartRegistersDeviceAndIdReachesServer() throws Exception {
        String email = logInAs("n-register@example.com");
        // Logging in starts GcmIntentService. Robolectric only records the start, so the test
        // builds the service from that intent and handles it. That stores a non-empty id, which
        // must then reach the server under this email.
        Intent started = shadowOf(mApp).getNextStartedService();
        assertEquals(GcmIntentService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildIntentService(GcmIntentService.class, started).create().handleIntent();
        String id = NotificationPreferences.getRegistrationId(mApp);
        assertFalse(id.isEmpty());
        waitFor(() -> id.equals(NotificationRoutes.getGcmRegistrationId(email)));
    }

    @Test
    public void loginSendsStoredId() throws Exception {
        saveConfig();
        sServer.addAccount("n-login@example.com", "secret1");
        // The id is stored before logging in through the form. The server must receive that exact
        // value, so login sends the stored id rather than a newly registered one.
        NotificationPreferences.setRegistrationId(mApp, "stored-id-7");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.edtEmail)).setText("n-login@example.com");
        ((EditText) login.findViewById(R.id.edtPassword)).setText("secret1");
        login.findViewById(R.id.btnLogin).performClick();
        waitFor(() -> "stored-id-7".equals(NotificationRoutes.getGcmRegistrationId("n-login@example.com")));
    }

    /**
     * Collects messages the app sends by local broadcast under its action string. The receiver is
     * unregistered in cleanUp so it cannot outlive the test.
     */
    private List<Message> listenLocal() {
        List<Message> got = new ArrayList<Message>();
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context aContext, Intent aIntent) {
                got.add((Message) aIntent.getSerializableExtra("extra.message"));
            }
        };
        LocalBroadcastManager.getInstance(mApp).registerReceiver(receiver, new IntentFilter("notification.receviced"));
        mCleanup.add(() -> LocalBroadcastManager.getInstance(mApp).unregisterReceiver(receiver));
        return got;
    }

    /**
     * Sends a broadcast shaped like a GCM receive, addressed by the app's package category.
     * message_type is added only when given, so null models an ordinary message. idle lets the
     * receiver and anything it posts run.
     */
    private void push(String aJson, String aType) {
        Intent gcm = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory("com.norrenia.fs");
        gcm.putExtra("message", aJson);
        if (aType != null) {
            gcm.putExtra("message_type", aType);
        }
        mApp.sendBroadcast(gcm);
        idle(100);
    }

    private NotificationManager notifications() {
        return (NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void pushPostsNotificationOpeningDashboardAndBroadcastsLocally() throws Exception {
        logInAs("n-push@example.com");
        List<Message> got = listenLocal();
        push(PS_PUSH, null);
        assertEquals(1, shadowOf(notifications()).size());
        Notification shown = shadowOf(notifications()).getAllNotifications().get(0);
        // The title is the app name, and the text is the push's message field as sent, without the
        // team name the list row adds.
        assertEquals("Fantasy Suite", String.valueOf(shown.extras.getCharSequence(Notification.EXTRA_TITLE)));
        assertEquals("Jack Harlow scored 2.0 points.", String.valueOf(shown.extras.getCharSequence(Notification.EXTRA_TEXT)));
        Intent open = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(HomeActivity.class.getName(), open.getComponent().getClassName());
        // The notification's intent carries the match id, so it lands at that match just as a list
        // tap does.
        assertEquals("10010301", ((Message) open.getSerializableExtra("extra.message")).getMatchId());
        assertEquals(1, got.size());
        assertEquals("PS", got.get(0).getTypeId());
        push(PS_PUSH, null); // a second push about the match replaces its notification
        assertEquals(1, shadowOf(notifications()).size());
    }

    @Test
    public void scorePushWhileDashboardShowsReloadsThatMatch() throws Exception {
        HomeActivity home = openDashboard("n-live@example.com");
        ListView all = (ListView) home.findViewById(R.id.listAll);
        ((ViewGroup) all.getChildAt(1).findViewById(R.id.pnlDashboardItemTop)).getChildAt(0).performClick();
        waitFor(() -> !loading() && expanded(all, 1));
        int sent = count("GET api/match");
        // An array so the anonymous observer can set the flag.
        boolean[] redrawn = {false};
        all.getAdapter().registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                redrawn[0] = true;
            }
        });
        push(PS_PUSH, null);
        waitFor(() -> redrawn[0]);
        assertTrue(count("GET api/match") > sent);
        assertTrue(expanded(all, 1));
    }

    @Test
    public void pushesWithoutTokenOfErrorTypesOrBadJsonAreDropped() throws Exception {
        // Only config is saved for the first push, before any login. The second push has an error
        // message_type and the third carries malformed JSON. None may post a notification or a
        // local broadcast.
        saveConfig();
        List<Message> got = listenLocal();
        push(PS_PUSH, null);
        logInAs("n-dropped@example.com");
        push(PS_PUSH, "send_error");
        push("{\"message\": not json", null);
        assertEquals(0, shadowOf(notifications()).size());
        assertTrue(got.isEmpty());
    }
}
