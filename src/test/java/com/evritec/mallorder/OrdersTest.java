/*
 * Drives OrderHandle, whose tab pages A, B and C list new, delivering and refund-request orders,
 * along with the detail, delivery, cancel, refusal, verify and scan screens opened from it, all
 * against the backend. Each OrderHandle is built through open(), which keeps its controller so
 * tearDown can stop it, and the update answer is cleared there too. The tab pages live in a
 * LocalActivityManager that page() reaches by reflection. Follow-on screens are launched from the
 * intent the opener fired, and order changes are read from the backend's JSON under its lock.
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
import android.app.AlertDialog;
import android.app.LocalActivityManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.code.activity.CaptureActivity;
import com.evritec.mallorder.http.Key;
import com.evritec.mallorder.ui.DeliveryWay;
import com.evritec.mallorder.ui.InputLoginActivity;
import com.evritec.mallorder.ui.OrderCancelDetail;
import com.evritec.mallorder.ui.OrderHandle;
import com.evritec.mallorder.ui.OrderProcessDetail;
import com.evritec.mallorder.ui.OrderSendDetail;
import com.evritec.mallorder.ui.TabHostActivity;
import com.evritec.mallorder.ui.VainHandle;
import com.evritec.mallorder.ui.VainRefund;
import com.evritec.mallorder.ui.VerifyPwd;
import com.pgyersdk.update.PgyUpdateManager;
import com.quavoto.common.DES;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import backend.Backend;

/** OrderHandle's three pages, new / delivering / refund orders, verifying, the update check. */
@RunWith(RobolectricTestRunner.class)
public class OrdersTest {
    /**
     * Shared backend from Harness; its orders and its map of call handlers are read or swapped by
     * the tests.
     */
    private Backend backend;
    /**
     * Every OrderHandle controller a test builds, so tearDown can close any that are still open.
     */
    private final List<ActivityController<OrderHandle>> opened = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        backend = Harness.backend();
        Harness.logIn();
    }

    @After
    public void tearDown() {
        // Clears any update answer a test set, so the next test's OrderHandle sees none.
        PgyUpdateManager.setUpdate(null);
        for (ActivityController<OrderHandle> c : opened) {
            c.pause().stop().destroy(); // stops OrderHandle's polling timer
        }
    }

    @Test
    public void orderListsShowCountsListsAndPoll() throws Exception {
        OrderHandle handle = openOrders();
        // Each tab title is its order count in brackets over a newline, followed by the page name.
        assertEquals("(2单)\n新订单", tab(handle, "A"));
        assertEquals("(1单)\n配送中订单", tab(handle, "B"));
        assertEquals("(1单)\n退款申请", tab(handle, "C"));
        ListView process = list(handle, "A", R.id.process_order);
        assertEquals(2, process.getAdapter().getCount());
        assertEquals("订单号码：1002", rowText(process, 0, R.id.process_order_num));
        assertEquals("订单号码：1003", rowText(list(handle, "B", R.id.finish_list), 0, R.id.new_order_num));
        assertEquals("买错了", rowText(list(handle, "C", R.id.my_cancel_order), 0, R.id.cancel_reason));

        synchronized (backend) { // a new order comes in: the next poll shows it
            // The toString round trip copies order 1002, so the new entry is a separate object
            // with its own id and a later add time.
            JSONObject order = new JSONObject(order("1002").toString()).put("id", "1005").put("add_time", "2026-12-16 08:00:00");
            backend.state.getJSONArray("orders").put(order);
        }
        // Nothing reloads the list here except OrderHandle's own polling.
        waitFor(() -> tab(handle, "A").startsWith("(3单)"));
        // The newest order by add time goes first in the list.
        assertEquals("订单号码：1005", rowText(process, 0, R.id.process_order_num));
        opened.remove(0).pause().stop().destroy(); // its pages close with it
        // After destroy, no broadcast receiver is left registered with the application.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().isEmpty());
    }

    @Test
    public void amountsShowWhereTheLocaleWritesADecimalComma() throws Throwable {
        // Under a German default locale the amount still uses a point.
        Harness.withDecimalComma(() -> assertEquals("12.4元×1", child(newOrderDetail(openOrders()), 3, 0, R.id.order_goods_amount)));
    }

    @Test
    public void staleLoginGoesBackToTheLoginScreen() throws Exception {
        // The tab host is built first so the test can check that the stale login finishes it.
        TabHostActivity tabs = Robolectric.buildActivity(TabHostActivity.class).setup().get();
        backend.login(backend.state.getJSONArray("stores").getJSONObject(0)); // logged in elsewhere
        OrderHandle handle = open();
        // A stale token sends OrderHandle to the login screen with a toast, finishes the tab host
        // and blanks the stored idToken.
        waitForStart(handle, InputLoginActivity.class);
        waitForToast("登录已过期,请重新登录");
        assertTrue(tabs.isFinishing());
        assertEquals("", handle.preferences("order", "idToken"));
    }

    @Test
    public void newOrderDetailListsGoodsAndIsDelivered() throws Exception {
        OrderHandle handle = openOrders();
        OrderProcessDetail detail = newOrderDetail(handle);
        // In the detail list, group 3 holds one child per goods line and group 0 holds the order's
        // details.
        assertEquals("巧克力", child(detail, 3, 0, R.id.order_goods_name));
        assertEquals("12.4元×1", child(detail, 3, 0, R.id.order_goods_amount));
        assertEquals("用户提交", child(detail, 0, 0, R.id.detail_info));

        detail.findViewById(R.id.sending).performClick();
        DeliveryWay way = launch(DeliveryWay.class, waitForStart(handle, DeliveryWay.class));
        // Confirm is refused until both delivery fields are filled, with one toast per missing
        // field in turn.
        way.findViewById(R.id.delivery_way_sure).performClick();
        waitForToast("请填写配送信息");
        ((EditText) way.findViewById(R.id.input_delivery_text)).setText("小王");
        way.findViewById(R.id.delivery_way_sure).performClick();
        waitForToast("请填写联系电话");
        ((EditText) way.findViewById(R.id.input_contact_mobile)).setText("13500000009");
        way.findViewById(R.id.delivery_way_sure).performClick();

        waitFor(() -> tab(handle, "B").startsWith("(2单)")); // refreshed through the "order" broadcast
        assertEquals("(1单)\n新订单", tab(handle, "A"));
        // Delivering stores type 7 along with the delivery text.
        assertEquals("7", order("1002").getString("type"));
        assertEquals("小王", order("1002").getString("delivery_txt"));
        // Both the delivery form and the detail it came from are finished.
        assertTrue(way.isFinishing() && detail.isFinishing());
        Harness.assertNotInUrls("idtoken");
    }

    @Test
    public void newOrderIsCancelledOnlyWithAReason() throws Exception {
        OrderHandle handle = openOrders();
        newOrderDetail(handle).findViewById(R.id.cancel_order).performClick();
        VainHandle vain = launch(VainHandle.class, waitForStart(handle, VainHandle.class));
        // With no reason checked, cancelling is refused with a toast.
        vain.findViewById(R.id.sure_handle).performClick();
        waitForToast("取消总要给个理由吧");
        ((CheckBox) vain.findViewById(R.id.good_out)).setChecked(true);
        vain.findViewById(R.id.sure_handle).performClick();

        waitFor(() -> tab(handle, "A").startsWith("(1单)"));
        // Cancelling stores type 4, and the checked box becomes the stored cancel text.
        assertEquals("4", order("1002").getString("type"));
        assertEquals("商铺没货了", order("1002").getString("cancel_text"));
        Harness.assertNotInUrls("idtoken");
    }

    @Test
    public void deliveringOrderShowsTheCourierAndItsRowChangesOrCancels() throws Exception {
        OrderHandle handle = openOrders();
        ListView send = list(handle, "B", R.id.finish_list);
        // Passing the row's view lets the item click behave as a tap on that row.
        send.performItemClick(row(send, 0), 0, 0);
        OrderSendDetail detail = launch(OrderSendDetail.class, waitForStart(handle, OrderSendDetail.class));
        waitFor(() -> adapter(detail) != null);
        // Group 0, child 1 shows the courier stored with the delivering order.
        assertEquals("小刘", child(detail, 0, 1, R.id.detail_info));
        assertEquals("2.0元×3", child(detail, 3, 0, R.id.order_goods_amount));

        View row = row(send, 0);
        row.findViewById(R.id.send_cancel).performClick();
        // The row's cancel button opens the cancel screen for that row's order.
        assertEquals("1003", waitForStart(handle, VainHandle.class).getStringExtra("orderId"));
        row.findViewById(R.id.send_modify).performClick();
        DeliveryWay way = launch(DeliveryWay.class, waitForStart(handle, DeliveryWay.class));
        ((EditText) way.findViewById(R.id.input_delivery_text)).setText("顺风快递");
        ((EditText) way.findViewById(R.id.input_contact_mobile)).setText("95338");
        way.findViewById(R.id.delivery_way_sure).performClick();
        // optString is used because delivery_txt may be absent until the change arrives.
        waitFor(() -> "顺风快递".equals(order("1003").optString("delivery_txt")));
        // Changing the delivery keeps the order at type 7.
        assertEquals("7", order("1003").getString("type"));
        Harness.assertNotInUrls("idtoken");
    }

    @Test
    public void refundRequestDetailShowsEachCountAndAgreeRefunds() throws Exception {
        OrderHandle handle = openOrders();
        ListView cancel = list(handle, "C", R.id.my_cancel_order);
        cancel.performItemClick(row(cancel, 0), 0, 0);
        OrderCancelDetail detail = launch(OrderCancelDetail.class, waitForStart(handle, OrderCancelDetail.class));
        waitFor(() -> adapter(detail) != null);
        assertEquals("6.5元×1", child(detail, 3, 0, R.id.order_goods_amount));
        // One child per goods line, each showing its price and count.
        assertEquals("2.0元×4", child(detail, 3, 1, R.id.order_goods_amount));

        // Agreeing asks first in a dialog; only its positive button sends the refund.
        row(cancel, 0).findViewById(R.id.agree_btn).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Activity page = page(handle, "C");
        // Once page C is empty, its empty view shows and the tab count drops to zero.
        waitFor(() -> page.findViewById(R.id.no_cancel_order).getVisibility() == View.VISIBLE);
        assertEquals("(0单)\n退款申请", tab(handle, "C"));
        // An agreed refund is stored as type 6.
        assertEquals("6", order("1004").getString("type"));
        Harness.assertNotInUrls("idtoken");
    }

    @Test
    public void refundIsRefusedOnlyWithAReason() throws Exception {
        OrderHandle handle = openOrders();
        row(list(handle, "C", R.id.my_cancel_order), 0).findViewById(R.id.void_btn).performClick();
        VainRefund refund = launch(VainRefund.class, waitForStart(handle, VainRefund.class));
        // An empty refusal reason is refused with a toast before anything is sent.
        refund.findViewById(R.id.submit).performClick();
        waitForToast("请输入拒绝退款的原因");
        ((EditText) refund.findViewById(R.id.refuse_demand)).setText("商品已送达");
        refund.findViewById(R.id.submit).performClick();

        waitFor(() -> tab(handle, "C").startsWith("(0单)"));
        assertEquals("(3单)\n新订单", tab(handle, "A")); // back to a new order, not delivered yet
        // The refusal reason is stored as the order's refuse_text.
        assertEquals("商品已送达", order("1004").getString("refuse_text"));
        Harness.assertNotInUrls("idtoken");
    }

    @Test
    public void verifyByNumberAndPasswordThenConfirm() throws Exception {
        OrderHandle handle = openOrders();
        handle.findViewById(R.id.verify).performClick(); // inputPwd, from the layout
        VerifyPwd verify = launch(VerifyPwd.class, waitForStart(handle, VerifyPwd.class));
        // An empty order number is checked first, before the password.
        verify.findViewById(R.id.verify_pwd_verify).performClick();
        waitForToast("请输入订单号");
        ((EditText) verify.findViewById(R.id.input_order_number)).setText("1003");
        ((EditText) verify.findViewById(R.id.input_order_pwd)).setText("000000");
        verify.findViewById(R.id.verify_pwd_verify).performClick();
        // A wrong password gets the same toast as a wrong order number.
        waitForToast("订单号或密码错误");

        ((EditText) verify.findViewById(R.id.input_order_pwd)).setText("333333");
        verify.findViewById(R.id.verify_pwd_verify).performClick();
        Intent shown = waitForStart(verify, OrderProcessDetail.class);
        // The detail opened from verifying carries mark "verify", which turns its handle button
        // into a confirm button.
        assertEquals("verify", shown.getStringExtra("mark"));
        OrderProcessDetail detail = launch(OrderProcessDetail.class, shown);
        Button sure = (Button) detail.findViewById(R.id.sending);
        assertEquals("确认订单", sure.getText().toString());
        // The backend's handlers, keyed by call name, are reached by reflection so one answer can
        // be swapped out.
        Map<String, Backend.Call> calls = ReflectionHelpers.getField(backend, "calls");
        Backend.Call confirm = calls.put("d_orderOk", r -> "{\"code\":}".getBytes()); // the answer breaks off
        // The first pass gets the broken answer and a load-failure toast; the original handler,
        // saved from put's return value, is then restored so the second pass succeeds.
        for (String toast : new String[] {"网络加载失败", "操作成功"}) {
            sure.performClick();
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            waitForToast(toast);
            calls.put("d_orderOk", confirm);
        }
        // A confirmed verification is stored as type 2.
        assertEquals("2", order("1003").getString("type"));
        assertTrue(detail.isFinishing());
        // Neither the order password nor the token may travel in a URL.
        Harness.assertNotInUrls("orderPwd", "idtoken");
    }

    @Test
    public void scannedCodeFillsVerifyPwd() throws Exception {
        OrderHandle handle = openOrders();
        withText(handle.getWindow().getDecorView(), "扫码验证").performClick(); // QRCode, from the layout
        Intent scan = waitForStart(handle, CaptureActivity.class);
        // A scan result is the order id, an underscore and the password encrypted with DES under
        // the app's key.
        String code = "1001_" + new DES(Key.KEY).encrypt("111111");
        // The scan's answer comes back as a "result" extra on a RESULT_OK result.
        shadowOf(handle).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("result", code));

        VerifyPwd verify = launch(VerifyPwd.class, waitForStart(handle, VerifyPwd.class));
        // The scanned code is split into the order number and the decrypted password.
        assertEquals("1001", ((EditText) verify.findViewById(R.id.input_order_number)).getText().toString());
        assertEquals("111111", ((EditText) verify.findViewById(R.id.input_order_pwd)).getText().toString());
        // With both fields filled from the scan, VerifyPwd verifies on its own and opens the
        // detail.
        assertEquals("verify", waitForStart(verify, OrderProcessDetail.class).getStringExtra("mark"));
    }

    @Test
    public void updateDialogShowsOnlyForANewerVersion() throws Exception {
        // With no update answer set, no dialog shows.
        open();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        PgyUpdateManager.setUpdate("{\"versionCode\":\"1\",\"releaseNote\":\"同一版本\",\"downloadURL\":\"http://127.0.0.1/a.apk\"}");
        // Version code 1 gets no dialog, while version code 2 below does.
        open();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        PgyUpdateManager.setUpdate("{\"versionCode\":\"2\",\"releaseNote\":\"修复若干问题\",\"downloadURL\":\"http://127.0.0.1/a.apk\"}");
        open();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // The dialog shows the release note from the update answer.
        assertEquals("修复若干问题", ((TextView) dialog.findViewById(R.id.tv_tip)).getText().toString());
    }

    // helpers

    private OrderHandle open() {
        // Each OrderHandle is kept in opened, so tearDown can stop its timer even when the test
        // fails.
        ActivityController<OrderHandle> controller = Robolectric.buildActivity(OrderHandle.class).setup();
        opened.add(controller);
        return controller.get();
    }

    /** OrderHandle with its lists loaded. */
    private OrderHandle openOrders() {
        OrderHandle handle = open();
        // A tab title starts with "(" only once the counts have loaded.
        waitFor(() -> tab(handle, "A").startsWith("("));
        return handle;
    }

    /** The new order 1002 (paid on delivery), opened from its row on the first page. */
    private OrderProcessDetail newOrderDetail(OrderHandle handle) {
        ListView process = list(handle, "A", R.id.process_order);
        // The first row of page A opens the detail with mark "process".
        process.performItemClick(row(process, 0), 0, 0);
        Intent intent = waitForStart(handle, OrderProcessDetail.class);
        assertEquals("process", intent.getStringExtra("mark"));
        OrderProcessDetail detail = launch(OrderProcessDetail.class, intent);
        waitFor(() -> adapter(detail) != null);
        // A new order's detail shows its handle buttons.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.handle_button).getVisibility());
        return detail;
    }

    private JSONObject order(String id) {
        // Reads under the backend's lock and returns the first order with this id, or null.
        synchronized (backend) {
            JSONArray orders = backend.state.optJSONArray("orders");
            for (int i = 0; i < orders.length(); i++) {
                if (orders.optJSONObject(i).optString("id").equals(id)) {
                    return orders.optJSONObject(i);
                }
            }
            return null;
        }
    }

    private static String tab(OrderHandle handle, String tag) {
        TabHost tabHost = (TabHost) handle.findViewById(R.id.tabhost);
        // The tab's indicator view comes from Robolectric's shadow of its TabSpec.
        View indicator = shadowOf(shadowOf(tabHost).getSpecByTag(tag)).getIndicatorAsView();
        return ((TextView) indicator.findViewById(R.id.tv_title)).getText().toString();
    }

    /** A page as a device hosts it: Robolectric's getParent() doesn't report LocalActivityManager's parent. */
    private static Activity page(OrderHandle handle, String id) {
        // The page is looked up in OrderHandle's LocalActivityManager by its tab id.
        Activity page = ((LocalActivityManager) ReflectionHelpers.getField(handle, "manager")).getActivity(id);
        // Setting the parent lets the page act through OrderHandle as it would on a device.
        shadowOf(page).setParent(handle);
        return page;
    }

    private static ListView list(OrderHandle handle, String page, int id) {
        ListView list = (ListView) page(handle, page).findViewById(id);
        // Fails at once if the page is showing its empty view instead of the list.
        assertEquals(View.VISIBLE, list.getVisibility());
        return list;
    }

    private static View row(ListView list, int position) {
        // A null convertView makes the adapter inflate a fresh row.
        return list.getAdapter().getView(position, null, list);
    }

    private static String rowText(ListView list, int position, int id) {
        return ((TextView) row(list, position).findViewById(id)).getText().toString();
    }

    private static ExpandableListAdapter adapter(Activity detail) {
        // Stays null until the detail's order has loaded.
        return ((ExpandableListView) detail.findViewById(R.id.order_list)).getExpandableListAdapter();
    }

    private static String child(Activity detail, int group, int child, int id) {
        ExpandableListView list = (ExpandableListView) detail.findViewById(R.id.order_list);
        // A fresh child view is built for one goods or detail line, without any layout.
        View view = list.getExpandableListAdapter().getChildView(group, child, false, null, list);
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static View withText(View view, String text) {
        // Depth-first search for an exact text match; it returns the first one found, or null when
        // nothing matches.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = withText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
