/*
 * Launches the MIDlet without waiting and polls frames until the title picture shows. On the way
 * it notes whether the logo and loading colours appeared on the GameScreen. Calling startApp again
 * must keep the same title canvas current.
 */
import org.junit.Test;
import org.microemu.MIDletBridge;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class StartTest {

    @Test
    public void startShowsTheLogoTheLoadingBarAndTheTitleAndASecondStartBuildsNothing() throws Exception {
        LionDance midlet = Phone.launch();
        boolean logo = false, loading = false;
        // The loop polls without sleeping, painting a frame on every pass.
        while (!(Phone.screen() instanceof GameScreen) || !Phone.shows(Phone.TITLE)) {
            if (Phone.screen() instanceof GameScreen) {
                logo |= Phone.shows(Phone.MLOGO);
                // load1.png, the loading animation
                loading |= Phone.shows(0xdc7800);
            }
        }
        assertTrue(logo);
        assertTrue(loading);
        // showAtStart sets this flag before it builds and starts the main app.
        assertTrue(VservManager.startMainApp);
        GameScreen title = Phone.title();
        MIDletBridge.getMIDletAccess(midlet).startApp();
        assertSame(title, Phone.title());
        assertSame(title, Phone.screen());
    }
}
