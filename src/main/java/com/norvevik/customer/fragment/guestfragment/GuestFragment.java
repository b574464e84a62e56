package com.norvevik.customer.fragment.guestfragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvevik.customer.R;
import com.norvevik.customer.activity.TransferMessageActivity;
import com.norvevik.customer.adapter.FragmentAdAdapter;

import java.util.ArrayList;

/**
 * 游客管理专用的Fragment
 */
public class GuestFragment extends Fragment {
    private ViewPager mViewpager_guest;
    private LinearLayout ll_guest;
    private TextView mTxAcceptance;
    private TextView mTxNotAcceptance;
    private ImageView mImgDate;
    private View mView;
    private TextView[] mTextView;
    private int mTabCount = 0;
    private Context mContext;
    private FragmentAdAdapter mFragmentAcceptedAdapter;
    private ArrayList<Fragment> fragmentList;
    private AcceptedFragment mAcceptedFragment;
    private NotAcceptedFragment mNotAcceptedFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        mContext = getActivity();
        super.onCreate(savedInstanceState);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = View.inflate(mContext, R.layout.fragment_guest, null);
        initViews();
        initTab();
        initViewpager();
        return mView;
    }

    private void initViewpager() {
        fragmentList = new ArrayList<>();
        fragmentList.clear();
        if (mAcceptedFragment == null){
            mAcceptedFragment = new AcceptedFragment();
        }

        if (mNotAcceptedFragment == null){
            mNotAcceptedFragment = new NotAcceptedFragment();
        }
        fragmentList.add(mAcceptedFragment);
        fragmentList.add(mNotAcceptedFragment);
        if (mFragmentAcceptedAdapter == null) {
            mFragmentAcceptedAdapter = new FragmentAdAdapter(getChildFragmentManager());
        }
        mFragmentAcceptedAdapter.setFragmentList(fragmentList);
        mViewpager_guest.setAdapter(mFragmentAcceptedAdapter);
        mViewpager_guest.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                for (int i = 0; i < mTabCount; i++) {
                    mTextView[i].setEnabled(true);
                    mTextView[i].setTextColor(getResColor(R.color.pl_head));
                    mTextView[i].setSelected(true);
                }
                mTextView[position].setEnabled(false);
                mTextView[position].setTextColor(getResColor(R.color.color_white));
                mTextView[position].setSelected(false);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    private void initTab() {

        mTextView = new TextView[mTabCount];
        for (int i = 0; i < mTabCount; i++) {
            TextView tx = (TextView) ll_guest.getChildAt(i);
            mTextView[i] = tx;
            mTextView[i].setTag(i);
            mTextView[i].setEnabled(true);
            mTextView[i].setSelected(true);
            mTextView[i].setTextColor(getResColor(R.color.pl_head));
            mTextView[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mViewpager_guest.setCurrentItem((int) view.getTag());
                }
            });
        }

        mTextView[0].setEnabled(false);
        mTextView[0].setTextColor(getResColor(R.color.color_white));
        mTextView[0].setSelected(false);
    }

    private void initViews() {
        mViewpager_guest = (ViewPager) mView.findViewById(R.id.viewpager_guest);
        ll_guest = (LinearLayout) mView.findViewById(R.id.public_nv_ll);
        mTabCount = ll_guest.getChildCount();
        mTxAcceptance = (TextView) mView.findViewById(R.id.public_text_are);
        mTxAcceptance.setText(getResString(R.string.str_accepted));
        mTxNotAcceptance = (TextView) mView.findViewById(R.id.public_text_no);
        mTxNotAcceptance.setText(getResString(R.string.str_not_accepted));

        ImageView imageViewdata = (ImageView) mView.findViewById(R.id.public_img_date);
        imageViewdata.setBackgroundResource(R.drawable.transfer_selector);
        imageViewdata.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext,TransferMessageActivity.class);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.push_left_in,R.anim.push_fix_out);
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * 根据id获取颜色
     */
    private int getResColor(int colorId) {
        return getResources().getColor(colorId);
    }

    private String getResString(int stringId) {
        return getResources().getString(stringId);
    }
}
