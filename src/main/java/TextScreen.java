/*
 * Shows a title, a scrollable body of '&'-separated lines and a Back soft key, used for the rules,
 * the about text and the high-score table. It also owns the HighScoreStore and the name entry form
 * and passes level scores through to them. paint wraps the body using estimated character widths
 * and also decides whether DOWN may scroll, so scrolling depends on the last paint. Back returns
 * through the ScreenManager to its remembered screen.
 */
import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Graphics;

public class TextScreen extends FullCanvas {

    /**
     * Only state 5 draws anything beyond the white background.
     */
    private int state;
    public String title = "";
    public String body = "";
    public String rightLabel, leftLabel;
    public int screenWidth, screenHeight;
    public ScreenManager navigator = null;
    private HighScoreStore highScoreStore = null;
    private NameEntryForm nameEntryForm = null;
    private int scrollOffset = 0;
    private boolean canScrollDown = false;
    /**
     * Sample widths of the small font for four character classes; drawBody uses them to estimate
     * line width.
     */
    private int[] charWidths = new int[4];

    public TextScreen(ScreenManager navigator) {
        this.navigator = navigator;
        screenWidth = getWidth();
        screenHeight = getHeight();
        state = 5;
        charWidths[ 0] = ResourceLoader.smallFont.stringWidth("2");
        charWidths[ 1] = ResourceLoader.smallFont.stringWidth("e");
        charWidths[ 2] = ResourceLoader.smallFont.stringWidth("M");
        // The sample used for every character outside the three ASCII ranges.
        charWidths[ 3] = ResourceLoader.smallFont.stringWidth("人");
        setSoftKeys("", "Back");
        // Loads or creates the stored high scores as soon as this screen is built.
        highScoreStore = new HighScoreStore();
    }

    public void setState(int st) {
        state = st;
        canScrollDown = false;
        scrollOffset = 0;
    }

    public void show() {
        // Resets scrolling, so every text shown starts at its first line.
        setState(5);
        navigator.display.setCurrent(this);
    }

    public void showNameEntry() {
        // Created once and reused on later calls.
        if (nameEntryForm == null) {
            nameEntryForm = new NameEntryForm(navigator.display, this);
        }
        navigator.display.setCurrent(nameEntryForm);
    }

    public void setLevelScore(int level, int score) {
        highScoreStore.setLevelScore(level, score);
    }

    public boolean isNewHighScore() {
        return highScoreStore.isNewHighScore();
    }

    public void saveName(String nm) {
        highScoreStore.saveName(nm);
    }

    public void showHighScores() {
        String names[] = highScoreStore.names;
        int[] scores = highScoreStore.scores;
        StringBuffer sb = new StringBuffer(80);
        for (int i = 0; i < scores.length; i++) {
            sb.append("Level ");
            sb.append(i + 1);
            sb.append("    ");
            sb.append(names[i]);
            sb.append("    ");
            sb.append(scores[i]);
            // No trailing '&', so the last line ends at the end of the string.
            if (i != scores.length - 1) {
                sb.append("&");
            }
        }
        this.setText("High Scores", sb.toString());
        this.show();
    }

    public void keyPressed(int code) {
        // -7 is treated as the right soft key, which is labelled Back.
        if (code == -7) {
            this.goBack();
            return;
        }

        switch (this.getGameAction(code)) {
            case UP:
                if (scrollOffset > 0) {
                    scrollOffset--;
                    this.repaint(0, 0, screenWidth, screenHeight);
                }
                break;
            case DOWN:
                // The last drawBody set canScrollDown, so DOWN scrolls only while the text ran
                // past the bottom.
                if (canScrollDown) {
                    scrollOffset++;
                    this.repaint(0, 0, screenWidth, screenHeight);
                }
                break;
        }
    }

    public void paint(Graphics g) {
        this.clearScreen(g, 0xffffff);
        if (state == 5) {
            this.drawBody(g);
            this.drawHeader(g);
            this.drawFooter(g);
        }
    }

    public void setText(String title, String body) {
        this.title = title;
        this.body = body;
    }

    public void setSoftKeys(String left, String right) {
        this.leftLabel = left;
        this.rightLabel = right;
    }

