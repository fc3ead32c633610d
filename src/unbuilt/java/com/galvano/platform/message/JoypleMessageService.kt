package com.galvano.platform.message

import android.app.Activity
import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Layout
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.AlignmentSpan
import android.widget.Toast
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailabilityLight
import com.google.android.gms.tasks.Task
import com.google.firebase.FirebaseApp
import com.google.firebase.messaging.FirebaseMessaging
import com.galvano.platform.account.api.Profile
import com.galvano.platform.common.JoypleGameInfoManager
import com.galvano.platform.common.core.IJoypleResultCallback
import com.galvano.platform.common.core.JoypleResult
import com.galvano.platform.common.core.JoypleSharedPreferenceManager
import com.galvano.platform.common.internal.net.JoypleHttpCall
import com.galvano.platform.common.internal.net.JoypleHttpRequest
import com.galvano.platform.common.internal.net.ServerResponseHandler
import com.galvano.platform.common.internal.net.http.HttpMethod
import com.galvano.platform.common.internal.net.http.HttpRequestType
import com.galvano.platform.common.log.JoypleLogger
import com.galvano.platform.common.utils.ApplicationUtils
import com.galvano.platform.common.utils.DeviceUtilsManager
import com.galvano.platform.common.utils.JoypleUtil
import com.galvano.platform.common.utils.ObjectUtils
import com.galvano.platform.message.internal.JoypleNotificationHandler
import com.galvano.platform.message.internal.RegistrationResultReceiver
import com.galvano.platform.message.local.JoypleLocalPushReceiver
import com.galvano.platform.message.model.AdPushInfo
import com.galvano.platform.message.model.JoyplePushMessage
import com.galvano.platform.message.model.PushStatus
import com.galvano.platform.message.model.RegistrationID
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.Locale
import org.json.JSONObject

class JoypleMessageService : RegistrationResultReceiver.IRegistrationReceiver {
    private var mReceiver: RegistrationResultReceiver? = null
    private var mbPushAvailable = false
    private var mbReceiverRegistered = false

    /**
     * FCM registration token, filled once the token request completes.
     */
    private var mRegistrationId = ""

    /**
     * Registers the result receiver once and starts the FCM token request.
     *
     * @param activity Activity
     */
    fun initialize(activity: Activity) {
        if (mbReceiverRegistered) return
        // The receiver gets a main-looper handler, so results posted through it run on the main
        // thread.
        mReceiver = RegistrationResultReceiver(Handler(Looper.getMainLooper()))
        mReceiver?.setReceiver(this)
        mbReceiverRegistered = true
        startFCMService(activity)
    }

    /**
     * Stores the resource names of the small and large notification icons.
     *
     * @param context Context
     * @param smallIcon small icon resource name
     * @param largeIcon large icon resource name
     */
    fun setNotificationIconStyle(
        context: Context,
        smallIcon: String?,
        largeIcon: String?
    ) {
        JoypleSharedPreferenceManager.setNotificationIconName(context, smallIcon, largeIcon)
    }

    /**
     * Registers the current FCM token for the given user key on the push server.
     *
     * @param activity Activity
     * @param userKey UserKey
     * @param callback IJoypleResultCallback
     */
    fun requestRegisterPushToken(activity: Activity, userKey: String?, callback: IJoypleResultCallback<Void>?) {
        mbPushAvailable = true

        // An empty token means FCM has not delivered one yet or is unavailable. The call fails
        // with -500 instead of sending an empty token.
        if (!TextUtils.isEmpty(mRegistrationId)) {
            requestRegisterPushToken(activity, userKey, mRegistrationId, callback)
        } else {
            JoypleLogger.d(TAG + "%s", "FCM RegId is NULL!")
            callback?.onResult(JoypleResult.GetFailResult(-500, "FCM RegId is NULL!"))
            mbPushAvailable = false
        }
    }

