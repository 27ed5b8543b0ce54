package com.syvono.service.aliwork;

import com.syvono.server.aliwork.YDParam;

/**
 * 宜搭接口
 */
public interface YDClient {
    /**
     * 请求宜搭网关
     * @param path 接口路径, 如 /yida_vpc/file/getOpenUrl.json
     */
    Object queryData(String path, YDParam param);
}
