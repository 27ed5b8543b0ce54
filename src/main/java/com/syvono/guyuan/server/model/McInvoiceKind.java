/*
 * Enumerates invoice kinds, each pairing a display name with a numeric code, and converts between
 * the two by a linear search over values(), falling back to UN when nothing matches.
 */
package com.syvono.guyuan.server.model;

import java.util.Arrays;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public enum McInvoiceKind {
    PP("增值税普通发票", 1),
    ZP("增值税专用发票", 2),
    DP("增值税电子普通发票", 3),
    DZ("增值税电子专用发票", 4),
    HC("火车票", 11),
    JP("机票行程单", 12),
    CZC("出租车发票", 13),
    DE("定额发票", 14),
    GLGQ("过路过桥费发票", 15),
    FS("非税发票", 21),
    OT("其它特殊发票", 22),
    UN("未知类型", -1);

    private static final Logger log = LoggerFactory.getLogger(McInvoiceKind.class);

    private String desc;
    private int code;

    /**
     * An unmatched code such as 5 yields UN's name; the codes are all distinct, so findAny has at
     * most one candidate.
     */
    public static final String getKindName(int code){
        Optional<McInvoiceKind> opt = Arrays.stream(McInvoiceKind.values()).filter(item->item.code == code).findAny();
        if (opt.isPresent()) return opt.get().desc;
        else return McInvoiceKind.UN.getDesc();
    }
    /**
     * Names must match exactly; a null or unknown name gives UN's code, -1.
     */
    public static final int getKindCode(String name){
        Optional<McInvoiceKind> opt = Arrays.stream(McInvoiceKind.values()).filter(item->item.desc.equals(name)).findAny();
        if (opt.isPresent()) return opt.get().code;
        else return McInvoiceKind.UN.getCode();
    }
    McInvoiceKind(String desc, int code){
        this.desc = desc;
        this.code=code;
    }

    public String getDesc(){
        return this.desc;
    }
    public int getCode(){
        return this.code;
    }
}
