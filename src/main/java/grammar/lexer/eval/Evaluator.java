/*
 * Reads a line into a Vector of tokens once, then walks it twice with the same recursive descent:
 * a checking pass with evaluating false, in which binary and call return null and only syntax and
 * argument counts are tested, and a computing pass. The two passes share position, token,
 * evaluating and error, and variables persist from line to line. init must run before parse, and
 * setDefaults fills the function table that call looks names up in. evaluate is meant to follow a
 * parse of the same text. Lexer failures arrive as LexerError and descent failures as
 * IllegalArgumentException, and both end up as the error message.
 */
package grammar.lexer.eval;

import app.numeric.Complex;
import app.numeric.LongNumber;
import app.numeric.MathUtil;

import grammar.lexer.CharStream;
import grammar.lexer.Lexer;
import grammar.lexer.LexerError;
import grammar.lexer.Token;
import grammar.lexer.TokenSource;

import java.util.Hashtable;
import java.util.Vector;

/*
 * Evaluates one line of the calculator language by recursive descent over the Lexer's tokens.
 * parse() runs the descent only to check the syntax, evaluate() runs it again and computes.
 */
public class Evaluator {
    /**
     * Kind numbers compared with Token.kind of the lexed tokens; the descent tests only these
     * kinds.
     */
    static final int EOF=0, INTEGER=7, DECIMAL=9, STRING=11, IDENTIFIER=12, NAME=15, ASSIGN=18, COMMA=20,
            GT=21, LT=22, EQ=23, LE=24, GE=25, NE=26, AND=27, OR=28, PLUS=29, MINUS=30, STAR=31, SLASH=33,
            PERCENT=34, NOT=35, POWER=36, LPAREN=40, RPAREN=41;
    /** Binary operators, loosest first; implicit multiplication belongs to the last level. */
    static final int[][] LEVELS={{OR},{AND},{EQ,NE},{LT,GT,LE,GE},{PLUS,MINUS},{STAR,SLASH,PERCENT}};
    /**
     * FUNCTIONS and ARGUMENTS are paired by index in setDefaults, so a new function needs an entry
     * in both at the same position and a branch in call.
     */
    static final String[] FUNCTIONS={"sin","cos","tan","asin","acos","atan","atan2","sinh","cosh","tanh","asinh","acosh",
            "atanh","ln","log","exp","abs","rand","mod","sqrt","sum","if","str","re","im","cmod","complex"};
    /** How many arguments each function takes; -1 for one or more. */
    static final int[] ARGUMENTS={1,1,1,1,1,1,2,1,1,1,1,1,1,1,1,1,1,0,2,1,-1,3,1,1,1,1,2};
    /**
     * Left operand for unary minus and NOT, and the value every variable reads as in the checking
     * pass, so unknown variables are reported only when evaluating.
     */
    static final LongNumber ZERO=new LongNumber(0.0);

    /**
     * Maps names to LongNumber, Complex or String values; it keeps assignments across lines until
     * reset.
     */
    Hashtable variables=new Hashtable();
    Hashtable functions=new Hashtable();
    Lexer lexer;
    /**
     * Whole token list of the current line, always ending in an EOF token, which makes the
     * one-token lookahead in run possible.
     */
    Vector tokens=new Vector();
    int position;
    Token token;
    boolean evaluating, allowImplicit, verbose;
    String error;

    /**
     * Clears only variables, so pi and e are gone until setDefaults runs again, while the function
     * table stays.
     */
    public void reset() {
        variables.clear();
        error=null;
    }

    public void init() {
        lexer=new Lexer(new CharStream(""));
    }

    public void setDefaults() {
        variables.put("pi",new LongNumber(Math.PI));
        variables.put("e",new LongNumber(Math.E));
        for (int f=0;f<FUNCTIONS.length;f++) {
            functions.put(FUNCTIONS[f],new Integer(ARGUMENTS[f]));
        }
    }

    public void setAllowImplicit(boolean allowImplicit) {
        this.allowImplicit=allowImplicit;
    }

    public void setVerbose(boolean verbose) {
        this.verbose=verbose;
    }

    /**
     * Lexes the entire text before descending; only LexerError is caught here, because run stores
     * descent errors itself.
     */
    public void parse(String text) {
        error=null;
        tokens.removeAllElements();
        lexer.reInit(new CharStream(text));
        TokenSource source=lexer;
        try {
            do {
                tokens.addElement(source.nextToken());
            } while (((Token)tokens.lastElement()).kind!=EOF);
            run(false);
        }
        catch (LexerError ex) {
            error=ex.getMessage();
        }
    }

