/*
 * Empty serializable base for DTO classes.
 */
package com.syvono.base;

import java.io.Serializable;

/**
 * dto 基类
 */
public class BaseDto implements Serializable {
    private static final long serialVersionUID = 1L;
}
