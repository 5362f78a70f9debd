/*
 * Mutable bean carrying one purchase. The game fills in product, price, role, server, its bill and
 * extension, and the order and pay-type fields are filled in later. No setter validates, trims or
 * copies its input, so getters return exactly what was set. An unset String reads back as null,
 * and an unset int or float as 0.
 */
package cc.sylerel.openapi.framework.model;

/**
 * 支付参数，由游戏填写，支付流程中写入订单号和渠道状态
 */
public class AkPayParam {
    private String productId;
    private String productName;
    private String productDesc;
    /**
     * Stored as a float; no currency or unit field travels with it.
     */
    private float price;
    private String roleId;
    private String roleName;
    private String serverId;
    private String serverName;
    /**
     * cpBill is the game's own bill reference, kept in a separate field from orderID, so setting
     * one never changes the other.
     */
    private String cpBill;
    private String extension;
    /**
     * orderID and the fields below it start unset, so reading them before the payment flow has
     * written them gives null or 0.
     */
    private String orderID;
    private String payType;
    /**
     * oldPayType is a separate field from payType; neither setter copies into the other, so both
     * values can be held at once.
     */
    private String oldPayType;
    /**
     * Both int flags default to 0 until set.
     */
    private int is_dkm_pay;
    private int partner_out;

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getProductDesc() {
        return productDesc;
    }

    public void setProductDesc(String productDesc) {
        this.productDesc = productDesc;
    }

    public float getPrice() {
        return price;
    }

    public void setPrice(float price) {
        this.price = price;
    }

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

    public String getCpBill() {
        return cpBill;
    }

    public void setCpBill(String cpBill) {
        this.cpBill = cpBill;
    }

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public String getOrderID() {
        return orderID;
    }

    public void setOrderID(String orderID) {
        this.orderID = orderID;
    }

    public String getPayType() {
        return payType;
    }

    public void setPayType(String payType) {
        this.payType = payType;
    }

    public String getOldPayType() {
        return oldPayType;
    }

    public void setOldPayType(String oldPayType) {
        this.oldPayType = oldPayType;
    }

    public int getIs_dkm_pay() {
        return is_dkm_pay;
    }

    public void setIs_dkm_pay(int is_dkm_pay) {
        this.is_dkm_pay = is_dkm_pay;
    }

    public int getPartner_out() {
        return partner_out;
    }

    public void setPartner_out(int partner_out) {
        this.partner_out = partner_out;
    }
}
