/*
 * A bottom sheet that inflates publish_dialog_layout and stretches it across the screen width with
 * zero window padding. It uses the default dialog theme and wires no listeners, so any handling is
 * left to code that looks up its views.
 */
package com.valvabex.cn.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.valvabex.cn.R;

public class PublishDialog extends Dialog {


    public PublishDialog(Context context) {
        super(context);

        View rootView = LayoutInflater.from(getContext()).inflate(R.layout.publish_dialog_layout, null, false);
        setContentView(rootView);

        WindowManager.LayoutParams params = getWindow().getAttributes();
        //设置基本属性
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.BOTTOM;
        getWindow().setAttributes(params);
        //设置外部边距
        getWindow().getDecorView().setPadding(0, 0, 0, 0);
    }
}
