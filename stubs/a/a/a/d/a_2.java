// Stand-in for the obfuscated a.a.a.d.a_2 helper: turns a WeChat Pay XML reply into JSON ({"xml":{...}}).
package a.a.a.d;

import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

public class a_2 {

    private final String xml;
    private String json;

    public a_2(String xml) {
        this.xml = xml;
    }

    public a_2 Xd() {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setExpandEntityReferences(false);
            DocumentBuilder builder = factory.newDocumentBuilder();
            Document document = builder.parse(new InputSource(new StringReader(xml)));
            Element root = document.getDocumentElement();
            JSONObject result = new JSONObject();
            result.put(root.getTagName(), toJson(root));
            json = result.toString();
        } catch (Exception e) {
            throw new IllegalArgumentException("not an XML document: " + xml, e);
        }
        return this;
    }

    public String WX() {
        if (json == null) {
            Xd();
        }
        return json;
    }

    private static Object toJson(Element element) throws JSONException {
        NodeList children = element.getChildNodes();
        JSONObject object = new JSONObject();
        boolean hasElements = false;
        for (int i = 0; i < children.getLength(); i++) {
            Node child = children.item(i);
            if (child.getNodeType() == Node.ELEMENT_NODE) {
                hasElements = true;
                object.put(((Element) child).getTagName(), toJson((Element) child));
            }
        }
        return hasElements ? object : element.getTextContent();
    }
}
