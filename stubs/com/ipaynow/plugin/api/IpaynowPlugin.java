/* Stand-in for the iPaynow pay plugin (not served), a billing service: it takes no money and
   answers every payment unpaid (01), unless a test's own call to setAnswer gives the next answer. */
package com.ipaynow.plugin.api;

import com.ipaynow.plugin.manager.route.dto.ResponseParams;
import com.ipaynow.plugin.manager.route.impl.ReceivePayResult;

public class IpaynowPlugin {
    private static String nextAnswer;

    /**
     * For tests only: the respCode of the next payment.
     */
    public static void setAnswer(String respCode) {
        nextAnswer = respCode;
    }

    public static void pay(String order, ReceivePayResult receiver) {
        ResponseParams params = new ResponseParams();
        params.respCode = nextAnswer == null ? "01" : nextAnswer;
        params.errorCode = "00".equals(params.respCode) ? "" : "UNPAID";
        params.respMsg = "00".equals(params.respCode) ? "" : "未支付";
        nextAnswer = null;
        receiver.onIpaynowTransResult(params);
    }
}
