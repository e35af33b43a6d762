/*
 * Exercises the finance screens that start from AccountCenter, logged in, against the first store
 * in backend.state. That store object is edited before a screen is launched to set up a case, and
 * read afterwards to see what the app saved. The tests cover withdrawal through the drawings
 * popup, adding a card through BankInfo and then MyBank, the detail lists reached from the account
 * center, the remittance picture, and top-up through PayTask. Refusals are shown either as an
 * immediate toast for local checks or as a toast that appears later, for answers from the backend.
 */
package com.evritec.mallorder;

import static com.evritec.mallorder.Harness.launch;
import static com.evritec.mallorder.Harness.waitFor;
import static com.evritec.mallorder.Harness.waitForStart;
import static com.evritec.mallorder.Harness.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.evritec.mallorder.ui.AccountCenter;
import com.evritec.mallorder.ui.BankInfo;
import com.evritec.mallorder.ui.MyBank;
import com.evritec.mallorder.ui.RemitDetail;
import com.evritec.mallorder.ui.TopUp;
import com.evritec.mallorder.ui.TopUpDetail;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

/** Account center, withdraw, bank card, details, top up, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class FinanceTest {
    private Backend backend;
    /**
     * This is the live store record the backend serves. Setting a field before launch changes what
     * the screens show, and reading a field after an action shows what was saved.
     */
    private JSONObject store;

    @Before
    public void setUp() throws Exception {
        backend = Harness.backend();
        store = backend.state.getJSONArray("stores").getJSONObject(0);
        Harness.logIn();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static AccountCenter loaded(AccountCenter account) {
        // The balance text stays empty until the account data arrives, so a non-empty balance
        // marks the screen as loaded.
        waitFor(() -> text(account, R.id.account_balance).length() > 0);
        return account;
    }

    @Test
    public void accountCenterShowsBalanceDepositCardAndAlipay() throws Exception {
        // Setting an Alipay account makes the Alipay row appear with that account in its text.
        store.put("zhifubao", "shop@example.com");
        AccountCenter account = loaded(launch(AccountCenter.class, new Intent()));
        assertEquals("1000.0元", text(account, R.id.account_balance));
        assertEquals("500.0元", text(account, R.id.cash_deposit));
        assertEquals(View.VISIBLE, account.findViewById(R.id.deposit_lay).getVisibility());
        assertEquals(View.VISIBLE, account.findViewById(R.id.bank_card_rll).getVisibility());
        assertEquals(View.GONE, account.findViewById(R.id.add_card).getVisibility());
        // Only the last four digits of the card number are shown, in groups of asterisks.
        assertEquals("**** **** **** 3445", text(account, R.id.bank_num));
        assertEquals("工商银行", text(account, R.id.bank_name));
        // The icon is picked from the bank name, here the icbc drawable.
        assertEquals(R.drawable.icbc, shadowOf(account.findViewById(R.id.bank_img).getBackground()).getCreatedFromResId());
        assertEquals(View.VISIBLE, account.findViewById(R.id.alipay_lly).getVisibility());
        assertEquals("提款至支付宝:shop@example.com", text(account, R.id.alipay_account));
    }

    @Test
    public void balanceShowsWhereTheLocaleWritesADecimalComma() throws Throwable {
        // withDecimalComma runs the check under a locale that writes a decimal comma. The balance
        // must still read "1000.0元" and not "1000,0元".
        Harness.withDecimalComma(() -> assertEquals("1000.0元", text(loaded(launch(AccountCenter.class, new Intent())), R.id.account_balance)));
    }

    private PopupWindow openDrawings(AccountCenter account) {
        account.findViewById(R.id.drawings).performClick();
        // The drawings popup is found as the latest popup the application opened.
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(pop.isShowing());
        return pop;
    }

    /**
     * Fills both popup fields and presses confirm. The caller checks which toast or screen
     * follows.
     */
    private static void fill(PopupWindow pop, String money, String pwd) {
        ((EditText) pop.getContentView().findViewById(R.id.input_money)).setText(money);
        ((EditText) pop.getContentView().findViewById(R.id.input_password)).setText(pwd);
        pop.getContentView().findViewById(R.id.drawings_sure).performClick();
    }

    @Test
    public void withdrawLowersTheBalanceAndTheDetailsShowIt() throws Exception {
        AccountCenter account = loaded(launch(AccountCenter.class, new Intent()));
        PopupWindow pop = openDrawings(account);
        // With a card on file, the popup offers withdrawal to the bank card.
        assertEquals("提款至银行卡", ((TextView) pop.getContentView().findViewById(R.id.drawings_way)).getText().toString());
        fill(pop, "100", "123456");
        Intent details = waitForStart(account, TopUpDetail.class);
        // 1000.00 minus 100 leaves the stored d_money as "900.00", always with two decimals. A
        // successful withdrawal closes the popup and opens the details.
        assertEquals("900.00", store.getString("d_money"));
        assertFalse(pop.isShowing());

        TopUpDetail detail = launch(TopUpDetail.class, details);
        ExpandableListView list = (ExpandableListView) detail.findViewById(R.id.balance_list);
        waitFor(() -> list.getVisibility() == View.VISIBLE);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        View row = adapter.getChildView(0, 0, false, null, list);
        assertEquals("提现到银行卡", ((TextView) row.findViewById(R.id.balance_direction)).getText().toString());
        // The withdrawal shows as a negative amount with two decimals and the yuan suffix.
        assertEquals("-100.00元", ((TextView) row.findViewById(R.id.balance_money)).getText().toString());
        // The withdrawal amount, its password and the idtoken must not show up in any requested
        // URL.
        Harness.assertNotInUrls("outp", "outm", "idtoken");
    }

    @Test
    public void withdrawRefusesEmptyFieldsAWrongPasswordAndTooMuch() throws Exception {
        AccountCenter account = loaded(launch(AccountCenter.class, new Intent()));
        PopupWindow pop = openDrawings(account);
        // The checks run in this order: an empty amount and a blank password are refused at once,
        // without a request; a wrong password and an amount above the 1000 balance are refused by
        // the backend.
        fill(pop, "", "123456");
        assertEquals("请输入提款金额", ShadowToast.getTextOfLatestToast());
        fill(pop, "100", " ");
        assertEquals("请输入登录密码", ShadowToast.getTextOfLatestToast());
        fill(pop, "100", "000000");
        waitForToast("登录密码错误");
        fill(pop, "5000", "123456");
        waitForToast("余额不足");
        // After all four refusals the balance is unchanged and the popup stays open.
        assertEquals("1000.00", store.getString("d_money"));
        assertTrue(pop.isShowing());
    }

    @Test
    public void bankInfoChecksTheLoginPasswordAndMyBankSavesTheCard() throws Exception {
        // Clearing the card fields makes AccountCenter offer add_card instead of a card. The
        // controller is kept so the screen can be paused and resumed later.
        store.put("bank_name", "").put("bank_id", "").put("kaihuhang", "").put("bank_user", "");
        ActivityController<AccountCenter> controller = Robolectric.buildActivity(AccountCenter.class).setup();
        AccountCenter account = loaded(controller.get());
        assertEquals(View.VISIBLE, account.findViewById(R.id.add_card).getVisibility());
        account.findViewById(R.id.add_card_btn).performClick();
        BankInfo bankInfo = launch(BankInfo.class, waitForStart(account, BankInfo.class));

        ((EditText) bankInfo.findViewById(R.id.input_bank_pwd)).setText("000000");
        // BankInfo checks the login password with the backend before it opens MyBank.
        bankInfo.findViewById(R.id.bank_info_verify).performClick();
        waitForToast("登录密码错误");
        ((EditText) bankInfo.findViewById(R.id.input_bank_pwd)).setText("123456");
        bankInfo.findViewById(R.id.bank_info_verify).performClick();
        MyBank myBank = launch(MyBank.class, waitForStart(bankInfo, MyBank.class));

        // With no card number typed, MyBank refuses before any request.
        myBank.findViewById(R.id.submit).performClick();
        assertEquals("请输入银行卡号", ShadowToast.getTextOfLatestToast());
        ((Spinner) myBank.findViewById(R.id.my_bank_name)).setSelection(1);
        ((EditText) myBank.findViewById(R.id.my_bank_num)).setText("6225880012341234");
        ((EditText) myBank.findViewById(R.id.bank_small_name)).setText("示例支行");
        ((EditText) myBank.findViewById(R.id.user_name)).setText("李四");
        myBank.findViewById(R.id.submit).performClick();
        waitForToast("保存成功");
        assertEquals("招商银行", store.getString("bank_name"));
        assertTrue(myBank.isFinishing() && bankInfo.isFinishing());

        // The new card only shows after AccountCenter is paused and resumed, and then with its
        // last four digits and the merchants icon.
        controller.pause().resume();
        waitFor(() -> text(account, R.id.bank_num).equals("**** **** **** 1234"));
        assertEquals(View.GONE, account.findViewById(R.id.add_card).getVisibility());
        assertEquals(R.drawable.merchants, shadowOf(account.findViewById(R.id.bank_img).getBackground()).getCreatedFromResId());
        Harness.assertNotInUrls("pwd", "idtoken");
    }

    @Test
    public void detailsAreGroupedByDayAndTheRemittancePictureOpens() throws Exception {
        AccountCenter account = loaded(launch(AccountCenter.class, new Intent()));
        account.findViewById(R.id.goto_detail).performClick();
        TopUpDetail accountDetail = launch(TopUpDetail.class, waitForStart(account, TopUpDetail.class));
        ExpandableListView accountList = (ExpandableListView) accountDetail.findViewById(R.id.balance_list);
        waitFor(() -> accountList.getVisibility() == View.VISIBLE);
        // Account details are grouped by day. Each group header gives the date, two spaces, and
        // the day's count.
        ExpandableListAdapter days = accountList.getExpandableListAdapter();
        assertEquals(2, days.getGroupCount());
        assertEquals("2026-12-11  共1笔", ((TextView) days.getGroupView(0, true, null, accountList)).getText().toString());
        assertEquals("订单1001收入", ((TextView) days.getChildView(0, 0, false, null, accountList).findViewById(R.id.balance_direction)).getText().toString());

        // The deposit list opens the same TopUpDetail class, but launched with the intent this
        // button started, so it lists deposit records instead.
        account.findViewById(R.id.goto_cash_deposit).performClick();
        TopUpDetail deposit = launch(TopUpDetail.class, waitForStart(account, TopUpDetail.class));
        ExpandableListView depositList = (ExpandableListView) deposit.findViewById(R.id.balance_list);
        waitFor(() -> depositList.getVisibility() == View.VISIBLE);
        View row = depositList.getExpandableListAdapter().getChildView(0, 0, false, null, depositList);
        assertEquals("缴纳保证金", ((TextView) row.findViewById(R.id.balance_direction)).getText().toString());
        // A deposit row's handle button opens RemitDetail with the remittance picture's address
        // made absolute.
        row.findViewById(R.id.balance_handle).performClick();
        Intent remit = waitForStart(deposit, RemitDetail.class);
        assertEquals(backend.base() + "img/remit.png", remit.getStringExtra("image"));

        RemitDetail remitDetail = launch(RemitDetail.class, remit);
        ImageView image = (ImageView) remitDetail.findViewById(R.id.remit_image);
        // The picture counts as loaded once its drawable is no longer the no_image placeholder.
        waitFor(() -> image.getDrawable() != null && shadowOf(image.getDrawable()).getCreatedFromResId() != R.drawable.no_image);
        ((ViewGroup) image.getParent()).getChildAt(0).performClick();
        assertTrue(remitDetail.isFinishing());
    }

    @Test
    public void topUpRefusesNoAmountFailsUnpaidAndWeixinIsComing() throws Exception {
        AccountCenter account = loaded(launch(AccountCenter.class, new Intent()));
        account.findViewById(R.id.recharge_cash_deposit).performClick();
        TopUp topUp = launch(TopUp.class, waitForStart(account, TopUp.class));
        // With no amount typed, the refusal comes before any payment starts.
        topUp.findViewById(R.id.top_up_sure).performClick();
        assertEquals("请输入充值金额", ShadowToast.getTextOfLatestToast());
        ((EditText) topUp.findViewById(R.id.input_money)).setText("50");
        topUp.findViewById(R.id.top_up_sure).performClick();
        waitForToast("支付失败");
        // The order sent to PayTask must carry the amount as total_fee="50". A failed payment
        // leaves TopUp open.
        assertTrue(PayTask.lastOrder().contains("&total_fee=\"50\""));
        assertFalse(topUp.isFinishing());

        // After WeChat Pay is chosen, confirm only shows a coming-soon toast and starts no
        // payment.
        topUp.findViewById(R.id.weixin_pay_btn).performClick();
        topUp.findViewById(R.id.top_up_sure).performClick();
        assertEquals("敬请期待", ShadowToast.getTextOfLatestToast());
    }
}
