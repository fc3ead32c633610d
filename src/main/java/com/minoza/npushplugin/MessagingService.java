/*
 * Turns Firebase Cloud Messaging data messages into Android notifications. onMessageReceived first
 * calls SetContext, which reloads the stored log and wake-lock settings and resolves the sound
 * URIs. It then reads the title, body, image and sound from keys chosen by which marker key the
 * payload carries, downloads any image, and calls sendNotification_BigPicture or
 * sendNotification_BigText. Both senders share the channel setup, the getSoundUriByName lookup,
 * the wake lock and playRingtone. The text path also groups its notifications and may add an
 * inbox-style summary. The static sound URIs are set only by SetContext, so the static senders
 * expect it to have run first.
 */
package com.minoza.npushplugin;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioAttributes;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;
import android.text.Html;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class MessagingService extends FirebaseMessagingService {

    /**
     * ID of the high-importance channel that both senders post to on Android 8.0 and later;
     * playRingtone reads this same channel's sound to decide whether to play anything itself.
     */
    private static final String channelID = "channel";
    private static final String channelName = "Notification";
    /**
     * Separate channel used only by the group summary, created with low importance and with
     * vibration and lights off.
     */
    private static final String stackChannelID = "StackChannel";
    private static final String stackChannelName = "StackNotification";
    /**
     * Group key given to every text notification and to the summary; it is also the tag for their
     * notify calls, and sendStackNotificationIfNeeded counts group members by it.
     */
    private static final String GROUP_KEY_INGAME = "group_key_ingame";
    /**
     * Fixed ID of the summary notification, so each new summary replaces the previous one;
     * notifications with this ID are skipped when counting group members.
     */
    private static final int TYPE_STACK = -1000;
    /**
     * Set by SetDefaultSoundUri to the app's own raw defaultpush resource if it exists, otherwise
     * to MuteSoundUri; it becomes the channel sound when the channel is first created.
     */
    private static Uri DefaultSoundUri;
    /**
     * Resource URI under this library's package name, used as a marker meaning "no app sound" that
     * getSoundUriByName and playRingtone compare against.
     */
    private static final String MuteSoundUriPath = "android.resource://com.minoza.npushplugin/raw/defaultpush";
    private static Uri MuteSoundUri;

    /**
     * Assigned on every message by SetContext; onMessageReceived reads string resources through
     * it.
     */
    private Context CurrentContext = null;

    /**
     * Restores the log and wake-lock flags from stored preferences, falling back to the current
     * Util values when no stored value exists. It then resolves the sound URIs; with a null
     * context or an empty package name nothing is set.
     */
    private void SetContext(Context context){
        if(context != null){
            CurrentContext = context;

            if(!CurrentContext.getPackageName().isEmpty()){
                boolean TempLogEnable = Util.GetPrefsBoolean(CurrentContext, "IsEnablePushLog", Util.IsLogEnabled());
                boolean IsUseWakeLock = Util.GetPrefsBoolean(CurrentContext, "IsUseWakeLock", Util.IsUseWakeLock());
                Util.SetLogEnable(TempLogEnable, false);
                Util.SetUseWakeLock(IsUseWakeLock, false);

                // Must run before SetDefaultSoundUri, which copies this value as its fallback when
                // the app has no defaultpush resource.
                MuteSoundUri = Uri.parse(MuteSoundUriPath);
                SetDefaultSoundUri(context);
            }
            else{
                Util.LogD("Context.GetPackageName() Is Empty");
            }
        }
        else{
            Util.LogD("Context Is NULL");
        }
    }

    private void SetDefaultSoundUri(Context context){
        Util.LogD("Context.GetPackageName(): " + CurrentContext.getPackageName());

        int DefaultSoundResID = getResourceID(context, "defaultpush", "raw");
        if(DefaultSoundResID != 0){
            DefaultSoundUri = Uri.parse("android.resource://" + context.getPackageName() + "/" + DefaultSoundResID);
        }
        else{
            DefaultSoundUri = MuteSoundUri;
        }
        Util.LogD("DefaultSoundUri: " + DefaultSoundUri.toString());
    }

    /** Called when message is received.
     *
     * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Runs for every message, so preference changes made since the previous push take effect.
        SetContext(this);
        Util.LogD("[MessagingService] onMessageReceived: " + remoteMessage);
        // Every field below comes from the data map, so a message without data produces no
        // notification.
        if (remoteMessage.getData().isEmpty()) {
            Util.LogW("[MessagingService] onMessageReceived: Data is Empty");
            return;
        }

        // 콜백에 사용할 Json 변환한다.
        Set<String> keySet =  remoteMessage.getData().keySet();
        // Flat JSON copy of the data map with string values; only the pushEvent branch passes it
        // on as pushJson.
        JSONObject remoteMessageData = new JSONObject();
        for (String key : keySet){
            try {
                // json에 담기
                remoteMessageData.put(key, remoteMessage.getData().get(key));
            } catch (JSONException e) {
                Util.LogW("[MessagingService] remoteMessageData Convert To JsonString Error" + e.getMessage());
            }
        }
        String jsonString = remoteMessageData.toString();

        Util.LogD("from: " + remoteMessage.getFrom());

        if (remoteMessage.getData().size() > 0) {
            Util.LogD("========== RemoteMessage Data Begin ==========");
            for (String key : keySet) {
                Util.LogD(key + ": " + remoteMessage.getData().get(key));
            }
            Util.LogD("========== RemoteMessage Data End ==========");
        }

        // NOTE: notificationID is only generated after Android 6.0.
        int notificationID = 1;
        // Below Android 6.0 every push uses ID 1 and replaces the one before it. From 6.0 on, the
        // cast keeps only the low 32 bits of the millisecond clock, so the ID wraps around and can
        // be negative.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // NOTE: If multiple notifications are created with the same ID, new notifications overwrite the old one.
            // To avoid this, I create an ID based on the current time in milliseconds, so pushes in the same second differ.
            notificationID = ((int)System.currentTimeMillis());
        }
        // The branch is chosen by marker key: "pushEvent" takes precedence over "zinny", and any
        // other payload goes to the generic branch.
        boolean isMinoZa = remoteMessage.getData().containsKey("pushEvent");
        boolean isKakao = remoteMessage.getData().containsKey("zinny");
        String title = "";
        try{
            // The default title is the app's push_name string resource; if the lookup throws, a
            // fixed label is used instead.
            title = Util.GetString(CurrentContext, "push_name");
        }
        catch (Exception e){
            Util.LogW("[MessagingService] appName Exception: " + e.getMessage());
            title = "GAMESTUDIO";
        }
        String body = "";
        String img = "";
        String soundName = "default";
        // 알림 클릭 시 전달할 푸시 json 데이터 (pushEvent 타입만 전달)
        String pushJson = "";
        // When true, the senders post nothing while this app is in the foreground.
        boolean IsShowForeground = false;

        // 뱃지 여부 체크
        if(remoteMessage.getData().containsKey("badge")){
            // Has an effect only in the pushEvent branch, since the other two branches set the
            // flag to true anyway.
            IsShowForeground = true;
        }
        // pushEvent 푸시 타입
        if(isMinoZa){
            Util.LogD("PushType: GAMESTUDIO");
            // The pushEvent branch keeps the resource title, takes the body from "msg", and keeps
            // the whole data map so a tap on the notification can hand it to the app.
            if(remoteMessage.getData().containsKey("msg")){
                body = remoteMessage.getData().get("msg");
            }
            if(remoteMessage.getData().containsKey("img")){
                img = remoteMessage.getData().get("img");
            }
            if(remoteMessage.getData().containsKey("sound")){
                soundName = remoteMessage.getData().get("sound");
            }
            pushJson = jsonString;
        }
        // 카카오톡 푸시 타입
        else if(isKakao){
            Util.LogD("PushType: KAKAO");
            // This branch reads its own key names and leaves pushJson empty, so a tap opens the
            // app without push data.
            if(remoteMessage.getData().containsKey("contentTitle")){
                title = remoteMessage.getData().get("contentTitle");
            }
            if(remoteMessage.getData().containsKey("contentText")){
                body = remoteMessage.getData().get("contentText");
            }
            if(remoteMessage.getData().containsKey("bigImageUrl")){
                img = remoteMessage.getData().get("bigImageUrl");
            }
            if(remoteMessage.getData().containsKey("sound")){
                soundName = remoteMessage.getData().get("sound");
            }
            IsShowForeground = true;
        }
        // 그외 업체 푸시 타입
        else{
            Util.LogD("PushType: JOYPLE");
            if(remoteMessage.getData().containsKey("title")){
                title = remoteMessage.getData().get("title");
            }
            // "body" is used in preference to "msg" when both are present.
            if(remoteMessage.getData().containsKey("body")){
                body = remoteMessage.getData().get("body");
            }
            else if(remoteMessage.getData().containsKey("msg")){
                body = remoteMessage.getData().get("msg");
            }
            if(remoteMessage.getData().containsKey("img")){
                img = remoteMessage.getData().get("img");
            }
            if(remoteMessage.getData().containsKey("sound")){
                soundName = remoteMessage.getData().get("sound");
            }
            IsShowForeground = true;
        }

        // An empty body suppresses the notification for every payload type.
        if (!body.isEmpty()) {
            // Android에서 별도로 Bitmap을 다운로드 하도록 한다.
            Bitmap largeImage = null;
            boolean bigPicture = false;
            if(!img.isEmpty()){
                try{
                    // 이미지 파일 다운로드하여 largeImage Bitmap으로 변환한다.
                    URL url = new URL(img);
                    // The download blocks inside this callback; try-with-resources closes the
                    // stream even when decoding throws.
                    try (InputStream stream = url.openConnection().getInputStream()) {
                        largeImage = BitmapFactory.decodeStream(stream);
                    }
                    // decodeStream returns null for data it cannot decode, and that case falls
                    // back to the text layout.
                    bigPicture = largeImage != null;
                } catch (Exception ignored) {
                    Util.LogW("[UnityFCMMessagingService] Image Load Failed: " + img);
                }
            }

            if (bigPicture) {
                sendNotification_BigPicture(CurrentContext, title, body, largeImage, notificationID, soundName, IsShowForeground, pushJson);
            }
            else{
                sendNotification_BigText(CurrentContext, title, body, notificationID, soundName, IsShowForeground, pushJson);
            }
        }
        else{
            Util.LogW("[MessagingService] onMessageReceived: Message is Empty");
        }
    }

    /**
     * Called when a new FCM registration token is generated.
     */
    @Override
    public void onNewToken(String token) {
        // The token is only logged; nothing here stores it.
        Util.LogD("[MessagingService] onNewToken: " + token);
    }

    /**
     * WakeLock을 잡고 PushWakeLock.timeout(ms) 후 해제
     */
    public static void playWakeLock(Context context)
    {
        // Reads the flag that SetContext restored from preferences for this process.
        boolean IsUseWakeLock_Local = Util.IsUseWakeLock();
        Util.LogD("[NPushPlugin]MessagingService:playWakeLock -> IsUseWakeLock: " + (IsUseWakeLock_Local ? "True" : "False"));
        if(IsUseWakeLock_Local)
        {
            // Each call creates its own Timer, whose task releases the lock PushWakeLock.timeout
            // milliseconds later.
            PushWakeLock.acquireCpuWakeLock(context);
            final long timeout = PushWakeLock.timeout;

            // The timer's thread ends once it has released the lock.
            final Timer timer = new Timer();
            TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    PushWakeLock.releaseCpuLock();
                    timer.cancel();
                }
            };
            timer.schedule(task, timeout);
        }
    }

    public static int getResourceID(Context context, String filename, String filetype){
        // Returns 0 for a null context or a missing resource, and callers treat 0 as "absent".
        if(context == null) return 0;
        return context.getResources().getIdentifier(filename, filetype, context.getPackageName());
    }

    public static int getSmallIconID(Context context){
        return getResourceID(context, "ic_noti", "drawable");
    }

    public static int getBigIconID(Context context){
        return getResourceID(context, "ic_noti_large", "drawable");
    }

    /**
     * Resolution order: a raw resource of the given name if it exists; for "default", the app's
     * defaultpush sound unless that resolved to the mute marker; otherwise the system default
     * notification sound. For example, "coin" with no raw/coin resource gives the system default.
     */
    public static Uri getSoundUriByName(Context context, String soundName){
        if(!soundName.equals("default")){
            int resourceID = getResourceID(context, soundName, "raw");
            Util.LogD("getSoundUriByName: " + soundName + "(" + resourceID + ")");
            if(resourceID != 0){
                return Uri.parse("android.resource://" + context.getPackageName() + "/" + resourceID);
            }
        }
        else if(!DefaultSoundUri.equals(MuteSoundUri)){
            return DefaultSoundUri;
        }
        return Settings.System.DEFAULT_NOTIFICATION_URI;
    }

    /**
     * Returns true only when a process with foreground importance lists this app's package; a null
     * service or an empty process list counts as background.
     */
    public static Boolean isAppForeground(Context context){
        ActivityManager activityManager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
        if(activityManager == null){
            Util.LogW("[isAppForeground] ActivityManager is null");
            return false;
        }
        List<ActivityManager.RunningAppProcessInfo> processInfoList = activityManager.getRunningAppProcesses();
        if (processInfoList != null && processInfoList.size() > 0)
        {
            for(ActivityManager.RunningAppProcessInfo process : processInfoList)
            {
                if(process == null)continue;
                if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND)
                {
                    for(String d : process.pkgList){
                        if(d.isEmpty())continue;
                        if (d.equals(context.getPackageName()))
                        {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    // NOTE: escapes special characters in text for HTML
    public static String TextToHTML(String TextData){
        // Stays null when an exception is caught, for example when the input is null.
        String ReturnString = null;
        try{
            StringBuffer out = new StringBuffer("");
            int length = TextData.length();

            // Only <, > and & are escaped, so "a<b & c" becomes "a&lt;b &amp; c"; quotes and line
            // breaks pass through unchanged.
            for (int i = 0; i < length; i++){
                char c = TextData.charAt(i);
                switch (c){
                    case '<':
                        out.append("&lt;");
                        break;
                    case '>':
                        out.append("&gt;");
                        break;
                    case '&':
                        out.append("&amp;");
                        break;
                    case '"':
                    case '\n':
                    case '\r':
                    default:
                        out.append(c);
                        break;
                }
            }
            ReturnString = out.toString();
        }
        catch (Exception e){
            Util.LogW("TextToHTML Exception: " + e.getMessage());
        }

        return ReturnString;
    }

    /**
     * Posts an expandable text notification. The body may carry a summary after "∥". For pushEvent
     * payloads the title comes from the nickname in the nested pushEvent JSON, or else from a
     * bracketed prefix in the body. Afterwards it plays the sound when the channel is silent and
     * may post a group summary.
     */
    public static void sendNotification_BigText(Context context, String title, String body, int notificationID, String soundName, boolean IsShowForeground, String jsonString) {
        Util.LogD("sendNotification_BigText");

        // Check if App is in the Foreground
        if(IsShowForeground && isAppForeground(context)){
            return;
        }

        // The Activity opened when the Notification is clicked.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if(intent == null){
            Util.LogW("[sendNotification_BigText] Intent is Null");
            return;
        }
        // A clock-based request code keeps the PendingIntents of separate pushes apart;
        // sendStackNotificationIfNeeded instead always uses code 0.
        int requestID = (int) System.currentTimeMillis();

        // 푸시 json데이터를 유니티로 전달하기 위해서 intent에 pushJson 태그로 데이터를 전달
        intent.putExtra("pushJson", jsonString);
        //  FLAG_ACTIVITY_CLEAR_TOP : 백 스택 삭제
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // On Android 12 and later a PendingIntent must declare its mutability, so FLAG_MUTABLE is
        // included.
        PendingIntent contentIntent = PendingIntent.getActivity(context, requestID, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);

        // Fetch the Android Notification Manager
        NotificationManager notifManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if(notifManager == null){
            Util.LogW("[sendNotification_BigText] NotificationManager is Null");
            return;
        }

        // The wake lock is taken only after the early returns, so a push that produces no
        // notification does not hold the CPU.
        playWakeLock(context);

        Uri soundUri = getSoundUriByName(context, soundName);
        Util.LogD("SoundURI: " + soundUri.toString());

        // Channel Setup & Builder
        NotificationCompat.Builder notifBuilder;

        // Check if the Android Build is Oreo or higher.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Create the Channel
            NotificationChannel notificationChannel = notifManager.getNotificationChannel(channelID);

            // If the Channel does not exist, define a new one.
            if (notificationChannel == null) {
                // These settings apply only when the channel is first created, because Android
                // ignores later changes to an existing channel's sound and importance. The channel
                // therefore keeps whatever DefaultSoundUri was at that moment.
                notificationChannel = new NotificationChannel(channelID, channelName, NotificationManager.IMPORTANCE_HIGH);
                notificationChannel.enableLights(true);
                notificationChannel.enableVibration(true);
                notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
                AudioAttributes audioAttributes = new AudioAttributes.Builder()
                        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                        .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                        .build();
                // Per-push sound names never reach the channel. On Android 8.0 and later a custom
                // sound is heard only through playRingtone, and only when this value is the mute
                // marker.
                notificationChannel.setSound(DefaultSoundUri, audioAttributes);

                notifManager.createNotificationChannel(notificationChannel);
            }

            // Create the Notification Builder
            notifBuilder = new NotificationCompat.Builder(context, notificationChannel.getId());

        } else {
            // Create the Notification Builder without a Channel
            notifBuilder = new NotificationCompat.Builder(context, channelID);
            // Before Android 8.0, priority, vibration, lights and the per-push sound are set on
            // the notification itself.
            notifBuilder.setPriority(NotificationCompat.PRIORITY_MAX);
            notifBuilder.setDefaults(NotificationCompat.DEFAULT_VIBRATE | NotificationCompat.DEFAULT_LIGHTS);
            notifBuilder.setSound(soundUri);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                notifBuilder.setCategory(NotificationCompat.CATEGORY_MESSAGE);
                notifBuilder.setVisibility(Notification.VISIBILITY_PUBLIC);
            }
        }

        // A body in the form "text∥summary" splits into the shown text and the summary line. For
        // example, "Hello∥Event" gives "Hello" and "Event"; any parts after the second are
        // ignored, and "Hello∥" gives an empty summary.
        int textStartIndex = body.indexOf("∥");
        // Filled below from the given title, the pushEvent nickname or the bracketed prefix.
        String NoticeTitle = "";

        String detailText = "";
        String bigText = "";

        // Without the separator the summary starts empty and later falls back to title.
        if(textStartIndex <= -1) {
            detailText = TextToHTML(body);
            bigText = "";
        }
        else{
            // Limit -1 keeps trailing empty parts, so "Hello∥" still splits into two elements and
            // texts[1] exists.
            String[] texts = body.split("∥", -1);
            detailText = TextToHTML(texts[0]);
            bigText = TextToHTML(texts[1]);
        }

        Util.LogD("original Text = " + body);
        Util.LogD("Push Text = " + detailText);
        Util.LogD("Summary Text = " + bigText);

        // json 데이터가 없을 경우 타이틀로
        if (jsonString.isEmpty()) {
            // Only pushEvent payloads pass a non-empty jsonString, so the other types always use
            // the given title.
            NoticeTitle = title;
        } else {
            // String의 jsonString convert Json
            try {
                Util.LogD("[sendNotification_BigText] jsonString: " + jsonString);
                JSONObject sJson = new JSONObject(jsonString);
                // The pushEvent value must itself be JSON text, such as {"nickname":"Tom"}.
                // getString throws when either key is missing, and the catch then leaves
                // NoticeTitle empty for the bracket fallback.
                String pushEventStr = sJson.getString("pushEvent"); // pushEvent 를 빼오기
                // pushEventStr을 Json으로 convert
                if (!pushEventStr.isEmpty()) {
                    Util.LogD("[sendNotification_BigText] pushEvent String: " + pushEventStr);
                    JSONObject pushEventJson = new JSONObject(pushEventStr);
                    NoticeTitle = pushEventJson.getString("nickname"); // nickname 을 빼오기
                } else {
                    Util.LogW("[sendNotification_BigText] pushEventStr is empty");
                }
            } catch (JSONException e) {
                Util.LogW("[sendNotification_BigText] jsonString Convert To JsonString Error" + e.getMessage());
            }

            // Fallback: a nickname in brackets is cut out of the raw body. For "[Tom] hi", the
            // title is "Tom" and the text "hi", skipping one character after ']' (for "[Tom]" the
            // text is empty). This replaces the escaped text from the ∥ split.
            if (NoticeTitle.isEmpty()){
                // Uses the first "[" and the last "]". So "[A] x [B]" gives the title "A] x [B"
                // and an empty text.
                int nicknameIndex = body.indexOf("[");
                int nicknameLastIndex = body.lastIndexOf("]");
                if (nicknameIndex >= 0 && nicknameLastIndex > nicknameIndex){
                    NoticeTitle = body.substring(nicknameIndex + 1, nicknameLastIndex);
                    // Math.min keeps the start index within range when "]" is the last character.
                    detailText = body.substring(Math.min(nicknameLastIndex + 2, body.length()));
                    Util.LogD("nicknameIndex(" + nicknameIndex + "," + nicknameLastIndex + ")");
                    Util.LogD("nickname = " + NoticeTitle);
                    Util.LogD("fix Text = " + detailText);
                } else {
                    // Without a usable bracket pair, the resource title or payload title is used.
                    NoticeTitle = title;
                }
            }
            Util.LogD("[sendNotification_BigText] nickName: " + NoticeTitle);
        }

        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
        // The title and text are wrapped in font tags and parsed as HTML, which is why the text
        // parts were escaped with TextToHTML first.
        bigTextStyle.setBigContentTitle(Html.fromHtml("<font color='#6B2E03'>" + NoticeTitle + "</font>"));
        // Without a "∥" part the summary line shows the title; a body of just "Hello" gets title
        // as its summary.
        if(bigText.isEmpty()){
            bigText = title;
        }
        bigTextStyle.bigText(Html.fromHtml("<font color='#4C654C'>" + detailText + "</font>"));
        bigTextStyle.setSummaryText(bigText);

        // The icons are drawables named ic_noti and ic_noti_large. decodeResource gives null when
        // the large icon is missing, and the large icon is then left unset.
        int smallIconID = getSmallIconID(context);
        int largeIconID = getBigIconID(context);
        notifBuilder.setSmallIcon(smallIconID); // 알림 아이콘
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), largeIconID);
        if(bitmap != null){
            notifBuilder.setLargeIcon(bitmap); // default, 알림 아이콘(펼쳤을때)
        }
        notifBuilder.setStyle(bigTextStyle);
        notifBuilder.setTicker(title);
        notifBuilder.setContentTitle(Html.fromHtml("<font color='#6B2E03'>" + NoticeTitle + "</font>")); //알림 설정
        notifBuilder.setContentText(Html.fromHtml("<font color='#4C654C'>" + detailText + "</font>")); //알림 설명
        notifBuilder.setContentIntent(contentIntent);
        notifBuilder.setAutoCancel(true);
        // The group key is what lets sendStackNotificationIfNeeded find this notification among
        // the active ones.
        notifBuilder.setGroup(GROUP_KEY_INGAME);

        // Display Notification
        notifManager.notify(GROUP_KEY_INGAME, notificationID, notifBuilder.build());

        // The ringtone plays only when the channel sound is the mute marker; see playRingtone.
        playRingtone(context, soundUri);
        // Runs after notify, so the notification just posted is already counted among the active
        // group members.
        sendStackNotificationIfNeeded(context, title, body, jsonString);
    }

    /**
     * Posts a notification showing the downloaded bitmap. Unlike the text path, it keeps the plain
     * title, shows only the part of the body before "∥", sets no group and posts without a tag.
     * Because it has no group, sendStackNotificationIfNeeded never counts it.
     */
    public static void sendNotification_BigPicture(Context context, String title, String body, Bitmap img, int notificationID, String soundName, boolean IsShowForeground, String jsonString) {
        Util.LogD("sendNotification_BigPicture");

        // Check if App is in the Foreground
        if(IsShowForeground && isAppForeground(context)){
            return;
        }

        // The Activity opened when the Notification is clicked.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if(intent == null){
            Util.LogW("[sendNotification_BigPicture] Intent is Null");
            return;
        }
        // 푸시 json데이터를 유니티로 전달하기 위해서 intent에 pushJson 태그로 데이터를 전달
        intent.putExtra("pushJson", jsonString);
        // Each call gets its own request code, as in sendNotification_BigText, so FLAG_UPDATE_CURRENT
        // does not overwrite the pushJson extra of earlier picture notifications.
        PendingIntent contentIntent = PendingIntent.getActivity(context, (int) System.currentTimeMillis(), intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);

        // Fetch the Android Notification Manager
        NotificationManager notifManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if(notifManager == null){
            Util.LogW("[sendNotification_BigPicture] NotificationManager is Null");
            return;
        }

        playWakeLock(context);

        Uri soundUri = getSoundUriByName(context, soundName);
        Util.LogD("SoundURI: " + soundUri.toString());

        // Channel Setup & Builder
        NotificationCompat.Builder notifBuilder;

        // Check if the Android Build is Oreo or higher.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Create the Channel
            NotificationChannel notificationChannel = notifManager.getNotificationChannel(channelID);

            // If the Channel does not exist, define a new one.
            if (notificationChannel == null) {
                notificationChannel = new NotificationChannel(channelID, channelName, NotificationManager.IMPORTANCE_HIGH);
                notificationChannel.enableLights(true);
                notificationChannel.enableVibration(true);
                notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
                AudioAttributes audioAttributes = new AudioAttributes.Builder()
                        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                        .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                        .build();
                notificationChannel.setSound(DefaultSoundUri, audioAttributes);

                notifManager.createNotificationChannel(notificationChannel);
            }

            // Create the Notification Builder
            notifBuilder = new NotificationCompat.Builder(context, notificationChannel.getId());

        } else {
            // Create the Notification Builder without a Channel
            notifBuilder = new NotificationCompat.Builder(context, channelID);
            notifBuilder.setPriority(NotificationCompat.PRIORITY_MAX);
            notifBuilder.setDefaults(NotificationCompat.DEFAULT_VIBRATE | NotificationCompat.DEFAULT_LIGHTS);
            notifBuilder.setSound(soundUri);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                notifBuilder.setCategory(NotificationCompat.CATEGORY_MESSAGE);
                notifBuilder.setVisibility(Notification.VISIBILITY_PUBLIC);
            }
        }

        int smallIconID = getSmallIconID(context);
        int largeIconID = getBigIconID(context);
        notifBuilder.setSmallIcon(smallIconID); //알림 아이콘
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), largeIconID);
        if(bitmap != null){
            notifBuilder.setLargeIcon(bitmap); //default, 알림 아이콘(펼쳤을때)
        }
        notifBuilder.setTicker(title);
        // These plain values are replaced by the HTML versions set further down.
        notifBuilder.setContentTitle(title); //알림 설정
        notifBuilder.setContentText(body); //알림 설명
        notifBuilder.setAutoCancel(true);

        NotificationCompat.BigPictureStyle bigStyle = new NotificationCompat.BigPictureStyle();

        bigStyle.setBigContentTitle(Html.fromHtml("<font color='#6B2E03'>" + title + "</font>"));

        // Only texts[0] is used, so any summary after "∥" is dropped for picture notifications.
        String[] texts = body.split("∥", -1);
        String detailText = TextToHTML(texts[0]);
        bigStyle.setSummaryText(Html.fromHtml("<font color='#4C654C'>" + detailText + "</font>"));

        // This bitmap appears only when the notification is expanded.
        bigStyle.bigPicture(img); // 알림을 확장했을때 표시되는 이미지
        notifBuilder.setStyle(bigStyle);

        notifBuilder.setContentIntent(contentIntent);
        notifBuilder.setContentTitle(Html.fromHtml("<font color='#6B2E03'>" + title + "</font>"));
        notifBuilder.setContentText(Html.fromHtml("<font color='#4C654C'>" + detailText + "</font>"));

        // Display Notification
        notifManager.notify(notificationID, notifBuilder.build());

        playRingtone(context, soundUri);
    }

    /**
     * Posts an inbox-style summary when at least two notifications of GROUP_KEY_INGAME are
     * showing, with one line of expanded text for each. It is posted again under the fixed
     * TYPE_STACK ID, so it replaces the earlier summary instead of adding a second one.
     */
    private static void sendStackNotificationIfNeeded(Context context, String title, String body, String jsonString){
        Util.LogD("sendStackNotificationIfNeeded");

        // getActiveNotifications needs Android 6.0, so older devices never get a summary.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }

        NotificationManager notifManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if(notifManager == null){
            Util.LogW("[sendStackNotificationIfNeeded] NotificationManager is Null");
            return;
        }

        ArrayList<StatusBarNotification> activeNotifs = new ArrayList<>();
        for (StatusBarNotification notification : notifManager.getActiveNotifications()) {
            if (notification == null || notification.getNotification() == null || notification.getNotification().getGroup() == null) {
                continue;
            }

            // 스택 알림의 중복을 방지하기 위함
            if (!GROUP_KEY_INGAME.equals(notification.getNotification().getGroup()) || notification.getId() == TYPE_STACK) {
                continue;
            }

            activeNotifs.add(notification);
        }
        // A single member needs no summary, such as the first push after all the others were
        // dismissed.
        if (activeNotifs.size() <= 1) return;

        // Channel Setup & Builder
        NotificationCompat.Builder summaryNotification;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = notifManager.getNotificationChannel(stackChannelID);
            if (notificationChannel == null) {
                // With low importance, the summary does not alert a second time alongside the
                // notification that triggered it.
                notificationChannel = new NotificationChannel(stackChannelID, stackChannelName, NotificationManager.IMPORTANCE_LOW);

                notificationChannel.enableVibration(false);
                notificationChannel.enableLights(false);
                notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);

                notifManager.createNotificationChannel(notificationChannel);
            }
            summaryNotification = new NotificationCompat.Builder(context.getApplicationContext(), notificationChannel.getId());

        } else {
            summaryNotification = new NotificationCompat.Builder(context, stackChannelID);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                summaryNotification.setCategory(NotificationCompat.CATEGORY_MESSAGE);
                summaryNotification.setVisibility(Notification.VISIBILITY_PUBLIC);
            }
            summaryNotification.setPriority(NotificationCompat.PRIORITY_LOW);
            summaryNotification.setDefaults(NotificationCompat.DEFAULT_LIGHTS);
        }

        // The title is the current push's title, and the count covers members only: three active
        // members give "3 new messages".
        summaryNotification.setContentTitle(title).setContentText(activeNotifs.size() + " new messages");
        NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
        for (StatusBarNotification notification : activeNotifs) {
            if (notification == null || notification.getNotification() == null || notification.getNotification().extras == null) {
                continue;
            }

            // "android.bigText" is the extra in which BigTextStyle stores its text, so only
            // text-style members contribute lines.
            if (notification.getNotification().extras.get("android.bigText") != null) {
                String msg = notification.getNotification().extras.get("android.bigText").toString();
                if (msg != null) {
                    inboxStyle.addLine(msg);
                }
            }
        }
        inboxStyle.setSummaryText(activeNotifs.size() + " new messages");

        summaryNotification.setStyle(inboxStyle);
        // Marks this as the group's summary, which lets the system collapse the members under it.
        summaryNotification.setGroup(GROUP_KEY_INGAME).setGroupSummary(true);
        summaryNotification.setSmallIcon(getSmallIconID(context));
        summaryNotification.setAutoCancel(true);

        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if(intent == null){
            Util.LogW("[sendStackNotificationIfNeeded] intent is null");
            return;
        }
        // 푸시 json data를 유니티로 전달하기 위해서 intent에 pushJson 태그로 데이터를 전달
        intent.putExtra("pushJson", jsonString);
        // Request code 0 with FLAG_UPDATE_CURRENT makes every summary share one PendingIntent,
        // which carries the pushJson of the latest push.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
        summaryNotification.setContentIntent(contentIntent);

        // The same tag and fixed ID replace any earlier summary.
        notifManager.notify(GROUP_KEY_INGAME, TYPE_STACK, summaryNotification.build());
    }

    /**
     * Only on Android 8.0 and later, and only when the app's channel was created with the mute
     * marker as its sound, plays soundUri directly. Otherwise the channel plays its own sound.
     * Below 8.0, setSound on the builder already covers it, so nothing is done here.
     */
    private static void playRingtone(Context context, Uri soundUri) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if(context == null) {
                Util.LogW("[playRingtone] Context is Null");
                return;
            }
            NotificationManager notifManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if(notifManager == null) {
                Util.LogW("[playRingtone] NotificationManager is Null");
                return;
            }
            // With notifications blocked for the app, no sound is played either.
            if(!notifManager.areNotificationsEnabled()) {
                Util.LogW("[playRingtone] notifManager.areNotificationsEnabled() is False");
                return;
            }
            NotificationChannel channel = notifManager.getNotificationChannel(channelID);
            if(channel == null)
            {
                Util.LogW("[playRingtone] NotificationChannel is Null");
                return;
            }
            Uri channelUri = channel.getSound();
            if(channelUri == null)
            {
                Util.LogW("[playRingtone] NotificationChannel Sound is Null");
                return;
            }
            // NotificationChannel이 무음일때만(MuteSoundUri) 직접 재생, 그외는 자동재생
            if(channelUri.equals(MuteSoundUri) == false){
                Util.LogW("[playRingtone] NotificationChannel Sound is not MuteSoundUri : channel_sound " + channelUri.toString());
                return;
            }

            try {
                // getRingtone can return null for an unusable URI, and that case is skipped.
                Ringtone notificationSound = RingtoneManager.getRingtone(context, soundUri);
                if (notificationSound != null) {
                    if (notificationSound.isPlaying() == true) {
                        notificationSound.stop();
                    }
                    notificationSound.play();
                }
            }
            catch (Exception e){
                Util.LogW("[playRingtone] RingtoneManager Error" + e.getMessage());
            }
        }
    }
}
