package com.norvevik.customer.fragment.guestfragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.norvevik.customer.R;
import com.norvevik.customer.activity.ChatActivity;
import com.norvevik.customer.adapter.accepted.IsAcceptedAdapter;
import com.norvevik.customer.bean.accepted.AccepContent;
import com.norvevik.customer.bean.accepted.AcceptedList;
import com.norvevik.customer.bean.accepted.AcceptedSessions;
import com.norvevik.customer.bean.accepted.AllContent;
import com.norvevik.customer.bean.accepted.ChatDtos;
import com.norvevik.customer.bean.accepted.PushSession;
import com.norvevik.customer.config.MyConstants;
import com.norvevik.customer.utils.SpTools;
import com.norvevik.customer.utils.net.VolleyContent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 游客的Fragment
 *
 */

public class AcceptedFragment extends Fragment implements AdapterView.OnItemClickListener {
    public static final int REQUSET = 333; //请求码
    private static final int RESULT_OK = 300;  // 返回码
    private static final String TOKEN = "token";
    private static final String COMPANYCODE = "companyCode";
    private static final String USERID = "userId";
    private static final String ISACCEP = "1";
    private static final String ZHUANJIE = "2";
    public static final int DELAY = 1000;
    private List<AcceptedSessions> list = new ArrayList<>();
    private ArrayList<AcceptedSessions> mIsAccepList;
    private TextView mIsAccepVisitorCode;
    private Context mContext;
    private IsAcceptedAdapter isAcceptedAdapter;
    private ListView listView_fragment_accepted;
    private String ip;
    private boolean isVisible = false;
    /*  保存自定义广播接收者*/
    private CustomerBroadcastReceiver mCustomerBroadcastReceiver;
    private int version;
    private View mView;
    private long lastClickTime = 0;
    private ChatDtos chatDto;  // 用来获取推送的对象

    @Override
    public void onCreate(Bundle savedInstanceState) {
        mContext = getActivity();
        super.onCreate(savedInstanceState);
    }

