import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Starts the game in MicroEmulator's headless mode, as the phone does, and works its keys. */
public class Phone {

    public static final int LEFT = -6, RIGHT = -7, UP = -1, DOWN = -2, SELECT = -5;
    /** Colours of the placeholder art: the loading logo, title, rules, pass and game-over pictures. */
    public static final int MLOGO = 0x282878, TITLE = 0x961414, HELP = 0xc8c88c, PASS = 0x1e8c3c, FAIL = 0x5a5a5a;
    /** Colour of back1.png, the first level's background. */
    public static final int BACK1 = 0x78b4e6;
    /** Colours of num1.png to num6.png, the level-1 hint arrows, and the key each one asks for. */
    public static final int[] NUM = { 0x0000ff, 0x0080ff, 0x00c8c8, 0x00c850, 0x8000ff, 0xff00ff };
    public static final char[] NUM_KEY = { '1', '3', '4', '6', '7', '9' };

    private static LionDance midlet;

    /** Starts the MIDlet as the emulator does, once for this JVM. */
    public static LionDance launch() {
        if (midlet == null) {
            System.setProperty("java.awt.headless", "true");
            Headless.main(new String[] { "--appclassloader", "system", "LionDance" });
            midlet = (LionDance) MIDletBridge.getCurrentMIDlet();
        }
        return midlet;
    }

    /** Starts the MIDlet and waits for the title screen. */
    public static LionDance start() {
        launch();
        waitFor(() -> screen() instanceof GameScreen && (Integer) get(screen(), "phase") == 2);
        return midlet;
    }

    public static Display display() {
        return Display.getDisplay(midlet);
    }

    public static Displayable screen() {
        return display().getCurrent();
    }

    private static DisplayAccess access() {
        return MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
    }

