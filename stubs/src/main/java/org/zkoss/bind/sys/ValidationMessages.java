/* Stand-in for the host framework's type, written from this project's callers. */
package org.zkoss.bind.sys;

import org.zkoss.zk.ui.Component;

/**
 * The messages of failed validations, by component, attribute and key.
 */
public interface ValidationMessages {
	void clearMessages(Component comp, String attr);

	void clearMessages(Component comp);

	void clearKeyMessages(Component comp, String key);

	void clearKeyMessages(String key);

	void clearAllMessages();

	String[] getMessages(Component comp, String attr);

	String[] getMessages(Component comp);

	String[] getMessages();

	String[] getKeyMessages(Component comp, String key);

	String[] getKeyMessages(String key);

	void setMessages(Component comp, String attr, String key, String[] messages);

	void setMessages(Component comp, String attr, String key, String[] messages, Object value);

	void addMessages(Component comp, String attr, String key, String[] messages);

	void addMessages(Component comp, String attr, String key, String[] messages, Object value);

	Object getFieldValue(String key);

	Object getFieldValue(Component comp, String key);

	Object[] getFieldValues(String key);

	Object[] getFieldValues(Component comp, String key);

	Component getAssociate(String key);

	Component[] getAssociates(String key);
}
