/*
 * Shows the user's account screen (balance, deposit margin, a bound bank card or an add-card
 * prompt, and an alipay account) and starts withdrawals. Each onResume rebinds the views and calls
 * bank(), which posts to Urls.ACCOUNT_INFO. On code 0, getData copies the data object into an
 * AccountUtil and setText fills the views from it. One listener handles every click: the card
 * buttons run check() against Urls.CHECK_BANK and open BankInfo with that AccountUtil, and the
 * withdraw button opens a DrawingsPop whose confirm click validates input and posts to
 * Urls.DRAWINGS. All three requests share the code, error and progressDialog fields, so each
 * response overwrites the values left by the last one.
 */
package com.evritec.mallorder.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evritec.mallorder.R;
import com.evritec.mallorder.base.BaseActivity;
import com.evritec.mallorder.custom.CustomProgressDialog;
import com.evritec.mallorder.http.Connection;
import com.evritec.mallorder.pop.DrawingsPop;
import com.evritec.mallorder.util.AccountUtil;
import com.evritec.mallorder.http.Urls;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @info 我的账户
 * */
public class AccountCenter extends BaseActivity {
    
    private ImageView backGround, bankImg;
    private Connection connection;
    private Bundle bundle;
    private JSONObject object;
    private RelativeLayout bankLayout, cardLayout, addLayout, balanceLayout, depositLayout;
    private LinearLayout alipayLayout;
    private TextView nameText, numText, typeText, balanceText, alipayText, moneyText;
    private CheckBox alipayBox;
    private Button bankButton, detailButton, drawingsButton, addButton, rechargeButton, marginButton;
    /**
     * Status and message of the latest response; every request handler overwrites both.
     */
    private int code;
    private String error, drawingsMoney, password;
    /**
     * Filled by getData from the account info response; it stays null until the first successful
     * load, and check() passes it on as it is.
     */
    private AccountUtil accountUtil;
    private Intent intent;
    /**
     * Set by bank() and money(); every request's onFinish dismisses whichever dialog this field
     * holds at that moment.
     */
    private CustomProgressDialog progressDialog;
    /**
     * Created anew on each withdraw click; the drawings_sure case reads the amount and password
     * from this instance.
     */
    private DrawingsPop drawingsPop;
    
