/*
 * Deprecated mapping from group role codes to Chinese display names, looked up by role code
 * through getRoleName.
 */
package com.app.im.bean;

@Deprecated
public enum EGroupMemberRole {
    OWNER("owner", "群主"),
    MANAGER("manager", "管理员"),
    GENERAL("general", "普通用户");

    public String role;
    public String name;

    /**
     * Leaves role and name null; each declared constant uses the two-argument constructor.
     */
    EGroupMemberRole() {
    }

    EGroupMemberRole(String role, String name) {
        this.role = role;
        this.name = name;
    }


    /**
     * Unknown codes return "". A null role throws NullPointerException, because a switch on a
     * String dereferences it.
     */
    public static String getRoleName(String role) {
        switch (role) {
            case "owner":
                return OWNER.name;
            case "manager":
                return MANAGER.name;
            case "general":
                return GENERAL.name;
            default:
                return "";
        }
    }
}
