/*
 * Shows a centered custom dialog for a push notification and forwards its two button clicks to an
 * OnDialogClickListener supplied by the caller. The caller sets title, content and button texts
 * through the setters first, because showPushDialog builds a fresh Dialog and copies those fields
 * into its views only at that moment. Clicks do not close the dialog; the caller does that with
 * dimissPushDialog.
 */
package com.norvevik.customer.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.norvevik.customer.R;

/**
 * 推送通知的对话框
 */
public class PushDialog implements View.OnClickListener {

    private Context mContext;
    private Dialog mDialog;

    private TextView mDialogTitle;
    private TextView mDialogContent;
    private TextView mDialogCancel;
    private TextView mDialogOK;

    private String mTitle;
    private String mContent;
    private String mOk;
    private String mCancel;

    private OnDialogClickListener mDialogClickListener;

    public interface OnDialogClickListener {
        /**
         * 取消
         */
        void cancelOnClick();

        /**
         * 确定
         */
        void okOnClick();
    }

    public PushDialog(Context context) {
        this.mContext = context;
    }

    public void setOnDialogClickListener(OnDialogClickListener dialogClickListener) {
        this.mDialogClickListener = dialogClickListener;
    }

    /**
     * 展示自定义对话框
     */
    public void showPushDialog() {
        // Each call builds a new Dialog and replaces mDialog, so texts changed by the setters
        // appear only on the next show.
        mDialog = new Dialog(mContext, R.style.Theme_PushDialog);
        View view = LayoutInflater.from(mContext).inflate(R.layout.push_dialog, null);

        // The views are found on the inflated view, not the dialog, so they are available to
        // initData before setContentView runs.
        mDialogTitle = (TextView) view.findViewById(R.id.dialog_pl_title);
        mDialogCancel = (TextView) view.findViewById(R.id.dialog_pl_cancel);
        mDialogOK = (TextView) view.findViewById(R.id.dialog_pl_ok);
        mDialogContent = (TextView) view.findViewById(R.id.dialog_pl_content);
        //初始化数据
        initData();
        mDialogCancel.setOnClickListener(this);
        mDialogOK.setOnClickListener(this);

        Window dialogWindow = mDialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        //设置位置
        dialogWindow.setGravity(Gravity.CENTER);
        //设置纵向偏移
        lp.y = -80;

        mDialog.setContentView(view);
        // The edited lp only takes effect once written back here. With CENTER gravity, the y of
        // -80 places the window 80 pixels above the vertical center.
        dialogWindow.setAttributes(lp);
        mDialog.show();
    }

    /**
     * 初始化数据
     */
    private void initData() {
        mDialogTitle.setText(mTitle);
        mDialogContent.setText(mContent);
        mDialogOK.setText(mOk);
        mDialogCancel.setText(mCancel);
    }

    /**
     * 关闭对话框
     */
    public void dimissPushDialog() {
        // Requires an earlier showPushDialog call; clearing mDialog lets the next show build a
        // fresh dialog.
        mDialog.dismiss();
        mDialog = null;
    }

    /**
     * 点击事件
     *
     * @param v
     */
    @Override
    public void onClick(View v) {
        // Dispatches by view id to mDialogClickListener, which must be set before either button is
        // tapped.
        switch (v.getId()) {
            case R.id.dialog_pl_cancel:
                mDialogClickListener.cancelOnClick();
                break;
            case R.id.dialog_pl_ok:
                mDialogClickListener.okOnClick();
                break;
            default:
                break;
        }
    }

    /**
     * 设置对话框标题
     *
     * @param title
     */
    public void setDialogTitle(String title) {
        this.mTitle = title;
    }

    /**
     * 设置对话框内容
     *
     * @param content
     */
    public void setDialogContent(String content) {
        this.mContent = content;
    }

    /**
     * 设置对话框取消按钮的内容
     *
     * @param cancel
     */
    public void setDialogCancel(String cancel) {
        this.mCancel = cancel;
    }

    /**
     * 设置对话框确定按钮的内容
     *
     * @param ok
     */
    public void setDialogOK(String ok) {
        this.mOk = ok;
    }
}
