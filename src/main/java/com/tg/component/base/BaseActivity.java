/*
 * A base activity that locks portrait orientation, applies a translucent status bar, registers
 * with EventBus, and records itself as the top and foreground activity in GlobalStateMgr across
 * resume, pause and stop. Background tasks, network requests and bus events go through one lazily
 * created RXHelper. Its subscriptions are disposed when a default progress dialog is cancelled or
 * the activity is destroyed. Default handlers dismiss the progress dialog and show failures. A
 * camera or album flow asks for permissions, starts the camera, picker or cropper, and routes
 * results through onActivityResult to setImagePathCallback, which subclasses override.
 */
package com.tg.component.base;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.Permission;
import com.hjq.permissions.XXPermissions;
import com.lqr.imagepicker.ImagePickStore;
import com.lqr.imagepicker.ImagePicker;
import com.lqr.imagepicker.Utils;
import com.lqr.imagepicker.bean.ImageItem;
import com.lqr.imagepicker.ui.ImageCropActivity;
import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.tg.baselib.event.IBaseEvent;
import com.tg.baselib.log.network.TResponse;
import com.tg.baselib.rx.ObservableHelper;
import com.tg.baselib.rx.ObservableTask;
import com.tg.baselib.umeng.UMReportHelper;
import com.tg.baselib.utils.GlobalStateMgr;
import com.tg.baselib.utils.LibConfigs;
import com.tg.commonlibrary.EventBusUtil;
import com.tg.commonlibrary.util.CommonUtil;
import com.tg.component.R;
import com.tg.component.bean.RXHelper;
import com.tg.component.dialog.ComBottomListDialog;
import com.tg.component.dialog.Common2Dialog;
import com.tg.component.helper.ActivityUIHelper;
import com.tg.component.helper.DialogHelper;
import com.tg.component.praiseview.PraiseDialog;
import com.tg.component.utils.HttpUtil;
import com.tg.component.utils.StatusBarUtil;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Scheduler;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.Consumer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BaseActivity extends AppCompatActivity implements ActivityRouter, OnBackStackListener, View.OnClickListener {

    public static final String EXTRA_HAS_ANIM = "extra.has_anim";
    /**
     * Read once when the class loads; it only gates the debug log in onDestroy.
     */
    private static final boolean DEBUG = LibConfigs.isDebugLog();
    /**
     * Resolved at runtime, so each subclass logs under its own simple name.
     */
    protected String TAG = getClass().getSimpleName();
    /**
     * Created by the first showProgress call and released in onDestroy; a later showProgress would
     * create a new one.
     */
    private ActivityUIHelper mActivityHelper;
    private OnActivityDestroyListener mDestroyListener;
    private RXHelper mSubscribeHelper;
    @Nullable
    public AppCompatActivity mActivity;
    /**
     * Read only by setStatusBar during onCreate.
     */
    private boolean transparentStatusBar = true;
    protected Common2Dialog mPermissionGuideDialog = null;
    /**
     * Published to GlobalStateMgr on every resume; stays null unless a subclass assigns it.
     */
    protected String mActivityName;
    /**
     * Must be called before super.onCreate reaches setStatusBar, or the change has no effect on
     * this activity.
     */
    protected void hasTransparentStatusBar(boolean transparentStatusBar) {
        this.transparentStatusBar = transparentStatusBar;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        super.onCreate(savedInstanceState);
        mActivity = this;
        EventBusUtil.register(this);
        setStatusBar();
        Log.e(TAG,"====当前页面===："+getLocalClassName());
    }

    private void setStatusBar() {
        // 设置透明状态栏
        if (transparentStatusBar) {
            StatusBarUtil.setRootViewFitsSystemWindows(this, false);
            StatusBarUtil.setTranslucentStatus(this);
            // If dark status-bar text cannot be applied, the bar falls back to a black background
            // with alpha 0x55, about one third opaque, so light icons stay readable.
            if (!StatusBarUtil.setStatusBarDarkTheme(this, true)) {
                StatusBarUtil.setStatusBarColor(this, 0x55000000);
            }
        }
    }

    @Override
    protected void onDestroy() {
        if (DEBUG) {
            Log.d(TAG, "==== onDestroy: " + getClass().getSimpleName());
        }
        // Disposes pending RX subscriptions before the helper, dialogs and listener are torn down,
        // so their callbacks do not run against a destroyed activity.
        unsubscribe();
        if (mActivityHelper != null) {
            mActivityHelper.finish();
            mActivityHelper = null;
        }
        if (mDestroyListener != null) {
            mDestroyListener.onDestroy();
        }
        if (mPermissionGuideDialog != null && mPermissionGuideDialog.isShowing()) {
            mPermissionGuideDialog.dismiss();
        }
        DialogHelper.cancelToast();
        EventBusUtil.unregister(this);//解除订阅
        HttpUtil.removeCall(mActivity);
        super.onDestroy();
    }

    @CallSuper
    @Override
    protected void onResume() {
        super.onResume();
        // Claims the top slot. The next activity's onResume runs before the previous one's onStop,
        // so this claim is what onStop checks.
        GlobalStateMgr.setCurrentTopActivity(this);
        GlobalStateMgr.setCurrentTopActivityName(mActivityName);
        GlobalStateMgr.setIsForeGround(true);
        UMReportHelper.onResume(this);
    }

    @CallSuper
    @Override
    protected void onPause() {
        super.onPause();
        GlobalStateMgr.setCurrentTopActivity(null);
        UMReportHelper.onPause(this);
    }

    @CallSuper
    @Override
    protected void onStop() {
        // When this app moves from activity A to B, B's onResume sets the top activity before
        // A.onStop runs, so the foreground flag stays true. It is cleared only when nothing
        // resumed after this activity paused.
        if (GlobalStateMgr.getCurrentTopActivity() == null) {
            GlobalStateMgr.setIsForeGround(false);
        }
        super.onStop();
    }

    /**
     * =====================※※※当正在进行网络请求时，退出当前activity时一定要及时关闭对话框*=====================
     */
    public void showWaitingProgress() {
        showProgress(getText(R.string.common_waiting));
    }

    public void showWaitingProgress(DialogInterface.OnCancelListener onCancelListener) {
        showProgress(getText(R.string.common_waiting), onCancelListener);
    }

    /**
     * 显示提示框
     *
     * @param msg 提示文字
     */
    @UiThread
    public void showProgress(CharSequence msg) {
        if (mActivityHelper == null) {
            mActivityHelper = new ActivityUIHelper(this);
        }
        // Cancelling this dialog disposes every subscription held by the helper, not only the
        // request that showed it.
        mActivityHelper.showProgress(msg, true, dialog -> unsubscribe());
    }

    /**
     * 显示等待提示框
     *
     * @param msg        提示文字
     * @param cancelable 是否可取消
     */
    @UiThread
    public void showProgress(CharSequence msg, boolean cancelable) {
        if (mActivityHelper == null) {
            mActivityHelper = new ActivityUIHelper(this);
        }
        mActivityHelper.showProgress(msg, cancelable, dialog -> unsubscribe());
    }

    /**
     * 显示等待提示框
     *
     * @param msg            提示文字
     * @param onCancelListener 取消事件
     */
    @UiThread
    public void showProgress(CharSequence msg, DialogInterface.OnCancelListener onCancelListener) {
        if (mActivityHelper == null) {
            mActivityHelper = new ActivityUIHelper(this);
        }
        // The dialog is cancelable only when a listener is given. That listener replaces the
        // default unsubscribe, so cancelling it leaves running tasks alive.
        mActivityHelper.showProgress(msg, onCancelListener != null, onCancelListener);
    }

    /**
     * 显示点赞弹框，一秒后自动关闭
     *
     * @param context context
     */
    @UiThread
    public void showPraiseDialog(Context context) {
        PraiseDialog praiseDialog = new PraiseDialog(context);
        praiseDialog.show();
        // interval emits 0 at once and 1 after one second, so the dialog closes at the second
        // tick. Because the subscription lives in the helper, it is disposed with the others.
        executeUITask(Observable.interval(0, 1, TimeUnit.SECONDS),
                aLong -> {
                    if (aLong == 1) {
                        praiseDialog.dismiss();
                    }
                }, null);
    }

    @UiThread
    public void dismissProgress() {
        if (mActivityHelper != null) mActivityHelper.dismissProgress();
    }

    /**
     * Lazily created and shared by every execute, send and subscribe method, so unsubscribe
     * disposes all of them together.
     */
    protected RXHelper getSubscribeHelper() {
        if (mSubscribeHelper == null) {
            mSubscribeHelper = new RXHelper();
        }
        return mSubscribeHelper;
    }

    /**
     * The task is wrapped into an Observable first. A null onError falls back to
     * defaultRetrofitErrorHandle in this and the next two overloads.
     */
    public <T> Disposable executeUITask(ObservableTask<T> onBackground,
                                        Consumer<? super T> onUiThread, Consumer<Throwable> onError) {
        return getSubscribeHelper().executeUITask(ObservableHelper.create(onBackground), onUiThread,
                onError != null ? onError : this::defaultRetrofitErrorHandle);
    }

    public <T> Disposable executeUITask(Observable<T> onBackground,
                                        Consumer<? super T> onUiThread, Consumer<Throwable> onError) {
        return getSubscribeHelper().executeUITask(onBackground, onUiThread,
                onError != null ? onError : this::defaultRetrofitErrorHandle);
    }

    public <T> Disposable executeBkgTask(Observable<T> onBackground,
                                         Consumer<? super T> onUiThread, Consumer<Throwable> onError) {
        return getSubscribeHelper().executeBkgTask(onBackground, onUiThread,
                onError != null ? onError : this::defaultRetrofitErrorHandle);
    }

    /**
     * Keeps the caller's onNext and uses the default error handler.
     */
    public <T> Disposable sendRequest(Observable<TResponse<T>> observable, Consumer<? super T> onNext) {
        return sendRequest(observable, onNext, null);
    }

    /**
     * 默认使用dismissProgress做回调
     * 使用前确认有加载框后再用
     */
    public <T> Disposable sendRequest(Observable<TResponse<T>> observable) {
        // With both callbacks null, success only dismisses the progress dialog, so without a
        // visible dialog a successful call has no visible effect.
        return sendRequest(observable, null, null);
    }

    /**
     * The observable emits TResponse<T> while onNext takes T, so the helper's execute hands the
     * payload, not the wrapper, to onNext.
     */
    public <T> Disposable sendRequest(Observable<TResponse<T>> observable, Consumer<? super T> onNext, Consumer<Throwable> onError) {
        return getSubscribeHelper().execute(observable,
                onNext != null ? onNext : this::defaultRetrofitSuccessHandle,
                onError != null ? onError : this::defaultRetrofitErrorHandle);
    }

    protected <E extends IBaseEvent> Disposable subscribeEvent(Class<E> eventType, Consumer<? super E> onNext) {
        // Events are delivered on the main thread unless the overload below is given another
        // scheduler.
        return getSubscribeHelper().observeEvent(eventType, onNext, AndroidSchedulers.mainThread());
    }

    protected <E extends IBaseEvent> Disposable subscribeEvent(Class<E> eventType, Consumer<? super E> onNext, Scheduler scheduler) {
        return getSubscribeHelper().observeEvent(eventType, onNext, scheduler);
    }

    protected void unsubscribeEvent(Disposable subscribe) {
        getSubscribeHelper().unsubscribeEvent(subscribe);
    }

    /**
     * The result is ignored; only the progress dialog is closed.
     */
    private <T> void defaultRetrofitSuccessHandle(T result) {
        dismissProgress();
    }

    /**
     * 错误回调默认dismissProgress，可以手动修改
     */
    protected void defaultRetrofitErrorHandle(Throwable err) {
        dismissProgress();
        ActivityUIHelper.showFailure(err, this);
    }

    /**
     * Does nothing when no task has ever created the helper.
     */
    protected void unsubscribe() {
        if (mSubscribeHelper != null) {
            mSubscribeHelper.unsubscribe();
        }
    }

    /**
     * Only one listener is kept. Setting a new one replaces the old, and it is called from
     * onDestroy.
     */
    public interface OnActivityDestroyListener {
        /**
         * activity destroy
         */
        void onDestroy();
    }

    public void setOnActivityDestroyListener(OnActivityDestroyListener listener) {
        mDestroyListener = listener;
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public void launchActivityForResult(Intent intent, int requestCode) {
        // A requestCode of 0 or below, such as -1, starts the activity without expecting a result.
        if (requestCode > 0) {
            startActivityForResult(intent, requestCode);
        } else {
            startActivity(intent);
        }
    }

    /**
     * 对返回键进行处理
     */
    @Override
    public boolean onBackStack() {
        // Delegates to GSYVideoManager, which handles leaving a full-window video; its boolean is
        // passed back unchanged.
        return GSYVideoManager.backFromWindowFull(this);
    }

    /**
     * Starts the activity from the given context rather than from this activity.
     */
    protected void startActivity(Context context, Class<?> clz) {
        Intent intent = new Intent(context, clz);
        context.startActivity(intent);
    }

    //=================== ※※※子类去实现方法※※※ ===================

    @Override
    public void onClick(View v) {
    }

    /**
     * Registered in onCreate, so with an Object parameter it receives every event posted on the
     * bus, on the main thread.
     */
    @CallSuper
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBus(Object obj) {
    }

    /**
     * 显示权限授权弹框
     * @param type
     *          1:文件读写或相机
     *          2:文件读取权限
     */
    protected void showPermissionGuideDialog(int type){
        // Returns while a guide is already showing; otherwise each call builds a new dialog. A
        // type other than 1 or 2 leaves the message empty.
        if (mPermissionGuideDialog != null && mPermissionGuideDialog.isShowing()) return;
        String content = "";
        if (type == 1){
            content = "请前往权限管理开启文件读写或相机权限，才能正常使用该功能";
        }else if (type == 2){
            content = "请先开启文件存储权限才能正常使用";
        }
        mPermissionGuideDialog = new Common2Dialog(getContext());
        mPermissionGuideDialog.setTitle("提示");
        mPermissionGuideDialog.setMessage(content);
        mPermissionGuideDialog.setCancelClickListener("取消", v -> {

        });
        mPermissionGuideDialog.setOkClickListener("开启", v -> {
            // Sends the user to the system settings page to grant the permission by hand.
            CommonUtil.gotoSettingPage(getContext());
        });
        mPermissionGuideDialog.show();
    }

    /**
     * Request codes for album, camera and crop (TYPE_CROP_IMAGE below) must stay distinct from
     * each other and from subclass request codes, because onActivityResult dispatches on them
     * here, and fit in 16 bits, as FragmentActivity refuses larger ones.
     */
    private static final int TYPE_SELECT_ALBUM = 32551;
    private static final int TYPE_TAKE_PHOTO = 32552;

    /**
     * Set just before the camera starts and read when its result arrives, so it must survive until
     * onActivityResult.
     */
    private String takePhotoOutputPath;

    /**
     * Position 0 of the list is the camera and 1 is the album; limit only applies to album
     * picking.
     */
    public void showCameraAndAlbumDialog(int limit, boolean isCrop){
        ComBottomListDialog dialog = new ComBottomListDialog(mActivity);
        List<Object> list = Arrays.asList("拍照", "从相册选择");
        dialog.setData(list);
        dialog.show();
        dialog.setOnOkCallbackListener(new ComBottomListDialog.OnOkCallbackListener() {
            @Override
            public void onOk(int position, Object obj) {
                permission(position,limit,isCrop);
                dialog.dismiss();
            }
        });
    }
    private void permission(int type,int limit,boolean isCrop){
        // Work continues only when all requested permissions are granted. A permanent denial shows
        // guide type 1, and a plain denial does nothing.
        XXPermissions.with(getContext())
                .permission(Permission.CAMERA)
                .permission(Permission.MANAGE_EXTERNAL_STORAGE)
                .request(new OnPermissionCallback() {
                    @Override
                    public void onGranted(List<String> permissions, boolean all) {
                        if (all) {//全部授权成功
                            // Stored because the camera result arrives later through
                            // onActivityResult; the album path passes isCrop to the picker
                            // directly.
                            BaseActivity.this.isCropImage = isCrop;
                            if (type == 0) {
                                baseTakePhoto();
                            } else {
                                ImagePicker.picker()
                                        .enableMultiMode(limit)
                                        .setIsCrop(isCrop)
                                        .pick(mActivity, TYPE_SELECT_ALBUM);
                            }
                        }
                    }

                    @Override
                    public void onDenied(List<String> permissions, boolean never) {
                        if (never) {//授权失败且不再提示
                            BaseActivity.this.showPermissionGuideDialog(1);
                        }
                    }
                });
    }
    private void baseTakePhoto() {
        // The output path is generated before the camera starts so the captured file can be found
        // on return.
        takePhotoOutputPath = Utils.genTakePhotoOutputPath(this);
        Utils.takePhoto(this, takePhotoOutputPath, TYPE_TAKE_PHOTO);
    }

    private void onTakePhotoBack() {
        // Runs only when the camera returned RESULT_OK, so the path points to the captured file.
        Utils.notifyToScanMedia(this, takePhotoOutputPath);
        ImageItem imageItem = new ImageItem();
        imageItem.path = takePhotoOutputPath;
        // Clearing first leaves the store holding only this photo, at index 0.
        ImagePickStore.getInstance().clearSelectedImages();
        ImagePickStore.getInstance().addSelectedImageItem(0, imageItem, true);
        if (isCropImage) {
            onCrop();
        } else {
            // Without cropping, the single photo is delivered at once as a one-item list.
            setImagePathCallback(Arrays.asList(imageItem));
        }
    }

    private void onCrop() {
        Intent intent = new Intent(this, ImageCropActivity.class);
        startActivityForResult(intent, TYPE_CROP_IMAGE);
    }

    private void onCropBack(Intent data) {
        if (data == null) {
            return;
        }
        // If the extra is missing, getSerializableExtra returns null, and that null reaches
        // setImagePathCallback.
        ArrayList<ImageItem> imageList = (ArrayList<ImageItem>) data.getSerializableExtra("extra_result_items");
        setImagePathCallback(imageList);
    }

    private void onSelectAlbumBack(Intent data) {
        if (data == null) {
            return;
        }
        ArrayList<ImageItem> imageList = (ArrayList<ImageItem>) data.getSerializableExtra("extra_result_items");
        setImagePathCallback(imageList);
    }

    /**
     * A no-op hook. Subclasses receive the chosen images here from the camera, crop and album
     * paths alike.
     */
    protected void setImagePathCallback(List<ImageItem> imageItemList) {
    }

    private static final int TYPE_CROP_IMAGE = 32553;//剪裁
    private boolean isCropImage;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Calling super first still lets fragments and the framework see every result before
        // dispatch here.
        super.onActivityResult(requestCode, resultCode, data);
        // The album and crop branches run for any resultCode and stop only on null data. The
        // camera returns no data to check, so its branch tests RESULT_OK instead.
        switch (requestCode) {
            case TYPE_SELECT_ALBUM:
                onSelectAlbumBack(data);
                break;

            case TYPE_TAKE_PHOTO:
                if (resultCode == RESULT_OK) {
                    onTakePhotoBack();
                }
                break;

            case TYPE_CROP_IMAGE:
                onCropBack(data);
                break;

        }
    }

    /**
     * 避免Adapter刷新改变notifyItemChanged()时，recyclerView默认动画导致的闪烁问题
     */
    protected void setReclerViewAnimator(RecyclerView mRvList) {
        // Change animations are turned off, then the item and layout animators are removed, so
        // notifyItemChanged rebinds without a crossfade.
        if (mRvList != null) {
            ((SimpleItemAnimator) mRvList.getItemAnimator()).setSupportsChangeAnimations(false);
            ((SimpleItemAnimator) mRvList.getItemAnimator()).setChangeDuration(0);
            mRvList.setItemAnimator(null);
            mRvList.setLayoutAnimation(null);
        }
    }

    /**
     * True while finishing or after destruction; false before onCreate has set mActivity.
     */
    protected boolean checkIsDestroyed() {
        if (mActivity != null) {
            return mActivity.isFinishing() || mActivity.isDestroyed();
        }
        return false;
    }

}
