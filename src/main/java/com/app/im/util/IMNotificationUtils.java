/*
 * Handles the app's new-message notifications. createNotificationChannel sets up a silent,
 * high-importance channel on Android 8+, and showNotification posts to that channel a notification
 * whose tap opens a conversation deep link. Default sound, vibration and lights are requested only
 * when a five-second throttle kept in static timestamps allows it. Notification ids are derived
 * from the target id, so cancelNotification removes the matching entry. Further helpers play the
 * default notification tone, vibrate, fetch a bitmap over HTTP and open the system notification
 * settings.
 */
package com.app.im.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Vibrator;
import android.provider.Settings;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.app.im.R;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Random;
import com.tg.component.utils.LogUtils;
import com.tg.baselib.utils.ParseUtil;
import com.tg.baselib.log.network.TResponse;
import com.tg.commonlibrary.util.CommonUtil;

/**
 * 通知工具类
 */
public class IMNotificationUtils {

    private static final String TAG = "IMNotificationUtils";

    /**
     * One player is shared by ring(); it is released and set to null when playback completes, so
     * the next ring() builds a fresh one.
     */
    private static MediaPlayer mPlayer;
    /**
     * Time of the last notification allowed to use the default alerts, read and updated only by
     * shouldRemind.
     */
    private static long mNotificationRemindTime = 0l;
    /**
     * A separate mark for shouldForegroundTime, so foreground reminders and notification reminders
     * keep separate windows.
     */
    private static long mForegroundRemindPreTime = 0l;
    private static final long REMIND_PERIOD = 5 * 1000;//提醒间隔时间

    private static final Random RANDOM = new Random();
    /**
     * createNotificationChannel only creates this channel when it is missing, so later edits to
     * its settings here do not reach devices where it already exists.
     */
    private static final String CHANNEL_ID = "1002";
    private static final CharSequence CHANNEL_NAME = "新消息通知";
    private static final String CHANNEL_DESCRIPTION = "收到新消息时使用的通知类型";

