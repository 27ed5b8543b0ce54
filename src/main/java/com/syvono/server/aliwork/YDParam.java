/*
 * Parameters for Yida calls. YDClient_DD.queryData(String, YDParam) sends each non-null field as a
 * form field under its Java name, and the builder keeps pageSize at 100 unless set.
 */
package com.syvono.server.aliwork;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 宜搭请求参数
 */
@Builder
@Data
@AllArgsConstructor
@NoArgsConstructor
public class YDParam {
    private String appType;
    private String systemToken;
    private String formUuid;
    private String searchCondition;
    private String fileUrl;
    /** 宜搭单页上限 100 */
    @Builder.Default
    private Integer pageSize = 100;
}
