/*
 * Checks game classes one rule at a time, mostly on scenes and canvases built directly rather than
 * through the running MIDlet, which starts once for the class. Phone.get and Phone.call reach
 * private fields and methods by reflection. So renaming a field, or changing a method's name or
 * parameter count, fails these tests with an AssertionError at run time rather than at compile
 * time.
 */
import java.util.Arrays;
import java.util.List;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/** The rules the jobs rest on, class by class, in the emulator that supplies images and fonts. */
public class RulesTest {

    @BeforeClass
    public static void start() {
        Phone.start();
    }

    /**
     * A bare 176 by 220 scene, the size Phone.shot paints, started at the given level without any
     * canvas.
     */
    private static GameScene level(int level) {
        GameScene scene = new GameScene(176, 220);
        scene.startLevel(level);
        return scene;
    }

    private static int count(GameScene scene, String field) {
        return (Integer) Phone.get(scene, field);
    }

    private static Character figure(GameScene scene) {
        return (Character) Phone.get(scene, "player");
    }

    @Test
    public void eachJumpKeyIsTheRightMoveOnlyWhereThePolesAskForIt() {
        // The leg's turn (end 0), then the head's (end 1): the next pole level, lower, higher.
        String[] right = { "693", "471" };
        // For end 0 the two stacks go on blocks 1 and 2, and for end 1 on blocks 0 and 1. For
        // example, the leg's turn with stacks 2 then 0 accepts only key 9, and the other five keys
        // must each put the figure in mode 7.
        int[][] stacks = { { 1, 1 }, { 2, 0 }, { 0, 2 } };
        for (int end = 0; end < 2; end++) {
            for (int i = 0; i < 3; i++) {
                for (char key : "134679".toCharArray()) {
                    // A fresh canvas for every key, with null for both constructor arguments, so
                    // one case's mode 7 cannot carry into the next.
                    MainCanvas canvas = new MainCanvas(null, null);
                    canvas.loadResources();
                    GameScene scene = (GameScene) Phone.get(canvas, "gameScene");
                    scene.startLevel(1);
                    if (end == 1) {
                        // For the head's turn one right move is played first, so the leg has
                        // already gone ahead.
                        Phone.playMove(scene);
                    }
                    Block[] blocks = (Block[]) Phone.get(scene, "blocks");
                    blocks[1 - end].stack = stacks[i][0];
                    blocks[2 - end].stack = stacks[i][1];
                    // The digit is passed as its character code, which is how MIDP reports numeric
                    // keys.
                    canvas.keyPressed(key);
                    Character figure = figure(scene);
                    // A right key sets only the moving end's horizontal speed to 10 and leaves the
                    // other end's at 0.
                    if (key == right[end].charAt(i)) {
                        assertNotEquals(7, figure.getMode());
                        assertEquals(end == 0 ? 10 : 0, figure.legDx);
                        assertEquals(end == 1 ? 10 : 0, figure.headDx);
                    } else {
                        assertEquals(7, figure.getMode());
                    }
                }
            }
        }
    }

    @Test
    public void theJumpSpeedClimbsTheStepWhileCrossingTheGap() {
        GameScene scene = level(1);
        // With the first argument fixed at 50, a second argument of 0 gives -10, 24 gives -14 and
        // -24 gives -5. So a step up adds 4 to the launch speed, but a step down takes off 5.
        assertEquals(-10, Phone.call(scene, "computeLaunchSpeed", 50, 0));
        assertEquals(-14, Phone.call(scene, "computeLaunchSpeed", 50, 24));
        assertEquals(-5, Phone.call(scene, "computeLaunchSpeed", 50, -24));
    }

    @Test
    public void theRingOfTwelveFillsUpAndStopsSpawning() {
        // Level 4 starts with 10 blocks spawned. One spawnBlocks call brings the count to 12, and
        // a second call adds nothing, with every block active.
        GameScene scene = level(4);
        Block[] blocks = (Block[]) Phone.get(scene, "blocks");
        assertEquals(10, count(scene, "spawnedCount"));
        Phone.call(scene, "spawnBlocks", 0, 0);
        assertEquals(12, count(scene, "spawnedCount"));
        Phone.call(scene, "spawnBlocks", 0, 0);
        assertEquals(12, count(scene, "spawnedCount"));
        for (Block block : blocks) {
            assertTrue(block.active);
        }
        // With block 0 inactive, findNextActive(11, 1) wraps past index 11 and skips block 0, so
        // it returns 1.
        blocks[0].active = false;
        assertEquals(1, Phone.call(scene, "findNextActive", 11, 1));
    }

