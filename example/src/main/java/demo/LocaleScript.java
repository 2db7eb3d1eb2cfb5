package demo;

import org.zkoss.za11y.impl.Utils;

/**
 * Prints the script that hands the accessibility labels to the client.
 */
public class LocaleScript {
	public static void main(String[] args) {
		System.out.println(Utils.outLocaleJavaScript());
	}
}
