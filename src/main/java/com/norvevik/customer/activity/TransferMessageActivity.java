/*
 * Lists the pending chat-transfer requests kept by UserDao, each row offering accept and reject
 * buttons. initData rebuilds the in-memory list lt by parsing each stored JSON record into a
 * PushTransfer and keeping its content. A broadcast receiver registered in onCreate stores newly
 * pushed requests, skipping session ids already stored, and reloads the list. Accepting or
 * rejecting first copies the chosen row into the shared request fields through selectTransfer,
 * then initNet posts the decision. On success the record is deleted from storage and from lt, and
 * accepting also opens ChatActivity for that session and closes this screen.
 */
package com.norvevik.customer.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.norvevik.customer.R;
import com.norvevik.customer.bean.SendConfirmResult;
import com.norvevik.customer.bean.TransferBean;
import com.norvevik.customer.bean.accepted.PushTransfer;
import com.norvevik.customer.bean.accepted.TransferContent;
import com.norvevik.customer.config.MyConstants;
import com.norvevik.customer.dao.UserDao;
import com.norvevik.customer.utils.SpTools;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.norvevik.customer.utils.net.VolleyContent;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TransferMessageActivity extends AppCompatActivity implements View.OnClickListener {


    private TextView im_transfer_back;
    private ListView lv_transfer_message;
    private LinearLayout ll_transfer_message;

    private static final String Tag = "TransferMessageActivity";
    private List<TransferContent> mTransferContent = new ArrayList<TransferContent>();
    /**
     * Row index drawn with a blue background; -1 matches no row, so every row is drawn white
     * unless this is set to a valid index.
     */
    private int clickposition = -1;

    private ChatBroadcastReceiver mChatBroadcastReceiver;
    private TextView tv_transfer_ok;
    /**
     * Stored records from the last query; lt holds their parsed contents in the same order and
     * stays null until a query returns at least one record, which the adapter methods check for.
     */
    private ArrayList<TransferBean> tb;
    private ArrayList<TransferContent> lt;
    final TranfseAdapter adapter = new TranfseAdapter();
    /**
     * Index into lt that initNet reads; both getView and selectTransfer set it, so selectTransfer
     * must run right before initNet for the request to target the clicked row.
     */
    private int requestPosition = -1;
    private UserDao us;

    /**
     * Sent as confirmResult: "1" when accepting, "0" when rejecting; the name and id fields below
     * are the other request parameters.
     */
    private String confirmResult;
    private String userName;
    private String nickName;
    private String sessionId;
    private String targetUserId;
    private String userId;
    private String result;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transfermessage);
        //状态栏变色
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        //创建状态栏的管理实例
        SystemBarTintManager tintManager = new SystemBarTintManager(this);
        //激活状态栏设置
        tintManager.setStatusBarTintEnabled(true);
        //设置一个颜色给系统栏
        tintManager.setTintColor(Color.parseColor("#227ae5"));
        // Stores the "istransfer" preference as "1" each time the screen is created.
        SpTools.putString(getApplicationContext(), "istransfer", "1");
        // Created before initView, initService and initData because both initData and the receiver
        // query it; initView must also precede initData, which attaches the adapter to the list
        // view.
        us = new UserDao(TransferMessageActivity.this.getApplicationContext());
        initView();
        initService();
        initData();
    }

    /**
     * Example: two stored records give lt two contents in query order and two rows; when the query
     * returns nothing, lt and the adapter are left as they were, null and unattached on first
     * open.
     */
    private void initData() {
        tb = us.queryTransferBean();
        if (tb.size() != 0) {
            lt = new ArrayList<TransferContent>();
            for (TransferBean tn : tb) {
                PushTransfer da = JSON.parseObject(tn.getStringjson(), PushTransfer.class);
                TransferContent content = da.getContent();
                lt.add(content);
            }
            lv_transfer_message.setAdapter(adapter);
        }
    }

    private void initView() {
        im_transfer_back = (TextView) findViewById(R.id.im_transfer_back);
        lv_transfer_message = (ListView) findViewById(R.id.lv_transfer_message);
        ll_transfer_message = (LinearLayout) findViewById(R.id.ll_transfer_message);
        im_transfer_back.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Closes the screen; overridePendingTransition right after finish picks the exit
        // animation.
        if (v == im_transfer_back) {
            finish();
            overridePendingTransition(R.anim.push_fix_out, R.anim.push_left_out);
        }

    }

    private class ViewHolder {
        TextView tv_message_ok;
        TextView tv_message_back;
        TextView tv_nickName;
        RelativeLayout ll_item_transfer;
    }

    public class TranfseAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // Returns 0 while lt is null, so the list shows no rows before any record has been
            // loaded.
            return lt != null ? lt.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return lt != null ? lt.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            ViewHolder holder;
            // Inflates the row once and caches its child views in the tag; recycled rows reuse the
            // holder instead of looking the views up again.
            if (convertView == null) {
                convertView = View.inflate(TransferMessageActivity.this, R.layout.item_trabfermessage, null);
                holder = new ViewHolder();
                convertView.setTag(holder);
                holder.tv_message_ok = (TextView) convertView.findViewById(R.id.tv_message_ok);
                holder.tv_message_back = (TextView) convertView.findViewById(R.id.tv_message_back);
                holder.tv_nickName = (TextView) convertView.findViewById(R.id.tv_nickName);
                holder.ll_item_transfer = (RelativeLayout) convertView.findViewById(R.id.ll_item_transfer);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Binding a row moves requestPosition and the request fields to that row, so after
            // drawing they describe the last row bound rather than the one the user touches.
            setPosition(position);
            holder.tv_nickName.setText("客服" + lt.get(position).getNickName() + "给您发来转接请求");
            userName = lt.get(position).getUserName();
            nickName = lt.get(position).getNickName();
            sessionId = lt.get(position).getSessionId();
            targetUserId = lt.get(position).getUserId();

            // selectTransfer runs before initNet so the request carries this row's values; the
            // activity then finishes, and the network callback still runs later on the content
            // captured in initNet.
            holder.tv_message_ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectTransfer(position);
                    confirmResult = "1";
                    initNet();
                    Intent intent = new Intent(getApplicationContext(), ChatActivity.class);
                    intent.putExtra("postUserinfo", sessionId);
                    startActivity(intent);
                    finish();
                }
            });

            // Rejecting goes through a confirmation dialog before anything is sent.
            holder.tv_message_back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showInfo(position);
                }
            });
            // Reset to white on every bind because a recycled view may still carry the blue
            // background.
            holder.ll_item_transfer.setBackgroundColor(Color.WHITE);
            if (clickposition == position) {
                holder.ll_item_transfer.setBackgroundColor(Color.BLUE);
            }
            return convertView;
        }

    }

    /**
     * Reloads lt from storage and tells the list to redraw; called after a pushed request is
     * stored.
     */
    private void setTransferMessage() {
        initData();
        adapter.notifyDataSetChanged();
    }

    private void setPosition(int position) {
        requestPosition = position;
    }

    // 将请求参数指向被点击的那一条转接请求
    private void selectTransfer(int position) {
        // Keeps requestPosition and the request fields pointing at the same entry of lt, so
        // initNet sends one row's data consistently.
        setPosition(position);
        TransferContent content = lt.get(position);
        userName = content.getUserName();
        nickName = content.getNickName();
        sessionId = content.getSessionId();
        targetUserId = content.getUserId();
    }

    public class ChatBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("pushInitiateTransferRequert")) {
                //获取intent中的参数中那条消息
                String result = intent.getStringExtra("result");
                if (result != null) {
                    PushTransfer da = JSON.parseObject(result, PushTransfer.class);
                    TransferContent content = da.getContent();
                    // Gathers stored session ids so a request pushed again is not inserted twice;
                    // example: ids A and B stored, a push for B skips the insert but the list is
                    // still reloaded.
                    ArrayList<TransferBean> tb = us.queryTransferBean();
                    ArrayList<String> as = new ArrayList<String>();
                    for (TransferBean ta : tb) {
                        as.add(ta.getSessionId());

                    }

                    if (!as.contains(content.getSessionId())) {
                        us.insertTranfer(content.getSessionId(), result);
                    }

                    setTransferMessage();
                }

            }
        }
    }

    /**
     * The dialog has only a confirm button; dismissing it sends nothing and leaves the request
     * listed.
     */
    public void showInfo(final int position) {
        new AlertDialog.Builder(this).setTitle("我的提示")
                .setMessage("确定要拒绝吗？")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        selectTransfer(position);
                        confirmResult = "0";
                        initNet();
                    }
                }).show();
    }


    private void initNet() {
        // Captured before the request, so the success callback deletes exactly this entry even if
        // requestPosition changes meanwhile.
        final TransferContent content = lt.get(requestPosition);
        Map<String, String> map = new HashMap<>();
        // Account values come from preferences and default to empty strings when absent.
        map.put("companyCode", SpTools.getString(this, "companyCode", ""));
        map.put("userId", SpTools.getString(this, "userid", ""));
        map.put("token", SpTools.getString(this, "token", ""));
        map.put("userName", userName);
        map.put("nickName", nickName);
        map.put("confirmResult", confirmResult);
        map.put("sessionId", sessionId);
        map.put("targetUserId", targetUserId);
        String url = "https://www.service.example/scsa/core/app.sendTranferConfirmResult.do";

        // On success the result is stored, the record is deleted by session id and removed from
        // lt, and the list is redrawn; on failure only a toast is shown and the record stays, so
        // the user can answer again.
        VolleyContent.requestJsonByPost(url, map, new VolleyContent.ResponseSuccessListener<SendConfirmResult>() {
            @Override
            public void onResponse(SendConfirmResult jsonObject) {
                result = jsonObject.getResult();
                us.deleteTransferBean(content.getSessionId());
                lt.remove(content);
                adapter.notifyDataSetChanged();
            }
        }, new VolleyContent.ResponseErrorListener() {
            @Override
            public void onErrorResponse(VolleyContent.VolleyException exception) {
                Toast.makeText(TransferMessageActivity.this, "网络访问失败", Toast.LENGTH_SHORT).show();

            }
        }, SendConfirmResult.class);
    }


    private void initService() {
        mChatBroadcastReceiver = new ChatBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("pushInitiateTransferRequert");
        // Priority orders this receiver among receivers of an ordered broadcast; registering with
        // the permission limits delivery to senders that hold it.
        intentFilter.setPriority(5);//设置优先级。
        registerReceiver(mChatBroadcastReceiver, intentFilter, MyConstants.BROADCASTPERMISSION, null);


    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in initService; without it the receiver would outlive the
        // activity.
        unregisterReceiver(mChatBroadcastReceiver);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        // Sets "isHome" to false each time this screen comes to the front, and starts the
        // analytics session.
        SpTools.putBoolean(TransferMessageActivity.this, "isHome", false);
        MobclickAgent.onResume(this);
        super.onResume();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // The back key closes the screen with the same animation as the back view; the event
            // is still passed to the superclass.
            case KeyEvent.KEYCODE_BACK: //如果返回页面点击了返回键
                finish();
                overridePendingTransition(R.anim.push_fix_out,R.anim.push_left_out);
                break;
        }
        return super.onKeyUp(keyCode, event);
    }


    @Override
    public void onPause() {
        super.onPause();
        // Ends the analytics session started in onResume.
        MobclickAgent.onPause(this);
    }

}
