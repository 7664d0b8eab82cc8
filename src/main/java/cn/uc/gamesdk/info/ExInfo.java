/*
 * A serializable holder with no fields, which GameParamInfo can carry.
 */
package cn.uc.gamesdk.info;

import java.io.Serializable;

/**
 * 平台扩展参数（个人中心旧接口传入）
 */
public class ExInfo implements Serializable {
    private static final long serialVersionUID = 1L;
}