    /**
     * Registers the given push token for the given user key on the push server.
     *
     * @param activity Activity
     * @param userKey UserKey
     * @param pushToken FCM Registration ID
     * @param callback IJoypleResultCallback
     */
    fun requestRegisterPushToken(
        activity: Activity,
        userKey: String?,
        pushToken: String?,
        callback: IJoypleResultCallback<Void>?
    ) {
        // Unlike the overload above, this one does no empty check on pushToken and sends it as
        // given.
        val request = JoypleHttpRequest.Builder(JoypleMessageAPI.GALVANO_PUSH_SETTING_API)
            .method(HttpMethod.POST)
            .addParameter("userkey", userKey)
            .addParameter("game_code", JoypleGameInfoManager.GetInstance().gameCode)
            .addParameter("market", JoypleGameInfoManager.GetInstance().getMarket().getMarketCode(false))
            .addParameter("token", pushToken)
            .addParameter("mcc", DeviceUtilsManager.getMcc(activity))
            .addParameter("lan", JoypleGameInfoManager.GetInstance().getJoypleLanguage())
            .build()
        val processor = ServerResponseHandler(
            TAG + "RequestRegisterPushToken"
        ) { result ->
            if (!result.isSuccess) {
                callback?.onResult(JoypleResult.GetFailResult(result))
            } else {
                callback?.onResult(JoypleResult.GetSuccessResult())
            }
        }
        JoypleHttpCall.call(request, processor)
    }

    /**
     * Updates the push status of the logged-in user on the server.
     *
     * @param pushStatus PushStatus
     * @param callback IJoypleResultCallback
     */
    fun updatePushStatus(pushStatus: PushStatus, callback: IJoypleResultCallback<Void>?) {
        // This overload reads the logged-in user key. When no user is logged in it fails with -540
        // without any request.
        val userKey = Profile.getLoginUserKey()
        if (!TextUtils.isEmpty(userKey)) {
            updatePushStatus(userKey, pushStatus, callback)
        } else {
            JoypleLogger.d(TAG + "UserKey is null")
            callback?.onResult(JoypleResult.GetFailResult(-540, "UserKey is null!!!"))
        }
    }

    /**
     * Updates the push status of the given user on the server.
     *
     * @param userKey UserKey
     * @param pushStatus PushStatus
     * @param callback IJoypleResultCallback
     */
    fun updatePushStatus(userKey: String?, pushStatus: PushStatus, callback: IJoypleResultCallback<Void>?) {
        val request = JoypleHttpRequest.Builder(JoypleMessageAPI.GALVANO_PUSH_UPDATED_STATUS_API)
            .method(HttpMethod.POST)
            .addParameter("userkey", userKey)
            .addParameter("game_code", JoypleGameInfoManager.GetInstance().gameCode)
            .addParameter("status", pushStatus.getValue())
            .build()
        val processor = ServerResponseHandler(
            TAG + "UpdatePushStatus"
        ) { result ->
            if (!result.isSuccess) {
                callback?.onResult(JoypleResult.GetFailResult(result))
            } else {
                callback?.onResult(JoypleResult.GetSuccessResult())
            }
        }
        JoypleHttpCall.call(request, processor)
    }

    /**
     * Sends status 1 for the given user key on logout.
     *
     * @param userKey UserKey
     * @param callback IJoypleResultCallback
     */
    fun updatePushStatusWithLogout(userKey: String?, callback: IJoypleResultCallback<Void>?) {
        val request = JoypleHttpRequest.Builder(JoypleMessageAPI.GALVANO_PUSH_UPDATED_STATUS_API)
            .method(HttpMethod.POST)
            .addParameter("userkey", userKey)
            .addParameter("game_code", JoypleGameInfoManager.GetInstance().gameCode)
            .addParameter("status", 1)
            .build()
        val processor = ServerResponseHandler(
            TAG + "UpdatePushStatusWithLogout"
        ) { result ->
            if (!result.isSuccess) {
                callback?.onResult(JoypleResult.GetFailResult(result))
            } else {
                callback?.onResult(JoypleResult.GetSuccessResult())
            }
        }
        JoypleHttpCall.call(request, processor)
    }

