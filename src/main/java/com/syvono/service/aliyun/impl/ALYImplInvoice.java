/*
 * Sends invoice files by link to the Aliyun API market check and OCR endpoints, whose addresses
 * come from aliyun.invoice.check-url and aliyun.invoice.ocr-url. Both methods share doRequest and
 * differ only in the address. A status other than 200 becomes a McException with code 502, vendor
 * aliyun and the X-Ca-Error-Message header as its message; a 200 body is returned as the parsed
 * JSON map.
 */
package com.syvono.service.aliyun.impl;

import cn.hutool.http.HttpRequest;
import cn.hutool.http.HttpResponse;
import cn.hutool.http.HttpStatus;

import com.alibaba.fastjson.JSON;
import com.syvono.server.common.McException;
import com.syvono.server.common.McREnum;
import com.syvono.service.aliyun.ALYInvoice;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

@Service
public class ALYImplInvoice implements ALYInvoice {
    private static final Logger log = LoggerFactory.getLogger(ALYImplInvoice.class);
    @Value("${aliyun.invoice.check-url}")
    private String checkUrl;
    @Value("${aliyun.invoice.ocr-url}")
    private String ocrUrl;

    @Override
    public Map invoiceCheckPDF(String appCode, String url) {
        return doRequest(checkUrl, appCode, url);
    }

    @Override
    public Map invoiceCheckOCR(String appCode, String url) {
        return doRequest(ocrUrl, appCode, url);
    }

    /**
     * 云市场接口: 表单字段 url, 头 Authorization: APPCODE; 非 200 时原因在 X-Ca-Error-Message
     */
    private Map doRequest(String api, String appCode, String url) {
        // The file is not uploaded but passed as the form field url, and the AppCode goes in the
        // Authorization header after the word APPCODE.
        try (HttpResponse response = HttpRequest.post(api).header("Authorization", "APPCODE " + appCode).form("url", url).execute()) {
            // Only exactly 200 counts as success, where YDClient_DD accepts any 2xx; a missing
            // error header leaves the message null.
            McException.assertException(response.getStatus() != HttpStatus.HTTP_OK, McREnum.VENDOR_ERROR.getCode(),
                    response.header("X-Ca-Error-Message"), "aliyun");
            String result = response.body();
            log.debug("请求响应, {}", result);
            return JSON.parseObject(result);
        }
    }
}
