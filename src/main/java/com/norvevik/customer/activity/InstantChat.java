/*
 * Hosts the main customer-service screen, where a bottom bar of three tabs swaps guest, message
 * and settings fragments in one container while the activity keeps the chat socket and server
 * session alive. On creation it starts the ChatIntentServer service and builds a pushUserInfo
 * login packet from the stored company code, user id and token, then sends it. It also starts two
 * self-rescheduling handler loops: an HTTP heartbeat every 10 seconds and a socket re-login every
 * 600 seconds. The shared flags isSocket and isHeart tie heartbeat results to those reconnects.
 * Two broadcast receivers react to pushed events: Home-key state, unread counts, new sessions
 * (notification, sound, vibration) and agent transfers.
 */
package com.norvevik.customer.activity;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.Vibrator;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.NotificationCompat;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.norvevik.customer.R;
import com.norvevik.customer.bean.MessageNumber;
import com.norvevik.customer.bean.MessageNumbers;
import com.norvevik.customer.bean.Return_State;
import com.norvevik.customer.bean.TransferBean;
import com.norvevik.customer.bean.accepted.ChatDtos;
import com.norvevik.customer.bean.accepted.Heartbeat;
import com.norvevik.customer.bean.accepted.PushSession;
import com.norvevik.customer.bean.accepted.PushTransfer;
import com.norvevik.customer.bean.accepted.PushTransferResult;
import com.norvevik.customer.bean.accepted.TransferContent;
import com.norvevik.customer.bean.accepted.TransferResultContent;
import com.norvevik.customer.config.MyConstants;
import com.norvevik.customer.config.URLConstants;
import com.norvevik.customer.dao.UserDao;
import com.norvevik.customer.fragment.guestfragment.GuestFragment;
import com.norvevik.customer.fragment.messagefragment.MessageFragment;
import com.norvevik.customer.fragment.settingsfragment.SettingsFragment;
import com.norvevik.customer.utils.SpTools;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.norvevik.customer.utils.net.ChatIntentServer;
import com.norvevik.customer.utils.net.VolleyContent;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 即時聊天.主页
 */
public class InstantChat extends FragmentActivity implements View.OnClickListener {

    /**
     * Built once in initNotify and reused, so each notification keeps the icon, priority and
     * vibrate defaults set there.
     */
    private NotificationCompat.Builder mBuilder;
    private NotificationManager mNotificationManager;

    private FragmentManager mFragmentManager;
    private LinearLayout mLinearLayoutGuest;
    private ImageView mImageGuest;
    private TextView mTextGuest;
    private LinearLayout mLinearLayoutMessage;
    private ImageView mImageMessage;
    private TextView mTextMessage;
    private LinearLayout mLinearLayoutSetting;
    private ImageView mImageSetting;
    private TextView mTextSetting;
    /**
     * Re-login dialog created by inserting; its OK button is handled in onClick, which dismisses
     * it through this field.
     */
    private AlertDialog mAlertbt_stDialog;
    private GuestFragment mGuestFragment;
    private MessageFragment mMessageFragment;
    private SettingsFragment mSettingsFragment;
    private CustomerBroadcastReceiver customerBroadcastReceiver;
    private TransferBroadcastReceiver mTransferBroadcastReceiver;
    /**
     * Service intent kept so the same service can be stopped on a double back press and in
     * onDestroy.
     */
    private Intent intent;
    /**
     * True once the login packet has been sent or a heartbeat returned result "1"; cleared when a
     * heartbeat request fails. Only while it is true does initSocket reconnect and resend the
     * login packet.
     */
    private boolean isSocket = false;
    /**
     * Login packet built by initData and resent unchanged on every reconnect.
     */
    private JSONObject json;
    /**
     * Tab indices passed to setTabSelection; a value outside 0 to 2 only clears and hides without
     * showing any fragment.
     */
    private static final int ONE_FRAGMENRT = 0;
    private static final int TWO_FRAGMENRT = 1;
    private static final int THREE_FRAGMENRT = 2;

    private TextView tv_message_number;

