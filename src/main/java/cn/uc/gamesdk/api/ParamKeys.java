/*
 * Key names used when reading response JSON and other payloads. Each constant is just the literal
 * key, so changing a value changes which key the code looks for on the wire.
 */
package cn.uc.gamesdk.api;

//response接口的key定义
public class ParamKeys {
	public final static String KEY_UIDS="uids";
	public final static String KEY_STATUS="status";
	public final static String KEY_CMB_INFO="cmbInfo";
	public final static String KEY_GRADE="grade";
	public final static String KEY_VALID_FROM="validFrom";
	public final static String KEY_VALID_TO="validTo";
	public final static String KEY_PRIVS="privs";
	public final static String KEY_ENJOY="enjoy";
	public final static String KEY_P_ID="pId";
	public final static String KEY_PROJECT_NBR="projectNbr";
	public final static String KEY_NODES="nodes";
	public final static String KEY_NBR="nbr";
	public final static String KEY_VER="ver";
	public final static String KEY_ENTRY="entry";
	public final static String KEY_FILE="file";
	public final static String KEY_DOWN_KEY="downKey";
	public final static String KEY_FILES="files";
	public final static String KEY_ACTION="action";
	public final static String KEY_LOGIN_URL="loginUrl";
	public final static String KEY_UA="ua";
	public final static String KEY_RESULT="result";
	public final static String KEY_PAY_KEY="payKey";
	public final static String KEY_DOWN_URL="downUrl";
	public final static String KEY_REFER_URL="referUrl";
	public final static String KEY_DELAY_DOWN="delayDown";
	public final static String KEY_DELAY_LOGIN="delayLogin";
	/**
	 * SdkResponse reads state, code, msg, id, data and updateFreq: the top-level object carries
	 * state, id and data, and the state object carries code, msg and updateFreq.
	 */
	public final static String KEY_STATE="state";
	public final static String KEY_ORDER_ID="orderId";
	public final static String KEY_PAY_KEY_EXPIRE="payKeyExpire";
	public final static String KEY_PAY_URL="payUrl";
	public final static String KEY_CONTENT="content";
	public final static String KEY_LOG_TYPE="logType";
	public final static String KEY_CODE="code";
	public final static String KEY_MSG="msg";
    public final static String KEY_ID="id";
    public final static String KEY_DATA="data";
    public final static String KEY_UPDATE_FREQ="updateFreq";
    /**
     * Same "si" key that ClientParams writes for the session id in the client block.
     */
    public final static String KEY_SI = "si";
    
    public final static String KEY_HOST = "host";
    public final static String KEY_SCOPE = "scope";
    public final static String KEY_URL = "url";
    public final static String KEY_SIZE = "size";
    public final static String KEY_LEVEL = "level";
    public final static String KEY_UPLOAD = "upload";
    public final static String KEY_TRUST_DOMAIN = "trustDomain";
    public final static String KEY_LOG = "log";
    
    public final static String KEY_SID = "sid";
    public final static String KEY_UCID = "ucid";
    public final static String KEY_GAME_NAME = "gameName";
    
    public final static String KEY_PASSWORD = "password";
    public final static String KEY_NICK_NAME = "nickName";
    public final static String KEY_EMAIL = "email";
    public final static String KEY_MOBI = "mobi";
    public final static String KEY_TIMEOUT = "timeout";
    public final static String KEY_IS_ALPHA = "isAlpha";
    public final static String KEY_FRIENDS = "friends";
    public final static String KEY_TOTAL_COUNT = "totalCount";
}
