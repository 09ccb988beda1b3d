// Plain stand-in for ByteDance's AppLog purchase reporting (not served here): nothing is reported.
package com.bytedance.applog;

public class GameReportHelper {
    public static void onEventPurchase(String contentType, String contentName, String contentId, int contentNumber,
                                       String paymentChannel, String currency, boolean isSuccess, int currencyAmount) {
    }
}
