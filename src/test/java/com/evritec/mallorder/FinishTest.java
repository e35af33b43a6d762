/*
 * Drives the finished-orders screen under Robolectric against the backend from Harness, which each
 * setUp resets before logging store 1 in. Each test builds the activity and waits on the main
 * looper until the finished-order adapter appears, then reads the list back through shown() as day
 * groups of order ids. Order data is changed in the backend's JSON through order(), under the same
 * lock assertNotInUrls takes. Synthetic MotionEvents pull the list down and tap a calendar cell,
 * and the picked date is handed back to the screen with receiveResult.
 */
package com.evritec.mallorder;

import static com.evritec.mallorder.Harness.waitFor;
import static com.evritec.mallorder.Harness.waitForStart;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evritec.mallorder.adapter.FinishOrderAdapter;
import com.evritec.mallorder.adapter.NoFinishOrderAdapter;
import com.evritec.mallorder.custom.CalendarView;
import com.evritec.mallorder.ui.CalendarActivity;
import com.evritec.mallorder.ui.DatabaseHelper;
import com.evritec.mallorder.ui.OrderFinish;
import com.evritec.mallorder.ui.OrderProcessDetail;
import com.evritec.mallorder.util.OrderProcessUtil;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import backend.Backend;

/** Finished orders (kept in SQLite, by day, by type, pull to refresh) and the date pick. */
@RunWith(RobolectricTestRunner.class)
public class FinishTest {
    /**
     * Shared backend from Harness.backend(), with its data reset for every test; tests read and
     * edit its state JSON directly.
     */
    private Backend backend;

    @Before
    public void setUp() throws Exception {
        // Must run before logIn(), because logIn reads its store from the backend's state and the
        // first call here is what starts the backend.
        backend = Harness.backend();
        Harness.logIn();
    }

    private static ExpandableListView list(OrderFinish finish) {
        return (ExpandableListView) finish.findViewById(R.id.order_manage_list);
    }

    /** The list as it shows: "day:order,order day:order". */
    private static String shown(OrderFinish finish) {
        // The loop checks the adapter type on every pass, so an empty-view adapter or no adapter
        // yet gives an empty string instead of a failed cast.
        ExpandableListAdapter adapter = list(finish).getExpandableListAdapter();
        StringBuilder text = new StringBuilder();
        for (int g = 0; adapter instanceof FinishOrderAdapter && g < adapter.getGroupCount(); g++) {
            // Example: days D1 holding 902 and 905 and D2 holding 901 give "D1:902,905 D2:901",
            // with groups split by a space and ids by a comma.
            text.append(g == 0 ? "" : " ").append(adapter.getGroup(g)).append(":");
            for (int c = 0; c < adapter.getChildrenCount(g); c++) {
                text.append(c == 0 ? "" : ",").append(((OrderProcessUtil) adapter.getChild(g, c)).getOrderId());
            }
        }
        return text.toString();
    }

    private static OrderFinish loaded() {
        // setup() creates, starts and resumes the activity, but its orders arrive asynchronously,
        // so the list is empty at first.
        OrderFinish finish = Robolectric.buildActivity(OrderFinish.class).setup().get();
        waitFor(() -> list(finish).getExpandableListAdapter() instanceof FinishOrderAdapter);
        return finish;
    }

    /**
     * Edits happen under the backend's lock so that request handling never reads a half-changed
     * order.
     */
    private void order(String id, String field, String value) throws Exception {
        synchronized (backend) {
            JSONObject order = null;
            for (int i = 0; i < backend.state.getJSONArray("orders").length(); i++) {
                if (backend.state.getJSONArray("orders").getJSONObject(i).getString("id").equals(id)) {
                    // The last order with this id wins; an unknown id leaves order null, so the
                    // put below throws and the test fails.
                    order = backend.state.getJSONArray("orders").getJSONObject(i);
                }
            }
            // Every value is stored as a string, including type and store_id.
            order.put(field, value);
        }
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now and meta state is 0; dispatching through the view
        // lets its own touch handling see the gesture.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        // recycle returns the pooled event once dispatch has finished with it.
        event.recycle();
    }

