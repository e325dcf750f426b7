/*
 * Dialog configured entirely by its nested Builder: the builder inflates a layout and holds the
 * width fraction, gravity, theme and cancel flags, and build() passes the builder to the
 * constructor, which fixes the theme at once. onCreate later reads the builder to set the content
 * view, size the window to a fraction of screen width with wrap-content height, place it by
 * gravity and apply the cancel flags. Builder setters must run before build(), since the theme is
 * chosen in the constructor, and getViewById searches the builder's inflated layout.
 */
package com.tg.component.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.tg.component.R;

/**
 * BaseDialog类
 * <p>
 * 进行封装 dialog自定义
 *
 */
public class BaseDialog extends Dialog {

    private Builder builder;


    /**
     * The theme is read here, before onCreate, so a later setGravityStyle on the builder cannot
     * change it for this instance.
     */
    public BaseDialog(Builder builder) {
        super(builder.getContext(), builder.themeResId);
        this.builder = builder;
    }


    /**
     * 根据id查找组件
     */
    @SuppressWarnings("unchecked")
    public <T extends View> T getViewById(int id) {
        View view = null;
        // Searches the builder's inflated layout, the same View installed as content in onCreate,
        // so lookups return the dialog's own children.
        if (builder != null && builder.layout != null) {
            view = builder.layout;
        }
        T t = (T) view.findViewById(id);
        return t;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(builder.getLayout());
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        DisplayMetrics d = builder.getContext().getResources().getDisplayMetrics();
        // Width is a fraction of screen width: 1080 px at the default 0.85 gives 918 px after the
        // int cast.
        int dialogWidth = (int) (d.widthPixels * builder.getWidth());
        lp.width = dialogWidth;  //宽度
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT; // 高度
        dialogWindow.setAttributes(lp);
        lp.gravity = builder.gravityStyle;//设置显示位置
        // Clearing the decor padding lets the layout occupy the whole computed width instead of
        // being inset by the decor's default padding.
        dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
        setCanceledOnTouchOutside(builder.isCanceledOutside());
        setCancelable(builder.ismCancelable());
    }


    /**
     * 显示Dialog
     */
    @Override
    public void show() {
        super.show();
    }


    public static class Builder {

        public boolean ismCancelable() {
            return mCancelable;
        }


        /**
         * dialog以及布局相关设置
         */
        private View layout;
        private Context context;
        /**
         * Defaults: 85% of screen width, both cancel modes on, the common style, and centred
         * placement.
         */
        private float width = 0.85f;
        private boolean mCanceledOutside = true;
        private boolean mCancelable = true;
        private int themeResId = R.style.commonDialogStyle;
        private int gravityStyle = Gravity.CENTER;


        public boolean isCanceledOutside() {
            return mCanceledOutside;
        }

        public View getLayout() {
            return layout;
        }

        public Context getContext() {
            return context;
        }

        public float getWidth() {
            return width;
        }

        /**
         * 设置布局（必选）
         */
        public Builder setLayout(int layoutId) {
            // Needs the context set by the constructor; inflating with no parent means the layout
            // root's own layout params are not applied.
            this.layout = View.inflate(context, layoutId, null);
            return this;
        }

        /**
         * 设置宽度(可选)
         */
        public Builder setWidth(float width) {
            this.width = width;
            return this;
        }

        /**
         * 设置点击外部是否可以取消 默认为可以
         */
        public Builder setCanceledOnTouchOutside(boolean cancel) {
            this.mCanceledOutside = cancel;
            return this;
        }

        /**
         * 设置dialog显示位置 默认CENTER
         */
        public Builder setGravityStyle(GravityStyle fromStyle) {
            // Only BOTTOM changes the theme; a null argument throws NullPointerException from the
            // enum switch.
            switch (fromStyle) {
                case BOTTOM:
                    themeResId = R.style.BottomDialogStyle;
                    gravityStyle = Gravity.BOTTOM;
                    break;
                case TOP:
                    themeResId = R.style.commonDialogStyle;
                    gravityStyle = Gravity.TOP;
                    break;
                case CENTER:
                    themeResId = R.style.commonDialogStyle;
                    gravityStyle = Gravity.CENTER;
                    break;
            }
            return this;
        }

        /**
         * 设置点击返回键是否可以取消
         */
        public Builder setCancelable(boolean cancel) {
            this.mCancelable = cancel;
            return this;
        }

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * 创建dialog实例（必选）
         */
        public BaseDialog build() {
            return new BaseDialog(this);
        }

    }


    /**
     * 显示位置
     */
    public enum GravityStyle {
        CENTER, BOTTOM, TOP
    }

}
