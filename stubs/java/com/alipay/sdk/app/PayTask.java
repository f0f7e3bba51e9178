// Stand-in for the Alipay SDK's PayTask (com.alipay.sdk.app), which is not served. payV2 answers
// resultStatus 6001 (the user left the cashier, nothing paid) unless a test's own call to
// setNextResultStatus says what the next payment ends in ("9000" = paid).
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    private static String nextResultStatus;

    /** The next payV2 call answers this resultStatus, once. */
    public static void setNextResultStatus(String resultStatus) {
        nextResultStatus = resultStatus;
    }

    public PayTask(Activity activity) {
    }

    /**
     * Returns at once and shows no cashier; the real payV2 blocks until the user leaves the
     * cashier.
     */
    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        String status = nextResultStatus == null ? "6001" : nextResultStatus;
        nextResultStatus = null;
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", status);
        result.put("memo", "9000".equals(status) ? "" : "payment not completed");
        result.put("result", "9000".equals(status) ? orderInfo : "");
        return result;
    }
}
