/*
 * Shows the detail of one processed leave message, chosen by the "msgId" intent extra. onCreate
 * builds the views, posts a detail request that carries credentials from SpTools, and registers a
 * broadcast receiver. A good reply fills the fields and is saved in the UserDao cache under the
 * message id. When the request fails, the saved JSON for that id is shown instead, or the error
 * page if nothing is saved. A received transfer push shows a bar, and tapping it opens
 * TransferMessageActivity.
 */
package com.norvevik.customer.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.norvevik.customer.R;
import com.norvevik.customer.bean.MessageDetail;
import com.norvevik.customer.bean.MessagesDetails;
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

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Handles its own back and transfer-bar clicks. It moves between three layouts: rl_loading while
 * waiting, sv_detail for data and rl_error on failure.
 */
public class MessageProcesseddetail extends AppCompatActivity implements View.OnClickListener {

    private TextView tv_back_message;
    private TextView tv_ok_message;
    //loading页
    private RelativeLayout rl_loading;
    //加载错误页面
    private RelativeLayout rl_error;
    private ImageView iv_loading;

    private Animation animation;
    //状态
    private TextView tv_handleState_message;
    //留言时间
    private TextView tv_createTime_message;
    //姓名
    private TextView tv_callername_message;
    //住址
    private TextView tv_address_message;
    //电话
    private TextView tv_telephone_message;
    //邮箱
    private TextView tv_email_message;
    //手机
    private TextView tv_phone_message;
    //留言内容
    private EditText et_content_message;
    //备注
    private EditText et_remark_message;
    //客服id
    private TextView tv_userid_detail;
    //处理时间
    private TextView tv_process_message;
    private ScrollView sv_detail;
    /**
     * Key for both the server request and the local cache rows. It is null if the launching intent
     * did not set the extra.
     */
    private String msgId;
    private UserDao userdao;
    /**
     * Message ids collected from the cache on each response, used only for the contains checks
     * below.
     */
    private ArrayList<String> my;
    private ArrayList<MessageDetail> md;
    /**
     * SDK level as an int. It gates the custom exit animation in onClick and onKeyUp.
     */
    private int version;
    private View view;
    private ChatBroadcastReceiver mChatBroadcastReceiver;
    private LinearLayout ll_transfer_message;
    private TextView tv_error;
    /**
     * Holds the cached row whose id matches msgId during the offline fallback. It stays set from
     * earlier calls.
     */
    private MessageDetail mt;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters: initview must set msgId and userdao before initdata sends the request
        // and before the callbacks use the cache.
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        /**
         * 初始化沉浸式
         */
        SystemBarTintManager tintManager = new SystemBarTintManager(this);
        // enable status bar tint 开启一个沉浸式
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setTintColor(Color.parseColor("#227ae5"));
        initview();
        initdata();
        initService();
    }

    /**
     * Posts the detail request. The success callback renders the reply and refreshes the cache.
     * The error callback renders from the cache. The retry button calls this again.
     */
    private void initdata() {
        Map<String, String> map = new HashMap<String, String>();
        // Missing preferences are sent as empty strings; nothing here checks them before sending.
        map.put("companyCode", SpTools.getString(getApplicationContext(), "companyCode", ""));
        map.put("token", SpTools.getString(getApplicationContext(), "token", ""));
        map.put("userId", SpTools.getString(getApplicationContext(), "userid", ""));
        map.put("msgId", msgId);
        String url = "https://service.example/scsa/core/app.queryLeaveMessageDetail.do";
        VolleyContent.requestStringByPost(url, map, new VolleyContent.ResponseSuccessListener<String>() {
            @Override
            public void onResponse(final String jsonString) {
                //解析json
                MessagesDetails jsonObject = JSON.parseObject(jsonString, MessagesDetails
                        .class);
                //判断是否返回正确,如果正确取出，则显示到界面上
                if (jsonObject.getResult() == 1) {
                    //已处理

                    tv_handleState_message.setText("已处理");

                    // Both timestamps arrive as strings of epoch milliseconds.
                    // SimpleDateFormat.format accepts the parsed long as a Number and prints it in
                    // the device time zone. For example, "60000" in a UTC zone prints 1970-01-01
                    // 00:01:00.
                    SimpleDateFormat formatter = new
                            SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

                    //留言时间
                    long lcc = Long.parseLong(jsonObject.getLeaveMeassage().getCreateTime());
                    // Long.parseLong throws NumberFormatException if the time string is null or
                    // not numeric, so a reply without a create time stops here.
                    String dateString = formatter.format(lcc);
                    tv_createTime_message.setText(dateString);
                    //姓名
                    tv_callername_message.setText(jsonObject.getLeaveMeassage().getName());
                    //地址
                    tv_address_message.setText(jsonObject.getLeaveMeassage().getAddress());
                    //电话
                    tv_telephone_message.setText(jsonObject.getLeaveMeassage().getTelephone());
                    //邮箱
                    tv_email_message.setText(jsonObject.getLeaveMeassage().getEmail());
                    //手机
                    tv_phone_message.setText(jsonObject.getLeaveMeassage().getPhone());
                    //留言内容
                    et_content_message.setText(jsonObject.getLeaveMeassage().getContent());
                    //处理备注
                    et_remark_message.setText(jsonObject.getLeaveMeassage().getRemark());
                    //客服ID
                    tv_userid_detail.setText(jsonObject.getLeaveMeassage().getUserName());
                    //处理时间
                    SimpleDateFormat sf = new
                            SimpleDateFormat("yyyy-MM-dd HH:mm");
                    // The handle time is printed without seconds, unlike the create time above.
                    long cc = Long.parseLong(jsonObject.getLeaveMeassage().getHandleTime());
                    String HandleTime = sf.format(cc);
                    tv_process_message.setText(HandleTime);
                    // The data view is shown only after every field is set.
                    rl_error.setVisibility(View.GONE);
                    rl_loading.setVisibility(View.GONE);
                    sv_detail.setVisibility(View.VISIBLE);
                    // Refreshes the cache: any row with this msgId is deleted, and then the raw
                    // reply is stored with the current time. Both branches insert, so at most one
                    // row per id comes from this path.
                    md = userdao.queryMessagedetails();
                    if(md.size()!=0) {
                        my = new ArrayList<String>();
                        for (MessageDetail ml : md) {
                            my.add(ml.getMsgid());
                        }
                        // contains uses String.equals, so a null msgId matches only a row whose id
                        // is null.
                        if (my.contains(msgId)) {
                            userdao.deleteMessagedetails(msgId);
                        }
                        userdao.insertMessagedetails(msgId, jsonString, "" + System.currentTimeMillis());
                    }else {
                        userdao.insertMessagedetails(msgId,jsonString,""+System.currentTimeMillis());
                    }
                    //如果是token过期，重新登陆
                } else if(jsonObject.getResult() == 0 && jsonObject.getErrorCode().equals("00007")){
                    // A result of 0 with error code "00007" opens the modal re-login dialog. The
                    // loading layout stays visible behind it.
                    inserting();
                } else {
                    // Any other result, including 0 with a different code, shows the error page.
                    // Its retry label calls initdata again.
                    rl_loading.setVisibility(View.GONE);
                    sv_detail.setVisibility(View.GONE);
                    rl_error.setVisibility(View.VISIBLE);
                }
            }
        }, new VolleyContent.ResponseErrorListener() {
            @Override
            public void onErrorResponse(VolleyContent.VolleyException exception) {
                // Offline fallback. It looks for a cached reply under msgId and renders it exactly
                // as the success path does, with a toast to warn that the data may be stale.
                md = userdao.queryMessagedetails();
                if (md.size() != 0) {
                    my = new ArrayList<String>();
                    for (MessageDetail ml : md) {
                        // getMsgid() is called on each row, so a row with a null id throws here.
                        // If ids repeat, the last matching row wins.
                        if(ml.getMsgid().equals(msgId)){
                            mt=ml;
                        }
                        my.add(ml.getMsgid());
                    }
                    // mt is used only when the id is found, so the match above has set it during
                    // this call.
                    if(my.contains(msgId)){
                        Toast.makeText(getApplicationContext(), "网络异常，请稍后尝试！",Toast.LENGTH_SHORT).show();
                        String jsonString = mt.getStringjson();
                        MessagesDetails jsonObject = JSON.parseObject(jsonString, MessagesDetails
                                .class);
                        //已处理

                        tv_handleState_message.setText("已处理");

                        SimpleDateFormat formatter = new
                                SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        //留言时间
                        long lcc = Long.parseLong(jsonObject.getLeaveMeassage().getCreateTime());
                        String dateString = formatter.format(lcc);
                        tv_createTime_message.setText(dateString);
                        //姓名
                        tv_callername_message.setText(jsonObject.getLeaveMeassage().getName());
                        //住址
                        tv_address_message.setText(jsonObject.getLeaveMeassage().getAddress());
                        //电话
                        tv_telephone_message.setText(jsonObject.getLeaveMeassage().getTelephone());
                        //邮箱
                        tv_email_message.setText(jsonObject.getLeaveMeassage().getEmail());
                        //手机
                        tv_phone_message.setText(jsonObject.getLeaveMeassage().getPhone());
                        //留言内容
                        et_content_message.setText(jsonObject.getLeaveMeassage().getContent());
                        //备注
                        et_remark_message.setText(jsonObject.getLeaveMeassage().getRemark());

                        //客服ID
                        tv_userid_detail.setText(jsonObject.getLeaveMeassage().getUserName());
                        //处理时间
                        SimpleDateFormat sf = new
                                SimpleDateFormat("yyyy-MM-dd HH:mm");
                        // Same parsing as the live reply: the stored JSON is the exact string that
                        // the success branch saved.
                        long cc = Long.parseLong(jsonObject.getLeaveMeassage().getHandleTime());
                        String HandleTime = sf.format(cc);
                        tv_process_message.setText(HandleTime);
                        rl_error.setVisibility(View.GONE);
                        rl_loading.setVisibility(View.GONE);
                        sv_detail.setVisibility(View.VISIBLE);
                    }else{
                        rl_loading.setVisibility(View.GONE);
                        sv_detail.setVisibility(View.GONE);
                        rl_error.setVisibility(View.VISIBLE);
                    }
                } else {
                    //数据为空
                    rl_error.setVisibility(View.VISIBLE);
                    // No cached rows at all: show the error page.
                    rl_loading.setVisibility(View.GONE);
                    sv_detail.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Reads the intent and builds the DAO before inflating the layout, then binds every view that
     * the callbacks and onClick use.
     */
    private void initview() {
        Intent intent = getIntent();
        userdao = new UserDao(this);
        msgId = intent.getStringExtra("msgId");
        // Build.VERSION.SDK is a numeric string, so Integer.valueOf turns it into the API level.
        version = Integer.valueOf(Build.VERSION.SDK);
        setContentView(R.layout.activity_message_alreadydetail);
        rl_loading = (RelativeLayout) findViewById(R.id.rl_loading);
        iv_loading = (ImageView) findViewById(R.id.iv_loading);

        // Spins the loading icon at constant speed. LinearInterpolator removes the default easing
        // at the start and end of each turn.
        animation = AnimationUtils.loadAnimation(this, R.anim.cirle);
        LinearInterpolator lin = new LinearInterpolator();
        animation.setInterpolator(lin);
        iv_loading.startAnimation(animation);
        //用户信息主布局
        sv_detail = (ScrollView) findViewById(R.id.sv_detail);
        tv_error = (TextView) findViewById(R.id.tv_again);
        tv_error.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // rl_error is assigned a few lines below. That is fine because this listener reads
                // the field only when clicked, after initview has finished.
                rl_error.setVisibility(View.GONE);
                rl_loading.setVisibility(View.VISIBLE);
                initdata();
            }
        });

        //加载错误页面
        rl_error = (RelativeLayout) findViewById(R.id.rl_error);

        tv_back_message = (TextView) findViewById(R.id.tv_back_message);
        tv_back_message.setOnClickListener(this);
        tv_ok_message = (TextView) findViewById(R.id.tv_ok_message);
        tv_ok_message.setOnClickListener(this);
        tv_handleState_message = (TextView) findViewById(R.id.tv_handleState_message);
        tv_createTime_message = (TextView) findViewById(R.id.tv_createTime_message);
        tv_callername_message = (TextView) findViewById(R.id.tv_callername_message);
        tv_address_message = (TextView) findViewById(R.id.tv_address_message);
        tv_telephone_message = (TextView) findViewById(R.id.tv_telephone_message);
        tv_email_message = (TextView) findViewById(R.id.tv_email_message);
        tv_phone_message = (TextView) findViewById(R.id.tv_phone_message);
        et_content_message = (EditText) findViewById(R.id.et_content_message);
        et_remark_message = (EditText) findViewById(R.id.et_remark_message);
        tv_userid_detail = (TextView) findViewById(R.id.tv_userid_detail);
        tv_process_message = (TextView) findViewById(R.id.tv_process_message);
        ll_transfer_message = (LinearLayout) findViewById(R.id.ll_transfer_message);

        // Starts hidden or shown by layout state. The receiver makes it visible when a transfer
        // push arrives.
        ll_transfer_message.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            //返回
            case R.id.tv_back_message:
                finish();
                // The custom exit animation runs only on API levels above 5. It must follow
                // finish() so that it overrides the default transition.
                if (version > 5) {
                    overridePendingTransition(R.anim.push_fix_out, R.anim.push_left_out);
                }
                break;
            case R.id.ll_transfer_message:
                // The bar is hidden before and inside setTransferMessage, so one push gives one
                // tap.
                ll_transfer_message.setVisibility(View.GONE);
                setTransferMessage();
                break;

        }
    }
    /**
     * 转接到消息页面
     */
    private void setTransferMessage() {
        ll_transfer_message.setVisibility(View.GONE);
        Intent intent = new Intent(getApplicationContext(), TransferMessageActivity.class);
        startActivity(intent);
    }

    /**
     * 监听返回键
     *
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Back is handled on key-up. The event still goes to super.onKeyUp, whose result is
        // returned.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                finish();
                if (version > 5) {
                    overridePendingTransition(R.anim.push_fix_out, R.anim.push_left_out);
                }
                break;
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Shows a dialog that cannot be cancelled. Its only button returns to MainActivity, closes
     * this screen and sets the "voluntarily" preference to false.
     */
    private void inserting() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialog);
        final AlertDialog mAlertbt_stDialog = builder.create();
        LayoutInflater infla = LayoutInflater.from(this);
        // This inflated copy has the click listener, and it becomes the window content only in the
        // last step, after show().
        view = infla.inflate(R.layout.dialog_insert, null);
        //ok
        Button bt_stok = (Button) view.findViewById(R.id.bt_stok);
        bt_stok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent1 = new Intent(getApplicationContext(), MainActivity.class);
                startActivity(intent1);
                finish();
                mAlertbt_stDialog.dismiss();
                SpTools.putBoolean(getApplicationContext(),"voluntarily",false);
            }
        });
        // A second, separate inflation is given to the dialog before it is shown. It is replaced
        // by view after show().
        mAlertbt_stDialog.setView(getLayoutInflater().inflate(R.layout.dialog_insert, null));
        mAlertbt_stDialog.setCancelable(false);
        mAlertbt_stDialog.show();
        // setContentView must come after show(), because the dialog builds its own content while
        // showing. Calling it earlier would leave the listener-free copy on screen.
        mAlertbt_stDialog.getWindow().setContentView(view);
    }

    /**
     * Listens for transfer pushes while the activity exists; onDestroy removes the receiver again.
     */
    private void initService() {
        mChatBroadcastReceiver = new ChatBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("pushInitiateTransferRequert");
        // Only senders that hold MyConstants.BROADCASTPERMISSION can reach this receiver. Priority
        // 5 orders it among other receivers of an ordered broadcast.
        intentFilter.setPriority(5);
        this.registerReceiver(mChatBroadcastReceiver, intentFilter, MyConstants.BROADCASTPERMISSION, null);
    }

    /**
     * 监听推送消息
     */
    public class ChatBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, Intent intent) {

            // equals is called on getAction(), so an intent without an action throws here.
            if (intent.getAction().equals("pushInitiateTransferRequert")) {
                //显示转接消息
                ll_transfer_message.setVisibility(View.VISIBLE);
                String result = intent.getStringExtra("result");
                // The bar is shown even when there is no payload. Only a non-null payload is
                // parsed and stored.
                if (result != null) {
                    PushTransfer da = JSON.parseObject(result, PushTransfer.class);
                    TransferContent content = da.getContent();
                    ArrayList<TransferBean> tb = userdao.queryTransferBean();
                    ArrayList<String> as = new ArrayList<String>();
                    for (TransferBean ta : tb) {
                        as.add(ta.getSessionId());
                    }
                    // Stores each session once: a push whose sessionId is already cached is not
                    // inserted again.
                    if (!as.contains(content.getSessionId())) {
                        userdao.insertTranfer(content.getSessionId(), result);
                    }

                }
            } else if (intent.getAction().equals("pushTranferConfirmResult")) {
                // The confirm payload is parsed without a null check. Its confirmResult "1" means
                // success, and any other value gives the failure toast.
                String result = intent.getStringExtra("result");
                PushTransferResult push = JSON.parseObject(result, PushTransferResult.class);
                TransferResultContent pushResult = push.getContent();
                String name = pushResult.getTargetNickName();
                if (pushResult.getConfirmResult().equals("1")) {
                    Toast.makeText(getApplicationContext(), "转接至客服" + name + "已经转接成功！", Toast
                            .LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getApplicationContext(), "转接至客服" + name + "已经转接失败！", Toast
                            .LENGTH_SHORT).show();
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Pairs with registerReceiver in initService, so the receiver does not outlive this
        // activity.
        unregisterReceiver(mChatBroadcastReceiver);
        super.onDestroy();
    }

    /**
     * 友盟统计
     */
    @Override
    protected void onResume() {
        // Clears the "isHome" flag each time this screen comes to the front.
        SpTools.putBoolean(this,"isHome",false);
        MobclickAgent.onResume(this);
        super.onResume();
    }

    /**
     * 友盟统计
     */
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
