/*
 * Copies two entries of a payV2 result map into fields.
 */
package com.pelnemex.payment.bean;

import java.util.Map;

/**
 * The map PayTask.payV2 answers; resultStatus 9000 is paid, 6001 cancelled.
 */
public class AliPayResult {
    private String resultStatus;
    private String result;

    public AliPayResult(Map<String, String> rawResult) {
        // A null map, or a map lacking one of the keys, leaves that getter returning null.
        if (rawResult != null) {
            resultStatus = rawResult.get("resultStatus");
            result = rawResult.get("result");
        }
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }
}
