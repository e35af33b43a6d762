/*
 * Checks the store's two comment screens against backend.state, logging in before each test.
 * GoodsComment lists the goods comments with reply text, time and a picture grid whose items open
 * a photo popup; a row's click opens ClickReply only for the row whose comment already has a
 * reply. Comment groups comments by day and opens ReplyInfo from a row's reply button. Each saved
 * reply is checked both in backend.state and by launching the screen again.
 */
package com.evritec.mallorder;

import static com.evritec.mallorder.Harness.launch;
import static com.evritec.mallorder.Harness.waitFor;
import static com.evritec.mallorder.Harness.waitForStart;
import static com.evritec.mallorder.Harness.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evritec.mallorder.ui.ClickReply;
import com.evritec.mallorder.ui.Comment;
import com.evritec.mallorder.ui.GoodsComment;
import com.evritec.mallorder.ui.ReplyInfo;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

/** Goods comments with their pictures and the store's reply; comments by day and their reply. */
@RunWith(RobolectricTestRunner.class)
public class CommentTest {
    private Backend backend;

    @Before
    public void setUp() throws Exception {
        backend = Harness.backend();
        Harness.logIn();
    }

    @Test
    public void goodsCommentsShowTheirPicturesInThePhotoPop() throws Exception {
        // Row 0 is comment 502, which already has a reply, and row 1 is the comment with pictures.
        ListView list = loaded(launch(GoodsComment.class, new Intent()));
        View replied = list.getAdapter().getView(0, null, list);
        assertEquals("商家回复：谢谢惠顾", text(replied, R.id.friend_reply));
        // Times are shown as month and day, then hour and minute, in Chinese units, with the
        // minutes zero-padded.
        assertEquals("12月13日 20时00分", text(replied, R.id.friend_time));
        GridView grid = list.getAdapter().getView(1, null, list).findViewById(R.id.friend_gridview);
        assertEquals(2, grid.getAdapter().getCount());
        // Picture addresses are made absolute: the backend base plus the relative path the backend
        // holds.
        assertEquals(backend.base() + "img/comment.png", grid.getAdapter().getItem(1));
        // Clicking the picture at position 1 of 2 opens a popup whose counter reads "1/2". The
        // dismiss button then hides the popup.
        grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(pop.isShowing());
        assertEquals("1/2", text(pop.getContentView(), R.id.photo_amount));
        pop.getContentView().findViewById(R.id.photo_dismiss).performClick();
        assertFalse(pop.isShowing());
    }

    @Test
    public void aReplyFromClickReplyReachesTheBackendAndTheList() throws Exception {
        GoodsComment screen = launch(GoodsComment.class, new Intent());
        ListView list = loaded(screen);
        // Row 1 starts nothing. Row 0 starts ClickReply, and its orderId extra carries the comment
        // id "502".
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1); // no reply yet: stays
        assertNull(shadowOf(screen).getNextStartedActivity());
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Intent intent = waitForStart(screen, ClickReply.class);
        assertEquals("502", intent.getStringExtra("orderId"));

        ClickReply reply = launch(ClickReply.class, intent);
        ((EditText) reply.findViewById(R.id.input_click_reply)).setText("欢迎再来");
        reply.findViewById(R.id.reply_submit).performClick();
        waitForToast("回复成功");
        assertTrue(reply.isFinishing());
        // The reply is saved as store_comment of comment 502.
        assertEquals("欢迎再来", comment("502").getString("store_comment"));

        // A freshly launched GoodsComment loads again from the backend, so its first row shows the
        // new reply.
        ListView again = loaded(launch(GoodsComment.class, new Intent()));
        assertEquals("商家回复：欢迎再来", text(again.getAdapter().getView(0, null, again), R.id.friend_reply));
        Harness.assertNotInUrls("idtoken");
    }

    @Test
    public void commentsByDayAndAReplyFromReplyInfo() throws Exception {
        Comment screen = launch(Comment.class, new Intent());
        // This screen prefixes replies with "回复:", unlike GoodsComment's "商家回复：" with its
        // full-width colon.
        assertEquals("回复:谢谢惠顾", text(child(screen, 0), R.id.replay_content));
        ExpandableListAdapter days = ((ExpandableListView) screen.findViewById(R.id.order_comment_list)).getExpandableListAdapter();
        // Day groups are ordered with the later day first.
        assertEquals("2026-12-13|2026-12-12", days.getGroup(0) + "|" + days.getGroup(1));
        // The first comment of the second day has no reply yet. Its button passes orderId 901,
        // which is the order of comment 501 and not the comment id.
        child(screen, 1).findViewById(R.id.replay).performClick(); // 送货很快: no reply yet
        Intent intent = waitForStart(screen, ReplyInfo.class);
        assertEquals("901", intent.getStringExtra("orderId"));

        ReplyInfo reply = launch(ReplyInfo.class, intent);
        ((EditText) reply.findViewById(R.id.input_reply_info)).setText("谢谢好评");
        reply.findViewById(R.id.reply_submit).performClick();
        waitForToast("回复成功");
        assertEquals("谢谢好评", comment("501").getString("store_comment"));
        // Saving the reply closes both ReplyInfo and the Comment screen that opened it.
        assertTrue(reply.isFinishing() && screen.isFinishing());
        assertEquals("回复:谢谢好评", text(child(launch(Comment.class, new Intent()), 1), R.id.replay_content));
        Harness.assertNotInUrls("idtoken");
    }

    @Test
    public void emptyRepliesAndUnknownCommentsAreRefused() throws Exception {
        ReplyInfo reply = launch(ReplyInfo.class, new Intent().putExtra("orderId", "901"));
        ((EditText) reply.findViewById(R.id.input_reply_info)).setText("   ");
        reply.findViewById(R.id.reply_submit).performClick();
        assertEquals("请输入回复内容", ShadowToast.getTextOfLatestToast());
        assertEquals("", comment("501").getString("store_comment"));

        // The backend rejects an unknown order id with a toast, and the screen stays open so the
        // reply can be retried.
        ReplyInfo unknown = launch(ReplyInfo.class, new Intent().putExtra("orderId", "999"));
        ((EditText) unknown.findViewById(R.id.input_reply_info)).setText("你好");
        unknown.findViewById(R.id.reply_submit).performClick();
        waitForToast("评论不存在");
        assertFalse(unknown.isFinishing());
    }

    /**
     * Waits until the adapter holds exactly the two comments, since the list is filled after the
     * screen starts.
     */
    private static ListView loaded(GoodsComment screen) {
        ListView list = (ListView) screen.findViewById(R.id.friend_list);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        return list;
    }

    /** The first comment of a day, once the list has loaded. */
    private static View child(Comment screen, int day) {
        ExpandableListView list = (ExpandableListView) screen.findViewById(R.id.order_comment_list);
        // The adapter is only set once loading ends. Each call builds a new row from null, the
        // first child of the given day group.
        waitFor(() -> list.getExpandableListAdapter() != null);
        return list.getExpandableListAdapter().getChildView(day, 0, true, null, list);
    }

    /** Comment 501 (order 901) or 502, as data.json lists them. */
    private JSONObject comment(String id) throws Exception {
        // Any id other than "501" maps to index 1.
        return backend.state.getJSONArray("comments").getJSONObject(id.equals("501") ? 0 : 1);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
