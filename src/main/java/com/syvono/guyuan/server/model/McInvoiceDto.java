/*
 * Holds one recognised invoice's fields for a response and supplies a table pairing Chinese column
 * labels with those field names. formatResponse bundles a caller's result with that table, and
 * assertSuccess checks a vendor reply's Code before its data is used.
 */
package com.syvono.guyuan.server.model;

import com.syvono.base.BaseDto;
import com.syvono.server.common.McException;
import com.syvono.server.common.McREnum;
import com.syvono.utils.UtilMap;

import java.math.BigDecimal;
import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import org.apache.commons.lang3.StringUtils;

/**
 * 处理返回的 dto
 */
@Builder
@Data
@AllArgsConstructor
@NoArgsConstructor
public class McInvoiceDto extends BaseDto {
    private String name;
    private String kindName;
    private int kind;
    private String code;
    private String serial;
    private String date;
    private String checkCode;
    private BigDecimal amount;
    private BigDecimal excludingTax;
    private String buyerName;
    private String buyerTaxId;
    private String sellerName;
    private String sellerTaxId;
    private String remark;
    private String passengerName;
    private String seatType;
    private String departurePort;
    private String arrivePort;
    private String departureTime;
    private String trainNo;
    private BigDecimal insuranceCosts;
    private BigDecimal fuelCosts;
    private BigDecimal constructionCosts;

    // Falls back to the invoice kind name when no name is set
    public String getName() {
        if (StringUtils.isBlank(name)) {
            return kindName;
        }
        return name;
    }

    /**
     * Rebuilt on each call from three groups: core invoice fields, buyer and seller, then travel
     * ticket fields. Labels and property names pair by position, so a new field must go into the
     * same slot of both lists.
     */
    public static Map formatDtoLabelAndProp() {
        final Map map = UtilMap.map(
                "发票名称, 发票类型, 发票代码, 发票号码, 开票日期, 校验码, 价税合计, 不含税金额",
                "name, kindName, code, serial, date, checkCode, amount, excludingTax"
        );
        map.putAll(UtilMap.map(
                "购买方名称, 购买方税号, 销售方名称, 销售方税号",
                "buyerName, buyerTaxId, sellerName, sellerTaxId"
        ));
        map.putAll(UtilMap.map(
                "乘客姓名, 座位类型, 出发地, 到达地, 出发时间, 车次编号/航班号, 保险费, 燃油附加费, 民航发展基金",
                "passengerName, seatType, departurePort, arrivePort, departureTime, trainNo, insuranceCosts, fuelCosts, constructionCosts"
        ));
        return map;
    }

    /**
     * Puts the result under "result" and the label table under "dto", so the client gets data and
     * column definitions together.
     */
    public static Map formatResponse(Object result) {
        return UtilMap.map("result, dto",
                new Object[] { result, formatDtoLabelAndProp() });
    }

    private static final String SUC_CODE = "OK";
    public static void assertSuccess(Map result, String kind) {
        // A missing Code never equals "OK", so it counts as a failure like any other code; the
        // vendor error code, the given kind and "tencent" go to McException.
        String code = UtilMap.getString(result, "Code");
        McException.assertException(
                !SUC_CODE.equals(code), McREnum.VENDOR_ERROR.getCode(), kind, "tencent");

    }
}
