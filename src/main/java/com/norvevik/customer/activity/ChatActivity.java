/*
 * Runs one agent-side chat session: it loads the session's history from the server into mChatDtos
 * and shows it through ChatAdapter. It also sends typed text, recorded voice and picked images;
 * files are uploaded first, then their returned URL is posted as a chat message. Startup work goes
 * through mHandler: onCreate posts messages that load the history, the emoji maps and the
 * canned-phrase drawer, and these run after onCreate returns. A broadcast receiver registered in
 * initService appends pushed messages to the same list and reacts to transfer requests, transfer
 * results and session lists. A group of boolean flags, read and written together by the click and
 * focus handlers and the window's soft-input mode, tracks which input is showing: keyboard, emoji
 * panel, "more" panel or voice button.
 */
package com.norvevik.customer.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Vibrator;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.norvevik.customer.R;
import com.norvevik.customer.adapter.chat.ChatAdapter;
import com.norvevik.customer.bean.TransferBean;
import com.norvevik.customer.bean.accepted.AccepContent;
import com.norvevik.customer.bean.accepted.AcceptedSessions;
import com.norvevik.customer.bean.accepted.AllContent;
import com.norvevik.customer.bean.accepted.ChatDtos;
import com.norvevik.customer.bean.accepted.Heartbeat;
import com.norvevik.customer.bean.accepted.PostResult;
import com.norvevik.customer.bean.accepted.PushSession;
import com.norvevik.customer.bean.accepted.PushTransfer;
import com.norvevik.customer.bean.accepted.PushTransferResult;
import com.norvevik.customer.bean.accepted.QuerySession;
import com.norvevik.customer.bean.accepted.SendChatResult;
import com.norvevik.customer.bean.accepted.TransferContent;
import com.norvevik.customer.bean.accepted.TransferResultContent;
import com.norvevik.customer.bean.chat.CommonLanguage;
import com.norvevik.customer.bean.chat.CommonLanguageChild;
import com.norvevik.customer.bean.chat.CommonLanguagePhrases;
import com.norvevik.customer.commom.CharacterParser;
import com.norvevik.customer.commom.GroupMemberBean;
import com.norvevik.customer.commom.MyExpandableAdapter;
import com.norvevik.customer.commom.PinyinComparator;
import com.norvevik.customer.config.MyConstants;
import com.norvevik.customer.dao.UserDao;
import com.norvevik.customer.fragment.FragmentEmojicon;
import com.norvevik.customer.fragment.FragmentMore;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.norvevik.customer.manager.MediaManager;
import com.norvevik.customer.photoselector.model.PhotoModel;
import com.norvevik.customer.utils.ExpressionUtils;
import com.norvevik.customer.utils.SpTools;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.norvevik.customer.utils.net.VolleyContent;
import com.norvevik.customer.widget.PushDialog;
import com.norvevik.customer.widget.view.AudioRecorderButton;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;

/**
 * Acts as its own click, focus, emoji-panel, audio-recorder and picture-picker listener, so the
 * views and fragments it hosts call back straight into this instance.
 */
