/*
 * Shows the details of one untreated leave message, chosen by the "msgId" intent extra, and lets
 * the agent handle it with a remark. onCreate builds the views, fetches the detail by POST using
 * the credentials stored in SpTools, and registers a receiver for transfer-request broadcasts. A
 * successful fetch fills the fields and caches the raw JSON in UserDao under msgId; when the
 * network fails, that cached JSON is shown instead and the handle button stays hidden. Handling
 * finishes with result code 2 and going back finishes with code 3, while a result of 0 with error
 * code "00007" opens a blocking dialog that leads to MainActivity.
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
import com.norvevik.customer.bean.Return_State;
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
 * Acts as its own click listener, so the single onClick below sorts clicks by view id: back,
 * handle, the dialog's confirm button and the transfer banner.
 */
public class MessageUntreateddetail extends AppCompatActivity implements
		View.OnClickListener {

	private TextView tv_back_message;
	private TextView tv_handleState_message;
	private TextView tv_createTime_message;
	private TextView tv_callername_message;
	private TextView tv_address_message;
	private TextView tv_telephone_message;
	private TextView tv_email_message;
	private TextView tv_phone_message;
	private EditText et_content_message;
	private EditText et_remark_message;
	private TextView tv_ok_message;
	/**
	 * Read once in initview and used as the request parameter, the cache key and the handle key.
	 * It stays null if the extra is missing.
	 */
	private String msgId;
	/**
	 * Scratch list of cached message ids, rebuilt on every load so that contains() can check for
	 * msgId.
	 */
	private ArrayList<String> my;
	/**
	 * Cached row for msgId, found only on the network-error path and then used to render the
	 * offline copy.
	 */
	private MessageDetail mt;

	/**
	 * SDK level as an int. It decides whether the custom exit transition is applied.
	 */
	private int version;

	// 网络错误提示框
	private RelativeLayout rl_error;
	private TextView tv_error;

	// 加载动画
	private RelativeLayout rl_loading;
	private ImageView iv_loading;
	private Animation animation;

	private ScrollView sv_detail;

	private UserDao userdao;
	/**
	 * Every row of the local message-detail cache, reread on each response.
	 */
	private ArrayList<MessageDetail> md;
	// 弹出对话框
	private AlertDialog mAlertbt_stDialog;
	private View view;

	/**
	 * Registered in initService during onCreate and unregistered in onDestroy, so the two must
	 * stay paired.
	 */
	private ChatBroadcastReceiver mChatBroadcastReceiver;

	/**
	 * Banner that the receiver makes visible when a transfer request arrives. Clicking it opens
	 * the transfer screen.
	 */
	private LinearLayout ll_transfer_message;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initview();
		initdata();
		initService();
	}

	private void initview() {
		userdao = new UserDao(this);
		msgId = getIntent().getStringExtra("msgId");
		// Build.VERSION.SDK is a string, so it is parsed here into the int that later checks
		// compare against.
		version = Integer.valueOf(Build.VERSION.SDK);
		setContentView(R.layout.activity_message_untreateddetail);
		// The status bar is made translucent first, and the tint manager then paints the color
		// behind it; without the flag the tint would not show.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		SystemBarTintManager tintManager = new SystemBarTintManager(this);
		tintManager.setStatusBarTintEnabled(true);
		tintManager.setTintColor(Color.parseColor("#227ae5"));
		rl_loading = (RelativeLayout) this.findViewById(R.id.rl_loading);
		iv_loading = (ImageView) this.findViewById(R.id.iv_loading);
		animation = AnimationUtils.loadAnimation(this, R.anim.cirle);
		animation.setInterpolator(new LinearInterpolator());// 匀速
		// The spinner starts at once and keeps running. Loading is shown or hidden only through
		// rl_loading's visibility.
		iv_loading.startAnimation(animation);

		sv_detail = (ScrollView) this.findViewById(R.id.sv_detail);

		tv_error = (TextView) this.findViewById(R.id.tv_again);
		// This listener reads rl_error, which is assigned a few lines below. That works because
		// the field is read at click time, not when the listener is created.
		tv_error.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				rl_error.setVisibility(View.GONE);
				rl_loading.setVisibility(View.VISIBLE);
				initdata();
			}
		});
		rl_error = (RelativeLayout) this.findViewById(R.id.rl_error);
		tv_back_message = (TextView) this.findViewById(R.id.tv_back_message);
		tv_back_message.setOnClickListener(this);
		tv_ok_message = (TextView) this.findViewById(R.id.tv_ok_message);
		tv_ok_message.setOnClickListener(this);
		tv_handleState_message = (TextView) this.findViewById(R.id.tv_handleState_message);
		tv_createTime_message = (TextView) this.findViewById(R.id.tv_createTime_message);
		tv_callername_message = (TextView) this.findViewById(R.id.tv_callername_message);
		tv_address_message = (TextView) this.findViewById(R.id.tv_address_message);
		tv_telephone_message = (TextView) this.findViewById(R.id.tv_telephone_message);
		tv_email_message = (TextView) this.findViewById(R.id.tv_email_message);
		tv_phone_message = (TextView) this.findViewById(R.id.tv_phone_message);
		et_content_message = (EditText) this.findViewById(R.id.et_content_message);
		et_remark_message = (EditText) this.findViewById(R.id.et_remark_message);

		ll_transfer_message = (LinearLayout) this.findViewById(R.id.ll_transfer_message);
		ll_transfer_message.setOnClickListener(this);
	}
	// 获取留言详情

	private void initdata() {

		// Empty strings are sent when no credentials are stored, so the server, not this code,
		// decides how to treat a missing login.
		Map<String, String> map = new HashMap<String, String>();
		map.put("companyCode", SpTools.getString(getApplicationContext(),
				"companyCode", ""));
		map.put("token",
				SpTools.getString(getApplicationContext(), "token", ""));
		map.put("userId",
				SpTools.getString(getApplicationContext(), "userid", ""));
		map.put("msgId", msgId);
		String url = "https://www.service.example/scsa/core/app.queryLeaveMessageDetail.do";

		VolleyContent.requestStringByPost(url, map,
				new VolleyContent.ResponseSuccessListener<String>() {
					@Override
					public void onResponse(String jsonString) {

						MessagesDetails jsonObject = JSON.parseObject(
								jsonString, MessagesDetails.class);
						// Result 1 means the detail came back, and every field is filled from
						// getLeaveMeassage().
						if (jsonObject.getResult() == 1) {
							tv_handleState_message.setText("未处理");
							// createTime arrives as epoch milliseconds in a string. It is
							// formatted in the device's default time zone, and a non-numeric value
							// makes Long.parseLong throw.
							SimpleDateFormat formatter = new SimpleDateFormat(
									"yyyy-MM-dd HH:mm:ss");
							String dateString = formatter
									.format(Long.parseLong(jsonObject
											.getLeaveMeassage().getCreateTime()));
							tv_createTime_message.setText(dateString);
							tv_callername_message.setText(jsonObject
									.getLeaveMeassage().getName());
							tv_address_message.setText(jsonObject
									.getLeaveMeassage().getAddress());
							tv_telephone_message.setText(jsonObject
									.getLeaveMeassage().getTelephone());
							tv_email_message.setText(jsonObject
									.getLeaveMeassage().getEmail());
							tv_phone_message.setText(jsonObject
									.getLeaveMeassage().getPhone());
							et_content_message.setText(jsonObject
									.getLeaveMeassage().getContent());
							et_remark_message.setText(jsonObject
									.getLeaveMeassage().getRemark());
							rl_error.setVisibility(View.GONE);
							rl_loading.setVisibility(View.GONE);
							sv_detail.setVisibility(View.VISIBLE);
							tv_ok_message.setVisibility(View.VISIBLE);
							// Caches the raw response. Any earlier row for msgId is deleted first,
							// so repeated loads keep one copy per message, stamped with the
							// current time in millis as a string.
							md = userdao.queryMessagedetails();
							if (md.size() != 0) {
								my = new ArrayList<String>();
								for (MessageDetail ml : md) {
									my.add(ml.getMsgid());
								}
								if (my.contains(msgId)) {
									userdao.deleteMessagedetails(msgId);
								}
								userdao.insertMessagedetails(
										msgId,
										jsonString,
										System.currentTimeMillis() + "");
							} else {

								userdao.insertMessagedetails(
										msgId,
										jsonString,
										System.currentTimeMillis() + "");
							}

						} else if (jsonObject.getResult() == 0
								&& jsonObject.getErrorCode().equals("00007")) {
							inserting();
						} else {
							// Any other result shows the retry view. Tapping it hides the view and
							// calls initdata again.
							tv_ok_message.setVisibility(View.GONE);
							rl_loading.setVisibility(View.GONE);
							sv_detail.setVisibility(View.GONE);
							rl_error.setVisibility(View.VISIBLE);
						}

					}
				}, new VolleyContent.ResponseErrorListener() {

					@Override
					public void onErrorResponse(VolleyContent.VolleyException exception) {
						// Offline fallback: scans the cache and keeps in mt the last row whose id
						// equals msgId.
						md = userdao.queryMessagedetails();
						if (md.size() != 0) {
							my = new ArrayList<String>();
							for (MessageDetail ml : md) {
								if (ml.getMsgid().equals(msgId)) {
									mt = ml;
								}

								my.add(ml.getMsgid());
							}
							if (my.contains(msgId)) {
								Toast.makeText(getApplicationContext(),
										"网络异常，请稍后尝试！", Toast.LENGTH_SHORT).show();
								// The cached JSON is parsed and rendered the same way as a live
								// response, so its format must match what the success path stored.
								String jsonString = mt.getStringjson();
								MessagesDetails jsonObject = JSON.parseObject(
										jsonString, MessagesDetails.class);
								tv_handleState_message.setText("未处理");
								SimpleDateFormat formatter = new SimpleDateFormat(
										"yyyy-MM-dd HH:mm:ss");
								String dateString = formatter.format(Long
										.parseLong(jsonObject.getLeaveMeassage()
												.getCreateTime()));
								tv_createTime_message.setText(dateString);
								tv_callername_message.setText(jsonObject
										.getLeaveMeassage().getName());
								tv_address_message.setText(jsonObject
										.getLeaveMeassage().getAddress());
								tv_telephone_message.setText(jsonObject
										.getLeaveMeassage().getTelephone());
								tv_email_message.setText(jsonObject
										.getLeaveMeassage().getEmail());
								tv_phone_message.setText(jsonObject
										.getLeaveMeassage().getPhone());
								et_content_message.setText(jsonObject
										.getLeaveMeassage().getContent());
								et_remark_message.setText(jsonObject
										.getLeaveMeassage().getRemark());
								rl_error.setVisibility(View.GONE);
								rl_loading.setVisibility(View.GONE);
								sv_detail.setVisibility(View.VISIBLE);
								// The handle button stays hidden for the cached copy, so a message
								// can only be handled after a live load.
								tv_ok_message.setVisibility(View.GONE);
							} else {
								tv_ok_message.setVisibility(View.GONE);
								rl_loading.setVisibility(View.GONE);
								sv_detail.setVisibility(View.GONE);
								rl_error.setVisibility(View.VISIBLE);
							}
						} else {

							tv_ok_message.setVisibility(View.GONE);
							rl_error.setVisibility(View.VISIBLE);
							rl_loading.setVisibility(View.GONE);
							sv_detail.setVisibility(View.GONE);

						}

					}
				});

	}

	// 点击事件
	@Override
	public void onClick(final View v) {
		switch (v.getId()) {
		case R.id.tv_back_message: // 未处理留言详情页面 - 返回【未处理】留言列表页面
			Intent intent = new Intent();
			// Result code 3 tells the caller the user went back without handling. The transition
			// is overridden after finish(), which is when Android applies it.
			setResult(3, intent);
			MessageUntreateddetail.this.finish();
			if (version > 5) {
				MessageUntreateddetail.this.overridePendingTransition(
						R.anim.push_fix_out, R.anim.push_left_out);
			}
			break;
		// The remark is read when the button is clicked, so any edits in et_remark_message are
		// sent.
		case R.id.tv_ok_message: // 未处理留言详情页面 - 处理

			String handleLeaveMessageurl = "https://www.service.example/scsa/core/app.handleLeaveMessage.do";
			Map<String, String> maphandleLeaveMessageurl = new HashMap<String, String>();
			maphandleLeaveMessageurl.put("companyCode", SpTools.getString(
					getApplicationContext(), "companyCode", ""));
			maphandleLeaveMessageurl.put(
					"userId",
					SpTools.getString(getApplicationContext(), "userid", ""));
			maphandleLeaveMessageurl.put("token",
					SpTools.getString(getApplicationContext(), "token", ""));
			maphandleLeaveMessageurl.put("remark", et_remark_message.getText()
					.toString());
			maphandleLeaveMessageurl.put("msgId", msgId);

			// The response is parsed straight into Return_State, whose result and error code pick
			// among success, the blocking dialog and a failure toast.
			VolleyContent.requestJsonByPost(handleLeaveMessageurl,
					maphandleLeaveMessageurl,
					new VolleyContent.ResponseSuccessListener<Return_State>() {
						@Override
						public void onResponse(Return_State jsonObject) {
							if (jsonObject.getResult() == 1) {
								Toast.makeText(getApplicationContext(), "成功！",
										Toast.LENGTH_SHORT).show();

								Intent intent1 = new Intent();
								// Result code 2 with "genxin" set to "message" tells the caller
								// that a message was handled.
								intent1.putExtra("genxin", "message");
								MessageUntreateddetail.this.setResult(2,
										intent1);
								MessageUntreateddetail.this.finish();
								if (version > 5) {
									MessageUntreateddetail.this
											.overridePendingTransition(
													R.anim.push_fix_out,
													R.anim.push_left_out);
								}
							} else if (jsonObject.getResult() == 0
									&& jsonObject.getErrorCode().equals("00007")) {
								inserting();
							} else {
								Toast.makeText(getApplicationContext(), "失败！",
										Toast.LENGTH_SHORT).show();
							}
						}
					}, new VolleyContent.ResponseErrorListener() {

						@Override
						public void onErrorResponse(VolleyContent.VolleyException exception) {
							Toast.makeText(getApplicationContext(), "失败！", Toast.LENGTH_SHORT)
									.show();
						}
					}, Return_State.class);

			break;
		// Confirm button of the dialog built in inserting(). It opens MainActivity, closes this
		// screen and the dialog, and stores false under "voluntarily".
		case R.id.bt_stok:// 点击弹出对话框的确定按钮
			Intent intent3 = new Intent(getApplicationContext(),
					MainActivity.class);
			startActivity(intent3);
			MessageUntreateddetail.this.finish();
			mAlertbt_stDialog.dismiss();
			SpTools.putBoolean(getApplicationContext(), "voluntarily", false);

			break;

		case R.id.ll_transfer_message: // 被动转接对话框样式
			// Hides the banner before opening the transfer screen; setTransferMessage hides it
			// again as well.
			ll_transfer_message.setVisibility(View.GONE);
			setTransferMessage();
			break;
		}
	}

	private void setTransferMessage() {
		ll_transfer_message.setVisibility(View.GONE);
		Intent intent = new Intent(this, TransferMessageActivity.class);
		startActivity(intent);
	}

	// 点击系统返回按钮
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// The back key is handled on key-up with the same result code and transition as the
		// on-screen back button. The event is still passed to super.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			Intent intent = new Intent();
			setResult(3, intent);
			MessageUntreateddetail.this.finish();
			if (version > 5) {
				MessageUntreateddetail.this.overridePendingTransition(
						R.anim.push_fix_out, R.anim.push_left_out);
			}
			break;
		}
		return super.onKeyUp(keyCode, event);

	}

	// 弹出提示对话框
	private void inserting() {
		// Builds the dialog in the custom AlertDialog style. mAlertbt_stDialog keeps it so the
		// confirm click can dismiss it.
		AlertDialog.Builder builder = new AlertDialog.Builder(
				MessageUntreateddetail.this, R.style.AlertDialog);
		mAlertbt_stDialog = builder.create();
		LayoutInflater infla = LayoutInflater.from(getApplicationContext());
		// This inflated view carries the button wired to onClick. It becomes the window content
		// only after show(), because the dialog window is set up by then.
		view = infla.inflate(R.layout.dialog_insert, null);
		Button bt_stok = (Button) view.findViewById(R.id.bt_stok);
		bt_stok.setOnClickListener(this);
		mAlertbt_stDialog.setView(getLayoutInflater()
				.inflate(R.layout.dialog_insert, null));
		// Not cancelable, so the confirm button is the only way out.
		mAlertbt_stDialog.setCancelable(false);
		mAlertbt_stDialog.show();
		mAlertbt_stDialog.getWindow().setContentView(view);
	}

	// 开启广播
	private void initService() {
		// 初始化广播接收者
		mChatBroadcastReceiver = new ChatBroadcastReceiver();
		// 注册一个intent的过滤器
		IntentFilter intentFilter = new IntentFilter();
		// 通知客服有访客请求转接
		intentFilter.addAction("pushInitiateTransferRequert");
		// 设置优先级
		intentFilter.setPriority(5);
		// Only senders holding MyConstants.BROADCASTPERMISSION can reach this receiver. Priority 5
		// orders it among receivers of ordered broadcasts.
		registerReceiver(mChatBroadcastReceiver, intentFilter, MyConstants.BROADCASTPERMISSION, null);
	}

	// 注销广播
	@Override
	protected void onDestroy() {
		// Pairs with the registration in onCreate. Leaving it out would leak the receiver once the
		// activity is gone.
		unregisterReceiver(mChatBroadcastReceiver);
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		// Stores false under "isHome" every time this screen comes to the front, before the
		// analytics session resumes.
		SpTools.putBoolean(this, "isHome", false);
		MobclickAgent.onResume(this);
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Ends the analytics session started in onResume.
		MobclickAgent.onPause(this);
	}

	// 接受广播
	public class ChatBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// On a transfer request, the banner is shown even when the "result" extra is absent;
			// the extra is parsed only when present.
			if (intent.getAction().equals("pushInitiateTransferRequert")) {
				ll_transfer_message.setVisibility(View.VISIBLE);
				String result = intent.getStringExtra("result");
				if (result != null) {
					PushTransfer da = JSON.parseObject(result,
							PushTransfer.class);
					TransferContent content = da.getContent();

					// Stores the request payload under its session id only if that id is not in
					// the transfer table yet, so repeated pushes for one session add a single row.
					ArrayList<TransferBean> tb = userdao.queryTransferBean();
					ArrayList<String> as = new ArrayList<String>();
					for (TransferBean ta : tb) {
						as.add(ta.getSessionId());
					}
					if (!as.contains(content.getSessionId())) {
						userdao.insertTranfer(content.getSessionId(), result);
					}

				}

			} else if (intent.getAction().equals("pushTranferConfirmResult")) {
				String result = intent.getStringExtra("result");
				PushTransferResult push = JSON.parseObject(result,
						PushTransferResult.class);
				TransferResultContent pushResult = push.getContent();
				String name = pushResult.getTargetNickName();
				// A confirm result of "1" reports success and any other value reports failure,
				// both naming the target agent's nickname.
				if (pushResult.getConfirmResult().equals("1")) {
					Toast.makeText(
							getApplicationContext(),
							"转接至客服" + name + "已经转接成功！", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(
							getApplicationContext(),
							"转接至客服" + name + "已经转接失败！", Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

}
