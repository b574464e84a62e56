/*
 * Push-to-talk button that records the microphone to a new .m4a file in the app cache while
 * pressed, driven by onTouchEvent. Pressing starts MediaRecorder and the recording dialog, moving
 * more than 50 dp above the button switches to the cancel state, and releasing either deletes the
 * file or, for recordings of at least 0.6 s, passes their length and path to
 * AudioFinishRecorderListener. isRecording guards each stop, so after a failed start the move and
 * up events only reset the state.
 */
package com.norvevik.customer.widget.view;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;
import android.view.MotionEvent;

import java.io.File;
import java.util.UUID;

/**
 * 按住说话的录音按钮
 */
public class AudioRecorderButton extends AppCompatButton {

    private static final int STATE_NORMAL = 1;         // 默认状态
    private static final int STATE_RECORDING = 2;      // 录音中
    private static final int STATE_WANT_TO_CANCEL = 3; // 上滑想要取消
    private static final int DISTANCE_Y_CANCEL = 50;   // 上滑多远算取消(dp)
    private static final float MIN_SECONDS = 0.6f;     // 最短录音时间(秒)
    private static final int MAX_LEVEL = 50;           // 音量等级的上限, 对应 DialogManager 的 v1...v7
    private static final int LEVEL_INTERVAL = 100;     // 刷新音量的间隔(毫秒)

    /**
     * Picks the button text and which release branch runs; changeState ignores a switch to the
     * current state.
     */
    private int mCurState = STATE_NORMAL;
    private boolean isRecording = false;
    private long mStartTime;
    private String mFilePath;
    private MediaRecorder mRecorder;
    private DialogManager mDialogManager;
    private Handler mHandler = new Handler();
    private AudioFinishRecorderListener mListener;

    /**
     * 录音完成的回调
     */
    public interface AudioFinishRecorderListener {
        void onFinish(float seconds, String filePath);
    }

    public void setAudioFinishRecorderListener(AudioFinishRecorderListener listener) {
        mListener = listener;
    }

    public AudioRecorderButton(Context context) {
        this(context, null);
    }

    public AudioRecorderButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDialogManager = new DialogManager(context);
        setText("按住 说话");
    }

    /**
     * 录音中定时刷新音量
     */
    private Runnable mUpdateVoiceLevel = new Runnable() {
        @Override
        public void run() {
            // Reposts itself every 100 ms only while recording, so the loop ends on its own once
            // recording stops.
            if (isRecording) {
                mDialogManager.updateVoiceLevel(getVoiceLevel());
                mHandler.postDelayed(this, LEVEL_INTERVAL);
            }
        }
    };

    /**
     * 录音时间过短的提示显示一会儿后关闭
     */
    private Runnable mDismissDialog = new Runnable() {
        @Override
        public void run() {
            mDialogManager.dimissDialog();
        }
    };

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // y is relative to the button's top, so it becomes negative once the finger moves above
        // the button.
        int y = (int) event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startRecording();
                break;
            case MotionEvent.ACTION_MOVE:
                if (isRecording) {
                    if (wantToCancel(y)) {
                        changeState(STATE_WANT_TO_CANCEL);
                    } else {
                        changeState(STATE_RECORDING);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                if (isRecording) {
                    // E.g. releasing 450 ms after start gives 0.45 s, below MIN_SECONDS, so the
                    // file is deleted and the too-short hint stays up for 1.3 s.
                    float seconds = (SystemClock.uptimeMillis() - mStartTime) / 1000f;
                    // Checked before the length, so a cancel gesture deletes the recording
                    // whatever its duration.
                    if (mCurState == STATE_WANT_TO_CANCEL) {
                        cancelRecording();
                        mDialogManager.dimissDialog();
                    } else if (seconds < MIN_SECONDS) {
                        cancelRecording();
                        mDialogManager.tooShort();
                        mHandler.postDelayed(mDismissDialog, 1300);
                    } else {
                        stopRecording();
                        mDialogManager.dimissDialog();
                        if (mListener != null) {
                            mListener.onFinish(seconds, mFilePath);
                        }
                    }
                }
                changeState(STATE_NORMAL);
                break;
            case MotionEvent.ACTION_CANCEL:
                if (isRecording) {
                    cancelRecording();
                    mDialogManager.dimissDialog();
                }
                changeState(STATE_NORMAL);
                break;
        }
        return super.onTouchEvent(event);
    }

    /**
     * 开始录音, 录到应用自己的缓存目录
     */
    private void startRecording() {
        // 上一次"录音时间过短"的提示还在时先关掉
        mHandler.removeCallbacks(mDismissDialog);
        mDialogManager.dimissDialog();

        File dir = new File(getContext().getCacheDir(), "voice");
        dir.mkdirs();
        // A random UUID name gives each recording its own file, so one already handed to the
        // listener is not overwritten.
        mFilePath = new File(dir, UUID.randomUUID().toString() + ".m4a").getAbsolutePath();
        mRecorder = new MediaRecorder();
        // MediaRecorder needs this order of source, format, encoder, output file, prepare and
        // start; calls out of order throw IllegalStateException.
        try {
            mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            mRecorder.setOutputFile(mFilePath);
            mRecorder.prepare();
            mRecorder.start();
        } catch (Exception e) {
            // 麦克风不可用
            e.printStackTrace();
            mRecorder.release();
            mRecorder = null;
            // Returning before isRecording is set shows no dialog and makes the touch branches
            // skip stop and cancel.
            return;
        }
        isRecording = true;
        mStartTime = SystemClock.uptimeMillis();
        mDialogManager.showRecordingDialog();
        changeState(STATE_RECORDING);
        mHandler.post(mUpdateVoiceLevel);
    }

    /**
     * 停止录音, 文件留下
     */
    private void stopRecording() {
        isRecording = false;
        // Removing the pending level update before release stops it from reading a released
        // recorder.
        mHandler.removeCallbacks(mUpdateVoiceLevel);
        try {
            // stop() throws a RuntimeException when no valid audio was captured, such as after a
            // very short press; the recorder is released below either way.
            mRecorder.stop();
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        mRecorder.release();
        mRecorder = null;
    }

    /**
     * 取消录音, 删除文件
     */
    private void cancelRecording() {
        stopRecording();
        new File(mFilePath).delete();
    }

    /**
     * 当前音量, 1 到 MAX_LEVEL
     */
    private int getVoiceLevel() {
        // getMaxAmplitude gives the peak since the last call, 0 to 32767, so the level runs 1 to
        // 50; e.g. 16384 gives 50*16384/32768+1 = 26.
        return MAX_LEVEL * mRecorder.getMaxAmplitude() / 32768 + 1;
    }

    /**
     * 手指上滑出按钮一段距离即为想要取消
     */
    private boolean wantToCancel(int y) {
        // E.g. at density 3.0 the threshold is -150 px, so the finger must be more than 150 px
        // above the button's top.
        return y < -DISTANCE_Y_CANCEL * getResources().getDisplayMetrics().density;
    }

    /**
     * 切换状态, 按钮文字和对话框随之改变
     */
    private void changeState(int state) {
        // Returning early keeps repeated ACTION_MOVE events from resetting the text and the dialog
        // each time.
        if (mCurState == state) {
            return;
        }
        mCurState = state;
        switch (state) {
            case STATE_NORMAL:
                setText("按住 说话");
                break;
            case STATE_RECORDING:
                setText("松开 结束");
                mDialogManager.recording();
                break;
            case STATE_WANT_TO_CANCEL:
                setText("松开手指，取消发送");
                mDialogManager.wantToCancel();
                break;
        }
    }
}
