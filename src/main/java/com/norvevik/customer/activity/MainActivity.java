/*
 * Login screen for the customer app. initdata reads the "remember", "voluntarily" and "logout"
 * flags through SpTools: it prefills the fields from the UserDao row and may log in automatically.
 * A tap on the login button checks that all three fields are filled and posts the company code,
 * login name and an MD5 password hash through VolleyContent. A successful response writes session
 * values to SpTools and posts POST_INFO_SUCCESS to the handler, which saves the credentials and
 * checkbox state before opening InstantChat. A network error posts SERVER_ERROR, which enables the
 * button again.
 */
package com.norvevik.customer.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norvevik.customer.R;
import com.norvevik.customer.bean.Login;
import com.norvevik.customer.bean.User;
import com.norvevik.customer.dao.UserDao;
import com.norvevik.customer.utils.Md5Utils;
import com.norvevik.customer.utils.ShowToast;
import com.norvevik.customer.utils.SoftKeyBoardListener;
import com.norvevik.customer.utils.SpTools;
import com.norvevik.customer.utils.net.ChatIntentServer;
import com.norvevik.customer.utils.net.VolleyContent;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

public class MainActivity extends AppCompatActivity implements View.OnClickListener {

    private EditText et_gs_login;
    private EditText et_username_login;
    private EditText et_password_login;
    private Button bt_dl_login;
    private LinearLayout ll_password_login;//记住密码的按钮
    private LinearLayout ll_zd_login;//自动登录的按钮
    private TextView tv_rmpassword;//记住密码的文字描述
    private ImageView iv_password_login;//记住密码的勾选框
    private ImageView iv_zd_login;//自动登录的勾选框
    private TextView tv_zdpassword;//自动登录的文字描述
    /**
     * Mirrors the remember-password checkbox; onClick keeps the rule that auto-login checked
     * implies this is true, while initdata sets both flags separately from preferences.
     */
    private boolean flat_password = false;//记住密码的选项
    /**
     * Mirrors the auto-login checkbox; saveMessage persists it as "voluntarily" only after a
     * successful login.
     */
    private boolean flat_zd_password = false;//自动登录的选项
    /**
     * Time in milliseconds of the last back press that showed the leave toast; onKeyUp exits only
     * if the next press comes within 2000 ms of it.
     */
    private long firstTime = 0;
    /**
     * SDK level parsed from the Build.VERSION.SDK string; intoViews applies the transition
     * animation only when it is above 5.
     */
    private int version;
    private static final int POST_INFO_SUCCESS = 10; // 判断是否登录成功
    private static final int SERVER_ERROR = 11; // 网络错误
    private static final int IO_ERROR = 13; // 文件操作异常
    Login info;
    /**
     * Obtained anew on each initNetwork call and shared by that request's success and error
     * callbacks, which set its what code and send it to the handler.
     */
    private Message msg;

