/*
 * Parses atlassian-plugin.xml from the classpath root and loads module classes with Class.forName
 * on the plain classpath, not through a plug-in class loader; each lookup uses
 * getElementsByTagName, which matches tags at any depth.
 */
package standin;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Host stand-in: reads the modules of the plug-in's atlassian-plugin.xml, as Confluence's plugin
 * system does when it loads the plug-in.
 */
public class Descriptor {

    final Element root;

    Descriptor(InputStream in) throws Exception {
        Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
        root = document.getDocumentElement();
    }

    static Descriptor read() throws Exception {
        try (InputStream in = Descriptor.class.getResourceAsStream("/atlassian-plugin.xml")) {
            return new Descriptor(in);
        }
    }

    String pluginKey() {
        return root.getAttribute("key");
    }

    List<Element> modules(String type) {
        return elements(root, type);
    }

    static List<Element> elements(Element parent, String tag) {
        List<Element> found = new ArrayList<>();
        NodeList nodes = parent.getElementsByTagName(tag);
        for (int i = 0; i < nodes.getLength(); i++) {
            found.add((Element) nodes.item(i));
        }
        return found;
    }

    static List<String> texts(Element parent, String tag) {
        List<String> found = new ArrayList<>();
        elements(parent, tag).forEach(e -> found.add(e.getTextContent().trim()));
        return found;
    }

    static Class<?> load(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
