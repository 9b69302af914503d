package com.galvano.platform.common.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.galvano.platform.account.api.Profile;
import com.galvano.platform.account.model.JoypleService;
import com.galvano.platform.common.core.AuthType;
import com.galvano.platform.common.log.JoypleLogger;

import java.lang.reflect.Method;
import java.text.NumberFormat;
import java.util.Currency;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Joyple SDK 내부 Util 함수 모듈
 *
 */
public class JoypleUtil
{
    private final static String[] OUTER_SERVICE_DOMAIN = {
            "play.google.com"
    };

    private static final Handler sMainThreadHandler = new Handler(Looper.getMainLooper());

    /**
     * Tag form is "[ClassName] " with a trailing space, so text can be appended, e.g.
     * "[JoypleServerService] requestExistGoogleUser".
     */
    public static String GetClassTagName(Class<?> aClass)
    {
        return "[" + aClass.getSimpleName() + "] ";
    }

    /**
     * Runs inline when already on the main thread, so the runnable finishes before this returns.
     * From any other thread it is queued and runs later.
     */
    public static void runUIThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            sMainThreadHandler.post(runnable);
        }
    }

    /**
     * Debug logging is forced only when the system property debug.log.joyple equals this app's
     * package name. SystemProperties is reached by reflection, and any failure returns false.
     */
    public static boolean IsForceDebugLog(Context context)
    {
        try
        {
            Class<?> systemProperties = Class.forName("android.os.SystemProperties");
            Method getMethod = systemProperties.getMethod("get", String.class);
            String getLogProp = (String)getMethod.invoke(systemProperties, "debug.log.joyple");
            String packageName = context != null ? context.getPackageName() : "";

            return ObjectUtils.isEquals(packageName, getLogProp);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return false;
    }

    public static boolean isServiceDomain(String url) {
        boolean isServiceDomain = true;

        Pattern pattern = Pattern.compile("^(https?):\\/\\/([^:\\/\\s]+)(/?)");
        Matcher matcher = pattern.matcher(url);
        if (matcher.find()) {
            String domain = matcher.group(2);
            for (String str : OUTER_SERVICE_DOMAIN) {
                if (domain.contains(str)) {
                    return false;
                }
            }
        }
        return isServiceDomain;
    }

    /**
     * 이메일주소 형식이 올바른지 여부 검사.
     */
    public static boolean isValidateEmailAddress(String email) {
        String regex = "^[_a-zA-Z0-9-\\.]+@[\\.a-zA-Z0-9-]+\\.[a-zA-Z]+$";

        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(email);
        if(m.matches()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 패스워드 형식이 올바른지 여부 검사.
     */
    public static boolean isValidatePassword(String pw) {
        String regex = "^(?=.*[a-zA-Z]+)(?=.*[~!@#$%^&*?<>\\-_=+//(//)///]|.*[0-9]+).{8,20}$";

        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(pw);
        if(m.matches()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 스마트폰 소프트홈키를 숨기기위한 플래그 설정.
     * 소프트홈기에 따라 Activity onCreate(), onStart() 또는 onResume() 함수등에서 초기 한번 호출,
     * 소프트홈기가 화면에 나타났다가 터치등으로 사라지는 블럭이 가능하기 때문에 onResume()함수에서도 호출 하는
     * 방법도 추가.
     *
     * @param view The View whose flags should be changed.
     * @param addQuites UI visibility flags to be added.
     *
     * example
     * JoypleUtil.hideSoftHomeKey(this.getWindow().getDecorView(), View.SYSTEM_UI_FLAG_FULLSCREEN);
     */
    public static void hideSoftHomeKey(View view, int addQuites) {
        // The three fixed flags always apply; addQuites can add flags but cannot remove any.
        view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN
                | addQuites);
    }

    /**
     * 현재 접속 한 유저의 id가 Profile의 id와 일치 하는지 확인하는 함수<br>
     * 현재 유효한 유저가 없으면 false
     *
     * @param authType
     * @param loginId
     * @return 프로파일과 매칭되는 id 일치 여부 boolean 타입
     */
    public static boolean isMatchingUserId(AuthType authType, String loginId) {
        //현재 접속 한 유저의 id가 Profile의 id와 일치 하는지 확인
        try {
                // The service type is compared with the lower-cased enum name, e.g. a constant
                // GOOGLE matches "google". Any exception while reading the profile yields false.
                for (JoypleService service : Profile.getProfile().getServices()) {
                    if (service.getServiceType().equals(authType.name().toLowerCase())) {
                        JoypleLogger.d("Profile User ID : " + service.getThirdUserId());
                        JoypleLogger.d("Login User ID : " + loginId);
                        if (service.getThirdUserId().equals(loginId)) return true;
                    }
                }
        } catch (Exception e) {
        }

        return false;
    }

    /**
     * Groups digits the way a locale using this currency does, with no currency symbol, e.g.
     * 1234.5 with "USD" gives "1,234.5". An invalid or null code falls back to String.valueOf,
     * e.g. "1234.5".
     */
    public static String formatPrice(double price, String currencyCode) {
        try {
            Currency currency = Currency.getInstance(currencyCode);
            NumberFormat decimalFormat = NumberFormat.getNumberInstance(getLocaleForCurrency(currency));
            return decimalFormat.format(price);
        } catch (Exception e) {
            return String.valueOf(price);
        }
    }

    /**
     * Returns the first available locale whose currency matches. Locales without a country make
     * getInstance throw and are skipped. Falls back to the default locale.
     */
    public static Locale getLocaleForCurrency(Currency currency) {
        for (Locale locale : NumberFormat.getAvailableLocales()) {
            try {
                if (currency.equals(Currency.getInstance(locale))) {
                    return locale;
                }
            } catch (IllegalArgumentException e) {
            }
        }
        return Locale.getDefault();
    }
}