    /*******
     * 创建Fragment视图
     *******/
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = View.inflate(mContext, R.layout.fragment_accepted, null);
        version = Integer.valueOf(Build.VERSION.SDK);  // 获取系统的版本
        initViews();  //初始化控件
        initNexWork();  //初始化网络
        initService();  // 注册广播接收者
        return mView;  //返回Fragment视图
    }

    /****
     * 注册自定义广播接收者
     ****/
    private void initService() {
        // 广播意图过滤器，过滤相应广播类型
        mCustomerBroadcastReceiver = new CustomerBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("pushSessionLists");
        intentFilter.addAction("pushSession");
        intentFilter.setPriority(5);
        //注册广播接收者，一个用来监听是否来了新的握手，一个用来接听推送的消息
        mContext.registerReceiver(mCustomerBroadcastReceiver, intentFilter, MyConstants.BROADCASTPERMISSION, null);
    }

    /******
     * 初始化控件
     ******/
    private void initViews() {
        listView_fragment_accepted = (ListView) mView.findViewById(R.id.listView_fragment_accepted);
        listView_fragment_accepted.setOnItemClickListener(this);
        mIsAccepList = new ArrayList<>();
        isAcceptedAdapter = new IsAcceptedAdapter(mContext);
    }

    /*****
     * 网络数据的初始化
     *****/
    private void initNexWork() {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put(COMPANYCODE, SpTools.getString(mContext, COMPANYCODE, ""));
        map.put(USERID, SpTools.getString(mContext, "userid", ""));
        map.put(TOKEN, SpTools.getString(mContext, TOKEN, ""));
        VolleyContent.requestJsonByPost("https://www.server.example/scsa/core/app.querySessionLists.do", map, new VolleyContent.ResponseSuccessListener<AcceptedList>() {

            @Override
            public void onResponse(AcceptedList jsonObject) {
                if (list != null) {
                    list.clear();
                }
                if (jsonObject != null) {
                    list = jsonObject.getSessions();
                    isAcceptedAdapter.setTag(false);
                    isAcceptedAdapter.setIsPush(false);
                    isAcceptedAdapter.setISTag(false);
                    isAcceptedAdapter.setIsRefresh(false);
                    isAcceptedAdapter.setisNotice(false);
                    initData();
                }
            }
        }, new VolleyContent.ResponseErrorListener() {
            @Override
            public void onErrorResponse(VolleyContent.VolleyException exception) {
            }
        }, AcceptedList.class);
    }

    /*****
     * 获取网络接口返回的数据的初始化方法
     ******/
    private void initData() {
        mIsAccepList.clear();
        try {
            for (AcceptedSessions msg : list) {
                if (ISACCEP.equals(msg.getSt()) || ZHUANJIE.equals(msg.getSt())) {
                    mIsAccepList.add(msg);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        isAcceptedAdapter.updateIsAccepted(mIsAccepList);
        listView_fragment_accepted.setAdapter(isAcceptedAdapter);
        isAcceptedAdapter.notifyDataSetChanged();
        for (int i = 0; i < mIsAccepList.size(); i++) {
            if (!TextUtils.isEmpty(mIsAccepList.get(i).getVisitorName())) {
                SpTools.putString(mContext, mIsAccepList.get(i).getSessionId() + "name", mIsAccepList.get(i).getVisitorName());
            } else {
                SpTools.putString(mContext, mIsAccepList.get(i).getSessionId() + "name", mIsAccepList.get(i).getVisitorCode());
            }
        }
    }


    /**
     * 自定义广播接收者
     */
    public class CustomerBroadcastReceiver extends BroadcastReceiver {

        public CustomerBroadcastReceiver() {
            super();
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            /*******
             * 握手成功刷新列表
             ********/
            if (intent.getAction().equals("pushSessionLists")) {  //如果来了新的用户触发推送
                try {
                    String result = intent.getStringExtra("result");
                    AllContent allContent = JSON.parseObject(result, AllContent.class);
                    AccepContent accepContent = allContent.getContent();
                    if (list != null) {
                        list.clear();
                    }
                    list = accepContent.getSessions();
                    if (list != null) {
                        initData2();
                    }
                } catch (Exception e) {

                }

                /******
                 * 来了推送消息
                 ******/
            } else if (intent.getAction().equals("pushSession")) {  //是否收到了推送消息
                String result = intent.getStringExtra("result");
                PushSession pushSession = JSON.parseObject(result, PushSession.class);
                chatDto = pushSession.getContent().getChatDto();
                if (chatDto.getItp().equals("1") || chatDto.getItp().equals("0") || chatDto.getItp().equals("3")) {
                    if (SpTools.getBoolean(mContext, "isHome", false)) {
                        if (chatDto.getItp().equals("0")) {
                            SpTools.putString(mContext, chatDto.getSeId() + "countent", chatDto.getWds());

                        } else if (chatDto.getItp().equals("1")) {
                            SpTools.putString(mContext, chatDto.getSeId() + "countent", "[图片]");

                        } else if (chatDto.getItp().equals("3")) {
                            SpTools.putString(mContext, chatDto.getSeId() + "countent", "[语音]");
                        }
                    }
                    initCount(chatDto);
                    isAcceptedAdapter.setSeIdAndContent(chatDto.getSeId());
                    isAcceptedAdapter.setWds(chatDto.getWds(), chatDto.getItp());
                    isAcceptedAdapter.setTotalContent(unreadCountMap.get(chatDto.getSeId()));
                    isAcceptedAdapter.setTag(false);
                    isAcceptedAdapter.setISTag(false);
                    isAcceptedAdapter.setIsPush(true);
                    isAcceptedAdapter.setIsRefresh(false);
                    isAcceptedAdapter.setisNotice(false);
                    isAcceptedAdapter.notifyDataSetChanged();

                }
            }

        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        long currentTime = System.currentTimeMillis();
        if (currentTime - lastClickTime > DELAY) {
            lastClickTime = currentTime;
        } else {
            return;
        }
        mIsAccepVisitorCode = (TextView) view.findViewById(R.id.isAccep_visitorCode);
        String sessionId = mIsAccepList.get(i).getSessionId();     // 获取sessionID
        String visitorCode = mIsAccepList.get(i).getVisitorCode();
        String ip = mIsAccepList.get(i).getIp();
        mIsAccepVisitorCode.setTextColor(Color.parseColor("#646464"));
        String visitorName = mIsAccepList.get(i).getVisitorName();
        isAcceptedAdapter.setSeIdAndContent(sessionId);
        isAcceptedAdapter.setTotalContent(0);
        isAcceptedAdapter.setTag(true);
        isAcceptedAdapter.setISTag(false);
        isAcceptedAdapter.setIsPush(false);
        isAcceptedAdapter.setIsRefresh(false);
        isAcceptedAdapter.setisNotice(false);
        isAcceptedAdapter.notifyDataSetChanged();
        SpTools.putInt(mContext, mIsAccepList.get(i).getSessionId(), 0);
        /**
         进入聊天页
         */
        Intent intent = new Intent(mContext, ChatActivity.class);
        if (!TextUtils.isEmpty(sessionId)) {
            intent.putExtra("postUserinfo", sessionId);
        }

        if (!TextUtils.isEmpty(visitorCode)) {
            intent.putExtra("visitorCode", visitorCode);
        }

        if (!TextUtils.isEmpty(visitorName)) {
            intent.putExtra("visitorName", visitorName);
        }

        if (!TextUtils.isEmpty(ip)) {
            intent.putExtra("ip", ip);
        }
        intent.putExtra("int", 1);
        startActivityForResult(intent, REQUSET);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUSET && resultCode == RESULT_OK) {
            String sessionId = data.getStringExtra("chat");
            isAcceptedAdapter.setSeIdAndContent(sessionId);
            isAcceptedAdapter.setTotalContent(0);
            isAcceptedAdapter.setTag(false);
            isAcceptedAdapter.setISTag(true);
            isAcceptedAdapter.setIsPush(false);
            isAcceptedAdapter.setIsRefresh(false);
            isAcceptedAdapter.setisNotice(false);
            SpTools.putInt(mContext, sessionId, 0);
            isAcceptedAdapter.notifyDataSetChanged();
            HashMap<String, String> map = new HashMap<String, String>();
            map.put(COMPANYCODE, SpTools.getString(mContext, COMPANYCODE, ""));
            map.put(USERID, SpTools.getString(mContext, "userid", ""));
            map.put(TOKEN, SpTools.getString(mContext, TOKEN, ""));
            VolleyContent.requestJsonByPost("https://www.server.example/scsa/core/app.querySessionLists.do", map, new VolleyContent.ResponseSuccessListener<AcceptedList>() {

                @Override
                public void onResponse(AcceptedList jsonObject) {
                    if (jsonObject != null) {
                        if (list != null) {
                            list.clear();
                        }
                        list = jsonObject.getSessions();
                        initData2();

                    }
                }
            }, new VolleyContent.ResponseErrorListener() {
                @Override
                public void onErrorResponse(VolleyContent.VolleyException exception) {
                }
            }, AcceptedList.class);

        }
    }

    //统计未读条数的方法
    HashMap<String, Integer> unreadCountMap = new HashMap<String, Integer>();

    private void initCount(ChatDtos chatDtos) {
        if (-1 != SpTools.getInt(mContext, chatDtos.getSeId(), -1)){
            unreadCountMap.put(chatDtos.getSeId(), SpTools.getInt(mContext, chatDtos.getSeId(), 0) + 1);
        } else{
            unreadCountMap.put(chatDtos.getSeId(), SpTools.getInt(mContext, chatDtos.getSeId(), 0) + 1);
         }
        SpTools.putInt(mContext, chatDtos.getSeId(), unreadCountMap.get(chatDtos.getSeId()));
    }

    HashMap<String, String> map3 = new HashMap<String, String>();

    //统计显示的内容的方法，在这储存了sp
    private void initContent(ChatDtos chatDtos) {
        SpTools.putString(mContext, chatDtos.getSeId() + "content", chatDtos.getWds());

    }

    /**
     * 获取网络接口返回的数据的初始化方法2
     ******/
    private void initData2() {
        mIsAccepList.clear();
        try {
            for (AcceptedSessions msg : list) {
                if (ISACCEP.equals(msg.getSt()) || ZHUANJIE.equals(msg.getSt())) {
                    mIsAccepList.add(msg);
                }
            }
            isAcceptedAdapter.setTag(false);
            isAcceptedAdapter.setIsPush(false);
            isAcceptedAdapter.setISTag(true);
            isAcceptedAdapter.setIsRefresh(false);
            isAcceptedAdapter.setisNotice(false);
            isAcceptedAdapter.updateIsAccepted(mIsAccepList);
            isAcceptedAdapter.notifyDataSetChanged();
            //把访客的名字有就填名字 没有就填编码缓存起来
            for (int i = 0; i < mIsAccepList.size(); i++) {
                if (!TextUtils.isEmpty(mIsAccepList.get(i).getVisitorName())) {
                    SpTools.putString(mContext, mIsAccepList.get(i).getSessionId() + "name", mIsAccepList.get(i).getVisitorName());
                } else {
                    SpTools.putString(mContext, mIsAccepList.get(i).getSessionId() + "name", mIsAccepList.get(i).getVisitorCode());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /*******
     * 用户可见
     ******/
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        if (isVisibleToUser && isVisible) {
            if (SpTools.getBoolean(mContext, "returnDownload", false)) {
                SpTools.putBoolean(mContext, "returnDownload", false);
                HashMap<String, String> map = new HashMap<String, String>();
                map.put(COMPANYCODE, SpTools.getString(mContext, COMPANYCODE, ""));
                map.put(USERID, SpTools.getString(mContext, "userid", ""));
                map.put(TOKEN, SpTools.getString(mContext, TOKEN, ""));
                VolleyContent.requestJsonByPost("https://www.server.example/scsa/core/app.querySessionLists.do", map, new VolleyContent.ResponseSuccessListener<AcceptedList>() {

                    @Override
                    public void onResponse(AcceptedList jsonObject) {
                        if (jsonObject != null) {
                            if (list != null) {
                                list.clear();
                            }
                            list = jsonObject.getSessions();
                            isAcceptedAdapter.setIsRefresh(true);
                            isAcceptedAdapter.setTag(false);
                            isAcceptedAdapter.setISTag(false);
                            isAcceptedAdapter.setisNotice(false);
                            isAcceptedAdapter.setIsPush(false);
                            initData();
                        }
                    }
                }, new VolleyContent.ResponseErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyContent.VolleyException exception) {
                    }
                }, AcceptedList.class);

            } else {
                isAcceptedAdapter.setTag(false);
                isAcceptedAdapter.setIsPush(false);
                isAcceptedAdapter.setISTag(true);
                isAcceptedAdapter.setIsRefresh(false);
                isAcceptedAdapter.setisNotice(false);
                isAcceptedAdapter.notifyDataSetChanged();
            }
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onResume() {
        isVisible = true;
        initNexWork();
        if (SpTools.getBoolean(mContext, "NotificationJump", false)) {
            SpTools.putBoolean(mContext, "NotificationJump", false);
            isAcceptedAdapter.setTag(false);
            isAcceptedAdapter.setIsPush(false);
            isAcceptedAdapter.setISTag(false);
            isAcceptedAdapter.setIsRefresh(false);
            isAcceptedAdapter.setisNotice(true);
            isAcceptedAdapter.notifyDataSetChanged();
        }
        super.onResume();

    }

    @Override
    public void onDestroyView() {
        mContext.unregisterReceiver(mCustomerBroadcastReceiver);
        super.onDestroyView();
    }
}
