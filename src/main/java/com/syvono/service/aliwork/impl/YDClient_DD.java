/*
 * Calls Yida by two routes: the DingTalk open API, authorised by a cached access token in a
 * header, for temporary file links and form instance queries; and the Yida gateway, by form fields
 * with no token, for any gateway path. Each request passes through execute, which parses the JSON
 * body and turns any non-2xx status into a McException with code 502 and vendor yida. The gateway
 * route also fails when the reply's success flag is not true. The token and its expiry are shared
 * state, read and written only inside the synchronized getAccessToken.
 */
package com.syvono.service.aliwork.impl;

import cn.hutool.core.bean.BeanUtil;
import cn.hutool.http.HttpRequest;
import cn.hutool.http.HttpResponse;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.syvono.server.aliwork.YDConf;
import com.syvono.server.aliwork.YDParam;
import com.syvono.server.common.McException;
import com.syvono.server.common.McREnum;
import com.syvono.server.dingtalk.DDR_New;
import com.syvono.service.aliwork.YDClient;
import com.syvono.utils.UtilMap;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 宜搭接口, 经钉钉开放平台与宜搭网关
 */
@Service
public class YDClient_DD implements YDClient {
    private static final Logger log = LoggerFactory.getLogger(YDClient_DD.class);
    private static final String TOKEN_HEADER = "x-acs-dingtalk-access-token";
    /** 临时链接有效期, 毫秒 */
    private static final int URL_TIMEOUT = 3600 * 1000;

    @Autowired
    private YDConf ydConf;
    /**
     * Cached token, and below it the wall-clock time in ms at which it lapses.
     */
    private String accessToken;
    private long expireAt;

    /**
     * 钉钉 accessToken, 过期前复用
     */
    private synchronized String getAccessToken() {
        // A token is fetched on first use and again once the clock reaches expireAt.
        if (accessToken == null || System.currentTimeMillis() >= expireAt) {
            Map body = UtilMap.map("appKey, appSecret", new String[]{ydConf.getAppKey(), ydConf.getAppSecret()});
            JSONObject rsp = execute(HttpRequest.post(ydConf.getUrl() + "/v1.0/oauth2/accessToken").body(JSON.toJSONString(body)));
            accessToken = rsp.getString("accessToken");
            // expireIn is in seconds, so 7200 gives expireAt = now + 7,200,000 ms; a missing
            // expireIn reads as 0, so the token counts as expired and is fetched again on the next
            // call.
            expireAt = System.currentTimeMillis() + rsp.getLongValue("expireIn") * 1000;
        }
        return accessToken;
    }

    /**
     * 宜搭附件转临时链接
     */
    public String convertTemporaryUrl(String fileUrl) {
        // Hutool appends form fields to the URL of a GET, so the file link travels in the query
        // string, with the configured appType in the path; getAccessToken may first make its own
        // token request.
        HttpRequest request = HttpRequest.get(ydConf.getUrl() + "/v1.0/yida/apps/temporaryUrls/" + ydConf.getAppType())
                .header(TOKEN_HEADER, getAccessToken())
                .form(UtilMap.map("systemToken, userId, fileUrl, timeout",
                        new Object[]{ydConf.getSystemToken(), ydConf.getUserId(), fileUrl, URL_TIMEOUT}));
        return execute(request).getString("result");
    }

    /**
     * 表单实例高级查询, retrieve_list 取首页, retrieve_list_all 取全部分页
     */
    public DDR_New queryData(YDParam param, YDConf.TYPE_QUERY type) {
        // The first page becomes the result, so its pageNumber stays 1 and its totalCount is the
        // one checked.
        DDR_New result = null;
        DDR_New page;
        int pageNumber = 1;
        // Repeats only for retrieve_list_all, and stops at an empty page or once the gathered rows
        // reach totalCount. Example: totalCount 3 and pageSize 1 request pages 1, 2 and 3 and
        // return 3 rows.
        do {
            // pageNumber++ sends the current number and advances it for the next pass; userId
            // comes from configuration, the rest from param.
            Map body = UtilMap.map("appType, systemToken, userId, formUuid, searchCondition, pageNumber, pageSize",
                    new Object[]{param.getAppType(), param.getSystemToken(), ydConf.getUserId(), param.getFormUuid(),
                            param.getSearchCondition(), pageNumber++, param.getPageSize()});
            page = execute(HttpRequest.post(ydConf.getUrl() + "/v1.0/yida/forms/instances/advances/queryAll")
                    .header(TOKEN_HEADER, getAccessToken()).body(JSON.toJSONString(body))).toJavaObject(DDR_New.class);
            if (result == null) result = page;
            else result.getData().addAll(page.getData());
        } while (type == YDConf.TYPE_QUERY.retrieve_list_all && !page.getData().isEmpty()
                && result.getData().size() < result.getTotalCount());
        return result;
    }

    /**
     * 宜搭网关, 以表单字段提交参数, 返回 result
     */
    @Override
    public Object queryData(String path, YDParam param) {
        // Null fields are left out, keys keep their Java names, and pageSize goes too because it
        // defaults to 100.
        Map<String, Object> form = BeanUtil.beanToMap(param, false, true);
        form.put("userId", ydConf.getUserId());
        JSONObject rsp = execute(HttpRequest.post(ydConf.getVpcUrl() + path).form(form));
        // execute has already thrown on a non-2xx status; this catches a 2xx reply whose success
        // flag is false or missing, using errorMsg as the message.
        McException.assertException(!rsp.getBooleanValue("success"), McREnum.VENDOR_ERROR.getCode(), rsp.getString("errorMsg"), "yida");
        return rsp.get("result");
    }

    private JSONObject execute(HttpRequest request) {
        // try-with-resources closes the response once the body has been read.
        try (HttpResponse response = request.execute()) {
            // The body is parsed before the status check so that an error reply's message field
            // can be used; a body that is not JSON throws a parse error here instead of a
            // McException.
            JSONObject rsp = JSON.parseObject(response.body());
            log.debug("宜搭响应, {}, {}", response.getStatus(), rsp);
            McException.assertException(!response.isOk(), McREnum.VENDOR_ERROR.getCode(), rsp.getString("message"), "yida");
            return rsp;
        }
    }
}
