/*
 * Fragments get their view by inflating the id a subclass returns. Tasks, requests and bus events
 * all go through one RXHelper, which is made on first use. A progress dialog lives in an
 * ActivityUIHelper that the first showProgress creates. onDestroy clears the subscriptions and
 * then finishes that helper. Calls without an error consumer fall back to
 * defaultRetrofitErrorHandle, which closes the dialog and reports the failure on the host.
 */
package com.tg.component.base;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.tg.baselib.event.IBaseEvent;
import com.tg.baselib.log.network.TResponse;
import com.tg.component.R;
import com.tg.component.bean.RXHelper;
import com.tg.component.helper.ActivityUIHelper;
import com.tg.component.views.AppTitleBar;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Scheduler;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.Consumer;

/**
 * Base of the app's fragments, the twin of {@link BaseActivity}: it inflates
 * {@link #getLayoutResourceId()}, owns its Rx subscriptions (disposed on destroy) and its
 * progress dialog.
 */
public class BaseFragment extends Fragment implements OnBackStackListener, View.OnClickListener {

    /**
     * Takes the runtime subclass's name, because getClass() is resolved per instance.
     */
    protected String TAG = getClass().getSimpleName();
    /**
     * Set in onAttach only when the host is an AppCompatActivity, and not reset on detach.
     */
    @Nullable
    public AppCompatActivity mActivity;
    private RXHelper mSubscribeHelper;
    private ActivityUIHelper mActivityHelper;

    /**
     * The layout onCreateView inflates; 0 means the subclass makes its own view.
     */
    protected int getLayoutResourceId() {
        return 0;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof AppCompatActivity) {
            mActivity = (AppCompatActivity) context;
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        int layoutId = getLayoutResourceId();
        // A layout id of 0 yields a null view, unless a subclass overrides this method.
        return layoutId != 0 ? inflater.inflate(layoutId, container, false) : null;
    }

    public <T extends View> T findViewById(int id) {
        View view = getView();
        // Returns null while the fragment has no view, for example before onCreateView or after
        // the view is destroyed.
        return view != null ? view.findViewById(id) : null;
    }

    /**
     * The title bar of the hosting {@link TitleBarFragmentActivity}, else null.
     */
    public AppTitleBar getTitleBar() {
        if (getActivity() instanceof TitleBarFragmentActivity) {
            return ((TitleBarFragmentActivity) getActivity()).getTitleBar();
        }
        return null;
    }

    @Override
    public void onDestroy() {
        // Subscriptions are cleared before the dialog helper is finished. Dropping the helper
        // makes a later showProgress create a fresh one.
        unsubscribe();
        if (mActivityHelper != null) {
            mActivityHelper.finish();
            mActivityHelper = null;
        }
        super.onDestroy();
    }

    public void showWaitingProgress() {
        showProgress(getText(R.string.common_waiting));
    }

    /**
     * Cancelling the dialog disposes this fragment's subscriptions.
     */
    @UiThread
    public void showProgress(CharSequence msg) {
        showProgress(msg, dialog -> unsubscribe());
    }

    @UiThread
    public void showProgress(CharSequence msg, DialogInterface.OnCancelListener onCancelListener) {
        // Without a host there is nowhere to show the dialog, so the call does nothing.
        if (getActivity() == null) {
            return;
        }
        if (mActivityHelper == null) {
            mActivityHelper = new ActivityUIHelper(getActivity());
        }
        mActivityHelper.showProgress(msg, true, onCancelListener);
    }

    @UiThread
    public void dismissProgress() {
        if (mActivityHelper != null) mActivityHelper.dismissProgress();
    }

    protected RXHelper getSubscribeHelper() {
        // Created lazily; unsubscribe does not create one when none exists yet.
        if (mSubscribeHelper == null) {
            mSubscribeHelper = new RXHelper();
        }
        return mSubscribeHelper;
    }

    public <T> Disposable executeUITask(Observable<T> onBackground,
                                        Consumer<? super T> onUiThread, Consumer<Throwable> onError) {
        // A null onError falls back to defaultRetrofitErrorHandle. The helper also tracks the
        // returned Disposable, so onDestroy clears it.
        return getSubscribeHelper().executeUITask(onBackground, onUiThread,
                onError != null ? onError : this::defaultRetrofitErrorHandle);
    }

    public <T> Disposable executeBkgTask(Observable<T> onBackground,
                                         Consumer<? super T> onUiThread, Consumer<Throwable> onError) {
        return getSubscribeHelper().executeBkgTask(onBackground, onUiThread,
                onError != null ? onError : this::defaultRetrofitErrorHandle);
    }

    public <T> Disposable sendRequest(Observable<TResponse<T>> observable, Consumer<? super T> onNext) {
        return sendRequest(observable, onNext, null);
    }

    public <T> Disposable sendRequest(Observable<TResponse<T>> observable, Consumer<? super T> onNext, Consumer<Throwable> onError) {
        // A null onNext becomes a consumer that only dismisses the progress dialog, for requests
        // whose result is not needed.
        return getSubscribeHelper().execute(observable,
                onNext != null ? onNext : result -> dismissProgress(),
                onError != null ? onError : this::defaultRetrofitErrorHandle);
    }

    public <E extends IBaseEvent> Disposable subscribeEvent(Class<E> eventType, Consumer<? super E> onNext) {
        // Events arrive on the main thread unless the overload with a scheduler is used.
        return getSubscribeHelper().observeEvent(eventType, onNext, AndroidSchedulers.mainThread());
    }

    public <E extends IBaseEvent> Disposable subscribeEvent(Class<E> eventType, Consumer<? super E> onNext, Scheduler scheduler) {
        return getSubscribeHelper().observeEvent(eventType, onNext, scheduler);
    }

    protected void unsubscribeEvent(Disposable subscribe) {
        // CompositeDisposable.remove also disposes the subscription, so no more events arrive.
        getSubscribeHelper().unsubscribeEvent(subscribe);
    }

    protected void defaultRetrofitErrorHandle(Throwable err) {
        dismissProgress();
        ActivityUIHelper.showFailure(err, getActivity());
    }

    protected void unsubscribe() {
        if (mSubscribeHelper != null) {
            // The helper clears rather than disposes its composite, so subscriptions added
            // afterwards still work.
            mSubscribeHelper.unsubscribe();
        }
    }

    /**
     * The host's guide to the permission settings (see {@link BaseActivity#showPermissionGuideDialog}).
     */
    protected void showPermissionGuideDialog(int type) {
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).showPermissionGuideDialog(type);
        }
    }

    /**
     * Turns off the item animations, whose change animation makes updated rows flicker.
     */
    protected void setReclerViewAnimator(RecyclerView mRvList) {
        if (mRvList != null) {
            ((SimpleItemAnimator) mRvList.getItemAnimator()).setSupportsChangeAnimations(false);
            ((SimpleItemAnimator) mRvList.getItemAnimator()).setChangeDuration(0);
            // After the change animation is turned off, the animator is removed as well, so rows
            // get no item animation at all.
            mRvList.setItemAnimator(null);
            mRvList.setLayoutAnimation(null);
        }
    }

    /**
     * True once the host is finishing or gone, or this fragment left it.
     */
    protected boolean checkIsDestroyed() {
        // Without an AppCompatActivity host this returns false even when the fragment is not
        // added.
        if (mActivity != null) {
            return mActivity.isFinishing() || mActivity.isDestroyed() || !isAdded();
        }
        return false;
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * @return true when the fragment handled back itself
     */
    @Override
    public boolean onBackStack() {
        return false;
    }
}
