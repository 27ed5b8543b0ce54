/*
 * Builds maps that keep insertion order, from a comma-separated key list paired by position with
 * values.
 */
package com.syvono.utils;

import cn.hutool.core.map.MapUtil;
import cn.hutool.core.util.StrUtil;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class UtilMap {
    /**
     * 逗号分隔的键与值, 去空白后按位置配对
     */
    public static Map<String, String> map(String keys, String values) {
        // Values are split like keys, trimmed and with empty pieces kept. Example: map("a, b",
        // "1,2") gives {a=1, b=2}.
        return map(keys, StrUtil.split(values, ',', -1, true, false).toArray(new String[0]));
    }

    /**
     * 逗号分隔的键, 按位置配对 values
     */
    public static <V> Map<String, V> map(String keys, V[] values) {
        List<String> names = StrUtil.split(keys, ',', -1, true, false);
        Map<String, V> map = new LinkedHashMap<>();
        // The keys drive the loop: extra values are ignored, fewer values than keys throw
        // ArrayIndexOutOfBoundsException, and a repeated key keeps its first position but takes
        // the later value.
        for (int i = 0; i < names.size(); i++) {
            map.put(names.get(i), values[i]);
        }
        return map;
    }

    public static String getString(Map map, String key) {
        return MapUtil.getStr(map, key);
    }
}
