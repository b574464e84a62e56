/*
 * Shows leave messages in a ViewPager with one page per child of a tab bar, keeping the tab
 * highlight and the current page index (falt) in step. initViews reads the tab count from the
 * layout, so initTabs and initViewpager must run after it. The date icon opens a two-step date
 * picker. The start date is kept in fields, and choosing the end date sends the query; a
 * successful JSON reply is handed to freshly built ProcessedFragment pages. A reply with error
 * code "00007" instead shows a non-cancelable dialog whose button returns to MainActivity.
 */
package com.norvevik.customer.fragment.messagefragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.norvevik.customer.R;
import com.norvevik.customer.activity.MainActivity;
import com.norvevik.customer.adapter.FragmentAdAdapter;
import com.norvevik.customer.bean.LeaveMessages;
import com.norvevik.customer.pickaddress.ChangeBirthDialog;
import com.norvevik.customer.utils.SpTools;
import com.norvevik.customer.utils.net.VolleyContent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 留言
 */
public class MessageFragment extends Fragment implements View.OnClickListener {

    private View mView;

    private Context mContext;

    /**
     * Stays 0 until initViews reads the tab bar's child count; the bar needs at least one child,
     * since initTabs always marks index 0.
     */
    private int mTabCount = 0;

    private int version;

    /**
     * 未处理和已处理
     */
    private TextView mTxUntreated, mTxProcessed;
    /**
     * 头部日期的点击图标
     */
    private ImageView mImgDate;

    /**
     * Tab views indexed the same way as the pager's page positions.
     */
    private TextView[] mTextView;

    private ViewPager viewpager_message;

    private ArrayList<Fragment> fragmentList;

    private FragmentAdAdapter mFragmentAdAdapter;
    //导航栏按钮的容器
    private LinearLayout ll_message;

    //查询到的留言Json数据
    private String messagelist;

    private String page;

    private LinearLayout ll_error_message;

