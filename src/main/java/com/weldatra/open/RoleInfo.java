/*
 * Role details set by the game and read by MCApi.uploadRole through package-private fields. A
 * field left unset stays null, and RequestParamUtil drops it from the request body.
 */
package com.weldatra.open;

public class RoleInfo {
    String serverName;
    String serverId;
    String roleName;
    String roleId;
    String roleLevel;

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }
}
