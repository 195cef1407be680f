/*
 * Drives level 1 in play, through keys and painted frames. A hint arrow read off the screen names
 * the key to press. A wrong key drops the figure into mode 7 and the fail picture, and ticking the
 * clock out ends the level in game over. The pause menu must hold the clock, reach its pages and
 * music toggle, and leave one game loop running. Each test starts from a new game past the rules
 * picture and the level intro, in one MIDlet shared by the class.
 */
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class PlayTest {

    @BeforeClass
    public static void start() {
        Phone.start();
    }

    /** A new game, past the rules picture and the level intro, in play. */
    @Before
    public void play() {
        Phone.newGame();
        Phone.press(Phone.SELECT, Phone.SELECT);
    }

    /** Reads the level-1 hint arrow off the screen and returns the key it asks for. */
    private static char hint() {
        // A one-element array lets the lambda hand the key out. Each frame keeps the last arrow
        // colour it finds, and waitFor repaints until some arrow shows.
        final char[] key = new char[1];
        Phone.waitFor(() -> {
            for (int p : Phone.shot()) {
                for (int i = 0; i < 6; i++) {
                    if ((p & 0xffffff) == Phone.NUM[i]) {
                        key[0] = Phone.NUM_KEY[i];
                    }
                }
            }
            return key[0] != 0;
        });
        return key[0];
    }

    private static int index(String end) {
        return (Integer) Phone.get(Phone.scene(), end);
    }

    @Test
    public void theExpectedKeysMoveTheLegThenTheHeadAndAWrongKeyDropsThePair() {
        // The leg moves first, then the head takes the leg's old block. So a head index equal to
        // the first leg index shows that the second right key was taken.
        int leg = index("legIndex");
        Phone.press(hint());
        Phone.waitFor(() -> index("legIndex") != leg);
        Phone.press(hint());
        Phone.waitFor(() -> index("headIndex") == leg);
        char key = hint();
        // Presses 3 when the hint asks for 1 and 1 otherwise, so the key pressed always differs
        // from the hint.
        Phone.press(key == '1' ? '3' : '1');
        assertEquals(7, ((Character) Phone.get(Phone.scene(), "player")).getMode());
        Phone.waitFor(() -> Phone.shows(Phone.FAIL));
        Phone.press(Phone.SELECT);
        Phone.waitFor(() -> Phone.screen() == Phone.title());
    }

    @Test
    public void whenTheClockRunsOutTheLevelEndsInGameOver() {
        GameScene scene = Phone.scene();
        // Calls tick 120 times directly instead of waiting in real time, and that must be enough
        // to end the level unfinished.
        for (int i = 0; i < 120; i++) {
            scene.tick();
        }
        Phone.waitFor(() -> Phone.shows(Phone.FAIL));
        assertFalse(scene.isLevelComplete());
    }

    @Test
    public void thePauseMenuHoldsTheClockReachesItsPagesAndComesBack() {
        Phone.press(Phone.LEFT);
        assertTrue(Phone.texts().contains("Main Menu"));
        // the menu is drawn over the game
        assertTrue(Phone.shows(Phone.BACK1));
        // The elapsed time read 300 ms after the menu opens must still be the same after another
        // 2.5 s.
        Phone.sleep(300);
        int time = Phone.scene().getElapsedTime();
        Phone.sleep(2500);
        assertEquals(time, Phone.scene().getElapsedTime());

        for (String page : new String[] { "Rules", "High Scores", "About" }) {
            // Each pass moves one entry down from where the last page left the cursor. So the
            // three passes must reach Rules, High Scores and About in that order.
            Phone.press(Phone.DOWN, Phone.SELECT);
            Phone.waitFor(() -> Phone.screen() instanceof TextScreen);
            assertEquals(page, ((TextScreen) Phone.screen()).title);
            Phone.press(Phone.RIGHT);
            Phone.waitFor(() -> Phone.screen() == Phone.game());
        }
        // One more Down reaches the music entry. Music starts on, so Select turns it off and the
        // label then offers Music:On; a second Select reverses both.
        Phone.press(Phone.DOWN, Phone.SELECT);
        assertFalse(Phone.title().isMusicOn());
        assertTrue(Phone.texts().contains("Music:On"));
        Phone.press(Phone.SELECT);
        assertTrue(Phone.title().isMusicOn());
        assertTrue(Phone.texts().contains("Music:Off"));

        // Right closes the menu, and the clock must run again past the held value.
        Phone.press(Phone.RIGHT);
        assertFalse(Phone.texts().contains("Main Menu"));
        Phone.waitFor(() -> Phone.scene().getElapsedTime() > time);

        // Main Menu, then Start at once, while the old loop still sleeps: one loop runs the game.
        Phone.press(Phone.LEFT, Phone.UP, Phone.UP, Phone.UP, Phone.UP, Phone.SELECT, Phone.RIGHT);
        // Once the rules picture of the new game shows and 300 ms pass, Phone.loops must find
        // exactly one thread inside MainCanvas.run.
        Phone.waitFor(() -> Phone.screen() == Phone.game() && Phone.shows(Phone.HELP));
        Phone.sleep(300);
        assertEquals(1, Phone.loops("MainCanvas"));
    }
}
