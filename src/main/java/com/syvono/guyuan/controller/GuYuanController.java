/*
 * Exposes POST endpoints under /guyuan that hand requests to invoice-verification and form-data
 * clients and wrap each result in McR. The invoice and link endpoints pass a url from the JSON
 * body straight through, while queryAll binds the whole body to YDParam. validate checks each
 * invoice key against approved form instances and then against running ones, stopping at the first
 * match. validateTips returns the request parameters only when status is the integer 1.
 */
package com.syvono.guyuan.controller;

import cn.hutool.core.util.ObjectUtil;
import cn.hutool.core.util.StrUtil;

import com.alibaba.fastjson.JSON;
import com.syvono.Util.UtilServlet;
import com.syvono.server.aliwork.YDConf;
import com.syvono.server.aliwork.YDParam;
import com.syvono.server.common.McException;
import com.syvono.server.common.McR;
import com.syvono.server.dingtalk.DDR_New;
import com.syvono.service.aliwork.YDClient;
import com.syvono.service.aliwork.impl.YDClient_DD;
import com.syvono.service.aliyun.ALYInvoice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/guyuan")
public class GuYuanController {

    private static final Logger log = LoggerFactory.getLogger(GuYuanController.class);

    @Autowired private ALYInvoice invoice;
    @Autowired private YDClient_DD ydClient_dd;
    @Autowired private YDClient ydClient;


    @PostMapping("/invoice/check")
    McR invoiceCheckPDF(@RequestBody Map<String, String> param) {
        log.info("阿里发票验真, 文件, {}", param);
        McException.assertParamException_Null(param, new String[]{"url"});
        // The first argument is the fixed app code for the verification service; the second is the
        // file address taken from the body.
        return McR.success(invoice.invoiceCheckPDF("YOUR_INVOICE_APP_CODE", param.get("url")));
    }

    @PostMapping("invoice/ocr")
    McR invoiceCheckImage(@RequestBody Map<String, String> param){
        log.info("阿里发票验真, 图片, {}", param);
        return McR.success(invoice.invoiceCheckOCR("YOUR_INVOICE_APP_CODE", param.get("url")));
    }


    @PostMapping("openUrl")
    McR openUrl(@RequestBody Map<String, String> param) {
        McException.assertParamException_Null(param, new String[]{"url"});
        // Asks ydClient_dd to turn the stored file url into a temporary link, whereas yd/openUrl
        // below goes through ydClient with app credentials.
        return McR.success(ydClient_dd.convertTemporaryUrl(param.get("url")));
    }

    @PostMapping("yd/openUrl")
    McR openUrl_YD(@RequestBody Map<String, String> param) {
        McException.assertParamException_Null(param, new String[]{"url"});
        // Fixed app type and system token identify the app; only the file url comes from the
        // caller, and the request goes to the getOpenUrl path.
        YDParam ydParam = YDParam.builder()
                .appType("YOUR_APP_TYPE")
                .systemToken("YOUR_SYSTEM_TOKEN")
                .fileUrl(param.get("url")).build();
        return McR.success(ydClient.queryData("/yida_vpc/file/getOpenUrl.json", ydParam));
    }


    @PostMapping("queryAll")
    McR queryAll(@RequestBody YDParam ydParam) {
        // The caller builds the form and filter fields in the body; retrieve_list_all selects
        // which query ydClient_dd runs.
        return McR.success(ydClient_dd.queryData(ydParam, YDConf.TYPE_QUERY.retrieve_list_all));
    }


    @PostMapping("validate")
    McR validate(HttpServletRequest request) {
        // Parameters are read from the servlet request rather than from a JSON body.
        Map<String, ?> param = UtilServlet.getParamMap(request);
        log.info("全局查询(不匹配子表单), {}", param);
        // With no uniques there is nothing to check, so the request succeeds without any query.
        if (ObjectUtil.isNull(param.get("uniques"))){
            return McR.success();
        }
        McException.assertParamException_Null(param, new String[]{"uniques", "formUuid", "compId"});

        // "uniques" holds "label: value" entries separated by ";"; an entry without a label is the value itself,
        // an empty entry is skipped
        String[] uniques = String.valueOf(param.get("uniques")).replace("; ", ";").split(";");
        for (String val : uniques) {
            if (StrUtil.isBlank(val)) continue;
            // A new condition list for each entry keeps filters from earlier entries out of this
            // search.
            List<Map> conditions = new ArrayList<>();

            Map unique = new HashMap();
            unique.put("key", param.get("compId"));
            // For "A: 12; B: 34" the split yields "A: 12" and "B: 34", so the values searched are
            // "12" and "34"; without ": " indexOf gives -1, and substring(0) keeps the whole
            // entry.
            unique.put("value", val.substring(val.indexOf(": ") + 1).trim());
            unique.put("type", "TEXT");
            unique.put("operator", "like");
            unique.put("componentName", "TextField");
            conditions.add(unique);

            Map approve = new HashMap();
            approve.put("key", "processApprovedResult");
            approve.put("value", new String[]{"agree"});
            approve.put("type", "ARRAY");
            approve.put("operator", "in");
            approve.put("componentName", "SelectField");
            conditions.add(approve);

            YDParam ydParam = YDParam.builder()
                    .appType("YOUR_APP_TYPE")
                    .systemToken("YOUR_SYSTEM_TOKEN")
                    .formUuid(String.valueOf(param.get("formUuid")))
                    .searchCondition(JSON.toJSONString(conditions))
                    .build();
            DDR_New ddr_new = ydClient_dd.queryData(ydParam, YDConf.TYPE_QUERY.retrieve_list);
            log.info("审批通过匹配结果, {}, {}", ddr_new.getTotalCount(), ddr_new.getData());
            // An approved instance already holding this key rejects the submission at once, and
            // later entries are not checked.
            if (ddr_new.getTotalCount() > 0){
                return McR.errorAccess("发票已被使用, 请勿重复提交!");
            }

            // Replaces the approval filter with a running-status filter on the same list and
            // reuses ydParam, so the second query looks for in-progress instances with the same
            // key.
            conditions.remove(approve);
            Map status = new HashMap();
            status.put("key", "processInstanceStatus");
            status.put("value", new String[]{"RUNNING"});
            status.put("type", "ARRAY");
            status.put("operator", "in");
            status.put("componentName", "SelectField");
            conditions.add(status);
            ydParam.setSearchCondition(JSON.toJSONString(conditions));

            ddr_new = ydClient_dd.queryData(ydParam, YDConf.TYPE_QUERY.retrieve_list);
            log.info("审批通过匹配结果, {}, {}", ddr_new.getTotalCount(), ddr_new.getData());
            if (ddr_new.getTotalCount() > 0){
                return McR.errorAccess("发票已在流程中, 请勿重复提交!");
            }
        }

        // Reached only when no entry matched in either query, including when every entry was
        // blank.
        return McR.success();
    }

    @PostMapping("validateTips")
    McR validateTips(HttpServletRequest request){
        Map data = UtilServlet.getParamMap(request);
        // Integer.valueOf(1).equals accepts only an Integer 1, so a String "1" or a Long 1 in the
        // map leads to the error response.
        if (!Integer.valueOf(1).equals(data.get("status"))){
            return McR.errorAccess("error");
        }
        return McR.success(data);
    }

}