    /**
     * Updates the advertising push consent and then the general push status.
     *
     * @param isShowToast whether a toast is shown (Korea only)
     * @param pushStatus ON/OFF
     * @param callback AdPushInfo
     */
    fun updateAdPushStatus(activity: Activity, isShowToast: Boolean, pushStatus: PushStatus, callback: IJoypleResultCallback<AdPushInfo?>?) {
        // Without a logged-in user this fails with -540 before any request is made.
        val userKey = Profile.getLoginUserKey()
        if (TextUtils.isEmpty(userKey)) {
            JoypleLogger.d(TAG + "UserKey is null")
            callback?.onResult(JoypleResult.GetFailResult(-540, "UserKey is null!!!"))
            return
        }

        // Unlike the other status calls, this one sends no userkey or game_code and uses the
        // AUTHORIZATION request type. The userKey check above only decides whether the call is
        // made at all.
        val request = JoypleHttpRequest.Builder(JoypleMessageAPI.GALVANO_AD_PUSH_UPDATED_STATUS_API)
            .method(HttpMethod.POST)
            .requestType(HttpRequestType.AUTHORIZATION)
            .addParameter(
                "status",
                if (pushStatus == PushStatus.PUSH_ON) "on" else "off"
            )
            .addParameter("time_type", "ad")
            .addParameter("location_type", "in_game_action")
            .build()
        val processor = ServerResponseHandler(
            TAG + "requestSendMessage"
        ) { result ->
            if (!result.isSuccess) {
                callback?.onResult(JoypleResult.GetFailResult(result))
            } else {
                // The cast throws ClassCastException if the content is non-null but not a
                // JSONObject.
                val info = result.content as JSONObject?
                // The response body may be missing.
                val resultData: AdPushInfo? = if (info != null) AdPushInfo(info) else null
                // The toast has to be shown on the UI thread.
                if (isShowToast && JoypleGameInfoManager.GetInstance().isKorea && resultData != null) {
                    activity.runOnUiThread {
                        val builder = StringBuilder()
                        if (pushStatus == PushStatus.PUSH_ON) {
                            builder.append("\uad11\uace0\uc131 \uc815\ubcf4 \uc54c\ub9bc\uc5d0 \ub300\ud574 \uc218\uc2e0 \ub3d9\uc758\ud558\uc168\uc2b5\ub2c8\ub2e4.\n(")
                        } else {
                            builder.append("\uad11\uace0\uc131 \uc815\ubcf4 \uc54c\ub9bc\uc5d0 \ub300\ud574 \uc218\uc2e0 \uac70\ubd80\ud558\uc168\uc2b5\ub2c8\ub2e4.\n(")
                        }
                        // changedTime is in seconds, and timeStampToDate multiplies it by 1000.
                        builder.append(timeStampToDate(resultData.changedTime))
                        builder.append(")")
                        val alignmentStr = SpannableString(builder.toString())
                        // The center alignment covers both lines of the message, the consent text
                        // and the date line.
                        alignmentStr.setSpan(
                            AlignmentSpan.Standard(Layout.Alignment.ALIGN_CENTER),
                            0,
                            builder.length - 1,
                            Spannable.SPAN_INCLUSIVE_INCLUSIVE
                        )
                        val toast = Toast.makeText(activity, alignmentStr, Toast.LENGTH_SHORT)
                        toast.show()
                    }
                }

                // Once the ad consent succeeds, the general push status is set to the same value.
                // Its result is ignored, and the caller's callback below fires without waiting for
                // it.
                updatePushStatus(pushStatus, IJoypleResultCallback {})

                // resultData is null when the body was missing, and the call still reports
                // success.
                callback?.onResult(JoypleResult.GetSuccessResult(resultData))
            }
        }
        JoypleHttpCall.call(request, processor)
    }

    /**
     * This is a periodic report that always sends "on" with location_type "regularly". It has no
     * callback, the result is discarded, and it does nothing when no user is logged in.
     */
    fun updateAdPushStatusByRegularly() {
        val userKey = Profile.getLoginUserKey()
        if (TextUtils.isEmpty(userKey)) {
            JoypleLogger.d(TAG + "UserKey is null")
            return
        }

        val request = JoypleHttpRequest.Builder(JoypleMessageAPI.GALVANO_AD_PUSH_UPDATED_STATUS_API)
            .method(HttpMethod.POST)
            .requestType(HttpRequestType.AUTHORIZATION)
            .addParameter(
                "status", "on"
            )
            .addParameter("time_type", "ad")
            .addParameter("location_type", "regularly")
            .build()
        val processor = ServerResponseHandler(
            TAG + "requestSendMessage"
        ) { result: JoypleResult -> }
        JoypleHttpCall.call(request, processor)
    }

