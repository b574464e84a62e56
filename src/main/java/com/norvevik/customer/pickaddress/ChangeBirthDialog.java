/*
 * Dialog with two DatePickers for a start and an end date, both starting from the one year, month
 * and day given to setDate. On confirm it reports the start date to OnBirthListener and then the
 * end date to OnBirthListener1, each as decimal strings with a 1-based month, and closes; cancel
 * only closes. setDate and both listeners need to be set before the dialog is shown, since
 * onCreate reads the fields and confirm calls both listeners without a null check.
 */
package com.norvevik.customer.pickaddress;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import com.norvevik.customer.R;

/**
 * 选择日期范围的对话框: 开始日期和结束日期,
 * 确定后先把开始日期交给OnBirthListener, 再把结束日期交给OnBirthListener1
 */
public class ChangeBirthDialog extends Dialog implements View.OnClickListener {

    private DatePicker dp_birth_start;
    private DatePicker dp_birth_end;
    private TextView btn_birth_sure;
    private TextView btn_birth_cancel;

    private OnBirthListener onBirthListener;
    private OnBirthListener1 onBirthListener1;

    //初始日期(月份从1开始)
    private int year;
    /**
     * Stored 1-based and shifted down by one in onCreate, so month 1 becomes picker month 0,
     * January.
     */
    private int month;
    private int day;

    public ChangeBirthDialog(Context context) {
        super(context, R.style.AlertDialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_changebirth);
        dp_birth_start = (DatePicker) findViewById(R.id.dp_birth_start);
        dp_birth_end = (DatePicker) findViewById(R.id.dp_birth_end);
        btn_birth_sure = (TextView) findViewById(R.id.btn_birth_sure);
        btn_birth_cancel = (TextView) findViewById(R.id.btn_birth_cancel);
        //DatePicker的月份从0开始
        dp_birth_start.updateDate(year, month - 1, day);
        dp_birth_end.updateDate(year, month - 1, day);
        btn_birth_sure.setOnClickListener(this);
        btn_birth_cancel.setOnClickListener(this);
    }

    /**
     * 设置开始和结束日期的初始值
     */
    public void setDate(int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.day = day;
    }

    public void setBirthdayListener(OnBirthListener onBirthListener) {
        this.onBirthListener = onBirthListener;
    }

    public void setBirthdayListener1(OnBirthListener1 onBirthListener1) {
        this.onBirthListener1 = onBirthListener1;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_birth_sure:
                //让手动输入的数字生效
                dp_birth_start.clearFocus();
                dp_birth_end.clearFocus();
                //开始日期
                onBirthListener.onClick(dp_birth_start.getYear() + "", (dp_birth_start.getMonth() + 1) + "",
                        dp_birth_start.getDayOfMonth() + "");
                //结束日期
                onBirthListener1.onClick(dp_birth_end.getYear() + "", (dp_birth_end.getMonth() + 1) + "",
                        dp_birth_end.getDayOfMonth() + "");
                // Runs only after both callbacks have returned; if the first throws, the second is
                // not called and the dialog stays open.
                dismiss();
                break;
            case R.id.btn_birth_cancel:
                dismiss();
                break;
        }
    }

    /**
     * 开始日期
     */
    public interface OnBirthListener {
        void onClick(String year, String month, String day);
    }

    /**
     * 结束日期
     */
    public interface OnBirthListener1 {
        void onClick(String year, String month, String day);
    }
}
