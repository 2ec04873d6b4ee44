/*
 * Stand-in for ksoap2's HttpTransportSE, which no registry here serves: POSTs a SOAP 1.1 envelope
 * over HTTP and reads the reply into it. The system property soap.base.url (scheme, host and
 * port, e.g. http://127.0.0.1:8099) sends every call there, keeping the URL's path; without it
 * the URL is used as written.
 */
package org.ksoap2.transport;

import org.ksoap2.SoapEnvelope;
import org.xmlpull.v1.XmlPullParserException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class HttpTransportSE {
    public static final String BASE_URL_PROPERTY = "soap.base.url";
    private static final int TIMEOUT_MS = 20000;

    private final String url;
    /** With debug on, requestDump and responseDump keep the texts sent and received. */
    public boolean debug;
    public String requestDump;
    public String responseDump;

    public HttpTransportSE(String url) {
        this.url = url;
    }

    public void call(String soapAction, SoapEnvelope envelope) throws IOException, XmlPullParserException {
        String request = envelope.toXml();
        if (debug) {
            requestDump = request;
        }
        URL target = new URL(url);
        String base = System.getProperty(BASE_URL_PROPERTY);
        if (base != null && !base.isEmpty()) {
            // The library has no such redirect. getFile keeps both path and query, so a URL whose
            // file part is /svc/Api.asmx?x=1 goes to the base's host and port with that same file
            // part.
            target = new URL(new URL(base), target.getFile());
        }
        HttpURLConnection connection = (HttpURLConnection) target.openConnection();
        try {
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "text/xml;charset=utf-8");
            connection.setRequestProperty("SOAPAction", "\"" + soapAction + "\"");
            byte[] body = request.getBytes(StandardCharsets.UTF_8);
            connection.setFixedLengthStreamingMode(body.length);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body);
            }
            int code = connection.getResponseCode();
            InputStream in = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
            if (in == null) {
                throw new IOException("HTTP " + code + " with no reply");
            }
            String reply = readAll(in);
            if (debug) {
                responseDump = reply;
            }
            // A plain IOException is thrown here, whereas ksoap2 throws its HttpResponseException,
            // which also carries the status code.
            if (code >= 400 && !reply.contains("Envelope")) {
                throw new IOException("HTTP " + code + ": " + reply);
            }
            envelope.parse(reply);
        } finally {
            connection.disconnect();
        }
    }

    private static String readAll(InputStream in) throws IOException {
        try (InputStream stream = in) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = stream.read(buffer)) > 0) {
                bytes.write(buffer, 0, n);
            }
            return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
        }
    }
}
