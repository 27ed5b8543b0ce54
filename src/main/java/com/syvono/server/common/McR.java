/*
 * Uniform response body. The static factories set vendor only for errors that are given one, and
 * Jackson leaves vendor out of the JSON when it is null, while code, msg and data are always
 * written.
 */
package com.syvono.server.common;

import com.fasterxml.jackson.annotation.JsonInclude;

import lombok.AllArgsConstructor;
import lombok.Data;

/**
 * 统一响应, vendor 仅在第三方异常时给出
 */
@Data
@AllArgsConstructor
public class McR {
    private int code;
    private String msg;
    private Object data;
    @JsonInclude(JsonInclude.Include.NON_NULL)
    private String vendor;

    public static McR success() {
        return success(null);
    }

    public static McR success(Object data) {
        return new McR(McREnum.SUCCESS.getCode(), McREnum.SUCCESS.getMsg(), data, null);
    }

    public static McR errorAccess(String msg) {
        return error(McREnum.ACCESS_ERROR.getCode(), msg, null);
    }

    public static McR errorVendor(String msg, String vendor) {
        return error(McREnum.VENDOR_ERROR.getCode(), msg, vendor);
    }

    /**
     * An error never carries data, and the code is used as given without being checked against
     * McREnum.
     */
    public static McR error(int code, String msg, String vendor) {
        return new McR(code, msg, null, vendor);
    }
}
