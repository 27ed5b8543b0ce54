/*
 * Merges a request's parameters and, for JSON bodies, the body's top-level fields into one map,
 * with body fields winning on a shared key.
 */
package com.syvono.Util;

import cn.hutool.core.io.IoUtil;
import cn.hutool.core.util.StrUtil;

import com.alibaba.fastjson.JSON;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public class UtilServlet {
    /**
     * 请求参数(表单, 查询串), 以及 JSON 请求体的字段(数字仍为数字)
     */
    public static Map<String, Object> getParamMap(HttpServletRequest request) {
        Map<String, Object> param = new HashMap<>();
        // Only the first value of a repeated parameter is kept.
        request.getParameterMap().forEach((key, values) -> param.put(key, values[0]));
        // Matching is a case-insensitive substring test, so application/json;charset=UTF-8 counts;
        // a missing content type counts as not JSON.
        if (StrUtil.containsIgnoreCase(request.getContentType(), "json")) {
            try {
                String body = IoUtil.read(request.getInputStream(), StandardCharsets.UTF_8);
                // Example: query a=1&a=2 with body {"a":3,"n":5} gives a=3 and n=5, both as
                // numbers.
                if (StrUtil.isNotBlank(body)) param.putAll(JSON.parseObject(body));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return param;
    }
}
