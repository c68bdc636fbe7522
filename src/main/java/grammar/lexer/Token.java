package grammar.lexer;

/** A token the Lexer matched: its kind, its text and where it stands. */
public class Token {
	public int kind;
	public String image;
	public int beginLine, beginColumn, endLine, endColumn;

	public static Token newToken(int kind) {
		Token t = new Token();
		t.kind = kind;
		return t;
	}
}
