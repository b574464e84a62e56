/*
 * Shows the chat "more" panel as a grid of option cells and opens the matching screen when a cell
 * is tapped. onCreate requires the host activity to implement OnPictureListener. onCreateView
 * inflates the layout, finds the grid and computes the cell count in inintViews, installs the tap
 * handler, and then initData reads the sessionId, visitorCode and ip arguments and builds the
 * cells. Cell 0 opens the photo selector for a result, which onActivityResult hands back to the
 * host; cells 1 and 2 open the stop and change screens, but only when sessionId is non-empty.
 */
package com.norvevik.customer.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.norvevik.customer.R;
import com.norvevik.customer.activity.changeActivity;
import com.norvevik.customer.activity.stopActivity;
import com.norvevik.customer.adapter.MoreAdapter;
import com.norvevik.customer.bean.chatbeen.MoreInfo;
import com.norvevik.customer.config.MyConstants;
import com.norvevik.customer.photoselector.model.PhotoModel;
import com.norvevik.customer.photoselector.ui.PhotoSelectorActivity;
import com.norvevik.customer.widget.view.EmojiGridView;

import java.util.ArrayList;

/**
 * 聊天更多界面
 */
public class FragmentMore extends Fragment implements AdapterView.OnItemClickListener {

    //跳转请求码
    private static final int REQUESTCODE = 236;
    private static final int CODE = REQUESTCODE + 1;
    private LinearLayout mMore;
    private MoreAdapter mMoreAdapter;

    private EmojiGridView mMoreGridView; // 定义GridView，放置更多选项
    private ArrayList<MoreInfo> mMoreList = null;
    private int mCount = 0; //更多数量
    private View mView;
    private Context mContext;
    /**
     * Photos returned by the selector, kept after they are forwarded to the host.
     */
    private ArrayList<PhotoModel> selected;
    private OnPictureListener mListener;
    /**
     * Session values copied from the fragment arguments in initData; the tap handler reads them to
     * build the extras for the stop and change screens.
     */
    private String sessionId;
    private String visitorCode;
    private String ip;


    public interface OnPictureListener {
        void onPicture(ArrayList<PhotoModel> list);
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        mContext =  this.getActivity();
        super.onCreate(savedInstanceState);
        // The host is cast here rather than in onAttach, so getActivity must already return it
        // when onCreate runs; a host lacking the interface fails with the rethrown
        // ClassCastException.
        try {
            mListener = (OnPictureListener) mContext;
        } catch (ClassCastException e) {
            throw new ClassCastException(mContext.toString()
                    + "must implement OnPictureListener");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = View.inflate(mContext, R.layout.fragment_more, null);
        inintViews();
        //设置GridView的点击事件
        mMoreGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                switch (position) {
                    case 0://发送图片
                        Intent intentPic = new Intent(mContext, PhotoSelectorActivity.class);
                        // The selector is started from the fragment, so its result arrives in this
                        // fragment's onActivityResult under REQUESTCODE.
                        startActivityForResult(intentPic, REQUESTCODE);
                        // Applies the push-left animation to the transition just started; it has
                        // to follow startActivityForResult to take effect on it.
                        getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_fix_out);
                        break;
                    case 1:
                        // Sends ip, sessionId and visitorCode in one bundle under the extra key
                        // "stop"; the change screen below receives only sessionId under "start".
                        if (!sessionId.isEmpty()) {

                        Intent stop = new Intent(mContext, stopActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("ip",ip);
                        bundle.putString("sessionId", sessionId);
                        bundle.putString("visitorCode", visitorCode);
                        stop.putExtra("stop", bundle);
                        mContext.startActivity(stop);
                        getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_fix_out);

                        }
                        break;
                    case 2:
                        if (!sessionId.isEmpty()){
                            Intent intent = new Intent(mContext, changeActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("sessionId", sessionId);
                            intent.putExtra("start", bundle);
                            mContext.startActivity(intent);
                            getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_fix_out);

                        }


                        break;
                }

            }
        });
        // initData must follow inintViews because it needs mCount and mMoreGridView from there.
        initData();

        return mView;
    }

    /**
     * Expects fragment arguments holding the sessionId, visitorCode and ip strings.
     */
    private void initData() {
        Bundle bundle = getArguments();
        sessionId = bundle.getString("sessionId");

        visitorCode = bundle.getString("visitorCode");
        ip = bundle.getString("ip");
        if (mMoreList == null) {
            mMoreList = new ArrayList<MoreInfo>();
        }
        // mMoreList survives as a field when the view is recreated, so clearing it before
        // refilling keeps cells from being added twice.
        mMoreList.clear();
        for (int i = 0; i < mCount; i++) {
            MoreInfo mMoreInfo = new MoreInfo();
            // With IDEAMORE of length 3, mCount is 4: cells 0 to 2 take their icon and text from
            // IMAGMORE and IDEAMORE at the same index, and cell 3 is the transparent filler.
            // IMAGMORE must be at least as long as IDEAMORE.
            if (i == (mCount - 1)) {//透明方格
                mMoreInfo.setImagId(R.drawable.transfer_touming);
                mMoreInfo.setIdea(""); //描述为""
            } else {
                mMoreInfo.setImagId(MyConstants.IMAGMORE[i]);
                mMoreInfo.setIdea(MyConstants.IDEAMORE[i]);
            }
            mMoreList.add(mMoreInfo);

        }
        // The adapter is created once and reused; setAdapter binds it to the newly inflated grid.
        if (mMoreAdapter == null) {
            mMoreAdapter = new MoreAdapter(mContext);
        }
        mMoreAdapter.setMoreInfo(mMoreList);
        mMoreGridView.setAdapter(mMoreAdapter);
    }

    private void inintViews() {
        mMoreGridView =  (EmojiGridView) mView.findViewById(R.id.gridview_more);
        mMoreGridView.setOnItemClickListener(this); // 点击监听
        // One cell beyond the option texts, for the transparent filler built in initData.
        mCount = MyConstants.IDEAMORE.length + 1;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }
    /**
     * 选择图片返回
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode是setResult的第一个参数
        if (requestCode == REQUESTCODE && resultCode == Activity.RESULT_OK) {
            // Only an OK result for REQUESTCODE is handled: the selector's picks come back as a
            // serializable ArrayList under "photos" and go straight to the host. Any other result
            // is only passed to the superclass.
            selected = (ArrayList<PhotoModel>) data.getSerializableExtra("photos");
            mListener.onPicture(selected);

        }
        super.onActivityResult(requestCode, resultCode, data);
    }

}
