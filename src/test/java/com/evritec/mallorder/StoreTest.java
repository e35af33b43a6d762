/*
 * Exercises the store owner's screens in Robolectric: the More tab, MyInfo and its edit screens,
 * the password change, and the MianActivity and ApplyGoods screens. After each change the tests
 * read the backend's JSON state to see what the requests did. setUp logs in and keeps the first
 * store object, which the tests read directly. Some screens are reached through a real click: the
 * started Intent is taken with waitForStart or getNextStartedActivity and passed to
 * Harness.launch. Others are launched from a hand-built Intent carrying the extras they read. The
 * helpers poll until the store info loads, drag wheels as a finger would, and fill the password
 * form.
 */
package com.evritec.mallorder;

import static com.evritec.mallorder.Harness.launch;
import static com.evritec.mallorder.Harness.waitFor;
import static com.evritec.mallorder.Harness.waitForStart;
import static com.evritec.mallorder.Harness.waitForToast;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.evritec.mallorder.ui.AboutUs;
import com.evritec.mallorder.ui.ApplyGoods;
import com.evritec.mallorder.ui.InputLoginActivity;
import com.evritec.mallorder.ui.MianActivity;
import com.evritec.mallorder.ui.ModifyAddress;
import com.evritec.mallorder.ui.ModifyPWD;
import com.evritec.mallorder.ui.ModifyPhone;
import com.evritec.mallorder.ui.ModifyRemark;
import com.evritec.mallorder.ui.ModifySend;
import com.evritec.mallorder.ui.ModifyTime;
import com.evritec.mallorder.ui.MoreActivity;
import com.evritec.mallorder.ui.MyInfo;
import com.evritec.mallorder.util.MyInfoUtil;
import com.evritec.mallorder.wheelview.WheelView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.URL;

import backend.Backend;
import cn.jpush.android.api.JPushInterface;

/** The More tab, my info and its edits, the password, and the two plain screens. */
@RunWith(RobolectricTestRunner.class)
public class StoreTest {
    /**
     * The seeded store phone; openInfo waits until the loaded info carries this number before
     * treating the info as loaded.
     */
    private static final String PHONE = "02000000001";
    private Backend backend;
    private JSONObject store;

    @Before
    public void setUp() throws Exception {
        backend = Harness.backend();
        Harness.logIn();
        // The store object is the one held inside backend.state, so later reads in the tests see
        // the changes the backend handlers make to it.
        store = backend.state.getJSONArray("stores").getJSONObject(0);
        // the host plays the raw sounds: Robolectric's player needs to be told it can
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
    }

