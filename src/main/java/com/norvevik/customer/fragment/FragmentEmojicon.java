/*
 * Shows a grid of emoji strings in the chat input area and reports taps to the hosting activity.
 * The activity must implement OnCorpusSelectedListener, which onAttach checks; onCreate then
 * records the activity as the context. onCreateView inflates the layout, finds the grid in
 * initViews and fills it in initDataDemo, in that order because filling needs the grid first. Taps
 * come back to onItemClick, which maps the position onto the first page of the ExpressionUtils
 * list and calls the listener.
 */
package com.norvevik.customer.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.norvevik.customer.R;
import com.norvevik.customer.adapter.EmojiAdapter;
import com.norvevik.customer.adapter.processed.EmojiPageAdapter;
import com.norvevik.customer.utils.ExpressionUtils;
import com.norvevik.customer.widget.view.EmojiGridView;

import java.util.ArrayList;
import java.util.List;

/**
 * 聊天按界面钮表情
 */
public class FragmentEmojicon extends Fragment implements AdapterView.OnItemClickListener {

    private  OnCorpusSelectedListener mListener;
    private Context mContext = null;
    private EmojiGridView mGridViewEmoji;
    /**
     * Callbacks implemented by the host activity: onCorpusSelected receives the tapped emoji
     * string, and onCorpusDeleted fires for the delete cell.
     */
    public  interface OnCorpusSelectedListener {
         void onCorpusSelected(String emoji);
         void onCorpusDeleted();
    }

    private ViewPager mEmojiconViewPager;
    /**
     * Pages of emoji strings as returned by ExpressionUtils; index 0 backs the grid and the lookup
     * in onItemClick.
     */
    private ArrayList<ArrayList<String>> mEmojiList = null;
    private int mPage = 0; //表情的页数
    private List<View> mList;

    private View mView;


    /**
     * onAttach() 方法中需要捕获一个父类的 OnCorpusSelectedListener 对象，这样就可以向父类发送事件。
     *
     * @param context
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            mListener = (OnCorpusSelectedListener) context;
        } catch (ClassCastException e) {
            // Rethrows with a message naming the context, so a host that lacks the interface fails
            // when the fragment attaches rather than on the first tap.
            throw new ClassCastException(context.toString()
                    + "must implement OnCorpusSelectedListener");
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        mContext = this.getActivity();
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates with the activity context saved in onCreate and no parent; the fragment manager
        // attaches the returned view.
        mView = View.inflate(mContext, R.layout.fragment_biaoqing, null);
        initViews();
        initDataDemo();
        return mView;
    }

    /**
     * Loads the expression list and binds its first page to the single grid; relies on initViews
     * having set mGridViewEmoji.
     */
    private void initDataDemo() {
        mEmojiList =  ExpressionUtils.getExpressionList();
        EmojiAdapter mEmojiAdapter = new EmojiAdapter(mContext); // 创建我的适配器
        mEmojiAdapter.setEmojiList(mEmojiList.get(0));
        mGridViewEmoji.setAdapter(mEmojiAdapter);
    }

    /**
     * Builds one eight-column EmojiGridView per page of the expression list, each using this
     * fragment as its click listener, and hands the grids to an EmojiPageAdapter for
     * mEmojiconViewPager.
     */
    private void initData() {
        mEmojiList = ExpressionUtils.getExpressionList();
        mPage = mEmojiList.size();
        mList = new ArrayList<View>();
        LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(50, 50);
        for (int i = 0; i < mPage; i++) {
            EmojiGridView mGridView = new EmojiGridView(mContext);
            mGridView.setLayoutParams(mParams);
            mGridView.setNumColumns(8);//给指定的网格视图设置每行的列数
            mGridView.setOnItemClickListener(this); // 点击监听
            mGridView.setGravity(Gravity.CENTER);
            // 创建我的适配器
            EmojiAdapter mEmojiAdapter = new EmojiAdapter(mContext);
            mEmojiAdapter.setEmojiList(mEmojiList.get(0));
            mGridView.setAdapter(mEmojiAdapter);
            mList.add(mGridView);
        }
        EmojiPageAdapter mEmojiPageAdapter = new EmojiPageAdapter(mContext);
        mEmojiPageAdapter.setEmojiPager(mList);
        mEmojiconViewPager.setAdapter(mEmojiPageAdapter);
    }

    private void initViews() {

        mGridViewEmoji =  (EmojiGridView) mView.findViewById(R.id.gridview_biaoqing);
        mGridViewEmoji.setOnItemClickListener(this);
    }


    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (mListener!=null){
            // Position 39 triggers deletion and 36 to 38 return without a callback; every other
            // position is passed on as the string at that index of page 0. With no listener set, a
            // tap does nothing.
            if (position == 39) {//删除键
                mListener.onCorpusDeleted();
            } else if (position==38||position==37||position==36){ //空白键
                return;
            }else {
                mListener.onCorpusSelected(mEmojiList.get(0).get(position));
            }
        }
    }

}
