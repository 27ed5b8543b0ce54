/*
 * One page of form instances; YDClient_DD appends the rows of later pages to the first page's
 * data.
 */
package com.syvono.server.dingtalk;

import java.util.List;
import java.util.Map;

import lombok.Data;

/**
 * 钉钉表单查询结果
 */
@Data
public class DDR_New {
    private Integer pageNumber;
    private Integer totalCount;
    private List<Map> data;
}
