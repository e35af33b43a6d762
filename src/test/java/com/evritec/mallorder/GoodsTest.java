/*
 * Drives the goods screens against the backend: GoodsManage with its status filters and row
 * buttons, the AddGoodsWeb add and edit page with its JavaScript bridge, and PeerGoods listing a
 * single class. Lists fill asynchronously, so every check on them waits through shows() or waitFor
 * while the main looper runs. The shadowed WebView only records the URL it was asked to load, so
 * the test fetches and posts that page itself over HttpURLConnection. It then checks the script in
 * the answer, calls the bridge methods by hand, and hands the result to the opener with
 * receiveResult. Backend effects are checked by reading the goods JSON directly.
 */
package com.evritec.mallorder;

import static com.evritec.mallorder.Harness.launch;
import static com.evritec.mallorder.Harness.waitFor;
import static com.evritec.mallorder.Harness.waitForStart;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.evritec.mallorder.ui.AddGoodsWeb;
import com.evritec.mallorder.ui.GoodsManage;
import com.evritec.mallorder.ui.JavaScriptObject;
import com.evritec.mallorder.ui.PeerGoods;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import backend.Backend;

/** The goods lists and their status buttons, the add / edit page, goods of one class. */
@RunWith(RobolectricTestRunner.class)
public class GoodsTest {
    /**
     * Shared backend from Harness, reset for each test; its goods array is read and replaced
     * directly.
     */
    private Backend backend;

    @Before
    public void setUp() throws Exception {
        // Starts or resets the backend first, since logIn reads store 1 out of its state.
        backend = Harness.backend();
        Harness.logIn();
    }

    @Test
    public void goodsManageListsByStatusAndChangesIt() throws Exception {
        GoodsManage manage = launch(GoodsManage.class, new Intent());
        ListView list = (ListView) manage.findViewById(R.id.goods_manage_list);
        // The first filter lists every goods not deleted, whatever its status.
        shows(list, "巧克力", "纸巾", "饼干", "矿泉水", "薯片");
        manage.findViewById(R.id.wait_online).performClick();
        shows(list, "饼干");
        // Taking the only waiting goods offline empties this filter, and the empty text names the
        // filter in use.
        tap(list, "饼干", R.id.goods_manage_btn2); // 下线
        waitFor(() -> noText(manage).equals("暂时没有待上线商品"));
        // Offline is stored as status "2".
        assertEquals("2", goods("16").getString("status"));

        manage.findViewById(R.id.already_offline).performClick();
        shows(list, "纸巾", "饼干");
        // Button 0 of an offline row puts it back online, stored as status "0", and the row leaves
        // this filter.
        tap(list, "纸巾", R.id.goods_manage_btn0); // 上线
        shows(list, "饼干");
        assertEquals("0", goods("17").getString("status"));
        // In the offline filter the third button reads as delete instead of offline.
        Button delete = (Button) row(list, "饼干").findViewById(R.id.goods_manage_btn2);
        assertEquals("删除", delete.getText().toString());
        delete.performClick();
        waitFor(() -> noText(manage).equals("暂时没有已下线商品"));
        // Deleting only marks the goods with del "1"; the record stays in the backend.
        assertEquals("1", goods("16").getString("del"));
        manage.findViewById(R.id.already_online).performClick();
        // The visibility check makes sure the list comes back after the empty text replaced it.
        waitFor(() -> names(list).equals(Arrays.asList("巧克力", "纸巾", "矿泉水", "薯片")) && list.getVisibility() == View.VISIBLE);
        Harness.assertNotInUrls("idtoken");
    }

    @Test
    public void pricesShowWhereTheLocaleWritesADecimalComma() throws Throwable {
        Harness.withDecimalComma(() -> {
            ListView list = (ListView) launch(GoodsManage.class, new Intent()).findViewById(R.id.goods_manage_list);
            waitFor(() -> list.getAdapter().getCount() == 5);
            // Under a German default locale the price still prints with a point, 12.4 rather than
            // 12,4.
            assertEquals("商品单价:12.4", ((TextView) row(list, "巧克力").findViewById(R.id.goods_manage_price)).getText().toString());
        });
    }

    @Test // (the waiting and offline lists' texts: above)
    public void emptyListsHaveTheirOwnText() throws Exception {
        // An empty goods array makes every filter empty before the screen first loads.
        backend.state.put("goods", new JSONArray());
        GoodsManage manage = launch(GoodsManage.class, new Intent());
        waitFor(() -> manage.findViewById(R.id.goods_manage_no_lay).getVisibility() == View.VISIBLE);
        // The first filter has a plain empty text of its own, apart from the per-status texts.
        assertEquals("暂时没有商品", noText(manage));
        manage.findViewById(R.id.already_online).performClick();
        waitFor(() -> noText(manage).equals("暂时没有已上线商品"));
    }

