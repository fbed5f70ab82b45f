/*
 * Robolectric tests that drive the account screens (sign-up, league import, password reset by
 * link, profile editing) against the test server sServer, inherited with mApp and the helpers from
 * AppTestBase. Each test builds its activities through Robolectric, types into fields and clicks
 * views, then checks the intent that was started, the toast or dialog shown, and the server's
 * stored accounts, passwords, tokens and request log. Screens that need a session call logInAs
 * first, and the sign-up and reset paths call saveConfig before any screen or request is built.
 * Counting sServer.getRequests() before and after an action shows that input rejected on the
 * device never reaches the server.
 */
package com.norrenia.fs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.norrenia.fs.api.Requests;
import com.norrenia.fs.api.ServerException;
import com.norrenia.fs.api.pojo.User;
import com.norrenia.fs.api.request.authorization.LoginRequest;
import com.norrenia.fs.api.request.authorization.RecoveryPasswordRequest;
import com.norrenia.fs.api.request.register.GetProfileRequest;
import com.norrenia.fs.ui.common.LoginPreferences;
import com.norrenia.fs.ui.home.HomeActivity;
import com.norrenia.fs.ui.home.LoginActivity;
import com.norrenia.fs.ui.home.ResetPasswordActivity;
import com.norrenia.fs.ui.register.ImportLeagueActivity;
import com.norrenia.fs.ui.register.LeagueLoginDialog;
import com.norrenia.fs.ui.register.MflConfirmDialog;
import com.norrenia.fs.ui.register.MflLoginDialog;
import com.norrenia.fs.ui.register.MflPasswordDialog;
import com.norrenia.fs.ui.register.MflSelectLeagueDialog;
import com.norrenia.fs.ui.register.ProfileActivity;
import com.norrenia.fs.ui.register.RegisterActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class AccountTest extends AppTestBase {

    /** Opens the sign-up form from the login screen and waits for the team spinner. */
    private RegisterActivity openRegister() throws Exception {
        // Done before LoginActivity is built, as the reset test does before it calls
        // Requests.getApiUrl.
        saveConfig();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.btnRegister).performClick();
        // Robolectric records the intent instead of starting the activity, so RegisterActivity is
        // built from that same intent here.
        Intent intent = shadowOf(login).getNextStartedActivity();
        assertEquals(RegisterActivity.class.getName(), intent.getComponent().getClassName());
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, intent).setup().get();
        // Waits until the team spinner holds 33 entries, so the list has arrived before a test
        // selects position 9 or 12 in it.
        waitFor(() -> spinner(register, R.id.snFavoriteTeam).getCount() == 33);
        return register;
    }

    private static Spinner spinner(Activity aActivity, int aId) {
        return (Spinner) aActivity.findViewById(aId);
    }

    private static void type(Activity aActivity, int aId, String aText) {
        ((EditText) aActivity.findViewById(aId)).setText(aText);
    }

    /**
     * Fills only the four fields the submit button needs; both password fields get the same
     * "pass12", so the retype check passes.
     */
    private static void fillRequired(RegisterActivity aRegister, String aUser, String aEmail) {
        type(aRegister, R.id.tvUsername, aUser);
        type(aRegister, R.id.tvEmail, aEmail);
        type(aRegister, R.id.tvPassword, "pass12");
        type(aRegister, R.id.tvRetypePassword, "pass12");
    }

    @Test
    public void signUpLogsInAndOpensImport() throws Exception {
        RegisterActivity register = openRegister();
        fillRequired(register, "dana", "dana@example.com");
        type(register, R.id.tvFirstname, "Dana");
        type(register, R.id.tvLastname, "Reed");
        type(register, R.id.tvCity, "Austin");
        register.findViewById(R.id.tvBirthday).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months start at 0, so month 2 is March and the field must read "1990-03-05".
        picker.updateDate(1990, 2, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        register.findViewById(R.id.rdFemale).performClick();
        spinner(register, R.id.snState).setSelection(3);
        spinner(register, R.id.snFavoriteTeam).setSelection(9);
        // Lets queued work run, so the spinner selections and the submit button's state are
        // current before the asserts.
        idle();
        assertEquals("1990-03-05", ((TextView) register.findViewById(R.id.tvBirthday)).getText().toString());
        assertTrue(register.findViewById(R.id.btnSubmit).isEnabled());

        register.findViewById(R.id.btnSubmit).performClick();
        Intent next = waitForStarted(register);
        assertEquals(ImportLeagueActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(register.isFinishing());
        // The token saved by LoginPreferences belongs to the new account, which shows that sign-up
        // also logged the user in.
        assertEquals("dana@example.com", sServer.getAccountOfToken(LoginPreferences.getToken(mApp)));
        assertEquals("pass12", sServer.getPassword("dana@example.com"));

        // Reads the profile straight through a request, so each check below tests what the server
        // stored, not what the form shows.
        User user = Requests.create(mApp, GetProfileRequest.class).loadDataFromNetwork().getUser();
        assertEquals("dana", user.getUsername());
        assertEquals("Dana", user.getFirstName());
        assertEquals("Reed", user.getLastName());
        assertEquals("Austin", user.getCity());
        assertEquals("f", user.getGender());
        assertEquals("1990-03-05", new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(user.getBirthday()));
        // The state is stored as the name shown in the spinner, not as its position.
        assertEquals(spinner(register, R.id.snState).getItemAtPosition(3).toString(), user.getState());
        // Team position 9 comes back as the id "9".
        assertEquals("9", user.getFavoriteTeamId());
    }

    @Test
    public void invalidFormKeepsSubmitOffAndMismatchMarksRetype() throws Exception {
        RegisterActivity register = openRegister();
        // Snapshot of the request log; the same size at the end proves the invalid form sent
        // nothing.
        int sent = sServer.getRequests().size();
        // An empty username disables submit, and so does an email without "@".
        fillRequired(register, "", "eve@example.com");
        assertFalse(register.findViewById(R.id.btnSubmit).isEnabled());
        type(register, R.id.tvUsername, "eve");
        type(register, R.id.tvEmail, "eve.example.com");
        assertFalse(register.findViewById(R.id.btnSubmit).isEnabled());
        type(register, R.id.tvEmail, "eve@example.com");
        assertTrue(register.findViewById(R.id.btnSubmit).isEnabled());

        EditText retype = (EditText) register.findViewById(R.id.tvRetypePassword);
        // Focus enters the retype field, its text changes, and focus moves to tvCity before the
        // error is read, so the mismatch is flagged by then.
        retype.requestFocus();
        retype.setText("other1");
        register.findViewById(R.id.tvCity).requestFocus();
        assertNotNull(retype.getError());
        assertFalse(register.findViewById(R.id.btnSubmit).isEnabled());
        // Even a click on the disabled button must send no request and create no account.
        register.findViewById(R.id.btnSubmit).performClick();
        idle();
        assertEquals(sent, sServer.getRequests().size());
        assertNull(sServer.getPassword("eve@example.com"));
    }

    @Test
    public void takenEmailShowsServerError() throws Exception {
        // The account exists first; its unchanged password afterwards shows the refused sign-up
        // did not overwrite it.
        sServer.addAccount("fay@example.com", "fay123");
        RegisterActivity register = openRegister();
        fillRequired(register, "fay", "fay@example.com");
        register.findViewById(R.id.btnSubmit).performClick();
        waitFor(() -> "This email is already used by another account.".equals(ShadowToast.getTextOfLatestToast()));
        // No screen was started, so the user stays on the form.
        assertNull(shadowOf(register).getNextStartedActivity());
        assertEquals("fay123", sServer.getPassword("fay@example.com"));
    }

    @Test
    public void importScreenOpensDialogsAndLeavesForDashboard() throws Exception {
        logInAs("hal@example.com");
        // The controller is kept so recreate() can destroy and rebuild the activity as a screen
        // turn does.
        ActivityController<ImportLeagueActivity> controller = Robolectric.buildActivity(ImportLeagueActivity.class).setup();
        ImportLeagueActivity importer = controller.get();
        importer.findViewById(R.id.pnlYahoo).performClick();
        idle();
        DialogFragment yahoo = (DialogFragment) importer.getFragmentManager()
                .findFragmentByTag(LeagueLoginDialog.class.getName());
        assertTrue(yahoo.getDialog().isShowing());
        // The Yahoo dialog is closed before the MFL panel is tapped, so the MFL dialog is looked
        // up on its own.
        yahoo.getView().findViewById(R.id.btnDialogClose).performClick();
        importer.findViewById(R.id.pnlMyFantasy).performClick();
        idle();
        DialogFragment mfl = (DialogFragment) importer.getFragmentManager()
                .findFragmentByTag(MflLoginDialog.class.getName());
        assertTrue(mfl.getDialog().isShowing());
        mfl.getView().findViewById(R.id.btnDialogClose).performClick();
        idle();

        // each MFL dialog goes on after the screen turns
        importer.findViewById(R.id.pnlMyFantasy).performClick();
        // After each recreate the dialog is found again on the new activity, since views from
        // before the turn belong to the old one.
        importer = controller.recreate().get();
        mfl = dialog(importer, MflLoginDialog.class);
        ((TextView) mfl.getView().findViewById(R.id.tvEmail)).setText("coach@mfl.example");
        mfl.getView().findViewById(R.id.btnLogin).performClick();
        dialog(importer, MflSelectLeagueDialog.class);
        importer = controller.recreate().get();
        // Picks the second row of the league list, which moves the flow on to the password dialog.
        dialog(importer, MflSelectLeagueDialog.class).getView().<ViewGroup>findViewById(R.id.pnlLeagues).getChildAt(1).performClick();
        dialog(importer, MflPasswordDialog.class);
        importer = controller.recreate().get();
        mfl = dialog(importer, MflPasswordDialog.class);
        ((TextView) mfl.getView().findViewById(R.id.tvPassword)).setText("crown2");
        mfl.getView().findViewById(R.id.btnLogin).performClick();
        // The confirm message is the league name and the fixed text joined by a newline.
        assertEquals("Dynasty Kings\nhas been successfully added",
                text(dialog(importer, MflConfirmDialog.class).getView(), R.id.tvMessage));

        // Submit leaves the import screen for HomeActivity and finishes it.
        importer.findViewById(R.id.btnSubmit).performClick();
        assertEquals(HomeActivity.class.getName(), waitForStarted(importer).getComponent().getClassName());
        assertTrue(importer.isFinishing());
    }

    private static Intent resetLink(String aCode) {
        // The emailed link uses the app's own scheme, with the code in the securitycode query
        // parameter.
        return new Intent(Intent.ACTION_VIEW, Uri.parse("fantasysuite://resetpassword?securitycode=" + aCode));
    }

    private ResetPasswordActivity openResetLink(String aCode) {
        return Robolectric.buildActivity(ResetPasswordActivity.class, resetLink(aCode)).setup().get();
    }

    private void submitReset(ResetPasswordActivity aReset, String aPassword, String aRetype) {
        type(aReset, R.id.edtPassword, aPassword);
        type(aReset, R.id.edtRePassword, aRetype);
        aReset.findViewById(R.id.btnSubmit).performClick();
    }

    /**
     * Logs in through a bare LoginRequest with the API address set by hand, so no stored session
     * is involved; a ServerException counts as 0, letting callers assert 1 for accepted and 0 for
     * refused.
     */
    private int logInWith(String aEmail, String aPassword) throws Exception {
        LoginRequest login = new LoginRequest();
        login.setBaseUrl(Requests.getApiUrl(mApp));
        login.setEmail(aEmail);
        login.setPassword(aPassword);
        try {
            return login.loadDataFromNetwork().getSuccess();
        } catch (ServerException e) {
            return 0;
        }
    }

    @Test
    public void resetLinkSetsNewPasswordOnce() throws Exception {
        saveConfig();
        sServer.addAccount("ivy@example.com", "old123");
        RecoveryPasswordRequest recovery = new RecoveryPasswordRequest();
        recovery.setBaseUrl(Requests.getApiUrl(mApp));
        recovery.setEmail("ivy@example.com");
        // Asks for the reset mail; the code it carries is then read from the test server.
        recovery.loadDataFromNetwork();
        String code = sServer.getResetCode("ivy@example.com");
        // the manifest routes the emailed link to ResetPasswordActivity
        assertTrue(mApp.getPackageManager().queryIntentActivities(resetLink(code), 0).stream()
                .anyMatch(r -> r.activityInfo.name.equals(ResetPasswordActivity.class.getName())));

        ResetPasswordActivity reset = openResetLink(code);
        int sent = sServer.getRequests().size();
        // An empty password and then a mismatch are both refused on the device with a toast, and
        // the unchanged request count proves nothing was sent.
        submitReset(reset, "", "");
        assertEquals("Password must not be empty.", ShadowToast.getTextOfLatestToast());
        submitReset(reset, "new123", "new124");
        assertEquals("Password does not match.", ShadowToast.getTextOfLatestToast());
        assertEquals(sent, sServer.getRequests().size());

        submitReset(reset, "new123", "new123");
        String saved = reset.getString(R.string.new_password_saved);
        // String.valueOf turns the dialog message, a CharSequence that may be null before the
        // dialog appears, into a string that can be compared without failing.
        waitFor(() -> saved.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(LoginActivity.class.getName(), waitForStarted(reset).getComponent().getClassName());
        assertTrue(reset.isFinishing());
        // The new password logs in and the old one no longer does.
        assertEquals(1, logInWith("ivy@example.com", "new123"));
        assertEquals(0, logInWith("ivy@example.com", "old123"));

        // The same code a second time is refused, and the password stays "new123".
        ResetPasswordActivity again = openResetLink(code);
        submitReset(again, "newer1", "newer1");
        waitFor(() -> "This reset link is not valid any more.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("new123", sServer.getPassword("ivy@example.com"));
    }

    private ProfileActivity openProfile(String aEmail) throws Exception {
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        // The profile has loaded once its email field shows the account's email.
        waitFor(() -> aEmail.equals(((EditText) profile.findViewById(R.id.tvEmail)).getText().toString()));
        return profile;
    }

    @Test
    public void profileLoadsSavesAndShowsSavedValues() throws Exception {
        logInAs("jo@example.com");
        ProfileActivity profile = openProfile("jo@example.com");
        type(profile, R.id.tvUsername, "jojo");
        type(profile, R.id.tvFirstname, "Jo");
        type(profile, R.id.tvCity, "Reno");
        profile.findViewById(R.id.rdMale).performClick();
        spinner(profile, R.id.snState).setSelection(5);
        spinner(profile, R.id.snFavoriteTeam).setSelection(12);
        idle();
        assertTrue(profile.findViewById(R.id.btnSave).isEnabled());
        profile.findViewById(R.id.btnSave).performClick();
        waitFor(() -> "Profile information saved".equals(ShadowToast.getTextOfLatestToast()));

        ProfileActivity again = openProfile("jo@example.com");
        assertEquals("jojo", ((EditText) again.findViewById(R.id.tvUsername)).getText().toString());
        assertEquals("Jo", ((EditText) again.findViewById(R.id.tvFirstname)).getText().toString());
        assertEquals("Reno", ((EditText) again.findViewById(R.id.tvCity)).getText().toString());
        assertTrue(((RadioButton) again.findViewById(R.id.rdMale)).isChecked());
        assertEquals(5, spinner(again, R.id.snState).getSelectedItemPosition());
        assertEquals(12, spinner(again, R.id.snFavoriteTeam).getSelectedItemPosition());
        // Saving the profile leaves the account's password unchanged.
        assertEquals("secret1", sServer.getPassword("jo@example.com"));

        // a new email: refused while another account uses it, else the account's (same token, password, profile)
        sServer.addAccount("kim@example.com", "kim123");
        type(again, R.id.tvEmail, "kim@example.com");
        again.findViewById(R.id.btnSave).performClick();
        // The save is refused with a toast because another account already uses that email.
        waitFor(() -> "email & username are already taken".equals(ShadowToast.getTextOfLatestToast()));
        type(again, R.id.tvEmail, "jo2@example.com");
        again.findViewById(R.id.btnSave).performClick();
        waitFor(() -> "Profile information saved".equals(ShadowToast.getTextOfLatestToast()));
        // The profile moved with the account to the new email.
        assertEquals("jojo", ((EditText) openProfile("jo2@example.com").findViewById(R.id.tvUsername)).getText().toString());
        // The existing password works under the new email and no longer under the old one, and the
        // other account still logs in with its own.
        assertEquals(1, logInWith("jo2@example.com", "secret1"));
        assertEquals(0, logInWith("jo@example.com", "secret1"));
        assertEquals(1, logInWith("kim@example.com", "kim123"));
    }
}
