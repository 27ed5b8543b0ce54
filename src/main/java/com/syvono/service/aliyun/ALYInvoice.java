package com.syvono.service.aliyun;

import java.util.Map;

/**
 * 阿里云市场发票验真
 */
public interface ALYInvoice {
    /**
     * 发票验真, PDF 文件
     * @param appCode 云市场 AppCode
     * @param url 文件链接
     */
    Map invoiceCheckPDF(String appCode, String url);

    /**
     * 发票验真, 图片
     * @param appCode 云市场 AppCode
     * @param url 图片链接
     */
    Map invoiceCheckOCR(String appCode, String url);
}