    /**
     * Repeats the descent with computing on, so errors such as an unknown variable surface only
     * here and leave null.
     */
    public Object evaluate() {
        return hasError() ? null : run(true);
    }

    public boolean hasError() {
        return error!=null;
    }

    public String getError() {
        return error;
    }

    /**
     * An identifier directly followed by ASSIGN starts an assignment; for "x=2+3" both tokens are
     * skipped, the right side gives 5, and x is stored only in the computing pass. The lookahead
     * stays in range because an identifier is never the final EOF token.
     */
    Object run(boolean evaluate) {
        evaluating=evaluate;
        position=-1;
        next();
        try {
            Object value;
            if (isIdentifier(token) && ((Token)tokens.elementAt(position+1)).kind==ASSIGN) {
                String name=token.image;
                next();
                next();
                value=expression(0);
                if (evaluating) {
                    variables.put(name,value);
                }
            }
            else {
                value=expression(0);
            }
            // Rejects leftover tokens, e.g. "2 3" without implicit multiplication fails with
            // "Unexpected 3".
            expect(EOF);
            return value;
        }
        catch (IllegalArgumentException ex) {
            error=ex.getMessage();
            return null;
        }
    }

    /**
     * Stops at the last index, so after the end token stays the EOF token however often next is
     * called.
     */
    void next() {
        if (position<tokens.size()-1) {
            position++;
        }
        token=(Token)tokens.elementAt(position);
    }

    void expect(int kind) {
        if (token.kind!=kind) {
            throw unexpected();
        }
        next();
    }

    IllegalArgumentException unexpected() {
        return fail(token.kind==EOF ? "Unexpected end" : "Unexpected "+token.image,token);
    }

    IllegalArgumentException fail(String message,Token at) {
        // Verbose mode appends the column where the offending token begins.
        return new IllegalArgumentException(verbose ? message+" at column "+at.beginColumn : message);
    }

    boolean isIdentifier(Token t) {
        return t.kind==IDENTIFIER || t.kind==NAME;
    }

    /**
     * Each level parses the tighter level for its operands and loops, so operators of one level
     * associate to the left: "1+2*3" reads 1 at level 4, sees PLUS, and takes 2*3=6 from level 5,
     * giving 7. At the last level, with allowImplicit, an identifier or "(" after an operand
     * counts as STAR without being consumed, so "2x" is 2*x and "2(3)" is 6, while "2 3" is not.
     */
    Object expression(int level) {
        if (level==LEVELS.length) {
            return unary();
        }
        Object value=expression(level+1);
        for (;;) {
            Token op=token;
            boolean implicit=level==LEVELS.length-1 && allowImplicit && (isIdentifier(op) || op.kind==LPAREN);
            int f=0;
            while (!implicit && f<LEVELS[level].length && LEVELS[level][f]!=op.kind) {
                f++;
            }
            if (!implicit && f==LEVELS[level].length) {
                return value;
            }
            if (!implicit) {
                next();
            }
            value=binary(implicit ? STAR : op.kind,op,value,expression(level+1));
        }
    }

    /**
     * Prefix operators recurse first, so "-2^2" becomes 0-(2^2) = -4, and NOT becomes 0==value,
     * which is 1 only for 0. The right operand of "^" is again a unary, which makes powers
     * associate to the right: "2^3^2" is 2^9 = 512.
     */
    Object unary() {
        Token op=token;
        if (op.kind==MINUS || op.kind==PLUS || op.kind==NOT) {
            next();
            Object value=unary();
            if (op.kind==PLUS) {
                return value;
            }
            return binary(op.kind==MINUS ? MINUS : EQ,op,ZERO,value);
        }
        Object value=primary();
        if (token.kind!=POWER) {
            return value;
        }
        op=token;
        next();
        return binary(POWER,op,value,unary());
    }

