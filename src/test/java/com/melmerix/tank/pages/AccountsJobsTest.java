/*
 * Robolectric tests that drive LoginActivity and its dialogs through an AccountRig, which supplies
 * a backend, the app object, dialog lookup and polling with waitUntil. Each test first sets up an
 * account on the backend or in AccountStore, then opens the login page, taps and types into
 * dialogs, and checks toasts, LoadingToastDialog messages, stored values and backend records. Six
 * of the seven tests end in assertSignedInAndMainOpens, which waits for the app to report the user
 * as logged in and then checks that MainActivity was started and the login page is finishing. A
 * fresh rig is built before each test and closed after it.
 */
package com.melmerix.tank.pages;

import static com.melmerix.tank.pages.AccountRig.message;
import static com.melmerix.tank.pages.AccountRig.nextStarted;
import static com.melmerix.tank.pages.AccountRig.tap;
import static com.melmerix.tank.pages.AccountRig.toast;
import static com.melmerix.tank.pages.AccountRig.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.melmerix.tank.R;
import com.melmerix.tank.dialog.BluePopWindow;
import com.melmerix.tank.dialog.LoadingToastDialog;
import com.melmerix.tank.dialog.LoginDialog;
import com.melmerix.tank.dialog.OtherLoginDialog;
import com.melmerix.tank.dialog.RegisterDialog;
import com.melmerix.tank.dialog.SelectHeadDialog;
import com.melmerix.tank.util.AccountStore;
import com.melmerix.tank.wxapi.WXEntryActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** From the login page: saved login, password login, registration, third-party sign-in, timeout. */
@RunWith(RobolectricTestRunner.class)
public class AccountsJobsTest {
    /**
     * Rebuilt for every test in setUp, so no dialog or page carries over between tests.
     */
    private AccountRig rig;

    @Before
    public void setUp() throws Exception {
        rig = new AccountRig();
    }

    @After
    public void tearDown() {
        rig.close();
        rig.backend.setAppVersion("3.4.9.1", "");
    }

    /** The app started, the Main page opened by the progress bar after the session was restored. */
    private void assertSignedInAndMainOpens(LoginActivity login, String name) throws Exception {
        // Polls until both the logged-in flag and the expected user name are set, since the
        // sign-in completes asynchronously.
        rig.waitUntil(() -> rig.app.isLoggedIn() && name.equals(rig.app.getUserName()));
        assertEquals(View.VISIBLE, login.findViewById(R.id.progress_container).getVisibility());
        // nextStarted gives the intent the login page launched; it must name MainActivity, not
        // another page.
        assertEquals(MainActivity.class.getName(), nextStarted(login).getComponent().getClassName());
        assertTrue(login.isFinishing());
    }

    @Test
    public void savedLoginResumesWithTanksAnnouncementAndOpensMain() throws Exception {
        // The two numbers are the gold and coin balances, so this user has 20 coins, as checked
        // below.
        String name = rig.newUser("secret1", 300, 20);
        rig.backend.giveTank(name, "2", "Rex", "0A0B0C0D");
        rig.backend.setAppVersion("3.5.0.0", "Season two");
        // Writes a saved session, so opening the login page resumes it without showing the login
        // form.
        rig.storeSession(name, "secret1");

        LoginActivity login = rig.openLogin();

        rig.waitUntil(() -> AccountStore.getTankInfo().contains("Rex"));
        // With a saved session the login buttons container is hidden from the start.
        assertEquals(View.GONE, login.findViewById(R.id.home_login_con_father).getVisibility());
        assertEquals("20", rig.app.getUserCoin());
        // The version and announcement set above end up cached locally, and the new-announcement
        // flag is raised.
        rig.waitUntil(() -> AccountStore.getPlain("webcache_announcement").equals("Season two"));
        assertTrue(AccountStore.getBoolean("has_new_announcement", false));
        assertSignedInAndMainOpens(login, name);
    }

    @Test
    public void passwordLoginChecksFieldsRefusesWrongPasswordAndSignsIn() throws Exception {
        String name = rig.newUser("secret1", 0, 0);
        LoginActivity login = rig.openLogin();
        tap(login.findViewById(R.id.home_login_custom));
        LoginDialog dialog = rig.dialog(LoginDialog.class);

        // With both fields empty the name check fires first; only once a name is typed does the
        // password check show its own toast.
        tap(dialog, R.id.login_confirm);
        assertEquals(rig.text(R.string.Api_userNameOrPasswordCannotBeNil), toast());
        type(dialog, R.id.login_name_textview, name);
        tap(dialog, R.id.login_confirm);
        assertEquals(rig.text(R.string.Login_passwordCannotBeNil), toast());

        type(dialog, R.id.login_password_textview, "wrong1");
        tap(dialog, R.id.login_confirm);
        LoadingToastDialog loading = rig.latest(LoadingToastDialog.class);
        // A refused password is reported in the loading dialog's message, not as a toast, and
        // leaves the app signed out.
        rig.waitUntil(() -> message(loading).equals(rig.text(R.string.Api_userDoesNotExistOrPasswordError)));
        assertFalse(rig.app.isLoggedIn());

        type(dialog, R.id.login_password_textview, "secret1");
        tap(dialog, R.id.login_confirm);
        assertSignedInAndMainOpens(login, name);
        assertFalse(dialog.isShowing());
        // The saved default account is the name and password joined by a comma, e.g.
        // "alice,secret1".
        assertEquals(name + ",secret1", AccountStore.getEncrypted("default_account"));
    }

