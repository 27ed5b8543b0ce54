/*
 * Turns exceptions from request handlers into McR replies: a McException keeps its code, message
 * and vendor and is logged as a warning, while any other exception gets code 500, its own message
 * and a logged stack trace. Spring picks the most specific matching handler, so a McException
 * never reaches the second method.
 */
package com.syvono.Filter;

import com.syvono.server.common.McException;
import com.syvono.server.common.McR;
import com.syvono.server.common.McREnum;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.bind.annotation.ExceptionHandler;

/**
 * 基础异常处理, 由各项目的 advice 继承
 */
public class CatchException {
    private static final Logger log = LoggerFactory.getLogger(CatchException.class);

    @ExceptionHandler(McException.class)
    public McR McException(McException e) {
        log.warn("业务异常, {}, {}", e.getCode(), e.getMessage());
        return McR.error(e.getCode(), e.getMessage(), e.getVendor());
    }

    @ExceptionHandler(Exception.class)
    public McR Exception(Exception e) {
        log.error(e.getMessage(), e);
        return McR.error(McREnum.ERROR.getCode(), e.getMessage(), null);
    }
}