    @Test
    public void moreTogglesDutyCallsTheManagerAndOpensAboutUs() throws Exception {
        // Set before MoreActivity is built, so the toggle starts from this stored value.
        store.put("working", "1");
        MoreActivity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
        // opening the tab shows the stored state (on duty) and sends nothing
        openInfo(more, PHONE);
        assertNull(ShadowToast.getTextOfLatestToast());
        assertEquals("1", store.getString("working"));
        ListView list = (ListView) more.findViewById(R.id.more_list);
        // The footer holding the duty toggle and About Us sits at adapter position 5. The test
        // clicks a view freshly built by getView rather than one on screen.
        View footer = list.getAdapter().getView(5, null, list);

        // The first tap shows the off-duty toast, leaves working at "1" and stops push. The second
        // tap shows the on-duty toast, sets working to "0" and resumes push.
        footer.findViewById(R.id.tb_shop).performClick();
        waitForToast("下班了");
        assertEquals("1", store.getString("working"));
        assertTrue(JPushInterface.isPushStopped(more));
        footer.findViewById(R.id.tb_shop).performClick();
        waitForToast("上班了");
        assertEquals("0", store.getString("working"));
        assertFalse(JPushInterface.isPushStopped(more));
        assertTrue(more.getResources().openRawResourceFd(R.raw.shangban).getLength() > 0
                && more.getResources().openRawResourceFd(R.raw.xiaban).getLength() > 0);

        // Waits again for the info to load, so that item 3 has its number. Tapping item 3 then
        // shows a dialog with 13700000009 as its message.
        openInfo(more, PHONE);
        list.performItemClick(null, 3, 3);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("13700000009", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the main looper's pending work so the positive button's action has started the call
        // intent before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent call = shadowOf(more).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:13700000009", call.getDataString());

        footer.findViewById(R.id.about_us).performClick();
        AboutUs about = launch(AboutUs.class, waitForStart(more, AboutUs.class));
        assertEquals("版本 1.0", ((TextView) about.findViewById(R.id.app_version)).getText().toString());
        Harness.assertNotInUrls("idtoken");

        // no network: the call item has no phone yet, and the toggle keeps its state
        shadowOf(more.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        MoreActivity off = Robolectric.buildActivity(MoreActivity.class).setup().get();
        ListView offList = (ListView) off.findViewById(R.id.more_list);
        // With no network, item 3 is tapped with nothing loaded; only the toggle's state is
        // asserted afterwards.
        offList.performItemClick(null, 3, 3);
        ToggleButton toggle = offList.getAdapter().getView(5, null, offList).findViewById(R.id.tb_shop);
        toggle.performClick();
        assertTrue(toggle.isChecked());
    }

    @Test
    public void myInfoShowsTheStoreAndAnEditedPhoneShowsWhenItOpensAgain() throws Exception {
        // The controller is kept so that this same MoreActivity can be paused and resumed later in
        // the test.
        ActivityController<MoreActivity> controller = Robolectric.buildActivity(MoreActivity.class).setup();
        MyInfo info = launch(MyInfo.class, openInfo(controller.get(), PHONE));
        assertEquals("示例便利店", ((TextView) info.findViewById(R.id.user_name)).getText().toString());
        ListView list = (ListView) info.findViewById(R.id.data_list);
        // The score row must show averageGrade() followed by 分, using Float's text form. For
        // grades 4 and 5 that is "4.5分".
        assertEquals(averageGrade() + "分", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.score_text)).getText().toString());
        assertEquals("02000000001", rowText(list, 2));

        View footer = list.getAdapter().getView(5, null, list);
        footer.findViewById(R.id.detail_time).performClick();
        waitForStart(info, ModifyTime.class);
        footer.findViewById(R.id.detail_money).performClick();
        // ModifySend gets the current minimum order, 20 in the seed, as the extra "send".
        assertEquals("20", waitForStart(info, ModifySend.class).getStringExtra("send"));

        // Row 2 is the store phone. Tapping it opens ModifyPhone with that number already filled
        // in.
        list.performItemClick(null, 2, 2);
        ModifyPhone phone = launch(ModifyPhone.class, waitForStart(info, ModifyPhone.class));
        EditText input = (EditText) phone.findViewById(R.id.input_phone);
        assertEquals("02000000001", input.getText().toString());
        input.setText("02088886666");
        phone.findViewById(R.id.phone_submit).performClick();
        waitForToast("修改成功");
        assertEquals("02088886666", store.getString("store_phone1"));
        // After a successful change, both MyInfo and ModifyPhone are finishing.
        assertTrue(info.isFinishing() && phone.isFinishing());

        // After the pause and resume, openInfo keeps tapping until the info carries the edited
        // phone, so the new number has come back from the backend.
        controller.pause().resume();
        MyInfo again = launch(MyInfo.class, openInfo(controller.get(), "02088886666"));
        assertEquals("02088886666", rowText((ListView) again.findViewById(R.id.data_list), 2));
        Harness.assertNotInUrls("idtoken");
    }