    /**
     * bankNames, backs, banks and bankGrounds are parallel arrays: setText uses the index of the
     * matching name in all four, so their entries must stay in the same order and their lengths
     * equal.
     */
    private String[] bankNames = { "中国银行", "招商银行", "农业银行", "邮政储蓄", "建设银行", "广发银行", "交通银行", "深圳银行", "浦发银行", "工商银行" };
    private int[] backs = { R.drawable.button_shape_bank1, R.drawable.button_shape_bank2, R.drawable.button_shape_bank3, R.drawable.button_shape_bank4,
            R.drawable.button_shape_bank5, R.drawable.button_shape_bank6, R.drawable.button_shape_bank7, R.drawable.button_shape_bank8,
            R.drawable.button_shape_bank9, R.drawable.button_shape_bank10 };
    private Integer[] banks = { R.drawable.chinabank, R.drawable.merchants, R.drawable.nongye, R.drawable.chinapost, R.drawable.construction,
            R.drawable.guangfa, R.drawable.jiaotong, R.drawable.shenzhen, R.drawable.spdbank, R.drawable.icbc };
    private Integer[] bankGrounds = { R.drawable.chinabank_b, R.drawable.merchants_b, R.drawable.nongye_b, R.drawable.chinapost_b,
            R.drawable.construction_b, R.drawable.guangfa_b, R.drawable.jiaotong_b, R.drawable.shenzhen_b, R.drawable.spdbank_b, R.drawable.icbc_b };
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only the layout is set here; views are bound and data loaded in onResume.
        setContentView(R.layout.account_center);
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // Binding and loading here rather than in onCreate means that coming back from BankInfo,
        // TopUp or TopUpDetail re-registers the listeners and reloads the account data every time.
        findViewById();
    }
    
    @Override
    protected void findViewById() {
        
        bankLayout = (RelativeLayout) findViewById(R.id.bank_background_rll);
        cardLayout = (RelativeLayout) findViewById(R.id.bank_card_rll);
        addLayout = (RelativeLayout) findViewById(R.id.add_card);
        balanceLayout = (RelativeLayout) findViewById(R.id.balance_lay);
		depositLayout=(RelativeLayout)findViewById(R.id.deposit_lay);
		alipayLayout=(LinearLayout) findViewById(R.id.alipay_lly);
        
        bankImg = (ImageView) findViewById(R.id.bank_img);
        backGround = (ImageView) findViewById(R.id.bank_background);
        
        balanceText = (TextView) findViewById(R.id.account_balance);
        alipayText = (TextView) findViewById(R.id.alipay_account);
        nameText = (TextView) findViewById(R.id.bank_name);
        typeText = (TextView) findViewById(R.id.bank_type);
        numText = (TextView) findViewById(R.id.bank_num);
		moneyText=(TextView)findViewById(R.id.cash_deposit);
        
        alipayBox = (CheckBox) findViewById(R.id.alipay_box);
        
        bankButton = (Button) findViewById(R.id.my_bank);
        detailButton = (Button) findViewById(R.id.goto_detail);
        drawingsButton = (Button) findViewById(R.id.drawings);
        addButton = (Button) findViewById(R.id.add_card_btn);
		rechargeButton=(Button) findViewById(R.id.recharge_cash_deposit);
		marginButton=(Button) findViewById(R.id.goto_cash_deposit);

        // clickListener is a field initialiser, so it already exists when this runs from onResume.
        bankButton.setOnClickListener(clickListener);
        detailButton.setOnClickListener(clickListener);
        drawingsButton.setOnClickListener(clickListener);
        addButton.setOnClickListener(clickListener);
		rechargeButton.setOnClickListener(clickListener);
		marginButton.setOnClickListener(clickListener);
        
        // The views only change if this load succeeds, through getData and setText.
        bank();
    }
    
    View.OnClickListener clickListener = new View.OnClickListener() {
        
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // Both card buttons take the same path: a server check before BankInfo opens.
                case R.id.my_bank :
                case R.id.add_card_btn :
                    check();
                    break;
                case R.id.drawings :
                    // clickListener is handed to the popup; the drawings_sure case below reads
                    // from this instance, so it depends on this case having run first.
                    drawingsPop = new DrawingsPop(AccountCenter.this, clickListener);
                    // The label follows alipayBox, the same box that drawings() reads to pick the
                    // outt value.
                    if (alipayBox.isChecked()) {
                        drawingsPop.setText("提款至支付宝");
                    } else {
                        drawingsPop.setText("提款至银行卡");
                    }
                    // Anchored to the account_title view at bottom centre with no offset.
                    drawingsPop.showAtLocation(findViewById(R.id.account_title), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                    break;
                case R.id.goto_detail :
                    // The flag extra is "account" here and after a successful withdrawal, and
                    // "more" for the margin detail button.
                    bundle = new Bundle();
                    bundle.putString("flag", "account");
                    openActivity(TopUpDetail.class, bundle);
                    break;
				case R.id.recharge_cash_deposit://预存款充值
					AccountCenter.this.openActivity(TopUp.class);
					break;
				case R.id.goto_cash_deposit://预存款明细
					bundle=new Bundle();
					bundle.putString("flag", "more");
					openActivity(TopUpDetail.class,bundle);
					break;
                case R.id.drawings_sure :
                    drawingsMoney = drawingsPop.getMoney();
                    password = drawingsPop.getPwd();
                    // The amount is checked before the password, so with both empty only the
                    // amount prompt shows; whitespace-only input counts as empty, and nothing else
                    // is checked before money().
                    if (drawingsMoney.trim().length() == 0) {
                        DisPlay("请输入提款金额");
                    } else {
                        if (password.trim().length() == 0) {
                            DisPlay("请输入登录密码");
                        } else {
                            money();
                        }
                    }
                    break;
            }
        }
    };
    
    /**
     * 验证有无银行卡(是否有未提交)
     * */
    public void check() {
        // check() creates no dialog; checkBank's onFinish dismisses whatever progressDialog still
        // points to, for example the one from the last bank() call.
        connection = new Connection();
        if (connection.isNetworkAvailable(AccountCenter.this)) {
            checkBank();
        } else {
            DisPlay("网络加载失败");
        }
    }
    
    /**
     * 获取银行卡信息
     * */
    public void bank() {
        connection = new Connection();
        // When offline, neither a dialog nor a request is made, only the message.
        if (connection.isNetworkAvailable(AccountCenter.this)) {
            progressDialog = CustomProgressDialog.createDialog(AccountCenter.this);
            progressDialog.setMessage("正在加载中");
            progressDialog.show();
            bankInfo();
        } else {
            DisPlay("网络加载失败");
        }
    }
    
    /**
     * 提款
     * */
    public void money() {
        connection = new Connection();
        if (connection.isNetworkAvailable(AccountCenter.this)) {
            progressDialog = CustomProgressDialog.createDialog(AccountCenter.this);
            progressDialog.setMessage("正在加载中");
            progressDialog.show();
            drawings();
        } else {
            DisPlay("网络加载失败");
        }
    }
    
    /**
     * 验证有无银行卡(是否有未提交)
     * */
    public void checkBank() {
        AsyncHttpClient client = new AsyncHttpClient();
        String url = Urls.CHECK_BANK;
        RequestParams params = new RequestParams();
        params.put("idtoken", encode());
        client.post(url, params, new JsonHttpResponseHandler() {
            
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    error = response.getString("error");
                    code = response.getInt("code");
                    // Code 0 opens BankInfo carrying accountUtil under "account"; BankInfo
                    // forwards that extra to MyBank once the password is verified.
                    if (code == 0) {// 操作成功
                        intent = new Intent(AccountCenter.this, BankInfo.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("account", accountUtil);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    } else if (code == 10002) {// 登陆效验失败
                        DisPlay("您的账号在其他设备登录,请重新登录");
                    } else {
                        DisPlay(error);
                    }
                } catch (JSONException e) {
                    // A missing error or code key lands here and is only printed, so the user sees
                    // no message.
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                DisPlay("网络加载失败");
            }
            
            @Override
            public void onFinish() {
                // The null check covers the case where check() runs before bank() or money() has
                // ever made a dialog.
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                super.onFinish();
            }
        });
    }
    
    /**
     * 获取银行卡信息
     * */
    public void bankInfo() {
        AsyncHttpClient client = new AsyncHttpClient();
        String url = Urls.ACCOUNT_INFO;
        RequestParams params = new RequestParams();
        params.put("idtoken", encode());
        client.post(url, params, new JsonHttpResponseHandler() {
            
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    error = response.getString("error");
                    code = response.getInt("code");
                    if (code == 0) {// 操作成功
                        object = response.getJSONObject("data");
                        getData();
                    } else if (code == 10001 || code == 10002 || code == 10003 || code == 10004) {//用户信息获得失败 ,请重新登录
                        clear("order");
                        TabHostActivity.tabActivity.finish();
                        openActivity(InputLoginActivity.class);
                        DisPlay(error);
                    } else {
                        DisPlay(error);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                DisPlay("网络加载失败");
            }
            
            @Override
            public void onFinish() {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                super.onFinish();
            }
        });
    }
    
    /**
     * 提款
     * */
    public void drawings() {
        AsyncHttpClient client = new AsyncHttpClient();
        String url = Urls.DRAWINGS;
        RequestParams params = new RequestParams();
        params.put("idtoken", encode());
        // The amount, password and type each go through encode(String), while idtoken uses
        // encode().
        params.put("outm", encode(drawingsMoney));
        params.put("outp", encode(password));
        // The type follows alipayBox at send time: checked sends "2", unchecked sends "1".
        if (alipayBox.isChecked()) {
            params.put("outt", encode("2"));
        } else {
            params.put("outt", encode("1"));
        }
        client.post(url, params, new JsonHttpResponseHandler() {
            
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    error = response.getString("error");
                    code = response.getInt("code");
                    if (code == 0) {// 操作成功
                        // Only on success does the popup close and the detail list open; any other
                        // code leaves the popup open with the server error shown.
                        drawingsPop.dismiss();
                        bundle = new Bundle();
                        bundle.putString("flag", "account");
                        openActivity(TopUpDetail.class, bundle);
                    } else {
                        DisPlay(error);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                DisPlay("网络加载失败");
            }
            
            @Override
            public void onFinish() {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                super.onFinish();
            }
        });
    }
    
    private void getData() {
        // A fresh AccountUtil replaces the old one on each load. getString throws at the first
        // missing key, leaving the later setters uncalled, yet setText still runs on the partly
        // filled object.
        accountUtil = new AccountUtil();
        try {
            accountUtil.setBankName(object.getString("bank_name"));
            accountUtil.setBankId(object.getString("bank_id"));
            accountUtil.setBankMoney(object.getString("d_money"));
            accountUtil.setAlipay(object.getString("zhifubao"));
			accountUtil.setMargin(object.getString("d_margin"));
            accountUtil.setKaihu(object.getString("kaihuhang"));
            accountUtil.setBankUser(object.getString("bank_user"));
            accountUtil.setSend1(object.getString("peisong1"));
            accountUtil.setSend2(object.getString("peisong2"));
            accountUtil.setSend4(object.getString("peisong4"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        setText();
    }
    
    private void setText() {
        // Both amounts must parse as numbers; for example, d_money "12.5" becomes
        // changeDouble(12.5) followed by the yuan suffix.
        balanceText.setText(changeDouble(Double.parseDouble(accountUtil.getBankMoney())) + "元");
		moneyText.setText(changeDouble(Double.parseDouble(accountUtil.getMargin())) + "元");
        // peisong2 equal to "1" shows the deposit block and hides the balance block; any other
        // value does the opposite.
        if (accountUtil.getSend2().equals("1")) {
            balanceLayout.setVisibility(View.GONE);
			depositLayout.setVisibility(View.VISIBLE);
        } else {
            balanceLayout.setVisibility(View.VISIBLE);
			depositLayout.setVisibility(View.GONE);
        }
        // An empty zhifubao hides the alipay row; otherwise the row shows the account after its
        // label.
        if (accountUtil.getAlipay().equals("")) {
			alipayLayout.setVisibility(View.GONE);
        } else {
			alipayLayout.setVisibility(View.VISIBLE);
            alipayText.setText("提款至支付宝:" + accountUtil.getAlipay());
        }
        // An empty bank_name means no card is bound, so the add prompt replaces the card view.
        if (accountUtil.getBankName().length() == 0) {
            addLayout.setVisibility(View.VISIBLE);
            cardLayout.setVisibility(View.GONE);
        } else {
            addLayout.setVisibility(View.GONE);
            cardLayout.setVisibility(View.VISIBLE);
            // Masks all but the last four characters, so bank_id "1234567890" shows as "**** ****
            // **** 7890"; bank_id needs at least four characters.
            numText.setText("**** **** **** " + (accountUtil.getBankId()).substring(accountUtil.getBankId().length() - 4));
            nameText.setText(accountUtil.getBankName());
            typeText.setText("储蓄卡");
            
            // No break: a name equal to bankNames[1] sets banks[1], bankGrounds[1] and backs[1]
            // (button_shape_bank2), while a name matching none leaves the three backgrounds as
            // they were.
            for (int i = 0; i < bankNames.length; i++) {
                if (accountUtil.getBankName().equals(bankNames[i])) {
                    bankImg.setBackgroundResource(banks[i]);
                    backGround.setBackgroundResource(bankGrounds[i]);
                    bankLayout.setBackgroundResource(backs[i]);
                }
            }
        }
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Returning true consumes the back key, so the activity is not finished;
            // TabHostActivity.repeat() handles it instead.
            TabHostActivity.repeat();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