    Object primary() {
        Token t=token;
        if (t.kind!=INTEGER && t.kind!=DECIMAL && t.kind!=STRING && t.kind!=LPAREN && !isIdentifier(t)) {
            throw unexpected();
        }
        next();
        if (t.kind==INTEGER || t.kind==DECIMAL) {
            return new LongNumber(Double.parseDouble(t.image));
        }
        // Drops the surrounding quotes; a backslash keeps the next character literally, so "a\"b"
        // becomes a"b.
        if (t.kind==STRING) {
            StringBuffer s=new StringBuffer();
            for (int i=1;i<t.image.length()-1;i++) {
                if (t.image.charAt(i)=='\\') {
                    i++;
                }
                s.append(t.image.charAt(i));
            }
            return s.toString();
        }
        if (t.kind==LPAREN) {
            Object value=expression(0);
            expect(RPAREN);
            return value;
        }
        // An identifier not followed by "(" is a variable reference, otherwise a function call.
        if (token.kind!=LPAREN) {
            Object value=evaluating ? variables.get(t.image) : ZERO;
            if (value==null) {
                throw fail("Unknown variable "+t.image,t);
            }
            return value;
        }
        next();
        Vector args=new Vector();
        boolean outer=evaluating;
        if (token.kind!=RPAREN) {
            for (;;) {
                // The condition is evaluated first; the second argument is computed only when it
                // is true and the third only when it is false. The && keeps isTrue from seeing the
                // null condition of the checking pass.
                if (args.size()>0 && t.image.equals("if")) {
                    // only the branch that the condition picks is evaluated
                    evaluating=outer && (args.size()==1)==isTrue(args.elementAt(0),t);
                }
                args.addElement(expression(0));
                if (token.kind!=COMMA) {
                    break;
                }
                next();
            }
        }
        // Restores the caller's mode, since the if handling may have switched it off for a branch.
        evaluating=outer;
        expect(RPAREN);
        return call(t,args);
    }

    /**
     * Name and argument count are checked in both passes, so parse already reports them, and
     * values are produced only when evaluating. Functions that accept strings or complex values
     * are handled before real() demands a LongNumber argument.
     */
    Object call(Token t,Vector args) {
        String name=t.image;
        Integer count=(Integer)functions.get(name);
        if (count==null) {
            throw fail("Unknown function "+name,t);
        }
        if (count.intValue()<0 ? args.size()<1 : args.size()!=count.intValue()) {
            throw fail("Wrong number of arguments for "+name,t);
        }
        if (!evaluating) {
            return null;
        }
        Object a=args.size()>0 ? args.elementAt(0) : null;
        if (name.equals("rand")) {
            return new LongNumber(MathUtil.nextRandom());
        }
        if (name.equals("if")) {
            // Returns the chosen branch; the other one was parsed without computing and holds
            // null.
            return args.elementAt(isTrue(a,t) ? 1 : 2);
        }
        if (name.equals("str")) {
            return a.toString();
        }
        // Folds with binary PLUS, so sum(1,2,3) gives 6 and any string argument turns the fold
        // into concatenation.
        if (name.equals("sum")) {
            for (int i=1;i<args.size();i++) {
                a=binary(PLUS,t,a,args.elementAt(i));
            }
            return a;
        }
        if (name.equals("mod")) {
            return binary(PERCENT,t,a,args.elementAt(1));
        }
        // Reals are promoted to a zero imaginary part; cmod(complex(3,4)) is sqrt(9+16) = 5.
        if (name.equals("re") || name.equals("im") || name.equals("cmod")) {
            Complex z=complex(a,t);
            return new LongNumber(name.equals("re") ? z.re : name.equals("im") ? z.im : Math.sqrt(z.re*z.re+z.im*z.im));
        }
        double x=real(a,t);
        if (name.equals("complex")) {
            return new Complex(x,real(args.elementAt(1),t));
        }
        double y;
        if (name.equals("atan2")) {
            y=MathUtil.atan2(x,real(args.elementAt(1),t));
        }
        else if (name.equals("sin")) {
            y=Math.sin(x);
        }
        else if (name.equals("cos")) {
            y=Math.cos(x);
        }
        else if (name.equals("tan")) {
            y=Math.tan(x);
        }
        else if (name.equals("asin")) {
            y=MathUtil.asin(x);
        }
        else if (name.equals("acos")) {
            y=MathUtil.acos(x);
        }
        else if (name.equals("atan")) {
            y=MathUtil.atan(x);
        }
        else if (name.equals("sinh")) {
            // Hyperbolic functions are built from exp, and the inverse ones from ln, e.g. atanh(0)
            // is ln(1)/2 = 0.
            y=(MathUtil.exp(x)-MathUtil.exp(-x))/2;
        }
        else if (name.equals("cosh")) {
            y=(MathUtil.exp(x)+MathUtil.exp(-x))/2;
        }
        else if (name.equals("tanh")) {
            y=(MathUtil.exp(x)-MathUtil.exp(-x))/(MathUtil.exp(x)+MathUtil.exp(-x));
        }
        else if (name.equals("asinh")) {
            y=MathUtil.ln(x+Math.sqrt(x*x+1));
        }
        else if (name.equals("acosh")) {
            y=MathUtil.ln(x+Math.sqrt(x*x-1));
        }
        else if (name.equals("atanh")) {
            y=MathUtil.ln((1+x)/(1-x))/2;
        }
        else if (name.equals("ln")) {
            y=MathUtil.ln(x);
        }
        else if (name.equals("log")) {
            y=MathUtil.log10(x);
        }
        else if (name.equals("exp")) {
            y=MathUtil.exp(x);
        }
        else if (name.equals("abs")) {
            y=Math.abs(x);
        }
        else {
            // Any listed name not matched above ends here and gets a square root.
            y=Math.sqrt(x);
        }
        return new LongNumber(y);
    }