    @Test
    public void savedPasswordWithACommaIsOfferedWholeAtTheNextLogin() throws Exception {
        // The password holds a comma, so the saved "name,se,cret1" must be read back with
        // everything after the first comma kept as the password.
        String name = rig.newUser("se,cret1", 0, 0);
        LoginActivity login = rig.openLogin();
        tap(login.findViewById(R.id.home_login_custom));
        LoginDialog dialog = rig.dialog(LoginDialog.class);
        type(dialog, R.id.login_name_textview, name);
        type(dialog, R.id.login_password_textview, "se,cret1");
        tap(dialog, R.id.login_confirm);
        assertSignedInAndMainOpens(login, name);

        // Tapping the login button again on the same page must prefill both fields from the saved
        // account.
        tap(login.findViewById(R.id.home_login_custom));
        LoginDialog next = rig.dialog(LoginDialog.class);
        assertEquals(name, ((EditText) next.findViewById(R.id.login_name_textview)).getText().toString());
        assertEquals("se,cret1", ((EditText) next.findViewById(R.id.login_password_textview)).getText().toString());
    }

    @Test
    public void registerWithPickedHeadChecksTheFormAndSignsIn() throws Exception {
        String taken = rig.newUser("secret1", 0, 0);
        LoginActivity login = rig.openLogin();
        tap(login.findViewById(R.id.home_login_custom));
        tap(rig.dialog(LoginDialog.class), R.id.login_register_btn_con);
        tap(rig.dialog(RegisterDialog.class), R.id.register_head);
        SelectHeadDialog heads = rig.dialog(SelectHeadDialog.class);
        // Each next tap moves one picture along; two taps pick mypic3, which the backend must
        // record at the end.
        tap(heads, R.id.select_headimag_next);
        tap(heads, R.id.select_headimag_next);
        tap(heads, R.id.select_head_confirm);
        RegisterDialog form = rig.dialog(RegisterDialog.class);

        type(form, R.id.register_name, taken);
        type(form, R.id.register_password, "secret2");
        type(form, R.id.register_password_again, "secret3");
        // The form checks in order: passwords that differ, then a password under six characters,
        // and only then asks the server, which refuses the taken name.
        tap(form, R.id.register_confirm);
        assertEquals(rig.text(R.string.Register_notSame), toast());
        type(form, R.id.register_password, "abc");
        type(form, R.id.register_password_again, "abc");
        tap(form, R.id.register_confirm);
        assertEquals(rig.text(R.string.Login_passwordLessThan6Characters), toast());
        type(form, R.id.register_password, "secret2");
        type(form, R.id.register_password_again, "secret2");
        tap(form, R.id.register_confirm);
        LoadingToastDialog loading = rig.latest(LoadingToastDialog.class);
        rig.waitUntil(() -> message(loading).equals("user name already exists"));

        // Appending "n" gives a name not yet on the backend, so the same form now registers
        // successfully.
        String name = taken + "n";
        type(form, R.id.register_name, name);
        tap(form, R.id.register_confirm);
        assertSignedInAndMainOpens(login, name);
        JSONObject account = rig.backend.userState(name);
        assertEquals("secret2", account.getString("password"));
        assertEquals("mypic3", account.getString("user_pic"));
    }

    /** Fills the registration form with a new name and signs the account up; returns the name. */
    private String register(RegisterDialog form, String prefix) {
        // The nanoTime remainder adds up to five digits, e.g. prefix "qq" and remainder 4821 give
        // "qq4821".
        String name = prefix + System.nanoTime() % 100000;
        type(form, R.id.register_name, name);
        type(form, R.id.register_password, "secret1");
        type(form, R.id.register_password_again, "secret1");
        tap(form, R.id.register_confirm);
        return name;
    }

