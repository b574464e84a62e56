/*
 * Shows the visitor sessions that are still waiting to be accepted, each with a waiting-time
 * counter that ticks every second. The session list comes from three places: a POST query when the
 * view is built, the same query after the chat screen returns, and "pushSessionLists" broadcasts.
 * Each of these replaces list and calls initData, which keeps only the waiting sessions in
 * mNotAccepList, seeds secondMap with their waiting seconds and posts a Handler message so the
 * adapter updates on the main thread. One background thread adds one to every counter each second
 * and asks the Handler to redraw. Tapping a row tells the server the session is accepted and opens
 * ChatActivity.
 */
package com.norvevik.customer.fragment.guestfragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.norvevik.customer.R;
import com.norvevik.customer.activity.ChatActivity;
import com.norvevik.customer.adapter.accepted.NotAcceptedAdapter;
import com.norvevik.customer.bean.accepted.AccepContent;
import com.norvevik.customer.bean.accepted.AcceptedList;
import com.norvevik.customer.bean.accepted.AcceptedSessions;
import com.norvevik.customer.bean.accepted.AllContent;
import com.norvevik.customer.bean.accepted.Heartbeat;
import com.norvevik.customer.config.MyConstants;
import com.norvevik.customer.utils.SpTools;
import com.norvevik.customer.utils.net.VolleyContent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class NotAcceptedFragment extends Fragment implements AdapterView.OnItemClickListener {

    /**
     * Request code given to startActivityForResult for the chat screen and checked again in
     * onActivityResult.
     */
    public static final int REQUSET = 333 ;

    /**
     * Private value compared with the chat screen's resultCode; it is not Activity.RESULT_OK (-1),
     * so the reload runs only when the returned code is exactly 400.
     */
    private static final int RESULT_OK = 400;

    private View mView;

    private NotAcceptedAdapter notAcceptedAdapter;

    private Context mContext;

    /**
     * Raw sessions from the latest response or broadcast, replaced wholesale on every update, so
     * it may also hold sessions that are no longer waiting.
     */
    private List<AcceptedSessions> list = new ArrayList<>();

    /**
     * Filtered waiting sessions; onItemClick indexes this list by row position, so it must stay
     * the list handed to the adapter.
     */
    private ArrayList<AcceptedSessions> mNotAccepList;

    private ListView listView_fragment_notaccepted;
    // 未接入会话的状态值
    private static final String NOTACCEP = "0";

    private static final String TOKEN = "token";

    private static final String USERID = "userId";

    private static final String COMPANYCODE = "companyCode";

    /**
     * Platform API level parsed from Build.VERSION.SDK; it gates the transition animation in
     * onItemClick.
     */
    private int version;

    private volatile boolean isThreadStopped = true; // true: 计时线程未运行或要停下

    private Map<String, Integer> secondMap = new ConcurrentHashMap<String, Integer>(); // 计时线程遍历时主线程会清空重填

    //接收后台推送会话列表的广播接受者
    private CustomerBroadcastReceiverNot mCustomerBroadcastReceiver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Context captured once and used for preferences, request parameters and receiver
        // registration for the fragment's whole life.
        mContext = getActivity();
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = View.inflate(mContext, R.layout.fragment_notaccpted, null);
        version = Integer.valueOf(Build.VERSION.SDK);
        // initViews must run first, because the response path of initNexWork reaches initData,
        // which needs mNotAccepList and the adapter created there.
        initViews();
        initNexWork();
        initService();
        return mView;
    }

    private void initService() {

        mCustomerBroadcastReceiver = new CustomerBroadcastReceiverNot();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("pushSessionLists");
        // 广播接受的优先级  越大越优先
        intentFilter.setPriority(5);
        // Only senders holding MyConstants.BROADCASTPERMISSION reach this receiver; priority only
        // orders delivery of ordered broadcasts. It is unregistered in onDestroyView, so each view
        // lifetime registers exactly once.
        mContext.registerReceiver(mCustomerBroadcastReceiver,intentFilter, MyConstants.BROADCASTPERMISSION, null);
    }


    private void initViews() {

        listView_fragment_notaccepted = (ListView) mView.findViewById(R.id.listView_fragment_notaccepted);
        listView_fragment_notaccepted.setOnItemClickListener(this);

        mNotAccepList = new ArrayList<>();

        notAcceptedAdapter = new NotAcceptedAdapter(mContext);

    }

    private void initNexWork() {
        // Credentials come from preferences, and missing keys are sent as empty strings; userId is
        // read from the preference key "userid".
        Map<String, String> map = new HashMap<>();
        map.put(COMPANYCODE, SpTools.getString(mContext, COMPANYCODE, ""));
        map.put(USERID, SpTools.getString(mContext, "userid", ""));
        map.put(TOKEN, SpTools.getString(mContext, TOKEN, ""));
        String url = "https://service.example/scsa/core/app.querySessionLists.do";
        VolleyContent.requestJsonByPost(url, map, new VolleyContent.ResponseSuccessListener<AcceptedList>() {
            @Override
            public void onResponse(AcceptedList jsonObject) {
                // On a null response the old list is cleared but initData is not called, so the
                // rows shown stay as they were until the next update.
                if (list != null) {
                    list.clear();
                }
                if (jsonObject != null) {
                    list = jsonObject.getSessions();
                    // Argument 0 makes initData post message 823, which attaches the adapter to
                    // the ListView for the first time.
                    initData(0);
                }
            }
        }, new VolleyContent.ResponseErrorListener() {
            // Errors are ignored, so the list stays empty until a broadcast arrives.
            @Override
            public void onErrorResponse(VolleyContent.VolleyException exception) {

            }
        }, AcceptedList.class);

    }

    /**
     * num selects first load (0, attaches the adapter) or refresh (any other value, only notifies
     * it).
     */
    private void initData(int num) {

        // Both collections are cleared before refilling, so sessions that are no longer waiting
        // drop out and their counters stop.
        mNotAccepList.clear();
        secondMap.clear();
        try {
            for (AcceptedSessions msg : list) {
                if (NOTACCEP.equals(msg.getSt())) {
                    // Waiting time is parsed as whole seconds, e.g. "45" starts the counter at 45
                    // and it shows 46 after the first tick. A non-numeric or null value throws,
                    // the catch logs it, the rest of this pass is skipped, and the Handler message
                    // below is still sent.
                    secondMap.put(msg.getSessionId(), Integer.parseInt(msg.getWaittingTime()));
                    mNotAccepList.add(msg);
                }
            }

            // Stores a display name per session under the key sessionId + "name", falling back to
            // the visitor code when the name is empty; session "s1" with name "" and code "v9"
            // stores "v9" under "s1name".
            for (int i = 0; i < mNotAccepList.size(); i++) {
                if (!TextUtils.isEmpty(mNotAccepList.get(i).getVisitorName())) {
                    SpTools.putString(mContext, mNotAccepList.get(i).getSessionId() + "name", mNotAccepList.get(i).getVisitorName());
                } else {
                    SpTools.putString(mContext, mNotAccepList.get(i).getSessionId() + "name", mNotAccepList.get(i).getVisitorCode());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (num == 0) {
            mHandler.sendEmptyMessage(823);
        } else {
            mHandler.sendEmptyMessage(824);
        }
        // Starts a thread only when none is running. The flag is cleared before start so later
        // initData calls see it running; it is set again only in onDetach, so one thread keeps
        // ticking across all refreshes.
        if (isThreadStopped) {
            isThreadStopped = false;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    while (!isThreadStopped) {
                        // Each pass adds one to every entry; ConcurrentHashMap allows these puts,
                        // and the main thread's clear and refill, during iteration without a
                        // ConcurrentModificationException.
                        for (Map.Entry<String, Integer> entry : secondMap.entrySet()) {
                            secondMap.put(entry.getKey(), entry.getValue() + 1);
                        }

                        // Sleeps before posting 822, so after onDetach sets the flag the loop can
                        // still finish one more cycle.
                        SystemClock.sleep(1000);
                        mHandler.sendEmptyMessage(822);
                    }
                }
            }).start();

        }

    }

    /**
     * new Handler() binds to the looper of the thread that constructs the fragment, and all three
     * messages touch the adapter and ListView there.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            switch (msg.what) {
                case 822:
                    // The adapter gets the shared map itself, so it reads the live counters on
                    // each redraw.
                    notAcceptedAdapter.setSecondMap(secondMap, true);
                    notAcceptedAdapter.notifyDataSetChanged();
                    break;
                case 823:
                    notAcceptedAdapter.updateNotAccepted(mNotAccepList);
                    listView_fragment_notaccepted.setAdapter(notAcceptedAdapter);
                    break;
                case 824:
                    notAcceptedAdapter.updateNotAccepted(mNotAccepList);
                    notAcceptedAdapter.notifyDataSetChanged();
                    break;
            }
        }
    };

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        SpTools.putBoolean(mContext,"returnDownload",true);
        String sessionId = mNotAccepList.get(position).getSessionId();
        String visitorCode = mNotAccepList.get(position).getVisitorCode();
        String visitorName = mNotAccepList.get(position).getVisitorName();
        String ip = mNotAccepList.get(position).getIp();

        // The accept request is fired without waiting for its reply, so ChatActivity opens
        // whatever the server answers.
        postUserinfo(sessionId);
        Intent intent = new Intent(mContext, ChatActivity.class);
        // Empty values are left out of the Intent, so ChatActivity sees a missing key rather than
        // an empty one; the session id travels under "postUserinfo".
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
        intent.putExtra("int", 2);
        startActivityForResult(intent, REQUSET);
        // API levels above 5 slide the new screen in from the left right after the start call.
        if (version > 5) {
            getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // When the codes match, data is read without a null check, so the chat screen must return
        // an Intent.
        if (requestCode == REQUSET && resultCode == RESULT_OK) {
            String chat = data.getStringExtra("chat");
            // Resets the stored int for the key passed back as "chat" to 0.
            SpTools.putInt(mContext, chat, 0);
            Map<String, String> map = new HashMap<>();
            map.put(COMPANYCODE, SpTools.getString(mContext, COMPANYCODE, ""));
            map.put(USERID, SpTools.getString(mContext, "userid", ""));
            map.put(TOKEN, SpTools.getString(mContext, TOKEN, ""));
            String url = "https://service.example/scsa/core/app.querySessionLists.do";
            VolleyContent.requestJsonByPost(url, map, new VolleyContent.ResponseSuccessListener<AcceptedList>() {
                @Override
                public void onResponse(AcceptedList jsonObject) {
                    // Unlike the first load, list is cleared only when a response arrives, and
                    // initData(1) refreshes the adapter that is already attached.
                    if (jsonObject != null) {
                        if (list != null) {
                            list.clear();
                        }
                        list = jsonObject.getSessions();
                        initData(1);
                    }
                }
            }, new VolleyContent.ResponseErrorListener() {
                @Override
                public void onErrorResponse(VolleyContent.VolleyException exception) {

                }
            }, AcceptedList.class);
        }
    }

    /**
     * Tells the server the session is accepted; the reply body is not read and failures are
     * ignored.
     */
    private void postUserinfo(String sessionId) {
        Map<String, String> map = new HashMap<>();
        map.put(COMPANYCODE, SpTools.getString(mContext, COMPANYCODE, ""));
        map.put(USERID, SpTools.getString(mContext, "userid", ""));
        map.put(TOKEN, SpTools.getString(mContext, TOKEN, ""));
        map.put("sessionId", sessionId);
        String url = "https://service.example/scsa/core/app.acceptSession.do";
        VolleyContent.requestJsonByPost(url, map, new VolleyContent.ResponseSuccessListener<Heartbeat>() {
            @Override
            public void onResponse(Heartbeat heartbeat) {
            }
        }, new VolleyContent.ResponseErrorListener() {
            @Override
            public void onErrorResponse(VolleyContent.VolleyException exception) {

            }
        }, Heartbeat.class);
    }

    /**
     * Only hour is returned, and only when second exceeds 3600: 7260 gives 2, while 3600 or less
     * gives 0 because that branch fills only minute and sec.
     */
    public static int getHour(int second) {
        int hour = 0;
        int minute = 0;
        int sec = 0;
        int miao = second % 3600;
        if (second > 3600) {
            hour = second / 3600;
            if (miao == 0) {

            } else {
                if (miao > 60) {
                    minute = miao / 60;
                    if (miao % 60 == 0) {
                    } else {
                        sec = miao % 60;
                    }
                }
            }
        } else {
            minute = second / 60;
            if (second % 60 == 0) {
            } else {
                sec = second % 60;
            }
        }
        return hour;
    }


    @Override
    public void onDestroyView() {
        // Pairs with the registration in initService, which runs on every onCreateView.
        mContext.unregisterReceiver(mCustomerBroadcastReceiver);
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        // Only raises the flag; the timer thread exits after its current sleep and is not joined.
        isThreadStopped = true;
        super.onDetach();
    }



    /**
     * 通过service后台返回的接受新的消息的广播接收者
     * 通过广播获取到对话
     * 更新ui
     */

    public class CustomerBroadcastReceiverNot extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            // Parses the "result" extra as AllContent. Any failure is swallowed, and the visible
            // rows change only when initData runs.
            if(intent.getAction().equals("pushSessionLists")){
                try {
                    String result = intent.getStringExtra("result");
                    AllContent allContent = JSON.parseObject(result, AllContent.class);
                    AccepContent accepContent = allContent.getContent();
                    if (list != null) {
                        list.clear();
                    }
                    list = accepContent.getSessions();
                    // A payload without sessions leaves the list empty, and the rows shown are not
                    // refreshed.
                    if (list != null) {
                        initData(1);
                    }
                } catch (Exception e) {
                }
            }
        }
    }

}
