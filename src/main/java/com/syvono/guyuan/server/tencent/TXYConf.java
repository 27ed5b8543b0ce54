/*
 * Holds Tencent Cloud account settings that Spring binds from properties under the tencent prefix,
 * plus a static table that UtilMap.map builds from two comma-separated lists of 14 invoice type
 * codes and 14 names, given in the same order. The OCR service reads SecretId, SecretKey and
 * Region from this bean each time it builds a client. Equality, hashing and the string form cover
 * the four instance properties.
 */
package com.syvono.guyuan.server.tencent;

import com.syvono.utils.UtilMap;

import java.util.Map;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;

@Component
@ConfigurationProperties(prefix = "tencent")
public class TXYConf {
    /**
     * Filled through the setters below; a property missing from the configuration leaves its field
     * null.
     */
    private String APPID;
    private String SecretId;
    private String SecretKey;
    private String Region;

    /**
     * 映射对应发票类型
     */
    public static final Map<String,String> TYPE_INVOICE = UtilMap.map("-1, 0, 1, 2, 3, 5, 8, 9, 10, 11, 12, 13, 15, 16",
            "未知类型, 出租车发票, 定额发票, 火车票, 增值税发票, 机票行程单, 通用机打发票, 汽车票, 轮船票, 增值税发票（卷票） , 购车发票, 过路过桥费发票, 非税发票, 全电发票");

    public String getAPPID() {
        return APPID;
    }

    public String getSecretId() {
        return SecretId;
    }

    public String getSecretKey() {
        return SecretKey;
    }

    public String getRegion() {
        return Region;
    }

    public void setAPPID(String APPID) {
        this.APPID = APPID;
    }

    public void setSecretId(String SecretId) {
        this.SecretId = SecretId;
    }

    public void setSecretKey(String SecretKey) {
        this.SecretKey = SecretKey;
    }

    public void setRegion(String Region) {
        this.Region = Region;
    }

    /**
     * Compares all four properties null-safely; canEqual is asked of the other object, so a
     * subclass that overrides it can refuse equality in both directions.
     */
    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof TXYConf)) return false;
        final TXYConf other = (TXYConf) o;
        if (!other.canEqual(this)) return false;
        final Object this$APPID = this.getAPPID();
        final Object other$APPID = other.getAPPID();
        if (this$APPID == null ? other$APPID != null : !this$APPID.equals(other$APPID)) return false;
        final Object this$SecretId = this.getSecretId();
        final Object other$SecretId = other.getSecretId();
        if (this$SecretId == null ? other$SecretId != null : !this$SecretId.equals(other$SecretId)) return false;
        final Object this$SecretKey = this.getSecretKey();
        final Object other$SecretKey = other.getSecretKey();
        if (this$SecretKey == null ? other$SecretKey != null : !this$SecretKey.equals(other$SecretKey)) return false;
        final Object this$Region = this.getRegion();
        final Object other$Region = other.getRegion();
        if (this$Region == null ? other$Region != null : !this$Region.equals(other$Region)) return false;
        return true;
    }

    protected boolean canEqual(Object other) {
        return other instanceof TXYConf;
    }

    /**
     * Mixes the same four properties as equals with multiplier 59 and 43 for null, so equal
     * objects hash alike; with all four null the result is ((((1*59+43)*59+43)*59+43)*59+43) =
     * 21100921.
     */
    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        final Object $APPID = this.getAPPID();
        result = result * PRIME + ($APPID == null ? 43 : $APPID.hashCode());
        final Object $SecretId = this.getSecretId();
        result = result * PRIME + ($SecretId == null ? 43 : $SecretId.hashCode());
        final Object $SecretKey = this.getSecretKey();
        result = result * PRIME + ($SecretKey == null ? 43 : $SecretKey.hashCode());
        final Object $Region = this.getRegion();
        result = result * PRIME + ($Region == null ? 43 : $Region.hashCode());
        return result;
    }

    @Override
    public String toString() {
        return "TXYConf(APPID=" + this.getAPPID() + ", SecretId=" + this.getSecretId() + ", SecretKey=" + this.getSecretKey() + ", Region=" + this.getRegion() + ")";
    }
}
