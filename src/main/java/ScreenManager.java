/*
 * Holds a display and a screen to return to; setCurrent only records the screen, and showCurrent
 * switches the display to it.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

public class ScreenManager {

    public Display display = null;
    private Displayable current = null;

    public ScreenManager(Display display, Displayable d) {
        this.display = display;
        current = d;
    }

    public void setCurrent(Displayable d) {
        current = d;
    }

    public void showCurrent() {
        display.setCurrent(current);
    }
}
