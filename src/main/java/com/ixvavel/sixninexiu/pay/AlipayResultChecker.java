/*
 * Checks the signature on a payment result string and maps the outcome to RESULT_UNKNOWN,
 * RESULT_SUCCESS or RESULT_FAILURE. The string is split on ';' into key/value pairs. The quoted
 * 'result' value is then split again on '&'. The text before '&sign_type=' is verified against the
 * 'sign' value with an embedded RSA public key.
 */
package com.ixvavel.sixninexiu.pay;

import com.ixvavel.sixninexiu.common.util.LogUtil2;

import org.json.JSONObject;

public class AlipayResultChecker {
    public static final int RESULT_UNKNOWN = 0;
    public static final int RESULT_SUCCESS = 1;
    public static final int RESULT_FAILURE = 2;

    String resultString;

    public AlipayResultChecker(String result) {
        resultString = result;
    }

    public int checkResult(){
        // Stays RESULT_UNKNOWN only when a parse, substring or verify step throws; every completed
        // run ends as SUCCESS or FAILURE.
        int retVal = RESULT_UNKNOWN;
        try {
            JSONObject jsonobject = ResultParser.parseToJson(resultString, ";");

            String result = jsonobject.getString("result");
            //获取签名字符串
            result = result.substring(1, result.length() - 1);
            // The signed content is everything before '&sign_type=', so sign_type and sign are
            // left out of it. If that marker is absent, indexOf returns -1 and substring throws.
            String signContent = result.substring(0, result.indexOf("&sign_type="));

            jsonobject = ResultParser.parseToJson(result, "&");
            String sign_type = jsonobject.getString("sign_type");
            sign_type = sign_type.replace("\"", "");
            String sign = jsonobject.getString("sign");
            sign = sign.replace("\"", "");

            // Any sign_type other than RSA, in any letter case, counts as a failure without being
            // verified.
            if(sign_type.equalsIgnoreCase("RSA")){
                LogUtil2.d("result", "ResultChecker:signContent=" + signContent + ";sign=" + sign);
                if(RsaVerifier.verify(signContent, sign,
                        "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCnxj/9qwVfgoUh/y2W89L6BkRAFljhNhgPdyPuBV64bfQNN1PjbCzkIM6qRdKBoLPXmKKMiFYnkd6rAoprih3/PrQEB/VsW8OoM8fxn67UDYuyBTqA23MML9q1+ilIZwBC2AQ2UBVOrFXfFl75p6/B5KsiNG9zpgmLCUYuLkxpLQIDAQAB")){
                    retVal = RESULT_SUCCESS;
                }else{
                    retVal = RESULT_FAILURE;
                }
            }else{
                retVal = RESULT_FAILURE;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        LogUtil2.d("result", "ResultChecker:retVal=" + retVal);
        return retVal;
    }
}
