/*
 * Stand-in for ksoap2's SoapSerializationEnvelope, which no registry here serves: the envelope the
 * app builds its calls with, and whose getResponse gives the reply's result.
 */
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;

import java.io.IOException;

public class SoapSerializationEnvelope extends SoapEnvelope {

    public SoapSerializationEnvelope(int version) {
        super(version);
    }

    /**
     * The first child of the reply's response element: a SoapObject when it has children of its
     * own, else its text; null when the response is empty. A SOAP fault throws.
     */
    public Object getResponse() throws IOException {
        if (bodyIn instanceof IOException) {
            throw (IOException) bodyIn;
        }
        SoapObject response = (SoapObject) bodyIn;
        return response == null || response.getPropertyCount() == 0 ? null : response.getProperty(0);
    }
}