    /**
     * Waits until the emulator's event thread has handled everything queued before, or no longer
     * than a second once the MIDlet is gone.
     */
    public static void settle() {
        CountDownLatch done = new CountDownLatch(1);
        display().callSerially(done::countDown);
        try {
            done.await(1, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** Presses and releases keys as the emulator does. */
    public static void press(int... codes) {
        for (int code : codes) {
            access().keyPressed(code);
            access().keyReleased(code);
            settle();
        }
    }

    public static void command(Command command) {
        access().commandAction(command, screen());
        settle();
    }

    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            sleep(20);
        }
    }

    public static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** Paints the current screen as the player sees it and returns its pixels. */
    public static int[] shot() {
        Image image = Image.createImage(176, 220);
        call(screen(), "paint", image.getGraphics());
        int[] rgb = new int[176 * 220];
        image.getRGB(rgb, 0, 176, 0, 0, 176, 220);
        return rgb;
    }

    public static boolean shows(int colour) {
        for (int p : shot()) {
            if ((p & 0xffffff) == colour) {
                return true;
            }
        }
        return false;
    }

    /** Paints the current screen and returns the text it draws, one string a call. */
    public static List<String> texts() {
        return texts((Canvas) screen());
    }

    public static List<String> texts(Canvas canvas) {
        TextGraphics g = new TextGraphics();
        call(canvas, "paint", g);
        return g.drawn;
    }

    /** A Graphics that records the text drawn and draws nothing. */
    public static class TextGraphics extends Graphics {
        public final List<String> drawn = new ArrayList<String>();
        private Font font = Font.getDefaultFont();

        public Font getFont() {
            return font;
        }

        public void setFont(Font font) {
            this.font = font;
        }

        public void setColor(int rgb) {
        }

        public void fillRect(int x, int y, int w, int h) {
        }

        public void fillArc(int x, int y, int w, int h, int start, int arc) {
        }

        public void setClip(int x, int y, int w, int h) {
        }

        public void drawImage(Image img, int x, int y, int anchor) {
        }

        public void drawString(String s, int x, int y, int anchor) {
            drawn.add(s);
        }

        public void drawSubstring(String s, int offset, int n, int x, int y, int anchor) {
            drawn.add(s.substring(offset, offset + n));
        }
    }

    /** The title screen: the canvas the MIDlet built. */
    public static GameScreen title() {
        return (GameScreen) get(midlet, "gameScreen");
    }

    public static MainCanvas game() {
        return (MainCanvas) get(title(), "gameCanvas");
    }

    public static GameScene scene() {
        return (GameScene) get(game(), "gameScene");
    }

    public static Player player() {
        return (Player) get(get(title(), "music"), "player");
    }

    /**
     * Back to the title screen with its menu closed on New Game, from wherever a test left the
     * game.
     */
    public static void toTitle() {
        if (screen() instanceof TextScreen) {
            press(RIGHT);
        }
        if (screen() instanceof MainCanvas) {
            openOnFirstEntry(game());
            press(SELECT);
        }
        waitFor(() -> screen() == title() && !running("MainCanvas"));
        openOnFirstEntry(title());
        press(RIGHT);
    }

    /** Opens the menu of the title or game canvas, if it is closed, and moves to its first entry. */
    private static void openOnFirstEntry(Canvas canvas) {
        if (!(Boolean) get(canvas, "menuOpen")) {
            press(LEFT);
        }
        while ((Integer) get(canvas, "menuIndex") > 0) {
            press(UP);
        }
    }

    /** From the title screen, Start leads to the rules picture of a new game. */
    public static void newGame() {
        toTitle();
        press(RIGHT);
        waitFor(() -> screen() == game() && shows(HELP));
    }

    /** From the rules picture or a level's intro: plays to the last pole and jumps to the goal. */
    public static void finalJump() {
        playToLastPole();
        while ((Integer) get(game(), "gameState") != 1) {
            press(SELECT);
        }
        press('6');
    }

    /**
     * From the rules picture or a level's intro: plays the level to its last pole, makes the final
     * jump in play, gives a name if it is a record, and waits for the pass picture.
     */
    public static void completeLevel() {
        finalJump();
        waitFor(() -> screen() instanceof NameEntryForm || shows(PASS));
        if (screen() instanceof NameEntryForm) {
            NameEntryForm form = (NameEntryForm) screen();
            form.nameField.setString("Ann");
            command(form.confirmCommand);
        }
        waitFor(() -> screen() == game() && shows(PASS));
    }

    /** Whether a thread still runs the loop of the given Runnable class. */
    public static boolean running(String loop) {
        return loops(loop) > 0;
    }

    /** How many threads run the loop of the given Runnable class. */
    public static int loops(String loop) {
        int count = 0;
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            for (StackTraceElement frame : stack) {
                if (frame.getClassName().equals(loop) && frame.getMethodName().equals("run")) {
                    count++;
                    break;
                }
            }
        }
        return count;
    }

    /** Selects Exit, the last entry of the open menu, and checks that the game has shut down. */
    public static void exitFromMenu() {
        Object music = get(title(), "music");
        press(UP, SELECT);
        waitFor(() -> MIDletBridge.getCurrentMIDlet() != midlet);
        assertNull(get(music, "player"));
        waitFor(() -> !running("GameScreen") && !running("MainCanvas"));
    }

    /**
     * Plays one move on the scene itself while the canvas is not in play (help, intro), as fast as
     * the scene can update, until both ends stand again.
     */
    public static void playMove() {
        playMove(scene());
    }

    public static void playMove(GameScene scene) {
        scene.handleInput((Integer) call(scene, "classifyMove"));
        for (int i = 0; i < 100 && ((Character) get(scene, "player")).getMode() != 6; i++) {
            scene.update();
        }
    }

    /** Plays the level on the scene up to its last pole. */
    public static void playToLastPole() {
        while ((Integer) get(scene(), "pendingCount") > 0) {
            playMove();
        }
    }

    public static Object get(Object o, String name) {
        try {
            Field f = o.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(o);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    public static Object call(Object o, String name, Object... args) {
        try {
            for (Method m : o.getClass().getDeclaredMethods()) {
                if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                    m.setAccessible(true);
                    return m.invoke(o, args);
                }
            }
            throw new AssertionError(name);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
