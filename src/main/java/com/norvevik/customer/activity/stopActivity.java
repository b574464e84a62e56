/*
 * Lets the user block a visitor for a chosen period and posts that block to the server. The
 * launching intent supplies the visitor's IP, visitor code and session id. Seven radio buttons
 * share BtnSelected listeners, which set the fields day, sureID, PreventType and strBtnSelected.
 * The confirm button goes through sure(), which compares the saved "stopsessionid" with this
 * session before stopNet() validates the input and sends the request. A broadcast receiver,
 * registered in onCreate and unregistered in onDestroy, closes the screen when a transfer is
 * confirmed and stores new transfer requests in the local database.
 */
package com.norvevik.customer.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.norvevik.customer.R;
import com.norvevik.customer.bean.Sendrequest;
import com.norvevik.customer.bean.TransferBean;
import com.norvevik.customer.bean.accepted.PushTransfer;
import com.norvevik.customer.bean.accepted.PushTransferResult;
import com.norvevik.customer.bean.accepted.TransferContent;
import com.norvevik.customer.bean.accepted.TransferResultContent;
import com.norvevik.customer.config.MyConstants;
import com.norvevik.customer.dao.UserDao;
import com.norvevik.customer.utils.SpTools;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.norvevik.customer.utils.net.VolleyContent;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class stopActivity extends AppCompatActivity implements View.OnClickListener {
    protected static final String Tag = "stopActivity";
    private TextView Iv_back, Tv_sure, Tv_back, Tv_close, Tv_message;
    private LinearLayout Ll_custom;
    private EditText Et_time, Et_message;
    private RadioButton btn1, btn2, btn3, btn4, btn5, btn6, btn7;
    private RadioGroup grp1, grp2;
    private AlertDialog mAlertDialog;
    private View view;
    private TranferConfirmBroadcastReceiver mTranferConfirmBroadcastReceiver;
    private LinearLayout ll_transfer_message;
    /**
     * Stays "unInit" until a duration button is clicked; stopNet refuses to submit while it still
     * has this value.
     */
    String strBtnSelected = "unInit";
    /**
     * One listener per radio button, each holding the id "1" to "7" that BtnSelected.onClick
     * branches on.
     */
    BtnSelected btnListener1 = new BtnSelected("1");
    BtnSelected btnListener2 = new BtnSelected("2");
    BtnSelected btnListener3 = new BtnSelected("3");
    BtnSelected btnListener4 = new BtnSelected("4");
    BtnSelected btnListener5 = new BtnSelected("5");
    BtnSelected btnListener6 = new BtnSelected("6");
    BtnSelected btnListener7 = new BtnSelected("7");
    /**
     * Result code of the last response; "1" is treated as success in onResponse.
     */
    public String result = "-1";// 服务器请求返回的结构码
    /**
     * -1 means no "days" field is sent (the permanent option), 8 means a custom count read from
     * Et_time, and any other value is sent as the day count itself.
     */
    public int day = -1;
    /**
     * PreventType is "1" for the permanent option and "0" otherwise; sureID picks the duration
     * text shown in the success dialog.
     */
    public String VisitorIP, VisitorNum, PreventType, sureID;
    /**
     * Compared with the saved "stopsessionid" so the same session cannot be blocked twice.
     */
    private String sessionId;
    private UserDao us;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.stop);
        // The translucent status bar plus the tint manager colour the status bar behind the
        // layout.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        SystemBarTintManager tintManager = new SystemBarTintManager(this);
        tintManager.setStatusBarTintEnabled(true);
        int color = Color.parseColor("#227ae5");
        tintManager.setTintColor(color);
        // The launching intent must carry a "stop" bundle; its ip, visitorCode and sessionId
        // strings feed the request fields and the repeat check.
        Bundle bd = getIntent().getBundleExtra("stop");
        VisitorIP = bd.getString("ip");
        VisitorNum = bd.getString("visitorCode");
        sessionId = bd.getString("sessionId");
        us = new UserDao(getApplicationContext());
        // Views are bound before the receiver is registered, because the receiver touches
        // ll_transfer_message as soon as a broadcast arrives.
        initView();
        initTranfer();
    }

    private void initTranfer() {
        mTranferConfirmBroadcastReceiver = new TranferConfirmBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("pushInitiateTransferRequert");
        intentFilter.addAction("pushTranferConfirmResult");
        intentFilter.setPriority(5);
        // Passing the permission means only senders holding MyConstants.BROADCASTPERMISSION are
        // delivered; the receiver accepts both transfer actions.
        registerReceiver(mTranferConfirmBroadcastReceiver, intentFilter, MyConstants.BROADCASTPERMISSION, null);
    }

    private void initView() {
        Iv_back = (TextView) findViewById(R.id.image_back);// 回退
        Ll_custom = (LinearLayout) findViewById(R.id.ll_custom);// 显示选择键。选择天数,用于显示和隐藏
        Et_time = (EditText) findViewById(R.id.et_time);// 用于选择天数
        Et_message = (EditText) findViewById(R.id.et_message);// 写备注留信息
        Tv_sure = (TextView) findViewById(R.id.tv_sure);// 确定按键
        Tv_sure.setOnClickListener(this);
        Iv_back.setOnClickListener(this);
        btn1 = (RadioButton) findViewById(R.id.bnA);
        btn2 = (RadioButton) findViewById(R.id.bnB);
        btn3 = (RadioButton) findViewById(R.id.bnC);
        btn4 = (RadioButton) findViewById(R.id.bnD);
        btn5 = (RadioButton) findViewById(R.id.bnE);
        btn6 = (RadioButton) findViewById(R.id.bnF);
        btn7 = (RadioButton) findViewById(R.id.bnG);
        grp1 = (RadioGroup) findViewById(R.id.radiogrp1);
        grp2 = (RadioGroup) findViewById(R.id.radiogrp2);

        // 向按钮添加监听器
        btn1.setOnClickListener(btnListener1);
        btn2.setOnClickListener(btnListener2);
        btn3.setOnClickListener(btnListener3);
        btn4.setOnClickListener(btnListener4);
        btn5.setOnClickListener(btnListener5);
        btn6.setOnClickListener(btnListener6);
        btn7.setOnClickListener(btnListener7);


        ll_transfer_message = (LinearLayout) findViewById(R.id.ll_transfer_message);//转接小红点
        // Tapping the red-dot bar hides it and opens the transfer message list.
        ll_transfer_message.setOnClickListener(this);

    }

    /**
     * Builds the form from stored credentials and then checks, in order, the remark, the duration
     * choice and the custom day count; each failed check shows a toast and returns before any
     * request is sent.
     */
    private void stopNet() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("companyCode", SpTools.getString(stopActivity.this,
                "companyCode", ""));
        map.put("userId", SpTools.getString(stopActivity.this, "userid", ""));
        map.put("token", SpTools.getString(stopActivity.this, "token", ""));
        // A remark is mandatory; empty text stops here even if a duration was chosen.
        if (!TextUtils.isEmpty(Et_message.getText().toString())) {
            map.put("remark", Et_message.getText().toString());
        } else {
            Toast.makeText(getApplicationContext(), "请输入备注内容！",
                    Toast.LENGTH_SHORT).show();
            return;
        }
        if (strBtnSelected.equals("unInit")) {
            Toast.makeText(getApplicationContext(), "请选择阻止时间！", Toast.LENGTH_SHORT).show();
            return;
        }
        // PreventType is set whenever strBtnSelected is not "unInit", because every button branch
        // assigns it.
        map.put("type", PreventType);
        map.put("visitorCode", VisitorNum);
        map.put("ipAddress", VisitorIP);
        // For example, button 2 gives day 3 and sends days "3"; button 6 leaves day at -1, so no
        // "days" key is sent and type is "1".
        if (day != -1) {
            // 8 表示自定义天数，从输入框读取
            if (day == 8) {
                try {
                    // Parsing and reformatting normalises the text, so "007" becomes "7"; empty or
                    // non-numeric input throws and aborts with a toast.
                    map.put("days", Integer.parseInt(Et_time.getText().toString()) + "");
                } catch (NumberFormatException e) {
                    Toast.makeText(getApplicationContext(), "请输入阻止天数！", Toast.LENGTH_SHORT).show();
                    return;
                }
            } else {
                map.put("days", day + "");
            }
        }
        String url = "https://www.service.example/scsa/core/app.prohibitVisitor.do";
        VolleyContent.requestJsonByPost(url, map, new VolleyContent.ResponseSuccessListener<Sendrequest>() {
            @Override
            public void onResponse(Sendrequest jsonObject) {
                result = jsonObject.getResult();
                if (result.equals("1")) {
                    // Saving the session id makes later sure() calls reject another block for this
                    // same session.
                    SpTools.putString(getApplicationContext(), "stopsessionid", sessionId);

                    // Hiding the confirm button prevents a second submission from this screen
                    // after a success.
                    Tv_sure.setVisibility(View.GONE);
                    // sureID picks the label for the dialog; option 7 reuses the typed day count
                    // with the "天" suffix.
                    if (sureID == "1") {
                        dialog("一天");
                    } else if (sureID == "2") {
                        dialog("三天");
                    } else if (sureID == "3") {
                        dialog("一周");
                    } else if (sureID == "4") {
                        dialog("一个月");
                    } else if (sureID == "5") {
                        dialog("三个月");
                    } else if (sureID == "6") {
                        dialog("永久");
                    } else if (sureID == "7") {
                        dialog(Et_time.getText().toString() + "天");
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "阻止失败！", Toast.LENGTH_SHORT).show();
                }
            }
        }, new VolleyContent.ResponseErrorListener() {
            @Override
            public void onErrorResponse(VolleyContent.VolleyException exception) {
                // On a network error nothing is saved and the confirm button stays visible, so the
                // user can retry.
                Toast.makeText(stopActivity.this, "网络错误，返回码错误", Toast.LENGTH_SHORT).show();
            }
        }, Sendrequest.class);
    }

    /**
     * Shows a success message naming the duration, in the custom change_hint layout.
     */
    private void dialog(String time) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        mAlertDialog = builder.create();
        view = LayoutInflater.from(this).inflate(
                R.layout.change_hint, null);
        Tv_message = (TextView) view.findViewById(R.id.tv_dialog_message);
        Tv_message.setText("成功阻止该用户，阻止时间为" + time);
        Tv_back = (TextView) view.findViewById(R.id.tv_dialog_back);
        Tv_close = (TextView) view.findViewById(R.id.tv_dialog_close);
        Tv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mAlertDialog.dismiss();
            }
        });
        // Not cancelable, so the dialog closes only through its back text view.
        mAlertDialog.setCancelable(false);
        mAlertDialog.show();
        // The content view is replaced after show(), once the dialog has built its own window
        // content; setting it earlier would be overwritten.
        mAlertDialog.getWindow().setContentView(view);
    }

    /**
     * @param v 点击触发器
     */
    @Override
    public void onClick(View v) {
        // Views are matched by identity against the fields bound in initView.
        if (v == Tv_sure) {
            sure();
        } else if (v == Iv_back) {
            finish();
            // The exit animation is applied right after finish() so that it replaces the default
            // transition.
            overridePendingTransition(R.anim.push_fix_out, R.anim.push_left_out);
        } else if (v == ll_transfer_message) {
            setTransferMessage();
        }
    }

    private void setTransferMessage() {
        // The marker stays hidden until the receiver gets the next transfer request.
        ll_transfer_message.setVisibility(View.GONE);
        Intent intent = new Intent(stopActivity.this, TransferMessageActivity.class);
        startActivity(intent);
    }

    /**
     * An empty saved id means no block has been made yet, so the request proceeds. A saved id
     * equal to this session shows the duplicate toast. A different saved id also proceeds. For
     * example, saved "A" with current "A" is refused, while saved "A" with current "B" goes to
     * stopNet.
     */
    private void sure() {
        if (SpTools.getString(getApplicationContext(), "stopsessionid", "").equals("")) {
            stopNet();
        } else {
            if (SpTools.getString(getApplicationContext(), "stopsessionid", "").equals(sessionId)) {
                Toast.makeText(getApplicationContext(), "不能重复阻止！", Toast.LENGTH_SHORT).show();
            } else {
                stopNet();
            }
        }
    }

    /**
     * Each instance is fixed to one button id. A click records the id, highlights that button,
     * resets the other six and sets the request fields.
     */
    public class BtnSelected implements View.OnClickListener {

        public final String bntID;

        public BtnSelected(String bntStr) {
            bntID = bntStr;
        }

        @Override
        public void onClick(View v) {
            strBtnSelected = bntID;
            // Mapping of ids to choices: 1 is one day, 2 is three days, 3 is seven days, 4 is
            // thirty days, 5 is ninety days, 6 is permanent (day -1, type "1") and 7 is custom
            // (day 8). The ifs are independent, but only one can match the fixed id.
            if (bntID.equals("1")) {
                Chose_press(btn1);
                Chose_normal(btn2);
                Chose_normal(btn3);
                Chose_normal(btn4);
                Chose_normal(btn5);
                Chose_normal(btn6);
                Chose_normal(btn7);
                day = 1;
                sureID = "1";
                PreventType = "0";
                Ll_custom.setVisibility(View.GONE);
            }

            if (bntID.equals("2")) {
                Chose_press(btn2);
                Chose_normal(btn1);
                Chose_normal(btn3);
                Chose_normal(btn4);
                Chose_normal(btn5);
                Chose_normal(btn6);
                Chose_normal(btn7);
                day = 3;
                sureID = "2";
                PreventType = "0";
                Ll_custom.setVisibility(View.GONE);
            }

            if (bntID.equals("3")) {
                Chose_press(btn3);
                Chose_normal(btn1);
                Chose_normal(btn2);
                Chose_normal(btn4);
                Chose_normal(btn5);
                Chose_normal(btn6);
                Chose_normal(btn7);
                day = 7;
                sureID = "3";
                PreventType = "0";
                Ll_custom.setVisibility(View.GONE);
            }
            if (bntID.equals("4")) {
                Chose_press(btn4);
                Chose_normal(btn1);
                Chose_normal(btn2);
                Chose_normal(btn3);
                Chose_normal(btn5);
                Chose_normal(btn6);
                Chose_normal(btn7);
                day = 30;
                sureID = "4";
                PreventType = "0";
                Ll_custom.setVisibility(View.GONE);
            }
            if (bntID.equals("5")) {
                Chose_press(btn5);
                Chose_normal(btn1);
                Chose_normal(btn2);
                Chose_normal(btn4);
                Chose_normal(btn3);
                Chose_normal(btn6);
                Chose_normal(btn7);
                day = 90;
                sureID = "5";
                PreventType = "0";
                Ll_custom.setVisibility(View.GONE);
            }

            if (bntID.equals("6")) {
                Chose_press(btn6);
                Chose_normal(btn1);
                Chose_normal(btn2);
                Chose_normal(btn3);
                Chose_normal(btn4);
                Chose_normal(btn5);
                Chose_normal(btn7);
                day = -1;
                sureID = "6";
                PreventType = "1";
                Ll_custom.setVisibility(View.GONE);
            }
            if (bntID.equals("7")) {
                Chose_press(btn7);
                Chose_normal(btn1);
                Chose_normal(btn2);
                Chose_normal(btn3);
                Chose_normal(btn4);
                Chose_normal(btn5);
                Chose_normal(btn6);
                day = 8;
                sureID = "7";
                PreventType = "0";
                // The custom day input appears only for option 7; every other branch hides it
                // again.
                Ll_custom.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * @param v 选择到的预阻止时间
     */
    public void Chose_press(RadioButton v) {
        // Marks the chosen duration with the pressed background and white text; Chose_normal
        // undoes this.
        v.setBackgroundResource(R.mipmap.time_pressed);
        v.setTextColor(Color.WHITE);
    }

    /**
     * @param v 未被选择到的预阻止时间
     */
    public void Chose_normal(RadioButton v) {
        v.setBackgroundResource(R.mipmap.time_normal);
        v.setTextColor(Color.parseColor("#646464"));
    }

    @Override
    protected void onResume() {
        // Marks that the home screen is not in front while this activity is resumed.
        SpTools.putBoolean(stopActivity.this, "isHome", false);
        // Analytics resume call, paired with the onPause call below.
        MobclickAgent.onResume(this);// 友盟
        super.onResume();
    }

    /**
     * @param keyCode 键盘点击触发器
     * @param event   点击事件
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Releasing the back key closes the screen with the same animation as the
                // on-screen back button.
                finish();
                overridePendingTransition(R.anim.push_fix_out, R.anim.push_left_out);
                break;
            default:
                break;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        // Balances the registration made in initTranfer during onCreate.
        unregisterReceiver(mTranferConfirmBroadcastReceiver);
        super.onDestroy();
    }

    /**
     * Handles the two transfer broadcasts registered in initTranfer.
     */
    public class TranferConfirmBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The "result" extra is JSON parsed with fastjson into PushTransferResult. A
            // confirmResult of "1" clears SESSIONIDchange and closes this screen; any other value
            // only clears it.
            if (intent.getAction().equals("pushTranferConfirmResult")) {
                String result = intent.getStringExtra("result");
                PushTransferResult push = JSON.parseObject(result, PushTransferResult.class);
                TransferResultContent pushResult = push.getContent();
                if (pushResult.getConfirmResult().equals("1")) {
                    SpTools.putString(context, "SESSIONIDchange", "");
                    finish();

                } else {
                    SpTools.putString(context, "SESSIONIDchange", "");
                }
            } else if (intent.getAction().equals("pushInitiateTransferRequert")) {
                // The red-dot marker is shown even when the broadcast carries no payload.
                ll_transfer_message.setVisibility(View.VISIBLE);
                String result = intent.getStringExtra("result");
                if (result != null) {
                    PushTransfer da = JSON.parseObject(result, PushTransfer.class);
                    TransferContent content = da.getContent();
                    // Deduplicates by session id: the ids of stored transfers are collected, and
                    // the raw JSON is inserted only for a new session. For example, stored
                    // sessions "A" and "B" with an incoming "B" insert nothing.
                    ArrayList<TransferBean> tb = us.queryTransferBean();
                    ArrayList<String> as = new ArrayList<>();

                    for (TransferBean ta : tb) {
                        as.add(ta.getSessionId());
                    }

                    if (!as.contains(content.getSessionId())) {
                        us.insertTranfer(content.getSessionId(), result);
                    }
                }
            }
        }

    }
}
