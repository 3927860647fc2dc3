/*
 * Stand-in for the commercial JIDE PersistenceUtils (jide-oss lacks it): reading and writing the
 * XML documents of saved layouts, with the JDK's XML parser and transformer.
 */
package com.jidesoft.swing;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;

public class PersistenceUtils {
    private static String defaultXmlEncoding = "UTF-8";

    private PersistenceUtils() {
    }

    public static String getDefaultXmlEncoding() {
        return defaultXmlEncoding;
    }

    public static void setDefaultXmlEncoding(String encoding) {
        defaultXmlEncoding = encoding;
    }

    /** Writes the document as indented XML in the given encoding. */
    public static void saveXMLDocumentToStream(Document document, OutputStream out, String encoding) {
        try {
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.ENCODING, encoding);
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            transformer.transform(new DOMSource(document), new StreamResult(out));
        } catch (TransformerException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Parses the stream; null when it is no XML document. */
    public static Document getDocument(InputStream in) {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setExpandEntityReferences(false);
            return factory.newDocumentBuilder().parse(in);
        } catch (Exception e) {
            return null;
        }
    }

    public static byte[] bufferStreamToArray(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /** Whether the bytes start (after white space or a byte order mark) with an XML tag. */
    public static boolean isXmlFormat(byte[] bytes) {
        String start = new String(bytes, 0, Math.min(bytes.length, 64), StandardCharsets.UTF_8).replace("\uFEFF", "").trim();
        return start.startsWith("<");
    }
}