    public void drawHeader(Graphics g) {
        int color = 0xffffff;
        for (int i = 10; i >= 0; i--) {
            g.setColor(color);
            // Subtracting 0x190019 lowers red and blue by 25 per band while green stays full: band
            // 10 is white and band 0 is 0x05FF05.
            color -= 0x190019;
            // Bands are drawn right to left, each one tenth wide, so every band shows in its own
            // tenth, and the white band 10 fills any remainder at the right edge.
            g.fillRect(i * (screenWidth / 10),
                    ResourceLoader.mediumFont.getHeight(),
                    screenWidth / 10,
                    7);
        }

        g.setColor(0xFF0000);
        g.setFont(ResourceLoader.mediumFont);
        g.drawString(title, screenWidth / 2, 0, Graphics.HCENTER | Graphics.TOP);
    }

    public void drawBody(Graphics g) {
        // An empty body returns early, since the loop below reads charAt(0) before any length
        // check.
        if (body == null || body == "") {
            return;
        }
        g.setFont(ResourceLoader.smallFont);
        g.setColor(0x000000);
        int sz = body.length();
        int fontHeight = ResourceLoader.smallFont.getHeight();
        // Text starts at y 30, under the title and the color band.
        int x = 2, y = 30;
        int i = 0, j = 0;
        int w = 0;
        char c = ' ';
        int lineCount = 0;
        boolean atAmpersand = false;
        do {
            // find the end of the current line: an '&' or the screen width
            atAmpersand = false;
            w = 0;
            while (true) {
                c = body.charAt(i);
                if (c == '&') {
                    atAmpersand = true;
                    break;
                }
                // Width is estimated per class: space through '?', lower case, upper case, or else
                // the fourth sample.
                if (c >= ' ' && c <= '?') {
                    w += charWidths[0];
                } else if (c <= 'z' && c >= 'a') {
                    w += charWidths[1];
                } else if (c <= 'Z' && c >= 'A') {
                    w += charWidths[2];
                } else {
                    w += charWidths[3];
                }
                // A character that would pass screenWidth - 2 is not taken and starts the next
                // line. With 5-pixel lowercase on a 128-pixel screen, 25 letters fit (125) and the
                // 26th (130) wraps.
                if (w <= screenWidth - 2) {
                    i++;
                    if (i < sz) {
                        continue;
                    }
                }
                break;
            }
            lineCount++;
            // Lines above scrollOffset are counted but neither drawn nor given vertical space.
            if (lineCount > scrollOffset) {
                if (y >= 0 && y < screenHeight) {
                    g.drawSubstring(body, j, i - j, x, y, Graphics.LEFT | Graphics.TOP);
                }
                y += fontHeight;
            }
            // After an '&' break the '&' is skipped; after a wrap, the next line starts at the
            // character that did not fit.
            if (atAmpersand == true) {
                j = i + 1;
            } else {
                j = i;
            }
            i = j;
        } while (j < sz);
        // y now lies one line below the last drawn line; once it passes screenHeight - 14, DOWN is
        // allowed to scroll further.
        if (y > (screenHeight - 14)) {
            canScrollDown = true;
        } else {
            canScrollDown = false;
        }
    }

    public static void drawSoftKeys(Graphics g, int bgColor, String leftLabel, String rightLabel, int screenWidth, int screenHeight) {
        int fontHeight = g.getFont().getHeight();
        // The right label is right-aligned 4 pixels from the edge; both labels sit in a bar
        // fontHeight + 2 tall at the bottom.
        int rightWidth = g.getFont().stringWidth(rightLabel);

        g.setColor(bgColor);
        g.fillRect(0, screenHeight - fontHeight - 2, screenWidth, fontHeight + 2);
        g.setColor(0x000000);
        g.drawString(leftLabel, 1, screenHeight - fontHeight - 1, Graphics.LEFT | Graphics.TOP);
        g.drawString(rightLabel, screenWidth - rightWidth - 4, screenHeight - fontHeight - 1, Graphics.LEFT | Graphics.TOP);
    }

    public void drawFooter(Graphics g) {
        g.setFont(ResourceLoader.smallFont);
        this.drawSoftKeys(g, 0x00ff00, leftLabel, rightLabel, screenWidth, screenHeight);
    }

    public void clearScreen(Graphics g, int color) {
        g.setColor(color);
        g.fillRect(0, 0, screenWidth, screenHeight);
    }

    public void goBack() {
        navigator.showCurrent();
    }
}