    @Test
    public void unknownQqAccountGoesToRegistrationWhichBindsItWithItsHead() throws Exception {
        String picture = rig.backend.url() + "?huodong/get_user_pic&pic_id=qq";
        // A new openid on each run means the backend has no account for it, so QQ sign-in leads to
        // registration.
        System.setProperty("standin.qq.openid", "qq" + System.nanoTime());
        System.setProperty("standin.qq.nickname", "Qiu");
        System.setProperty("standin.qq.picture", picture);
        LoginActivity login = rig.openLogin();
        tap(login.findViewById(R.id.home_login_qq));

        tap(rig.dialog(RegisterDialog.class), R.id.register_head);
        SelectHeadDialog heads = rig.dialog(SelectHeadDialog.class);
        // Child 4 of the head grid is chosen; afterwards the account's user_pic must be the QQ
        // picture URL set above.
        tap(((ViewGroup) heads.findViewById(R.id.select_head_container)).getChildAt(4));
        tap(heads, R.id.select_head_confirm);
        String name = register(rig.dialog(RegisterDialog.class), "qq");

        assertSignedInAndMainOpens(login, name);
        // Accounts created through QQ sign-in carry login_type "3".
        assertEquals("3", rig.backend.userState(name).getString("login_type"));
        assertEquals(picture, rig.backend.userState(name).getString("user_pic"));
    }

    @Test
    public void eachThirdPartyIdentityRegistersThenSignsInFromTheChooser() throws Exception {
        rig.install("com.facebook.katana");
        rig.install("com.twitter.android");
        // Each row is the expected login_type, the property holding the identity, the property
        // holding the nickname (empty for WeChat), and the button id as text, parsed when tapped.
        String[][] providers = {{"2", "standin.wechat.code", "", "" + R.id.other_login_wx},
                {"4", "standin.facebook.id", "standin.facebook.name", "" + R.id.other_login_fb},
                {"5", "standin.twitter.id", "standin.twitter.name", "" + R.id.other_login_tt}};
        for (String[] provider : providers) {
            String id = "" + System.nanoTime() % 1000000000L;
            rig.backend.addWechatUser(id, "wx" + id, "微信用户");  // the code WeChat issues for this user
            String name = null;
            // Attempt 0 meets an unknown identity and registers it; attempt 1 uses the same
            // identity and must go straight to MainActivity.
            for (int attempt = 0; attempt < 2; attempt++) {
                System.setProperty(provider[1], id);
                if (!provider[2].isEmpty()) {
                    System.setProperty(provider[2], "Nick");
                }
                LoginActivity login = rig.openLogin();
                tap(login.findViewById(R.id.home_login_other_text));
                tap(rig.dialog(OtherLoginDialog.class), Integer.parseInt(provider[3]));
                // WeChat answers through WXEntryActivity, so the test takes the intent the login
                // page started and opens that activity itself.
                if (provider[0].equals("2")) {
                    Intent fromWechat = shadowOf(login).getNextStartedActivity();
                    assertEquals(WXEntryActivity.class.getName(), fromWechat.getComponent().getClassName());
                    rig.open(WXEntryActivity.class, fromWechat);
                }
                if (attempt == 0) {
                    // Unknown at first: signed up, the account is bound to this identity.
                    RegisterDialog form = rig.dialog(RegisterDialog.class);
                    // The registration form is reached with the provider's nickname already
                    // stored, read back through nickname.
                    assertEquals(provider[0].equals("2") ? "微信用户" : "Nick", nickname(provider[0]));
                    name = register(form, "tp");
                }
                assertSignedInAndMainOpens(login, name);
                assertEquals(provider[0], rig.backend.userState(name).getString("login_type"));
                // A fresh start, signed out.
                rig.close();
                AccountStore.clearAccount();
                rig.app.setLoggedIn(false);
            }
        }
    }

    /** The name the third-party sign-in stored for the account it signed in with. */
    private static String nickname(String loginType) throws Exception {
        // WeChat's data is in the encrypted "wx_register" entry under "nickname"; Facebook ("4")
        // and Twitter use plain entries under "name".
        return loginType.equals("2") ? new JSONObject(AccountStore.getEncrypted("wx_register")).getString("nickname")
                : new JSONObject(AccountStore.getPlain(loginType.equals("4") ? "fb_register" : "tt_register")).getString("name");
    }

    @Test
    public void expiredSessionAtStartShowsLoginTimeoutAndReturnsToLogin() throws Exception {
        String name = rig.newUser("secret1", 0, 0);
        rig.storeSession(name, "secret1");
        // The server no longer takes the stored token (signed in again elsewhere since).
        AccountStore.saveUserInfo(new JSONObject(AccountStore.getUserInfo()).put("login_token", "expired").toString());

        LoginActivity login = rig.openLogin();
        // On opening, the rejected token shows the login-timeout popup instead of resuming the
        // session.
        BluePopWindow timeout = rig.dialog(BluePopWindow.class);
        assertEquals(rig.text(R.string.Encode_loginTimeOut),
                ((android.widget.TextView) timeout.findViewById(R.id.pop_window_textview)).getText().toString());
        tap(timeout, R.id.pop_window_exit);

        // Leaving the popup restarts LoginActivity and clears the stored user info, so the user is
        // signed out.
        assertEquals(LoginActivity.class.getName(), nextStarted(login).getComponent().getClassName());
        assertTrue(login.isFinishing());
        assertFalse(rig.app.isLoggedIn());
        assertEquals("", AccountStore.getUserInfo());
    }
}
