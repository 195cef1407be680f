/*
 * Left opens the title menu, and its Exit must end the MIDlet.
 */
import org.junit.Test;

public class ExitTest {

    @Test
    public void exitInTheTitleMenuShutsTheGameDown() {
        Phone.start();
        Phone.press(Phone.LEFT);
        Phone.exitFromMenu();
    }
}
