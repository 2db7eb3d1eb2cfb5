/*
 * Checks the script built by Utils.outLocaleJavaScript: the wrapper text, no trailing comma, no
 * empty label, and one quoted entry for each int field of MZa11y other than MESSAGE_ID, holding
 * that field's message text. A second test reads the labels of locale "xx" and checks that a
 * quote, a backslash and a newline come out escaped.
 */
package org.zkoss.za11y.impl;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.util.Locale;

import org.junit.jupiter.api.Test;
import org.zkoss.mesg.Messages;
import org.zkoss.za11y.mesg.MZa11y;

class UtilsTest {

	@Test
	void scriptHoldsEveryLabel() throws Exception {
		final String js = Utils.outLocaleJavaScript();
		assertTrue(js.startsWith("window.msgza11y = {};zk.$default(window.msgza11y, {"));
		assertTrue(js.endsWith("});"));
		assertFalse(js.contains(",});"));
		assertFalse(js.contains(":''"));
		assertTrue(js.contains("\nBANDBOX_SEARCH:'Search'"));
		for (Field f : MZa11y.class.getFields()) {
			if (f.getType() != int.class || f.getName().equals("MESSAGE_ID"))
				continue;
			final String label = Messages.get(f.getInt(null));
			assertFalse(label == null || label.isEmpty(), f.getName());
			assertTrue(js.contains("\n" + f.getName() + ":'" + label + "'"), f.getName());
		}
	}

	@Test
	void localeLabelIsEscaped() {
		final Locale old = Locale.getDefault();
		// The default locale is global, so it is restored in finally for the tests that follow.
		Locale.setDefault(new Locale("xx"));
		try {
			final String js = Utils.outLocaleJavaScript();
			assertTrue(js.contains("\nBANDBOX_SEARCH:'Say \\'hi\\' \\\\ ok\\nnow'"));
			assertTrue(js.contains("\nWINDOW_TIMES:'Close the window'"));
		} finally {
			Locale.setDefault(old);
		}
	}
}
