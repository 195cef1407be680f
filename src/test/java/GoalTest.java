/*
 * Plays whole levels to check where the goal jump leads. Each test starts with newGame, in one
 * MIDlet shared by the class.
 */
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class GoalTest {

    @BeforeClass
    public static void start() {
        Phone.start();
    }

    @Test
    public void theFinalJumpCompletesEachLevelAndTheLastOneLeadsBackToTheTitle() {
        Phone.newGame();
        // Each pass completes the current level, and Select leaves the pass picture. After levels
        // 1 to 3 the intro must read Level2 to Level4. After level 4 the title returns.
        for (int level = 1; level <= 4; level++) {
            assertEquals(level, Phone.get(Phone.game(), "level"));
            Phone.completeLevel();
            Phone.press(Phone.SELECT);
            if (level < 4) {
                final int next = level + 1;
                Phone.waitFor(() -> Phone.texts().contains("Level" + next));
            }
        }
        Phone.waitFor(() -> Phone.screen() == Phone.title());
        assertTrue(Phone.shows(Phone.TITLE));
    }

    @Test
    public void aHeadLeftOnAVanishingPoleFallsWhenItVanishes() {
        Phone.newGame();
        Phone.completeLevel();
        Phone.press(Phone.SELECT);
        Phone.waitFor(() -> Phone.texts().contains("Level2"));
        GameScene scene = Phone.scene();
        Block[] blocks = (Block[]) Phone.get(scene, "blocks");
        Block pole;
        // Plays single moves until the head stands on a block of kind 1. The pendingCount assert
        // stops the loop from running past the level's last pole.
        while ((pole = blocks[(Integer) Phone.get(scene, "headIndex")]).kind != 1) {
            assertTrue((Integer) Phone.get(scene, "pendingCount") > 0);
            Phone.playMove();
        }
        Phone.press(Phone.SELECT);
        Phone.waitFor(() -> Phone.shows(Phone.FAIL));
        assertFalse(pole.active);
        assertTrue(scene.getElapsedTime() < 20);
    }

    @Test
    public void continueResumesAtTheLastLevelReached() {
        Phone.newGame();
        Phone.completeLevel();
        Phone.toTitle();
        // toTitle leaves the menu closed on New Game, so Left, Down and Select pick the entry
        // after it.
        Phone.press(Phone.LEFT, Phone.DOWN, Phone.SELECT);
        Phone.waitFor(() -> Phone.screen() == Phone.game() && Phone.texts().contains("Level2"));
    }
}
