/*
 * Collects device facts and serves them from one process-wide singleton. initialize(Context) fills
 * the cached fields through the static probes (ANDROID_ID, telephony, network interfaces,
 * resources), and the instance getters only read those fields afterwards. Until initialize runs,
 * every cached string keeps its field initializer: "" for most, "1" for the device type.
 * getEntireDeviceInfo joins the cached values with the SDK language, market code, package name and
 * Unity version into one "key=value; " header string, and re-checks the rooting files on each
 * call. The permission helpers work only from the Context they are given and share no state.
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

public class DeviceUtilsManager
{
    private static final String TAG = JoypleUtil.GetClassTagName(DeviceUtilsManager.class);

    public static final String OS_TYPE = "Android"; ///< OS 타입
    public static final int ANDROID_API_LEVEL = android.os.Build.VERSION.SDK_INT; ///< Android API 레벨
    public static final String ANDROID_SDK_VERSION = android.os.Build.VERSION.RELEASE; ///< Android SDK 버전
    public static final String DEVICE_MODEL = Build.MODEL; ///< 디바이스 모델명

    /**
     * Goes in front of each entry after the first in getEntireDeviceInfo, giving text such as
     * "os=Android; os-version=...".
     */
    private static final String DEVICE_VALUE_MID_FIX = "; "; ///< 디바이스 정보 항목 구분자

    private static final String LOCAL_SAVE_JDID_KEY = "local_save_jdid_check";

    private static final String EMPTY_DEVICE_ID = "-1"; ///< DeviceID가 비어 있을 때 인식키
    private static final String BAD_DEVICE_ID_PATTERN = "000000000000000"; ///< DeviceID 대체 이름
    /**
     * isDeviceId requires a length strictly greater than this value, so one-character ids fail and
     * two-character ids pass the length test.
     */
    private static final int BAD_DEVICE_ID_LENGTH = 1; ///< DeviceID 최소 길이
    private static final String BAD_ANDROID_ID_PATTERN = "9774d56d682e549c";

    private static final int NOT_ROOTED = 0; ///< Rooting 아님
    private static final int ROOTED = 1; ///< Rooting 함

    /**
     * checkRootingFiles walks these paths in order and stops at the first one that is an existing
     * regular file.
     */
    static final String[] ROOTING_PATHS = { ///< Rooting 됨을 인식할 경로 정보
            "/sbin/su",
            "/system/bin/su",
            "/system/xbin/su",
            "/data/local/xbin/su",
            "/data/local/bin/su",
            "/data/local/su",
            "/system/sd/xbin/su",
            "/system/bin/failsafe/su",
            "/system/app/SuperUser.apk",
            "/data/data/com.noshufou.android.su"
    };

    private static final String EMPTY_PHONE_NUMBER = "-1"; ///< PhoneNumber가 비어 있을 때 인식키

    private static final String MDN_KEY = "addr_mdn"; ///< 디바이스 전화번호 키
    private static final String FRIENDS_NAME_KEY = "addr_name"; ///< 친구 이름 키

    private String phoneNumber = ""; ///< 디바이스 전화번호
    private String deviceId = ""; ///< 디바이스 UDID
    private String joypleDeviceId = ""; ///< 디바이스 JDID
    private String vendor = ""; ///< 디바이스 통신사
    private String locale = ""; ///< 디바이스 지역
    private String deviceLanguage = ""; ///< 디바이스 언어
    private String mcc = ""; ///< 디바이스 Mobile Country Code
    private String mnc = ""; ///< 디바이스 Mobile Network Code
    private String ipAddress = ""; ///< IP 주소
    /**
     * Changed only at the end of initialize, and only when isGooglePC reports true; otherwise the
     * initializer stays.
     */
    private String platformDeviceType = "1"; ///< 1는 모바일, 2는 PC를 말한다.
    private String packageName = ""; ///< 디바이스 패키지명

    private String unityVersion = ""; ///< 유니티 엔진 버전

    /**
     * When non-empty, this value replaces the mcc entry only in getEntireDeviceInfo; getMcc()
     * still returns the SIM value.
     */
    private String testMcc = ""; ///< 테스트용 MCC 코드

    /**
     * Holder idiom: the JVM creates the instance on the first GetInstance call, and class
     * initialization makes that creation thread-safe without locking.
     */
    private static final class DeviceUtilsManagerHolder
    {
        public static final DeviceUtilsManager instance = new DeviceUtilsManager();
    }

    public static DeviceUtilsManager GetInstance()
    {
        return DeviceUtilsManagerHolder.instance;
    }

    /**
     * DeviceUtilsManager 초기화 함수
     */
    public void initialize(Context context)
    {
        // deviceId and joypleDeviceId get the same ANDROID_ID result, so they are equal after
        // initialize, and both are "" when isDeviceId rejects the id.
        deviceId = DeviceUtilsManager.getJoypleDeviceId(context);
        joypleDeviceId = DeviceUtilsManager.getJoypleDeviceId(context);

        ipAddress = DeviceUtilsManager.getIpAddress();
        deviceLanguage = DeviceUtilsManager.getDeviceLanguage(context);
        mcc = DeviceUtilsManager.getMcc(context);
        mnc = DeviceUtilsManager.getMnc(context);
        // getVendor and getLocale rethrow a failed service lookup as a RuntimeException, which
        // stops initialize before packageName and platformDeviceType are set.
        vendor = getVendor(context);
        locale = getLocale(context);
        packageName = context.getPackageName();

        JoypleLogger.i(TAG + "%s", "has been initialized.");

        // PC여부 설정
        if (JoypleGooglePlayGameService.GetInstance().isGooglePC(context)) {
            platformDeviceType = "2";
        }
    }

    /**
     * Reads ANDROID_ID on every call without caching it, and returns it unchanged or "" when
     * isDeviceId rejects it (empty, too short, or one of the three rejected constants).
     */
    public static String getJoypleDeviceId(Context context)
    {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // isDeviceId is an instance method, so this goes through GetInstance and creates the
        // singleton if it does not exist yet.
        androidId = DeviceUtilsManager.GetInstance().isDeviceId(androidId) ? androidId : "";

        return androidId;
    }

    public static String getVendor(Context context)
    {
        TelephonyManager telephonyManager;

        try
        {
            telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        }
        catch (Exception e)
        {
            // Only the message of the original exception is kept; its type and stack trace are
            // lost.
            throw new RuntimeException(e.getMessage());
        }

        return telephonyManager.getNetworkOperatorName();
    }

    public static String getLocale(Context context)
    {
        TelephonyManager telephonyManager;

        try
        {
            telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        }
        catch (Exception e)
        {
            throw new RuntimeException(e.getMessage());
        }
        // The network country ISO is lowercased with the default locale, e.g. "KR" becomes "kr".
        return telephonyManager.getNetworkCountryIso().toLowerCase();
    }

    public static String getDeviceLanguage(Context context)
    {
        String deviceLanguage;

        // Only the language code is read here, e.g. "ko"; codes other than "zh" normally pass
        // through the checks below unchanged.
        deviceLanguage = context.getResources().getConfiguration().locale.getLanguage();
        if (deviceLanguage.equals("zh"))
        {
            // For Chinese the bare code cannot tell the scripts apart, so the default locale
            // string with region and script is used instead, e.g. "zh_CN" or "zh_TW_#Hant".
            deviceLanguage = Locale.getDefault().toString();
        }

        // "zh_CN" or any Hans string maps to "zh", and "zh_TW", "zh_HK" or any Hant string maps to
        // "zt"; a string matching neither, such as "zh_SG", is returned as it is.
        if (deviceLanguage.contains("CN") || deviceLanguage.contains("Hans") || deviceLanguage.contains("hans"))
        {
            deviceLanguage = "zh";
        }
        else if (deviceLanguage.contains("TW") || deviceLanguage.contains("HK") || deviceLanguage.contains("Hant") || deviceLanguage.contains("hant"))
        {
            deviceLanguage = "zt";
        }

        return deviceLanguage;
    }

    public static String getMcc(Context context)
    {
        String mcc = "";
        try
        {
            TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
            // The SIM operator string is the MCC followed by the MNC, e.g. "12345" gives MCC
            // "123".
            String networkMccMnc = tm.getSimOperator();

            if (networkMccMnc != null)
            {
                // A string shorter than three characters, including "", throws
                // StringIndexOutOfBoundsException, which is caught below and leaves mcc as "".
                mcc = networkMccMnc.substring(0, 3);
            }
        } catch (Exception e) {}
        return mcc;
    }

    public static String getMnc(Context context)
    {
        String mnc = "";
        try
        {
            TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
            String networkMccMnc = tm.getSimOperator();

            if (networkMccMnc != null)
            {
                // Everything after the first three characters, e.g. "12345" gives "45"; for "" the
                // call throws, and the catch leaves mnc as "".
                mnc = networkMccMnc.substring(3);
            }
        } catch (Exception e) {}
        return mnc;
    }

    public static String getIpAddress()
    {
        // Stays "N/A" when no usable address is found or when listing the interfaces throws
        // SocketException.
        String result = "N/A";

        try
        {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); )
            {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements(); )
                {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress())
                    {
                        if (result.equals("N/A"))
                        {
                            if (inetAddress instanceof Inet4Address)
                            {
                                result = inetAddress.getHostAddress().toString();
                            }
                        }
                        else
                        {
                            if (intf.getName().startsWith("eth"))
                            {
                                result = inetAddress.getHostAddress().toString();
                            }
                        }
                    }
                }
            }
        }
        catch (SocketException ex) {}

        return result;
    }
	
	/// <summary>
	/// Checks the valid permission.
	/// </summary>
	/// <returns><c>true</c>, if valid permission was checked, <c>false</c> otherwise.</returns>
	/// <param name="permission">Permission.</param>
	public static boolean isValidPermission(Context context, String permission)
	{
		boolean bResult = false;

		if (null == context)
		{
			return bResult;
		}

		// checkCallingOrSelfPermission covers both the calling process and this app; any value
		// other than PERMISSION_GRANTED leaves the result false.
		if (PackageManager.PERMISSION_GRANTED == context.checkCallingOrSelfPermission(permission))
		{
			bResult = true;
		}

		return bResult;
	}

    /// <summary>
    /// Checks the valid permission.
    /// </summary>
    /// <returns><c>true</c>, if valid permission was checked, <c>false</c> otherwise.</returns>
    /// <param name="permissions">Permissions.</param>
	public static boolean isValidPermissions(Context context, List<String> permissions)
	{
	    boolean bResult = true;

		if (null == context)
		{
			return false;
		}

		// A null or empty list returns false, so an empty request is never treated as all granted.
		if((permissions == null || permissions.isEmpty()))
		{
			return false;
		}

		// Stops at the first permission that is not granted; true only if every listed permission
		// is granted.
		for(String permission: permissions)
		{
			int nResult = context.checkCallingOrSelfPermission(permission);
            if (PackageManager.PERMISSION_GRANTED != nResult)
            {
                bResult = false;
                break;
            }
		}

	    return bResult;
	}

    /// <summary>
    /// Checks the exist permission.
    /// </summary>
    /// <returns><c>true</c>, if exist permission was checked, <c>false</c> otherwise.</returns>
    /// <param name="permission">Permission.</param>
	public static boolean isExistPermission(Context context, String permission)
	{
	    PackageInfo packageInfo;
        try
        {
            // Checks only whether the app's manifest requests the permission, not whether it has
            // been granted; isValidPermission answers that.
            packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
            String[] strPermission = packageInfo.requestedPermissions;

            for (String strKey : strPermission)
            {
                // Exact, case-sensitive string match against each requested permission.
                if (strKey.compareTo(permission) == 0)
                {
                    return true;
                }
            }
        }
        catch (PackageManager.NameNotFoundException e)
        {
            // If the package lookup fails, the trace is printed and the method falls through to
            // false.
            e.printStackTrace();
        }

	    return false;
	}

    /**
     * Unity 버전을 설정한다.
     */
    public void setUnityVersion(String unityVersion)
    {
        // Written as the final unity-version entry of getEntireDeviceInfo, which stays empty until
        // this is set.
        this.unityVersion = unityVersion;
    }

    /**
     * 테스트를 위한 MCC를 설정한다.
     */
    public void setTestMcc(String mcc)
    {
        this.testMcc = mcc;
    }

	/// <summary>
	/// 디바이스 고유값을 반환한다.
	/// </summary>
	/// <returns>디바이스 고유값</returns>
	public String getDeviceId()
	{
		return deviceId;
	}

    public String getJoypleDeviceId()
    {
        return joypleDeviceId;
    }

    public boolean hasDeviceId()
    {
        // True only after initialize has stored an ANDROID_ID that isDeviceId accepted.
        return deviceId != null && deviceId.length() > 0;
    }

    public boolean hasPhoneNumber()
    {
        return phoneNumber != null && phoneNumber.length() > 0;
    }

	/// <summary>
	/// 현재 통신사 정보를 반환한다.
	/// </summary>
	/// <returns>통신사 정보</returns>
	public String getVendor()
	{
		return vendor;
	}

	/// <summary>
	/// 현재 지역 정보를 반환한다.
	/// </summary>
	/// <returns>지역 정보</returns>
	public String getLocale()
	{
		return locale;
	}

	/// <summary>
	/// 디바이스의 언어 정보를 반환한다.
	/// </summary>
	/// <returns>언어정보</returns>
	public String getDeviceLanguage()
	{
		return deviceLanguage;
	}

	/// <summary>
	/// 현재 사용자의 MCC(Mobile Country Code)를 반환한다.
	/// </summary>
	/// <returns>모바일 국가 코드</returns>
	public String getMcc()
	{
		return mcc;
	}

	/// <summary>
	/// 현재 사용자의 MNC(Mobile Network Code)를 반환한다.
	/// </summary>
	/// <returns>모바일 네트워크 코드</returns>
	public String getMnc()
	{
		return mnc;
	}

	/// <summary>
	/// 현재 디바이스의 IP 주소를 리턴한다.
	/// </summary>
	/// <returns>디바이스 IP 주소</returns>
	public String getLocalIpAddress()
	{
		return ipAddress;
	}

	/// <summary>
	/// 현재 디바이스의 RootingFlag 반환한다.
	/// </summary>
	/// <returns>디바이스 RootingFlag(True : Rooted, False : Not rooted</returns>
	public boolean isRooted()
	{
		// Not cached: every call, including each getEntireDeviceInfo call, checks the file system
		// again.
		return checkRootingFiles(ROOTING_PATHS);
	}

	/// <summary>
	/// 현재 디바이스의 모든 정보를 문자열로 반환한다.
	/// </summary>
	/// <returns>디바이스 정보 문자열</returns>
	public String getEntireDeviceInfo()
	{
		// Builds the header string in a fixed key order, e.g. "sdk-version=...;
		// platform-device-type=1; udid=...; ...; package-name=...; unity-version=...".
		StringBuilder sb = new StringBuilder();
		
		// Get Device Information
		String joypleSdkVersion = "2.53.0";
		String joypleSdkPlatformDeviceType = this.platformDeviceType;
		String joypleSdkUdid = getDeviceId();
		String joypleSdkJdid = getJoypleDeviceId();
		String joypleSdkMdn = getPhoneNumber();
		String joypleSdkOsType = OS_TYPE;
		String joypleSdkOsVersion = ANDROID_SDK_VERSION;
		String joypleSdkDevice = DEVICE_MODEL;
		String joypleSdkCarrier = getVendor();
		String joypleSdkLocale = getLocale();
		String joypleSdkLanguage = JoypleGameInfoManager.GetInstance().getJoypleLanguage();
		String joypleSdkLanguageDevice = this.deviceLanguage;
		String joypleSdkMcc = getMcc();

		if (!testMcc.isEmpty())
		{
			joypleSdkMcc = testMcc;
		}

		// Most values are URL-encoded so that spaces become "+" and ";" becomes "%3B", e.g. model
		// "Model X 2" becomes "Model+X+2"; platform-device-type, language-device, package-name,
		// unity-version and app-store are written raw.
		try
		{
			joypleSdkVersion = URLEncoder.encode(joypleSdkVersion, "UTF-8");
			joypleSdkUdid = URLEncoder.encode(joypleSdkUdid, "UTF-8");
			joypleSdkJdid = URLEncoder.encode(joypleSdkJdid, "UTF-8");
			joypleSdkMdn = URLEncoder.encode(joypleSdkMdn, "UTF-8");
			joypleSdkOsType = URLEncoder.encode(joypleSdkOsType, "UTF-8");
			joypleSdkOsVersion = URLEncoder.encode(joypleSdkOsVersion, "UTF-8");
			joypleSdkDevice = URLEncoder.encode(joypleSdkDevice, "UTF-8");
			joypleSdkCarrier = URLEncoder.encode(joypleSdkCarrier, "UTF-8");
			joypleSdkLocale = URLEncoder.encode(joypleSdkLocale, "UTF-8");
			joypleSdkLanguage = URLEncoder.encode(joypleSdkLanguage, "UTF-8");
			joypleSdkMcc = URLEncoder.encode(joypleSdkMcc, "UTF-8");
		} catch (UnsupportedEncodingException e) {};

		// Set Device Information
		sb.append("sdk-version").append("=").append(joypleSdkVersion);
		sb.append(DEVICE_VALUE_MID_FIX).append("platform-device-type").append("=").append(joypleSdkPlatformDeviceType);
		sb.append(DEVICE_VALUE_MID_FIX).append("udid").append("=").append(joypleSdkUdid);
		sb.append(DEVICE_VALUE_MID_FIX).append("jdid").append("=").append(joypleSdkJdid);
		sb.append(DEVICE_VALUE_MID_FIX).append("mdn").append("=").append(joypleSdkMdn);
		sb.append(DEVICE_VALUE_MID_FIX).append("os").append("=").append(joypleSdkOsType);
		sb.append(DEVICE_VALUE_MID_FIX).append("os-version").append("=").append(joypleSdkOsVersion);
		sb.append(DEVICE_VALUE_MID_FIX).append("device").append("=").append(joypleSdkDevice);
		// Rooting status is written as 1 or 0.
		sb.append(DEVICE_VALUE_MID_FIX).append("rooting").append("=").append(isRooted() ? ROOTED : NOT_ROOTED);
		sb.append(DEVICE_VALUE_MID_FIX).append("carrier").append("=").append(joypleSdkCarrier);
		sb.append(DEVICE_VALUE_MID_FIX).append("locale").append("=").append(joypleSdkLocale);
		sb.append(DEVICE_VALUE_MID_FIX).append("language").append("=").append(joypleSdkLanguage);
		sb.append(DEVICE_VALUE_MID_FIX).append("language-device").append("=").append(joypleSdkLanguageDevice);
		// language and language-joyple carry the same encoded SDK language, while language-device
		// carries the device language from initialize.
		sb.append(DEVICE_VALUE_MID_FIX).append("language-joyple").append("=").append(joypleSdkLanguage);
		sb.append(DEVICE_VALUE_MID_FIX).append("mcc").append("=").append(joypleSdkMcc);
		// Trailing separator, so the optional app-store entry and package-name are appended
		// without a leading one.
		sb.append(DEVICE_VALUE_MID_FIX);

		Market market = JoypleGameInfoManager.GetInstance().getMarket();
		if(market != null)
		{
			// The app-store entry appears only when a market is set, using its code with the
			// argument false.
			String appStore = market.getMarketCode(false);
			sb.append("app-store").append("=").append(appStore);
			sb.append(DEVICE_VALUE_MID_FIX);
		}

		sb.append("package-name").append("=").append(packageName);
        // The last entry gets no trailing separator.
        sb.append(DEVICE_VALUE_MID_FIX).append("unity-version").append("=").append(unityVersion);

		return sb.toString();
	}

	/// <summary>
	/// Build.SERIAL 값을 리플렉션으로 가져온다.
	/// </summary>
	/// <returns>Serial Number, 실패하면 null을 반환한다.</returns>
	@SuppressWarnings("unused")
    private String getDeviceSerialNumber()
	{
		String serialNumber = null;

		try {
			// SERIAL is a static field, so get(null) reads it; any reflection failure is ignored
			// and the method returns null.
			serialNumber = (String)android.os.Build.class.getField("SERIAL").get(null);
		} catch (Exception ignored) { }

		return serialNumber;
	}

	/// <summary>
	/// 전달받은 DeviceId가 유효한지 판단한다.
	/// </summary>
	/// <param name="id">유효화 판단할 DeviceId.</param>
	/// <returns>DeviceId 유효성 결과값</returns>
	private boolean isDeviceId(String id)
	{
        // Ids that ObjectUtils reports as empty return false before length() is reached.
        if(ObjectUtils.isEmpty(id)) { return false; }

        int length = id.length();

        // "a" fails the length test, and "-1" passes it (2 > 1) but equals EMPTY_DEVICE_ID, so
        // both are rejected.
        return  length > BAD_DEVICE_ID_LENGTH && !id.equals(BAD_DEVICE_ID_PATTERN) && !id.equals(EMPTY_DEVICE_ID) && !id.equals(BAD_ANDROID_ID_PATTERN);
	}

	/// <summary>
	/// 전달받은 경로에 해당하는 파일이 존재하는지 체크한다.
	/// </summary>
	/// <param name="paths">존재 여부를 판단할 File 경로 목록</param>
	/// <returns>해당 파일 존재 유무 결과값</returns>
	private boolean checkRootingFiles(String[] paths)
	{
		File file = null;

		for(String path : paths)
		{
			file = new File(path);
			// A directory at one of these paths does not count; only an existing regular file
			// returns true.
			if(file.exists() && file.isFile()) { return true; }
		}

		return false;
	}

	/// <summary>
	/// 전화번호에 대한 유효성 검사를 진행한다.
	/// </summary>
	/// <param name="phoneNumber">유효성을 검사할 전화번호</param>
	/// <returns>전화번호 유효성 결과값</returns>
	private boolean isPhoneNumber(String phoneNumber)
	{
		// Pattern.matches requires the whole string to match, so "01012345678" passes and
		// "010-1234-5678" fails because of its hyphens.
		if(phoneNumber == null) { return false; }
		// 010, 011, 016 ~ 019로 시작하고 뒤에 7~8자리 숫자가 오는 형식만 true값을 반환한다.
		return Pattern.matches("^01(?:0|1|[6-9])(\\d{7}|\\d{8})", phoneNumber);
	}

	/**
	 * 디바이스에 있는 전화번호를 가져온다.
	 *
	 * @return 디바이스의 전화번호
	 */
	public String getPhoneNumber()
	{
		// Supplies the mdn entry of getEntireDeviceInfo; the field starts as "".
		return phoneNumber;
	}
}
