/*
 * Calls Tencent Cloud OCR for two tasks: reading mixed invoices from an image URL and verifying a
 * VAT invoice. Each call builds a new credential and client from the injected TXYConf, sends one
 * request, serializes the SDK response to JSON and parses it with fastjson into a Map for the
 * caller. Verification also shapes the request by invoice kind, then passes amount comparisons to
 * McException.
 */
package com.syvono.guyuan.service.tencent.impl;

import com.alibaba.fastjson.JSON;
import com.syvono.guyuan.server.tencent.TXYConf;
import com.syvono.guyuan.service.tencent.TXYInvoice;
import com.syvono.server.common.McException;
import com.syvono.utils.UtilMap;
import com.syvono.utils.UtilNumber;
import com.tencentcloudapi.common.Credential;
import com.tencentcloudapi.common.exception.TencentCloudSDKException;
import com.tencentcloudapi.common.profile.ClientProfile;
import com.tencentcloudapi.common.profile.HttpProfile;
import com.tencentcloudapi.ocr.v20181119.OcrClient;
import com.tencentcloudapi.ocr.v20181119.models.MixedInvoiceOCRRequest;
import com.tencentcloudapi.ocr.v20181119.models.MixedInvoiceOCRResponse;
import com.tencentcloudapi.ocr.v20181119.models.VatInvoiceVerifyNewRequest;
import com.tencentcloudapi.ocr.v20181119.models.VatInvoiceVerifyNewResponse;

import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class TXYImplInvoice implements TXYInvoice {
    private static final Logger log = LoggerFactory.getLogger(TXYImplInvoice.class);
    /**
     * Both methods read credentials and region from this bean on every call, so it must be
     * injected before either runs.
     */
    @Autowired
    private TXYConf txyConf;

    /**
     * Wraps the endpoint host in an HttpProfile inside a new ClientProfile; both methods pass the
     * same OCR endpoint.
     */
    private ClientProfile buildClientProfile(String endPoint){
        HttpProfile httpProfile = new HttpProfile();
        httpProfile.setEndpoint(endPoint);
        ClientProfile clientProfile = new ClientProfile();
        clientProfile.setHttpProfile(httpProfile);
        return clientProfile;
    }
    /**
     * 识别图片中的复合发票，获取发票卡片关键字段信息
     * @param imageURL url
     */
    @Override
    public Map doMixedInvoiceOCR(String imageURL) throws TencentCloudSDKException{
        Credential cred = new Credential(txyConf.getSecretId(), txyConf.getSecretKey());
        ClientProfile clientProfile = buildClientProfile("ocr.tencentcloudapi.com");
        OcrClient client = new OcrClient(cred, txyConf.getRegion(), clientProfile);
        MixedInvoiceOCRRequest req = new MixedInvoiceOCRRequest();
        req.setImageUrl(imageURL);
        req.setReturnMultiplePage(true);
        MixedInvoiceOCRResponse resp = client.MixedInvoiceOCR(req);
        // Serializing and reparsing hands callers plain maps and lists keyed by the SDK's JSON
        // field names instead of SDK model objects.
        String result = MixedInvoiceOCRResponse.toJsonString(resp);
        log.debug("请求响应, {}", result);
        return (Map) JSON.parse(result);
    }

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
    @Override
    public Map VatInvoiceVerifyNew(String invoiceKind, String invoiceCode, String invoiceNo, String invoiceDate, String amount, String checkCode, String excludingTax) throws TencentCloudSDKException{
        Credential cred = new Credential(txyConf.getSecretId(), txyConf.getSecretKey());
        ClientProfile clientProfile = buildClientProfile("ocr.tencentcloudapi.com");
        // The trimming below keeps the last six characters; a shorter checkCode stays whole. For
        // example, 12345678901234567890 becomes 567890.
        OcrClient client = new OcrClient(cred, txyConf.getRegion(), clientProfile);
        // 校验码后六位匹配, 校验价税合计/不含税金额匹配
        if (StringUtils.isNotBlank(checkCode))
            checkCode = StringUtils.right(checkCode, 6);

        // By this point checkCode holds at most its last six characters; a null or blank value
        // skipped the trim and is sent as given.
        VatInvoiceVerifyNewRequest req = new VatInvoiceVerifyNewRequest();
        req.setInvoiceNo(invoiceNo);
        req.setInvoiceDate(invoiceDate);
        req.setInvoiceCode(invoiceCode);
        req.setCheckCode(checkCode);
        // Kind is chosen by substring, so invoiceKind must not be null. A kind containing any of
        // the three markers, such as DP's name, sends only number, date and total with tax; ZP's
        // name matches none and sends code, check code and the pre-tax amount.
        if (invoiceKind.contains("增值税电子") || invoiceKind.contains("电子发票") || invoiceKind.contains("全电发票")){
            // 电子发票: 不传校验码和发票代码, 按价税合计校验
            req.setCheckCode(null);
            req.setInvoiceCode(null);
            req.setAmount(amount);
        } else {
            req.setAmount(null);
            // For other kinds the request's amount field carries excludingTax, not the total.
            req.setAmount(excludingTax);
        }
        VatInvoiceVerifyNewResponse resp = client.VatInvoiceVerifyNew(req);
        String result = VatInvoiceVerifyNewResponse.toJsonString(resp);
        Map rsp = (Map) JSON.parse(result);
        Map invoice = (Map) rsp.get("Invoice");
        // Both checks run for every kind after the response arrives, comparing the returned
        // Invoice's AmountWithTax and AmountWithoutTax with the caller's amount and excludingTax
        // via UtilNumber.equalBigDecimal; each negated result goes to assertAccessException with
        // its mismatch message.
        McException.assertAccessException(! UtilNumber.equalBigDecimal(UtilMap.getString(invoice, "AmountWithTax"), amount), "发票有疑问, 价税合计金额不匹配!");
        McException.assertAccessException(! UtilNumber.equalBigDecimal(UtilMap.getString(invoice, "AmountWithoutTax"), excludingTax), "发票有疑问, 不含税金额不匹配!");
        log.debug("请求响应, {}", result);
        // Returns the whole parsed response, not just its Invoice entry.
        return rsp;
    }
}
