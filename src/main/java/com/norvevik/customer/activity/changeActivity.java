/*
 * Shows the users a chat session can be transferred to, lets the user pick one, and sends a
 * transfer request for that session after a confirmation dialog. onCreate reads the session id,
 * wires the views, starts a background POST for the user list, and registers a receiver for pushed
 * transfer broadcasts. The response fills list and posts message 0 to mHandler, which attaches the
 * adapter. Row clicks toggle clickposition and TARGETUSERID, which OK, dialog and SendRequest then
 * read. The stored "SESSIONIDchange" preference blocks a second request for the same session until
 * a pushed confirmation result clears it.
 */
package com.norvevik.customer.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.norvevik.customer.R;
import com.norvevik.customer.bean.Sendrequest;
import com.norvevik.customer.bean.Transfer;
import com.norvevik.customer.bean.TransferBean;
import com.norvevik.customer.bean.TransferUsers;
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
import java.util.List;
import java.util.Map;

public class changeActivity extends AppCompatActivity implements View.OnClickListener {

    private static final String Tag = "changeActivity";
    private TextView Tv_message;
    private TextView Tv_close;

    private TextView Tv_back;
    public ListView Lv_change;
    private TextView tv_ok;
    private TextView im_Back;
    /**
     * Rows shown by MyAdapter; replaced wholesale by the server response, so it may become null if
     * the response carries no users.
     */
    private List<TransferUsers> list = new ArrayList<>();
    /**
     * User id of the last clicked row, sent as targetUserId; it is not cleared when a second click
     * deselects the row.
     */
    private String TARGETUSERID;
    private AlertDialog mAlertDialog;
    /**
     * Session being transferred; compared with the stored "SESSIONIDchange" value to detect an
     * already pending request.
     */
    private String SESSIONID ;
    private View view;
    private String result;
    private TranferConfirmBroadcastReceiver mTranferConfirmBroadcastReceiver;
    private UserDao us ;
    private LinearLayout ll_transfer_message;

