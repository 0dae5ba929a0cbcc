/*
 * Turns a get_wxpayface_authinfo XML reply into an AuthInfo. It parses the stream with the JDK DOM
 * parser and takes the text of the first authinfo and the first expires_in element found anywhere
 * under the root. A missing authinfo is stored as null, and a missing or blank expires_in stays 0.
 * Malformed XML and I/O failures propagate to the caller as exceptions.
 */
package cn.valririo.www.wxfacepay;

import cn.valririo.www.wxfacepay.bean.AuthInfo;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;

public class ReturnXMLParser {

    /**
     * Reads authinfo and expires_in from a get_wxpayface_authinfo XML reply.
     */
    public static AuthInfo parseGetAuthInfoXML(InputStream in) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setExpandEntityReferences(false);
        Document document = factory.newDocumentBuilder().parse(in);
        Element root = document.getDocumentElement();
        AuthInfo authInfo = new AuthInfo();
        authInfo.setAuthinfo(text(root, "authinfo"));
        String expiresIn = text(root, "expires_in");
        // Whitespace is trimmed first, so " 7200\n" parses as 7200; text that is not a whole
        // number throws NumberFormatException out of the method.
        if (expiresIn != null && !expiresIn.trim().isEmpty()) {
            authInfo.setExpires_in(Long.parseLong(expiresIn.trim()));
        }
        return authInfo;
    }

    private static String text(Element root, String tag) {
        NodeList nodes = root.getElementsByTagName(tag);
        // getElementsByTagName searches all descendants in document order, so a nested element of
        // the same name can match; an element that is present but empty gives "" rather than null.
        return nodes.getLength() == 0 ? null : nodes.item(0).getTextContent();
    }
}
