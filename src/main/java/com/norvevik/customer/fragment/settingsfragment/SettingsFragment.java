/*
 * Drives a settings screen that shows the signed-in user's nickname, presence state, login times
 * and terminals, and lets the user toggle sound and vibration hints, change presence state, change
 * the password and log out. onCreateView inflates the layout, wires listeners in initview and
 * fills the views from SpTools preferences in initdata. A single onClick dispatches every click by
 * view id, both from the screen and from the custom dialogs built by changeState, changePassword,
 * logoff and inserting. Server calls go through VolleyContent.requestJsonByPost and are read as
 * Return_State: result 1 is success, and result 0 with error code "00007" opens the re-login
 * prompt.
 */
package com.norvevik.customer.fragment.settingsfragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norvevik.customer.R;
import com.norvevik.customer.activity.MainActivity;
import com.norvevik.customer.bean.Return_State;
import com.norvevik.customer.utils.Md5Utils;
import com.norvevik.customer.utils.SpTools;
import com.norvevik.customer.utils.net.VolleyContent;

import java.util.HashMap;
import java.util.Map;

/**
 * 设置界面
 */
public class SettingsFragment extends Fragment implements View.OnClickListener {

    /**
     * Root of the inflated layout; every findViewById in initview goes through it, so initview can
     * only run after onCreateView has assigned it.
     */
    private View mView;
    /**
     * Set to the host activity in onCreate; the dialog builders cast it to Activity, so this
     * fragment has to be attached to an Activity.
     */
    private Context mContext;

    /**
     * Its background resource is the icon for the current presence state, set in initdata and
     * again by each state-change success callback.
     */
    private ImageView iv_head;
    /**
     * The presence row; clicking it calls changeState.
     */
    private LinearLayout state;

    private TextView textView_name;
    private TextView tv_state;
    /**
     * Vibration-hint toggle; its selected state is read from and written back to the
     * "vibrategoalhint" preference.
     */
    private TextView tv_goal_shake;
    /**
     * Row that opens the change-password dialog.
     */
    private LinearLayout rl_settings_password;
    // 是否显示旧密码
    private boolean flag_showoldpassword = false;
    // 显示新密码
    private boolean flag_shownewpassword = false;
    // 显示再次输入新密码
    private boolean flag_showconfirmnewpassword = false;

    // 铃声
    private TextView tv_sound;
    /**
     * Mirrors tv_sound's selected state and the "voiceredhint" preference; initdata overwrites
     * this initial value.
     */
    private boolean flag_sound = true;
    // 震动
    private boolean flag_goal_shake = true;

    // 退出登录
    private LinearLayout ll_set_logout;

    // 在线状态
    private static final int ONLINE = 0;
    // 繁忙
    private static final int BUSY = 1;
    // 离开
    private static final int LEAVE = 2;
    // 离线
    private static final int OFFLINE = 3;

    /**
     * Rebuilt on every changePassword call; the bt_ok response callbacks dismiss whichever dialog
     * this field holds when the response arrives.
     */
    private AlertDialog mAlertDialog;//修改密码
    /**
     * Scratch holder for the most recently inflated dialog layout, overwritten by each of the four
     * dialog builders before its buttons are looked up.
     */
    private View view;
    /**
     * Rebuilt on every changeState call and dismissed by each state request's callbacks, whether
     * the request succeeds or fails.
     */
    private AlertDialog mAlertDialog2;//切换状态
    /**
     * Logout confirmation dialog from logoff; bt_logcancel dismisses it.
     */
    private AlertDialog mAlertbt_logokDialog;
    /**
     * Non-cancelable re-login prompt from inserting; dismissed only from the bt_stok branch of
     * onClick.
     */
    private AlertDialog mAlertbt_stDialog;
    //状态按钮
    private Button bt_online;
    /**
     * These buttons, together with bt_online, are bound only inside changeState, so they are null
     * until the state dialog has been opened; each success callback marks exactly one of the four
     * as selected.
     */
    private Button bt_busy;
    private Button bt_leave;
    private Button bt_offline;
    /**
     * Created in initview and released in onDestroyView, so each view lifetime owns its own pool.
     */
    private SoundPool soundPool;
    private Vibrator vibrator;
    /**
     * Maps key 1 to the sound id that SoundPool.load returns; the tv_sound branch of onClick plays
     * that id.
     */
    private HashMap<Integer, Integer> soundMap = new HashMap<Integer, Integer>();
    /**
     * Icon for the current login's source terminal; iv_set_terminal2 shows the previous login's
     * source.
     */
    private ImageView iv_set_terminal;
    private TextView tv_set_date;
    private TextView tv_set_time;
    private ImageView iv_set_terminal2;
    private TextView tv_set_date2;
    private TextView tv_set_time2;
    /**
     * The three password fields belong to the change-password dialog and are rebound each time
     * changePassword inflates it.
     */
    private EditText et_oldpassword;
    private EditText et_newpassword;
    private EditText et_confirmnewpassword;
    private EditText et_file;
    private Button btn_upload;



    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The context is captured before super.onCreate, and onCreateView uses it to inflate the
        // layout.
        mContext = getActivity();
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so the container argument is not used for layout parameters.
        mView = View.inflate(mContext, R.layout.fragment_set, null);

