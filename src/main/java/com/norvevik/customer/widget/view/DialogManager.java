/*
 * Shows a recording-status dialog and switches its icon, volume image and label among the
 * recording, want-to-cancel and too-short states while it is visible. showRecordingDialog must run
 * first, because it builds the dialog and looks up the three views that every later method writes
 * to. Each state method and updateVoiceLevel first checks that the dialog exists and is showing,
 * so calls made before showing or after dimissDialog do nothing.
 */
package com.norvevik.customer.widget.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvevik.customer.R;

public class DialogManager {
    private Dialog mDialog;
    private Context mContext;
    private ImageView mIcon;
    private ImageView mVoice;
    private TextView mLable;

    public DialogManager(Context context) {
        mContext = context;
    }

    /**
     * 展示录音dialog
     */
    public void showRecordingDialog() {
        // Every call builds a new Dialog and replaces mDialog along with the three view
        // references.
        mDialog = new Dialog(mContext, R.style.Theme_AudioDialog);
        //导入布局
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_recorder, null);
        mDialog.setContentView(view);


        // The lookups go through the dialog, so they must come after setContentView; before that
        // they would find nothing.
        mIcon = (ImageView) mDialog.findViewById(R.id.id_recorder_dialog_icon);
        mVoice = (ImageView) mDialog.findViewById(R.id.id_recorder_dialog_vocie);
        mLable = (TextView) mDialog.findViewById(R.id.id_recorder_dialog_lable);

        mDialog.show();
    }

    /**
     * 录音中
     */
    public void recording() {
        // This guard also protects the view fields, which are only assigned by
        // showRecordingDialog.
        if (mDialog != null && mDialog.isShowing()) {
            mIcon.setVisibility(View.VISIBLE);
            mVoice.setVisibility(View.VISIBLE);
            mLable.setVisibility(View.VISIBLE);

            mIcon.setImageResource(R.mipmap.recorder);
            mLable.setText(R.string.str_recorder_text);
        }

    }

    /**
     * 想要取消dialog
     */
    public void wantToCancel() {
        if (mDialog != null && mDialog.isShowing()) {
            mIcon.setVisibility(View.VISIBLE);
            // The volume image is hidden in the cancel and too-short states and made visible again
            // only by recording().
            mVoice.setVisibility(View.GONE);
            mLable.setVisibility(View.VISIBLE);


            mIcon.setImageResource(R.mipmap.cancel);
            mLable.setText("松开手指,取消发送");
        }
    }

    /**
     * 录音时间过短
     */
    public void tooShort() {
        if (mDialog != null && mDialog.isShowing()) {
            mIcon.setVisibility(View.VISIBLE);
            mVoice.setVisibility(View.GONE);
            mLable.setVisibility(View.VISIBLE);


            mIcon.setImageResource(R.mipmap.voice_to_short);
            mLable.setText("录音时间过短");
        }
    }

    /**
     * 隐藏dialog
     */
    public void dimissDialog() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
            // Clearing mDialog makes the guards in the other methods fail until the dialog is
            // shown again.
            mDialog = null;
        }
    }

    /**
     * Maps level onto seven images: 43 and above gives v7, 39 to 42 gives v6, 27 to 38 v5, 18 to
     * 26 v4, 13 to 17 v3, 6 to 12 v2, and 1 to 5 v1. For example, a level of 20 falls in the 18 to
     * 26 band and shows v4.
     */
    public void updateVoiceLevel(int level) {
        if (mDialog != null && mDialog.isShowing()) {
            //R.mipmap.v1...R.mipmap.v7    7张声音图片
            int resId = 0;
            if (level >= 43) {
                // getIdentifier resolves the mipmap by name at runtime and returns 0 when no
                // resource has that name.
                resId = mContext.getResources().getIdentifier("v7", "mipmap",
                        mContext.getPackageName());
                mVoice.setImageResource(resId);
            } else if (level < 43 && level >= 39) {
                resId = mContext.getResources().getIdentifier("v6", "mipmap",
                        mContext.getPackageName());
                mVoice.setImageResource(resId);
            } else if (level < 39 && level >= 27) {
                resId = mContext.getResources().getIdentifier("v5", "mipmap",
                        mContext.getPackageName());
                mVoice.setImageResource(resId);
            } else if (level < 27 && level >= 18) {
                resId = mContext.getResources().getIdentifier("v4", "mipmap",
                        mContext.getPackageName());
                mVoice.setImageResource(resId);
            } else if (level < 18 && level >= 13) {
                resId = mContext.getResources().getIdentifier("v3", "mipmap",
                        mContext.getPackageName());
                mVoice.setImageResource(resId);
            } else if (level < 13 && level >= 6) {
                resId = mContext.getResources().getIdentifier("v2", "mipmap",
                        mContext.getPackageName());
                mVoice.setImageResource(resId);
            } else if (level < 6 && level >= 1) {
                resId = mContext.getResources().getIdentifier("v1", "mipmap",
                        mContext.getPackageName());
                mVoice.setImageResource(resId);
            }

        }
    }


}
