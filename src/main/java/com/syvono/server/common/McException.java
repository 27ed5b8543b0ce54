/*
 * Business exception that carries a response code and an optional vendor tag, which CatchException
 * copies into McR. The assert helpers throw when the condition is true, so callers pass the
 * failure case.
 */
package com.syvono.server.common;

import cn.hutool.core.util.ObjectUtil;

import java.util.Map;

import lombok.Getter;

/**
 * 业务异常, 由 CatchException 转为 McR
 */
@Getter
public class McException extends RuntimeException {
    private final int code;
    private final String vendor;

    public McException(int code, String msg, String vendor) {
        super(msg);
        this.code = code;
        this.vendor = vendor;
    }

    public static void assertException(boolean condition, int code, String msg, String vendor) {
        if (condition) throw new McException(code, msg, vendor);
    }

    public static void assertAccessException(boolean condition, String msg) {
        assertException(condition, McREnum.ACCESS_ERROR.getCode(), msg, null);
    }

    /**
     * Checks keys in order and throws on the first missing one; null, empty strings and empty
     * collections, maps or arrays count as missing. Example: keys {url} with an empty map gives
     * code 400 and "参数缺失: url".
     */
    public static void assertParamException_Null(Map<String, ?> param, String[] keys) {
        for (String key : keys) {
            assertException(ObjectUtil.isEmpty(param.get(key)), McREnum.PARAM_ERROR.getCode(), "参数缺失: " + key, null);
        }
    }
}