    /**
     * Cases are tried in order: concatenation when PLUS meets a string, then string equality, then
     * complex arithmetic, then reals. Other operators with a string fail in real(). Comparisons
     * and logic yield 1.0 or 0.0.
     */
    Object binary(int op,Token at,Object a,Object b) {
        if (!evaluating) {
            return null;
        }
        if (op==PLUS && (a instanceof String || b instanceof String)) {
            return a.toString()+b.toString();
        }
        if ((op==EQ || op==NE) && a instanceof String && b instanceof String) {
            return new LongNumber(a.equals(b)==(op==EQ) ? 1.0 : 0.0);
        }
        if (a instanceof Complex || b instanceof Complex) {
            Complex x=complex(a,at);
            Complex y=complex(b,at);
            double d=y.re*y.re+y.im*y.im;
            switch (op) {
                case PLUS: return new Complex(x.re+y.re,x.im+y.im);
                case MINUS: return new Complex(x.re-y.re,x.im-y.im);
                case STAR: return new Complex(x.re*y.re-x.im*y.im,x.re*y.im+x.im*y.re);
                case SLASH: return new Complex((x.re*y.re+x.im*y.im)/d,(x.im*y.re-x.re*y.im)/d);
                case EQ: return new LongNumber(x.re==y.re && x.im==y.im ? 1.0 : 0.0);
                case NE: return new LongNumber(x.re!=y.re || x.im!=y.im ? 1.0 : 0.0);
                // Complex values support only + - * / == and !=.
                default: throw fail("Real number expected",at);
            }
        }
        double x=real(a,at);
        double y=real(b,at);
        switch (op) {
            case PLUS: return new LongNumber(x+y);
            case MINUS: return new LongNumber(x-y);
            case STAR: return new LongNumber(x*y);
            case SLASH: return new LongNumber(x/y);
            case PERCENT: return new LongNumber(x%y);
            case POWER: return new LongNumber(MathUtil.pow(x,y));
            case EQ: return new LongNumber(x==y ? 1.0 : 0.0);
            case NE: return new LongNumber(x!=y ? 1.0 : 0.0);
            case LT: return new LongNumber(x<y ? 1.0 : 0.0);
            case GT: return new LongNumber(x>y ? 1.0 : 0.0);
            case LE: return new LongNumber(x<=y ? 1.0 : 0.0);
            case GE: return new LongNumber(x>=y ? 1.0 : 0.0);
            case AND: return new LongNumber(x!=0 && y!=0 ? 1.0 : 0.0);
            // OR is the one operator from LEVELS not matched above; both operands are already
            // computed, so there is no short-circuit.
            default: return new LongNumber(x!=0 || y!=0 ? 1.0 : 0.0);
        }
    }

    boolean isTrue(Object value,Token at) {
        return real(value,at)!=0;
    }

    /**
     * Only LongNumber counts as a real; strings and complex values fail with "Number expected".
     */
    double real(Object value,Token at) {
        if (!(value instanceof LongNumber)) {
            throw fail("Number expected",at);
        }
        return ((LongNumber)value).doubleValue();
    }

    Complex complex(Object value,Token at) {
        if (value instanceof Complex) {
            return (Complex)value;
        }
        return new Complex(real(value,at),0.0);
    }
}
