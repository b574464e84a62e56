/*
 * Shows one tab of customer leave messages, either untreated (handle state "0") or processed
 * ("1"), picked by the "key" argument. The list comes from a "messagelist" JSON argument or from a
 * POST to the leave-message query, and initData splits it by state and binds the matching adapter
 * and item-click handler. A successful full query is cached through UserDao, and a network error
 * falls back to the first cached row. Pull-to-refresh asks the server for the current tab's state
 * only and swaps that adapter's data, while error code "00007" opens a blocking dialog that
 * returns the user to MainActivity.
 */
package com.norvevik.customer.fragment.messagefragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.norvevik.customer.R;
import com.norvevik.customer.activity.MainActivity;
import com.norvevik.customer.activity.MessageProcesseddetail;
import com.norvevik.customer.activity.MessageUntreateddetail;
import com.norvevik.customer.adapter.processed.ProcessedAdapter;
import com.norvevik.customer.adapter.processed.UntreatedAdapter;
import com.norvevik.customer.bean.LeaveMessages;
import com.norvevik.customer.bean.MessageList;
import com.norvevik.customer.bean.Messages;
import com.norvevik.customer.config.URLConstants;
import com.norvevik.customer.dao.UserDao;
import com.norvevik.customer.utils.NoDoubleClickListener;
import com.norvevik.customer.utils.SpTools;
import com.norvevik.customer.utils.net.VolleyContent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ProcessedFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener,View.OnClickListener{

	// 未处理即0  已处理即1;
	private static final int UNTREATED = 0;
	private static final int PROCESSED = 1;
	private RelativeLayout rl_loading;
	private View mView;
	private ImageView iv_loading;
	private Animation animation;
	private TextView tv_error;
	private RelativeLayout rl_error;
	private View view;
	private  AlertDialog mAlertbt_stDialog;
	private Context mContext;
	/**
	 * Full message list of every state; initData reads it each time it rebuilds the two tab lists.
	 */
	private ArrayList<Messages> list = new ArrayList<>();
	/**
	 * The two per-state lists are what item clicks index into, so each must hold the same rows as
	 * the adapter shown for it.
	 */
	ArrayList<Messages> Untreatedlsit;
	ArrayList<Messages> Processedlsit;
	UntreatedAdapter adapter = null;
	ProcessedAdapter processedAdapter = null;
	private ListView listView_processed;
	SwipeRefreshLayout mSwipeRefreshLayout;
	/**
	 * Numeric API level; transition animations run only when it is above 5.
	 */
	int version;
	UserDao userdao;
	ArrayList<MessageList> mlist;
	String genxin = null;
	/**
	 * Set after the first "00007" dialog in initNet so repeated loads do not stack dialogs;
	 * onActivityResult clears it.
	 */
	private boolean mflag =false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Context captured before super.onCreate and used for views, toasts, SpTools and, in
		// inserting, a cast to Activity.
		mContext = getActivity();
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mView = View.inflate(mContext, R.layout.fragment_processed,null);
		initViews();
		// Build.VERSION.SDK is the API level as a string, so it is parsed to compare it
		// numerically.
		version = Integer.valueOf(Build.VERSION.SDK);// 获取版本号
		userdao= new UserDao(mContext);
		mlist = new ArrayList<>();
		Bundle bundle = getArguments();
		// Bundle.getInt returns 0 when "key" is missing, which selects the untreated tab.
		position = bundle.getInt("key");

		// Without a passed-in list the loading view stays up until initNet's callbacks run; with
		// one, the JSON is parsed and shown at once.
		if(bundle.getString("messagelist")==null){
			initNet();
		}else{
			String messagelist =  bundle.getString("messagelist");
			LeaveMessages leaveMessages = JSON.parseObject(messagelist, LeaveMessages.class);
			list = leaveMessages.getLeaveMessages();
			initData();
		}

		return mView;
	}

	/**
	 * Hides the loading and error panes, then fills both state lists and creates fresh adapters,
	 * so refresh later works on the newest ones. For states "0","1","0" the untreated list gets
	 * two rows and the processed list one; any other state lands in neither.
	 */
	private void initData() {
		rl_error.setVisibility(View.GONE);
		rl_loading.setVisibility(View.GONE);
		mSwipeRefreshLayout.setVisibility(View.VISIBLE);
		Untreatedlsit = new ArrayList<>();
		Processedlsit= new ArrayList<>();
		for(Messages ms:list){
			if(ms.getHandleState().equals("0")){
				Untreatedlsit.add(ms);
			}
			if(ms.getHandleState().equals("1")){
				Processedlsit.add(ms);
			}
		}
		adapter = new UntreatedAdapter(mContext);
		processedAdapter = new ProcessedAdapter(mContext);

		// A position other than 0 or 1 leaves the ListView without an adapter.
		switch (position){
			case UNTREATED:
				adapter.updateUntreated(Untreatedlsit);
				listView_processed.setAdapter(adapter);
				listView_processed.setOnItemClickListener(new NoDoubleClickListener(){
					@Override
					public void onNoDoubleClick(AdapterView<?> parent, View view, int position, long id) {
						Intent intent = new Intent(mContext, MessageUntreateddetail.class);
						// This position is the clicked row, not the tab field, and it indexes
						// Untreatedlsit because that list fed the adapter.
						intent.putExtra("msgId",Untreatedlsit.get(position).getMsgId());
						// Request code 10 is what onActivityResult checks before reloading the
						// list.
						startActivityForResult(intent, 10);
						if(version>5){
							getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_fix_out);
						}
					}

				});

				break;
			case PROCESSED:
				processedAdapter.updatePocessed(Processedlsit);
				listView_processed.setAdapter(processedAdapter);
				listView_processed.setOnItemClickListener(new NoDoubleClickListener() {
					@Override
					public void onNoDoubleClick(AdapterView<?> parent, View view, int position, long id) {
						Intent intent = new Intent(mContext, MessageProcesseddetail.class);
						intent.putExtra("msgId",Processedlsit.get(position).getMsgId());
						// Started without a result, so returning from a processed message does not
						// reload the list.
						startActivity(intent);
						if(version>5){
							getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_fix_out);
						}
					}
				});
				break;
		}
	}

	private void initViews() {
		rl_loading = (RelativeLayout) mView.findViewById(R.id.rl_loading);
		iv_loading = (ImageView) mView.findViewById(R.id.iv_loading);
		animation = AnimationUtils.loadAnimation(mContext, R.anim.cirle);
		animation.setInterpolator(new LinearInterpolator());
		iv_loading.startAnimation(animation);
		tv_error = (TextView) mView.findViewById(R.id.tv_again);
		// Retry swaps the error pane for the loading pane and fetches the full list again.
		tv_error.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				rl_error.setVisibility(View.GONE);
				rl_loading.setVisibility(View.VISIBLE);
				initNet();
			}
		});
		rl_error= (RelativeLayout) mView.findViewById(R.id.rl_error);
		mSwipeRefreshLayout = (SwipeRefreshLayout) mView.findViewById(R.id.number_swiperefreshlayout);
		mSwipeRefreshLayout.setColorSchemeResources(R.color.textView_rmpasswrod);
		mSwipeRefreshLayout.setProgressBackgroundColor(R.color.bg_color);
		mSwipeRefreshLayout.setOnRefreshListener(this);
		listView_processed = (ListView) mView.findViewById(R.id.listView_processed);
	}
	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a result from the untreated detail screen that carries data reloads; clearing mflag
		// lets a "00007" dialog show again.
		if (requestCode == 10 && data != null) {
			mflag = false;
			initNet();
		}
	}
	/**
	 * Tab index read from the "key" argument in onCreateView.
	 */
	int position;

	/**
	 * 获取消息列表数据
	 */
	private void initNet() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("companyCode",SpTools.getString(mContext,"companyCode",null));
		map.put("handleState","");
		map.put("beginDate","");
		map.put("endDate","");
		map.put("token",SpTools.getString(mContext,"token",""));
		map.put("userId",SpTools.getString(mContext,"userid",""));
		String url = URLConstants.SERVER_URL + URLConstants.QUERYLEAVEMESSAGES;
		VolleyContent.requestStringByPost(url,map, new VolleyContent.ResponseSuccessListener<String>() {

			@Override
			public void onResponse(String jsonObject) {
				LeaveMessages leaveMessages = JSON.parseObject(jsonObject, LeaveMessages.class);
				// Result "1" is success: the raw JSON is cached with the current time in
				// milliseconds before the lists are rebuilt.
				if(leaveMessages.getResult().equals("1")){
					list = leaveMessages.getLeaveMessages();
					mlist = userdao.queryMessageLists();
					// When cached rows exist, the cache is updated only if one is named
					// "messagealllist"; an empty table gets a new row with that name.
					if(mlist.size()!=0){
						for (MessageList mi: mlist){
							if(mi.getMessagelist().equals("messagealllist")){
								userdao.updatemessagelists(jsonObject,System.currentTimeMillis()+"");
							}
						}
					}else{
						userdao.insertmessagelists("messagealllist", jsonObject,System.currentTimeMillis()+"");
					}
					initData();
				}else if(leaveMessages.getResult().equals("0") && leaveMessages.getErrorCode().equals("00007")){
					if(!mflag){
						inserting();
						mflag= true;
					}
				}else{
					Toast.makeText(mContext,"网络异常,请稍后再试！",Toast.LENGTH_SHORT).show();
					rl_loading.setVisibility(View.GONE);
					rl_error.setVisibility(View.VISIBLE);
				}
			}
		}, new VolleyContent.ResponseErrorListener() {
			@Override
			public void onErrorResponse(VolleyContent.VolleyException exception) {
				// On a network failure the first cached row is shown, whatever its name, so the
				// user sees the last saved list instead of an error.
				mlist = userdao.queryMessageLists();
				if (mlist.size() != 0) {
					Toast.makeText(mContext, "网络异常，请稍后尝试！", Toast.LENGTH_SHORT).show();
					String stringjson = mlist.get(0).getStringjson();
					LeaveMessages leaveMessages = JSON.parseObject(stringjson, LeaveMessages.class);
					list = leaveMessages.getLeaveMessages();
					initData();
					rl_error.setVisibility(View.GONE);
					rl_loading.setVisibility(View.GONE);
					mSwipeRefreshLayout.setVisibility(View.VISIBLE);
				}else{
					rl_error.setVisibility(View.VISIBLE);
					rl_loading.setVisibility(View.GONE);
					mSwipeRefreshLayout.setVisibility(View.GONE);
				}
			}
		});
	}

	@Override
	public void onRefresh() {
		switch (position){
			case UNTREATED:
				Map<String, String> map = new HashMap<String, String>();
				map.put("companyCode", SpTools.getString(mContext,"companyCode",null));
				map.put("handleState", "0");
				map.put("beginDate", "");
				map.put("endDate", "");
				map.put("token",SpTools.getString(mContext,"token",""));
				map.put("userId",SpTools.getString(mContext,"userid",""));
				String url = URLConstants.SERVER_URL + URLConstants.QUERYLEAVEMESSAGES;
				VolleyContent.requestJsonByPost( url, map, new VolleyContent.ResponseSuccessListener<LeaveMessages>() {
					@Override
					public void onResponse(LeaveMessages jsonObject) {
						if(jsonObject.getResult().equals("1")){
							Untreatedlsit = jsonObject.getLeaveMessages();
							adapter.updateUntreated(Untreatedlsit);
							adapter.notifyDataSetChanged();
							mSwipeRefreshLayout.setRefreshing(false);
						}else if(jsonObject.getResult().equals("0") && jsonObject.getErrorCode().equals("00007")){
							// Unlike initNet, this branch does not check mflag and leaves the
							// refresh indicator running.
							inserting();
						}else{
							Toast.makeText(mContext,"刷新失败！",Toast.LENGTH_SHORT).show();
							mSwipeRefreshLayout.setRefreshing(false);
						}
					}

				}, new VolleyContent.ResponseErrorListener() {
					@Override
					public void onErrorResponse(VolleyContent.VolleyException exception) {
						Toast.makeText(mContext, "网络异常，请稍后再试！", Toast.LENGTH_SHORT).show();
						// 设置刷新为假
						mSwipeRefreshLayout.setRefreshing(false);
					}
				}, LeaveMessages.class);
				break;
			case PROCESSED:
				Map<String, String> map_process = new HashMap<String, String>();
				map_process.put("companyCode",SpTools.getString(mContext,"companyCode",null));
				map_process.put("handleState","1");
				map_process.put("beginDate","");
				map_process.put("endDate","");
				map_process.put("token",SpTools.getString(mContext,"token",""));
				map_process.put("userId",SpTools.getString(mContext,"userid",""));
					String url_process = URLConstants.SERVER_URL + URLConstants.QUERYLEAVEMESSAGES;
					VolleyContent.requestJsonByPost(url_process, map_process, new VolleyContent.ResponseSuccessListener<LeaveMessages>() {
						@Override
						public void onResponse(LeaveMessages jsonObject) {
							if (jsonObject.getResult().equals("1")) {
								Processedlsit = jsonObject.getLeaveMessages();
								processedAdapter.updatePocessed(Processedlsit);
								processedAdapter.notifyDataSetChanged();
								mSwipeRefreshLayout.setRefreshing(false);
							}else if(jsonObject.getResult().equals("0") && jsonObject.getErrorCode().equals("00007")){
								inserting();
							}else {
								Toast.makeText(mContext, "刷新失败！", Toast.LENGTH_SHORT).show();
								mSwipeRefreshLayout.setRefreshing(false);
							}
						}

					}, new VolleyContent.ResponseErrorListener() {
						@Override
						public void onErrorResponse(VolleyContent.VolleyException exception) {
							Toast.makeText(mContext, "网络异常，请稍后再试！", Toast.LENGTH_SHORT).show();
							// 设置刷新为假
							mSwipeRefreshLayout.setRefreshing(false);
						}
					}, LeaveMessages.class);
				break;
		}
	}
	/**
	 * Builds a non-cancelable dialog, so the only way out is its button. After show(),
	 * setContentView replaces the window's content with the view whose button has the click
	 * listener, so that call has to come after show(). The cast requires mContext to be an
	 * Activity.
	 */
	private void inserting() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext, R.style.AlertDialog);
		mAlertbt_stDialog = builder.create();
		LayoutInflater infla = LayoutInflater.from(mContext);
		view = infla.inflate(R.layout.dialog_insert, null);
		Button bt_stok = (Button) view.findViewById(R.id.bt_stok);
		bt_stok.setOnClickListener(this);
		mAlertbt_stDialog.setView(((Activity) mContext).getLayoutInflater().inflate(
				R.layout.dialog_insert, null));

		mAlertbt_stDialog.setCancelable(false);
		mAlertbt_stDialog.show();
		mAlertbt_stDialog.getWindow().setContentView(view);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.bt_stok:
				Intent intent = new Intent(mContext, MainActivity.class);
				startActivity(intent);
				getActivity().finish();
				mAlertbt_stDialog.dismiss();
				SpTools.putBoolean(mContext,"voluntarily",false);
				break;
		}
	}
}
