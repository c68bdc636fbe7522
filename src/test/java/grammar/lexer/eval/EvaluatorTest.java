/*
 * Runs calculator lines through the Evaluator and checks the result or error message of each.
 * Every test starts from a reset evaluator with defaults, implicit multiplication allowed and
 * verbose errors, so messages carry a column. The helpers value and error each parse and evaluate
 * one line, then check hasError in opposite ways and return the printed value or the message.
 */
package grammar.lexer.eval;

import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

import app.numeric.LongNumber;

/** The rules of the calculator language that the help screen lists. */
public class EvaluatorTest {
    Evaluator evaluator = new Evaluator();

    @Before
    public void setUp() {
        evaluator.reset();
        evaluator.init();
        evaluator.setDefaults();
        evaluator.setAllowImplicit(true);
        evaluator.setVerbose(true);
    }

    String value(String line) {
        evaluator.parse(line);
        Object value = evaluator.evaluate();
        assertFalse(line + ": " + evaluator.getError(), evaluator.hasError());
        return value.toString();
    }

    double number(String line) {
        return Double.parseDouble(value(line));
    }

    String error(String line) {
        evaluator.parse(line);
        // A line that fails yields null from evaluate, not a value.
        assertNull(line, evaluator.evaluate());
        assertTrue(line, evaluator.hasError());
        return evaluator.getError();
    }

    @Test
    public void precedenceAndAssociativity() {
        assertEquals("7.0", value("1+2*3"));
        assertEquals("9.0", value("(1+2)*3"));
        assertEquals("3.0", value("10-4-3"));
        assertEquals("1.0", value("8/4/2"));
        // -2^2 gives -4, so ^ binds tighter than unary minus; 2^3^2 gives 512, that is 2^(3^2), so
        // ^ groups from the right.
        assertEquals("-4.0", value("-2^2"));
        assertEquals("512.0", value("2^3^2"));
        assertEquals("0.5", value("2^-1"));
        assertEquals("3.0", value("7%4"));
        assertEquals("1.0", value("1+1==2 && 3>=2 || 0"));
        assertEquals("0.0", value("1<2 == 0"));
        assertEquals("1.0", value("!0 && !!5 && 2<=2 && 1!=2 && 3>2 && !(1>2)"));
    }

    @Test
    public void variablesKeepTheirValueUntilReset() {
        assertEquals("2.0", value("x=2"));
        assertEquals("6.0", value("x*3"));
        assertEquals(Math.PI, number("pi"), 0);
        evaluator.reset();
        // After reset, x is unknown again.
        assertEquals("Unknown variable x at column 1", error("x"));
    }

    @Test
    public void implicitMultiplicationOnlyWhenAllowed() {
        value("x=3");
        assertEquals("6.0", value("2x"));
        // With x=3 this is 2*(3-1)*3/3 = 4: a factor is multiplied by a bracket or name that
        // follows it.
        assertEquals("4.0", value("2(x-1)x/3"));
        assertEquals("21.0", value("(1+2)(3+4)"));
        // Two numbers side by side are rejected even while implicit multiplication is on.
        assertEquals("Unexpected 3 at column 3", error("2 3"));
        evaluator.setAllowImplicit(false);
        assertEquals("Unexpected x at column 2", error("2x"));
        assertEquals("Unexpected ( at column 6", error("(1+2)(3+4)"));
    }

    @Test
    public void stringsJoinAndCompare() {
        // The Java literal is the text "a\"b\\"+1: \" and \\ escape inside a string, and adding a
        // number appends its printed form 1.0.
        assertEquals("a\"b\\1.0", value("\"a\\\"b\\\\\"+1"));
        assertEquals("2.0x", value("str(2)+\"x\""));
        assertEquals("1.0", value("\"a\"==\"a\""));
        assertEquals("1.0", value("\"a\"!=\"b\""));
    }