    @Test
    public void eachLevelLaysItsPolesAndPutsTheGoalOneStepPastTheLast() {
        for (int level = 1; level <= 4; level++) {
            GameScene scene = level(level);
            // After every pending move, level n must have spawned 20 + 10(n-1) blocks, so 20, 30,
            // 40 and 50 in turn, with the leg on the last one.
            while (count(scene, "pendingCount") > 0) {
                Phone.playMove(scene);
            }
            int last = count(scene, "lastSpawnedIndex");
            Block[] blocks = (Block[]) Phone.get(scene, "blocks");
            Block goal = (Block) Phone.get(scene, "goalMarker");
            assertEquals(20 + 10 * (level - 1), count(scene, "spawnedCount"));
            assertEquals(last, count(scene, "legIndex"));
            assertTrue(goal.active);
            // The goal marker sits 50 px right of the last pole and 60 px above the y that
            // getBlockY gives for it, and the level is not over.
            assertEquals(blocks[last].x + 50, goal.x);
            assertEquals((Integer) Phone.call(scene, "getBlockY", last) - 60, goal.y);
            assertFalse(scene.isOver());
        }
    }

    @Test
    public void theFigureStandsStillWhenIdleAndFallsWithFrozenLooksInMode7() throws Exception {
        // By the asserts below, setPositions takes head x and y, then leg x and y. So here the
        // head starts at (25, 146) and the leg at (75, 146).
        Image[] lion = ResourceLoader.loadImages("lion", 6);
        Character figure = new Character(lion, ResourceLoader.loadImages("player1", 2),
                ResourceLoader.loadImages("player2", 2));
        figure.setPositions(25, 146, 75, 146);
        figure.setVelocities(-10, 10, -10, 10);
        // In mode 6 one update, even with nonzero velocities, must leave every position where it
        // was set.
        figure.setMode(6);
        figure.update();
        assertEquals(75, figure.legPos.x);
        assertEquals(146, figure.headPos.y);

        // In mode 7 each update adds the velocities without change. Over 20 updates that gives leg
        // y +20, leg x +40, head y +60 and head x +80. The eye, highlight and awake states stay
        // frozen.
        figure.setVelocities(1, 2, 3, 4);
        figure.setMode(7);
        int eyes = figure.eyeState;
        boolean lit = figure.highlighted, awake = figure.awake;
        for (int i = 0; i < 20; i++) {
            figure.update();
        }
        assertEquals(146 + 20, figure.legPos.y);
        assertEquals(75 + 40, figure.legPos.x);
        assertEquals(146 + 60, figure.headPos.y);
        assertEquals(25 + 80, figure.headPos.x);
        assertEquals(eyes, figure.eyeState);
        assertEquals(lit, figure.highlighted);
        assertEquals(awake, figure.awake);
        // out of mode 7 the eyes blink again within 4 to 7 updates
        figure.setMode(0);
        for (int i = 0; i < 7; i++) {
            figure.update();
        }
        assertNotEquals(eyes, figure.eyeState);
    }

    @Test
    public void aLowerTimeIsARecordAndTheStoreKeepsIt() {
        // A level-2 time of 40 is a record against a fresh store, stored at index 1, and a second
        // store reads the name back. There, an equal 40 is no record while 39 is.
        HighScoreStore store = new HighScoreStore();
        store.setLevelScore(2, 40);
        assertTrue(store.isNewHighScore());
        store.saveName("Bo");
        HighScoreStore again = new HighScoreStore();
        assertEquals("Bo", again.names[1]);
        assertEquals(999, again.scores[0]);
        again.setLevelScore(2, 40);
        assertFalse(again.isNewHighScore());
        again.setLevelScore(2, 39);
        assertTrue(again.isNewHighScore());
    }

    @Test
    public void textBreaksAtEachAmpersandAndBeforeTheScreensEdge() {
        // Each & ends a line, so ab&&cd gives ab, an empty line and cd. The page then draws its
        // title, an empty string and Back.
        TextScreen page = new TextScreen(new ScreenManager(Phone.display(), null));
        page.setText("Title", "ab&&cd");
        assertEquals(Arrays.asList("ab", "", "cd", "Title", "", "Back"), Phone.texts(page));

        StringBuilder wide = new StringBuilder();
        for (int i = 0; i < 40; i++) {
            wide.append('M');
        }
        page.setText("Title", wide.toString());
        List<String> lines = Phone.texts(page);
        lines = lines.subList(0, lines.size() - 3);
        // A line holds fits = 174 / w characters, where w is the width of M. The 40 M's then need
        // ceil(40 / fits) lines; with fits = 9 that is 5 lines of 9, 9, 9, 9 and 4.
        int fits = 174 / ResourceLoader.smallFont.stringWidth("M");
        assertEquals((40 + fits - 1) / fits, lines.size());
        assertEquals(fits, lines.get(0).length());
        assertEquals(wide.toString(), String.join("", lines));
    }

    @Test
    public void theOptionsBoxDrawsOneItemForEachAmpersand() {
        Phone.TextGraphics g = new Phone.TextGraphics();
        // An item is drawn only once an & closes it. So One&Two&Three draws two items, and a
        // trailing & is needed for Three.
        GameScreen.drawOptionsBox(g, "One&Two&Three", 0, 0, 176, 220, 0);
        assertEquals(Arrays.asList("One", "Two"), g.drawn);
        g = new Phone.TextGraphics();
        GameScreen.drawOptionsBox(g, "One&Two&Three&", 0, 0, 176, 220, 0);
        assertEquals(Arrays.asList("One", "Two", "Three"), g.drawn);
    }
}