    /**
     * Requests the push status of the logged-in user from the server.
     *
     * @param callback IJoypleResultCallback
     */
    fun requestPushStatus(callback: IJoypleResultCallback<PushStatus?>?) {
        var userKey = ""
        userKey = Profile.getLoginUserKey()
        if (!TextUtils.isEmpty(userKey)) {
            requestPushStatus(userKey, callback)
        } else {
            JoypleLogger.d(TAG + "UserKey is null")
            if (callback != null) callback!!.onResult(
                JoypleResult.GetFailResult(
                    -540,
                    "UserKey is null!!!"
                )
            )
        }
    }

    /**
     * Requests the push status of the given user from the server.
     *
     * @param userKey UserKey
     * @param callback IJoypleResultCallback
     */
    fun requestPushStatus(userKey: String?, callback: IJoypleResultCallback<PushStatus?>?) {
        val request = JoypleHttpRequest.Builder(JoypleMessageAPI.GALVANO_PUSH_STATUS_API)
            .method(HttpMethod.GET)
            .addParameter("userkey", userKey)
            .addParameter("game_code", JoypleGameInfoManager.GetInstance().gameCode)
            .build()
        val processor = ServerResponseHandler(
            TAG + "requestPushStatus"
        ) { result ->
            if (!result.isSuccess) {
                callback?.onResult(JoypleResult.GetFailResult(result))
            } else {
                val info = result.content as JSONObject?
                var userStatus: Int? = null
                // optInt returns 0 when "status" is absent, and 0 maps to PUSH_ON below.
                if (info != null) userStatus = info.optInt("status")
                // Only status 2 means off; everything else counts as on.
                var status = PushStatus.PUSH_ON
                if (userStatus != null && userStatus == 2) status = PushStatus.PUSH_OFF
                callback?.onResult(JoypleResult.GetSuccessResult(status))
            }
        }
        JoypleHttpCall.call(request, processor)
    }

    /**
     * Sends a push message to a single user through the server.
     *
     * @param userKey target userKey
     * @param title title
     * @param message body
     * @param callback IJoypleResultCallback
     */
    fun requestSendMessage(
        userKey: String?, title: String?, message: String?,
        callback: IJoypleResultCallback<Void>?
    ) {
        // A single user key is sent under the "userkey_list" parameter.
        val request = JoypleHttpRequest.Builder(JoypleMessageAPI.GALVANO_PUSH_EACH_SEND_API)
            .method(HttpMethod.POST)
            .addParameter("userkey_list", userKey)
            .addParameter("game_code", JoypleGameInfoManager.GetInstance().gameCode)
            .addParameter("title", title)
            .addParameter("body", message)
            .build()
        val processor = ServerResponseHandler(
            TAG + "requestSendMessage"
        ) { result ->
            if (!result.isSuccess) {
                callback?.onResult(JoypleResult.GetFailResult(result))
            } else {
                callback?.onResult(JoypleResult.GetSuccessResult())
            }
        }
        JoypleHttpCall.call(request, processor)
    }

