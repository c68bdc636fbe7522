/*
 * Checks that the Lexer turns one-line texts into tokens with the expected kind, text and starting
 * column, and that text no token can take raises LexerError with a column message.
 */
package grammar.lexer;

import static org.junit.Assert.*;

import org.junit.Test;

public class LexerTest {
    @Test
    public void readsEachKindOfTokenALineHolds() {
        Lexer lexer = new Lexer(new CharStream(" x.1 = 12 + .5 * 1e3 /* note */ >= \"a\\\"b\" && ( ^^ )"));
        String[] expected = {"12:x.1@2", "18:=@6", "7:12@8", "29:+@11", "9:.5@13", "31:*@16", "9:1e3@18", "25:>=@33",
                "11:\"a\\\"b\"@36", "27:&&@43", "40:(@46", "37:^^@48", "41:)@51", "0:@52"};
        for (int i = 0; i < expected.length; i++) {
            Token t = lexer.nextToken();
            // Kind, image and column are joined into one string so a failure shows all three; the
            // comment is skipped, and the end token of kind 0 begins one column past the last
            // character.
            assertEquals(expected[i], t.kind + ":" + t.image + "@" + t.beginColumn);
        }
    }

    @Test
    public void rejectsACharacterNoTokenTakes() {
        assertLexerError("Unexpected '#' at column 3", "1+#");
        assertLexerError("Unexpected '#' at column 1", "#2");
        assertLexerError("Unexpected end at column 5", "1+\"a");
    }

    void assertLexerError(String message, String text) {
        Lexer lexer = new Lexer(new CharStream(text));
        try {
            while (lexer.nextToken().kind != 0) {
            }
            fail(text);
        }
        catch (LexerError expected) {
            assertEquals(message, expected.getMessage());
        }
    }
}
