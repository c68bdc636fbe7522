package grammar.lexer;

/** Thrown by the Lexer on a character no token starts or goes on with. */
public class LexerError extends RuntimeException {
	public LexerError(String message, int reason) {
		super(message);
	}

	public LexerError(boolean eofSeen, int lexState, int line, int column, String after, char current, int reason) {
		// the end was met inside a token; with nothing read after it, the current character was rejected
		this(eofSeen && after.length() > 0 ? "Unexpected end at column " + column
				: "Unexpected '" + current + "' at column " + (eofSeen ? column - 1 : column), reason);
	}
}
