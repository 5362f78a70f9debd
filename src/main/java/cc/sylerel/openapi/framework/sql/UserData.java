/*
 * Plain holder for one saved account, with one field per column of DbHelper's user table; the
 * fields are public and hold whatever the constructor or a caller wrote.
 */
package cc.sylerel.openapi.framework.sql;

/**
 * 本地保存的账号
 */
public class UserData {
    public String uid;
    public String token;
    public String type;
    public String username;
    public String password;

    public UserData(String uid, String token, String type, String username, String password) {
        this.uid = uid;
        this.token = token;
        this.type = type;
        this.username = username;
        this.password = password;
    }
}