    private View view;
    private PowerManager.WakeLock wakeLock;
    /**
     * Fixed id, so each new notification replaces the previous one instead of stacking.
     */
    private int notifyId = 100;
    private UserDao userDao;

    /**
     * Set when a heartbeat request fails; the next heartbeat with result "1" clears it and
     * schedules a single reconnect.
     */
    private boolean isHeart = false;
    /**
     * Each case queues its own next message before doing the work, so both loops run until
     * onDestroy removes all messages. Timeline from onCreate: heartbeats at 1 s, 11 s, 21 s and so
     * on; socket re-login at 180 s, 780 s, 1380 s and so on.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    Message message = handler.obtainMessage(1);
                    handler.sendMessageDelayed(message, 1000 * 10);
                    initPost();
                    break;
                case 2:
                    Message messageSocket = handler.obtainMessage(2);
                    handler.sendMessageDelayed(messageSocket, 1000 * 600);
                    initSocket();
                    break;

            }
            super.handleMessage(msg);
        }
    };

    /**
     * Periodic re-login: reconnects to the configured host and port and resends the login packet,
     * but only while isSocket is true. Any exception is caught here, so the handler loop keeps
     * running.
     */
    private void initSocket() {

        try {
            if (isSocket) {
                ChatIntentServer.connectServer(URLConstants.HOST, URLConstants.PORT);
                ChatIntentServer.senMsg(json.toString());
            }
        } catch (Exception e) {
            new Exception("00400");
        }

    }

    /**
     * Vibrator and sound pool are created in initVibrator and used by CustomerBroadcastReceiver
     * for new-session alerts.
     */
    private Vibrator vibrator;
    private SoundPool soundPool;
    /**
     * Banner shown when a transfer request arrives and hidden when tapped or when onResume sees
     * the "istransfer" flag.
     */
    private LinearLayout ll_transfer_message;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters. initWidow creates the notification manager, the database helper and
        // the service before initData sends the login packet. initViews must run before anything
        // touches the badge or tab views. The fragment manager must be set before setTabSelection.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_instant_chat);
        isHome = false;

        initWidow();
        initViews();
//        初始化消息条数显示
        initShowmessagenumber();
        initData();
        initReceiver();
        initMessageService();
        initNotify();
        mFragmentManager = getSupportFragmentManager();
        setTabSelection(ONE_FRAGMENRT);
        Message message = handler.obtainMessage(1);
        handler.sendMessageDelayed(message, 1000);
        Message messageSocket = handler.obtainMessage(2);
        handler.sendMessageDelayed(messageSocket, 1000 * 60 * 3);

