/*
 * Mutable bean describing the game's current role and server. The setters store values unchanged;
 * unset Strings read as null, and roleLevel reads as 0.
 */
package cc.sylerel.openapi.framework.model;

/**
 * 角色参数，由游戏填写
 */
public class AkRoleParam {
    private String roleId;
    private String roleName;
    /**
     * roleLevel is the only numeric field; the ids and names are plain Strings.
     */
    private int roleLevel;
    private String serverId;
    private String serverName;

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public int getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(int roleLevel) {
        this.roleLevel = roleLevel;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }
}