    @Test
    public void addressRemarkAndMinimumOrderChangeOnTheBackendAndEmptyIsRefused() throws Exception {
        // The edit screens are launched directly, with only the extra each one reads.
        ModifyAddress address = launch(ModifyAddress.class, new Intent().putExtra("address", "示例路1号"));
        ((EditText) address.findViewById(R.id.input_location)).setText("  ");
        address.findViewById(R.id.location_submit).performClick();
        assertEquals("请输入店铺位置", ShadowToast.getTextOfLatestToast());
        ((EditText) address.findViewById(R.id.input_location)).setText("新街2号");
        address.findViewById(R.id.location_submit).performClick();
        waitForToast("修改成功");
        assertEquals("新街2号", store.getString("store_location"));

        ModifyRemark remark = launch(ModifyRemark.class, new Intent().putExtra("remark", "欢迎光临"));
        ((EditText) remark.findViewById(R.id.input_remark)).setText("节假日照常营业");
        remark.findViewById(R.id.remark_submit).performClick();
        // The remark save is not checked by a toast here; the test polls the store's notice until
        // it changes.
        waitFor(() -> store.optString("notice").equals("节假日照常营业"));

        ModifySend send = launch(ModifySend.class, new Intent().putExtra("send", "20"));
        ((EditText) send.findViewById(R.id.input_send)).setText("");
        send.findViewById(R.id.send_submit).performClick();
        assertEquals("请输入起送金额", ShadowToast.getTextOfLatestToast());
        ((EditText) send.findViewById(R.id.input_send)).setText("35");
        send.findViewById(R.id.send_submit).performClick();
        waitForToast("修改成功");
        assertEquals("35", store.getString("store_qs"));
        Harness.assertNotInUrls("idtoken");
    }

    @Test
    public void openingTimeComesFromTheWheels() throws Exception {
        ModifyTime time = launch(ModifyTime.class, new Intent());
        // The wheels are dragged by 8 items, 1 item and -4 items. The submitted text is
        // 8:30-21:00, so afterwards the wheels read begin hour 8, begin minute 30 and end hour 21.
        drag(time.findViewById(R.id.begin_h_wheel), 8);
        drag(time.findViewById(R.id.begin_m_wheel), 1);
        drag(time.findViewById(R.id.end_h_wheel), -4);
        assertEquals(21, ((WheelView) time.findViewById(R.id.end_h_wheel)).getSelectedItemPosition());
        time.findViewById(R.id.time_submit).performClick();
        waitForToast("修改成功");
        assertEquals("8:30-21:00", store.getString("store_open_time"));
        Harness.assertNotInUrls("idtoken");
    }

    @Test
    public void theStorePictureIsUploadedAndServed() throws Exception {
        MyInfo info = launch(MyInfo.class, openInfo(Robolectric.buildActivity(MoreActivity.class).setup().get(), PHONE));
        info.findViewById(R.id.goto_user_image).performClick();
        Intent pick = shadowOf(info).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        byte[] picture = {1, 2, 3, 4, 5, 6, 7, 8};
        Uri uri = Uri.parse("content://media/external/images/media/7");
        // The shadow content resolver returns these eight bytes for the uri, so the upload sends
        // exactly them.
        shadowOf(info.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(picture));
        // Delivers the picker's result as if the user had chosen that picture.
        shadowOf(info).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
        waitForToast("上传成功!");
        // store_img holds a path relative to the backend base. Fetching it must return the same
        // eight bytes that were uploaded.
        try (InputStream in = new URL(backend.base() + store.getString("store_img")).openStream()) {
            assertArrayEquals(picture, in.readAllBytes());
        }
    }

    @Test
    public void logOutReturnsToTheLoginScreen() throws Exception {
        MyInfo info = launch(MyInfo.class, openInfo(Robolectric.buildActivity(MoreActivity.class).setup().get(), PHONE));
        ListView list = (ListView) info.findViewById(R.id.data_list);
        list.getAdapter().getView(5, null, list).findViewById(R.id.exit_login).performClick();
        waitForStart(info, InputLoginActivity.class);
        assertEquals("", info.preferences("order", "idToken"));
        assertTrue(info.isFinishing());
    }

