package grammar.lexer;

/** Anything that hands out tokens one by one. */
public interface TokenSource {
	/** Returns the next token; a token of kind 0 at the end of the input. */
	public Token nextToken();
}
