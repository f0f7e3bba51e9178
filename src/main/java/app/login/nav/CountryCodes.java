/*
 * Tracks the dialing code chosen for phone input in one static field that all callers share,
 * starting at +86. detectCountryCode parses the country list resource and picks the first entry
 * whose ISO code matches the device locale's country. When no entry matches it falls back to +86.
 * setCurrentCode lets the user override that choice afterwards.
 */
package app.login.nav;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import com.paroz.barnert.R;

/**
 * 国家码
 */
public class CountryCodes {
    //当前国家码
    private static String currentCode = "+86";

    //获取当前国家码
    public static String getCurrentCode() {
        return currentCode;
    }

    /**
     * 检测国家代码
     * @param context 上下文
     */
    public static void detectCountryCode(Context context) {
        //获取当前设备国家
        String deviceCountry = Locale.getDefault().getCountry();
        //加载国家代码到集合中
        List<CountryCode> countryList = loadCountryCodes(context);
        //遍历国家列表
        for (CountryCode countryCode : countryList) {
            String countryIso = countryCode.countryIso;
            // Entries without an ISO part keep a null countryIso and are skipped.
            if (countryIso != null && countryIso.equals(deviceCountry)) {
                currentCode = countryCode.dialCode;
                return;
            }
        }
        //默认使用国内码
        currentCode = "+86";
    }

    //设置当前国家码
    public static void setCurrentCode(String currentCode) {
        CountryCodes.currentCode = currentCode;
    }

    //加载国家代码
    public static List<CountryCode> loadCountryCodes(Context context) {
        String[] rawArrays = context.getResources().getStringArray(R.array.country_code2);
        List<CountryCode> countryCodes = new ArrayList<>();
        for (String rawArray : rawArrays) {
            // Each entry reads as a name, then a dial code from the first plus sign, then an
            // optional ISO code after an at sign; for example "China +86@CN" gives name "China",
            // dial code "+86" and ISO "CN". An entry with no plus sign makes indexOf return -1,
            // and substring(0, -1) throws.
            int plusIndex = rawArray.indexOf("+");
            int atIndex = rawArray.indexOf("@");
            CountryCode countryCode = new CountryCode();
            countryCode.countryName = rawArray.substring(0, plusIndex).trim();
            if (atIndex > 0) {
                countryCode.dialCode = rawArray.substring(plusIndex, atIndex).trim();
                countryCode.countryIso = rawArray.substring(atIndex + 1).trim();
            } else {
                countryCode.dialCode = rawArray.substring(plusIndex).trim();
            }
            countryCodes.add(countryCode);
        }
        return countryCodes;
    }

    /**
     * 国家编码实体
     */
    public static class CountryCode {
        public String countryName;
        public String dialCode;
        public String countryIso;
    }
}
