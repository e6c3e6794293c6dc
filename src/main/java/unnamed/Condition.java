package unnamed;

import java.util.Vector;

import nanoxml.XMLElement;

/**
 * Single order condition
 */
public class Condition {
	/**
	 * Condition type (0 - absolute, 1 - percent)
	 */
	public final int type;

	/**
	 * Condition name
	 */
	public final String name;

	/**
	 * Condition value
	 */
	public final double value;

	/**
	 * Create condition item
	 * 
	 * @param type  Condition type
	 * @param name  Condition name
	 * @param value Condition value
	 */
	public Condition(int type, String name, double value) {
		this.type = type;
		this.name = name;
		this.value = value;
	}

	/**
	 * Parse conditions from Conditions XML node
	 * 
	 * @param conditionsNode Conditions node
	 * @return List of conditions elements
	 */
	public static Vector parseConditions(XMLElement conditionsNode) {
		Vector result = new Vector();
		// A null node gives an empty list, never null.
		if (conditionsNode == null) {
			return result;
		}
		Vector children = conditionsNode.getChildren();
		for (int i = 0; i < children.size(); i++) {
			XMLElement child = (XMLElement) children.elementAt(i);
			if ("Condition".equals(child.getName())) {
				String typeValue = child.getProperty("Type");
				int typeId = -1;
				if ("Absolute".equals(typeValue)) {
					typeId = 0;
				}
				if ("Percent".equals(typeValue)) {
					typeId = 1;
				}
				// Conditions of an unknown type or with a bad Value are skipped, so the list can
				// be shorter than the child list.
				if (typeId == -1) {
					continue;
				}
				String conditionName = child.getProperty("Name", "");
				double conditionValue;
				try {
					conditionValue = Double.parseDouble(child.getProperty("Value"));
				} catch (Throwable t) {
					continue;
				}
				result.addElement(new Condition(typeId, conditionName, conditionValue));
			}
		}
		return result;
	}
}
