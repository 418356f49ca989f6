/*
 * Shows short messages through one shared Toast, created lazily from the application context and
 * then reused. Each new message replaces the text of the last one instead of queueing another
 * toast.
 */
package com.brivolix.client.jiaoyun.util;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Toast;

import com.brivolix.client.jiaoyun.application.JiaoYunApplication;

public class ToastUtils {

    private static Toast toast = null;

    @SuppressLint("ShowToast")
    private static Toast getToast(){
        // make sure the toast exists
        if (null == toast){
            toast = Toast.makeText(JiaoYunApplication.getContext(), "", Toast.LENGTH_SHORT);
        }
        return toast;
    }

    //show a message which is not null or "" for a few seconds(len is Toast.LENGTH_SHORT)
    public static void showToast(CharSequence message){
        if (!TextUtils.isEmpty(message)){
            showToastWithDuration(message, Toast.LENGTH_SHORT);
        }
    }

    //show a message for a few seconds
    public static void showToastWithDuration(CharSequence message, int duration){
        if (!TextUtils.isEmpty(message)){
            Toast toast = getToast();
            toast.setText(message);

            // Anchored at the bottom and raised by 65 dp, converted to pixels for the current
            // density.
            toast.setGravity(Gravity.BOTTOM, 0, DensityUtils.dpToPx(65));
            toast.setDuration(duration);
            toast.show();
        }
    }
}
