/*
 * Stand-in for ksoap2's SoapEnvelope, which no registry here serves: a SOAP 1.1 envelope that
 * writes its request body and reads the reply body into SoapObjects. Written from the app's calls.
 */
package org.ksoap2;

import android.util.Xml;

import org.ksoap2.serialization.SoapObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.StringReader;

public class SoapEnvelope {
    public static final int VER11 = 110;
    public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
    public static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";

    public final int version;
    /** Writes the request's children in the request's own namespace, as .NET services expect. */
    public boolean dotNet;
    public Object bodyOut;
    /** The body's first element as read from the reply, or the fault's text when it was a fault. */
    public Object bodyIn;

    public SoapEnvelope(int version) {
        this.version = version;
    }

    public void setOutputSoapObject(SoapObject request) {
        bodyOut = request;
    }

    /** The request as SOAP 1.1 XML. */
    public String toXml() {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>")
                .append("<soap:Envelope xmlns:soap=\"").append(ENV).append("\" xmlns:xsi=\"").append(XSI).append("\">")
                .append("<soap:Body>");
        SoapObject request = (SoapObject) bodyOut;
        if (dotNet) {
            xml.append('<').append(request.getName()).append(" xmlns=\"").append(escape(request.getNamespace())).append("\">");
            writeProperties(xml, request);
            xml.append("</").append(request.getName()).append('>');
        } else {
            xml.append("<n0:").append(request.getName()).append(" xmlns:n0=\"").append(escape(request.getNamespace())).append("\">");
            writeProperties(xml, request);
            xml.append("</n0:").append(request.getName()).append('>');
        }
        return xml.append("</soap:Body></soap:Envelope>").toString();
    }

    private static void writeProperties(StringBuilder xml, SoapObject object) {
        for (int i = 0; i < object.getPropertyCount(); i++) {
            String name = object.getPropertyName(i);
            Object value = object.getProperty(i);
            if (value == null) {
                xml.append('<').append(name).append(" xsi:nil=\"true\"/>");
            } else if (value instanceof SoapObject) {
                xml.append('<').append(name).append('>');
                writeProperties(xml, (SoapObject) value);
                xml.append("</").append(name).append('>');
            } else {
                xml.append('<').append(name).append('>').append(escape(value.toString())).append("</").append(name).append('>');
            }
        }
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** Reads a reply: bodyIn becomes the body's first element, or the fault's message. */
    public void parse(String reply) throws IOException, XmlPullParserException {
        XmlPullParser parser = Xml.newPullParser();
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
        parser.setInput(new StringReader(reply));
        int event = parser.next();
        while (event != XmlPullParser.END_DOCUMENT
                && !(event == XmlPullParser.START_TAG && "Body".equals(parser.getName()) && ENV.equals(parser.getNamespace()))) {
            event = parser.next();
        }
        if (event == XmlPullParser.END_DOCUMENT) {
            throw new XmlPullParserException("No SOAP body in the reply");
        }
        parser.nextTag();
        if (parser.getEventType() != XmlPullParser.START_TAG) {
            throw new XmlPullParserException("Empty SOAP body");
        }
        Object body = read(parser);
        if ("Fault".equals(parser.getName()) && ENV.equals(parser.getNamespace())) {
            SoapObject fault = body instanceof SoapObject ? (SoapObject) body : new SoapObject();
            bodyIn = new IOException("SOAP fault: " + fault.getPropertySafelyAsString("faultstring"));
        } else {
            bodyIn = body instanceof SoapObject ? body : new SoapObject(parser.getNamespace(), parser.getName());
        }
    }

    /**
     * Reads the element the parser stands on: one with child elements becomes a SoapObject, a leaf
     * its text, and an empty one an empty SoapObject named anyType.
     */
    private static Object read(XmlPullParser parser) throws IOException, XmlPullParserException {
        SoapObject object = new SoapObject(parser.getNamespace(), parser.getName());
        StringBuilder text = new StringBuilder();
        boolean hasChildren = false;
        int event;
        while ((event = parser.next()) != XmlPullParser.END_TAG) {
            if (event == XmlPullParser.START_TAG) {
                hasChildren = true;
                String name = parser.getName();
                object.addProperty(name, read(parser));
            } else if (event == XmlPullParser.TEXT) {
                text.append(parser.getText());
            } else if (event == XmlPullParser.END_DOCUMENT) {
                throw new XmlPullParserException("Reply ends inside " + object.getName());
            }
        }
        if (hasChildren) {
            return object;
        }
        return text.toString().trim().isEmpty() ? new SoapObject("", "anyType") : text.toString();
    }
}
