/*
 * Replacement for ksoap2's SoapSerializationEnvelope (see org.ksoap2.SoapEnvelope): the
 * envelope the app fills with a SoapObject and reads the answer from after the call.
 */
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;

public class SoapSerializationEnvelope extends SoapEnvelope {

    /** .NET style (method element in its own default namespace); that is the only style written. */
    public boolean dotNet;

    public SoapSerializationEnvelope(int version) {
        super(version);
    }

    /**
     * The answer of the last call: the text of the METHODResult element, as a String (its
     * toString() is that text), or null when the answer had no result element.
     */
    public Object getResponse() {
        return bodyIn;
    }
}