    //当前选中页
    private int falt=0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        mContext = getActivity();
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Order matters: initViews sets ll_message and mTabCount, initTabs fills mTextView, and
        // the page listener in initViewpager indexes mTextView.
        mView = View.inflate(mContext, R.layout.fragment_message, null);
        initViews(mView);
        initTabs();
        initViewpager();
        return mView;
    }

    private void initViewpager() {

        // Each call builds a new page list and adapter, so after a query every page is a fresh
        // ProcessedFragment carrying the new JSON.
        fragmentList = new ArrayList<>();

        for (int i = 0; i < mTabCount; i++) {
            ProcessedFragment processedFragment = new ProcessedFragment();

            Bundle bundle = new Bundle();
            // Each page receives its tab index, the last query JSON (null before any query) and
            // the literal "page".
            bundle.putInt("key", i);
            bundle.putString("messagelist",messagelist);
            bundle.putString("page","page");
            processedFragment.setArguments(bundle);
            fragmentList.add(processedFragment);
        }

        mFragmentAdAdapter = new FragmentAdAdapter(getFragmentManager());
        mFragmentAdAdapter.setFragmentList(fragmentList);
        mFragmentAdAdapter.notifyDataSetChanged();
        viewpager_message.setAdapter(mFragmentAdAdapter);
        viewpager_message.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The selected tab is marked by being disabled and unselected with white text,
                // while all others are enabled, selected and coloured pl_head.
                falt=position;
                for (int i = 0; i < mTabCount; i++) {
                    mTextView[i].setEnabled(true);
                    mTextView[i].setSelected(true);
                    mTextView[i].setTextColor(getResColor(R.color.pl_head));
                }
                mTextView[position].setEnabled(false);
                mTextView[position].setSelected(false);
                mTextView[position].setTextColor(getResColor(R.color.color_white));
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private void initTabs() {
        // Every child of ll_message is cast to TextView, and the index is stored as its tag so one
        // listener works for each tab.
        mTextView = new TextView[mTabCount];
        for (int i = 0; i < mTabCount; i++) {
            TextView tx = (TextView) ll_message.getChildAt(i);
            mTextView[i] = tx;
            mTextView[i].setTag(i);
            mTextView[i].setEnabled(true);
            mTextView[i].setSelected(true);
            mTextView[i].setTextColor(getResColor(R.color.pl_head));
            mTextView[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // falt is set here before switching, and onPageSelected sets it again when the
                    // page changes.
                    falt= (int) v.getTag();
                    viewpager_message.setCurrentItem((int) v.getTag());
                }
            });

        }

        // The first tab starts highlighted to match page 0.
        mTextView[0].setEnabled(false);
        mTextView[0].setSelected(false);
        mTextView[0].setTextColor(getResColor(R.color.color_white));
    }

    private void initViews(View mView) {
        version = Integer.valueOf(Build.VERSION.SDK);

        viewpager_message = (ViewPager) mView.findViewById(R.id.viewpager_message);

        ll_message = (LinearLayout) mView.findViewById(R.id.public_nv_ll);
        // The tab count comes from the bar's children.
        mTabCount = ll_message.getChildCount();
        //导航栏左边的按钮
        mTxUntreated = (TextView) mView.findViewById(R.id.public_text_are);
        mTxUntreated.setText(getResString(R.string.str_not_processed));
        //导航栏右边的按钮
        mTxProcessed = (TextView) mView.findViewById(R.id.public_text_no);
        mTxProcessed.setText(getResString(R.string.str_processed));
        mImgDate = (ImageView) mView.findViewById(R.id.public_img_date);
        mImgDate.setVisibility(View.VISIBLE);
        // Clicks on the icon go to the public_img_date branch of onClick.
        mImgDate.setOnClickListener(this);


    }

    @Override
    public void onPause() {
        super.onPause();
    }



    private int getResColor(int colorId) {
        return getResources().getColor(colorId);
    }

    private String getResString(int stringId) {
        return getResources().getString(stringId);
    }

    private AlertDialog mAlertbt_stDialog;
    private View view;
    /**
     * Start and end date parts are carried between the two picker callbacks as zero-padded
     * strings.
     */
    private String year_start, month_start, day_start, year_end, month_end, day_end;
    /**
     * Today's year, month and day, used to seed the picker and as fallbacks for the end date.
     */
    private String year;
    private String month;
    private String day;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.public_img_date:

                // Today is formatted with CJK year, month and day marker characters and then split
                // on those markers; the trailing space is never reached because the day substring
                // stops at the day marker.
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy\u5e74MM\u6708dd\u65e5 ");
                Date curDate = new Date(System.currentTimeMillis());//获取当前时间
                String str = formatter.format(curDate);
                year = str.substring(0, str.indexOf("\u5e74"));
                month = str.substring(str.indexOf("\u5e74") + 1, str.indexOf("\u6708"));
                day = str.substring(str.indexOf("\u6708") + 1, str.indexOf("\u65e5"));

                ChangeBirthDialog mChangeBirthDialog = new ChangeBirthDialog(mContext);

                // parseInt strips the leading zero, so month "03" becomes 3 for the picker.
                mChangeBirthDialog.setDate(Integer.parseInt(year), Integer.parseInt(month), Integer.parseInt(day));
                mChangeBirthDialog.show();
                // First callback: the start date. A one-character part is padded, so month "3"
                // becomes "03", while "12" is kept.
                mChangeBirthDialog.setBirthdayListener(new ChangeBirthDialog.OnBirthListener() {
                    @Override
                    public void onClick(String year, String month, String day) {
                        String susmotext = month;
                        String susdaytext = day;
                        if (month.length() != 2) {
                            susmotext = "0" + month;
                        }
                        if (day.length() != 2) {
                            susdaytext = "0" + day;
                        }
                        year_start = year;
                        month_start = susmotext;
                        day_start = susdaytext;
                    }
                });

                // Second callback: the end date. Null parts fall back to today's, and then the
                // query is sent.
                mChangeBirthDialog.setBirthdayListener1(new ChangeBirthDialog.OnBirthListener1() {
                    @Override
                    public void onClick(String year, String month, String day) {

                        if (year == null) {
                            year = MessageFragment.this.year;
                        }
                        if (month == null) {
                            month = MessageFragment.this.month;
                        }
                        if (day == null) {
                            day = MessageFragment.this.day;
                        }
                        String susmotext = month;
                        String susdaytext = day;
                        if (month.length() != 2) {
                            susmotext = "0" + month;
                        }
                        if (day.length() != 2) {
                            susdaytext = "0" + day;
                        }
                        year_end = year;
                        month_end = susmotext;
                        day_end = susdaytext;

                        // Start parts are read from the fields set by the first callback; each
                        // date is year, month and day joined with hyphens, e.g. month 3 and day 9
                        // give ...-03-09.
                        String startime = year_start + "-" + month_start + "-" + day_start;
                        String endtime = year_end + "-" + month_end + "-" + day_end;

                        Map<String, String> map = new HashMap<>();
                        // Unlike the other keys, a missing companyCode is sent as null here.
                        map.put("companyCode", SpTools.getString(mContext, "companyCode", null));
                        map.put("handleState","");
                        map.put("beginDate", startime);
                        map.put("endDate", endtime);
                        map.put("token", SpTools.getString(mContext, "token", ""));
                        map.put("userId", SpTools.getString(mContext, "userid", ""));
                        String url= "https://service.example/scsa/core/app.queryLeaveMessages.do";
                        VolleyContent.requestStringByPost(url, map, new VolleyContent.ResponseSuccessListener<String>() {
                            @Override
                            public void onResponse(String jsonObject) {
                                LeaveMessages leaveMessages=JSON.parseObject(jsonObject,LeaveMessages.class);
                                // On result "1" the JSON is kept in messagelist, and the tabs and
                                // pager are rebuilt so the new pages receive it; the page index
                                // saved in falt is then restored.
                                if (leaveMessages.getResult().equals("1")){
                                    messagelist=jsonObject;
                                    initTabs();
                                    initViewpager();
                                    viewpager_message.setCurrentItem(falt);
                                }else if (leaveMessages.getResult().equals("0")&&leaveMessages.getErrorCode().equals("00007")){
                                    inserting();
                                }
                            }
                        }, new VolleyContent.ResponseErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyContent.VolleyException exception) {
                                // Network failures only show a toast, and the current pages stay.
                                Toast.makeText(mContext, "网络异常，请稍微尝试！", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                });

                break;

            //alertDialog按钮监听
            case R.id.bt_stok:
                // Reached from the dialog button set up in inserting: opens MainActivity, finishes
                // the host activity, dismisses the dialog and stores false under "voluntarily".
                Intent intent = new Intent(mContext, MainActivity.class);
                startActivity(intent);
                getActivity().finish();
                mAlertbt_stDialog.dismiss();
                SpTools.putBoolean(mContext,"voluntarily",false);
                break;
        }
    }

    /**
     * 提示弹窗，确认后返回主页面
     */
    private void inserting() {
        // The layout is inflated twice. The copy passed to setView has no listener, and after show
        // the window content is replaced by the copy whose bt_stok routes to this fragment's
        // onClick, so that copy is the one shown.
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext, R.style.AlertDialog);
        mAlertbt_stDialog = builder.create();
        LayoutInflater infla = LayoutInflater.from(mContext);
        view = infla.inflate(R.layout.dialog_insert, null);
        Button bt_stok = (Button) view.findViewById(R.id.bt_stok);
        bt_stok.setOnClickListener(this);

        // The cast holds because mContext came from getActivity().
        mAlertbt_stDialog.setView(((Activity) mContext).getLayoutInflater().inflate(R.layout.dialog_insert, null));
        // Not cancelable, so the button is the only way out.
        mAlertbt_stDialog.setCancelable(false);
        mAlertbt_stDialog.show();
        mAlertbt_stDialog.getWindow().setContentView(view);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Only logs visibility changes and has no other effect.
        Log.e("MessageFragment","isVisibleToUser"+isVisibleToUser);
        super.setUserVisibleHint(isVisibleToUser);
    }
}
