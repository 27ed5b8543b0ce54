/*
 * Spring Boot tests that drive the /guyuan routes through MockMvc on the full application context.
 * The yida and aliyun addresses point at a StandIn server, started on a free local port while the
 * context is built. Each test posts JSON or form parameters and checks the McR fields of the
 * reply: code, msg, data and vendor.
 */
package com.syvono.guyuan;

import static org.hamcrest.Matchers.startsWith;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import java.io.IOException;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.MediaType;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.ResultActions;
import stub.StandIn;

/**
 * The routes on the real context, with the stand-in (stubs/) in place of DingTalk, Yida and Aliyun.
 */
@SpringBootTest
@AutoConfigureMockMvc
class GuYuanControllerTest {
    /**
     * Base address of the StandIn server, shared by the property suppliers and by the tests that
     * build file links.
     */
    private static String standIn;

    @Autowired
    private MockMvc mvc;

    @DynamicPropertySource
    static void standIn(DynamicPropertyRegistry registry) throws IOException {
        // Port 0 lets the system pick a free port, which is read back from the running server;
        // this runs while the test context is built, before any bean reads the properties.
        standIn = "http://127.0.0.1:" + StandIn.start(0).getAddress().getPort();
        // Both Yida settings point at the same server, so the DingTalk and gateway routes of
        // YDClient_DD both reach StandIn.
        registry.add("yida.url", () -> standIn);
        registry.add("yida.vpc-url", () -> standIn);
        registry.add("aliyun.invoice.check-url", () -> standIn + "/aliyun/invoice/check");
        registry.add("aliyun.invoice.ocr-url", () -> standIn + "/aliyun/invoice/ocr");
    }

    /**
     * Posts a JSON body to /guyuan/ followed by the route.
     */
    private ResultActions postJson(String route, String json) throws Exception {
        return mvc.perform(post("/guyuan/" + route).contentType(MediaType.APPLICATION_JSON).content(json));
    }

    /**
     * Sends form parameters, not JSON, with formUuid fixed to FORM-INVOICE.
     */
    private ResultActions validate(String uniques, String compId) throws Exception {
        return mvc.perform(post("/guyuan/validate").param("uniques", uniques)
                .param("formUuid", "FORM-INVOICE").param("compId", compId));
    }

    @Test
    void validateTipsPassesOnlyStatusOne() throws Exception {
        // Expects status 1 to pass with the posted fields returned in data, and status 0 to be
        // refused with code 403 and msg error.
        postJson("validateTips", "{\"status\":1,\"a\":\"b\"}").andExpect(jsonPath("$.code").value(200))
                .andExpect(jsonPath("$.data.a").value("b"));
        postJson("validateTips", "{\"status\":0}").andExpect(jsonPath("$.code").value(403))
                .andExpect(jsonPath("$.msg").value("error"));
    }

    @Test
    void errorsBecomeResponses() throws Exception {
        // An empty JSON object, with no url, is expected to give code 400.
        postJson("invoice/check", "{}").andExpect(jsonPath("$.code").value(400));
    }

    @Test
    void invoiceCheckAndOcrAnswerTheFilesFields() throws Exception {
        // StandIn downloads the linked text file and answers its "name: value" lines as fields,
        // which the test expects under data.
        postJson("invoice/check", "{\"url\":\"" + standIn + "/files/e-invoice.txt\"}")
                .andExpect(jsonPath("$.data['发票号码']").value("25110001"));
        postJson("invoice/ocr", "{\"url\":\"" + standIn + "/files/taxi-receipt.txt\"}")
                .andExpect(jsonPath("$.data['发票名称']").value("出租车发票"));
        // A link to a file that StandIn does not have is expected to give code 502 with vendor
        // aliyun, the result of a non-200 reply in ALYImplInvoice.
        postJson("invoice/check", "{\"url\":\"" + standIn + "/files/none.txt\"}")
                .andExpect(jsonPath("$.code").value(502)).andExpect(jsonPath("$.vendor").value("aliyun"));
    }

    @Test
    void openUrlsGiveLinksToTheFile() throws Exception {
        String file = "{\"url\":\"https://yida.example/file/a.pdf\"}";
        // Both routes are expected to return the given link with an expires parameter appended, as
        // StandIn's temporaryUrls and getOpenUrl.json handlers build it.
        postJson("openUrl", file).andExpect(jsonPath("$.data").value(startsWith("https://yida.example/file/a.pdf?expires=")));
        postJson("yd/openUrl", file).andExpect(jsonPath("$.data").value(startsWith("https://yida.example/file/a.pdf?expires=")));
    }

    @Test
    void queryAllReadsEveryPage() throws Exception {
        // Expects totalCount 3 and three rows despite pageSize 1, so the route must read past the
        // first page.
        postJson("queryAll", "{\"appType\":\"APP\",\"systemToken\":\"T\",\"formUuid\":\"FORM-INVOICE\",\"pageSize\":1}")
                .andExpect(jsonPath("$.data.totalCount").value(3)).andExpect(jsonPath("$.data.data.length()").value(3));
    }

    @Test
    void validateRefusesInvoicesHeldByApprovedOrRunningForms() throws Exception {
        // Expected outcomes: 25110001 is refused as already used, 25110002 as already in a
        // process, and 25110003 passes.
        validate("发票号码: 25110001", "textField_invoice").andExpect(jsonPath("$.msg").value("发票已被使用, 请勿重复提交!"));
        validate("发票号码: 25110002", "textField_invoice").andExpect(jsonPath("$.msg").value("发票已在流程中, 请勿重复提交!"));
        validate("发票号码: 25110003", "textField_invoice").andExpect(jsonPath("$.code").value(200));
        // A value without the 发票号码: label, or a list with any refused entry, is expected to give
        // 403, and an empty compId 400.
        validate("25110001", "textField_invoice").andExpect(jsonPath("$.code").value(403));
        validate("发票号码: 25110003;;发票号码: 25110002", "textField_invoice").andExpect(jsonPath("$.code").value(403));
        validate("发票号码: 25110001", "").andExpect(jsonPath("$.code").value(400));
        // With no parameters at all, the route is expected to pass with code 200.
        mvc.perform(post("/guyuan/validate")).andExpect(jsonPath("$.code").value(200));
    }
}
