/*
 * Gathers device, network and locale facts into one process-wide instance and turns them into a
 * single "key=value; " string. initialize(Context) must run first: it fills the instance fields
 * from the static lookups (Android ID, IP address, language, SIM codes, carrier, country) and
 * marks the device type as PC when the Play Games service reports one. Until then the getters
 * return empty strings. getEntireDeviceInfo reads those fields, URL-encodes most values, adds a
 * rooting flag from a file scan and the market from the game info manager. The static permission
 * helpers stand apart and use only the Context they are given.
 */
package com.galvano.platform.common.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.galvano.platform.common.JoypleGameInfoManager;
import com.galvano.platform.common.core.Market;
import com.galvano.platform.common.log.JoypleLogger;
import com.galvano.platform.playgame.JoypleGooglePlayGameService;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

public class DeviceUtilsManager {
    /**
     * Prefix for every log line written by this class.
     */
    private static final String TAG = JoypleUtil.GetClassTagName(DeviceUtilsManager.class);

    /**
     * Read once from Build when the class loads, so the values are fixed for the life of the
     * process.
     */
    public static final int    ANDROID_API_LEVEL   = Build.VERSION.SDK_INT;
    public static final String ANDROID_SDK_VERSION = Build.VERSION.RELEASE;
    public static final String DEVICE_MODEL        = Build.MODEL;
    public static final String OS_TYPE             = "Android";

    private static final String MDN_KEY          = "addr_mdn";
    private static final String FRIENDS_NAME_KEY = "addr_name";
    private static final String LOCAL_SAVE_JDID_KEY = "local_save_jdid_check";
    /**
     * Sentinel value that isDeviceId rejects outright.
     */
    private static final String EMPTY_DEVICE_ID  = "-1";
    private static final String EMPTY_PHONE_NUMBER  = "-1";

    /**
     * isDeviceId rejects these exact values, along with any id no longer than
     * BAD_DEVICE_ID_LENGTH, so a one-character id fails.
     */
    private static final String BAD_DEVICE_ID_PATTERN = "000000000000000";
    private static final String BAD_ANDROID_ID_PATTERN = "9774d56d682e549c";
    private static final int    BAD_DEVICE_ID_LENGTH  = 1;

    /**
     * Appended after every field in getEntireDeviceInfo except the final package-name.
     */
    private static final String DEVICE_VALUE_MID_FIX = "; ";

    /**
     * Written into the rooting= field as a plain integer.
     */
    private static final int NOT_ROOTED          = 0;
    private static final int ROOTED              = 1;

    /**
     * isRooted returns true as soon as any of these paths exists as a regular file; a directory at
     * a listed path does not count.
     */
    static final String[] ROOTING_PATHS = {
            // @formatter:off
            "/sbin/su"
            , "/system/bin/su"
            , "/system/xbin/su"
            , "/data/local/xbin/su"
            , "/data/local/bin/su"
            , "/data/local/su"
            , "/system/sd/xbin/su"
            , "/system/bin/failsafe/su"
            , "/system/app/SuperUser.apk"
            , "/data/data/com.noshufou.android.su"
            // @formatter:on
    };

    /**
     * Sent as the mdn field; while empty it yields "mdn=; ".
     */
    private String phoneNumber    = "";
    /**
     * initialize fills deviceId and joypleDeviceId from the same Android ID lookup, so both hold
     * the same value or both are "".
     */
    private String deviceId   = "";    // device unique id
    private String joypleDeviceId = "";    // joyple unique id
    private String vendor         = "";    // service provider name. ex) SKT
    private String locale         = "";
    private String deviceLanguage = "";    // device language
    private String mcc            = "";
    private String mnc            = "";
    private String ipAddress      = "";    // device IP address

    /**
     * Starts as "1"; initialize switches it to "2" and never sets it back, even if initialize runs
     * again.
     */
    private String platformDeviceType = "1";    // 1: Mobile, 2: PC

    private String packageName   = "";

    /**
     * When non-empty, replaces the SIM-derived mcc in getEntireDeviceInfo; set through setTestMcc.
     */
    private String testMcc = "";


    //===========================================================================================
    //  SingleTon
    //===========================================================================================

    private static final class DeviceUtilsManagerHolder {
        /**
         * The JVM initializes the holder class on the first GetInstance call, so the instance is
         * created lazily and exactly once, with thread safety from class initialization.
         */
        public static final DeviceUtilsManager instance = new DeviceUtilsManager();
    }

    public static DeviceUtilsManager GetInstance() {
        return DeviceUtilsManagerHolder.instance;
    }