        // initview must run first, because initdata writes into the views it binds.
        initview();
        initdata();

        return mView;
    }

    //初始化控件
    private void initview() {

        iv_set_terminal2 = (ImageView) mView.findViewById(R.id.iv_set_terminal2);
        iv_set_terminal = (ImageView) mView.findViewById(R.id.iv_set_terminal);
        tv_set_date = (TextView) mView.findViewById(R.id.tv_set_date);
        tv_set_time = (TextView) mView.findViewById(R.id.tv_set_time);
        tv_set_date2 = (TextView) mView.findViewById(R.id.tv_set_date2);
        tv_set_time2 = (TextView) mView.findViewById(R.id.tv_set_time2);
        textView_name = (TextView) mView.findViewById(R.id.textView_name);
        tv_state = (TextView) mView.findViewById(R.id.tv_state);
        tv_sound = (TextView) mView.findViewById(R.id.tv_sound);
        ll_set_logout = (LinearLayout) mView.findViewById(R.id.ll_set_logout);
        ll_set_logout.setOnClickListener(this);
        tv_goal_shake = (TextView) mView.findViewById(R.id.tv_goal_shake);
        tv_sound.setOnClickListener(this);
        tv_goal_shake.setOnClickListener(this);

        // Allows up to 10 simultaneous streams on the system audio stream; the last argument is
        // the source quality.
        soundPool = new SoundPool(10, AudioManager.STREAM_SYSTEM, 5);
        // SoundPool.load returns a sound id; storing it under key 1 lets the sound toggle preview
        // it later.
        soundMap.put(1, soundPool.load(mContext, R.raw.sound1, 1));
        // Obtained once here and used only when vibration hints are switched back on.
        vibrator = (Vibrator) mContext.getSystemService(Service.VIBRATOR_SERVICE);

        iv_head = (ImageView) mView.findViewById(R.id.iv_head);
        state = (LinearLayout) mView.findViewById(R.id.ll_state);
        // The fragment itself is the click listener, so every clickable here is routed by id
        // through onClick.
        state.setOnClickListener(this);
        rl_settings_password = (LinearLayout) mView.findViewById(R.id.rl_settings_password);
        rl_settings_password.setOnClickListener(this);

    }

    //初始化数据
    private void initdata() {
        // Both hint preferences default to true, so on a first run sound and vibration start
        // switched on.
        if (SpTools.getBoolean(mContext, "voiceredhint", true)) {
            tv_sound.setSelected(true);
            flag_sound = true;
        } else {
            tv_sound.setSelected(false);
            flag_sound = false;
        }
        if (SpTools.getBoolean(mContext, "vibrategoalhint", true)) {
            tv_goal_shake.setSelected(true);
            flag_goal_shake = true;
        } else {
            tv_goal_shake.setSelected(false);
            flag_goal_shake = false;
        }

        // The stored value uses the ONLINE to OFFLINE constants (0 to 3) with ONLINE as the
        // default; a value outside that range matches no case and leaves the header as the layout
        // defines it.
        int state = SpTools.getInt(mContext, "state", ONLINE);
        switch (state) {
            case ONLINE:
                iv_head.setBackgroundResource(R.mipmap.set_onine);
                tv_state.setText("在线");
                break;
            case BUSY:
                iv_head.setBackgroundResource(R.mipmap.set_busy);
                tv_state.setText("繁忙");
                break;
            case LEAVE:
                iv_head.setBackgroundResource(R.mipmap.set_leave);
                tv_state.setText("离开");
                break;
            case OFFLINE:
                iv_head.setBackgroundResource(R.mipmap.set_offline);
                tv_state.setText("离线");
                break;
        }
        // The nickname default is null, so the label shows empty text when none is stored.
        textView_name.setText(SpTools.getString(mContext, "nickname", null));
        // The stored login time is expected as a date part, one space, then a time part; splitting
        // on the space gives [date, time], and the first five characters of the time are shown, so
        // "HH:mm:ss" displays as "HH:mm". The value therefore needs a space and at least five
        // characters after it.
        String[] bc = SpTools.getString(mContext, "thislogintime", null).split(" ");
        tv_set_date.setText(bc[0]);
        tv_set_time.setText(bc[1].substring(0,5));
        // The previous login's time is parsed the same way into the second date and time labels.
        String[] lc = SpTools.getString(mContext, "lastlogintime", null).split(" ");
        tv_set_date2.setText(lc[0]);
        tv_set_time2.setText(lc[1].substring(0,5));
        // Both sources default to the empty string, so a missing value falls through to the
        // cellphone icon.
        String lastLoginSource = SpTools.getString(mContext, "lastLoginSource", "");
        String loginSource = SpTools.getString(mContext, "loginSource", "");
        // Only the string "1" selects the computer icon; any other value, including "", shows the
        // cellphone icon.
        if (lastLoginSource.equals("1")){
            iv_set_terminal2.setBackgroundResource(R.mipmap.computer);
        }else {
            iv_set_terminal2.setBackgroundResource(R.mipmap.cellphone);
        }
        if (loginSource.equals("1")){
            iv_set_terminal.setBackgroundResource(R.mipmap.computer);
        }else {
            iv_set_terminal.setBackgroundResource(R.mipmap.cellphone);
        }


    }


    /**
     * 生命周期
     */
    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        // Releasing here frees the loaded sound when the view goes away; the next onCreateView
        // runs initview, which builds a fresh pool.
        soundPool.release();
        super.onDestroyView();
    }

    @Override
    public void onClick(View v) {
        // Ids from the screen and from all four dialogs are handled here; a dialog's buttons only
        // reach this method after the method that builds that dialog has set this fragment as
        // their listener.
        switch (v.getId()) {
            //修改密码
            case R.id.bt_cancel:
                mAlertDialog.dismiss();
                break;
            case R.id.bt_ok:
                // Checks run in order and only the first failure shows a toast: old empty, new
                // empty, confirmation empty, new and confirmation differ, then the new password
                // pattern.
                if (TextUtils.isEmpty(et_oldpassword.getText())) {
                    Toast.makeText(mContext, R.string.old_password, Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(et_newpassword.getText())) {
                    Toast.makeText(mContext, R.string.new_password, Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(et_confirmnewpassword.getText())) {
                    Toast.makeText(mContext, R.string.confirm_new_password, Toast.LENGTH_SHORT).show();
                } else if (!et_newpassword.getText().toString().equals(et_confirmnewpassword.getText().toString())) {
                    Toast.makeText(mContext, R.string.Contrast_password, Toast.LENGTH_SHORT).show();
                } else if (!et_newpassword.getText().toString().matches("^(\\w){6,20}$")) {
                    Toast.makeText(mContext, "请输入新密码6-20位英文字母、数字和下划线！", Toast.LENGTH_SHORT).show();
                } else {
                    // The request carries the company code, user id and token from preferences
                    // together with both passwords.
                    String resetPasswordurl = "https://www.service-host.example/scsa/core/app.resetPassword.do";
                    Map<String, String> map = new HashMap<String, String>();
                    map.put("companyCode", SpTools.getString(mContext, "companyCode", ""));
                    map.put("userId", SpTools.getString(mContext, "userid", ""));
                    map.put("token", SpTools.getString(mContext, "token", ""));
                    // Both the old and the new password are passed through Md5Utils.md5 before
                    // they are put in the request.
                    map.put("oldPassword", Md5Utils.md5(et_oldpassword.getText().toString()));
                    map.put("password", Md5Utils.md5(et_newpassword.getText().toString()));
                    VolleyContent.requestJsonByPost(resetPasswordurl, map, new VolleyContent.ResponseSuccessListener<Return_State>() {
                        @Override
                        public void onResponse(Return_State jsonObject) {
                            // Every outcome, including the re-login case, ends by dismissing the
                            // password dialog.
                            if (jsonObject.getResult() == 1) {
                                Toast.makeText(mContext, "成功！", Toast.LENGTH_SHORT).show();
                                mAlertDialog.dismiss();
                            } else if (jsonObject.getResult() == 0 && jsonObject.getErrorCode().equals("00007")) {
                                inserting();
                                mAlertDialog.dismiss();
                            } else {
                                Toast.makeText(mContext, "失败！", Toast.LENGTH_SHORT).show();
                                mAlertDialog.dismiss();
                            }
                        }
                    }, new VolleyContent.ResponseErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyContent.VolleyException exception) {
                            Toast.makeText(mContext, "网络异常，请稍后再试！", Toast.LENGTH_SHORT).show();
                            mAlertDialog.dismiss();
                        }
                    }, Return_State.class);
                }
                break;

            //切换状态
            case R.id.bt_online://在线
                // Each state button sends the same request and differs only in onLineState and in
                // the UI it applies on success.
                String url = "https://www.service-host.example/scsa/core/app.updateUserState.do";
                Map<String, String> map = new HashMap<String, String>();
                map.put("companyCode", SpTools.getString(mContext, "companyCode", ""));
                map.put("userId", SpTools.getString(mContext, "userid", ""));
                // The onLineState strings "0" to "3" match the ONLINE, BUSY, LEAVE and OFFLINE
                // constants that are stored locally on success.
                map.put("onLineState", "0");
                map.put("token", SpTools.getString(mContext, "token", ""));
                VolleyContent.requestJsonByPost(url, map, new VolleyContent.ResponseSuccessListener<Return_State>() {
                    @Override
                    public void onResponse(Return_State jsonObject) {
                        // The header icon, the status text and the dialog button selection change
                        // only after the server confirms; on failure the screen keeps its previous
                        // state.
                        if (jsonObject.getResult() == 1) {
                            Toast.makeText(mContext, "切换状态成功！", Toast.LENGTH_SHORT).show();
                            iv_head.setBackgroundResource(R.mipmap.set_onine);
                            tv_state.setText("在线");
                            bt_online.setSelected(true);
                            bt_busy.setSelected(false);
                            bt_leave.setSelected(false);
                            bt_offline.setSelected(false);
                            mAlertDialog2.dismiss();
                            // Persisting the state lets initdata show it and lets changeState
                            // preselect the matching button the next time either runs.
                            SpTools.putInt(mContext, "state", ONLINE);
                        } else if (jsonObject.getResult() == 0 && jsonObject.getErrorCode().equals("00007")) {
                            inserting();
                            mAlertDialog2.dismiss();
                        } else {
                            Toast.makeText(mContext, "切换状态失败！", Toast.LENGTH_SHORT).show();
                            mAlertDialog2.dismiss();
                        }
                    }
                }, new VolleyContent.ResponseErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyContent.VolleyException exception) {
                        Toast.makeText(mContext, "网络异常，请稍后再试！", Toast.LENGTH_SHORT).show();
                        mAlertDialog2.dismiss();
                    }
                }, Return_State.class);
                break;

            case R.id.bt_busy://繁忙
                // Same request as the online branch, with onLineState "1" and BUSY stored on
                // success.
                String busyurl = "https://www.service-host.example/scsa/core/app.updateUserState.do";
                Map<String, String> busymap = new HashMap<String, String>();
                busymap.put("companyCode", SpTools.getString(mContext, "companyCode", ""));
                busymap.put("userId", SpTools.getString(mContext, "userid", ""));
                busymap.put("onLineState", "1");
                busymap.put("token", SpTools.getString(mContext, "token", ""));
                VolleyContent.requestJsonByPost(busyurl, busymap, new VolleyContent.ResponseSuccessListener<Return_State>() {
                    @Override
                    public void onResponse(Return_State jsonObject) {
                        if (jsonObject.getResult() == 1) {
                            Toast.makeText(mContext, "切换状态成功！", Toast.LENGTH_SHORT).show();
                            tv_state.setText("繁忙");
                            iv_head.setBackgroundResource(R.mipmap.set_busy);
                            bt_online.setSelected(false);
                            bt_busy.setSelected(true);
                            bt_leave.setSelected(false);
                            bt_offline.setSelected(false);
                            mAlertDialog2.dismiss();
                            SpTools.putInt(mContext, "state", BUSY);
                        } else if (jsonObject.getResult() == 0 && jsonObject.getErrorCode().equals("00007")) {
                            inserting();
                            mAlertDialog2.dismiss();
                        } else {
                            Toast.makeText(mContext, "切换状态失败！", Toast.LENGTH_SHORT).show();
                            mAlertDialog2.dismiss();
                        }
                    }
                }, new VolleyContent.ResponseErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyContent.VolleyException exception) {
                        Toast.makeText(mContext, "网络异常，请稍后尝试！", Toast.LENGTH_SHORT).show();
                        mAlertDialog2.dismiss();
                    }
                }, Return_State.class);
                break;

            case R.id.bt_leave://离开
                // Same request with onLineState "2"; its success toast differs from the other
                // branches.
                String leaveurl = "https://www.service-host.example/scsa/core/app.updateUserState.do";
                Map<String, String> leavemap = new HashMap<String, String>();
                leavemap.put("companyCode", SpTools.getString(mContext, "companyCode", ""));
                leavemap.put("userId", SpTools.getString(mContext, "userid", ""));
                leavemap.put("onLineState", "2");
                leavemap.put("token", SpTools.getString(mContext, "token", ""));
                VolleyContent.requestJsonByPost(leaveurl, leavemap, new VolleyContent.ResponseSuccessListener<Return_State>() {
                    @Override
                    public void onResponse(Return_State jsonObject) {
                        if (jsonObject.getResult() == 1) {
                            Toast.makeText(mContext, "切换状态成功,切换后将不再分配新的会话！", Toast.LENGTH_SHORT).show();
                            tv_state.setText("离开");
                            iv_head.setBackgroundResource(R.mipmap.set_leave);
                            bt_online.setSelected(false);
                            bt_busy.setSelected(false);
                            bt_leave.setSelected(true);
                            bt_offline.setSelected(false);
                            mAlertDialog2.dismiss();
                            SpTools.putInt(mContext, "state", LEAVE);
                        } else if (jsonObject.getResult() == 0 && jsonObject.getErrorCode().equals("00007")) {
                            inserting();
                            mAlertDialog2.dismiss();
                        } else {
                            Toast.makeText(mContext, "切换状态失败！", Toast.LENGTH_SHORT).show();
                            mAlertDialog2.dismiss();
                        }
                    }
                }, new VolleyContent.ResponseErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyContent.VolleyException exception) {
                        Toast.makeText(mContext, "网络异常，请稍后再试！", Toast.LENGTH_SHORT).show();
                        mAlertDialog2.dismiss();
                    }
                }, Return_State.class);
                break;

            case R.id.bt_offline://离线
                // Same request with onLineState "3" and OFFLINE stored on success.
                String offlineurl = "https://www.service-host.example/scsa/core/app.updateUserState.do";
                Map<String, String> offlinemap = new HashMap<String, String>();
                offlinemap.put("companyCode", SpTools.getString(mContext, "companyCode", ""));
                offlinemap.put("userId", SpTools.getString(mContext, "userid", ""));
                offlinemap.put("onLineState", "3");
                offlinemap.put("token", SpTools.getString(mContext, "token", ""));
                VolleyContent.requestJsonByPost(offlineurl, offlinemap, new VolleyContent.ResponseSuccessListener<Return_State>() {
                    @Override
                    public void onResponse(Return_State jsonObject) {
                        if (jsonObject.getResult() == 1) {
                            Toast.makeText(mContext, "切换状态成功,切换后将自动拒绝所有会话！", Toast.LENGTH_SHORT).show();
                            tv_state.setText("离线");
                            iv_head.setBackgroundResource(R.mipmap.set_offline);
                            bt_online.setSelected(false);
                            bt_busy.setSelected(false);
                            bt_leave.setSelected(false);
                            bt_offline.setSelected(true);
                            mAlertDialog2.dismiss();
                            SpTools.putInt(mContext, "state", OFFLINE);
                        } else if (jsonObject.getResult() == 0 && jsonObject.getErrorCode().equals("00007")) {
                            inserting();
                            mAlertDialog2.dismiss();
                        } else {
                            Toast.makeText(mContext, "切换状态失败！", Toast.LENGTH_SHORT).show();
                            mAlertDialog2.dismiss();
                        }
                    }
                }, new VolleyContent.ResponseErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyContent.VolleyException exception) {
                        Toast.makeText(mContext, "网络异常，请稍后再试！", Toast.LENGTH_SHORT).show();
                        mAlertDialog2.dismiss();
                    }
                }, Return_State.class);
                break;

            //重新登录
            case R.id.bt_stok:
                // Sets the "logout" flag before restarting MainActivity, in the same way as a
                // successful logout in initout.
                SpTools.putBoolean(mContext, "logout", true);
                Intent intent = new Intent(mContext, MainActivity.class);
                startActivity(intent);
                // Finishing the host activity removes this screen from the back stack after
                // MainActivity has been started.
                getActivity().finish();
                mAlertbt_stDialog.dismiss();
                break;

            //注销
            case R.id.bt_logcancel:
                mAlertbt_logokDialog.dismiss();
                break;

            case R.id.bt_logok:
                // The confirmation dialog is not dismissed here; initout sends the logout request
                // and, on success, finishes the host activity.
                initout();
                break;

            case R.id.ll_set_logout:
                // Opens the logout confirmation; its buttons come back to this method as
                // bt_logcancel and bt_logok.
                logoff();
                break;

            case R.id.rl_settings_password:
                changePassword();
                break;
            //铃声提醒
            case R.id.tv_sound:
                // The view, the flag and the preference change together; only switching the sound
                // back on plays a preview.
                if (flag_sound) {
                    tv_sound.setSelected(false);
                    flag_sound = false;
                    SpTools.putBoolean(mContext, "voiceredhint", false);
                } else {
                    tv_sound.setSelected(true);
                    flag_sound = true;
                    SpTools.putBoolean(mContext, "voiceredhint", true);
                    // Plays sound id from key 1 at full left and right volume, priority 0, no loop
                    // (0) and normal rate (1).
                    soundPool.play(soundMap.get(1), 1, 1, 0, 0, 1);
                }
                break;
            //切换状态
            case R.id.ll_state:
                changeState();
                break;

            //震动提醒
            case R.id.tv_goal_shake:
                // The vibration toggle follows the same pattern as the sound toggle; switching it
                // on gives a one-second vibration (1000 ms) as feedback.
                if (flag_goal_shake) {
                    tv_goal_shake.setSelected(false);
                    flag_goal_shake = false;
                    SpTools.putBoolean(mContext, "vibrategoalhint", false);
                } else {
                    tv_goal_shake.setSelected(true);
                    flag_goal_shake = true;
                    SpTools.putBoolean(mContext, "vibrategoalhint", true);
                    vibrator.vibrate(1000);
                }
                break;

        }
    }

    /**
     * 切换状态
     */
    private void changeState() {
        //捕获Alert按钮点击事件，通过AlertDialog
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext, R.style.AlertDialog);
        // A new dialog and layout are built on every call, so button selection starts from the
        // persisted state rather than from a previous dialog.
        mAlertDialog2 = builder.create();
        //取自定义布局
        LayoutInflater infla = LayoutInflater.from(mContext);
        view = infla.inflate(R.layout.dialog_changestate, null);

        bt_online = (Button) view.findViewById(R.id.bt_online);
        bt_busy = (Button) view.findViewById(R.id.bt_busy);
        bt_leave = (Button) view.findViewById(R.id.bt_leave);
        bt_offline = (Button) view.findViewById(R.id.bt_offline);
        bt_online.setOnClickListener(this);
        bt_busy.setOnClickListener(this);
        bt_leave.setOnClickListener(this);
        bt_offline.setOnClickListener(this);

        // Preselects the button for the stored state, defaulting to ONLINE, so the dialog opens
        // showing the current choice.
        int state = SpTools.getInt(mContext, "state", ONLINE);
        switch (state) {
            case ONLINE:
                bt_online.setSelected(true);
                break;
            case BUSY:
                bt_busy.setSelected(true);
                break;
            case LEAVE:
                bt_leave.setSelected(true);
                break;
            case OFFLINE:
                bt_offline.setSelected(true);
                break;
        }

        // The view given to setView is a separate inflation without listeners; the view that
        // carries the listeners replaces the window content after show().
        mAlertDialog2.setView(((Activity) mContext).getLayoutInflater().inflate(R.layout.dialog_changestate, null));//设置布局
        mAlertDialog2.setCancelable(true);
        // Setting the window content after show() puts the wired layout into the dialog's window.
        mAlertDialog2.show();
        //状态
        mAlertDialog2.getWindow().setContentView(view);

    }

    /**
     * 修改密码
     */
    private void changePassword() {
        //捕获Alert按钮点击事件，通过AlertDialog
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext, R.style.AlertDialog);
        // Each call builds a new dialog and rebinds the three password fields, which onClick's
        // bt_ok branch reads.
        mAlertDialog = builder.create();
        //取自定义布局
        LayoutInflater infla = LayoutInflater.from(mContext);
        view = infla.inflate(R.layout.dialog_changepassword, null);
        //设置旧密码是否显示
        et_oldpassword = (EditText) view.findViewById(R.id.et_oldpassword);
        // Tapping the right-hand icon toggles between masked and plain text; flag_showoldpassword
        // records which mode is showing.
        et_oldpassword.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Index 2 of getCompoundDrawables is the right drawable (the order is left, top,
                // right, bottom); without one, the touch is ignored.
                Drawable drawable = et_oldpassword.getCompoundDrawables()[2];
                if (drawable != null && event.getAction() == MotionEvent.ACTION_UP) {
                    // The hit zone is the strip from the icon's left edge to the view's right
                    // edge; for example, with width 600, right padding 20 and a 48-wide icon, only
                    // x greater than 532 toggles.
                    if (event.getX() > v.getWidth() - et_oldpassword.getPaddingRight() - drawable.getIntrinsicWidth()) {
                        if (flag_showoldpassword) {//显示密码
                            et_oldpassword.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.set_close, 0);
                            flag_showoldpassword = false;//隐藏密码
                            et_oldpassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                        } else {//隐藏密码
                            et_oldpassword.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.set_open, 0);
                            flag_showoldpassword = true;//显示密码
                            et_oldpassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                        }
                        // Moves the cursor to the end of the text once the transformation method
                        // has been switched.
                        CharSequence charSequence = et_oldpassword.getText();
                        if (charSequence instanceof Spannable) {
                            Spannable spanText = (Spannable) charSequence;
                            Selection.setSelection(spanText, charSequence.length());
                        }
                    }
                }
                // Returning false lets the EditText handle the touch as usual, so focus and cursor
                // placement still work.
                return false;
            }
        });
        //设置新密码是否显示
        et_newpassword = (EditText) view.findViewById(R.id.et_newpassword);
        // Same icon hit test and toggle as the old-password field, tracked by
        // flag_shownewpassword.
        et_newpassword.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Drawable drawable = et_newpassword.getCompoundDrawables()[2];
                if (drawable != null && event.getAction() == MotionEvent.ACTION_UP) {
                    if (event.getX() > v.getWidth() - et_newpassword.getPaddingRight() - drawable.getIntrinsicWidth()) {
                        if (flag_shownewpassword) {//显示密码
                            et_newpassword.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.set_close, 0);
                            flag_shownewpassword = false;//隐藏密码
                            et_newpassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                        } else {//隐藏密码
                            et_newpassword.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.set_open, 0);
                            flag_shownewpassword = true;//显示密码
                            et_newpassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                        }
                        CharSequence charSequence = et_newpassword.getText();
                        if (charSequence instanceof Spannable) {
                            Spannable spanText = (Spannable) charSequence;
                            Selection.setSelection(spanText, charSequence.length());
                        }
                    }
                }
                return false;
            }
        });
        //设置确认密码是否显示
        et_confirmnewpassword = (EditText) view.findViewById(R.id.et_confirmnewpassword);
        // Same icon hit test and toggle again, tracked by flag_showconfirmnewpassword.
        et_confirmnewpassword.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Drawable drawable = et_confirmnewpassword.getCompoundDrawables()[2];
                if (drawable != null && event.getAction() == MotionEvent.ACTION_UP) {
                    if (event.getX() > v.getWidth() - et_confirmnewpassword.getPaddingRight() - drawable.getIntrinsicWidth()) {
                        if (flag_showconfirmnewpassword) {
                            et_confirmnewpassword.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.set_close, 0);
                            flag_showconfirmnewpassword = false;
                            et_confirmnewpassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                        } else {
                            et_confirmnewpassword.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.set_open, 0);
                            flag_showconfirmnewpassword = true;
                            et_confirmnewpassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                        }
                        CharSequence charSequence = et_confirmnewpassword.getText();
                        if (charSequence instanceof Spannable) {
                            Spannable spanText = (Spannable) charSequence;
                            Selection.setSelection(spanText, charSequence.length());
                        }
                    }
                }
                return false;
            }
        });
        //取消按钮
        Button bt_cancel = (Button) view.findViewById(R.id.bt_cancel);
        // Cancel and confirm both route to onClick, where bt_ok runs the validation chain and the
        // request.
        bt_cancel.setOnClickListener(this);
        //确定按钮
        Button bt_ok = (Button) view.findViewById(R.id.bt_ok);
        bt_ok.setOnClickListener(this);

        // As in changeState, this separately inflated view is replaced by the wired one after
        // show().
        mAlertDialog.setView(((Activity) mContext).getLayoutInflater().inflate(R.layout.dialog_changepassword, null));//设置布局
        mAlertDialog.setCancelable(true);
        mAlertDialog.show();
        //修改密码
        mAlertDialog.getWindow().setContentView(view);

    }

    /**
     * 退出登录
     */
    private void logoff() {
        //捕获Alert按钮点击事件，通过AlertDialog
        AlertDialog.Builder builder1 = new AlertDialog.Builder(mContext, R.style.AlertDialog);
        // Builds the logout confirmation; it can be cancelled by back press or with bt_logcancel.
        mAlertbt_logokDialog = builder1.create();
        //取自定义布局
        LayoutInflater infla = LayoutInflater.from(mContext);
        view = infla.inflate(R.layout.dialog_logoff, null);
        //注销取消按钮
        Button bt_logcancel = (Button) view.findViewById(R.id.bt_logcancel);
        bt_logcancel.setOnClickListener(this);

        //注销确定按钮
        Button bt_logok = (Button) view.findViewById(R.id.bt_logok);
        // Confirming leads to initout through onClick.
        bt_logok.setOnClickListener(this);

        mAlertbt_logokDialog.setView(((Activity) mContext).getLayoutInflater().inflate(R.layout.dialog_logoff, null));//设置布局
        mAlertbt_logokDialog.setCancelable(true);
        mAlertbt_logokDialog.show();
        //注销
        mAlertbt_logokDialog.getWindow().setContentView(view);

    }

    //提示重新登录
    private void inserting() {
        //捕获Alert按钮点击事件，通过AlertDialog
        AlertDialog.Builder builder3 = new AlertDialog.Builder(mContext, R.style.AlertDialog);
        // Opened when a response carries result 0 with error code "00007"; a new dialog is created
        // on every call.
        mAlertbt_stDialog = builder3.create();
        //取自定义布局
        LayoutInflater infla = LayoutInflater.from(mContext);
        view = infla.inflate(R.layout.dialog_insert, null);
        Button bt_stok = (Button) view.findViewById(R.id.bt_stok);
        bt_stok.setOnClickListener(this);

        mAlertbt_stDialog.setView(((Activity) mContext).getLayoutInflater().inflate(R.layout.dialog_insert, null));//设置布局
        // Not cancelable, so the prompt can only be left through bt_stok, which restarts
        // MainActivity with the logout flag set.
        mAlertbt_stDialog.setCancelable(false);
        mAlertbt_stDialog.show();
        mAlertbt_stDialog.getWindow().setContentView(view);

    }

    //退出
    private void initout() {
        // Sends the logout request with the stored company code, user id and token.
        String logouturl = "https://www.service-host.example/scsa/core/app.logout.do";
        Map<String, String> logoumap = new HashMap<String, String>();
        logoumap.put("companyCode", SpTools.getString(mContext, "companyCode", ""));
        logoumap.put("userId", SpTools.getString(mContext, "userid", ""));
        logoumap.put("token", SpTools.getString(mContext, "token", ""));
        VolleyContent.requestJsonByPost(logouturl, logoumap, new VolleyContent.ResponseSuccessListener<Return_State>() {
            @Override
            public void onResponse(Return_State jsonObject) {
                // Only a confirmed logout sets the flag, restarts MainActivity and finishes the
                // host activity.
                if (jsonObject.getResult() == 1) {
                    SpTools.putBoolean(mContext, "logout", true);
                    Intent intent = new Intent(mContext, MainActivity.class);
                    startActivity(intent);
                    getActivity().finish();
                } else if (jsonObject.getResult() == 0 && jsonObject.getErrorCode().equals("00007")) {
                    // Result 0 with "00007" shows the re-login prompt, whose button takes the same
                    // restart path.
                    inserting();
                } else {
                    // Any other result shows the same network toast as a transport error, and the
                    // user stays on this screen.
                    Toast.makeText(mContext, "网络异常，请稍后再试！", Toast.LENGTH_SHORT).show();
                }
            }
        }, new VolleyContent.ResponseErrorListener() {
            @Override
            public void onErrorResponse(VolleyContent.VolleyException exception) {
                Toast.makeText(mContext, "网络异常，请稍后再试！", Toast.LENGTH_SHORT).show();
            }
        }, Return_State.class);
    }
}
