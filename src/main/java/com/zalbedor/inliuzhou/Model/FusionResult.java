/*
 * Holds a result made of a URL string, an XML content string and an int state. The state starts at
 * -1.
 */
package com.zalbedor.inliuzhou.Model;

/**
 * 作用:融合发布地址
 */
public class FusionResult {
    /**
     * FusionURL
     */
    public String FusionURL;
    /**
     * XMLContent
     */
    public String XMLContent;
    /**
     * state
     */
    public int state = -1;

    @Override
    public String toString() {
        // Quotes the two strings but prints state bare. A new instance therefore prints
        // FusionURL='null', XMLContent='null', state=-1.
        return "FusionResult{" +
                "FusionURL='" + FusionURL + '\'' +
                ", XMLContent='" + XMLContent + '\'' +
                ", state=" + state +
                '}';
    }
}