    //创建通知渠道
    public static void createNotificationChannel(Context context) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // NotificationChannel APIs exist only from API 26, so older devices skip all of this.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            //android8.0之下无效果
            notificationManager.deleteNotificationChannel("1001");
            final NotificationChannel notificationChannel = notificationManager.getNotificationChannel(CHANNEL_ID);
            LogUtils.i(TAG, "===是否有通知渠道：" + notificationChannel);
            // The channel is created only when absent, which leaves an existing channel and any
            // user changes to it untouched.
            if (notificationChannel == null) {
                int importance = NotificationManager.IMPORTANCE_HIGH;
                NotificationChannel channel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, importance);
                channel.setDescription(CHANNEL_DESCRIPTION);
                // The channel itself neither vibrates nor plays a sound, though its lights are on.
                channel.enableVibration(false);
                channel.setSound(null, null);
                channel.enableLights(true);
                notificationManager.createNotificationChannel(channel);
            }
        }
    }

    /**
     * 展示通知
     *
     * @param context    上下文
     * @param targetType 通知类型
     * @param targetId   通知ID
     * @param headUrl    头像链接
     * @param title      标题
     * @param content    内容
     */
    public static void showNotification(Context context, String targetType, String targetId, String headUrl, String title, String content) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder mBuilder;
        // From Android 8 the builder must name a channel, or the system will not show the
        // notification.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mBuilder = new NotificationCompat.Builder(context, CHANNEL_ID);
        } else {
            mBuilder = new NotificationCompat.Builder(context);
        }
        //设置通知优先级
        mBuilder.setPriority(NotificationCompat.PRIORITY_DEFAULT);
        mBuilder.setSmallIcon(R.drawable.ic_logo_new);

        // The timestamp comes from TResponse.currentTimeMillis, the same clock the reminder
        // throttles use.
        long currentTime = TResponse.currentTimeMillis();
        mBuilder.setWhen(currentTime);
        mBuilder.setAutoCancel(true);

        //是否提醒
        boolean remind = shouldRemind(true);
        // shouldRemind(true) has already moved the shared mark, so this call uses up the
        // five-second window even if the post fails later.
        if (remind) {
            //使用默认的声音、震动和灯光
            mBuilder.setDefaults(Notification.DEFAULT_ALL);
        }
        //设置通知标题
        mBuilder.setContentTitle(title);
        //设置通知栏的内容
        mBuilder.setTicker(content);
        //设置通知文本
        mBuilder.setContentText(content);
        //触发系统后执行的intent
        Intent intent = getIntent(context, targetType, targetId, title);
        PendingIntent pIntent;
        // Android 12 and later require an explicit mutability flag; older versions use
        // FLAG_ONE_SHOT, so the intent can fire only once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            pIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
        } else {
            pIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_ONE_SHOT);
        }
        mBuilder.setContentIntent(pIntent);
        Notification notification = mBuilder.build();
        // A stable per-target id means a new message for the same target replaces that target's
        // earlier notification instead of adding another.
        notificationManager.notify(formatNotifiId(targetId), notification);
    }

    //格式化消息ID
    private static int formatNotifiId(String targetId) {
        // Falls back to 1 for a null targetId or on any exception, so all such notifications share
        // id 1.
        int cutId = 1;
        try {
            if (targetId != null) {
                if (CommonUtil.isNumeric(targetId)) {
                    // Numeric ids of ten or more digits can exceed int range, so they are hashed,
                    // while shorter ones are parsed: "12345" becomes 12345, but "12345678901" uses
                    // its hashCode.
                    if (targetId.length() >= 10) {
                        cutId = targetId.hashCode();
                    } else {
                        cutId = ParseUtil.parseInt(targetId);
                    }
                } else {
                    // Non-numeric ids use String.hashCode; two ids can map to the same number and
                    // then replace each other's notification.
                    cutId = targetId.hashCode();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cutId;
    }

    /**
     * 关闭通知
     *
     * @param context  上下文
     * @param targetId 通知ID
     */
    public static void cancelNotification(Context context, String targetId) {
        if (context != null && targetId != null) {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Uses the same id mapping as showNotification, so it removes the notification posted
            // for this targetId.
            notificationManager.cancel(formatNotifiId(targetId));
        }
    }


    /**
     * 频繁弹出通知的提示频率，有的手机会弹出大量的通知框。
     * 该方法的频率设置为5秒，在5秒内，不重复提示。
     *
     * @param isNotification 是否为通知提示.
     */
    private static boolean shouldRemind(boolean isNotification) {
        // Only the notification case is throttled; a false argument always returns false.
        if (isNotification) {
            // Five-second window: if the last reminder was at 10000 ms, a call at 14000 returns
            // false, and one at 15000 returns true and moves the mark to 15000.
            if (TResponse.currentTimeMillis() - mNotificationRemindTime >= REMIND_PERIOD) {
                mNotificationRemindTime = TResponse.currentTimeMillis();
                return true;
            }
            return false;
        }
        return false;
    }

    /**
     * 是否应该在前台再次提醒通知
     */
    public static boolean shouldForegroundTime() {
        // Uses the same five-second rule on its own mark, and the first call returns true because
        // the mark starts at 0.
        if (TResponse.currentTimeMillis() - mForegroundRemindPreTime >= REMIND_PERIOD) {
            mForegroundRemindPreTime = TResponse.currentTimeMillis();
            return true;
        }
        return false;
    }

    /**
     * 播放系统默认通知铃声
     */
    public static void ring(Context context) {
        try {
            Context mContext = context.getApplicationContext();
            // The player is prepared once and reused until its completion handler releases it.
            if (mPlayer == null) {
                mPlayer = new MediaPlayer();
                Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                mPlayer.setAudioStreamType(AudioManager.STREAM_NOTIFICATION);
                mPlayer.setDataSource(mContext, uri);
                mPlayer.prepare();
            }
            AudioManager audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
            // Playback is skipped when the notification stream volume is zero, but the completion
            // listener is still attached to the existing player.
            if (audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION) != 0)
                mPlayer.start();
            mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // Releasing and clearing the field here makes the next ring() set up a new
                    // player.
                    mPlayer.release();
                    mPlayer = null;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void vibrate(Context context) {
        try {
            Vibrator vib = (Vibrator)context.getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);
            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .setUsage(AudioAttributes.USAGE_ALARM)
                    .build();
            // The pattern is in milliseconds: wait 100, vibrate 300, pause 200, vibrate 300, and a
            // repeat index of -1 plays it once.
            long[] vibrationPattern = {100, 300, 200, 300};
            vib.vibrate(vibrationPattern, -1, audioAttributes);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static Intent getIntent(Context context, String targetType, String targetId, String title) {
        Intent intent = new Intent();
        intent.setAction("actionConversation");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        //定义Uri 跳转到会话对话框
        Uri.Builder builder = Uri.parse("yyslchat" + "://" + context.getPackageName()).buildUpon();
        builder.appendPath("conversation");
        builder.appendQueryParameter("conversationType", targetType)
                .appendQueryParameter("targetId", targetId);
        intent.setData(builder.build());
        LogUtils.i("uri: ", builder.build().toString());
        return intent;
    }

    //获取网络图片
    public static Bitmap GetImageInputStream(String imageurl) {
        URL url = null;
        HttpURLConnection connection = null;
        InputStream is = null;
        Bitmap bitmap = null;
        try {
            // Only a 6 s connect timeout is set; any failure in the URL, the connection or the
            // decoding is caught and returns null.
            url = new URL(imageurl);
            connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(6000); //连接超时为6秒
            connection.setDoInput(true);
            connection.setUseCaches(false); //不缓存
            is = connection.getInputStream();
            bitmap = BitmapFactory.decodeStream(is);
            is.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Returns a value from 0 up to Integer.MAX_VALUE - 1 and is never negative.
     */
    public static int getRandomNum() {
        return RANDOM.nextInt(Integer.MAX_VALUE);
    }

    //判断手机是否对通知设置了权限开关
    public static boolean areNotificationsEnabled(Context context) {
        // Reflects the app-wide notification switch, not that of a single channel.
        NotificationManagerCompat manager = NotificationManagerCompat.from(context);

        //是否对通知设置了权限开关
        return manager.areNotificationsEnabled();
    }

    //判断手机某个渠道的通知是否被关闭
    public boolean areChannelsEnabled(Context context, String channelId) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationChannel channel = manager.getNotificationChannel(channelId);
        // A missing channel counts as enabled, and only IMPORTANCE_NONE counts as switched off.
        return channel == null || channel.getImportance() != NotificationManager.IMPORTANCE_NONE;
    }

    //直接到通知设置页面
    public static void gotoSetting(Context context) {
        Intent intent = new Intent();
        // Opens the app-level notification settings and also passes CHANNEL_ID as an extra.
        intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
        intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
        intent.putExtra(Settings.EXTRA_CHANNEL_ID, CHANNEL_ID);
        context.startActivity(intent);
    }

    //直接到通道设置页面
    public static void gotoChannelSetting(Context context) {
        // Opens the settings page of CHANNEL_ID itself rather than the app-wide page.
        Intent intent = new Intent(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS);
        intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
        intent.putExtra(Settings.EXTRA_CHANNEL_ID, CHANNEL_ID);
        context.startActivity(intent);
    }
}