    @Test
    public void addedGoodsWaitForReviewAndShowWhenThePageEnds() throws Exception {
        GoodsManage manage = launch(GoodsManage.class, new Intent());
        ListView list = (ListView) manage.findViewById(R.id.goods_manage_list);
        waitFor(() -> names(list).size() == 5);
        // The add button is found by its label because only the layout ties it to its handler.
        click(manage, "添加商品");
        Intent add = waitForStart(manage, AddGoodsWeb.class);
        AddGoodsWeb web = launch(AddGoodsWeb.class, add);

        // the page refuses a price that isn't a number (the lists read it as one), through the bridge's dialog
        assertTrue(postForm(url(web), "good_classId", "12", "good_name", "果汁", "price", "三元").contains("fun1FromAndroid('商品价格格式不正确')"));
        // The refused post added nothing: the backend still holds five goods.
        assertEquals(5, backend.state.getJSONArray("goods").length());
        // Calls the bridge the way the page's script would, which shows the message in a dialog.
        bridge(web).fun1FromAndroid("商品价格格式不正确");
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());

        submit(web, manage, add, "good_classId", "12", "good_name", "果汁", "good_title", "橙汁", "norms", "1L", "price", "9.5");
        waitFor(() -> names(list).contains("果汁"));
        // New goods start under review and show that status in the list.
        assertEquals("审核中", status(list, "果汁"));
        JSONObject added = goods("19");
        // Stored with status 1, class 12, and the price written to two decimals, so "9.5" becomes
        // "9.50".
        assertEquals("1|12|9.50", added.getString("status") + "|" + added.getString("good_classId") + "|" + added.getString("price"));
    }

    @Test
    public void editPageGetsTheGoodsFromBothListsAndSavesTheChange() throws Exception {
        GoodsManage manage = launch(GoodsManage.class, new Intent());
        ListView list = (ListView) manage.findViewById(R.id.goods_manage_list);
        waitFor(() -> names(list).size() == 5);
        tap(list, "薯片", R.id.goods_manage_btn1); // 修改
        // The edit page, once fetched, carries the goods' current name as a form value.
        AddGoodsWeb fromManage = launch(AddGoodsWeb.class, waitForStart(manage, AddGoodsWeb.class));
        assertTrue(http(url(fromManage), null).contains("value=\"薯片\""));

        // The row's peer button opens the goods of that row's class.
        tap(list, "薯片", R.id.peer_goods);
        PeerGoods peer = launch(PeerGoods.class, waitForStart(manage, PeerGoods.class));
        ListView peerList = (ListView) peer.findViewById(R.id.peer_goods_list);
        shows(peerList, "巧克力", "饼干", "薯片");
        tap(peerList, "薯片", R.id.goods_manage_btn1);
        Intent edit = waitForStart(peer, AddGoodsWeb.class);
        AddGoodsWeb fromPeer = launch(AddGoodsWeb.class, edit);
        assertTrue(http(url(fromPeer), null).contains("value=\"薯片\""));
        // Saving an edit renames the goods and sends it back to status 1, under review again.
        submit(fromPeer, peer, edit, "good_classId", "11", "good_name", "薯片大包", "price", "11");
        assertEquals("薯片大包|1", goods("12").getString("good_name") + "|" + goods("12").getString("status"));
        // PeerGoods reloads its list once the edit page's result reaches it.
        shows(peerList, "巧克力", "饼干", "薯片大包");
    }

    @Test
    public void peerGoodsChangesStatusAndAddsToItsClass() throws Exception {
        // The classId extra picks which class PeerGoods lists; class 12 holds a single goods.
        PeerGoods peer = launch(PeerGoods.class, new Intent().putExtra("classId", "12"));
        ListView list = (ListView) peer.findViewById(R.id.peer_goods_list);
        shows(list, "矿泉水");
        tap(list, "矿泉水", R.id.goods_manage_btn2); // 下线
        // Here going offline shows as a row status, and the row stays in the list with its delete
        // button.
        waitFor(() -> status(list, "矿泉水").equals("已下架"));
        assertEquals("2", goods("15").getString("status"));
        tap(list, "矿泉水", R.id.goods_manage_btn2); // 删除
        waitFor(() -> names(list).isEmpty());
        assertEquals("1", goods("15").getString("del"));
        Harness.assertNotInUrls("idtoken");

        // the class's last goods is gone: the add still opens the page of that class
        click(peer, "添加商品");
        Intent add = waitForStart(peer, AddGoodsWeb.class);
        AddGoodsWeb web = launch(AddGoodsWeb.class, add);
        // With no goods left, the add page still gets the class from the screen, as the last query
        // value of the add page address.
        assertTrue(url(web).contains("good_add2_by_android.php") && url(web).endsWith("classId=12"));
        // No good_classId field is posted, yet the goods is stored in class 12, because postForm
        // posts to the page address that carries classId=12.
        submit(web, peer, add, "good_name", "苏打水", "price", "3");
        shows(list, "苏打水");
        assertEquals("12", goods("19").getString("good_classId"));
    }

    // ---------------------------------------------------------------- helpers

    private JSONObject goods(String id) throws Exception {
        // Returns the first goods with this id, or null when there is none.
        JSONArray all = backend.state.getJSONArray("goods");
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).getString("id").equals(id)) {
                return all.getJSONObject(i);
            }
        }
        return null;
    }

    private static String url(AddGoodsWeb web) {
        // The address the activity last asked the WebView to load, as the shadow recorded it.
        return shadowOf((WebView) web.findViewById(R.id.add_goods_web)).getLastLoadedUrl();
    }

    private static JavaScriptObject bridge(AddGoodsWeb web) {
        // The bridge is registered under the name "android", the same window.android the page's
        // answers call.
        return (JavaScriptObject) shadowOf((WebView) web.findViewById(R.id.add_goods_web)).getJavascriptInterface("android");
    }

    /** Posts the form; its answer calls the bridge's gh(), which ends the page, and the list hears the result. */
    private static void submit(AddGoodsWeb web, Activity opener, Intent request, String... fields) throws Exception {
        // A saved form answers with a script that calls gh(); here the test checks for that call
        // and then makes it itself.
        assertTrue(postForm(url(web), fields).contains("window.android.gh()"));
        bridge(web).gh();
        assertTrue(web.isFinishing());
        // A finish without setResult reaches the opener as RESULT_CANCELED with no data, and the
        // list reloads on it all the same.
        shadowOf(opener).receiveResult(request, Activity.RESULT_CANCELED, null);
    }

    private static String status(ListView list, String name) {
        return ((TextView) row(list, name).findViewById(R.id.goods_manage_status)).getText().toString();
    }

    private static String noText(GoodsManage manage) {
        return ((TextView) manage.findViewById(R.id.goods_manage_no)).getText().toString();
    }

    /**
     * Each row is inflated fresh with a null convertView, so names can be read without the list
     * ever being laid out.
     */
    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.goods_manage_name)).getText().toString());
        }
        return names;
    }

    private static void shows(ListView list, String... names) {
        // Waits for the exact names in the exact order, not just for the ones given.
        waitFor(() -> names(list).equals(Arrays.asList(names)));
    }

    private static void tap(ListView list, String name, int button) {
        row(list, name).findViewById(button).performClick();
    }

    private static View row(ListView list, String name) {
        // Takes the first row with this name; the lists here never show the same name twice.
        return list.getAdapter().getView(names(list).indexOf(name), null, list);
    }

    /** Taps the button that shows this text (joined to its method only by the layout). */
    private static void click(Activity activity, String label) {
        ArrayList<View> found = new ArrayList<>();
        // FIND_VIEWS_WITH_TEXT matches any view whose text contains the label, ignoring case; with
        // no match, get(0) throws and fails the test.
        activity.getWindow().getDecorView().findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
    }

    /** Posts the page's form with these fields as the browser would: to the page's own address. */
    private static String postForm(String pageUrl, String... fields) throws Exception {
        StringBuilder body = new StringBuilder();
        // Fields come in name, value pairs; only values are URL-encoded as UTF-8 and each pair
        // ends with '&', so ("price","9.5") gives "price=9.5&".
        for (int i = 0; i < fields.length; i += 2) {
            body.append(fields[i]).append('=').append(URLEncoder.encode(fields[i + 1], "UTF-8")).append('&');
        }
        return http(pageUrl, body.toString());
    }

    private static String http(String url, String form) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        if (form != null) {
            // A non-null form turns the request into a form POST, while a null form leaves it a
            // plain GET.
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            connection.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        }
        // An error status makes getInputStream throw, so a failed request fails the test instead
        // of returning an error page.
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