    @Test
    public void finishedOrdersByDayAndTypeOpenTheirDetail() {
        OrderFinish finish = loaded();
        // The default view shows one order type, grouped by day with the newer day first.
        assertEquals("2026-12-13:902,905 2026-12-12:901", shown(finish));
        // No request since the reset may carry the login token as a URL query parameter.
        Harness.assertNotInUrls("idtoken");
        // A null convertView makes the adapter inflate a fresh row for the first child of the
        // first day.
        View row = list(finish).getExpandableListAdapter().getChildView(0, 0, false, null, list(finish));
        assertEquals("完成", ((TextView) row.findViewById(R.id.already_order_status)).getText().toString());
        assertEquals("商品个数:2件", ((TextView) row.findViewById(R.id.already_good_amount)).getText().toString());

        // Each type button replaces the list with only that type's orders.
        finish.findViewById(R.id.order_cancel).performClick();
        assertEquals("2026-12-13:903", shown(finish));
        finish.findViewById(R.id.order_refund).performClick();
        assertEquals("2026-12-12:904", shown(finish));

        // Flat position 1 is the first child under the first day header, which is 904 once the
        // refund type is shown.
        list(finish).performItemClick(null, 1, 0);
        Intent detail = waitForStart(finish, OrderProcessDetail.class);
        assertEquals("finish", detail.getStringExtra("mark"));
        assertEquals("904", ((OrderProcessUtil) detail.getSerializableExtra("info")).getOrderId());
    }

    @Test
    public void aTypeWithNoOrdersShowsTheEmptyView() throws Exception {
        // Moving 903, the only cancelled order, to another store leaves the cancelled type with
        // nothing for the logged-in store.
        order("903", "store_id", "2");
        OrderFinish finish = loaded();
        finish.findViewById(R.id.order_cancel).performClick();
        ExpandableListAdapter adapter = list(finish).getExpandableListAdapter();
        // An empty type swaps in a different adapter whose single group is the message view.
        assertTrue(adapter instanceof NoFinishOrderAdapter);
        View empty = adapter.getGroupView(0, false, null, list(finish));
        assertEquals("暂无已完成的订单", ((TextView) empty.findViewById(R.id.no_finish_order)).getText().toString());
    }

    @Test
    public void pullToRefreshFetchesOnlyChangesSinceUpTimeAndUpdatesTheStoredRow() throws Exception {
        OrderFinish finish = loaded();
        Context context = Harness.context();
        // The first load records the newest update time in the "ont" preferences; a refresh asks
        // only for orders changed after it.
        assertEquals("2026-12-13 19:00:00", context.getSharedPreferences("ont", Context.MODE_PRIVATE).getString("up_time", ""));

        order("902", "type", "6");
        order("902", "update_time", "2026-12-16 20:00:00");
        order("901", "u_name", "改名");    // changed without a new update_time: not asked for again
        ExpandableListView list = list(finish);
        // A pull: press near the top, drag 195 and then another 200 pixels down, and release to
        // start the refresh.
        touch(list, MotionEvent.ACTION_DOWN, 50, 5);
        touch(list, MotionEvent.ACTION_MOVE, 50, 200);
        touch(list, MotionEvent.ACTION_MOVE, 50, 400);
        touch(list, MotionEvent.ACTION_UP, 50, 400);
        // After 902 turns to type 6 it drops out of the default type, leaving 905 on its day.
        waitFor(() -> shown(finish).equals("2026-12-13:905 2026-12-12:901"));
        // up_time moves forward to 902's new update_time.
        assertEquals("2026-12-16 20:00:00", context.getSharedPreferences("ont", Context.MODE_PRIVATE).getString("up_time", ""));

        // Reads the same SQLite table the screen keeps its finished orders in.
        SQLiteDatabase db = new DatabaseHelper(context, null, null, 1).getReadableDatabase();
        Cursor c = db.rawQuery("select type from storeorder where user_order_id=?", new String[] { "902" });
        // Exactly one row: the refreshed 902 replaced its stored row instead of adding a second
        // one.
        assertEquals(1, c.getCount());
        c.moveToFirst();
        assertEquals("6", c.getString(0));
        c.close();
        c = db.rawQuery("select s_name from storeorder where user_order_id=?", new String[] { "901" });
        c.moveToFirst();
        // 901 had no newer update_time, so it was not fetched again and its stored row keeps the
        // earlier name.
        assertEquals("周八", c.getString(0));
        c.close();
        finish.findViewById(R.id.order_refund).performClick();
        // Type 6 falls under the refund button, so 902 now shows there beside 904.
        assertEquals("2026-12-13:902 2026-12-12:904", shown(finish));
    }

