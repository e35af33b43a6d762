/*
 * Drives the start and login screens under Robolectric against the local Backend, then compares
 * what the app stored with the backend's JSON state. Each test gets the backend from Harness in
 * setUp. The first test checks that LoadingActivity opens InputLoginActivity before Harness.logIn
 * has run and TabHostActivity after it. The other tests fill the login form, click, and then
 * either wait for a toast or started activity, or assert at once when the app refuses the input
 * without sending a request.
 */
package com.evritec.mallorder;

import static com.evritec.mallorder.Harness.waitForStart;
import static com.evritec.mallorder.Harness.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.widget.EditText;

import com.evritec.mallorder.ui.InputLoginActivity;
import com.evritec.mallorder.ui.LoadingActivity;
import com.evritec.mallorder.ui.TabHostActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

/** The start screen, and logging in against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class StartAndLoginTest {
    private Backend backend;

    @Before
    public void setUp() throws Exception {
        backend = Harness.backend();
    }

    @Test
    public void startOpensLoginWithoutTokenAndTabsWithOne() throws Exception {
        LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        // waitForStart returns the Intent that the loading screen started, so its component name
        // shows which screen was chosen.
        assertEquals(InputLoginActivity.class.getName(), waitForStart(loading, InputLoginActivity.class).getComponent().getClassName());

        Harness.logIn();
        // A fresh LoadingActivity is built after logIn, so this launch has to see the idToken that
        // logIn stored.
        LoadingActivity again = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        waitForStart(again, TabHostActivity.class);
    }

    @Test
    public void logInWithTheCodeFromTheSmsStoresTheIdToken() throws Exception {
        InputLoginActivity login = Robolectric.buildActivity(InputLoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.input_name_text)).setText("13800000001");
        login.findViewById(R.id.get_login_code).performClick();
        // The code field is filled from backend.lastCode, so the send-code reply has to have
        // arrived first; waiting for its toast ensures that.
        waitForToast("验证码已发送,请注意查收");

        ((EditText) login.findViewById(R.id.input_code_text)).setText(backend.lastCode("13800000001"));
        ((EditText) login.findViewById(R.id.input_pwd_text)).setText("123456");
        login.findViewById(R.id.login_button).performClick();
        waitForStart(login, TabHostActivity.class);
        // password and code are the parameter names that d_login reads, and they are passed to the
        // URL check.
        Harness.assertNotInUrls("password", "code");
        String idToken = login.getSharedPreferences("order", Context.MODE_PRIVATE).getString("idToken", "");
        // The expected value is built from the first store in backend state. If that store's token
        // is T, idToken must be "1|T".
        assertEquals("1|" + backend.state.getJSONArray("stores").getJSONObject(0).getString("token"), idToken);
        assertTrue(login.isFinishing());
    }

    @Test
    public void wrongCodeShowsTheBackendsMessage() throws Exception {
        InputLoginActivity login = Robolectric.buildActivity(InputLoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.input_name_text)).setText("13800000001");
        ((EditText) login.findViewById(R.id.input_code_text)).setText("000000x");
        ((EditText) login.findViewById(R.id.input_pwd_text)).setText("123456");
        login.findViewById(R.id.login_button).performClick();
        waitForToast("验证码错误");
        // A missing key reads as "", so this shows the failed login wrote no idToken.
        assertEquals("", login.getSharedPreferences("order", Context.MODE_PRIVATE).getString("idToken", ""));
    }

    @Test
    public void emptyPhoneIsRefusedBeforeAnyRequest() throws Exception {
        InputLoginActivity login = Robolectric.buildActivity(InputLoginActivity.class).setup().get();
        login.findViewById(R.id.get_login_code).performClick();
        // Read at once without waiting, because the empty-phone refusal happens in the click
        // itself.
        assertEquals("请输入手机号码", ShadowToast.getTextOfLatestToast());
        login.findViewById(R.id.login_button).performClick();
        assertEquals("请输入手机号码", ShadowToast.getTextOfLatestToast());
        // d_sendsms appends to smsLog only when it actually sends a code.
        assertTrue(backend.smsLog.isEmpty());
        assertNull(shadowOf(login).getNextStartedActivity());
    }
}