    @Test
    public void passwordRulesAndTheBackendsAnswer() throws Exception {
        ModifyPWD pwd = launch(ModifyPWD.class, new Intent());
        // The first three cases are refused inside the app, so their toast is read at once with
        // changePassword's return value.
        assertEquals("当前密码不能为空", changePassword(pwd, "", "abcdef", "abcdef"));
        assertEquals("新密码与原始密码不能相同", changePassword(pwd, "123456", "123456", "123456"));
        assertEquals("两次输入密码不相同", changePassword(pwd, "123456", "abcdef", "abcdeg"));
        // 111111 is not the stored password 123456, so d_updateRetPw answers 原密码错误. Like every
        // backend answer, it has to be waited for.
        changePassword(pwd, "111111", "abcdef", "abcdef");
        waitForToast("原密码错误");
        changePassword(pwd, "123456", "abcdef", "abcdef");
        waitForToast("修改成功");
        // The backend's password changes only on the final, valid request.
        assertEquals("abcdef", store.getString("password"));
        assertTrue(pwd.isFinishing());
        Harness.assertNotInUrls("idtoken", "pwd", "newpwd");
    }

    @Test
    public void mianActivityAndApplyGoodsOpen() {
        assertNotNull(launch(MianActivity.class, new Intent()).findViewById(R.id.main_lly));
        assertFalse(launch(ApplyGoods.class, new Intent()).isFinishing());
    }

    /** Taps "my info" until the store info with this phone has loaded, and returns the intent that opens MyInfo. */
    private static Intent openInfo(MoreActivity more, String phone) {
        ListView list = (ListView) more.findViewById(R.id.more_list);
        // A one-element array lets the lambda hand the intent back, because a local variable
        // captured by a lambda must be effectively final.
        Intent[] opened = new Intent[1];
        // Each try taps item 0 again. A tap made before the info has loaded starts nothing, or
        // starts an intent whose info has another phone, and waitFor keeps retrying until the
        // check passes.
        waitFor(() -> {
            list.performItemClick(null, 0, 0);
            opened[0] = shadowOf(more).getNextStartedActivity();
            return opened[0] != null && opened[0].getSerializableExtra("info") != null
                    && ((MyInfoUtil) opened[0].getSerializableExtra("info")).getPhone().equals(phone);
        });
        return opened[0];
    }

    private static String rowText(ListView list, int row) {
        // Reads the value text of a row that the adapter builds fresh at that position.
        return ((TextView) list.getAdapter().getView(row, null, list).findViewById(R.id.data_state_text)).getText().toString();
    }

    /** The average of the store's comment grades, as the score row shows it. */
    private float averageGrade() throws Exception {
        float sum = 0;
        int count = 0;
        JSONArray comments = backend.state.getJSONArray("comments");
        for (int i = 0; i < comments.length(); i++) {
            // Only comments whose store_id is "1" count. If there are none, count is 0 and the
            // float division gives NaN.
            if (comments.getJSONObject(i).getString("store_id").equals("1")) {
                sum += Float.parseFloat(comments.getJSONObject(i).getString("grade"));
                count++;
            }
        }
        return sum / count;
    }

    /** Drags a wheel by a number of items (positive: on to later items), as a finger does. */
    private static void drag(View wheel, int items) {
        float x = wheel.getWidth() / 2f;
        float y = wheel.getHeight() / 2f;
        // Each item counts as 50 dp of finger travel, and a positive count moves the finger up. At
        // density 1, dragging by 8 moves the finger 400 px up from the centre.
        float to = y - items * wheel.getResources().getDisplayMetrics().density * 50;
        long now = SystemClock.uptimeMillis();
        wheel.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // A midway move before the last move spreads the drag over 150 ms in steps of 50 ms.
        wheel.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, x, (y + to) / 2, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_MOVE, x, to, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(now, now + 150, MotionEvent.ACTION_UP, x, to, 0));
    }

    /** Fills in the three fields, taps change, and returns the toast that shows at once. */
    private static String changePassword(ModifyPWD pwd, String old, String newPwd, String again) {
        ((EditText) pwd.findViewById(R.id.oldPWD)).setText(old);
        ((EditText) pwd.findViewById(R.id.newPWD)).setText(newPwd);
        ((EditText) pwd.findViewById(R.id.againPWD)).setText(again);
        pwd.findViewById(R.id.password_modify).performClick();
        // If the click shows no toast at once, this returns whatever toast came before. Backend
        // answers come later, so the caller waits for them with waitForToast.
        return ShadowToast.getTextOfLatestToast();
    }
}
