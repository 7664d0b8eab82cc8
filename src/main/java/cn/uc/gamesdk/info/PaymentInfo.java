/*
 * Holds what the game passes when it starts a recharge: the server and role the payment is for,
 * the role's name and grade, the amount, custom text and whether continuous pay is allowed.
 * Setters keep values as given without checks; unset fields stay 0, null or false.
 */
package cn.uc.gamesdk.info;

import java.io.Serializable;

/**
 * 游戏传入的充值信息
 */
public class PaymentInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private int serverId;
    private float amount;
    private String roleId;
    private String roleName;
    /**
     * The grade is kept as text here, unlike the int grade in VipInfo.
     */
    private String grade;
    private String customInfo;
    private boolean allowContinuousPay;

    public int getServerId() {
        return serverId;
    }

    public void setServerId(int serverId) {
        this.serverId = serverId;
    }

    public float getAmount() {
        return amount;
    }

    public void setAmount(float amount) {
        this.amount = amount;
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

    public String getGrade() {
        return grade;
    }

    public void setGrade(String grade) {
        this.grade = grade;
    }

    public String getCustomInfo() {
        return customInfo;
    }

    public void setCustomInfo(String customInfo) {
        this.customInfo = customInfo;
    }

    public boolean isAllowContinuousPay() {
        return allowContinuousPay;
    }

    public void setAllowContinuousPay(boolean allowContinuousPay) {
        this.allowContinuousPay = allowContinuousPay;
    }
}