    //用户数据库的实体类对象
    private User user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS); // 状态透明
        // Parsed before initview and initdata so that it is set before an auto-login can reach
        // intoViews.
        version = Integer.valueOf(Build.VERSION.SDK);// 获得系统版本号
        // initview must run first: initdata writes into the views it looks up, and initNetwork
        // reads their text.
        initview();
        initdata();
        initkbheight();
    }

    /**
     * 获取软键盘高度
     */
    private void initkbheight() {

        SoftKeyBoardListener.setListener(this, new SoftKeyBoardListener.OnSoftKeyBoardChangeListener() {

            @Override
            public void keyBoardShow(int height) {//显示键盘--height 等于键盘的高度
                // Stores only nonzero heights under "expression", so a zero report leaves the last
                // saved keyboard height in place.
                if (height != 0) {
                    SpTools.putInt(getApplicationContext(), "expression", height);
                }
            }

            @Override
            public void keyBoardHide(int height) {//隐藏键盘--height 等于0

            }
        });
    }

    /**
     * 初始化数据
     */
    private void initdata() {

        // Uses the persisted "remember" flag, not the checkbox, because the checkbox state is only
        // set here from that same flag.
        if (SpTools.getBoolean(getApplicationContext(), "remember", false)) {
            // 记住密码为勾选状态,显示之前保存的用户名
            UserDao userdao = new UserDao(getApplicationContext());
            user = userdao.query(); // 查询数据库内的数据
            //如果有数据则展示
            if (user != null) {
                et_gs_login.setText(user.getCode());
                et_username_login.setText(user.getUsername());
                // The stored password is an MD5 hash and cannot be shown, so a fixed sentinel
                // fills the field; initNetwork and saveMessage swap the sentinel for
                // user.getPassword() when they see it unchanged.
                et_password_login.setText("#&#&#&");

            }

            // 记住密码的勾选框改为勾选状态
            iv_password_login.setBackgroundResource(R.mipmap.box_remember_passwords);
            tv_rmpassword.setTextColor(getResources().getColor(R.color.textView_rmpasswrod));
            flat_password = true;
        }

        if (SpTools.getBoolean(getApplicationContext(), "voluntarily", false)) {
            // 自动登录为勾选状态
            iv_zd_login.setBackgroundResource(R.mipmap.box_remember_passwords);
            tv_zdpassword.setTextColor(getResources().getColor(R.color.textView_rmpasswrod));
            flat_zd_password = true;
            //不是登出，自动登录
            if (!SpTools.getBoolean(getApplicationContext(), "logout", false)) {
                initNetwork();
            }
        }
    }

    /**
     * 初始化View以及添加listener
     */
    private void initview() {

        et_gs_login = (EditText) findViewById(R.id.et_gs_login);
        // Shows the reset icon in the right drawable slot only while the field has text, so the
        // touch listener below finds a null drawable on an empty field and does nothing.
        et_gs_login.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                if (TextUtils.isEmpty(et_gs_login.getText())) {
                    et_gs_login.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                } else {
                    et_gs_login.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.reset, 0);
                }

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        et_gs_login.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // getCompoundDrawables returns left, top, right, bottom, so index 2 is the reset
                // icon set by the watcher.
                Drawable drawable = et_gs_login.getCompoundDrawables()[2];
                if (null == drawable) {
                    return false;
                }

                if (event.getAction() == MotionEvent.ACTION_UP) {

                    // Hit-tests the icon area at the right edge. Example: width 600, right padding
                    // 20 and icon width 40 give a threshold of 540, so a release at x = 560 clears
                    // the field. Returning false leaves normal focus and cursor handling in place.
                    if (event.getX() > v.getWidth() - et_gs_login.getPaddingRight()
                            - drawable.getIntrinsicWidth()) {

                        et_gs_login.setText("");

                    }
                }
                return false;
            }
        });
        et_username_login = (EditText) findViewById(R.id.et_username_login);
        // Same clear-icon pattern as the company code field: the watcher toggles the icon and the
        // touch listener clears on a release over it.
        et_username_login.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                if (TextUtils.isEmpty(et_username_login.getText())) {
                    et_username_login.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                } else {
                    et_username_login.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.reset, 0);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        et_username_login.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Drawable drawable = et_username_login.getCompoundDrawables()[2];
                if (null == drawable) {
                    return false;
                }

                if (event.getAction() == MotionEvent.ACTION_UP) {

                    if (event.getX() > v.getWidth() - et_username_login.getPaddingRight()
                            - drawable.getIntrinsicWidth()) {

                        et_username_login.setText("");

                    }
                }
                return false;
            }
        });
        et_password_login = (EditText) findViewById(R.id.et_password_login);
        // Same clear-icon pattern; clearing this field also removes the sentinel, so the next
        // login hashes whatever is typed.
        et_password_login.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                if (TextUtils.isEmpty(et_password_login.getText())) {
                    et_password_login.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                } else {
                    et_password_login.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.reset, 0);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        et_password_login.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Drawable drawable = et_password_login.getCompoundDrawables()[2];
                if (null == drawable) {
                    return false;
                }

                if (event.getAction() == MotionEvent.ACTION_UP) {

                    if (event.getX() > v.getWidth() - et_password_login.getPaddingRight()
                            - drawable.getIntrinsicWidth()) {
                        et_password_login.setText("");
                    }
                }
                return false;
            }
        });
        bt_dl_login = (Button) findViewById(R.id.bt_dl_login); // 登录按钮
        bt_dl_login.setOnClickListener(this);
        ll_password_login = (LinearLayout) findViewById(R.id.ll_password_login); // 记住密码按钮
        ll_password_login.setOnClickListener(this);
        ll_zd_login = (LinearLayout) findViewById(R.id.ll_zd_login); // 自动登录按钮
        ll_zd_login.setOnClickListener(this);
        iv_password_login = (ImageView) findViewById(R.id.iv_password_login); // 记住密码勾选框
        iv_zd_login = (ImageView) findViewById(R.id.iv_zd_login); // 自动登录勾选框
        tv_rmpassword = (TextView) findViewById(R.id.tv_rmpassword);
        tv_zdpassword = (TextView) findViewById(R.id.tv_zdpassword);

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 记住密码按钮
            case R.id.ll_password_login:
                // Unchecking remember-password also unchecks auto-login, because auto-login
                // depends on a stored password.
                if (flat_password) {
                    iv_password_login.setBackgroundResource(R.mipmap.box_password);
                    tv_rmpassword.setTextColor(getResources().getColor(R.color.textView_passwrod));
                    flat_password = false;
                    if (flat_zd_password) {
                        iv_zd_login.setBackgroundResource(R.mipmap.box_password);
                        tv_zdpassword.setTextColor(getResources().getColor(R.color.textView_passwrod));
                        flat_zd_password = false;
                    }
                } else {
                    iv_password_login.setBackgroundResource(R.mipmap.box_remember_passwords);
                    tv_rmpassword.setTextColor(getResources().getColor(R.color.textView_rmpasswrod));
                    flat_password = true;
                }
                break;
            // 自动登录按钮
            case R.id.ll_zd_login:
                // 如果自动登录为勾选状态，点击后取消勾选
                if (flat_zd_password) {
                    iv_zd_login.setBackgroundResource(R.mipmap.box_password);
                    tv_zdpassword.setTextColor(getResources().getColor(R.color.textView_passwrod));
                    flat_zd_password = false;
                } else {
                    iv_zd_login.setBackgroundResource(R.mipmap.box_remember_passwords);
                    tv_zdpassword.setTextColor(getResources().getColor(R.color.textView_rmpasswrod));
                    flat_zd_password = true;
                    // Checking auto-login forces remember-password on for the same reason.
                    if(!flat_password)
                    {//记住密码为未选中状态,自动选中记住密码
                        iv_password_login.setBackgroundResource(R.mipmap.box_remember_passwords);
                        tv_rmpassword.setTextColor(getResources().getColor(R.color.textView_rmpasswrod));
                        flat_password = true;
                    }

                }
                break;
            // 登录按钮
            case R.id.bt_dl_login:
                // Checks use trimmed text, but initNetwork sends the untrimmed field values, while
                // saveMessage stores trimmed ones.
                if (TextUtils.isEmpty(et_gs_login.getText().toString().trim())) {
                    ShowToast.show(MainActivity.this,"公司代码不能为空！");
                } else if (TextUtils.isEmpty(et_username_login.getText().toString().trim())) {
                    ShowToast.show(MainActivity.this,"登录账号不能为空！");
                } else if (TextUtils.isEmpty(et_password_login.getText().toString().trim())) {
                    ShowToast.show(MainActivity.this,"登录密码不能为空！");
                } else {
                    // Disables the button to block repeat requests; every failure branch and
                    // SERVER_ERROR enable it again, and on success the activity finishes instead.
                    bt_dl_login.setClickable(false);
                    initNetwork();
                }
                break;

            default:
                break;
        }
    }

    /**
     * 请求网络登录系统已确认账号是否正确
     */
    private void initNetwork() {
        String password_md5;
        // Chooses the hash to send. If "remember" is stored and the field still holds the
        // sentinel, the saved hash from user is reused. Otherwise the typed text is hashed, for
        // example when the user has overwritten the prefilled value.
        if (SpTools.getBoolean(getApplicationContext(), "remember", false)) {
            if (et_password_login.getText().toString().equals("#&#&#&")) {
                password_md5 = user.getPassword();
            } else {
                password_md5 = Md5Utils.md5(et_password_login.getText().toString());
            }
        } else {
            String password_login = et_password_login.getText().toString();
            password_md5 = Md5Utils.md5(password_login);
        }
        // Obtained before the asynchronous request so that both callbacks share one message for
        // this attempt.
        msg = Message.obtain();
        Map<String, String> map = new HashMap<>();
        map.put("companyCode", et_gs_login.getText().toString());
        map.put("loginName", et_username_login.getText().toString());
        map.put("password", password_md5);
        // onLine and loginSource are fixed values for every request; ip and area come from the
        // "cip" and "cname" preferences and default to empty strings.
        map.put("onLine", "0");
        map.put("loginSource", "3");
        map.put("ip", SpTools.getString(getApplicationContext(), "cip",""));
        map.put("area",SpTools.getString(getApplicationContext(), "cname",""));
        final String login_url = "https://service.example/scsa/core/app.login.do";
        VolleyContent.requestJsonByPost(login_url, map, new VolleyContent.ResponseSuccessListener<Login>() {
            @Override
            public void onResponse(Login login) {

                // Result "1" is success: the session values are saved before the handler opens the
                // next screen, which reads them. The user id is converted to a string by appending
                // "".
                if (login.getResult().equals("1")) {
                    //保存所属公司的公司代码
                    SpTools.putString(getApplicationContext(), "companyCode", et_gs_login.getText().toString());
                    SpTools.putString(getApplicationContext(), "lastlogintime", login.getLastLoginTime());
                    SpTools.putString(getApplicationContext(), "thislogintime", login.getLoginTime());
                    SpTools.putString(getApplicationContext(), "lastLoginSource", login.getLastLoginSource());
                    SpTools.putString(getApplicationContext(), "loginSource", login.getLoginSource());
                    SpTools.putString(getApplicationContext(), "token", login.getToken());
                    SpTools.putString(getApplicationContext(), "headportraiturl", login.getUserInfo().getHeadPortraitUrl());
                    SpTools.putString(getApplicationContext(), "nickname", login.getUserInfo().getNickName());
                    SpTools.putString(getApplicationContext(), "userid", login.getUserInfo().getUserId() + "");
                    SpTools.putString(getApplicationContext(), "username", login.getUserInfo().getUserName());
                    msg.what = POST_INFO_SUCCESS;
                    handler.sendMessage(msg);
                } else if (login.getResult().equals("0") && login.getErrorCode().equals("0")) {
                    Toast.makeText(getApplicationContext(), "公司代码不存在！", Toast.LENGTH_SHORT).show();
                    bt_dl_login.setClickable(true);
                } else if (login.getResult().equals("0") && login.getErrorCode().equals("1")) {
                    Toast.makeText(getApplicationContext(), "公司已禁用！", Toast.LENGTH_SHORT).show();
                    bt_dl_login.setClickable(true);
                } else if (login.getResult().equals("0") && login.getErrorCode().equals("2")) {
                    Toast.makeText(getApplicationContext(), "服务已过期！", Toast.LENGTH_SHORT).show();
                    bt_dl_login.setClickable(true);
                } else if (login.getResult().equals("0") && login.getErrorCode().equals("3")) {
                    Toast.makeText(getApplicationContext(), "用户名或密码错误！", Toast.LENGTH_SHORT).show();
                    bt_dl_login.setClickable(true);
                } else if (login.getResult().equals("0") && login.getErrorCode().equals("4")) {
                    Toast.makeText(getApplicationContext(), "客服坐席已满！", Toast.LENGTH_SHORT).show();
                    bt_dl_login.setClickable(true);
                } else if (login.getResult().equals("0") && login.getErrorCode().equals("6")) {
                    Toast.makeText(getApplicationContext(), "用户被禁用！", Toast.LENGTH_SHORT).show();
                    bt_dl_login.setClickable(true);
                } else {
                    Toast.makeText(getApplicationContext(), "登录失败！", Toast.LENGTH_SHORT).show();
                    bt_dl_login.setClickable(true);
                }
            }

        }, new VolleyContent.ResponseErrorListener() {
            @Override
            public void onErrorResponse(VolleyContent.VolleyException exception) {

                // Routed through the handler, so the button is enabled again and the toast shown
                // in handleMessage.
                msg.what = SERVER_ERROR;
                handler.sendMessage(msg);
            }
        }, Login.class);
    }

    /**
     * 接收到handler的通知，判断是否登录成功
     */
    private Handler handler = new Handler() {

        public void handleMessage(Message msg) {
            switch (msg.what) {

                case POST_INFO_SUCCESS:
                    // saveMessage must run before intoViews, because intoViews finishes this
                    // activity.
                    saveMessage();
                    intoViews();
                    break;

                case SERVER_ERROR:
                    bt_dl_login.setClickable(true);
                    Toast.makeText(getApplicationContext(), "网络异常,请稍后再试！", Toast.LENGTH_SHORT)
                            .show();
                    break;
                case IO_ERROR:
                    break;
            }
        }
    };

    /**
     * 进入主界面
     */
    private void intoViews() {
        // Starts the chat service and opens InstantChat, then finishes this screen so that back
        // does not return to login.
        initService();
        Intent intent = new Intent(MainActivity.this, InstantChat.class);
        startActivity(intent);
        finish();
        // overridePendingTransition follows startActivity and finish so the animation applies to
        // this transition.
        if (version > 5) {
            overridePendingTransition(R.anim.push_left_in, R.anim.push_fix_out);
        }
        //不是登出
        SpTools.putBoolean(getApplicationContext(), "logout", false);

    }

    /**
     * 保存用户名 密码 记住密码状态 自动登录状态
     */
    private void saveMessage() {
        String gs;
        String username;
        String password_md5;
        // 如果记住密码勾选上的
        if (flat_password) {
            gs = et_gs_login.getText().toString().trim();
            username = et_username_login.getText().toString().trim();
            // Recomputes the hash with the same sentinel rule as initNetwork, so the stored hash
            // equals the one that just logged in.
            if (SpTools.getBoolean(getApplicationContext(), "remember", false)) {
                if (!et_password_login.getText().toString().equals("#&#&#&")) {
                    password_md5 = Md5Utils.md5(et_password_login.getText().toString());
                } else {
                    password_md5 = user.getPassword();
                }
            } else {
                String password_login = et_password_login.getText().toString();
                password_md5 = Md5Utils.md5(password_login);
            }
            //保存记住密码的勾选状态
            SpTools.putBoolean(getApplicationContext(), "remember", flat_password);
            UserDao userdao = new UserDao(getApplicationContext());
            // 将输入框内的内容添加到数据库内
            userdao.insert(gs, username, password_md5);

            if (userdao.query() == null) {
                userdao.insert(gs, username, password_md5);
            } else {
                userdao.delete();
                userdao.insert(gs, username, password_md5);
            }
        } else {
            //保存记住密码的勾选状态
            SpTools.putBoolean(getApplicationContext(), "remember", flat_password);
        }
        //保存自动登录的勾选状态
        SpTools.putBoolean(getApplicationContext(), "voluntarily", flat_zd_password);
        //在线状态默认为未接待状态
        SpTools.putInt(getApplicationContext(), "state", 0);

    }

    /**
     * 实现返回键的功能
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                long secondTime = System.currentTimeMillis();
                // Double-press exit. Example: firstTime 0, press at 10000 ms: the gap exceeds
                // 2000, so the toast shows and firstTime becomes 10000. A press at 11500 has a gap
                // of 1500, so "logout" is stored as false and the process exits.
                if (secondTime - firstTime > 2000) {
                    Toast.makeText(this, R.string.about_leave, Toast.LENGTH_SHORT).show();
                    firstTime = secondTime;
                    return true;
                } else {
                    SpTools.putBoolean(getApplicationContext(),"logout",false);
                    System.exit(0);
                }
                return true;

            default:
                break;
        }
        // Keys other than back keep their default handling.
        return super.onKeyUp(keyCode, event);
    }

    /**
     * 启动服务
     */
    private void initService() {
        Intent intent = new Intent(getApplicationContext(), ChatIntentServer.class);
        startService(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Umeng session tracking needs onResume and onPause in pairs for each activity.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
