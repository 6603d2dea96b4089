/*
 * Holds the server base address and shared constants; the host is read from AppUtils when the
 * class loads, and the integer result codes are matched against the code field of server replies,
 * as ErrorStatuInterceptor does for RESULT_TOKEN_INVALID and RESULT_APP_SHOULD_UPDATE.
 */
package com.obvavo.keystore;

import com.obvavo.priralia.utils.AppUtils;

public class Constant {
    /**
     * Read once, at class load; host is built from it right after in the same static
     * initialisation, so assigning API_RELEASE later does not change host.
     */
    public static String API_RELEASE = AppUtils.getStrings().getHost();
    //正式环境的url
    public static String host = API_RELEASE + "/api/";
    /**
     * Not final, so any code may change it at runtime; it carries no unit of its own.
     */
    public static int NET_TIME_OUT = 20;

    public static final String PACKAGE_ALIPAY = "com.eg.android.AlipayGphone";
    public static final String CPA_APP_ID = "1000000001";
    public static final String OBSERVER_MONEY = "money_changed";       //余额变化
    public static final int RESULT_TOKEN_INVALID = 1102;            //需要重新登入
    public static final int RESULT_MOBILE_NOT_BIND = 1114;            //手机号没有绑定
    public static final int RESULT_ALIPAY_NOT_BIND = 1117;            //支付宝没有绑定
    public static final int RESULT_WX_NOT_BIND = 1118;                //微信没有绑定
    public static final int RESULT_DEVICE_ERROR = 1119;                //设备错误
    public static final int WEIXIN_BIND_EORROR = 1120;                //绑定微信出错
    public static final int WITHDRAWAL_VERIFY_CODE = 1123;            //提现需要验证码
    public static final int BIND_WX_WITH_CODE = 1124;
    public static final int RESULT_APP_SHOULD_UPDATE = 1702;        //版本需要更新

    public static final int WX_RESULT_FAILURE = 2001;    //失败
    public static final int WX_RESULT_UNKNOWN = 1197;    //未知结果
    public static final int WX_RESULT_CANCEL = 1198;    //取消
    public static final int WX_RESULT_REJECT = 1199;    //拒绝
}
