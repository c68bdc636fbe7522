package lannoto.trustmath;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/** Runs TrustMath in MicroEmulator without a window and hands it keys, touches and commands as a phone does. */
class Host {
    static CalcCanvas canvas;
    /** Whether the help screen was up when the MIDlet first started. */
    static Boolean helpAtStart;

    /** Starts the MIDlet once per JVM and clears the sheet; CalcCanvas state is static. */
    static CalcCanvas start() throws Exception {
        if (TrustMath.instance == null) {
            Headless.main(new String[] {"--usesystemclassloader", "--rms", "memory", "lannoto.trustmath.TrustMath"});
            // Waits at most about 5 seconds, in 50 ms steps, for the canvas to be shown.
            for (int wait = 0; TrustMath.instance == null || !TrustMath.instance.canvas.isShown(); wait++) {
                if (wait > 100) {
                    throw new IllegalStateException("TrustMath did not start");
                }
                Thread.sleep(50);
            }
            canvas = TrustMath.instance.canvas;
            // Recorded only once, before the reset below clears showHelp.
            if (helpAtStart == null) {
                helpAtStart = Boolean.valueOf(CalcCanvas.showHelp);
            }
        }
        // CalcCanvas state is static and shared by all tests, so every test starts from an empty
        // sheet with no help, no moving and no pending key.
        run(() -> {
            canvas.clearAll();
            CalcCanvas.showHelp = false;
            CalcCanvas.moving = false;
            CalcCanvas.lastKey = 0;
        });
        return canvas;
    }

    /** Runs r on the event thread and waits for it, as the host runs handlers and paint there. */
    static void run(Runnable r) throws InterruptedException {
        final Object done = new Object();
        final boolean[] ran = {false};
        Display.getDisplay(TrustMath.instance).callSerially(() -> {
            r.run();
            synchronized (done) {
                ran[0] = true;
                done.notifyAll();
            }
        });
        synchronized (done) {
            // The flag is checked under the lock, so a runnable that finished before this point is
            // not waited on.
            if (!ran[0]) {
                done.wait(5000);
            }
        }
        if (!ran[0]) {
            throw new IllegalStateException("the event thread stopped");
        }
    }

    static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    static void keys(int... keyCodes) throws InterruptedException {
        for (int k : keyCodes) {
            display().keyPressed(k);
            // Waiting after each key makes the next key see its effect.
            run(() -> { });
        }
    }

    /** Types text with the keypad: each character as its key pressed as often as multi-tap needs. */
    static void type(String text) throws InterruptedException {
        for (int c = 0; c < text.length(); c++) {
            int k = 0;
            // Index k of keyChars is digit key k; 10 is star and 11 is pound.
            while (String.valueOf(CalcCanvas.keyChars[k]).indexOf(text.charAt(c)) < 0) {
                k++;
            }
            int key = k == 10 ? CalcCanvas.KEY_STAR : k == 11 ? CalcCanvas.KEY_POUND : '0' + k;
            // Setting lastKeyTime to 0 keeps a repeated key from adding taps to the previous
            // character.
            if (key == CalcCanvas.lastKey) {
                CalcCanvas.lastKeyTime = 0;
            }
            // A character at index n in its key's list takes n+1 presses.
            for (int tap = String.valueOf(CalcCanvas.keyChars[k]).indexOf(text.charAt(c)); tap >= 0; tap--) {
                keys(key);
            }
        }
    }

    static void command(int type) throws InterruptedException {
        run(() -> canvas.commandAction(new Command("", type, 1), canvas));
    }

    static EquationLine line(int index) throws InterruptedException {
        final EquationLine[] found = new EquationLine[1];
        run(() -> {
            int i = 0;
            // Leaves null when the sheet has no line at index.
            for (app.events.ObjectList.Cursor c = CalcCanvas.lines.iterator(); c.hasNext(); i++) {
                EquationLine l = (EquationLine) c.next();
                if (i == index) {
                    found[0] = l;
                }
            }
        });
        return found[0];
    }
}
