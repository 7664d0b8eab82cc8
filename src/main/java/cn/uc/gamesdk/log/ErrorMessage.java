/*
 * Constants used as error codes and as error message or business-type text.
 */
package cn.uc.gamesdk.log;

public class ErrorMessage {
        /**
         * Values 1 and 2, the same numbers Logger.error writes as the level field (1 from the
         * exception-only overload, 2 by default).
         */
        public static final int CODE_ONE = 1;
        public static final int CODE_TWO = 2;
    /**
     * 其他未知的错误
     */
    public static final String UNKNOWN_ERROR = "unknown error";
    /**
     * UNKNOWN_ERROR has the same text that Logger.error(cls, method, e) passes as its business
     * type.
     */
    public static final String CMCC_AUTH_ERROR = "cmcc auth error";
        /**
         * CP调用SDK时候的相关API错误
         */
        public static final String CP_API_ERROR = "CP API call error";
    /**
     * SDK内部调用的接口发生的错误
     */
    public static final String SDK_INNER_API_ERROR = "SDK INNER API call error";
    /**
     * 特定接口的网络问题
     */
    public static final String NETWORK_ERROR = "specific interface network problem";
    /**
     * 解析json或者int失败
     */
    public static final String PARSE_ERROR = "parse json or int problem";
    /**
     * 数据库操作错误
     */

    public static final String DB_ERROR = "DB operation problem";

        public static final String JSON_ERROR = "json exception";


        public static final String RESOURCE_ERROR = "resource manager error";

        public static final String IO_ERROR = "io operation error";

        public static final String DOWNLOAD_ERROR = "download file error";

        /**
         * These two messages are Chinese text, unlike the English strings above.
         */
        public static final String JSON_PARSE_ERROR = "json解析异常";
        
        public static final String METHOD_NOT_FOUND_ERROR = "方法不存在或执行无结果";
}
