/*
 * Response codes for McR, numbered like HTTP statuses. McR uses the msg text only for SUCCESS;
 * errors carry their own message.
 */
package com.syvono.server.common;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * 响应码
 */
@Getter
@AllArgsConstructor
public enum McREnum {
    SUCCESS(200, "成功"),
    PARAM_ERROR(400, "参数错误"),
    ACCESS_ERROR(403, "拒绝访问"),
    ERROR(500, "系统异常"),
    VENDOR_ERROR(502, "第三方服务异常");

    private final int code;
    private final String msg;
}
