/*
 * Replacement for the ksoap2 library (not served by any registry): a small working SOAP 1.2
 * client written from this app's callers. SoapEnvelope holds the outgoing body (bodyOut) and,
 * after HttpTransportSE.call, the text of the METHODResult element (bodyIn).
 */
package org.ksoap2;

public class SoapEnvelope {

    /** SOAP 1.2, the only version this app uses. */
    public static final int VER12 = 120;

    public final int version;

    /** The request: an org.ksoap2.serialization.SoapObject. */
    public Object bodyOut;

    /** The answer: the text of the METHODResult element (a String), or null when there is none. */
    public Object bodyIn;

    public SoapEnvelope(int version) {
        this.version = version;
    }
}
