/*
 * Finishes level 1 faster than the stored time, which opens the name form. An empty name must
 * bring an Alert, and dismissing it returns the same form. A given name must then appear in the
 * store and on the High Scores page, and a long multibyte name must survive a new store's read.
 */
import javax.microedition.lcdui.Alert;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class RecordTest {

    @Test
    public void aFasterLevelAsksForANameRefusesAnEmptyOneAndKeepsTheRecord() {
        Phone.start();
        Phone.newGame();
        Phone.finalJump();
        Phone.waitFor(() -> Phone.screen() instanceof NameEntryForm);
        NameEntryForm form = (NameEntryForm) Phone.screen();
        Phone.command(form.confirmCommand);
        Phone.waitFor(() -> Phone.screen() instanceof Alert);
        Phone.command(Alert.DISMISS_COMMAND);
        Phone.waitFor(() -> Phone.screen() == form);
        form.nameField.setString("Zoe");
        Phone.command(form.confirmCommand);
        Phone.waitFor(() -> Phone.screen() == Phone.game() && Phone.shows(Phone.PASS));

        Phone.toTitle();
        // From New Game, three Downs reach High Scores.
        Phone.press(Phone.LEFT, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.SELECT);
        Phone.waitFor(() -> Phone.screen() instanceof TextScreen);
        HighScoreStore stored = new HighScoreStore();
        assertEquals("Zoe", stored.names[0]);
        // A real time beats the 999 an empty level holds, and the page's first line puts level,
        // name and time together.
        assertTrue(stored.scores[0] < 999);
        assertEquals("Level 1    Zoe    " + stored.scores[0], Phone.texts().get(0));

        // Ten characters of three bytes each, the longest name the form takes, read at the next start.
        stored.setLevelScore(2, 50);
        stored.saveName("醒狮醒狮醒狮醒狮醒狮");
        assertEquals("醒狮醒狮醒狮醒狮醒狮", new HighScoreStore().names[1]);
    }
}
