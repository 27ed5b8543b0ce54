package com.syvono.guyuan.service.tencent;

import com.tencentcloudapi.common.exception.TencentCloudSDKException;

import java.util.Map;

/**
 * 识别发票
 */
public interface TXYInvoice {
    /**
     * 识别图片中的复合发票，获取发票卡片关键字段信息
     * @param imageURL url
     */
    Map doMixedInvoiceOCR(String imageURL) throws TencentCloudSDKException;

    /**
     * 发票核验
     * @param invoiceKind 发票名称
     * @param invoiceCode 发票代码
     * @param invoiceNo 发票号码
     * @param invoiceDate 开票日期
     * @param amount 价税合计
     * @param checkCode 校验码后六位
     * @param excludingTax 不含税金额
     */
    Map VatInvoiceVerifyNew(String invoiceKind, String invoiceCode, String invoiceNo, String invoiceDate, String amount, String checkCode, String excludingTax) throws TencentCloudSDKException;
}