    @Test
    public void functionsOfEachFamily() {
        assertEquals(2.0, number("sin(pi/2)+cos(0)-tan(0)"), 1e-12);
        // 2asin(1) is 2*(pi/2), by implicit multiplication.
        assertEquals(Math.PI, number("2asin(1)"), 1e-12);
        assertEquals(0.0, number("acos(1)"), 1e-12);
        assertEquals(Math.PI / 4, number("atan(1)"), 1e-6);
        assertEquals(3 * Math.PI / 4, number("atan2(1,-1)"), 1e-6);
        assertEquals(Math.sinh(1) + Math.cosh(2) + Math.tanh(0.5), number("sinh(1)+cosh(2)+tanh(0.5)"), 1e-9);
        assertEquals(3.0, number("asinh(sinh(1))+acosh(cosh(1))+atanh(tanh(1))"), 1e-9);
        assertEquals(5.0, number("ln(e^2)+log(1000)"), 1e-9);
        assertEquals(Math.exp(1.5), number("exp(1.5)"), 1e-9);
        // Large results are compared with a relative tolerance: 1e-12 of exp(50), and 1e8 against
        // 10^20.5, which is about 3.2e20.
        assertEquals(Math.exp(50), number("exp(50)"), Math.exp(50) * 1e-12);
        assertEquals(Math.pow(10, 20.5), number("10^20.5"), 1e8);
        assertEquals("3.0", value("abs(-3)"));
        assertEquals("4.0", value("sqrt(16)"));
        assertEquals("3.0", value("mod(7,4)"));
        assertEquals("6.0", value("sum(1,2,3)"));
        assertEquals("ab", value("sum(\"a\",\"b\")"));
        double random = number("rand()");
        assertTrue(random >= 0 && random < 1);
        // if evaluates only the branch it picks, so the unknown variable nothing and sqrt of a
        // string raise no error when not taken.
        assertEquals("2.0", value("if(1,2,nothing)"));
        assertEquals("3.0", value("if(0,sqrt(\"a\"),3)"));
    }

    @Test
    public void numbersKeepTheirValueWhateverTheirType() {
        assertEquals("2.0", new LongNumber(2).toString());
        assertEquals(-3.0, new LongNumber(-3L).doubleValue(), 0);
        assertEquals(1.5, new LongNumber(1.5f).doubleValue(), 0);
        // Conversion to an integer drops the fraction toward zero: 2.5 gives 2 and -2.5 gives -2.
        assertEquals(2, new LongNumber(2.5).intValue());
        assertEquals(-2L, new LongNumber(-2.5).longValue());
        assertEquals(2.5f, new LongNumber(2.5).floatValue(), 0);
    }

    @Test
    public void complexArithmetic() {
        assertEquals("(3.0, 4.0)", value("z=complex(3,4)"));
        assertEquals("(4.0, 4.0)", value("z+1"));
        assertEquals("(-2.0, -4.0)", value("1-z"));
        assertEquals("(-5.0, 10.0)", value("complex(1,2)*z"));
        // (1+2i)/(3+4i) = (1+2i)(3-4i)/25 = (11+2i)/25 = 0.44+0.08i.
        assertEquals("(0.44, 0.08)", value("complex(1,2)/z"));
        assertEquals("(-3.0, -4.0)", value("-z"));
        assertEquals("1.0", value("complex(2,0)==2 && z!=complex(3,5)"));
        // With z=3+4i this is 3+4+5; the next line shows that a real argument acts as a complex
        // number with a zero imaginary part.
        assertEquals("12.0", value("re(z)+im(z)+cmod(z)"));
        assertEquals("-2.0 0.0 2.0", value("str(re(-2))+\" \"+str(im(-2))+\" \"+str(cmod(-2))"));
    }

    @Test
    public void eachKindOfError() {
        assertEquals("Unexpected '#' at column 3", error("1+#"));
        // At the end of the input the column is one past the last character, and column 1 for an
        // empty line.
        assertEquals("Unexpected end at column 3", error("2*"));
        assertEquals("Unexpected end at column 3", error("(1"));
        assertEquals("Unexpected ) at column 2", error("1)"));
        assertEquals("Unexpected end at column 3", error("x="));
        assertEquals("Unexpected [ at column 1", error("[1]"));
        assertEquals("Unexpected ^^ at column 2", error("2^^2"));
        assertEquals("Unexpected ; at column 2", error("1;"));
        assertEquals("Unexpected . at column 1", error("."));
        assertEquals("Unexpected end at column 1", error(""));
        assertEquals("Unknown variable y at column 3", error("1+y"));
        assertEquals("Unknown function f at column 1", error("f(2)"));
        assertEquals("Wrong number of arguments for sin at column 1", error("sin(1,2)"));
        assertEquals("Wrong number of arguments for sum at column 1", error("sum()"));
        // Type errors give the column of the operator or function name: - at 4, sin at 1, and < at
        // 13, after the 12 characters of complex(1,1), since ordering needs real numbers.
        assertEquals("Number expected at column 4", error("\"a\"-1"));
        assertEquals("Number expected at column 1", error("sin(\"a\")"));
        assertEquals("Real number expected at column 13", error("complex(1,1)<1"));
        evaluator.setVerbose(false);
        // Without verbose the column is left off, and a later line that succeeds clears the error.
        assertEquals("Unknown variable y", error("y"));
        assertEquals("1.0", value("1"));
        assertNull(evaluator.getError());
    }
}
