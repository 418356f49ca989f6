/*
 * Shows a full-screen, transparent progress layout with no title that the back key cannot close.
 * onCreateView removes the title, installs a key listener that consumes back, and inflates the
 * layout. onStart makes the window fill its parent with no dimming and a transparent background,
 * so the layout is drawn over the current screen without darkening it.
 */
package com.brivolix.client.jiaoyun.view;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.brivolix.client.jiaoyun.R;

public class ProgressDialogFragment extends DialogFragment {

    /**
     * Takes no arguments; the fragment has no state of its own.
     */
    public static ProgressDialogFragment newInstance() {
        return new ProgressDialogFragment();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        getDialog().requestWindowFeature(STYLE_NO_TITLE);
        // consume the back key so the progress dialog cannot be dismissed with it
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Returning true for the back key consumes both its down and up events, so the
                // dialog's default back handling never runs; any other key returns false and is
                // handled as usual.
                return keyCode == KeyEvent.KEYCODE_BACK;
            }
        });
        return inflater.inflate(R.layout.dialog_progress, container);
    }

    @Override
    public void onStart() {
        super.onStart();
        getDialog().setCanceledOnTouchOutside(true);//点击dialog之外dismiss dialog
        Window dialogWindow = getDialog().getWindow();//选中当前的window
        if (dialogWindow != null) {
            WindowManager.LayoutParams params = dialogWindow.getAttributes();

            params.width = WindowManager.LayoutParams.MATCH_PARENT;//设置宽度
            // Full height together with dimAmount 0 and a transparent background lets the progress
            // layout cover the screen without tinting what lies behind it.
            params.height = WindowManager.LayoutParams.MATCH_PARENT;//设置高度
            params.dimAmount = 0.0f;//设置阴影透明度
            dialogWindow.setAttributes(params);//调用setAttributes()方法对WindowManager.Layoutparams进行赋值

            dialogWindow.setBackgroundDrawableResource(R.color.transparent);//清除背景色
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }
}