        initVibrator();

    }

    /**
     * Tints the translucent status bar, then obtains the notification manager and database helper
     * and starts the socket service.
     */
    private void initWidow() {

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        SystemBarTintManager tintManager = new SystemBarTintManager(this);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setTintColor(Color.parseColor("#227ae5"));
        mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        userDao = new UserDao(getApplicationContext());
        intent = new Intent(this, ChatIntentServer.class);
        startService(intent);// 开启连接socket的服务
    }

    /**
     * The default content intent wraps an empty Intent, so a notification posted before a session
     * id is known opens nothing specific.
     */
    private void initNotify() {
        mBuilder = new NotificationCompat.Builder(this);
        mBuilder.setContentIntent(getDefalutIntent(PendingIntent.FLAG_UPDATE_CURRENT))
                .setPriority(Notification.PRIORITY_DEFAULT).setAutoCancel(true)
                .setDefaults(Notification.DEFAULT_VIBRATE)
                .setSmallIcon(R.mipmap.ic_launcher);
    }

    /**
     * 通知跳转
     */
    private String sessionId;

    /**
     * Posts only when a session id has been received; with an empty id the title and text are set
     * on the builder but nothing is shown. The "NotificationJump" preference is set to true and
     * the session id travels in the "postUserinfo" extra.
     */
    public void showIntentActivityNotify(String name, String count) {
        mBuilder.setAutoCancel(true).setContentTitle(name).setContentText(count);
        Intent resultIntent = new Intent(this, ChatActivity.class);
        if (!TextUtils.isEmpty(sessionId)) {
            SpTools.putBoolean(this, "NotificationJump", true);
            resultIntent.putExtra("postUserinfo", sessionId);
            // Single-top lets an existing ChatActivity at the top of the stack receive the intent
            // through onNewIntent instead of stacking a new instance.
            resultIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP); // 关键的一步，设置启动模式
            // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and overwrites its
            // extras, so tapping always opens the most recent session id.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, resultIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            mBuilder.setContentIntent(pendingIntent);
            mNotificationManager.notify(notifyId, mBuilder.build());
        }
    }

    /**
     * 清除通知
     *
     * @param notifyId
     */
    public void clearNotify(int notifyId) {
        // Cancels by id; this screen always passes notifyId, so only its single chat notification
        // is removed.
        mNotificationManager.cancel(notifyId);
    }

    /**
     * 生成一个空的PendingIntent，作为通知默认的点击意图
     *
     * @param flags PendingIntent的标志
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public PendingIntent getDefalutIntent(int flags) {
        // Request code 1 keeps this empty default intent separate from the chat PendingIntent
        // (code 0), so neither overwrites the other's extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 1, new Intent(), flags);
        return pendingIntent;
    }

    /**
     * Registers the transfer receiver for the request and confirm-result actions. The permission
     * argument limits delivery to senders holding MyConstants.BROADCASTPERMISSION. Priority 5
     * ranks it above CustomerBroadcastReceiver (4), which matters only for ordered broadcasts.
     */
    private void initReceiver() {

        mTransferBroadcastReceiver = new TransferBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("pushInitiateTransferRequert");
        intentFilter.addAction("pushTranferConfirmResult");
        // 定义广播接收优先级
        intentFilter.setPriority(5);
        registerReceiver(mTransferBroadcastReceiver, intentFilter, MyConstants.BROADCASTPERMISSION, null);


    }

    /**
     * 连接socket
     */
    private void initService() {
        // Sends the login packet through the service and marks the socket as logged in, which
        // enables the periodic re-login in initSocket.
        mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (json != null) {

            ChatIntentServer.senMsg(json.toString());
            isSocket = true;
        }
    }

    /**
     * 数据初始化
     */
    private void initData() {
        // Shape: {"methodName":"pushUserInfo","content":{"companyCode","userId","token"}}. Missing
        // preferences become empty strings, and a JSONException is only printed, leaving a partial
        // packet.
        json = new JSONObject();
        JSONObject contentJson = new JSONObject();
        try {
            contentJson.put("companyCode", SpTools.getString(this, "companyCode", ""));
            contentJson.put("userId", SpTools.getString(this, "userid", ""));
            contentJson.put("token", SpTools.getString(this, "token", ""));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            json.put("methodName", "pushUserInfo");
            json.put("content", contentJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        initService();
    }

    /**
     * 控件初始化
     */
    private void initViews() {


        // Looks up the badge, transfer banner and the three tab layouts, icons and labels, and
        // routes clicks on the layouts and banner to onClick.
        ll_transfer_message = (LinearLayout) findViewById(R.id.ll_transfer_message);
        tv_message_number = (TextView) findViewById(R.id.tv_message_number);
        mLinearLayoutGuest = (LinearLayout) findViewById(R.id.ll_ic_guest);
        mLinearLayoutMessage = (LinearLayout) findViewById(R.id.ll_ic_message);
        mLinearLayoutSetting = (LinearLayout) findViewById(R.id.ll_ic_settings);

        mLinearLayoutGuest.setOnClickListener(this);
        mLinearLayoutMessage.setOnClickListener(this);
        mLinearLayoutSetting.setOnClickListener(this);
        ll_transfer_message.setOnClickListener(this);

        mImageGuest = (ImageView) findViewById(R.id.img_ic_guest);
        mImageMessage = (ImageView) findViewById(R.id.img_ic_message);
        mImageSetting = (ImageView) findViewById(R.id.img_ic_settings);

        mTextGuest = (TextView) findViewById(R.id.tx_ic_guest);
        mTextMessage = (TextView) findViewById(R.id.tx_ic_message);
        mTextSetting = (TextView) findViewById(R.id.tx_ic_settings);
    }

    @Override
    public void onClick(View v) {
        // Each tab click also re-queries the unread count from the server, so the badge refreshes
        // on every switch.
        switch (v.getId()) {
            case R.id.ll_ic_guest: // 来宾
                setTabSelection(ONE_FRAGMENRT);
                initShowmessagenumber();
                break;
            case R.id.ll_ic_message: // 消息
                setTabSelection(TWO_FRAGMENRT);
                initShowmessagenumber();
                break;
            case R.id.ll_ic_settings: // 设置
                setTabSelection(THREE_FRAGMENRT);
                initShowmessagenumber();
                break;
            // OK button of the re-login dialog: stores the "logout" flag, returns to MainActivity
            // and finishes this screen.
            case R.id.bt_stok: // 确定
                SpTools.putBoolean(getApplicationContext(), "logout", true);
                mAlertbt_stDialog.dismiss();
                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                startActivity(intent);
                finish();
                break;
            case R.id.ll_transfer_message:
                ll_transfer_message.setVisibility(View.GONE);
                setTransferMessage();
                break;

            default:
                break;
        }
    }

    private void setTransferMessage() {
        ll_transfer_message.setVisibility(View.GONE);
        Intent intent = new Intent(this, TransferMessageActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.push_left_in,
                R.anim.push_fix_out);
    }

    /**
     * 一个按钮选中，另一个分别取消选中的逻辑
     *
     * @param index 要选中的按钮角标
     */
    private void setTabSelection(int index) {
        // 清空状态
        clearTabSelection();
        // Every switch clears tab styling and hides all fragments, then adds the chosen fragment
        // the first time or shows it later. The chosen tab is disabled so a repeated click does
        // nothing until another tab is picked.
        FragmentTransaction transaction = mFragmentManager.beginTransaction();
        hideFragments(transaction);
        switch (index) {
            case ONE_FRAGMENRT:
                if (mGuestFragment == null) {
                    mGuestFragment = new GuestFragment();
                    transaction.add(R.id.ll_ic, mGuestFragment);
                } else {
                    transaction.show(mGuestFragment);
                }
                // Leaving for the guest or settings tab removes and nulls the message fragment, so
                // the message tab always gets a fresh MessageFragment, while guest and settings
                // are only hidden and keep their state.
                if (mMessageFragment != null) {
                    transaction.remove(mMessageFragment);
                    mMessageFragment = null;
                }
                mImageGuest.setImageResource(R.mipmap.guest_list_select);
                mTextGuest.setTextColor(getResColor(R.color.pl_head));
                mLinearLayoutGuest.setEnabled(false);
                mLinearLayoutMessage.setEnabled(true);
                mLinearLayoutSetting.setEnabled(true);
                break;
            case TWO_FRAGMENRT:
                if (mMessageFragment == null) {
                    mMessageFragment = new MessageFragment();
                    transaction.add(R.id.ll_ic, mMessageFragment);
                } else {
                    transaction.show(mMessageFragment);
                }
                mImageMessage.setImageResource(R.mipmap.guest_message_select);
                mTextMessage.setTextColor(getResColor(R.color.pl_head));
                mLinearLayoutMessage.setEnabled(false);
                mLinearLayoutGuest.setEnabled(true);
                mLinearLayoutSetting.setEnabled(true);
                break;
            case THREE_FRAGMENRT:
                if (mSettingsFragment == null) {
                    mSettingsFragment = new SettingsFragment();
                    transaction.add(R.id.ll_ic, mSettingsFragment);
                } else {
                    transaction.show(mSettingsFragment);
                }
                if (mMessageFragment != null) {
                    transaction.remove(mMessageFragment);
                    mMessageFragment = null;
                }
                mImageSetting.setImageResource(R.mipmap.guest_settings_select);
                mTextSetting.setTextColor(getResColor(R.color.pl_head));
                mLinearLayoutSetting.setEnabled(false);
                mLinearLayoutGuest.setEnabled(true);
                mLinearLayoutMessage.setEnabled(true);
                break;
            default:
                break;
        }
        // All hide, add, show and remove steps apply together in this single commit.
        transaction.commit();
    }

    /**
     * 隐藏Fragment
     *
     * @param transaction 用于对Fragment执行操作的事务
     */
    private void hideFragments(FragmentTransaction transaction) {
        // Null checks cover fragments not yet created because their tab was never selected.
        if (mGuestFragment != null) {
            transaction.hide(mGuestFragment);
        }
        if (mMessageFragment != null) {
            transaction.hide(mMessageFragment);
        }
        if (mSettingsFragment != null) {
            transaction.hide(mSettingsFragment);
        }
    }

    /**
     * 清除掉所有的选中状态。
     */
    private void clearTabSelection() {
        // Resets every icon to its normal image and every label to gray before setTabSelection
        // highlights one tab.
        mImageGuest.setImageResource(R.mipmap.guest_list_normal);
        mImageSetting.setImageResource(R.mipmap.guest_settings_normal);
        mImageMessage.setImageResource(R.mipmap.guest_message_normal);
        mTextGuest.setTextColor(getResColor(R.color.color_gray));
        mTextMessage.setTextColor(getResColor(R.color.color_gray));
        mTextSetting.setTextColor(getResColor(R.color.color_gray));
    }

    private int getResColor(int id) {
        return this.getResources().getColor(id);
    }

    /**
     * Time of the last back press that showed the toast. It starts at 0, so the first press is
     * always more than 2000 ms later and only warns.
     */
    private long firstTime = 0;
    private boolean isHome = false;

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Example: a press at 10,000 ms shows the toast and stores 10,000. A press at 11,500 (gap
        // 1,500) stops the service and logs out. A press at 12,500 instead (gap 2,500) would warn
        // again. Returning true consumes the key, so the default back handling never finishes the
        // activity.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // 用户退出处理
                long secondTime = System.currentTimeMillis();
                if (secondTime - firstTime > 2000) { // 如果两次按键时间间隔大于2秒，则不退出
                    Toast.makeText(this, R.string.about_leave, Toast.LENGTH_SHORT).show();
                    firstTime = secondTime;// 更新firstTime
                    return true;
                } else { // 两次按键小于2秒时，退出应用
                    stopService(intent);
                    initout();
                }
                return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    private void initVibrator() {
        // Up to 10 streams on the system audio stream; soundMap maps key 1 to the sound id
        // returned by load, which the session alert plays.
        soundPool = new SoundPool(10, AudioManager.STREAM_SYSTEM, 5);
        soundMap.put(1, soundPool.load(this, R.raw.sound1, 1));
        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
    }

    private HashMap<Integer, Integer> soundMap = new HashMap<Integer, Integer>();


    /**
     * 广播接受者管理消息的接收
     */
    public class CustomerBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String SYSTEM_REASON = "reason";
            String SYSTEM_HOME_KEY = "homekey";
            String SYSTEM_HOME_KEY_LONG = "recentapps";
            // The "reason" extra tells apart the Home key, which marks the app as backgrounded in
            // both the field and preferences, and the recent-apps key, which clears only the
            // field. onResume resets both.
            if (intent.getAction().equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {

                String reason = intent.getStringExtra(SYSTEM_REASON);

                if (TextUtils.equals(reason, SYSTEM_HOME_KEY)) {
                    // 表示按了home键,程序到了后台
                    isHome = true;

                    SpTools.putBoolean(InstantChat.this, "isHome", true);

                } else if (TextUtils.equals(reason, SYSTEM_HOME_KEY_LONG)) {
                    isHome = false;
                }
            } else if (intent.getAction().equals("pushLeaveMessageUnHandleAmount")) {

                // The pushed amount drives the badge: a nonzero count is shown as text and zero
                // hides the badge.
                String result = intent.getStringExtra("result");
                MessageNumbers messageNumbers = JSON.parseObject(result, MessageNumbers.class);
                if (messageNumbers.getContent().getAmount() != 0) {
                    tv_message_number.setVisibility(View.VISIBLE);
                    tv_message_number.setText("" + messageNumbers.getContent().getAmount());
                } else {
                    tv_message_number.setVisibility(View.GONE);
                }
            } else if (intent.getAction().equals("pushSession")) {

                // New sessions raise alerts only while the "isHome" preference is true, meaning
                // the Home key was pressed and onResume has not run since.
                if (SpTools.getBoolean(InstantChat.this, "isHome", false)) {

                    String result = intent.getStringExtra("result");
                    if (!TextUtils.isEmpty(result)) {
                        PushSession pushSession = JSON
                                .parseObject(result, PushSession.class);
                        ChatDtos chatDtos = pushSession.getContent().getChatDto();

                        // Stored before the notification is built because showIntentActivityNotify
                        // reads it for the tap intent and posts nothing when it is empty.
                        sessionId = chatDtos.getSeId();
                        // Type "0" is text with HTML stripped, "1" is an image placeholder and "3"
                        // a voice placeholder. Any other type posts no notification but still
                        // reaches the sound and vibration checks below.
                        if (chatDtos.getItp().equals("0")) {
                            // 消息类型为文字
                            clearNotify(notifyId);
                            showIntentActivityNotify("太阳花", Html.fromHtml(chatDtos.getWds().trim()).toString());
                        } else if (chatDtos.getItp().equals("1")) {
                            // 消息类型为图片
                            clearNotify(notifyId);
                            showIntentActivityNotify("太阳花", "[图片]");
                        } else if (chatDtos.getItp().equals("3")) {
                            // 消息类型为语音
                            clearNotify(notifyId);
                            showIntentActivityNotify("太阳花", "[语音]");
                        }

                        // Sound and a one-second vibration each default to on and are skipped only
                        // when their preference is stored as false.
                        if (SpTools.getBoolean(getApplicationContext(), "isHome", false)) {
                            if (SpTools.getBoolean(getApplicationContext(), "voiceredhint", true)) {
                                soundPool.play(soundMap.get(1), 1, 1, 0, 0, 1);
                            }

                            if (SpTools.getBoolean(getApplicationContext(), "vibrategoalhint", true)) {
                                vibrator.vibrate(1000);

                            }
                        }
                    }
                }
            }
        }

    }

    /**
     * Listens for system-dialog closes (Home key), new sessions, user binding and unread counts.
     * Delivery is permission-restricted, and priority 4 ranks this receiver below the transfer
     * receiver.
     */
    private void initMessageService() {
        customerBroadcastReceiver = new CustomerBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        // 监听Home键广播
        intentFilter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        // 监听sessionid
        intentFilter.addAction("pushSession");
        // 监听用户信息(绑定用户成功)
        intentFilter.addAction("pushUserInfo");
        // 监听未读信息
        intentFilter.addAction("pushLeaveMessageUnHandleAmount");
        // 定义广播接收优先级
        intentFilter.setPriority(4);
        registerReceiver(customerBroadcastReceiver, intentFilter, MyConstants.BROADCASTPERMISSION, null);
    }

    /**
     * Heartbeat request sent every 10 seconds. Trace: a failure at 21 s sets isHeart and clears
     * isSocket, pausing initSocket. Success "1" at 31 s sets isSocket, clears isHeart and starts
     * one reconnect around 41 s. Later successes skip the reconnect because isHeart stays false.
     */
    private void initPost() {
        Map<String, String> postmap = new HashMap<String, String>();
        postmap.put("companyCode", SpTools.getString(this, "companyCode", ""));
        postmap.put("userId", SpTools.getString(this, "userid", ""));
        postmap.put("token", SpTools.getString(this, "token", ""));
        VolleyContent.requestJsonByPost("https://chat-service.example/scsa/core/app.sendHeartbeat.do", postmap,
                new VolleyContent.ResponseSuccessListener<Heartbeat>() {
                    @Override
                    public void onResponse(Heartbeat jsonObject) {
                        if (jsonObject.getResult().equals("1")) {
                            isSocket = true;
                        }
                        if (isHeart) {
                            if (jsonObject.getResult().equals("1")) {
                                isHeart = false;
                                // Runs on a separate thread so the 10-second sleep before
                                // reconnecting does not block the main thread.
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            Thread.sleep(10000);

                                            ChatIntentServer.connectServer(URLConstants.HOST, URLConstants.PORT);
                                            ChatIntentServer
                                                    .senMsg(json.toString());
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }).start();

                            }

                        }
                    }
                }, new VolleyContent.ResponseErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyContent.VolleyException exception) {
                        isHeart = true;
                        isSocket = false;
                    }
                }, Heartbeat.class);

    }

    /**
     * 初始化消息条数显示
     */
    private void initShowmessagenumber() {
        // Fetches the unread count. A non-empty amount other than "0" shows the badge; a zero or
        // empty amount leaves the badge as it was. Result "0" with error code "00007" opens the
        // re-login dialog. Request errors are ignored.
        Map<String, String> postmap = new HashMap<String, String>();
        postmap.put("companyCode", SpTools.getString(this, "companyCode", ""));
        postmap.put("userId", SpTools.getString(this, "userid", ""));
        postmap.put("token", SpTools.getString(this, "token", ""));
        VolleyContent.requestJsonByPost("https://chat-service.example/scsa/core/app.queryLeaveMessageUnHandleAmount.do", postmap,
                new VolleyContent.ResponseSuccessListener<MessageNumber>() {
                    @Override
                    public void onResponse(MessageNumber messageNumber) {
                        if (messageNumber.getAmount() != null && !messageNumber.getAmount().equals("0")
                                && !messageNumber.getAmount().equals("")) {
                            tv_message_number.setVisibility(View.VISIBLE);
                            tv_message_number.setText(messageNumber.getAmount());
                        } else {
                            if (messageNumber.getResult().equals("0") && messageNumber.getErrorCode().equals("00007")) {
                                inserting();
                            }
                        }
                    }
                }, new VolleyContent.ResponseErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyContent.VolleyException exception) {

                    }
                },
                MessageNumber.class);

    }

    @Override
    protected void onDestroy() {
        // Removing all handler messages stops both loops before the receivers are unregistered and
        // the service is stopped.
        handler.removeCallbacksAndMessages(null);
        unregisterReceiver(customerBroadcastReceiver);
        unregisterReceiver(mTransferBroadcastReceiver);
        stopService(intent);
        super.onDestroy();
    }

    /**
     * 退出
     */
    private void initout() {
        String logouturl = "https://chat-service.example/scsa/core/app.logout.do";
        Map<String, String> logoumap = new HashMap<String, String>();
        logoumap.put("companyCode", SpTools.getString(getApplication(), "companyCode", ""));
        logoumap.put("userId", SpTools.getString(getApplication(), "userid", ""));
        logoumap.put("token", SpTools.getString(getApplication(), "token", ""));

        VolleyContent.requestJsonByPost(logouturl, logoumap,
                new VolleyContent.ResponseSuccessListener<Return_State>() {
                    @Override
                    public void onResponse(Return_State jsonObject) {
                        if (jsonObject.getResult() == 1) {
                            System.exit(0);
                        } else if (jsonObject.getResult() == 0 && jsonObject.getErrorCode().equals("00007")) {
                            inserting();
                        } else {
                            Toast.makeText(getApplication(), "网络异常，请稍后再试！", Toast.LENGTH_SHORT)
                                    .show();
                            System.exit(0);
                        }
                    }
                }, new VolleyContent.ResponseErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyContent.VolleyException exception) {
                        Toast.makeText(getApplication(), "网络异常，请稍后再试！", Toast.LENGTH_SHORT).show();
                        System.exit(0);
                    }
                }, Return_State.class);
    }

    /**
     * 弹出需要重新登录的dialog
     */

    private void inserting() {

        // The layout is inflated twice: setView gets a throwaway copy, then after show() the
        // window's content is replaced with the first copy, whose OK button is wired to onClick.
        // Setting window content must come after show().
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialog);
        mAlertbt_stDialog = builder.create();

        LayoutInflater inflater = LayoutInflater.from(this);
        view = inflater.inflate(R.layout.dialog_insert, null);

        Button bt_stok = (Button) view.findViewById(R.id.bt_stok);

        bt_stok.setOnClickListener(this);

        mAlertbt_stDialog
                .setView(getLayoutInflater().inflate(R.layout.dialog_insert, null));
        mAlertbt_stDialog.setCancelable(true);
        mAlertbt_stDialog.show();
        mAlertbt_stDialog.getWindow().setContentView(view);
    }

    @Override
    protected void onResume() {


        // A "1" in "istransfer" hides the transfer banner and is cleared so it applies once.
        if (SpTools.getString(getApplicationContext(), "istransfer", "").equals("1")) {
            ll_transfer_message.setVisibility(View.GONE);
            SpTools.putString(getApplicationContext(), "istransfer", "");
        }
        // Marks the app as in the foreground in both preferences and the field, which stops
        // pushSession notifications while this screen is visible.
        SpTools.putBoolean(InstantChat.this, "isHome", false);
        isHome = false;
        MobclickAgent.onResume(this);
        super.onResume();
    }

    @Override
    protected void onStop() {
        // Only the field is cleared here; the "isHome" preference is left as it is, so the
        // receiver's check is unaffected.
        isHome = false;
        super.onStop();
    }


    private void releaseWakeLock() {

        if (wakeLock != null && wakeLock.isHeld()) {

            wakeLock.release();

            wakeLock = null;
        }

    }

    private void acquireWakeLock() { // 获取wakeLock
        if (wakeLock == null) {
            PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
            wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                    getClass().getCanonicalName());
            wakeLock.acquire();
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }


    /**
     * Handles agent-transfer broadcasts: requests show the banner and are stored, and confirm
     * results are reported with a toast.
     */
    public class TransferBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(
                    "pushInitiateTransferRequert")) {
                ll_transfer_message.setVisibility(View.VISIBLE);
                String result = intent.getStringExtra("result");
                if (result != null) {
                    PushTransfer pushTransfer = JSON.parseObject(result, PushTransfer.class);
                    TransferContent transferContent = pushTransfer.getContent();
                    // Collects the session ids already stored so a repeated request for the same
                    // session is not inserted twice; the raw JSON is stored with its session id.
                    ArrayList<TransferBean> transferBeans = userDao.queryTransferBean();
                    ArrayList<String> sessionIds = new ArrayList<>();
                    for (TransferBean transferBean : transferBeans) {
                        sessionIds.add(transferBean.getSessionId());
                    }

                    if (!sessionIds.contains(transferContent.getSessionId())) {
                        userDao.insertTranfer(transferContent.getSessionId(), result);
                    }
                }

            } else if (intent.getAction().equals(
                    "pushTranferConfirmResult")) {
//				清空sessionId

                String result = intent.getStringExtra("result");
                PushTransferResult transferResult = JSON.parseObject(result, PushTransferResult.class);
                TransferResultContent pushResult = transferResult.getContent();
                String name = pushResult.getTargetNickName();
                String ConfirmResult = pushResult.getConfirmResult();
                Log.e("QQ", "ConfirmResult" + ConfirmResult);
                // The "SESSIONIDchange" preference is cleared for either outcome; only "1" counts
                // as success, and any other value reports failure.
                if (ConfirmResult.equals("1")) {
                    SpTools.putString(context, "SESSIONIDchange", "");
                    Toast.makeText(InstantChat.this, "转接至客服" + name + "已经转接成功！", Toast.LENGTH_SHORT).show();
                } else {
                    SpTools.putString(context, "SESSIONIDchange", "");
                    Toast.makeText(InstantChat.this, "转接至客服" + name + "转接失败！", Toast.LENGTH_SHORT).show();
                }


            }
        }

    }

}
