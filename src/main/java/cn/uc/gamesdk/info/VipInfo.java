/*
 * Holds a user's membership: status, grade, validity period and a list of privileges, each with an
 * id and whether the user has it. The privilege list starts empty and is filled through getPrivs;
 * the other fields are set one by one.
 */
package cn.uc.gamesdk.info;

import java.util.ArrayList;
import java.util.List;

/**
 * 会员信息，随会员信息回调给游戏
 */
public class VipInfo {

    /** 一项会员特权 */
    public static class Privilege {
        private int pId;
        private boolean enjoy;

        public Privilege(int pId, boolean enjoy) {
            this.pId = pId;
            this.enjoy = enjoy;
        }

        public int getPId() {
            return pId;
        }

        /** 是否享有此特权 */
        public boolean isEnjoy() {
            return enjoy;
        }
    }

    private int status;
    private int grade;
    /**
     * The validity bounds stay as text, with no date parsing here.
     */
    private String validFrom;
    private String validTo;
    private List<Privilege> privs = new ArrayList<Privilege>();

    /** 1: 会员; 0: 非会员 */
    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getGrade() {
        return grade;
    }

    public void setGrade(int grade) {
        this.grade = grade;
    }

    public String getValidFrom() {
        return validFrom;
    }

    public void setValidFrom(String validFrom) {
        this.validFrom = validFrom;
    }

    public String getValidTo() {
        return validTo;
    }

    public void setValidTo(String validTo) {
        this.validTo = validTo;
    }

    public List<Privilege> getPrivs() {
        return privs;
    }
}
