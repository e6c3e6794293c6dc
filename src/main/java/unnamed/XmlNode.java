package unnamed;

import java.util.Hashtable;

import nanoxml.XMLElement;

/**
 * The packets' XML element: NanoXML/Lite's element, whose parsed children are XmlNodes as well.
 */
public class XmlNode extends XMLElement {
    public XmlNode(Hashtable entities, boolean skipLeadingWhitespace, boolean ignoreCase) {
        super(entities, skipLeadingWhitespace, ignoreCase);
    }

    protected XMLElement createAnotherElement() {
        return new XmlNode(new Hashtable(), false, false);
    }
}
