package com.sybenex.sdk.community.utils;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

/**
 * Toast message를 앱 flow에 상관없이 항상 처리하기 위한 클래스.
 * Toast message는 Android 시스템 자원을 소모하므로 다른 메시지가 나오기 전에
 * 이전 메시지가 보여진 후에 dequeue 된다. 따라서 긴 메시지의 경우 다수의 toast
 * 메시지를 중복으로 띄우려하면 모든 toast 메시지가 순차적으로 나온다.
 * 실시간으로 메시지를 처리하기 위해서는 중복된 메시지가 queue에 들어가는 것을
 * 방지해야 한다.
 *
 */
public class ToastUtils
{
    private static final String TAG = ToastUtils.class.getSimpleName();

    /**
     * 이전에 띄운 toast 객체
     */
    static private Toast mToast;

    /**
     * Toast 메시지를 화면에 보여주는 메서드.
     *
     * @param context toast 메시지를 보여줄 context
     * @param resId toast 메시지로 보여줄 resource ID
     */
    static public void showToast(Context context, int resId) {
        // An unknown resource ID throws here, outside showToast's try block.
        showToast(context, context.getString(resId));
    }

    /**
     * Toast 메시지를 화면에 보여주는 메서드. 이전에 만든 toast 객체가 있으면 그 객체의
     * 메시지만 바꿔서 다시 보여준다.
     * Toast 를 보여주는 과정에서 발생하는 exception 은 로그만 남기고 무시한다.
     */
    static public void showToast(Context context, String message)
    {
        try
        {
            if (mToast == null)
            {
                // The single toast is built with the application context and then kept in a
                // static field.
                mToast = Toast.makeText(context.getApplicationContext(), message, Toast.LENGTH_SHORT);
            } else
            {
                // Later calls only replace the text, so messages never queue up behind each other.
                mToast.setText(message);
            }

            mToast.show();
        } catch(Exception e) {
            Log.e(TAG, "Can't show toast message!\nMessage : " + message + "\nCause : ", e);
        }
    }
}
