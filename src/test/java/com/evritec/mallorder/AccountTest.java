/*
 * Drives the store-account screens under Robolectric against the backend taken from Harness. It
 * covers registering a new phone through category choice to the store application page, a phone
 * that already applied, refusals on the register and find-password screens, recovering a password
 * and logging in with it, and the main tab bar. Screens are chained by taking the intent one
 * activity started and launching its target with launch; results return through receiveResult.
 * Verification codes exist only after the app has asked for one, so every flow that needs a code
 * requests it, waits for the sent toast, and then reads it from backend.lastCode.
 */
package com.evritec.mallorder;

import static com.evritec.mallorder.Harness.launch;
import static com.evritec.mallorder.Harness.waitFor;
import static com.evritec.mallorder.Harness.waitForStart;
import static com.evritec.mallorder.Harness.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.evritec.mallorder.http.Urls;
import com.evritec.mallorder.ui.Agreement;
import com.evritec.mallorder.ui.ApplyShop;
import com.evritec.mallorder.ui.ChooseCategory;
import com.evritec.mallorder.ui.FindNewPassword;
import com.evritec.mallorder.ui.FindPassword;
import com.evritec.mallorder.ui.InputLoginActivity;
import com.evritec.mallorder.ui.JavaScript;
import com.evritec.mallorder.ui.RegisterActivity;
import com.evritec.mallorder.ui.RegisterStoreInfo;
import com.evritec.mallorder.ui.TabHostActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import backend.Backend;
import cn.jpush.android.api.JPushInterface;