    @Test
    public void aDayChosenInTheCalendarComesBackIntoThePop() {
        OrderFinish finish = loaded();
        finish.findViewById(R.id.screen).performClick();
        // The date pop is reached by reflection through the activity's selectPop field.
        PopupWindow pop = ReflectionHelpers.getField(finish, "selectPop");
        assertTrue(pop.isShowing());
        pop.getContentView().findViewById(R.id.begin_date).performClick();
        Intent open = waitForStart(finish, CalendarActivity.class);
        // The "from" extra tells the calendar which of the pop's two date fields it is filling.
        assertEquals("begin", open.getStringExtra("from"));

        CalendarActivity calendar = Harness.launch(CalendarActivity.class, open);
        TextView month = (TextView) calendar.findViewById(R.id.calendarCenter);
        // The header opens on a fixed month; left steps back one month and two rights then land
        // one month past the start.
        assertEquals("2015年01月", month.getText().toString());
        calendar.findViewById(R.id.calendarLeft).performClick();
        assertEquals("2014年12月", month.getText().toString());
        calendar.findViewById(R.id.calendarRight).performClick();
        calendar.findViewById(R.id.calendarRight).performClick();
        assertEquals("2015年02月", month.getText().toString());

        CalendarView days = (CalendarView) calendar.findViewById(R.id.calendar);
        // The view is split into 7 columns and 7 rows, and 3.5 and 2.5 cells aim at the middle of
        // a cell; with a width of 700, cell is 100 and x is 350.
        float cell = days.getWidth() / 7f, row = days.getHeight() / 7f;
        touch(days, MotionEvent.ACTION_DOWN, cell * 3.5f, row * 2.5f);    // Wednesday of the second week
        touch(days, MotionEvent.ACTION_UP, cell * 3.5f, row * 2.5f);
        assertEquals("2015-02-11", ShadowToast.getTextOfLatestToast());
        calendar.findViewById(R.id.search_btn).performClick();
        assertTrue(calendar.isFinishing());
        // Search finishes the calendar with result code 0, the same value as RESULT_CANCELED.
        assertEquals(0, shadowOf(calendar).getResultCode());

        shadowOf(finish).receiveResult(open, Activity.RESULT_CANCELED, null); // ended without a date: nothing changes
        // Both calls carry code 0; only this one carries the calendar's intent, so the date is
        // taken from the intent's data and written into the begin field.
        shadowOf(finish).receiveResult(open, 0, shadowOf(calendar).getResultIntent());
        assertEquals("2015-02-11", ((TextView) pop.getContentView().findViewById(R.id.begin_date)).getText().toString());
    }

    @Test
    public void searchWithNoDayIsRefusedAndBackCancels() {
        CalendarActivity calendar = Harness.launch(CalendarActivity.class, new Intent(Harness.context(), CalendarActivity.class).putExtra("from", "end"));
        calendar.findViewById(R.id.search_btn).performClick();
        // With no day picked, search only shows a toast and the calendar stays open.
        assertEquals("请选择日期", ShadowToast.getTextOfLatestToast());
        assertFalse(calendar.isFinishing());

        ((ViewGroup) calendar.findViewById(R.id.calendar_rll)).getChildAt(0).performClick();
        // The first child of calendar_rll works as back: it finishes the calendar with result code
        // 5 and no date.
        assertTrue(calendar.isFinishing());
        assertEquals(5, shadowOf(calendar).getResultCode());
    }
}
