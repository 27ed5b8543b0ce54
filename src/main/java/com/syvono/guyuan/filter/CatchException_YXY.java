/*
 * Catches Tencent Cloud SDK exceptions thrown from classes annotated with RestController, logs
 * them and turns them into a vendor error response tagged "tencent"; other exception handling
 * comes from the inherited CatchException.
 */
package com.syvono.guyuan.filter;

import com.syvono.Filter.CatchException;
import com.syvono.server.common.McR;
import com.tencentcloudapi.common.exception.TencentCloudSDKException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.bind.annotation.RestControllerAdvice;

/**
 * 全局异常处理
 */
@RestControllerAdvice(annotations = RestController.class)
public class CatchException_YXY extends CatchException {
    private static final Logger log = LoggerFactory.getLogger(CatchException_YXY.class);



    @ExceptionHandler(TencentCloudSDKException.class)
    public McR TencentCloudSDKException(TencentCloudSDKException e) {
        // Passing the exception as the last argument keeps its stack trace in the log, not just
        // the message.
        log.error(e.getMessage(), e);
        return McR.errorVendor(e.getMessage(), "tencent");
    }
}
