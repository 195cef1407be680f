/*
 * Runs the title screen on a full-screen canvas. A background thread started by startAnimation
 * moves phase from 0 (logo) to 1 (a timed loading animation with a progress bar) to 2 (a blinking
 * splash image with a soft-key menu), and paint draws whichever phase is current. The thread and
 * the key handler share phase, menuOpen, paused and stopped, and keys are ignored until phase 2.
 * Menu choices go through handleMenuItem to the game canvas and the TextScreen built in
 * initScreens, so initScreens must have run before any item is chosen. shutdown ends the thread
 * and releases the music player.
 */
import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameScreen extends FullCanvas implements Runnable {

    private int screenWidth, screenHeight;
    private int menuIndex = 0;
    private Image logoImage = null;
    /**
     * Holds three images: 0 and 1 are alternating base images, and 2 is a strip of three
     * equal-width cells that paintLoading shows one cell of at a time.
     */
    private Image loadingImages[] = null;
    /**
     * Index 0 is the phase-2 background and index 1 the overlay that blinks; run loads both during
     * phase 0.
     */
    private Image splashImages[] = null;
    private LionDance midlet = null;
    public Display display = null;
    private MainCanvas gameCanvas = null; //maincanvas
    private TextScreen textScreen = null;
    private ScreenManager navigator = null;
    /**
     * While true, the animation loop stops repainting and UP, DOWN and the soft keys drive the
     * seven-item menu.
     */
    private boolean menuOpen = false;
    private boolean loadDone = false;
    private int frame = 0;
    /**
     * Width in pixels of the green fill, which run steps up to barWidth.
     */
    private int progress = 0;
    private final int barWidth = 80;
    private int animFrame = 0;
    private boolean paused = false;
    private boolean stopped = false;
    private MusicPlayer music = null;
    /**
     * 0 is the logo, 1 is loading and 2 is the title menu; it is set by startAnimation and run and
     * read by paint and keyPressed.
     */
    private int phase = 0;
    private String menuItems = "New Game&Continue&Help&High Scores&Product Information&About&Exit&";
    public final String aboutText = "Playworks is a &professional company&which deals in mobile&games and other products,you can find the best&and cheapest games here&which can make your game&experience much more&wonderful, each game is&selected carefully by &ourprofessional staffs &in order to make you &satisfied. If you have &anyquestions or &suggestions,please &login  our website&www.playworks.example to&find the answers or&email us at &support@playworks.example&we will be always there&and waiting for you!&";
    private final String helpText = "Help：&key 1or3--Jump upwards&key 4or6--Jump&key 7or 9&key 5 to start the game";
    private final int itemCount = 4;

    public GameScreen(LionDance midlet, Display display) {
        this.midlet = midlet;
        this.display = display;
        screenWidth = getWidth();
        screenHeight = getHeight();
        // Remembers this canvas as the screen TextScreen returns to on Back.
        navigator = new ScreenManager(this.display, this);
        music = new MusicPlayer();
        music.load("1.mid", "audio/midi");
        try {
            logoImage = ResourceLoader.loadImage("mlogo.png");
            this.loadingImages = ResourceLoader.loadImages("load", 3);
        } catch (Exception e) {
            System.out.println("error loading the logo");
        }
    }

    public void initScreens() {
        // prepare the menu
        textScreen = new TextScreen(navigator);
        gameCanvas = new MainCanvas(this, textScreen);
        gameCanvas.loadResources();
        gameCanvas.setNavigator(navigator);
    }

    public void startAnimation() {
        phase = 0;
        // Resets to the logo phase before the thread begins the sequence.
        new Thread(this).start();
    }

    private void paintLoading(Graphics g) {
        // 41 by 29 is the size used to center the base image.
        int wd = 41, ht = 29;
        this.clearScreen(g, 0x000000);
        int xx = (screenWidth - wd) / 2, yy = (screenHeight - ht) / 2;
        // frame cycles 0 to 3, so frt alternates between base images 0 and 1.
        int frt = this.frame % 2;
        if (this.frame == 3) {
            g.drawImage(loadingImages[frt], xx, yy, Graphics.LEFT | Graphics.TOP);
        } else {
            g.drawImage(loadingImages[frt], xx, yy, Graphics.LEFT | Graphics.TOP);
            int p = 10;
            // The strip sits right of the base image and rises 10 pixels per frame. For frame 2, y
            // = yy - 30, and the strip is shifted left by 2 * wd1 so the clip shows its third
            // cell.
            int x = xx + wd, y = yy - p - (frame * p);
            int wd1 = loadingImages[2].getWidth() / 3;
            g.setClip(x, y, wd1, loadingImages[2].getHeight());
            g.drawImage(loadingImages[2], x - (this.frame * wd1), y, Graphics.LEFT | Graphics.TOP);
        }
        // The clip must be reset, or the progress bar would be cut to the strip cell.
        g.setClip(0, 0, screenWidth, screenHeight);
        g.setColor(0xffffff);
        int x = (screenWidth - barWidth) / 2, y = 150, ht1 = 10;
        g.fillRect(x, y, barWidth, ht1);
        g.setColor(0x00ff00);
        g.fillRect(x, y, progress, ht1);
    }

    public void run() {
        // With step 8 and barWidth 80, the loading loop runs 10 times at 200 ms each, about two
        // seconds.
        int step = 8;
        try {
            if (phase == 0) {
                // The phase-0 repaint shows logoImage while the splash images load and the
                // one-second pause runs.
                this.repaint(0, 0, screenWidth, screenHeight);
                splashImages = ResourceLoader.loadImages("logo", 2);
                Thread.sleep(1000);
                phase = 1;
            }

            // loading loop - prepare needed resources
            frame = 0;
            // progress is clamped to barWidth and loadDone is set in the same step, so the loop
            // ends on the pass that reaches 80.
            while (!loadDone || progress < barWidth) {
                // animate
                frame = (frame + 1) % 4;

                // some sort of progress
                progress += step;
                if (progress >= barWidth) {
                    progress = barWidth;
                    loadDone = true;
                }

                this.repaint(0, 0, screenWidth, screenHeight);
                Thread.sleep(200);
            }

            phase = 2;
            this.repaint(0, 0, screenWidth, screenHeight);

            // free loading resources - they are no more needed
            loadingImages = null;
            System.gc();

            // A loop count of -1 repeats the tune without end.
            music.play(-1);
            // animation loop - run until app is closed
            while (!stopped) {
                // paused, wait for a moment
                if (paused) {
                    // While the game canvas is shown, the loop only polls once a second and
                    // repaints nothing.
                    Thread.sleep(1000);
                    continue;
                }

                // do not animate if menu is visible
                if (!menuOpen) {
                    // animFrame alternates 0 and 1, so the overlay drawn by paint shows on every
                    // other 800 ms tick.
                    animFrame = (animFrame + 1) % 2;

                    // ask the application to redraw
                    this.repaint(0, 0, screenWidth, screenHeight);
                }

                Thread.sleep(800);
            }
        } catch (java.lang.Exception e) {
        }
    }

    public void paint(Graphics g) {
        if (phase == 0) {
            g.drawImage(logoImage, 0, 0, Graphics.LEFT | Graphics.TOP);
        } else if (phase == 1) {
            this.paintLoading(g);
        } else if (phase == 2) {
            // Replaces the phase-0 logo with the splash background on every phase-2 paint.
            logoImage = splashImages[0];
            g.drawImage(logoImage, 0, 0, Graphics.LEFT | Graphics.TOP);
            if (this.animFrame % 2 == 0) {
                // The overlay is drawn at fixed 32, 58, and only on an even animFrame, so it
                // blinks.
                g.drawImage(splashImages[1], 32, 58, Graphics.LEFT | Graphics.TOP);
            }
            g.setFont(ResourceLoader.smallFont);
            this.paintMenu(g);
        }
    }

    public void paintMenu(Graphics g) {
        g.setFont(ResourceLoader.smallFont);
        if (menuOpen) {
            // Seven '&'-terminated items whose order matches menuIndex's range 0 to 6 and the
            // cases of handleMenuItem; the sixth label shows the current music state.
            String tmp = "New Game&Continue&Rules&High Scores&About&Music:Off&Exit&";
            if (this.isMusicOn()) {
                tmp = "New Game&Continue&Rules&High Scores&About&Music On&Exit&";
            }
            drawOptionsBox(g, tmp, 0x00ff00, 0x80ff80, screenWidth, screenHeight, menuIndex);
            // The labels match keyPressed: key -6 on the left selects and key -7 on the right
            // backs out. With the menu closed, left opens it and right starts a new game.
            TextScreen.drawSoftKeys(g, 0x00ff00, "Select", "Back", screenWidth, screenHeight);
        } else {
            TextScreen.drawSoftKeys(g, 0x00ff00, "Option", "Start", screenWidth, screenHeight);
        }
    }

    /**
     * Draws each '&'-terminated item of str as a row in a centered, framed box and highlights row
     * current; any text after the last '&' is neither counted nor drawn.
     */
    public static void drawOptionsBox(Graphics g, String str,
            int bgColor, int selectedColor, int tw, int th, int current) {
        if (str == null) {
            return;
        }
        Font font = g.getFont();
        int fontHeight = font.getHeight();
        int j = 0;
        int k = 0;
        // The first pass counts the '&' marks, giving the row count j.
        for (j = 0, k = str.indexOf("&"); k != -1; k = str.indexOf("&", k)) {
            k += 1;
            j++;
        }

        // The box takes about two thirds of the width. On a 128-pixel screen, w = 85 + 5 = 90 and
        // x0 = (128 - 90 - 6) / 2 = 16.
        int w = 2 * tw / 3 + 5;
        int y0 = fontHeight + 1;
        int h = j * y0;

        int x0 = (tw - w - 6) / 2;
        int y1 = (th - h - fontHeight - 6) / 2;

        // Three nested fills give a bgColor frame, a black border and a white inside.
        fillBox(g, bgColor, x0, y1, w + 6, h + 5);
        fillBox(g, 0x000000, x0 + 2, y1 + 2, w + 2, h + 2);
        fillBox(g, 0xffffff, x0 + 3, y1 + 3, w, h - 1);

        x0 += 6;
        y1 += 5;

        int itemStart = 0;
        // The second pass draws the rows; k points at each item's '&', so the item spans itemStart
        // to k.
        for (j = 0, k = str.indexOf("&"); k != -1; k = str.indexOf("&", k)) {
            if (j == current) {
                fillBox(g, selectedColor, x0 - 3, y1 - 2, w, y0);
                g.setColor(0xffa000);
                g.fillArc(x0 + 1, y1 - 1, y0 - 2, y0 - 2, 0, 360);
            }
            g.setColor(0x000000);
            // Text starts 25 pixels in to clear the orange dot that marks the selected row.
            g.drawSubstring(str, itemStart, k - itemStart, x0 + 25, y1, Graphics.LEFT | Graphics.TOP);
            k += 1;
            itemStart = k;
            y1 += y0;
            j++;
        }
    }

    public void keyPressed(int code) {
        // Keys are ignored until the title menu is shown.
        if (phase != 2) {
            return;
        }
        // -6 and -7 are handled as raw soft-key codes before any game action is checked.
        if (code == -6) {
            if (menuOpen == false) {
                menuOpen = true;
                this.repaint(0, 0, screenWidth, screenHeight);
            } else {
                this.handleMenuItem(menuIndex);
            }
            return;
        } else if (code == -7) {
            if (menuOpen) {
                menuOpen = false;
                this.repaint(0, 0, screenWidth, screenHeight);
            } else {
                this.handleMenuItem(0);
            }
            return;
        }

        switch (this.getGameAction(code)) {
            case UP:
                if (menuOpen == true) {
                    // Wraps over the seven items: from 0, UP gives (0 - 1 + 7) % 7 = 6.
                    menuIndex = (menuIndex - 1 + 7) % 7;
                    this.repaint(0, 0, screenWidth, screenHeight);
                }
                break;
            case DOWN:
                if (menuOpen == true) {
                    menuIndex = (menuIndex + 1) % 7;
                    this.repaint(0, 0, screenWidth, screenHeight);
                }
                break;
            case FIRE:
                if (menuOpen == true) {
                    this.handleMenuItem(menuIndex);
                } else {
                    this.handleMenuItem(0);
                }
                break;
        }
    }

    public static void fillBox(Graphics g, int color, int x, int y, int lx, int ly) {
        g.setColor(color);
        g.fillRect(x, y, lx, ly);
    }

    public void clearScreen(Graphics g, int color) {
        g.setColor(color);
        g.fillRect(0, 0, screenWidth, screenHeight);
    }

    // direct user action
    public void handleMenuItem(int option) {
        // Maps menu positions 0 to 6 to actions; any other value does nothing.
        switch (option) {
            case 0:
                this.startNewGame();
                break;
            case 1:
                this.continueGame();
                break;
            case 2:
                this.showRules();
                break;
            case 3:
                this.showHighScores();
                break;
            case 4:
                this.showAbout();
                break;
            case 5:
                this.toggleMusic();
                // Repaints so the still-open menu shows the new music label.
                this.repaint(0, 0, screenWidth, screenHeight);
                break;
            case 6:
                this.exitGame();
                break;
        }
    }

    /**
     * The run loop exits at its next check, after at most the current 800 ms or 1000 ms sleep.
     */
    private void requestStop() {
        paused = false;
        stopped = true;
    }

    public void startNewGame() {
        // This idles the title loop while the game canvas is shown.
        this.setAnimating(false);
        gameCanvas.startNewGame();
        display.setCurrent(gameCanvas);
    }

    public void continueGame() {
        gameCanvas.continueGame();
        display.setCurrent(gameCanvas);
    }

    public void showHighScores() {
        textScreen.showHighScores();
    }

    public void toggleMusic() {
        if (music != null) {
            music.toggleMute();
        }
    }

    public boolean isMusicOn() {
        // Reads the player's muted flag directly; music is created in the constructor.
        return !music.muted;
    }

    public void showRules() {
        textScreen.setText("Rules", helpText);
        textScreen.show();
    }

    public void showAbout() {
        textScreen.setText("About", this.aboutText);
        textScreen.show();
    }

    /**
     * Stops the title thread, pauses the game canvas if it was created, and releases the music
     * player.
     */
    public void shutdown() {
        requestStop();
        if (gameCanvas != null) {
            gameCanvas.pause();
        }
        if (music != null) {
            music.close();
        }
    }

    public void exitGame() {
        midlet.showExitAd();
    }

    /**
     * false makes the run loop idle instead of repainting.
     */
    public void setAnimating(boolean animating) {
        paused = !animating;
    }
}
