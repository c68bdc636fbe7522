/*
 * Drives the TrustMath MIDlet through Host with key presses, touches and commands, and checks the
 * sheet each leaves. Each test reuses the one running MIDlet with the sheet cleared and help, move
 * mode and the last key reset, because CalcCanvas keeps this state in static fields. Every action
 * waits on the event thread until it is handled, so the asserts see its effect.
 */
package lannoto.trustmath;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Command;
import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.Test;

/** What the user does on the sheet, through the MIDlet as MicroEmulator runs it. */
public class CalcCanvasTest {
    CalcCanvas canvas;

    @Before
    public void start() throws Exception {
        canvas = Host.start();
    }

    @Test
    public void startShowsHelpThatArrowsScrollAndSelectCloses() throws Exception {
        // Host records this on the first start, before start hides the help for the tests.
        assertTrue(Host.helpAtStart.booleanValue());
        assertSame(canvas, Host.display().getCurrent());
        Host.run(() -> CalcCanvas.showHelp = true);
        CalcCanvas.scrollY = 0;
        Host.keys(CalcCanvas.keyDown, CalcCanvas.keyDown, CalcCanvas.keyUp);
        // Two steps down and one up leave the help scrolled from 0 to 10; select then closes it
        // without adding a line.
        assertEquals(10, CalcCanvas.scrollY);
        Host.keys(CalcCanvas.keySelect);
        assertFalse(CalcCanvas.showHelp);
        assertEquals(0, CalcCanvas.lines.size());
    }

    @Test
    public void typedLinesAreEvaluatedTopToBottom() throws Exception {
        Host.type("x=2");
        // A key code with no keypad character leaves x=2 as typed; select ends each line, and
        // typing goes on in the next.
        Host.keys('a', CalcCanvas.keySelect);
        Host.type("x*3=");
        Host.keys(CalcCanvas.keySelect);
        Host.type("\"a");
        Host.keys(CalcCanvas.keySelect);
        Host.type("2*=");
        Host.keys(CalcCanvas.keySelect);
        assertEquals("x=2", Host.line(0).getText());
        assertEquals("x*3=", Host.line(1).getText());
        assertEquals(20, Host.line(1).getGridY());
        // The second sheet line sits at y 20 and gets 6.0 from the x set on the first, so lines
        // are evaluated in order and share variables; a line ending in = shows its result as its
        // first sub item.
        assertEquals("6.0", Host.line(1).getSubItems().getFirst());
        assertEquals("\"a", Host.line(2).getText());
        assertTrue(Host.line(2).isText());
        // A failed line is marked invalid and shows the message in place of a result.
        assertTrue(Host.line(3).invalid);
        assertEquals("Unexpected end at column 3", Host.line(3).getSubItems().getFirst());
    }

    @Test
    public void cursorOnALineSelectsItForEditing() throws Exception {
        Host.type("123");
        Host.keys(CalcCanvas.keySelect, CalcCanvas.keyUp, CalcCanvas.keyUp, CalcCanvas.keySelect);
        EquationLine line = Host.line(0);
        assertTrue(line.isBoxed());
        // From the end of 123, left puts the cursor after 12, and key code -8 removes the 2 before
        // it.
        Host.keys(CalcCanvas.keyLeft, -8);
        assertEquals("13", line.getText());
        assertEquals(1, line.getCursor());
        Host.keys(CalcCanvas.keySelect);
        assertFalse(line.isBoxed());
        assertEquals(1, CalcCanvas.lines.size());
    }

    @Test
    public void moveCommandMovesTheLineByGridSteps() throws Exception {
        Host.type("5");
        Host.keys(CalcCanvas.keySelect, CalcCanvas.keyUp, CalcCanvas.keyUp, CalcCanvas.keySelect);
        Host.command(Command.OK);
        // OK starts move mode; two steps right and one down leave the line at grid (20,10), and
        // select ends the move with the text unchanged.
        Host.keys(CalcCanvas.keyRight, CalcCanvas.keyRight, CalcCanvas.keyDown, CalcCanvas.keySelect);
        assertFalse(CalcCanvas.moving);
        assertEquals(20, Host.line(0).getGridX());
        assertEquals(10, Host.line(0).getGridY());
        assertEquals("5", Host.line(0).getText());
    }

    @Test
    public void touchSelectsDragsAndStartsLines() throws Exception {
        Host.type("1+1=");
        Host.keys(CalcCanvas.keySelect);
        EquationLine line = Host.line(0);
        Host.display().pointerPressed(3, 3);
        Host.run(() -> { });
        assertTrue(line.isBoxed());
        // A press at (3,3) selects the line at the top left; the drag to (28,25) leaves it at
        // (20,20), not at the raw point.
        Host.display().pointerDragged(28, 25);
        Host.run(() -> { });
        assertEquals(20, line.getGridX());
        assertEquals(20, line.getGridY());
        // Pressing empty space unselects the line and starts a new one exactly at the pointer,
        // (100,150).
        Host.display().pointerPressed(100, 150);
        Host.run(() -> { });
        assertFalse(line.isBoxed());
        assertEquals(100, Host.line(1).getGridX());
        assertEquals(150, Host.line(1).getGridY());
    }

    @Test
    public void saveNewAndRestore() throws Exception {
        try {
            // The test starts with no saved sheet; the exception thrown when none exists is
            // ignored.
            RecordStore.deleteRecordStore("TrustMath");
        }
        catch (Exception nothingSaved) {
        }
        Host.type("7=");
        Host.keys(CalcCanvas.keySelect);
        // SCREEN leaves the sheet as it is; ITEM then CANCEL empty it, and SCREEN again brings
        // back the one line with its text and result.
        Host.command(Command.SCREEN);
        assertEquals("7=", Host.line(0).getText());
        Host.command(Command.ITEM);
        Host.command(Command.CANCEL);
        assertEquals(0, CalcCanvas.lines.size());
        Host.command(Command.SCREEN);
        assertEquals(1, CalcCanvas.lines.size());
        assertEquals("7=", Host.line(0).getText());
        assertEquals("7.0", Host.line(0).getSubItems().getFirst());
    }

    @Test
    public void demoLoadsAndEvaluatesTheDemoSheet() throws Exception {
        Host.type("1");
        Host.keys(CalcCanvas.keySelect);
        Host.command(Command.STOP);
        assertEquals("\"TrustMath demo", Host.line(0).getText());
        assertEquals("r=2", Host.line(1).getText());
        assertEquals("2.0", Host.line(2).getSubItems().getFirst());
        assertEquals("(-7.0, 24.0)", Host.line(CalcCanvas.lines.size() - 1).getSubItems().getFirst());
        // Every demo line after the first, a text line, is valid and shows a result just when its
        // text ends with =.
        for (int i = 1; i < CalcCanvas.lines.size(); i++) {
            EquationLine line = Host.line(i);
            assertFalse(line.getText(), line.invalid);
            assertEquals(line.getText(), line.getText().endsWith("="), !"".equals(line.getSubItems().getFirst()));
        }
    }

    @Test
    public void helpCommandShowsAndHidesHelp() throws Exception {
        Host.command(Command.HELP);
        assertTrue(CalcCanvas.showHelp);
        Host.command(Command.HELP);
        assertFalse(CalcCanvas.showHelp);
    }

    @Test
    public void exitEndsTheMidlet() throws Exception {
        Host.command(Command.EXIT);
        assertNull(TrustMath.instance);
        assertNotSame(canvas, Host.display().getCurrent());
    }
}