    private List<TransferResultContent> mTransferResultContent = new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.change);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        SystemBarTintManager tintManager = new SystemBarTintManager(this);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setTintColor(Color.parseColor("#227ae5"));

        us = new UserDao(getApplicationContext());
        // The launching intent must carry a bundle extra named "start", otherwise getString is
        // called on null and onCreate throws.
        SESSIONID  = getIntent().getBundleExtra("start").getString("sessionId");

        // initView must run before initData, because initData attaches its click listener to
        // Lv_change, which initView looks up.
        initView();
        initData();
        initTranfer();
    }

    private void initData() {

        new Thread(new Runnable() {
            @Override
            public void run() {
                // The request runs off the main thread; its result reaches the UI only through
                // mHandler, never by touching the ListView directly.
                initNexWork();
            }
        }).start();
        // 设置适配器
        final MyAdapter adapter = new MyAdapter();


        mHandler = new Handler() {
            public void handleMessage(Message msg) {

                // Message 0 is the only signal, sent after list has been replaced, so the adapter
                // is attached once data exists rather than at creation.
                if (msg.what == 0) {
                    Lv_change.setAdapter(adapter);
                }
            }

			};

        Lv_change.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                TARGETUSERID = list.get(position).getUserId();
                // Toggles the selection: clicking row 2 sets clickposition to 2, clicking row 2
                // again resets it to -1, and clicking row 4 next moves it to 4.
                if (position!= clickposition){
                    clickposition = position;
                }else{
                    clickposition=-1;
                }
                // Redraws every visible row so the old selection loses its highlight and the new
                // one gains it.
                adapter.notifyDataSetChanged();
            }
        });

    }

    /**
     * Created in initData and used by the network callback; stays null until initData runs.
     */
    private Handler mHandler = null;
    private void initNexWork() {


        Map<String, String> map = new HashMap<>();
        // Company code, user id and token come from saved preferences with empty-string defaults,
        // so the request is still sent when they are absent.
        map.put("companyCode", SpTools.getString(this,"companyCode",""));
        map.put("userId", SpTools.getString(this, "userid", ""));
        map.put("token", SpTools.getString(this, "token", ""));
        String url = "https://service.example/scsa/core/app.queryTransferableUsers.do";
        VolleyContent.requestJsonByPost(url, map,
                new VolleyContent.ResponseSuccessListener<Transfer>() {

                    @Override
                    public void onResponse(Transfer jsonObject) {
                        // Replaces the whole list rather than appending, so a repeated call shows
                        // only the latest users.
                        list = jsonObject.getUsers();
                        mHandler.sendMessage( mHandler.obtainMessage(0) );
                    }
                }, new VolleyContent.ResponseErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyContent.VolleyException exception) {
                        // On failure list keeps its previous contents and no message is posted, so
                        // the adapter is never attached and the ListView stays empty.
                        Toast.makeText(changeActivity.this, "网络访问失败", Toast.LENGTH_SHORT).show();
                    }
                }, Transfer.class);

    }

    public class MyAdapter extends BaseAdapter{


        /**
         * 可转接客服列表的数量
         */
        @Override
        public int getCount() {
            // Returns 0 when list is null so the ListView shows no rows instead of failing.
            return list!=null?list.size():0;
        }

        @Override
        public Object getItem(int position) {
            return list!=null?list.get(position):null;
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0; rows are identified by position, and list.get(position)
            // supplies the user.
            return 0;
        }

        /**
         * 具体实现
         *
         * @param position
         *            在数组中位置
         * @param convertView
         *            缓存的View，可能为空
         * @param parent
         *            Listview
         * @return 新的View
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder;
            // Inflates a row and caches its child views in a ViewHolder only when no recycled view
            // is given; a recycled view reuses the holder stored in its tag.
            if (convertView == null) {
                convertView = View.inflate(changeActivity.this, R.layout.item_change, null);
                holder = new ViewHolder();
                convertView.setTag(holder);
                holder.image = (ImageView) convertView.findViewById(R.id.im_ph_cp);
                holder.Tv_group = (TextView) convertView.findViewById(R.id.tv_group);
                holder.Tv_load = (TextView) convertView.findViewById(R.id.tv_load);
                holder.Tv_name = (TextView) convertView.findViewById(R.id.tv_name);
                holder.ll_item_change  = (LinearLayout)convertView.findViewById(R.id.ll_item_change);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Login source 1 uses the cp icon pair, 2 and 3 use the phone icon pair; the pressed
            // variant marks the selected row. Other values set no icon here.
            if (list.get(position).getLoginSource()==1){
                holder.image.setBackgroundResource(R.mipmap.cp_normal);
                if (clickposition==position){
                    holder.image.setBackgroundResource(R.mipmap.cp_pressed);
                }
            }else if (list.get(position).getLoginSource()==2||list.get(position).getLoginSource()==3) {
                holder.image.setBackgroundResource(R.mipmap.phone_normai);
                if (clickposition==position){
                    holder.image.setBackgroundResource(R.mipmap.phone_pressed);
                }
            }
            // The selected row swaps background and text colours, drawing textView_dl text on
            // textView_rmpasswrod instead of textView_set_show text on textView_dl.
            if (clickposition==position) {

                holder.ll_item_change.setBackgroundResource(R.color.textView_rmpasswrod);
                holder.Tv_name.setTextColor(getResources().getColor(R.color.textView_dl));
                holder.Tv_load.setTextColor(getResources().getColor(R.color.textView_dl));
                holder.Tv_group.setTextColor(getResources().getColor(R.color.textView_dl));
            }else{

                holder.ll_item_change.setBackgroundResource(R.color.textView_dl);
                holder.Tv_name.setTextColor(getResources().getColor(R.color.textView_set_show));
                holder.Tv_load.setTextColor(getResources().getColor(R.color.textView_set_show));
                holder.Tv_group.setTextColor(getResources().getColor(R.color.textView_set_show));
            }

            holder.Tv_name.setText(list.get(position).getUsername());
            holder.Tv_group.setText(list.get(position).getGroupName());
            holder.Tv_load.setText(list.get(position).getLoadRate());

            return convertView;
        }

    }

    private class ViewHolder{
        ImageView image;
        TextView Tv_name;
        TextView Tv_group;
        TextView Tv_load;
        LinearLayout ll_item_change;
    }

    @Override
    public void onClick(View v) {
        // Compares against a fresh lookup of R.id.im_back, the same view stored in im_Back, so it
        // matches the back control.
        if (v==findViewById(R.id.im_back)){
            finish();
            overridePendingTransition(R.anim.push_fix_out,R.anim.push_left_out);
        }
        if (v==tv_ok){
            OK();

        }
    }

    /**
     * Index of the selected row in list; -1 means nothing is selected, which is also the state
     * after a second click on the same row.
     */
    private int clickposition = -1;
    private void OK() {
        // With no selection only a toast is shown; with one, the stored "SESSIONIDchange" equal to
        // SESSIONID means a request for this session is still pending, so no dialog opens.
        if (clickposition!=-1){
            String name = list.get(clickposition).getUsername();
            if (SpTools.getString(getApplicationContext(),"SESSIONIDchange","").equals(SESSIONID)){
                Toast.makeText(getApplicationContext(), "您已经跟客服发起转接请求，请等待处理！！", Toast.LENGTH_SHORT).show();
            }else {
                dialog(name);
            }
        }else{
            Toast.makeText(this, "请选择客服发起转接", Toast.LENGTH_SHORT).show();
        }
    }

    private void initView() {
        im_Back = (TextView)findViewById(R.id.im_back);
        Lv_change = (ListView)findViewById(R.id.listView_change);
        tv_ok = (TextView)findViewById(R.id.btn_change_ok);
        // Banner for an incoming transfer request; hidden until the receiver handles
        // "pushInitiateTransferRequert", and hidden again once tapped.
        ll_transfer_message = (LinearLayout) findViewById(R.id.ll_transfer_message);
        ll_transfer_message.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ll_transfer_message.setVisibility(View.GONE);
                Intent intent = new Intent(changeActivity.this, TransferMessageActivity.class);
                startActivity(intent);
            }
        });

        Lv_change.setOnItemClickListener(new AdapterView.OnItemClickListener(){

            @Override

            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                view.setBackgroundResource(R.color.bt_color_selector);
            }

        });
        im_Back.setOnClickListener(this);
        tv_ok.setOnClickListener(this);
    }
    private void dialog(String name) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this,R.style.AlertDialog);
        // The dialog is created empty and receives the custom change_dialog layout only after it
        // is shown.
        mAlertDialog = builder.create();

        view = LayoutInflater.from(this).inflate(R.layout.change_dialog, null);
        //设置标题
        Tv_message = (TextView)view.findViewById(R.id.tv_dialog_message);
        Tv_message.setText("是否向"+name+"发起转接请求");

        // 返回按钮
        Tv_back = (TextView)view.findViewById(R.id.tv_dialog_back);
        // 发送按钮
        Tv_close = (TextView)view.findViewById(R.id.tv_dialog_close);
        // 设置显示的内容
        Tv_back.setText("取消");
        Tv_close.setText("发送");
        // 点击取消
        Tv_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mAlertDialog.dismiss();
            }
        });
        // 点击发送转接请求
        Tv_close.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Sends the request for TARGETUSERID, the user from the most recent row click,
                // then closes the dialog without waiting for the response.
                SendRequest();
                mAlertDialog.dismiss();
            }
        });
        // Back and outside taps cannot close the dialog; only the two buttons do.
        mAlertDialog.setCancelable(false);
        mAlertDialog.show();
        // Setting the window content after show() lets the custom layout replace the content
        // AlertDialog installs when it is first shown.
        mAlertDialog.getWindow().setContentView(view);

    }

    private void SendRequest() {
        Map<String, String> map = new HashMap<>();
        map.put("companyCode", SpTools.getString(this,"companyCode",""));
        map.put("userId", SpTools.getString(this, "userid", ""));
        map.put("token", SpTools.getString(this, "token", ""));
        // Besides the credentials used for the user list, the request carries the sender's
        // username, nickname, the chosen target and the session id.
        map.put("username", SpTools.getString(this, "username", ""));
        map.put("nickname", SpTools.getString(this, "nickname", ""));
        map.put("targetUserId", TARGETUSERID);
        map.put("sessionId", SESSIONID);
        String url = "https://service.example/scsa/core/app.initiateTransferRequert.do";
        VolleyContent.requestJsonByPost(url, map,
                new VolleyContent.ResponseSuccessListener<Sendrequest>() {

                    @Override
                    public void onResponse(Sendrequest jsonObject) {
                        result = jsonObject.getResult();
                        // Only result "1" counts as success; any other value shows nothing and
                        // leaves the pending marker unset, so the user may try again.
                        if (result.equals("1")){

                            Toast.makeText(changeActivity.this, "您已经发起转接成功", Toast.LENGTH_SHORT).show();
                            // Marks this session as having a pending request; OK refuses new
                            // requests for it until the receiver writes an empty value back.
                            SpTools.putString(getApplicationContext(),"SESSIONIDchange",SESSIONID);
                        }
                    }
                }, new VolleyContent.ResponseErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyContent.VolleyException exception) {
                        Toast.makeText(changeActivity.this, "发起转接失败，网络访问失败", Toast.LENGTH_SHORT).show();
                    }
                }, Sendrequest.class);




    }


    private void initTranfer() {
        mTranferConfirmBroadcastReceiver = new TranferConfirmBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("pushInitiateTransferRequert");
        intentFilter.addAction("pushTranferConfirmResult");
        // Registered with MyConstants.BROADCASTPERMISSION, so only senders holding that permission
        // reach this receiver.
        intentFilter.setPriority(5);
        registerReceiver(mTranferConfirmBroadcastReceiver, intentFilter, MyConstants.BROADCASTPERMISSION, null);
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in initTranfer; the receiver holds references to this
        // activity's views and must not outlive it.
        unregisterReceiver(mTranferConfirmBroadcastReceiver);
        super.onDestroy();
    }
    /**
     * 广播接收转接指令推送;
     */
    public class TranferConfirmBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {


            // Any confirmation result clears the pending marker; result "1" also closes the
            // screen, while other results keep it open so another user can be picked.
            if (intent.getAction().equals("pushTranferConfirmResult")) {
                String result = intent.getStringExtra("result");
                PushTransferResult push = JSON.parseObject(result, PushTransferResult.class);
                TransferResultContent pushResult = push.getContent();

                if (pushResult.getConfirmResult().equals("1")){
                    SpTools.putString(context,"SESSIONIDchange","");
                    finish();
                }else {
                    SpTools.putString(context,"SESSIONIDchange","");
                }
            } else if (intent.getAction().equals("pushInitiateTransferRequert")) {
                // The banner is shown even when the broadcast carries no "result" extra; only
                // storage is skipped in that case.
                ll_transfer_message.setVisibility(View.VISIBLE);
                String result = intent.getStringExtra("result");
                if (result!=null){
                    PushTransfer pushTransfer = JSON.parseObject(result, PushTransfer.class);
                    TransferContent transferContent = pushTransfer.getContent();
                    // Collects the session ids already stored in UserDao and inserts the pushed
                    // request only if its session id is new, e.g. stored ids [a, b] with a push
                    // for b stores nothing, while a push for c stores c with the raw JSON.
                    ArrayList<TransferBean> transferBeans = us.queryTransferBean();
                    ArrayList<String> sessionIds = new ArrayList<String>();
                    for (TransferBean transferBean:transferBeans){
                        String ids = transferBean.getSessionId();
                        sessionIds.add(ids);
                    }
                    if (!sessionIds.contains(transferContent.getSessionId())){
                        us.insertTranfer(transferContent.getSessionId(), result);
                    }
                }
            }

        }
    }



    @Override
    protected void onResume() {
        super.onResume();
        // Analytics session tracking; pairs with the MobclickAgent.onPause call in onPause.
        MobclickAgent.onResume(this);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        switch(keyCode) {
            // 返回
            case KeyEvent.KEYCODE_BACK:
                finish();
                overridePendingTransition(R.anim.push_fix_out, R.anim.push_left_out);
                break;
            default:
                break;
        }
        return super.onKeyUp(keyCode, event);
    }


    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }


}
