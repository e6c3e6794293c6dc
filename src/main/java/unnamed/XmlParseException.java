/*
 * Unchecked parse error whose message names the tag, or the whole definition when null, and line.
 */
package unnamed;

public class XmlParseException extends RuntimeException
{
	private int line;

	public XmlParseException(String element, int line, String text)
	{
		super("XML Parse Exception during parsing of "+(element==null ? "the XML definition" : "a "+element+"-tag")+" at line "+line+": "+text);

		this.line=line;
	}
}
