/*
 * Two Selects pass the rules and intro, then Left opens the pause menu, whose Exit must end the
 * game.
 */
import org.junit.Test;

public class PauseExitTest {

    @Test
    public void exitInThePauseMenuShutsTheGameDown() {
        Phone.start();
        Phone.newGame();
        Phone.press(Phone.SELECT, Phone.SELECT, Phone.LEFT);
        Phone.exitFromMenu();
    }
}