    /**
     * 모듈 init
     */
    public void initialize(Context context) {
        // Each call repeats the lookup; an Android ID that fails isDeviceId is stored as "" in
        // both fields.
        this.deviceId = DeviceUtilsManager.getJoypleDeviceId(context);
        this.joypleDeviceId  = DeviceUtilsManager.getJoypleDeviceId(context);
        // Holds "N/A" when no usable address was found.
        this.ipAddress   = DeviceUtilsManager.getIpAddress();
        this.deviceLanguage = DeviceUtilsManager.getDeviceLanguage(context);
        this.mcc         = DeviceUtilsManager.getMcc(context);
        this.mnc         = DeviceUtilsManager.getMnc(context);

        this.vendor      = DeviceUtilsManager.getVendor(context);
        this.locale      = DeviceUtilsManager.getLocale(context);

        // Appended unencoded as the last field of getEntireDeviceInfo.
        this.packageName = context.getPackageName();

        JoypleLogger.i(TAG + "%s", "has been initialized.");

        // Checked only after the other fields are filled; a device reported as PC sends
        // platform-device-type=2.
        if (JoypleGooglePlayGameService.GetInstance().isGooglePC(context)) {
            this.platformDeviceType = "2";
        }
    }

    //===========================================================================================
    //  조이플 디바이스 아이디 획득(안드로이드 아이디로 생성)
    //===========================================================================================

    public static String getJoypleDeviceId(Context context) {
        // Returns "" rather than null whenever the Android ID is missing or rejected by
        // isDeviceId, for example null, "-1" or a single character.
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return GetInstance().isDeviceId(androidId) ? androidId : "";
    }

    //===========================================================================================
    //  통신사 정보(SKT, KT, LGT)
    //===========================================================================================

    public static String getVendor(Context context) {
        TelephonyManager telephonyManager;
        try {
            // A failure to obtain the service is rethrown unchecked, carrying only the original
            // message.
            telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        }
        catch (Exception e) {
            throw new RuntimeException(e.getMessage());
        }

        // Network-registered operator name; it can be empty when no network is registered.
        return telephonyManager.getNetworkOperatorName();
    }

    //===========================================================================================
    //  국가 정보(kr, us, jp...)
    //===========================================================================================

    public static String getLocale(Context context) {
        TelephonyManager telephonyManager;
        try {
            telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        }
        catch (Exception e) {
            throw new RuntimeException(e.getMessage());
        }

        // The network country ISO code is lowercased, so "KR" becomes "kr".
        return telephonyManager.getNetworkCountryIso().toLowerCase();
    }

    public static String getDeviceLanguage(Context context) {
        Locale sysLocale = context.getResources().getConfiguration().locale;
        String deviceLanguage = sysLocale.getLanguage();
        // For Chinese the bare code is not enough, so the default locale string is used instead,
        // for example "zh_CN" or "zh_TW".
        if (deviceLanguage.equals("zh")) {
            deviceLanguage = Locale.getDefault().toString();
        }

        // Maps simplified script or mainland region to "zh" and traditional script, Taiwan or Hong
        // Kong to "zt". For example "zh_TW" gives "zt", while a bare "zh" with no region or script
        // passes through unchanged.
        if (deviceLanguage.contains("CN") || deviceLanguage.contains("Hans") || deviceLanguage.contains("hans")) {
            deviceLanguage = "zh";
        }
        else if (deviceLanguage.contains("TW") || deviceLanguage.contains("HK") || deviceLanguage.contains("Hant") || deviceLanguage.contains("hant")) {
            deviceLanguage = "zt";
        }

        return deviceLanguage;
    }

    /**
     * MCC(Mobile Country Code) 정보 획득
     * IMSI(국제 이동 가입자 식별자)의 처음 3자리(MCC)
     */
    public static String getMcc(Context context) {
        String mcc = "";
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // The SIM operator string is MCC followed by MNC, so "45005" gives mcc "450". A
            // shorter or empty string makes substring throw, which the catch turns into "".
            final String networkOperator = telephonyManager.getSimOperator();
            if (networkOperator != null) {
                mcc = networkOperator.substring(0, 3);
            }
        }
        catch (Exception ignored) {
        }