/** Registering a store, finding the password, the main tabs. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    /**
     * A phone number the tests register as a new store.
     * aPhoneThatAlreadyAppliedGoesStraightToItsApplication uses a different number, one that
     * already has store 2.
     */
    private static final String NEW_PHONE = "13700000003";
    private Backend backend;

    @Before
    public void setUp() throws Exception {
        backend = Harness.backend();
    }

    /**
     * Sets the text directly without key events, which is enough for screens that read the field
     * when a button is clicked.
     */
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Fetches a page body as UTF-8, so a test can check what a loaded WebView address actually
     * serves and not just the address. The stream is closed by try-with-resources.
     */
    private static String get(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Fills the register screen for a phone (code sent through the app) and presses register. */
    private RegisterActivity register(String phone) {
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        type(register, R.id.input_phone, phone);
        register.findViewById(R.id.get_code).performClick();
        waitForToast("验证码已发送,请注意查收");
        type(register, R.id.input_code, backend.lastCode(phone));
        type(register, R.id.set_pwd, "abc123");
        type(register, R.id.confirm_pwd, "abc123");
        ((CheckBox) register.findViewById(R.id.agree)).setChecked(true);
        register.findViewById(R.id.register_button).performClick();
        return register;
    }

    @Test
    public void registerAStoreFromCategoriesToTheApplicationPage() throws Exception {
        RegisterActivity register = register(NEW_PHONE);
        // Launching with the very intent RegisterActivity started carries the registered phone
        // over, which is why store_phone shows NEW_PHONE.
        RegisterStoreInfo info = launch(RegisterStoreInfo.class, waitForStart(register, RegisterStoreInfo.class));
        assertEquals(NEW_PHONE, ((TextView) info.findViewById(R.id.store_phone)).getText().toString());

        info.findViewById(R.id.store_category).performClick();
        // The category button starts ChooseCategory for a result. Its intent is kept so the chosen
        // result can be handed back to the same request later.
        Intent toChoose = shadowOf(info).getNextStartedActivityForResult().intent;
        ChooseCategory choose = launch(ChooseCategory.class, toChoose);
        ListView main = (ListView) choose.findViewById(R.id.category_left);
        ListView secondary = (ListView) choose.findViewById(R.id.category_right);
        choose.findViewById(R.id.submit_category).performClick();
        // The main list has no adapter until the categories arrive, so rows can only be clicked
        // after this wait.
        waitFor(() -> main.getAdapter() != null);
        // Main row 1 is the category with id 2, and secondary rows 0 and 1 become sid 21 and 22.
        // The result joins the names with commas and no trailing comma, while sid and mid each end
        // in a comma ("21,22," and "2,").
        main.performItemClick(null, 1, 1);
        secondary.performItemClick(null, 0, 0);
        secondary.performItemClick(null, 1, 1);
        choose.findViewById(R.id.submit_category).performClick();
        ShadowActivity chosen = shadowOf(choose);
        assertEquals("水果,蔬菜", chosen.getResultIntent().getStringExtra("category"));
        assertEquals("21,22,", chosen.getResultIntent().getStringExtra("sid"));
        assertEquals("2,", chosen.getResultIntent().getStringExtra("mid"));
        // This delivers ChooseCategory's result to RegisterStoreInfo as Android would once the
        // chooser finishes, so the category button then shows the chosen names.
        shadowOf(info).receiveResult(toChoose, chosen.getResultCode(), chosen.getResultIntent());
        assertEquals("水果,蔬菜", ((Button) info.findViewById(R.id.store_category)).getText().toString());

        type(info, R.id.store_name, "新开果蔬店");
        type(info, R.id.store_address, "李四");
        type(info, R.id.store_info, "新鲜水果蔬菜");
        info.findViewById(R.id.apply).performClick();
        Intent toApply = waitForStart(info, ApplyShop.class);
        // Harness receives the parameter names that must not appear in any URL the app requested
        // during the flow.
        Harness.assertNotInUrls("pwd", "code");
        // The store just created is the last entry in backend.state. Its fields are joined into
        // one string so a mismatch shows all of them at once. Note that sub_class is stored as
        // "21,22" with the trailing comma dropped.
        JSONArray stores = backend.state.getJSONArray("stores");
        JSONObject store = stores.getJSONObject(stores.length() - 1);
        assertEquals(NEW_PHONE + " abc123 2 21,22 0", store.getString("phone") + " " + store.getString("password") + " "
                + store.getString("main_class") + " " + store.getString("sub_class") + " " + store.getString("status"));
        assertEquals(store.getString("id"), toApply.getStringExtra("storeId"));

        ApplyShop apply = launch(ApplyShop.class, toApply);
        WebView web = (WebView) apply.findViewById(R.id.apply_web);
        String url = shadowOf(web).getLastLoadedUrl();
        // The application page address is Urls.BASE plus the store id from the intent.
        assertEquals(Urls.BASE + "admin_market/store_apply_android.php?storeId=" + store.getString("id"), url);
        // The served page must contain the store name typed above, which shows the backend built
        // it from the saved application.
        assertTrue(get(url).contains("新开果蔬店"));
        ((JavaScript) shadowOf(web).getJavascriptInterface("android")).gh();
        waitFor(apply::isFinishing);
        assertTrue(info.isFinishing() && register.isFinishing());
    }

    @Test
    public void aPhoneThatAlreadyAppliedGoesStraightToItsApplication() throws Exception {
        RegisterActivity register = register("13900000002");
        // A phone that already has an application skips the store-info screen and opens ApplyShop
        // with that store's id, here "2".
        assertEquals("2", waitForStart(register, ApplyShop.class).getStringExtra("storeId"));
    }

    @Test
    public void registerRefusesBadInputBeforeAnyRequestAndOpensTheAgreement() throws Exception {
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        type(register, R.id.input_phone, NEW_PHONE);
        type(register, R.id.input_code, "123456");
        type(register, R.id.set_pwd, "abc123");
        type(register, R.id.confirm_pwd, "abc124");
        register.findViewById(R.id.register_button).performClick();
        assertEquals("两次输入密码不一致", ShadowToast.getTextOfLatestToast());
        type(register, R.id.confirm_pwd, "abc123");
        register.findViewById(R.id.register_button).performClick();
        assertEquals("请同意本地通用户协议", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(register).getNextStartedActivity());

        register.findViewById(R.id.agreement).performClick();
        // The agreement link opens Agreement. Its WebView address is fetched to confirm the
        // agreement text is really served.
        Agreement agreement = launch(Agreement.class, shadowOf(register).getNextStartedActivity());
        String url = shadowOf((WebView) agreement.findViewById(R.id.agreement_webview)).getLastLoadedUrl();
        assertTrue(get(url).contains("本地通用户协议"));
    }

    @Test
    public void findPasswordSetsANewOneThatLogsIn() throws Exception {
        FindPassword find = Robolectric.buildActivity(FindPassword.class).setup().get();
        type(find, R.id.input_find_phone, "13800000001");
        find.findViewById(R.id.find_code).performClick();
        waitForToast("验证码已发送,请注意查收");
        type(find, R.id.input_find_code, backend.lastCode("13800000001"));
        find.findViewById(R.id.verify).performClick();
        // A correct code on verify opens FindNewPassword. Saving a matching new password closes
        // both screens.
        FindNewPassword newPassword = launch(FindNewPassword.class, waitForStart(find, FindNewPassword.class));
        type(newPassword, R.id.input_new_pwd, "newpass1");
        type(newPassword, R.id.input_new_again, "newpass1");
        newPassword.findViewById(R.id.find_new_pwd).performClick();
        waitForToast("修改成功");
        assertTrue(newPassword.isFinishing() && find.isFinishing());

        // Logging in with the new password, plus a fresh login code, must reach TabHostActivity.
        // That shows the change reached the backend.
        InputLoginActivity login = Robolectric.buildActivity(InputLoginActivity.class).setup().get();
        type(login, R.id.input_name_text, "13800000001");
        login.findViewById(R.id.get_login_code).performClick();
        waitForToast("验证码已发送,请注意查收");
        type(login, R.id.input_code_text, backend.lastCode("13800000001"));
        type(login, R.id.input_pwd_text, "newpass1");
        login.findViewById(R.id.login_button).performClick();
        waitForStart(login, TabHostActivity.class);
        Harness.assertNotInUrls("pwd", "code", "password");
    }

    @Test
    public void findPasswordRefusesAWrongCodeAndAShortOrMismatchedPassword() throws Exception {
        FindPassword find = Robolectric.buildActivity(FindPassword.class).setup().get();
        type(find, R.id.input_find_phone, "13800000001");
        // This value is seven characters long with a letter in it, so it can never be a sent code,
        // and the backend answers with the wrong-code toast.
        type(find, R.id.input_find_code, "000000x");
        find.findViewById(R.id.verify).performClick();
        waitForToast("验证码错误");
        assertNull(shadowOf(find).getNextStartedActivity());

        // FindNewPassword is launched directly with only the phone extra, skipping verification,
        // to test its own checks.
        FindNewPassword newPassword = launch(FindNewPassword.class,
                new Intent(Harness.context(), FindNewPassword.class).putExtra("phone", "13800000001"));
        // Both fields hold the same five characters, so the length rule fires.
        type(newPassword, R.id.input_new_pwd, "abc12");
        type(newPassword, R.id.input_new_again, "abc12");
        newPassword.findViewById(R.id.find_new_pwd).performClick();
        assertEquals("密码需要六位及以上长度", ShadowToast.getTextOfLatestToast());
        // The first field still holds the five-character value, yet the toast is the mismatch one.
        // So the mismatch check runs before the length check, and length is only judged once both
        // fields agree.
        type(newPassword, R.id.input_new_again, "abc123");
        newPassword.findViewById(R.id.find_new_pwd).performClick();
        assertEquals("两次输入密码不相同", ShadowToast.getTextOfLatestToast());
        // The first store still has its original password, so neither refused attempt reached the
        // backend.
        assertEquals("123456", backend.state.getJSONArray("stores").getJSONObject(0).getString("password"));
    }

    @Test
    public void mainTabsSwitchByTheirButtonsAndThePushAliasIsSet() throws Exception {
        Harness.logIn();
        // The alias is cleared first, so reading "1" afterwards proves TabHostActivity set it on
        // start.
        JPushInterface.setAlias(Harness.context(), null);
        TabHostActivity tabs = launch(TabHostActivity.class, new Intent(Harness.context(), TabHostActivity.class));
        assertEquals("1", JPushInterface.getAlias());
        TabHost host = tabs.getTabHost();
        assertEquals("订单操作", host.getCurrentTabTag());
        // buttons and tags are parallel arrays. The last button leads back to the tab the activity
        // opens on, so every tab, including the first, is reached by its own button.
        int[] buttons = {R.id.order_finish_tab, R.id.order_goods_manage, R.id.my_account_tab, R.id.more_tab, R.id.order_handle_tab};
        String[] tags = {"完成订单", "商品管理", "财务中心", "更多", "订单操作"};
        for (int i = 0; i < buttons.length; i++) {
            tabs.findViewById(buttons[i]).performClick();
            assertEquals(tags[i], host.getCurrentTabTag());
        }
    }
}
