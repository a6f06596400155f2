/*
 * Plain string holder for one pay request; any field the JSON leaves out stays null, as serverID,
 * roleID and roleName do when Pay is given only productID.
 */
package com.rentano.game.easycommon;

/**
 * What the game pays for, as Pay's JSON, e.g.
 * {"productID":"gem_small","serverID":"s1","roleID":"r1","roleName":"Ann","exten":"x"}.
 */
public class EasySDKPayData {
    private String productID;
    private String serverID;
    private String roleID;
    private String roleName;
    /**
     * exten is the spelling the JSON key must match, as in the example's "exten":"x".
     */
    private String exten;

    public String getProductID() { return productID; }
    public void setProductID(String productID) { this.productID = productID; }
    public String getServerID() { return serverID; }
    public void setServerID(String serverID) { this.serverID = serverID; }
    public String getRoleID() { return roleID; }
    public void setRoleID(String roleID) { this.roleID = roleID; }
    public String getRoleName() { return roleName; }
    public void setRoleName(String roleName) { this.roleName = roleName; }
    public String getExten() { return exten; }
    public void setExten(String exten) { this.exten = exten; }
}