        return mcc;
    }

    /**
     * MNC(Mobile Network Code) 정보 획득
     * SIM 사업자 코드에서 처음 3자리(MCC) 이후의 자리(MNC)
     */
    public static String getMnc(Context context) {
        String mnc = "";
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            final String networkOperator = telephonyManager.getSimOperator();
            if (networkOperator != null) {
                // Everything after the first three digits, so "45005" gives "05" and "310260"
                // gives "260". An empty operator string throws and yields "".
                mnc = networkOperator.substring(3);
            }
        }
        catch (Exception ignored) {
        }

        return mnc;
    }

    /**
     * IP 주소
     */
    public static String getIpAddress() {
        // The first non-loopback IPv4 address found is taken. After that, any non-loopback address
        // (IPv4 or IPv6) on an interface whose name starts with "eth" overwrites it, and the last
        // such address wins. A SocketException keeps whatever was found so far.
        String ipAddress = "N/A";
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface nif = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = nif.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                    InetAddress mInetAddress = enumIpAddr.nextElement();

                    if (!mInetAddress.isLoopbackAddress()) {
                        if (ipAddress.equals("N/A")) {
                            if (mInetAddress instanceof Inet4Address) {
                                ipAddress = mInetAddress.getHostAddress().toString();
                            }
                        }
                        else {
                            if (nif.getName().startsWith("eth")) {
                                ipAddress = mInetAddress.getHostAddress().toString();
                            }
                        }
                    }
                }
            }
        }
        catch (SocketException e) {
        }
        return ipAddress;
    }


    public static boolean isValidPermission(Context context, String permission) {
        if (context == null) {
            return false;
        }

        // Checks the runtime grant for the calling process or this app, not only the manifest
        // declaration.
        return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean isValidPermissions(Context context, List<String> permissions) {
        if (context == null) {
            return false;
        }

        // A null or empty list counts as not granted, rather than vacuously granted.
        if (permissions == null || permissions.isEmpty()) {
            return false;
        }

        for (String permission : permissions) {
            if (!isValidPermission(context, permission)) {
                return false;
            }
        }

        return true;
    }

    public static boolean isExistPermission(Context ctx, String sPermission) {
        boolean bExistPermission = false;

        try {
            // Looks only at permissions requested in this package's manifest, whether or not they
            // were granted; an unknown package yields false.
            PackageInfo info = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), PackageManager.GET_PERMISSIONS);

            for (String item : info.requestedPermissions) {
                // Exact, case-sensitive match; the loop stops at the first hit.
                if (item.compareTo(sPermission) == 0) {
                    bExistPermission = true;
                    break;
                }
            }
        }
        catch (PackageManager.NameNotFoundException e) {
            bExistPermission = false;
            e.printStackTrace();
        }

        return bExistPermission;
    }


    /**
     * Lets a caller force the mcc= value sent by getEntireDeviceInfo without touching the stored
     * mcc.
     */
    public void setTestMcc(String testMcc) {
        this.testMcc = testMcc;
    }

    //===========================================================================================
    //  Getter
    //===========================================================================================

    public String getDeviceId() {
        return deviceId;
    }

    public String getJoypleDeviceId() {
        return joypleDeviceId;
    }

    /**
     * Because rejected ids are stored as "", this is true only when the Android ID passed
     * isDeviceId.
     */
    public boolean hasDeviceId() {
        return deviceId != null && deviceId.length() > 0;
    }

    public boolean hasPhoneNumber() {
        return phoneNumber != null && phoneNumber.length() > 0;
    }

    public String getVendor() {
        return vendor;
    }

    public String getLocale() {
        return locale;
    }

    public String getDeviceLanguage() {
        return deviceLanguage;
    }

    public String getMcc() {
        return mcc;
    }

    public String getMnc() {
        return mnc;
    }

    public String getLocalIpAddress() {
        return ipAddress;
    }

    /**
     * Hits the file system on every call, including once per getEntireDeviceInfo.
     */
    public boolean isRooted() {
        return checkRootingFiles(ROOTING_PATHS);
    }

    public String getEntireDeviceInfo() {
        StringBuilder sb = new StringBuilder();
        // Fixed string sent as sdk-version.
        String ver  = "2.49.0";
        String did  = this.getDeviceId();
        String jdid = this.getJoypleDeviceId();
        String mdn  = this.getPhoneNumber();
        String os   = DeviceUtilsManager.OS_TYPE;
        String osv  = DeviceUtilsManager.ANDROID_SDK_VERSION;
        String dv   = DeviceUtilsManager.DEVICE_MODEL;
        String cr   = this.getVendor();
        String l    = this.getLocale();
        String lang = JoypleGameInfoManager.GetInstance().getJoypleLanguage();
        String mcc = getMcc();

        // The override is applied before encoding, so the test value is encoded like the real one.
        if (!testMcc.isEmpty()) mcc = testMcc;

        try {
            // URL-encoding keeps the "; " separator unambiguous: spaces become "+" and ";" becomes
            // "%3B", so a model "Pixel 7" is sent as "Pixel+7". UTF-8 is always supported by Java,
            // so the empty catch is never reached in practice.
            ver = URLEncoder.encode(ver, "UTF-8");
            did = URLEncoder.encode(did, "UTF-8");
            jdid = URLEncoder.encode(jdid, "UTF-8");
            mdn = URLEncoder.encode(mdn, "UTF-8");
            os = URLEncoder.encode(os, "UTF-8");
            osv = URLEncoder.encode(osv, "UTF-8");
            dv = URLEncoder.encode(dv, "UTF-8");
            cr = URLEncoder.encode(cr, "UTF-8");
            l = URLEncoder.encode(l, "UTF-8");
            lang = URLEncoder.encode(lang, "UTF-8");
            mcc = URLEncoder.encode(mcc, "UTF-8");
        }
        catch (UnsupportedEncodingException e) {
        }

        sb.append("sdk-version=").append(ver).append(DEVICE_VALUE_MID_FIX);
        // platformDeviceType, deviceLanguage and packageName are appended without URL-encoding.
        sb.append("platform-device-type=").append(platformDeviceType).append(DEVICE_VALUE_MID_FIX);
        sb.append("udid=").append(did).append(DEVICE_VALUE_MID_FIX);
        sb.append("jdid=").append(jdid).append(DEVICE_VALUE_MID_FIX);
        sb.append("mdn=").append(mdn).append(DEVICE_VALUE_MID_FIX);
        sb.append("os=").append(os).append(DEVICE_VALUE_MID_FIX);
        sb.append("os-version=").append(osv).append(DEVICE_VALUE_MID_FIX);
        sb.append("device=").append(dv).append(DEVICE_VALUE_MID_FIX);
        // Evaluated afresh here, so a file that appears later changes the next result.
        sb.append("rooting=").append(isRooted() ? ROOTED : NOT_ROOTED).append(DEVICE_VALUE_MID_FIX);
        sb.append("carrier=").append(cr).append(DEVICE_VALUE_MID_FIX);
        sb.append("locale=").append(l).append(DEVICE_VALUE_MID_FIX);
        sb.append("language=").append(lang).append(DEVICE_VALUE_MID_FIX);
        sb.append("language-device=").append(deviceLanguage).append(DEVICE_VALUE_MID_FIX);
        // The same game-info language value is sent under both language= and language-joyple=.
        sb.append("language-joyple=").append(lang).append(DEVICE_VALUE_MID_FIX);
        sb.append("mcc=").append(mcc).append(DEVICE_VALUE_MID_FIX);

        // The app-store field is included only when a market has been set; otherwise it is omitted
        // entirely.
        Market appStore = JoypleGameInfoManager.GetInstance().getMarket();
        if (appStore != null) {
            sb.append("app-store=").append(appStore.getMarketCode(false)).append(DEVICE_VALUE_MID_FIX);
        }

        // The last field carries no trailing separator, so the string ends like "...mcc=450;
        // package-name=com.example.app".
        sb.append("package-name=").append(packageName);
        return sb.toString();
    }

    /**
     * Reads Build.SERIAL through reflection, so a missing field or any access failure returns null
     * instead of throwing.
     */
    private String getDeviceSerialNumber() {
        try {
            return (String) Build.class.getField("SERIAL").get(null);
        }
        catch (Exception ignored) {
            return null;
        }
    }

    //===========================================================================================
    //  Helpers
    //===========================================================================================

    private boolean isDeviceId(String deviceId) {
        // An id is valid only if it is non-empty, longer than one character, and none of the three
        // rejected values.
        return !ObjectUtils.isEmpty(deviceId)
            && deviceId.length() > BAD_DEVICE_ID_LENGTH
            && !deviceId.equals(BAD_DEVICE_ID_PATTERN)
            && !deviceId.equals(EMPTY_DEVICE_ID)
            && !deviceId.equals(BAD_ANDROID_ID_PATTERN);
    }

    private boolean checkRootingFiles(String[] paths) {
        for (String path : paths) {
            File file = new File(path);
            // Requires a regular file; a directory at a listed path does not count.
            if (file.exists() && file.isFile()) {
                return true;
            }
        }
        return false;
    }

    private boolean isPhoneNumber(String phoneNumber) {
        if (phoneNumber == null) {
            return false;
        }
        else {
            // Pattern.matches must match the whole string: "01", then 0, 1 or 6–9, then 7 or 8
            // digits. So "01012345678" (11 digits) and "0101234567" (10 digits) pass, while
            // "01212345678" fails.
            return Pattern.matches("^01(?:0|1|[6-9])(\\d{7}|\\d{8})", phoneNumber);
        }
    }

    /**
     * Returns the stored field as is, "" by default.
     */
    public String getPhoneNumber() {
        return phoneNumber;
    }
}
