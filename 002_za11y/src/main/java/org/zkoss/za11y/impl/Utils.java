/*
 * Builds a JavaScript snippet that publishes localized accessibility labels to the browser as
 * properties of window.msgza11y. outLocaleJavaScript writes a fixed prefix, then calls addLocaleJS
 * once per label in a fixed order. Each call looks up the message for an MZa11y code, escapes it,
 * and appends it as a single-quoted property. After the last call, the method trims the trailing
 * comma and closes the object literal and the call. The two methods share only the StringBuffer
 * passed between them, and nothing is cached, so each call rebuilds the whole script from the
 * current message lookups.
 */
package org.zkoss.za11y.impl;

import org.zkoss.lang.Strings;
import org.zkoss.mesg.Messages;
import org.zkoss.za11y.mesg.MZa11y;

/**
 * Has only static methods and no fields, so each call starts from an empty buffer.
 */
public class Utils {

	/**
	 * Returns one self-contained script string. Messages are resolved when the method runs, so a
	 * caller that needs another locale's text must call it again rather than reuse an earlier
	 * result.
	 */
	public final static String outLocaleJavaScript() {
		// Assigning an empty object first ensures window.msgza11y exists before zk.$default
		// receives it. The 1024-char capacity is only a starting size; the buffer grows as the
		// roughly one hundred entries are appended.
		final StringBuffer sb = new StringBuffer(1024).append("window.msgza11y = {};zk.$default(window.msgza11y, {");

		// Each pair maps a JavaScript property name to a message code. The name is emitted
		// unquoted, so it must stay a valid identifier. Entries appear in the output in the order
		// listed here, and adding a label takes one more line of the same shape.
		addLocaleJS(sb, "BANDBOX_SEARCH", MZa11y.BANDBOX_SEARCH);
		addLocaleJS(sb, "BORDERLAYOUT_CARET_UP", MZa11y.BORDERLAYOUT_CARET_UP);
		addLocaleJS(sb, "BORDERLAYOUT_CARET_DOWN", MZa11y.BORDERLAYOUT_CARET_DOWN);
		addLocaleJS(sb, "BORDERLAYOUT_CARET_LEFT", MZa11y.BORDERLAYOUT_CARET_LEFT);
		addLocaleJS(sb, "BORDERLAYOUT_CARET_RIGHT", MZa11y.BORDERLAYOUT_CARET_RIGHT);
		addLocaleJS(sb, "CALENDAR_ANGLE_LEFT", MZa11y.CALENDAR_ANGLE_LEFT);
		addLocaleJS(sb, "CALENDAR_ANGLE_RIGHT", MZa11y.CALENDAR_ANGLE_RIGHT);
		addLocaleJS(sb, "CASCADER_CARET_RIGHT", MZa11y.CASCADER_CARET_RIGHT);
		addLocaleJS(sb, "CASCADER_CARET_DOWN", MZa11y.CASCADER_CARET_DOWN);
		addLocaleJS(sb, "CHOSENBOX_PLUS_SQUARE", MZa11y.CHOSENBOX_PLUS_SQUARE);
		addLocaleJS(sb, "CHOSENBOX_TIMES", MZa11y.CHOSENBOX_TIMES);
		addLocaleJS(sb, "COACHMARK_TIMES", MZa11y.COACHMARK_TIMES);
		addLocaleJS(sb, "COLORBOX_CARET_DOWN", MZa11y.COLORBOX_CARET_DOWN);
		addLocaleJS(sb, "COLORPICKER_CHECK", MZa11y.COLORPICKER_CHECK);
		addLocaleJS(sb, "COLUMN_CARET_DOWN", MZa11y.COLUMN_CARET_DOWN);
		addLocaleJS(sb, "COLUMN_SORT_CARET_UP", MZa11y.COLUMN_SORT_CARET_UP);
		addLocaleJS(sb, "COLUMN_SORT_CARET_DOWN", MZa11y.COLUMN_SORT_CARET_DOWN);
		addLocaleJS(sb, "COMBOBOX_CARET_DOWN", MZa11y.COMBOBOX_CARET_DOWN);
		addLocaleJS(sb, "COMBOBUTTON_CARET_DOWN", MZa11y.COMBOBUTTON_CARET_DOWN);
		addLocaleJS(sb, "DATEBOX_CALENDAR", MZa11y.DATEBOX_CALENDAR);
		addLocaleJS(sb, "DRAWER_TIMES", MZa11y.DRAWER_TIMES);
		addLocaleJS(sb, "DETAIL_ANGLE_DOWN", MZa11y.DETAIL_ANGLE_DOWN);
		addLocaleJS(sb, "DETAIL_ANGLE_RIGHT", MZa11y.DETAIL_ANGLE_RIGHT);
		addLocaleJS(sb, "GROUP_ANGLE_DOWN_GROUP_OPEN", MZa11y.GROUP_ANGLE_DOWN_GROUP_OPEN);
		addLocaleJS(sb, "GROUP_ANGLE_RIGHT_GROUP_CLOSE", MZa11y.GROUP_ANGLE_RIGHT_GROUP_CLOSE);
		addLocaleJS(sb, "LAYOUTREGION_EAST", MZa11y.LAYOUTREGION_EAST);
		addLocaleJS(sb, "LAYOUTREGION_WEST", MZa11y.LAYOUTREGION_WEST);
		addLocaleJS(sb, "LAYOUTREGION_SOUTH", MZa11y.LAYOUTREGION_SOUTH);
		addLocaleJS(sb, "LAYOUTREGION_NORTH", MZa11y.LAYOUTREGION_NORTH);
		addLocaleJS(sb, "LAYOUTREGION_CENTER", MZa11y.LAYOUTREGION_CENTER);
		addLocaleJS(sb, "LAYOUTREGION_EXPAND", MZa11y.LAYOUTREGION_EXPAND);
		addLocaleJS(sb, "LAYOUTREGION_COLLAPSE", MZa11y.LAYOUTREGION_COLLAPSE);
		addLocaleJS(sb, "LISTGROUP_ANGLE_DOWN_LISTGROUP_OPEN", MZa11y.LISTGROUP_ANGLE_DOWN_LISTGROUP_OPEN);
		addLocaleJS(sb, "LISTGROUP_ANGLE_RIGHT_LISTGROUP_CLOSE", MZa11y.LISTGROUP_ANGLE_RIGHT_LISTGROUP_CLOSE);
		addLocaleJS(sb, "LISTHEADER_CHECK", MZa11y.LISTHEADER_CHECK);
		addLocaleJS(sb, "LISTHEADER_SORT_CARET_UP", MZa11y.LISTHEADER_SORT_CARET_UP);
		addLocaleJS(sb, "LISTHEADER_SORT_CARET_DOWN", MZa11y.LISTHEADER_SORT_CARET_DOWN);
		addLocaleJS(sb, "LISTHEADER_CARET_UP", MZa11y.LISTHEADER_CARET_UP);
		addLocaleJS(sb, "LISTHEADER_CARET_DOWN", MZa11y.LISTHEADER_CARET_DOWN);
		addLocaleJS(sb, "LISTITEM_CHECK", MZa11y.LISTITEM_CHECK);
		addLocaleJS(sb, "LISTITEM_RADIO", MZa11y.LISTITEM_RADIO);
		addLocaleJS(sb, "MENUBAR_CHEVRON_LEFT", MZa11y.MENUBAR_CHEVRON_LEFT);
		addLocaleJS(sb, "MENUBAR_CHEVRON_RIGHT", MZa11y.MENUBAR_CHEVRON_RIGHT);
		addLocaleJS(sb, "MENU_CARET_DOWN", MZa11y.MENU_CARET_DOWN);
		addLocaleJS(sb, "MENU_CARET_RIGHT", MZa11y.MENU_CARET_RIGHT);
		addLocaleJS(sb, "MENUITEM_CHECK", MZa11y.MENUITEM_CHECK);
		addLocaleJS(sb, "NOTIFICATION_TIMES", MZa11y.NOTIFICATION_TIMES);
		addLocaleJS(sb, "ORGNODE_PLUS", MZa11y.ORGNODE_PLUS);
		addLocaleJS(sb, "ORGNODE_MINUS", MZa11y.ORGNODE_MINUS);
		addLocaleJS(sb, "PAGING_ANGLE_LEFT", MZa11y.PAGING_ANGLE_LEFT);
		addLocaleJS(sb, "PAGING_ANGLE_RIGHT", MZa11y.PAGING_ANGLE_RIGHT);
		addLocaleJS(sb, "PAGING_ANGLE_DOUBLE_LEFT", MZa11y.PAGING_ANGLE_DOUBLE_LEFT);
		addLocaleJS(sb, "PAGING_ANGLE_DOUBLE_RIGHT", MZa11y.PAGING_ANGLE_DOUBLE_RIGHT);
		addLocaleJS(sb, "PANEL_MINUS", MZa11y.PANEL_MINUS);
		addLocaleJS(sb, "PANEL_TIMES", MZa11y.PANEL_TIMES);
		addLocaleJS(sb, "PANEL_EXPAND", MZa11y.PANEL_EXPAND);
		addLocaleJS(sb, "PANEL_COMPRESS", MZa11y.PANEL_COMPRESS);
		addLocaleJS(sb, "PANEL_ANGLE_UP", MZa11y.PANEL_ANGLE_UP);
		addLocaleJS(sb, "PANEL_ANGLE_DOWN", MZa11y.PANEL_ANGLE_DOWN);
		addLocaleJS(sb, "PDFVIEWER_FW_ANGLE_LEFT", MZa11y.PDFVIEWER_FW_ANGLE_LEFT);
		addLocaleJS(sb, "PDFVIEWER_FW_ANGLE_RIGHT", MZa11y.PDFVIEWER_FW_ANGLE_RIGHT);
		addLocaleJS(sb, "PDFVIEWER_FW_ANGLE_DOUBLE_LEFT", MZa11y.PDFVIEWER_FW_ANGLE_DOUBLE_LEFT);
		addLocaleJS(sb, "PDFVIEWER_FW_ANGLE_DOUBLE_RIGHT", MZa11y.PDFVIEWER_FW_ANGLE_DOUBLE_RIGHT);
		addLocaleJS(sb, "PDFVIEWER_FW_ROTATE_LEFT", MZa11y.PDFVIEWER_FW_ROTATE_LEFT);
		addLocaleJS(sb, "PDFVIEWER_FW_ROTATE_RIGHT", MZa11y.PDFVIEWER_FW_ROTATE_RIGHT);
		addLocaleJS(sb, "PDFVIEWER_FW_PLUS", MZa11y.PDFVIEWER_FW_PLUS);
		addLocaleJS(sb, "PDFVIEWER_FW_MINUS", MZa11y.PDFVIEWER_FW_MINUS);
		addLocaleJS(sb, "PDFVIEWER_FW_EXPAND", MZa11y.PDFVIEWER_FW_EXPAND);
		addLocaleJS(sb, "SEARCHBOX_CARET_DOWN", MZa11y.SEARCHBOX_CARET_DOWN);
		addLocaleJS(sb, "SEARCHBOX_TIMES", MZa11y.SEARCHBOX_TIMES);
		addLocaleJS(sb, "SPINNER_ANGLE_UP", MZa11y.SPINNER_ANGLE_UP);
		addLocaleJS(sb, "SPINNER_ANGLE_DOWN", MZa11y.SPINNER_ANGLE_DOWN);
		addLocaleJS(sb, "DOUBLESPINNER_ANGLE_UP", MZa11y.DOUBLESPINNER_ANGLE_UP);
		addLocaleJS(sb, "DOUBLESPINNER_ANGLE_DOWN", MZa11y.DOUBLESPINNER_ANGLE_DOWN);
		addLocaleJS(sb, "SPLITLAYOUT_CARET_UP", MZa11y.SPLITLAYOUT_CARET_UP);
		addLocaleJS(sb, "SPLITLAYOUT_CARET_DOWN", MZa11y.SPLITLAYOUT_CARET_DOWN);
		addLocaleJS(sb, "SPLITLAYOUT_CARET_LEFT", MZa11y.SPLITLAYOUT_CARET_LEFT);
		addLocaleJS(sb, "SPLITLAYOUT_CARET_RIGHT", MZa11y.SPLITLAYOUT_CARET_RIGHT);
		addLocaleJS(sb, "SPLITTER_CARET_UP", MZa11y.SPLITTER_CARET_UP);
		addLocaleJS(sb, "SPLITTER_CARET_DOWN", MZa11y.SPLITTER_CARET_DOWN);
		addLocaleJS(sb, "SPLITTER_CARET_LEFT", MZa11y.SPLITTER_CARET_LEFT);
		addLocaleJS(sb, "SPLITTER_CARET_RIGHT", MZa11y.SPLITTER_CARET_RIGHT);
		addLocaleJS(sb, "TAB_TIMES_TAB", MZa11y.TAB_TIMES_TAB);
		addLocaleJS(sb, "TIMEBOX_ANGLE_UP", MZa11y.TIMEBOX_ANGLE_UP);
		addLocaleJS(sb, "TIMEBOX_ANGLE_DOWN", MZa11y.TIMEBOX_ANGLE_DOWN);
		addLocaleJS(sb, "TIMEPICKER_CLOCK_O", MZa11y.TIMEPICKER_CLOCK_O);
		addLocaleJS(sb, "TOAST_TIMES", MZa11y.TOAST_TIMES);
		addLocaleJS(sb, "TOOLBAR_ELLIPSIS_H_FW", MZa11y.TOOLBAR_ELLIPSIS_H_FW);
		addLocaleJS(sb, "TREECELL_CARET_DOWN_TREE_OPEN", MZa11y.TREECELL_CARET_DOWN_TREE_OPEN);
		addLocaleJS(sb, "TREECELL_CARET_RIGHT_TREE_CLOSE", MZa11y.TREECELL_CARET_RIGHT_TREE_CLOSE);
		addLocaleJS(sb, "TREEROW_CHECK", MZa11y.TREEROW_CHECK);
		addLocaleJS(sb, "TREECOL_CHECK", MZa11y.TREECOL_CHECK);
		addLocaleJS(sb, "TREECELL_CHECK", MZa11y.TREECELL_CHECK);
		addLocaleJS(sb, "TREEROW_RADIO", MZa11y.TREEROW_RADIO);
		addLocaleJS(sb, "TREECOL_RADIO", MZa11y.TREECOL_RADIO);
		addLocaleJS(sb, "TREECELL_RADIO", MZa11y.TREECELL_RADIO);
		addLocaleJS(sb, "WINDOW_MINUS", MZa11y.WINDOW_MINUS);
		addLocaleJS(sb, "WINDOW_TIMES", MZa11y.WINDOW_TIMES);
		addLocaleJS(sb, "WINDOW_EXPAND", MZa11y.WINDOW_EXPAND);
		addLocaleJS(sb, "WINDOW_COMPRESS", MZa11y.WINDOW_COMPRESS);

		// drop the trailing comma after the last entry
		int j = sb.length() - 1;
		// Every addLocaleJS call ends with a comma, so after at least one entry the last character
		// is ','. With no entries the last character is '{' and nothing is cut. For example,
		// "...{\nA:'x',\nB:'y'," becomes "...{\nA:'x',\nB:'y'" before the closing "});" is added.
		if (sb.charAt(j) == ',')
			sb.setLength(j);
		return sb.append("});").toString();
	}

	/**
	 * Appends one property in the form newline, name, colon, quoted text, comma to sb. The caller
	 * is left to remove the final comma.
	 */
	private static void addLocaleJS(StringBuffer sb, String name, int mesgCode) {
		// The leading newline gives each property its own line in the generated script. It has no
		// effect on how the script parses.
		sb.append('\n').append(name).append(":'");
		// The message text goes inside single quotes, so the quote, backslash and line-break
		// characters are escaped to keep the literal from ending early or spanning lines. The
		// slash and '!' are escaped as well, so the text cannot form markup sequences if the
		// script is embedded in HTML.
		Strings.escape(sb, Messages.get(mesgCode), "'\n\r\t\f\\/!");
		// The comma is always appended so entries need no look-ahead. outLocaleJavaScript removes
		// only the final one.
		sb.append("',");
	}

}
