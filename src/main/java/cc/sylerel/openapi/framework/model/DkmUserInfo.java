/*
 * Mutable holder for one logged-in account, filled field by field from the login result. Six
 * fields have setters but no getter in this class: specialUser, userStatus, nickName, channelId,
 * gameId and userType. They can be written but not read back through it. Anything the result did
 * not carry stays null for Strings and 0 for ints.
 */
package cc.sylerel.openapi.framework.model;

/**
 * 登录用户信息，由登录结果解析得到
 */
public class DkmUserInfo {
    private String userId;
    private String userName;
    private String specialUser;
    private int userStatus;
    private String nickName;
    private String channelId;
    private String gameId;
    private String phone;
    /**
     * token and sdkToken are independent fields; setting one leaves the other unchanged.
     */
    private String token;
    private String sdkToken;
    /**
     * bindPhone and idCheck are ints with getters, so callers can branch on them; their values are
     * whatever the login result supplied.
     */
    private int bindPhone;
    private int userType;
    private int idCheck;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setSpecialUser(String specialUser) {
        this.specialUser = specialUser;
    }

    public void setUserStatus(int userStatus) {
        this.userStatus = userStatus;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public void setGameId(String gameId) {
        this.gameId = gameId;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getSdkToken() {
        return sdkToken;
    }

    public void setSdkToken(String sdkToken) {
        this.sdkToken = sdkToken;
    }

    public int getBindPhone() {
        return bindPhone;
    }

    public void setBindPhone(int bindPhone) {
        this.bindPhone = bindPhone;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }

    public int getIdCheck() {
        return idCheck;
    }

    public void setIdCheck(int idCheck) {
        this.idCheck = idCheck;
    }
}