    /**
     * Shows a local notification now, or schedules it with the alarm manager after a delay.
     *
     * @param context Context
     * @param eventID event ID of the local push
     * @param alwaysIsShown display type flag
     * @param delaySeconds delay in seconds
     * @param title title
     * @param content body
     */
    fun sendLocalPush(
        context: Context,
        eventID: Int,
        alwaysIsShown: Boolean,
        delaySeconds: Long,
        title: String?,
        content: String?
    ) {
        val extras = Bundle()
        val type: Int
        // display type: 1 when always shown, otherwise 2
        type = if (alwaysIsShown) {
            1
        } else {
            2
        }
        extras.putInt(JoyplePushMessage.DISPLAY_TYPE_TAG, type)
        extras.putString(JoyplePushMessage.TITLE_TAG, title)
        extras.putString(JoyplePushMessage.MESSAGE_TAG, content)
        extras.putInt("local_push_event_id", eventID)
        // A delay of zero or less shows the notification at once through the handler. No alarm is
        // set and no event ID is stored, so cancelLocalPush and cancelAllLocalPush cannot affect
        // it.
        if (delaySeconds <= 0) {
            val receiveMessage = JoyplePushMessage(context, extras)
            JoypleNotificationHandler.GetInstance().onReceive(context, receiveMessage)
        } else {
            val intent = Intent("com.galvano.platform.push.LOCAL_PUSH_RECEIVE")
            intent.setClass(context, JoypleLocalPushReceiver::class.java)
            intent.putExtras(extras)
            // The eventID is the request code and FLAG_UPDATE_CURRENT is set, so scheduling the
            // same eventID again reuses one PendingIntent with the new extras. The new setExact
            // then replaces the earlier alarm instead of adding a second one.
            val pendingIntent = Build.VERSION.SDK_INT.let {
                if(it >= Build.VERSION_CODES.M) {
                    PendingIntent.getBroadcast(context, eventID, intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
                } else {
                    PendingIntent.getBroadcast(context, eventID, intent, PendingIntent.FLAG_UPDATE_CURRENT)
                }
            }
            val alarmManager =
                context.getSystemService(Context.ALARM_SERVICE) as AlarmManager?

            try {
                // The trigger time is wall-clock milliseconds: a delay of 90 seconds gives now +
                // 90,000 ms. On recent Android versions setExact can throw when exact alarms are
                // not permitted. That is only printed, and the event ID below is still stored.
                alarmManager?.setExact(
                    AlarmManager.RTC_WAKEUP,
                    System.currentTimeMillis() + delaySeconds * 1000,
                    pendingIntent
                )
            } catch (e : Exception) {
                e.printStackTrace()
            }

            // Remember the event ID so the scheduled push can be cancelled later.
            JoypleSharedPreferenceManager.addLocalPushEventID(context, eventID)
        }
    }

    /**
     * Cancels the scheduled local push with the given event ID.
     *
     * @param context Context
     * @param eventId event ID of the local push
     */
    fun cancelLocalPush(context: Context, eventId: Int) {
        // The alarm is found by Intent.filterEquals plus the request code, so the same action,
        // component and eventId must match the scheduling call. Extras are not compared, so this
        // intent without extras still cancels the scheduled one.
        val intent = Intent("com.galvano.platform.push.LOCAL_PUSH_RECEIVE")
        intent.setClass(context, JoypleLocalPushReceiver::class.java)
        val pendingIntent = if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            PendingIntent.getBroadcast(context, eventId, intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
        else
            PendingIntent.getBroadcast(context, eventId, intent, PendingIntent.FLAG_UPDATE_CURRENT)
        val alarmManager =
            context.getSystemService(Context.ALARM_SERVICE) as AlarmManager?
        alarmManager?.cancel(pendingIntent)
        // The ID is removed from storage even if no alarm was pending for it.
        JoypleSharedPreferenceManager.removeLocalPushEventID(context, eventId)
    }

    /**
     * Cancels all stored local pushes.
     *
     * @param context Context
     */
    fun cancelAllLocalPush(context: Context) {
        // Each cancelLocalPush call also removes its ID from the stored list.
        val eventIDList = JoypleSharedPreferenceManager.getLocalPushEventIDs(context)
        for (eventID in eventIDList) {
            cancelLocalPush(context, eventID)
        }
    }

    /**
     * @return the FCM registration ID, or null if none was received
     */
    val registrationID: RegistrationID?
        get() = if (ObjectUtils.isEmpty(mRegistrationId)) {
            null
        } else RegistrationID(RegistrationID.TYPE.FCM, mRegistrationId)

    /**
     * @return RegistrationResultReceiver
     */
    val receiver: RegistrationResultReceiver?
        get() = mReceiver

    /**
     * Removes the stored push info from the shared preferences.
     */
    fun pushInfoClear(context: Context) {
        // Removing the entry makes isDuplicatePushInfo return false until savePushInfo runs again.
        // Failures are swallowed.
        try {
            val pref = JoypleSharedPreferenceManager.getCommonPreferences(context)
            val e = pref.edit()
            e.remove(PUSH_INFO)
            e.apply()
        } catch (e: Exception) {
        }
    }

    /**
     * Both this callback and the token listener write mRegistrationId, and whichever runs last
     * wins.
     */
    override fun onReceiveResult(resultCode: Int, resultData: Bundle) {
        // Results are ignored until initialize has created the receiver.
        if (mReceiver == null) return
        when (resultCode) {
            Activity.RESULT_OK -> {
                JoypleLogger.d(TAG + "Registration is RESULT_OK")
                // A missing registration_id keeps the earlier token. Result code 1 and
                // RESULT_CANCELED are only logged.
                val registrationID = resultData.getString(PROPERTY_REG_ID)
                if (registrationID != null) {
                    mRegistrationId = registrationID
                }
            }
            Activity.RESULT_CANCELED -> JoypleLogger.d(TAG + "Registration from FCM RESULT_CANCELED.")
            1 -> JoypleLogger.d(TAG + "Registration from FCM was null or empty.")
        }
    }

    private fun startFCMService(context: Context) {
        // The flag is reset so a later initialize call can retry. mReceiver has already been
        // created by then and is replaced on that retry.
        if (!isFCMAvailableServices(context)) {
            JoypleLogger.d(TAG + "FCM service is not available!")
            mbReceiverRegistered = false
            return
        }
        try {
            // Initialize Firebase only if no "[DEFAULT]" app exists yet.
            var hasDefaultApp = false
            // "[DEFAULT]" is FirebaseApp's default app name. An app already created elsewhere is
            // reused, and initializeApp runs only when none exists.
            val apps = FirebaseApp.getApps(context)
            if (apps.isNotEmpty()) {
                for (fApp in apps) {
                    if (fApp.name == "[DEFAULT]") {
                        hasDefaultApp = true
                    }
                }
            }
            if (!hasDefaultApp) {
                FirebaseApp.initializeApp(context)
            }
            // The token arrives asynchronously. Until this listener runs, mRegistrationId stays
            // empty and requestRegisterPushToken fails with -500. A failed task or an empty token
            // leaves the previous value in place.
            FirebaseMessaging.getInstance().token.addOnCompleteListener { task: Task<String?> ->
                if (!task.isSuccessful) {
                    JoypleLogger.d(TAG + task.exception)
                    return@addOnCompleteListener
                }
                val refreshedToken = task.result
                if (!ObjectUtils.isEmpty(refreshedToken)) {
                    mRegistrationId = refreshedToken!!
                    JoypleLogger.d("FCM Token : $refreshedToken")
                }
            }
        } catch (e: Exception) {
            JoypleLogger.d(TAG + "FirebaseApp init failed!!!")
            e.printStackTrace()
        }
    }

    /**
     * Checks Google Play services, the FCM receive permission and the messaging service declaration.
     * Throws if more than one messaging service is declared and one of them is a "push.fcm" service.
     */
    private fun isFCMAvailableServices(context: Context): Boolean {
        // The checks run in order, and the first one that fails returns false. Library presence
        // comes first, then Play services, the c2dm RECEIVE permission, and the messaging service
        // declaration.
        if (!ApplicationUtils.existsGoogleLib() || !ApplicationUtils.existsFCMLib()) {
            return false
        }
        val apiAvailability = GoogleApiAvailabilityLight.getInstance()
        val resultCode = apiAvailability.isGooglePlayServicesAvailable(context)
        if (resultCode != ConnectionResult.SUCCESS) {
            return false
        }

        val packageManager = context.packageManager
        val fcmPermissionList: MutableList<String> = ArrayList()
        fcmPermissionList.add("com.google.android.c2dm.permission.RECEIVE")
        val checkPermission = DeviceUtilsManager.isValidPermissions(context, fcmPermissionList)
        JoypleLogger.d("${TAG}CheckPermissionsResult : $checkPermission")
        if (!checkPermission) {
            return false
        }
        val intent = Intent("com.google.firebase.MESSAGING_EVENT")
        // The package-name category limits the query to this app's own messaging services.
        intent.addCategory(context.packageName)
        val resolveInfoList = packageManager.queryIntentServices(intent, 0)
        if (resolveInfoList.isEmpty()) {
            JoypleLogger.d("${TAG}FCM Intent Service not set. : $intent")
            return false
        } else {
            if (resolveInfoList.size > 1) {
                JoypleLogger.d("${TAG}Multiple FCM Intent Service is set.!!!!!!!!")
                for (info in resolveInfoList) {
                    val serviceName = info.serviceInfo.name
                    if (serviceName.contains("push.fcm")) {
                        val errorMessage =
                            "JoypleSDK does not allow " + info.serviceInfo.name + ".  Delete that value from AndroidManifest.xml"
                        JoypleLogger.d(TAG + errorMessage)
                        // This throw happens before the try block in startFCMService, so it
                        // propagates out of initialize to its caller. A single declared service is
                        // accepted whatever its name.
                        throw RuntimeException(errorMessage)
                    }
                }
            }
        }
        return true
    }

    /**
     * Formats a Unix timestamp in seconds as a Korean date.
     */
    private fun timeStampToDate(timeStamp: Long): String {
        // The date is formatted with Locale.KOREA in the device's default time zone.
        val dateFormat: DateFormat = SimpleDateFormat("yyyy\ub144 MM\uc6d4 dd\uc77c", Locale.KOREA)
        // Seconds are converted to milliseconds, for example 1,700,000,000 becomes
        // 1,700,000,000,000.
        val timeStampMillis = timeStamp * 1000
        return dateFormat.format(Date(timeStampMillis))
    }

    /**
     * Checks whether the stored push info matches the given user key and token.
     *
     * @param context       Context
     * @param userkey       String
     * @param pushToken     String
     * @return true if both values match the stored ones
     */
    private fun isDuplicatePushInfo(context: Context, userkey: String?, pushToken: String): Boolean {
        // No stored info, or stored JSON that fails to parse, counts as not duplicate. optString
        // yields "" for a missing key, so a null userkey never matches a stored entry.
        try {
            val pref = JoypleSharedPreferenceManager.getCommonPreferences(context)
            val jsonInfo = pref.getString(PUSH_INFO, "")
            if (TextUtils.isEmpty(jsonInfo)) {
                return false
            }
            val json = JSONObject(jsonInfo)
            val cacheUserKey = json.optString("userkey")
            val cachePushToken = json.optString("push_token")
            if (TextUtils.equals(userkey, cacheUserKey) && TextUtils.equals(
                    pushToken,
                    cachePushToken
                )
            ) {
                return true
            }
        } catch (e: Exception) {
        }
        return false
    }

    /**
     * Stores the user key and push token as JSON in the shared preferences.
     *
     * @param context       Context
     * @param userkey       String
     * @param pushToken     String
     */
    private fun savePushInfo(context: Context, userkey: String?, pushToken: String?) {
        try {
            val pref = JoypleSharedPreferenceManager.getCommonPreferences(context)
            val json = JSONObject()
            // org.json drops a key whose value is null, so a null userkey or token is stored
            // without its key. It is read back as an empty string by optString.
            json.put("userkey", userkey)
            json.put("push_token", pushToken)
            val e = pref.edit()
            e.putString(PUSH_INFO, json.toString())
            e.apply()
        } catch (e: Exception) {
        }
    }

    /**
     * The holder object makes the single instance lazy, created on the first GetInstance call. JVM
     * class initialization makes that creation thread-safe.
     */
    private object MessageImplHolder {
        val INSTANCE = JoypleMessageService()
    }

    companion object {
        private val TAG = JoypleUtil.GetClassTagName(JoypleMessageService::class.java)
        private const val PUSH_INFO = "push_info"

        /**
         * This is the bundle key that onReceiveResult reads the token from.
         */
        const val PROPERTY_REG_ID = "registration_id"

        const val PROPERTY_SERVICE_TAG = "service_tag"

        /**
         * @return the singleton instance
         */
        @JvmStatic
        fun GetInstance(): JoypleMessageService {
            return MessageImplHolder.INSTANCE
        }
    }
}
