/*
 * Keeps one process-wide stack of Activity instances, where addActivity pushes to the top and the
 * other methods read or finish entries. Finishing a single activity, or all but one, goes through
 * finishActivity(Activity), which removes the entry before calling finish. The bulk loops
 * therefore walk a copy or stop right after the call. The stack is created on the first
 * addActivity, so before that the lookups return null or false and the finish methods do nothing.
 */
package com.tg.component.utils;

import android.app.Activity;
import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Stack;

public final class ActivityExitManager {
	/**
	 * Activity堆栈列表
	 */
	private Stack<Activity> mActivityStack;
	/**
	 * 程序运行实例
	 */
	private static volatile  ActivityExitManager instance;

	/**
	 * Double-checked locking: the volatile field lets other threads see a fully built instance,
	 * and the inner check stops two threads that both passed the outer check from each creating
	 * one.
	 */
	public static ActivityExitManager getInstance() {
		if (instance == null) {
			synchronized (ActivityExitManager.class) {
				if (instance == null) {
					instance = new ActivityExitManager();
				}
			}
		}
		return instance;
	}

	/**
	 * 添加Activity到列表中
	 */
	public void addActivity(Activity activity) {
		// Duplicates are allowed: adding the same activity twice keeps two entries.
		if (mActivityStack == null) {
			mActivityStack = new Stack<Activity>();
		}
		mActivityStack.add(activity);
	}

	/**
	 * 获取当前最后一个Activity
	 */
	public Activity currentActivity() {
		Activity activity = null;
		if (mActivityStack != null && !mActivityStack.isEmpty())
			activity = mActivityStack.lastElement();
		return activity;
	}

	/**
	 * 获取当前所有的activity
	 */
	public Stack<Activity> getAllActivity() {
		// Returns the live stack itself, which is null before the first addActivity.
		return mActivityStack;
	}

	/**
	 * 关闭除指定Activity以外的其他activity
	 */
	public void finishOtherActivity(Activity otherActivity) {
		if (mActivityStack != null) {
			// 遍历副本，finishActivity 会从堆栈中移除元素
			Iterator<Activity> it = new ArrayList<>(mActivityStack).iterator();
			while (it.hasNext()) {
				Activity activity = it.next();
				if (activity != null && activity != otherActivity) {
					finishActivity(activity);
				}
			}
		}
	}

	/**
	 * 关闭除指定类以外的其他activity
	 */
	public void finishOtherActivity(Class<?> otherActivity) {
		if (mActivityStack != null) {
			// 遍历副本，finishActivity 会从堆栈中移除元素
			Iterator<Activity> it = new ArrayList<>(mActivityStack).iterator();
			while (it.hasNext()) {
				Activity activity = it.next();
				// Compares exact classes, so subclasses of the given class are finished too.
				if (!activity.getClass().equals(otherActivity)) {
					finishActivity(activity);
				}
			}
		}
	}
	/**
	 * 删除当前最后一个Activity
	 */
	public void finishActivity() {
		if (mActivityStack != null && !mActivityStack.isEmpty()) {
			Activity activity = mActivityStack.lastElement();
			finishActivity(activity);
		}
	}

	/**
	 * 删除指定的Activity
	 */
	public void finishActivity(Activity activity) {
		if (activity != null) {
			if (mActivityStack != null) {
				// Stack.remove drops only the first matching entry; finish is called even when the
				// activity was never added.
				if (mActivityStack.contains(activity)) {
					mActivityStack.remove(activity);
				}
			}
			activity.finish();
		}
	}

	/**
	 * 删除指定的Activity
	 */
	public void finishActivity(Class<?> cls) {
		if (mActivityStack != null) {
			// This iterates the live stack, so the break right after finishActivity keeps the
			// iterator from advancing over a list that just changed; only the first match from the
			// bottom is finished.
			for (Activity activity : mActivityStack) {
				if (activity != null && activity.getClass().equals(cls)) {
					finishActivity(activity);
					break;
				}
			}
		}
	}


	/**
	 * 获取位于指定Activity之上的所有Activity（从栈顶开始）
	 */
	public List<Activity> getTopActivityByName(Class<?> cls) {
		List<Activity> list = null;
		if (mActivityStack != null) {
			list = new ArrayList<>();
			// Walks from the top down and returns the entries above the first match, without the
			// match. For example, with stack A, B, C (C on top) and cls A, the result is [C, B].
			// With no match it returns every non-null entry.
			for (int i = mActivityStack.size() - 1; i >= 0; i--) {
				Activity activity = mActivityStack.get(i);
				if (activity != null) {
					if(activity.getClass().equals(cls))return list;
					else list.add(activity);
				}
			}
		}
		return list;
	}

	public boolean isExistActivity(Class<?> cls){
		if (mActivityStack != null) {
			for (int i = mActivityStack.size() - 1; i >= 0; i--) {
				Activity activity = mActivityStack.get(i);
				if (activity != null && activity.getClass().equals(cls)) {
					return true;
				}
			}
		}
		return false;
	}
	/**
	 * 关闭所有Activity并清空列表
	 */
	public void finishAllActivity() {
		if (mActivityStack != null) {
			// Calls finish directly and clears once at the end; finishActivity would shrink the
			// stack during this index loop.
			int size = mActivityStack.size();
			for (int i = 0; i < size; i++) {
				if (mActivityStack.get(i) != null) {
					mActivityStack.get(i).finish();
				}
			}
			mActivityStack.clear();
		}
	}

	/**
	 * 退出应用程序
	 */
	public void exitApp() {
		try {
			finishAllActivity();
			System.exit(0);
			android.os.Process.killProcess(android.os.Process.myPid());
		} catch (Exception e) {
			Log.e("Exit exception", "  " + e.getMessage());
		}
	}


}
