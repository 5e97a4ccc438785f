/*
 * Turns the status codes the platform answers into messages for the player.
 */
package com.weldatra.paysdk.utils;

public class MCErrorCodeUtils {

    /** The message for a status that the platform answers. */
    public static String getErrorMsg(int status) {
        switch (status) {
            case 1002:
                return "参数错误";
            case 1003:
                return "密码错误";
            case 1004:
                return "登录已失效";
            case 1050:
                return "订单未支付";
            default:
                // Any other code is shown with its number, so 1099 gives "未知错误(1099)".
                return "未知错误(" + status + ")";
        }
    }
}
