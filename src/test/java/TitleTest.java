/*
 * Works the title menu and its pages with key presses and reads the results off painted text and
 * pixels. The tests cover menu wrapping, the Rules, About and High Scores pages, the way into a
 * new game, and the music toggle. The MIDlet starts once for the class. Before each test, toTitle
 * brings it back to the title with the menu closed on New Game, so every key sequence here counts
 * entries from New Game.
 */
import java.util.List;

import javax.microedition.media.Player;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class TitleTest {

    @BeforeClass
    public static void start() {
        Phone.start();
    }

    @Before
    public void toTitle() {
        Phone.toTitle();
    }

    @Test
    public void theTitleMenuOpensMovesWrapsClosesAndStarts() {
        // While closed, the menu draws no item text.
        assertFalse(Phone.texts().contains("New Game"));
        Phone.press(Phone.LEFT);
        assertTrue(Phone.texts().contains("New Game"));
        // Up from New Game wraps to Exit, down from Exit wraps to New Game, two more reach Rules.
        Phone.press(Phone.UP, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.SELECT);
        Phone.waitFor(() -> Phone.screen() instanceof TextScreen);
        assertEquals("Rules", ((TextScreen) Phone.screen()).title);
        Phone.press(Phone.RIGHT);
        Phone.waitFor(() -> Phone.screen() == Phone.title());
        // Right closes the menu left open on return from Rules, and a second Right, with it
        // closed, starts a new game.
        Phone.press(Phone.RIGHT);
        assertFalse(Phone.texts().contains("New Game"));
        Phone.press(Phone.RIGHT);
        Phone.waitFor(() -> Phone.screen() == Phone.game() && Phone.shows(Phone.HELP));
        Phone.toTitle();
        // Select with the menu closed also starts a new game.
        Phone.press(Phone.SELECT);
        Phone.waitFor(() -> Phone.screen() == Phone.game() && Phone.shows(Phone.HELP));
    }

    @Test
    public void aNewGameShowsTheRulesPictureThenTheLevelIntroThenPlay() {
        Phone.press(Phone.RIGHT);
        Phone.waitFor(() -> Phone.screen() == Phone.game() && Phone.shows(Phone.HELP));
        Phone.press(Phone.SELECT);
        Phone.waitFor(() -> Phone.texts().contains("Level1"));
        Phone.press(Phone.SELECT);
        assertTrue(Phone.shows(Phone.BACK1));
    }

    @Test
    public void rulesAndAboutShowTheirTextScrollAndGoBack() {
        // Two Downs from New Game reach Rules, and Down on that page leaves its drawn text as it
        // was.
        Phone.press(Phone.LEFT, Phone.DOWN, Phone.DOWN, Phone.SELECT);
        Phone.waitFor(() -> Phone.screen() instanceof TextScreen);
        List<String> rules = Phone.texts();
        assertTrue(rules.contains("Rules"));
        assertTrue(rules.contains("key 1or3--Jump upwards"));
        Phone.press(Phone.DOWN);
        assertEquals(rules, Phone.texts());
        Phone.press(Phone.RIGHT);
        Phone.waitFor(() -> Phone.screen() == Phone.title());

        Phone.press(Phone.DOWN, Phone.DOWN, Phone.SELECT);
        Phone.waitFor(() -> Phone.screen() instanceof TextScreen);
        List<String> about = Phone.texts();
        assertTrue(about.contains("About"));
        // Down shifts About's first drawn line to the next one, and Up restores the first page
        // exactly.
        assertEquals("Playworks is a ", about.get(0));
        Phone.press(Phone.DOWN);
        assertEquals("professional company", Phone.texts().get(0));
        Phone.press(Phone.UP);
        assertEquals(about, Phone.texts());
        Phone.press(Phone.RIGHT);
        Phone.waitFor(() -> Phone.screen() == Phone.title());
    }

    @Test
    public void highScoresShowOneLineALevelWithNameAndTime() {
        // Three Downs reach High Scores. With no record, each of the four lines shows the level,
        // no name and 999, and the page title comes fifth, after them.
        Phone.press(Phone.LEFT, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.SELECT);
        Phone.waitFor(() -> Phone.screen() instanceof TextScreen);
        List<String> lines = Phone.texts();
        assertEquals("High Scores", lines.get(4));
        for (int level = 1; level <= 4; level++) {
            assertEquals("Level " + level + "        999", lines.get(level - 1));
        }
    }

    @Test
    public void musicPlaysAfterLoadingAndTheMenuMutesAndUnmutesIt() {
        Player tune = Phone.player();
        assertEquals(Player.STARTED, tune.getState());
        // Up from New Game wraps to Exit, and a second Up reaches the music entry. Select there
        // closes the player and clears the music object's player field.
        Phone.press(Phone.LEFT, Phone.UP, Phone.UP, Phone.SELECT);
        assertEquals(Player.CLOSED, tune.getState());
        assertNull(Phone.player());
        assertTrue(Phone.texts().contains("Music:Off"));
        Phone.press(Phone.SELECT);
        assertEquals(Player.STARTED, Phone.player().getState());
        // Switched back on, a started Player is present again, and the label reads Music On, with
        // a space. The title stays the current screen throughout.
        assertTrue(Phone.texts().contains("Music On"));
        assertSame(Phone.title(), Phone.screen());
    }
}