public class ChatActivity extends AppCompatActivity
        implements View.OnClickListener, View.OnFocusChangeListener, FragmentEmojicon.OnCorpusSelectedListener,
        AudioRecorderButton.AudioFinishRecorderListener, FragmentMore.OnPictureListener {
    /**
     * True whenever the code has just opened the soft keyboard or the text box gained focus, false
     * after the emoji or more panel takes its place; clickImageMore reads it to decide whether to
     * bring the keyboard back.
     */
    private boolean isKeyboard = false;
    /**
     * True while the bottom panel (emoji or more) counts as open; the delayed HANDLERHIDE message
     * is what sets it back to false.
     */
    private boolean isLayout = false;
    /**
     * True while the hold-to-record button replaces the text box; clickImageRecording flips it and
     * clickImageMore resets it.
     */
    private boolean isAudioButton = false;
    /**
     * Set true when the emoji panel is shown and false when the more panel is shown, so within an
     * open panel it tells the two apart; cliclkImageExpression and clickImageMore branch on it.
     */
    private boolean isHideEditTextFocus = false;
    /**
     * Set true when the more panel opens and false when the emoji panel is shown again;
     * onFocusChange uses it to close the panel when the text box regains focus.
     */
    private boolean isHideEditTextFocus2 = false;
    private boolean isHide = false;
    /**
     * Mirrors whether the text box holds text (set by OnTextWatcher) and is forced true after a
     * send click; send() combines it with isLayout to keep the emoji fragment visible.
     */
    private boolean isSend = false;
    /**
     * Support fragment manager; onClick needs it to begin a transaction, so initFrgament must run
     * before any click.
     */
    private FragmentManager mManager;

    private TextView mImagViewBack;
    private ImageView mImagviewEnd;

    private ImageView mImagViewPush;
    private ImageView mImagViewExpression;

    private ImageView mImagViewMore;
    private ImageView mImagViewRecording;
    private FragmentMore mFragmentMore;
    private FragmentEmojicon mFragmentEmojicon;

    private EditText mIntText;
    private TextView mSendTextView;
    private LinearLayout mExpressionLayout;
    private ListView mChatListView;
    private ChatAdapter mChatAdapter;
    /**
     * Keyboard height read from preferences in initSystem; initViews gives the panel this height
     * so the panel can stand in for the keyboard without the layout moving.
     */
    private int mHeight;
    /**
     * Emoji code maps filled when the INITEMOJI message is handled; onCorpusSelected looks up
     * mEmojiMap for the text behind each picked emoji.
     */
    public HashMap<String, String> mEmojiMap;
    public HashMap<String, String> mEmojiMap2;
    /**
     * Messages shown in the chat list: replaced by the server history in initQuerySession, then
     * appended to by sends, voice, pictures, the evaluation notice and pushed messages.
     */
    private ArrayList<ChatDtos> mChatDtos = new ArrayList<ChatDtos>();
    private TextView mVisitorName;
    private InputMethodManager imm;
    private Editable TvString;
    /**
     * Result codes handed back to the caller on the back button; inside this class they hide
     * Activity.RESULT_OK, so setResult receives 300 or 400.
     */
    private static final int RESULT_OK = 300;
    private static final int RESULT_OK_NOT = 400;
    /**
     * Intent extra "int", default 0: 1 returns RESULT_OK, 2 returns RESULT_OK_NOT, any other value
     * sets no result.
     */
    private int fromList;
    private static final String ISACCEP = "1";
    private ImageView im_commonlanguage;
    /**
     * Message codes handled by mHandler; posting them instead of calling directly defers the work
     * until after onCreate returns.
     */
    private static final int HANDLERHIDE = 0x111;
    private static final int INITEMOJI = 0x112;
    private static final int SOCKET = 0x113;
    private static final int QUERYSESSION = 0x114;
    private static final int SEARCH = 0x11;
    private static final int POSTFILE = 0x115;
    /**
     * 常用语
     */
    ExpandableListView expandableListView;
    /**
     * Top-level phrase categories built by initData; filterData uses it as the unfiltered source,
     * so its index i must match index i of childBeanList and thridBeanList.
     */
    private List<GroupMemberBean> groupBeanList;
    /**
     * Group and child position of the last tapped phrase, -1 until a child is clicked.
     */
    public int child_groupId = -1;
    public int child_childId = -1;
    /**
     * Parallel per-group lists: childBeanList.get(i).get(j) holds the title and
     * thridBeanList.get(i).get(j) the full text of the same phrase, so both inner lists of a group
     * must have the same size for filterData.
     */
    private List<List<GroupMemberBean>> childBeanList = new ArrayList<List<GroupMemberBean>>();
    private List<List<GroupMemberBean>> thridBeanList = new ArrayList<List<GroupMemberBean>>();

    /**
     * Raw phrase data from the server; first, second and thrid are scratch lists that initData
     * fills and converts into beans.
     */
    private List<CommonLanguagePhrases> phrases = new ArrayList<CommonLanguagePhrases>();
    private List<CommonLanguageChild> children = new ArrayList<CommonLanguageChild>();
    private ArrayList<String> first = new ArrayList<>();
    private ArrayList<String> second = new ArrayList<>();
    private ArrayList<String> thrid = new ArrayList<>();
    /**
     * Fuzzy query
     */
    private CharacterParser characterParser;
    /**
     * Stays null until the phrase request succeeds, so filterData does nothing before then.
     */
    private MyExpandableAdapter myAdapter;
    private PinyinComparator pinyinComparator;
    private EditText et_search;
    /**
     * 声音
     */
    private boolean voice;
    /**
     * Sound and vibration preferences, both defaulting to true, plus the player and vibrator
     * loaded in initVibrator.
     */
    private boolean shock;
    private SoundPool soundPool;
    private Vibrator vibrator;
    private int version;
    private static final int MILLISECOND = 0x82;
    private AudioRecorderButton mAudioRecorderButton;
    /**
     * Read from intent extra "postUserinfo" when QUERYSESSION is handled; sent with every request,
     * compared against pushed messages and session lists, and cleared in onDestroy.
     */
    private String sessionId;
    private String visitorName;
    /**
     * One dialog shared by the close-session and push-evaluation prompts; each show rewrites its
     * texts and replaces its click listener, created lazily on first use.
     */
    private PushDialog mPushDialog;
    private String visitorCode;
    private String ip;
    private DrawerLayout dl_drawerLayout;

    /**
     * 声音
     */
    private HashMap<Integer, Integer> soundMap = new HashMap<Integer, Integer>();
    /**
     * 转接请求提示
     */
    private LinearLayout ll_transfer_message;
    /**
     * 判断会话列表
     */
    private List<AcceptedSessions> list = new ArrayList<AcceptedSessions>();
    private List<String> listString = new ArrayList<>();
    private ArrayList<AcceptedSessions> mIsAccepList = new ArrayList<AcceptedSessions>();
    /**
     * True when the latest pushed session list does not contain this session; closing then just
     * finishes the screen instead of calling the end-session API.
     */
    private boolean isList = false;
    /**
     * Local store where pushed transfer requests are saved, one per session id.
     */
    private UserDao us;
    private ChatBroadcastReceiver mChatBroadcastReceiver;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The setup calls below run in order: initSystem must come before initViews because the
        // panel height comes from mHeight, and initFrgament must set mManager before any click can
        // arrive.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        // Resets the evaluation flag so the first push-evaluation prompt after opening this screen
        // uses the first-time wording in initDialog.
        SpTools.putBoolean(ChatActivity.this, "pushDialog", false);
        // Makes the status bar translucent, then tints it with the tint library so the bar keeps a
        // solid colour.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        SystemBarTintManager tintManager = new SystemBarTintManager(this);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setTintColor(Color.parseColor("#227ae5"));
        us = new UserDao(getApplicationContext());
        initVibrator();
        initSystem();
        initViews();
        initFrgament();
        initSocket();
        // Registered last; pushed broadcasts may arrive before QUERYSESSION has set sessionId, in
        // which case initUserData finds no match.
        initService();
    }

    /**
     * Created during field initialisation on the main thread, so every message here runs on the UI
     * thread and may touch views.
     */
    protected Handler mHandler = new Handler() {

        @Override
        public void dispatchMessage(Message msg) {
            // HANDLERHIDE arrives 130 ms after a caller switched to ADJUST_NOTHING and raised the
            // keyboard; it hides the panel and restores ADJUST_RESIZE, so the keyboard takes the
            // panel's place without the list jumping.
            switch (msg.what) {
                case HANDLERHIDE:
                    mImagViewMore.setSelected(false);
                    mImagViewExpression.setSelected(false);
                    mExpressionLayout.setVisibility(View.GONE);
                    isLayout = false;
                    setSoftInputMode();
                    break;
                case INITEMOJI:
                    mEmojiMap = ExpressionUtils.getExpressionMap();
                    mEmojiMap2 = ExpressionUtils.getExpressionMap2();
                    break;
                // Reads the intent extras, sets sessionId and requests the history; it is posted
                // first so sessionId exists before later messages and clicks use it.
                case QUERYSESSION:

                    initQuerySession();
                    break;
                case SEARCH:
                    initcommon();
                    break;
                // Posted by initQuerySession once the server returns a non-null history list.
                case 1024:

                    initQuerySessionData();
                    break;
                case 12850:
                    mChatAdapter.notifyDataSetChanged();
                    break;

            }
            // Calling super afterwards still routes the message to handleMessage and callbacks, so
            // the switch above works in addition to normal handling.
            super.dispatchMessage(msg);
        }

    };

    /**
     * 初始化声音
     */
    private void initVibrator() {
        // Sound id 1 in soundMap refers to this loaded clip; the pool is released in onDestroy.
        soundPool = new SoundPool(10, AudioManager.STREAM_SYSTEM, 5);//第一个参数为同时播放数据流的最大个数，第二数据流类型，第三为声音质量
        soundMap.put(1, soundPool.load(this, R.raw.sound1, 1));
        voice = SpTools.getBoolean(this, "voiceredhint", true);
        shock = SpTools.getBoolean(this, "vibrategoalhint", true);
        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);

    }

    /**
     * 初始化搜索和显示左边菜单
     */
    private void initcommon() {
        // The parser and comparator must exist before initNet's response reaches initData, because
        // filledData and filterData call characterParser.
        et_search = (EditText) findViewById(R.id.et_search);
        //实例化汉字转拼音类
        characterParser = CharacterParser.getInstance();
        pinyinComparator = new PinyinComparator();
        // 填充数据
        initNet();

    }

    /**
     * 填充数据
     */
    private void initData() {
        // toArray with a too-small array returns a new array of the list's size, so these
        // zero-length arrays only fix the element type; second and thrid are empty here because
        // each group clears them.
        String[] array = new String[first.size()];
        String[] arraysecond = new String[second.size()];
        String[] arraythird = new String[thrid.size()];
        // For each category, child titles go into second and contents into thrid, are turned into
        // beans, and then cleared; two categories with 3 and 1 phrases give childBeanList sizes
        // [3, 1].
        for (int i = 0; i < phrases.size(); i++) {
            first.add(phrases.get(i).getPhraseName());
            children = phrases.get(i).getChildren();
            for (int j = 0; j < children.size(); j++) {
                second.add(children.get(j).getTitle());
                thrid.add(children.get(j).getPhraseContent());
            }
            List<GroupMemberBean> tempOne = filledData(second.toArray(arraysecond));
            List<GroupMemberBean> tempTwo = filledData(thrid.toArray(arraythird));
            childBeanList.add(tempOne);
            thridBeanList.add(tempTwo);
            second.clear();
            thrid.clear();
        }
        // Built after the loop so group i lines up with childBeanList.get(i) and
        // thridBeanList.get(i).
        groupBeanList = filledData(first.toArray(array));
        expandableListView = (ExpandableListView) findViewById(R.id.list);
        expandableListView.setGroupIndicator(null);
        // The callback replaces the input text with the chosen phrase and ignores empty ones; the
        // drawer is handed to the adapter along with the three lists.
        myAdapter = new MyExpandableAdapter(this, groupBeanList, childBeanList, thridBeanList, new MyExpandableAdapter.onCommonListener() {
            @Override
            public void onCommon(String common) {
                if (!TextUtils.isEmpty(common)) {
                    mIntText.setText("");
                    mIntText.setText(common);
                }
                Log.e("myAdapter:::::::::", "common::" + common);
            }

        }, dl_drawerLayout);
        expandableListView.setAdapter(myAdapter);
        /**
         * 组分类点击监听器
         */
        expandableListView
                .setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

                    @Override
                    public boolean onGroupClick(ExpandableListView parent, View v,
                                                int groupPosition, long id) {
                        myAdapter.notifyDataSetChanged();
                        // Returning false lets ExpandableListView expand or collapse the group as
                        // usual.
                        return false;
                    }
                });

        /**
         * 子条目点击监听器
         */
        expandableListView
                .setOnChildClickListener(new ExpandableListView.OnChildClickListener() {


                    @Override
                    public boolean onChildClick(ExpandableListView parent, View v,
                                                int groupPosition, int childPosition, long id) {
                        child_groupId = groupPosition;
                        child_childId = childPosition;
                        myAdapter.setPosition(child_groupId, child_childId);
                        myAdapter.notifyDataSetChanged();
                        // Stores the tapped position for the adapter's highlight; returning true
                        // consumes the click so no default handling follows.
                        return true;
                    }
                });

        /**
         * 根据输入框输入值的改变来过滤搜索
         */
        et_search.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                //当输入框里面的值为空，更新为原来的列表，否则为过滤数据列表
                filterData(s.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * 数据源变成汉字转拼音
     *
     * @param date
     * @return
     */
    private List<GroupMemberBean> filledData(String[] date) {
        // Each name becomes a bean whose sort letter is the upper-cased first letter of its
        // pinyin, or "#" if that is not A to Z; a name starting with a digit gets "#".
        List<GroupMemberBean> mSortList = new ArrayList<GroupMemberBean>();

        for (int i = 0; i < date.length; i++) {
            GroupMemberBean sortModel = new GroupMemberBean();
            sortModel.setName(date[i]);
            //汉字转换成拼音
            String pinyin = characterParser.getSelling(date[i]);
            String sortString = pinyin.substring(0, 1).toUpperCase();
            // 正则表达式，判断首字母是否是英文字母
            if (sortString.matches("[A-Z]")) {
                sortModel.setSortLetters(sortString.toUpperCase());
            } else {
                sortModel.setSortLetters("#");
            }
            mSortList.add(sortModel);
        }
        return mSortList;

    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        return super.onContextItemSelected(item);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    /**
     * 根据输入框中的值来过滤数据并更新ListView
     *
     * @param filterStr
     */
    private void filterData(String filterStr) {
        // An empty filter shows the original lists; otherwise a group is kept if its name contains
        // the filter or its pinyin starts with it, and a child if its title contains the filter or
        // the pinyin of its title or its content starts with it.
        List<GroupMemberBean> groupFilterList = new ArrayList<GroupMemberBean>();
        List<List<GroupMemberBean>> childFilterList = new ArrayList<List<GroupMemberBean>>();
        List<List<GroupMemberBean>> thirdFilterList = new ArrayList<List<GroupMemberBean>>();

        if (TextUtils.isEmpty(filterStr)) {
            groupFilterList = groupBeanList;
            childFilterList = childBeanList;
            thirdFilterList = thridBeanList;
        } else {
            groupFilterList.clear();
            childFilterList.clear();
            thirdFilterList.clear();
            boolean isAddGroup;
            for (int i = 0; i < groupBeanList.size(); i++) {
                isAddGroup = false;
                List<GroupMemberBean> tempFilterList = new ArrayList<GroupMemberBean>();
                List<GroupMemberBean> twoFilterList = new ArrayList<GroupMemberBean>();
                GroupMemberBean sortModel = groupBeanList.get(i);
                String name = sortModel.getName();
                // Matching is case-sensitive; a group that matches by name is kept even if none of
                // its children match, and then gets empty child lists.
                if ((name.indexOf(filterStr.toString()) != -1) || characterParser.getSelling(name).startsWith(filterStr.toString())) {
                    if (!groupFilterList.contains(sortModel)) {
                        groupFilterList.add(sortModel);
                        isAddGroup = true;
                    }
                }
                for (int j = 0; j < childBeanList.get(i).size(); j++) {
                    GroupMemberBean sortChildModel = childBeanList.get(i).get(j);
                    GroupMemberBean sortThirdModel = thridBeanList.get(i).get(j);
                    String childName = sortChildModel.getName();
                    String thirdName = sortThirdModel.getName();
                    if ((childName.indexOf(filterStr.toString()) != -1) ||
                            characterParser.getSelling(childName).startsWith(filterStr.toString()) ||
                            characterParser.getSelling(thirdName).startsWith(filterStr.toString())) {
                        tempFilterList.add(sortChildModel);
                        twoFilterList.add(sortThirdModel);
                        // A group with no name match still appears once when any of its children
                        // match, with only the matching children.
                        if (!groupFilterList.contains(groupBeanList.get(i))) {
                            groupFilterList.add(groupBeanList.get(i));
                            isAddGroup = true;
                        }
                    }
                }

                // Child lists are added only for kept groups, so filtered index i stays aligned
                // with groupFilterList index i.
                if (isAddGroup) {
                    childFilterList.add(tempFilterList);
                    thirdFilterList.add(twoFilterList);
                }
            }
        }
        if (myAdapter != null) {
            myAdapter.updateListView(groupFilterList, childFilterList, thirdFilterList);
            // Unfiltered, only the first group opens; filtered, every kept group opens so each
            // match is visible.
            if (TextUtils.isEmpty(filterStr)) {
                for (int i = 0; i < groupFilterList.size(); i++) {
                    if (i == 0) {
                        expandableListView.expandGroup(i);
                    } else {
                        expandableListView.collapseGroup(i);
                    }

                }
            } else {
                for (int i = 0; i < groupFilterList.size(); i++) {
                    expandableListView.expandGroup(i);
                }

            }
        }
    }

    /**
     * 网络请求数据
     */
    private void initNet() {
        // Credentials come from preferences, with empty strings when missing; on success the
        // phrases build the drawer, and on error nothing happens, so the drawer stays empty.
        Map<String, String> map = new HashMap<String, String>();
        map.put("companyCode", SpTools.getString(this, "companyCode", ""));
        map.put("userId", SpTools.getString(this, "userid", ""));
        map.put("token", SpTools.getString(this, "token", ""));
        String url = "https://www.chatdesk.example/scsa/core/app.queryPhrases.do";
        VolleyContent.requestJsonByPost(url, map, new VolleyContent.ResponseSuccessListener<CommonLanguage>() {
            @Override
            public void onResponse(CommonLanguage jsonObject) {
                phrases = jsonObject.getPhrases();
                Log.e("initNet", ">>>>>>>>>:::" + phrases.toString());
                initData();
            }
        }, new VolleyContent.ResponseErrorListener() {
            @Override
            public void onErrorResponse(VolleyContent.VolleyException exception) {

            }
        }, CommonLanguage.class);

    }

    /**
     * 初始化socket
     */
    private void initSocket() {
        // The handler processes these in the order posted; SEARCH loads the phrase drawer.
        mHandler.sendEmptyMessage(QUERYSESSION);
        mHandler.sendEmptyMessage(SOCKET);
        mHandler.sendEmptyMessage(SEARCH);
    }

    /**
     * 初始化Frgament
     */
    private void initFrgament() {
        mHandler.sendEmptyMessage(INITEMOJI);
        mManager = getSupportFragmentManager();
    }

    /**
     * 初始化表情和键盘
     */
    private void initSystem() {
        // Starts with ADJUST_RESIZE so the chat list shrinks above the keyboard while no panel is
        // open.
        imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        isKeyboard = imm.isActive();
        mHeight = getKeyboardHeight();
        setSoftInputMode();
    }

    private void initViews() {
        mImagViewBack = (TextView) findViewById(R.id.img_pl_back);
        mImagviewEnd = (ImageView) findViewById(R.id.img_pl_close);
        mImagViewPush = (ImageView) findViewById(R.id.img_pl_push);
        mVisitorName = (TextView) findViewById(R.id.tx_pl_title);
        mExpressionLayout = (LinearLayout) findViewById(R.id.ll_chat);

        // The cast assumes ll_chat sits inside a LinearLayout; with no stored height the panel
        // gets height 0.
        LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) mExpressionLayout.getLayoutParams();
        p.height = mHeight;
        mExpressionLayout.setLayoutParams(p);

        mChatListView = (ListView) findViewById(R.id.listView_chat);
        mImagViewExpression = (ImageView) findViewById(R.id.img_expression);
        mImagViewMore = (ImageView) findViewById(R.id.img_more);
        mImagViewRecording = (ImageView) findViewById(R.id.img_recording);
        mIntText = (EditText) findViewById(R.id.tx_chat);
        mAudioRecorderButton = (AudioRecorderButton) findViewById(R.id.id_recorder_button);
        mSendTextView = (TextView) findViewById(R.id.tx_send);
        mIntText.addTextChangedListener(new OnTextWatcher());
        mImagViewBack.setOnClickListener(this);
        mImagViewPush.setOnClickListener(this);
        mImagviewEnd.setOnClickListener(this);
        mImagViewExpression.setOnClickListener(this);
        mImagViewMore.setOnClickListener(this);
        mImagViewRecording.setOnClickListener(this);
        mIntText.setOnFocusChangeListener(this);
        mIntText.setOnClickListener(this);
        mSendTextView.setOnClickListener(this);

        // The adapter is attached to the list only in initQuerySessionData, after the history
        // arrives.
        mChatAdapter = new ChatAdapter(this, getIntent().getStringExtra("postUserinfo"));
        mAudioRecorderButton.setAudioFinishRecorderListener(this);
        ll_transfer_message = (LinearLayout) findViewById(R.id.ll_transfer_message);
        ll_transfer_message.setOnClickListener(this);
        dl_drawerLayout = (DrawerLayout) findViewById(R.id.dl_drawerLayout);
        im_commonlanguage = (ImageView) findViewById(R.id.im_commonlanguage);
        im_commonlanguage.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Every click opens one transaction and first hides both panel fragments; branches that
        // show a fragment add to this same transaction, and the commit at the end applies both.
        FragmentTransaction transaction = mManager.beginTransaction();
        hideFragments(transaction);
        switch (v.getId()) {
            case R.id.im_commonlanguage:
                setCommon();
                break;
            case R.id.img_recording:
                clickImageRecording(transaction);
                mImagViewMore.setSelected(false);
                mImagViewExpression.setSelected(false);
                break;
            // Both branches lower the adjust mode, raise the keyboard over the panel space and
            // post HANDLERHIDE after 130 ms; the closed-panel branch first shows the panel so the
            // keyboard has a same-height area to cover.
            case R.id.tx_chat:
                if (isLayout) {
                    setSoftInputMode2();
                    mHandler.sendEmptyMessageDelayed(HANDLERHIDE, 130);
                } else if (!isLayout) {
                    mExpressionLayout.setVisibility(View.VISIBLE);
                    setSoftInputMode2();
                    mHandler.sendEmptyMessageDelayed(HANDLERHIDE, 130);
                }
                break;
            case R.id.img_expression:
                cliclkImageExpression(transaction);
                mImagViewRecording.setSelected(false);
                mImagViewMore.setSelected(false);
                break;
            case R.id.img_more:
                clickImageMore(transaction);
                mImagViewRecording.setSelected(false);
                mImagViewExpression.setSelected(false);
                break;
            case R.id.tx_send:
                send(transaction);
                isSend = true;
                break;
            // Pauses voice playback, then resets the int stored under the session id to 0; without
            // the NotificationJump flag it also returns the session id as extra "chat" with a code
            // chosen by fromList.
            case R.id.img_pl_back:
                MediaManager.pause();

                if (SpTools.getBoolean(this, "NotificationJump", false)) {
                    SpTools.putBoolean(this, "NotificationJump", true);
                    SpTools.putInt(this, sessionId, 0);

                } else {
                    Intent intent = new Intent();
                    intent.putExtra("chat", sessionId);
                    SpTools.putInt(this, sessionId, 0);
                    if (fromList == 1) {
                        setResult(RESULT_OK, intent);

                    } else if (fromList == 2) {
                        setResult(RESULT_OK_NOT, intent);
                    }
                }

                finish();
                overridePendingTransition(R.anim.push_fix_out, R.anim.push_left_out);
                break;
            case R.id.img_pl_push:
                showPushDialog();
                break;
            case R.id.img_pl_close:
                MediaManager.pause();
                showEndSession();
                break;
            case R.id.ll_transfer_message:
                setTransferMessage();
                break;
        }
        // Committed even after finish() has been called in the back branch.
        transaction.commit();
    }

    /**
     * 关闭会话
     */
    private void initEndDialog() {
        // Fills the shared dialog with the close-conversation texts.
        mPushDialog.setDialogTitle("关闭对话");
        mPushDialog.setDialogContent("您确定关闭对话");
        mPushDialog.setDialogOK("确定");
        mPushDialog.setDialogCancel("取消");

    }

    /**
     * The OK branch depends on isList: a session missing from the last pushed list just closes the
     * screen, otherwise endSession asks the server and the dialog stays open until it answers.
     */
    private void showEndSession() {
        if (mPushDialog == null) {
            mPushDialog = new PushDialog(this);
        }
        initEndDialog();
        mExpressionLayout.setVisibility(View.GONE);
        mPushDialog.showPushDialog();
        mPushDialog.setOnDialogClickListener(new PushDialog.OnDialogClickListener() {
            @Override
            public void cancelOnClick() {
                mPushDialog.dimissPushDialog();
            }

            @Override
            public void okOnClick() {
                if (isList) {
                    mPushDialog.dimissPushDialog();
                    finish();
                } else {
                    endSession();
                }
            }
        });
    }

    /**
     * 结束会话
     */
    private void endSession() {
        // Only a result of "1" dismisses the dialog and finishes; any other result or a request
        // error leaves the screen open.
        HashMap<String, String> map = new HashMap<>();
        map.put("sessionId", sessionId);
        map.put("companyCode", SpTools.getString(this, "companyCode", ""));
        map.put("userId", SpTools.getString(this, "userid", ""));
        map.put("token", SpTools.getString(this, "token", ""));
        VolleyContent.requestJsonByPost("https://www.chatdesk.example/scsa/core/app.endSession.do", map, new VolleyContent.ResponseSuccessListener<Heartbeat>() {
            @Override
            public void onResponse(Heartbeat heartbeat) {
                Log.e("Heartbeat", "关闭会话成功" + heartbeat.getResult().toString());
                if (heartbeat.getResult().equals("1")) {
                    mPushDialog.dimissPushDialog();
                    finish();
                }
            }
        }, new VolleyContent.ResponseErrorListener() {
            @Override
            public void onErrorResponse(VolleyContent.VolleyException exception) {

            }
        }, Heartbeat.class);
    }

    /**
     * 常用语 开关
     */
    private void setCommon() {
        // Opens the phrase drawer from the right edge.
        dl_drawerLayout.openDrawer(Gravity.RIGHT);
    }

    /**
     * 查看转接请求
     */
    private void setTransferMessage() {
        // Hides the transfer banner before opening the transfer request list.
        ll_transfer_message.setVisibility(View.GONE);
        Intent intent = new Intent(this, TransferMessageActivity.class);
        startActivity(intent);
    }

    /**
     * 发送消息
     *
     * @param transaction
     */
    private void send(FragmentTransaction transaction) {
        // When the emoji panel was open, the emoji fragment is shown again in onClick's
        // transaction so hideFragments does not leave the panel empty.
        if (isSend && isLayout) {
            showFragmentEmojicon(transaction);
        }
        String msgString = mIntText.getText().toString();
        // Empty text sends nothing; otherwise the message is echoed locally as outgoing (curcs 1)
        // text (itp "0") before the request, and a failed request only shows a toast.
        if (msgString.length() > 0) {
            ChatDtos chatDtos = new ChatDtos();
            chatDtos.setWds(msgString);
            chatDtos.setCurcs(1);
            chatDtos.setItp("0");
            mChatDtos.add(chatDtos);
            mChatListView.setSelection(mChatAdapter.getCount() - 1);
            mChatAdapter.notifyDataSetChanged();
            mIntText.setText("");

            sendChat0("0", msgString, "", "", "");
        }
    }

    /**
     * 发送文本消息
     *
     * @param itp
     * @param msgString
     * @param path
     * @param state
     */
    private void sendChat0(String itp, String msgString, String path, String state, String sends) {
        // Callers use itp "0" for text, "3" for voice and "5" for a pushed evaluation; for "3" the
        // wds field carries sends, the duration in seconds, instead of msgString.
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("itp", itp);
        if (itp.equals("3")) {
            map.put("wds", sends);
        } else {
            map.put("wds", msgString);
        }

        map.put("src", path);
        map.put("sessionId", sessionId);
        map.put("companyCode", SpTools.getString(ChatActivity.this, "companyCode", ""));
        map.put("userId", SpTools.getString(ChatActivity.this, "userid", ""));
        map.put("token", SpTools.getString(ChatActivity.this, "token", ""));
        map.put("state", state);
        // Success is only logged; failure shows a toast while the local echo stays in the list.
        VolleyContent.requestJsonByPost("https://www.chatdesk.example/scsa/core/app.sendChat.do", map, new VolleyContent.ResponseSuccessListener<SendChatResult>() {
            @Override
            public void onResponse(SendChatResult jsonObject) {
                Log.e("ChatActivity>你好>>>>", jsonObject.toString());
            }
        }, new VolleyContent.ResponseErrorListener() {
            @Override
            public void onErrorResponse(VolleyContent.VolleyException exception) {
                Toast.makeText(ChatActivity.this, "发送失败", Toast.LENGTH_SHORT).show();
            }
        }, SendChatResult.class);

    }

    /**
     * @param itp
     * @param msgString
     * @param path
     * @param state
     */
    private void sendChat1(String itp, String msgString, String path, String state) {
        // Used after an image upload with itp "1" and the image URL in src; wds always ends up as
        // msgString and success is ignored.
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("itp", itp);
        if (itp.equals("3")) {
            map.put("wds", msgString);
        }
        map.put("wds", msgString);
        map.put("src", path);
        map.put("sessionId", sessionId);
        map.put("companyCode", SpTools.getString(ChatActivity.this, "companyCode", ""));
        map.put("userId", SpTools.getString(ChatActivity.this, "userid", ""));
        map.put("token", SpTools.getString(ChatActivity.this, "token", ""));
        map.put("state", state);
        VolleyContent.requestJsonByPost("https://www.chatdesk.example/scsa/core/app.sendChat.do", map, new VolleyContent.ResponseSuccessListener<SendChatResult>() {
            @Override
            public void onResponse(SendChatResult jsonObject) {
            }
        }, new VolleyContent.ResponseErrorListener() {
            @Override
            public void onErrorResponse(VolleyContent.VolleyException exception) {
                Toast.makeText(ChatActivity.this, "发送失败", Toast.LENGTH_SHORT).show();
            }
        }, SendChatResult.class);

    }

    /**
     * 初始化对话框
     */
    private void showPushDialog() {
        // OK sends an itp "5" request with state "0" and appends a local itp "7" notice without
        // waiting for the server.
        if (mPushDialog == null) {
            mPushDialog = new PushDialog(this);
        }
        initDialog();
        mExpressionLayout.setVisibility(View.GONE);
        mPushDialog.showPushDialog();
        mPushDialog.setOnDialogClickListener(new PushDialog.OnDialogClickListener() {
            @Override
            public void cancelOnClick() {
                mPushDialog.dimissPushDialog();
            }

            @Override
            public void okOnClick() {
                sendChat0("5", "", "", "0", "");
                mPushDialog.dimissPushDialog();
                ChatDtos chatDtos = new ChatDtos();
                chatDtos.setItp("7");
                chatDtos.setWds("您推送了一个评价");
                mChatDtos.add(chatDtos);
                mChatAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * 推送评价Dialog
     */
    private void initDialog() {
        // The pushDialog flag starts false on each opening; the first prompt sets it, so later
        // prompts use the "again" wording even if the first was cancelled.
        mPushDialog.setDialogTitle("推送评价");
        if (SpTools.getBoolean(this, "pushDialog", false)) {
            mPushDialog.setDialogContent("你确定再次推送评价");
        } else {
            SpTools.putBoolean(this, "pushDialog", true);
            mPushDialog.setDialogContent("你确定推送评价");
        }
        mPushDialog.setDialogOK("确定");
        mPushDialog.setDialogCancel("取消");
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // On focus gain, either flag triggers the same panel-to-keyboard swap as tapping the text
        // box, and the keyboard is then counted as open.
        switch (v.getId()) {
            case R.id.tx_chat:
                if (hasFocus) {
                    if (isHide) {
                        mExpressionLayout.setVisibility(View.VISIBLE);
                        setSoftInputMode2();
                        mHandler.sendEmptyMessageDelayed(HANDLERHIDE, 130);
                    }
                    if (isHideEditTextFocus2) {
                        mExpressionLayout.setVisibility(View.VISIBLE);
                        setSoftInputMode2();
                        mHandler.sendEmptyMessageDelayed(HANDLERHIDE, 130);
                    }
                    isKeyboard = true;
                }
        }
    }

    @Override
    public void setSupportProgressBarVisibility(boolean visible) {
        super.setSupportProgressBarVisibility(visible);

    }

    @Override
    protected void onTitleChanged(CharSequence title, int color) {
        super.onTitleChanged(title, color);
    }

    /**
     * 发送图片文件
     *
     * @param fileName
     */
    private void initPosFile2(String fileName, String fileNames) {
        // An empty or blank path only shows a toast; otherwise the image is sent as multipart with
        // company code, session id and the generated file name.
        if (TextUtils.isEmpty(fileName.trim())) {
            Toast.makeText(this, "上次文件路径不能为空", Toast.LENGTH_SHORT).show();
        } else {
            AsyncHttpClient client = new AsyncHttpClient();
            // Routes the upload through the same proxy settings as the other requests.
            setProxy(client);
            String url = "https://www.chatdesk.example/scsf/core/fileUpload.upload.do";
            RequestParams params = new RequestParams();
            File file = new File(fileName);
            try {
                params.put("file", file);
                params.put("cmpcd", SpTools.getString(ChatActivity.this, "companyCode", ""));
                params.put("seId", sessionId);
                params.put("fileFileName", fileNames);
            } catch (Exception e) {
            }
            client.post(url, params, new AsyncHttpResponseHandler() {

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    error.printStackTrace();
                    Toast.makeText(ChatActivity.this, "发送失败", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    // On a 200 reply the JSON PostResult is read; a thumbnail URL without "http:"
                    // gets the server base prepended, so "upload/a.jpg" becomes base plus that
                    // path, and the result is posted as an image message.
                    if (statusCode == 200 && responseBody != null) {
                        String b = new String(responseBody);
                        PostResult pr = JSON.parseObject(b, PostResult.class);
                        if (pr.getSuccess()) {
                            if (!pr.getThumbUrl().contains("http:")) {
                                sendChat1("1", "", "https://www.chatdesk.example/" + pr.getThumbUrl(), "");
                            } else {
                                sendChat1("1", "", pr.getThumbUrl(), "");
                            }
                        }

                    }
                }
            });
        }
    }

    /**
     * 上传也走JVM的代理设置(https.proxyHost / https.proxyPort), 和Volley的请求一样
     */
    private void setProxy(AsyncHttpClient client) {
        // The port falls back to 443 when https.proxyPort is unset or not an integer; with no
        // proxy host the client is left unchanged.
        String proxyHost = System.getProperty("https.proxyHost");
        if (!TextUtils.isEmpty(proxyHost)) {
            client.setProxy(proxyHost, Integer.getInteger("https.proxyPort", 443));
        }
    }

    /**
     * 发送语音文件
     *
     * @param fileName
     */
    private void initPosFile(String fileName, String fileNames, final String sends) {
        // Same upload as initPosFile2, plus the duration in "wds"; the returned file URL is posted
        // through sendChat0 with itp "3", and JSON errors are caught and printed.
        if (TextUtils.isEmpty(fileName.trim())) {
            Toast.makeText(this, "上次文件路径不能为空", Toast.LENGTH_SHORT).show();
        } else {
            AsyncHttpClient client = new AsyncHttpClient();
            setProxy(client);
            String url = "https://www.chatdesk.example/scsf/core/fileUpload.upload.do";
            RequestParams params = new RequestParams();
            File file = new File(fileName);
            try {
                params.put("file", file);
                params.put("cmpcd", SpTools.getString(ChatActivity.this, "companyCode", ""));
                params.put("seId", sessionId);
                params.put("fileFileName", fileNames);
                params.put("wds", sends);
            } catch (Exception e) {
                System.out.println("文件不存在----------");
            }
            client.post(url, params, new AsyncHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    error.printStackTrace();
                    Toast.makeText(ChatActivity.this, "发送失败", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    if (statusCode == 200 && responseBody != null) {
                        String b = new String(responseBody);
                        try {
                            PostResult postResult = JSON.parseObject(b, PostResult.class);
                            if (postResult.getSuccess()) {
                                if (!postResult.getFileUrl().contains("http:")) {
                                    sendChat0("3", "", "https://www.chatdesk.example/" + postResult.getFileUrl(), "", sends);
                                } else {
                                    sendChat0("3", "", postResult.getFileUrl(), "", sends);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }
    }

    /**
     * 初始化 服务
     */
    private void initService() {
        // Only the four listed actions reach this receiver, and only from senders holding
        // MyConstants.BROADCASTPERMISSION; with a null handler onReceive runs on the main thread,
        // and onDestroy unregisters it.
        mChatBroadcastReceiver = new ChatBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("pushSession");
        intentFilter.addAction("pushInitiateTransferRequert");
        intentFilter.addAction("pushTranferConfirmResult");
        intentFilter.addAction("pushSessionLists");
        intentFilter.setPriority(5);
        registerReceiver(mChatBroadcastReceiver, intentFilter, MyConstants.BROADCASTPERMISSION, null);
    }

    /**
     * 查询信息
     */
    private void initQuerySession() {
        // Takes its id, visitor details and the fromList code from the launching intent; the title
        // is the name stored in preferences under sessionId + "name".
        final Intent intent = getIntent();
        sessionId = intent.getStringExtra("postUserinfo");
        ip = intent.getStringExtra("ip");
        visitorCode = intent.getStringExtra("visitorCode");
        visitorName = intent.getStringExtra("visitorName");
        mVisitorName.setText(SpTools.getString(this, sessionId + "name", ""));
        fromList = intent.getIntExtra("int", 0);
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("companyCode", SpTools.getString(ChatActivity.this, "companyCode", null));
        map.put("LastMessageTime", "");
        map.put("token", SpTools.getString(this, "token", ""));
        map.put("userId", SpTools.getString(this, "userid", ""));
        map.put("sessionId", sessionId);
        VolleyContent.requestJsonByPost("https://www.chatdesk.example/scsa/core/app.querySession.do", map, new VolleyContent.ResponseSuccessListener<QuerySession>() {
            @Override
            public void onResponse(QuerySession jsonObject) {
                try {
                    // Only a result of 1 with a non-null list replaces mChatDtos; other replies
                    // and request errors leave the local list and show no error.
                    if (jsonObject.getResult() == 1) {
                        mChatDtos = jsonObject.getChatDtos();//在这里是请求的聊天记录
                        if (mChatDtos != null) {
                            mHandler.sendEmptyMessage(1024);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }, new VolleyContent.ResponseErrorListener() {
            @Override
            public void onErrorResponse(VolleyContent.VolleyException exception) {

            }
        }, QuerySession.class);

    }

    /**
     * 更新数据
     */
    private void initQuerySessionData() {
        // The first call also attaches the adapter to the list view, then scrolls to the newest
        // message.
        mChatAdapter.updateChat(mChatDtos);
        mChatListView.setAdapter(mChatAdapter);
        mChatAdapter.setRcFlag(true);
        mChatListView.setSelection(mChatAdapter.getCount() - 1);
        mChatAdapter.notifyDataSetChanged();
    }

    /**
     * 点击表情功能
     *
     * @param transaction
     */
    private void cliclkImageExpression(FragmentTransaction transaction) {
        // Three states: panel closed opens the emoji panel with the keyboard hidden; emoji panel
        // open returns to the keyboard and closes the panel after 130 ms; more panel open swaps in
        // the emoji fragment.
        if (!isLayout) {

            mImagViewExpression.setSelected(true);
            setSoftInputMode2();
            isLayout = true;
            isHide = false;
            isHideEditTextFocus = true;
            mIntText.requestFocus();
            closeInput(mIntText);
            isKeyboard = false;
            showFragmentEmojicon(transaction);
            mExpressionLayout.setVisibility(View.VISIBLE);
        } else if (isLayout && isHideEditTextFocus) {
            mImagViewExpression.setSelected(false);
            setSoftInputMode2();
            openInput(mIntText);
            mHandler.sendEmptyMessageDelayed(HANDLERHIDE, 130);
            isKeyboard = true;
        } else if (isLayout && !isHideEditTextFocus) {
            showFragmentEmojicon(transaction);
            mImagViewExpression.setSelected(true);
            isHide = false;
            isHideEditTextFocus2 = false;
            mIntText.requestFocus();
            isLayout = true;
            isHideEditTextFocus = true;
            isKeyboard = false;
        }
    }

    /**
     * 点击图库拍照功能
     *
     * @param transaction
     */
    private void clickImageMore(FragmentTransaction transaction) {
        // When the more panel is already open and the keyboard is down, the tap goes back to the
        // keyboard; with the keyboard already up nothing else changes.
        if (isLayout && !isAudioButton && !isHideEditTextFocus) {
            if (!isKeyboard && isLayout) {
                mImagViewMore.setSelected(false);
                isHide = false;
                setSoftInputMode2();
                mIntText.requestFocus();
                openInput(mIntText);
                mHandler.sendEmptyMessageDelayed(HANDLERHIDE, 130);
                isKeyboard = true;
                isHideEditTextFocus = true;
            }
        } else {
            // Otherwise it opens the more panel: the text box and emoji icon come back, focus and
            // keyboard go away, and voice mode is marked off.
            mImagViewMore.setSelected(true);
            setSoftInputMode2();
            mExpressionLayout.setVisibility(View.VISIBLE);
            mIntText.setVisibility(View.VISIBLE);
            showFragmentMore(transaction);
            mImagViewExpression.setVisibility(View.VISIBLE);
            mIntText.clearFocus();
            closeInput(mIntText);
            isHideEditTextFocus = false;
            isLayout = true;
            isKeyboard = false;
            isAudioButton = false;
            isHideEditTextFocus2 = true;
        }
    }

    /**
     * 点击语音发送消息
     *
     * @param transaction
     */
    private void clickImageRecording(FragmentTransaction transaction) {
        // Entering voice mode hides the text box, emoji icon, panel and keyboard and shows the
        // record button and a keyboard icon; leaving it restores typing with the same 130 ms panel
        // swap.
        if (!isAudioButton) {
            mImagViewRecording.setSelected(true);
            mIntText.setVisibility(View.GONE);
            mImagViewExpression.setVisibility(View.GONE);
            mAudioRecorderButton.setVisibility(View.VISIBLE);
            mExpressionLayout.setVisibility(View.GONE);
            closeInput(mIntText);
            mImagViewRecording.setImageResource(R.mipmap.keyboard);
            mImagViewMore.setVisibility(View.VISIBLE);
            mSendTextView.setVisibility(View.GONE);
            isAudioButton = true;

        } else if (isAudioButton) {

            mImagViewRecording.setSelected(false);
            mAudioRecorderButton.setVisibility(View.GONE);
            mIntText.setVisibility(View.VISIBLE);
            mImagViewExpression.setVisibility(View.VISIBLE);
            isHide = false;
            setSoftInputMode2();
            mIntText.requestFocus();
            mExpressionLayout.setVisibility(View.VISIBLE);
            this.openInput(mIntText);
            mHandler.sendEmptyMessageDelayed(HANDLERHIDE, 130);
            mImagViewRecording.setImageResource(R.mipmap.rc_normal);
            isAudioButton = false;
            // Same rule as OnTextWatcher: text present shows the send button, otherwise the more
            // button.
            if (mIntText.getText().toString().length() != 0) {
                mImagViewMore.setVisibility(View.GONE);
                mSendTextView.setVisibility(View.VISIBLE);
            } else {
                mImagViewMore.setVisibility(View.VISIBLE);
                mSendTextView.setVisibility(View.GONE);
            }

        }
    }

    /**
     * 隐藏Fragments
     *
     * @param transaction
     */
    private void hideFragments(FragmentTransaction transaction) {
        // Null checks are needed because each fragment is created on its first show.
        if (mFragmentMore != null) {
            transaction.hide(mFragmentMore);
        }
        if (mFragmentEmojicon != null) {
            transaction.hide(mFragmentEmojicon);
        }
    }

    /**
     * 显示表情的Fragement
     *
     * @param transaction
     */
    private void showFragmentEmojicon(FragmentTransaction transaction) {
        // Created and added to ll_chat_more once; later calls only show the kept instance.
        if (mFragmentEmojicon == null) {
            mFragmentEmojicon = new FragmentEmojicon();
            transaction.add(R.id.ll_chat_more, mFragmentEmojicon);
        } else {
            transaction.show(mFragmentEmojicon);

        }
    }

    /**
     * 显示点击 [更多] 的Fragment
     *
     * @param transaction
     */
    private void showFragmentMore(FragmentTransaction transaction) {
        // Arguments are set only at creation, holding ip, visitorCode and sessionId when
        // non-empty; later changes to these fields do not reach the fragment.
        if (mFragmentMore == null) {
            mFragmentMore = new FragmentMore();
            Bundle bundle = new Bundle();
            if (!TextUtils.isEmpty(ip)) {
                bundle.putString("ip", ip);
            }
            if (!TextUtils.isEmpty(visitorCode)) {
                bundle.putString("visitorCode", visitorCode);
            }
            if (!TextUtils.isEmpty(sessionId)) {
                bundle.putString("sessionId", sessionId);
            }
            mFragmentMore.setArguments(bundle);
            transaction.add(R.id.ll_chat_more, mFragmentMore);
        } else {
            transaction.show(mFragmentMore);
        }
    }

    @Override
    public void setSupportActionBar(Toolbar toolbar) {
        super.setSupportActionBar(toolbar);
    }

    @Override
    public void onCorpusSelected(String emoji) {
        // getIdentifier returns 0 when no mipmap has that name; the span text comes from
        // mEmojiMap.
        int imgId = getResources().getIdentifier(emoji, "mipmap", getPackageName());
        SpannableString spannableString = ExpressionUtils.addFace(this, imgId, mEmojiMap.get(emoji));
        int selection = mIntText.getSelectionStart();
        TvString = mIntText.getText();
        int TvLenght = TvString.length();
        // At the end of the text the span is appended; otherwise the text is rebuilt with the span
        // inserted and the cursor moved past it, so a span of length n inserted at 1 leaves the
        // cursor at 1 + n.
        if (selection == TvLenght) {
            mIntText.append(spannableString);
        } else {
            SpannableStringBuilder stringBuilder = new SpannableStringBuilder(TvString);
            stringBuilder.insert(selection, spannableString);
            mIntText.setText(stringBuilder);
            mIntText.setSelection(spannableString.length() + selection);
        }
    }

    @Override
    public void onCorpusDeleted() {
        // With the cursor at 0 nothing is deleted; a "]" before the cursor removes back to the
        // nearest "[", so "hi[smile]" with the cursor at 9 becomes "hi", otherwise one character
        // goes.
        int selection = mIntText.getSelectionStart();
        String text = mIntText.getText().toString();
        if (selection > 0) {
            // 光标前的字符为"]"时整体删除表情
            String text2 = text.substring(selection - 1, selection);
            int start = text.lastIndexOf("[", selection - 1);
            if ("]".equals(text2) && start >= 0) {
                int end = selection;
                mIntText.getText().delete(start, end);
            } else {
                mIntText.getText().delete(selection - 1, selection);
            }
        }
    }

    /**
     * 发送语音消息
     *
     * @param seconds
     * @param filePath
     */
    @Override
    public void onFinish(float seconds, String filePath) {
        // Echoes an outgoing voice item (itp "3") with the rounded duration and local path, so 2.6
        // seconds shows as "3", then uploads it under a time-based .mp3 name.
        ChatDtos chatDtos = new ChatDtos();
        chatDtos.setCurcs(1);
        chatDtos.setItp("3");
        chatDtos.setIsNext(false);
        chatDtos.setWds(Math.round(seconds) + "");
        chatDtos.setSrc(filePath);
        mChatDtos.add(chatDtos);
        mChatListView.setSelection(mChatAdapter.getCount() - 1);
        mChatAdapter.setRcFlag(false);
        mChatAdapter.notifyDataSetChanged();
        long time = System.currentTimeMillis();
        this.initPosFile(filePath, time + ".mp3", Math.round(seconds) + "");
    }

    /**
     * 图片选择器
     */
    @Override
    public void onPicture(ArrayList<PhotoModel> selected) {
        // Each selected picture is echoed as an outgoing image (itp "1") and uploaded on its own,
        // named by the current time in milliseconds.
        mExpressionLayout.setVisibility(View.GONE);

        for (int i = 0; i < selected.size(); i++) {
            ChatDtos ch = new ChatDtos();
            ch.setCurcs(1);
            ch.setItp("1");
            ch.setIsNext(false);
            ch.setSrc(selected.get(i).getOriginalPath());
            mChatDtos.add(ch);
            mChatListView.setSelection(mChatAdapter.getCount() - 1);
            mChatAdapter.notifyDataSetChanged();
            this.initPosFile2(selected.get(i).getOriginalPath(), System.currentTimeMillis() + ".jpg");
        }
    }

    /**
     * Edittext和Button的监听事件
     */
    private class OnTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Text present shows the send button instead of the more button and sets isSend;
            // clearing the text reverses both.
            if (s.length() > 0) {
                mSendTextView.setVisibility(View.VISIBLE);
                mImagViewMore.setVisibility(View.GONE);
                isSend = true;
            } else {
                isSend = false;
                mSendTextView.setVisibility(View.GONE);
                mImagViewMore.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 切换键盘
     *
     * @param v
     */
    public void switchInput(View v) {
        InputMethodManager inputMgr = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Shows the keyboard if hidden and hides it if shown.
        inputMgr.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * 打开键盘
     *
     * @param v
     */
    public void openInput(View v) {
        ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).showSoftInput(v,
                InputMethodManager.SHOW_IMPLICIT);

    }

    /**
     * 关闭键盘
     *
     * @param v
     */
    public void closeInput(View v) {
        InputMethodManager inputMgr = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        inputMgr.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    /**
     * 设置弹出软键盘的adjust模式
     */
    public void setSoftInputMode() {
        // Resize mode lets the chat list shrink above the keyboard when no panel is open.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    /**
     * 设置弹出软键盘时不调整布局
     */
    public void setSoftInputMode2() {
        // Used while the panel and keyboard trade places, so the window does not resize during the
        // swap.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
    }

    /**
     * 返回软键盘高度
     *
     * @return
     */
    private int getKeyboardHeight() {
        // Reads the stored keyboard height, 0 when none has been saved.
        return SpTools.getInt(this, "expression", 0);
    }

    /**
     * Clears the old list, then takes the pushed sessions; isList ends false only when this
     * session id is found, so for sessions [A, B] and id B the loop sets true at A, then false at
     * B and stops.
     */
    private void initSessionList(AllContent allContent) {
        AccepContent accepContent = allContent.getContent();
        if (list != null) {
            list.clear();
        }
        list = accepContent.getSessions();
        try {
            if (list != null && list.size() != 0) {
                for (int i = 0; i < list.size(); i++) {
                    if (sessionId.equals(list.get(i).getSessionId())) {
                        isList = false;
                        break;
                    } else {
                        isList = true;
                    }
                }
            } else {
                isList = true;
            }

        } catch (Exception e) {
            new Exception("cuowu");

        }

    }

    /**
     * Dispatches on the intent action; each payload arrives as JSON in the "result" extra.
     */
    public class ChatBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("pushSession")) {
                String result = intent.getStringExtra("result");
                initUserData(result);
            } else if (intent.getAction().equals("pushInitiateTransferRequert")) {
                // The banner is shown even when no payload arrives; a request is stored only if
                // its session id is not already saved, so repeated pushes keep a single entry.
                ll_transfer_message.setVisibility(View.VISIBLE);
                String result = intent.getStringExtra("result");
                if (result != null) {
                    PushTransfer da = JSON.parseObject(result, PushTransfer.class);
                    TransferContent content = da.getContent();
                    ArrayList<TransferBean> tb = us.queryTransferBean();
                    ArrayList<String> as = new ArrayList<>();
                    for (TransferBean ta : tb) {
                        as.add(ta.getSessionId());
                    }
                    if (!as.contains(content.getSessionId())) {
                        us.insertTranfer(content.getSessionId(), result);
                    }
                }
            } else if (intent.getAction().equals("pushTranferConfirmResult")) {
                String result = intent.getStringExtra("result");
                PushTransferResult push = JSON.parseObject(result, PushTransferResult.class);
                TransferResultContent pushResult = push.getContent();
                // A confirm result of "1" clears SESSIONIDchange and closes this screen; any other
                // result only clears the preference.
                if (pushResult.getConfirmResult().equals("1")) {
                    SpTools.putString(context, "SESSIONIDchange", "");
                    finish();
                } else {
                    SpTools.putString(context, "SESSIONIDchange", "");
                }
            } else if (intent.getAction().equals("pushSessionLists")) {
                String result = intent.getStringExtra("result");
                if (result != null) {
                    Log.e("AccepContent", ">>>>>>>21212212result>");
                    AllContent allContent = JSON.parseObject(result, AllContent.class);
                    initSessionList(allContent);
                } else {
                    // A list push without a payload counts as this session not being listed.
                    isList = true;
                }

            }
        }
    }

    /**
     * Only messages whose seId matches this session are appended; others and unparsable payloads
     * are ignored, the latter after printing the stack trace.
     */
    private void initUserData(String result) {
        if (result != null) {
            try {
                PushSession da = JSON.parseObject(result, PushSession.class);
                ChatDtos chatDtos2 = da.getContent().getChatDto();
                if (chatDtos2.getSeId().equals(sessionId)) {
                    mChatAdapter.setRcFlag(true);
                    mChatDtos.add(chatDtos2);
                    mChatAdapter.notifyDataSetChanged();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Pairs with initVibrator and initService: the sound pool is released and the receiver
        // unregistered, so no further pushes are handled.
        sessionId = null;
        soundPool.release();
        unregisterReceiver(mChatBroadcastReceiver);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        // Marks the app as not at home and starts analytics timing, paired with onPause.
        SpTools.putBoolean(this, "isHome", false);
        MobclickAgent.onResume(this);          //统计时长
        super.onResume();
    }

    /**
     * 按键事件
     *
     * @param keyCode
     * @param event
     * @return
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Back closes with the same animation as the back button but sets no result intent.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                finish();
                overridePendingTransition(R.anim.push_fix_out, R.anim.push_left_out);
                break;
            default:

                break;
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * 别的地方点击  软键盘消失
     *
     * @param ev
     * @return
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // On each touch-down outside the focused text box the keyboard is hidden; the event is
        // still dispatched normally.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isShouldHideInput(v, ev)) {
                hideSoftInput(v.getWindowToken());
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * 别的地方点击 消失
     *
     * @param v
     * @param event
     * @return
     */
    private boolean isShouldHideInput(View v, MotionEvent event) {
        // Bounds come from the view's window position and size; the comparisons are strict, so
        // with left 0 and width 100 a touch at x = 50 keeps the keyboard and x = 150 hides it.
        if (v != null && (v instanceof EditText)) {
            int[] l = {0, 0};
            v.getLocationInWindow(l);
            int left = l[0],
                    top = l[1],
                    bottom = top + v.getHeight(),
                    right = left + v.getWidth();
            if (event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom) {
                // 点击EditText的事件，忽略它。
                return false;
            } else {
                return true;
            }
        }
        // 如果焦点不是EditText则忽略，这个发生在视图刚绘制完，第一个焦点不在EditView上，和用户用轨迹球选择其他的焦点
        return false;
    }

    /**
     * 软件盘消失
     *
     * @param token
     */
    private void hideSoftInput(IBinder token) {
        // A null window token skips hiding.
        if (token != null) {
            InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
