/*
 * Holds the DingTalk and Yida connection settings bound from yida.* properties, where relaxed
 * binding maps yida.vpc-url to vpcUrl. TYPE_QUERY tells YDClient_DD.queryData whether to read only
 * the first page or every page.
 */
package com.syvono.server.aliwork;

import lombok.Data;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;

/**
 * 宜搭配置, 由 yida 前缀下的属性填充
 */
@Data
@Component
@ConfigurationProperties(prefix = "yida")
public class YDConf {
    /** 钉钉开放平台地址 */
    private String url;
    /** 宜搭网关地址 */
    private String vpcUrl;
    private String appKey;
    private String appSecret;
    private String appType;
    private String systemToken;
    private String userId;

    /**
     * 查询方式: 首页 / 全部分页
     */
    public enum TYPE_QUERY {
        retrieve_list, retrieve_list_all
    }
}
