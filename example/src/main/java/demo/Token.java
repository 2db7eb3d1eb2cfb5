package demo;

/**
 * A value with no properties, only a text.
 */
public class Token {
	private final String code;

	public Token(String code) {
		this.code = code;
	}

	@Override
	public String toString() {
		return "Token " + code;
	}
}
