/*
 * Animates and draws a jointed figure: a head, a leg, three arm segments and a body, all placed
 * from a head anchor and a leg anchor. Callers set or nudge these anchors and their velocities,
 * then call update() once per frame. Outside mode 7 it runs random blink, highlight and sleep
 * timers. Outside mode 6 it moves both anchors, and in mode 6 it steps an arm animation instead.
 * layoutJoints() rebuilds the joint points after every move, and drawCharacter() paints each part
 * at those points, using overlay images 0 to 5.
 */
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Character {
    
    private Image[] overlayImages;
    private Image[] headImages;
    private Image[] legImages;
    public Block legPos;
    public Block headPos;
    /**
     * Slots 0 to 2 are arm segment points, stepped from the head toward the leg, and slot 3 is
     * where the body is drawn.
     */
    private Block[] jointPos;
    private Block[] extraPoints;
    /**
     * Element 0 picks the head image and element 1 the leg image, both for drawing and for the
     * height offsets in layoutJoints.
     */
    private int[] partIndex;
    public int eyeState;
    public boolean highlighted;
    public boolean awake;
    private int mode;
    private int armIndex;
    /**
     * Updates left before the next arm step in mode 6; setMode does not reset it.
     */
    private int countdown;
    public int legDy;
    public int legDx;
    public int headDy;
    public int headDx;
    private int eyeTimer;
    private int awakeTimer;
    private int highlightTimer;
    private Random random;
    
    public Character(Image[] overlayImages, Image[] legImages, Image[] headImages) {
        this.legPos = null;
        this.headPos = null;
        this.jointPos = new Block[4];
        this.extraPoints = new Block[2];
        this.partIndex = new int[2];
        this.eyeState = 0;
        this.highlighted = false;
        this.awake = true;
        this.mode = 0;
        this.armIndex = 0;
        this.countdown = 0;
        this.legDy = 0;
        this.legDx = 0;
        this.headDy = 0;
        this.headDx = 0;
        this.eyeTimer = 0;
        this.awakeTimer = 0;
        this.highlightTimer = 0;
        this.random = new Random(System.currentTimeMillis());
        
        this.overlayImages = overlayImages;
        this.legImages = legImages;
        this.headImages = headImages;
        initPoints();
    }
    
    private void initPoints() {
        headPos = new Block();
        legPos = new Block();
        
        for (int i = 0; i < 4; i++) {
            jointPos[i] = new Block();
        }
        
        reset();
    }
    
    public void reset() {
        awake = true;
        highlighted = false;
        eyeState = 0;
        legDy = 0;
        legDx = 0;
        headDy = 0;
        headDx = 0;
        
        // Besides choosing mode 6, setMode zeroes all four velocities, so a reset figure stands
        // still.
        setMode(6);
    }
    
    public void setPositions(int headX, int headY, int legX, int legY) {
        headPos.x = headX;
        headPos.y = headY;
        legPos.x = legX;
        legPos.y = legY;
        layoutJoints();
    }
    
    /**
     * Arguments go dy before dx, leg before head, unlike the x-then-y order of the position
     * setters.
     */
    public void setVelocities(int legDy, int legDx, int headDy, int headDx) {
        this.legDy = legDy;
        this.legDx = legDx;
        this.headDy = headDy;
        this.headDx = headDx;
    }
    
    public void addVelocities(int legDy, int legDx, int headDy, int headDx) {
        this.legDy += legDy;
        this.legDx += legDx;
        this.headDy += headDy;
        this.headDx += headDx;
    }
    
    public void setLegPosition(int legX, int legY) {
        legPos.x = legX;
        legPos.y = legY;
        layoutJoints();
    }
    
    public void setHeadPosition(int headX, int headY) {
        headPos.x = headX;
        headPos.y = headY;
        layoutJoints();
    }
    
    public void toggleHighlight() {
        highlighted = !highlighted;
    }
    
    public void toggleAwake() {
        awake = !awake;
    }
    
    public void toggleEye() {
        eyeState = (eyeState + 1) % 2;
    }
    
    public void update() {
        // Mode 7 freezes the random animation timers
        if (mode != 7) {
            updateTimers();
        }
        
        // Mode 6 stops movement and animates the arm instead
        if (mode != 6) {
            legPos.x += legDx;
            legPos.y += legDy;
            headPos.x += headDx;
            headPos.y += headDy;
            layoutJoints();
        } else {
            countdown--;
            // Starting from 0, the first mode 6 update steps the arm at once, and after that every
            // third update does.
            if (countdown <= 0) {
                countdown = 3;
                advanceArm();
            }
        }
    }
    
    private void updateTimers() {
        eyeTimer--;
        if (eyeTimer <= 0) {
            // The remainder can be negative, so Math.abs gives 0 to 3 and the next blink comes
            // after 4 to 7 updates.
            eyeTimer = 4 + Math.abs(random.nextInt() % 4);
            toggleEye();
        }
        
        highlightTimer--;
        if (highlightTimer <= 0) {
            highlightTimer = 4 + Math.abs(random.nextInt() % 10);
            toggleHighlight();
        }
        
        awakeTimer--;
        // The timer is chosen before the toggle, so a sleeping figure wakes for 6 to 11 updates
        // and an awake one sleeps for only 1 or 2.
        if (awakeTimer <= 0) {
            if (!awake) {
                awakeTimer = 6 + Math.abs(random.nextInt() % 6);
            } else {
                awakeTimer = 1 + Math.abs(random.nextInt() % 2);
            }
            toggleAwake();
        }
    }
    
    private void advanceArm() {
        // Adding 2 modulo 3 cycles 0, 2, 1, 0; layoutJoints clears the last raise, so only the
        // chosen segment sits 5 pixels higher.
        armIndex = (armIndex + 2) % 3;
        layoutJoints();
        jointPos[armIndex].y -= 5;
    }
    
    private void layoutJoints() {
        int headX = headPos.x;
        // Parts are drawn with their bottom on the anchor, so this point lies two thirds of the
        // way up the head image.
        int headY = headPos.y - (headHeight() * 2) / 3;
        int legX = legPos.x;
        int bodyWidthDiff = (overlayImages[0].getWidth() - 
                           overlayImages[1].getWidth()) / 4;
        int legY = legPos.y - (legHeight() * 2) / 3;
        
        // With head x 20, leg x 80 and bodyWidthDiff 8, dx is 52 / 3 + 1 = 18, putting the arm
        // points at x 20, 38 and 56.
        int dx = (((legX - bodyWidthDiff) - headX) / 3) + 1;
        int dy = (legY - headY) / 3;
        
        int jx = headX;
        int jy = headY;
        for (int i = 0; i < 3; i++) {
            jointPos[i].x = jx;
            jointPos[i].y = jy;
            jx += dx;
            jy += dy;
        }
        
        // The body point keeps the leg's own x, not the shifted x used for the arm spacing.
        jointPos[3].x = legPos.x;
        jointPos[3].y = legY;
    }
    
    private int headHeight() {
        int index = partIndex[0];
        return headImages[index].getHeight();
    }
    
    private int legHeight() {
        int index = partIndex[1];
        return legImages[index].getHeight();
    }
    
    public void setMode(int mode) {
        this.mode = mode;
        armIndex = 0;
        
        if (this.mode == 6) {
            setVelocities(0, 0, 0, 0);
        }
    }
    
    public int getMode() {
        return mode;
    }
    
    public void drawCharacter(Graphics g) {
        int headIndex = partIndex[0];
        Image head = headImages[headIndex];
        // Shifting x by half the width with a LEFT anchor centres each image over its point.
        g.drawImage(head, headPos.x - (head.getWidth() / 2), headPos.y, 
                    Graphics.BOTTOM | Graphics.LEFT);
        
        Image arm = overlayImages[1];
        int armDx = arm.getWidth() / 2;
        for (int i = 0; i < 3; i++) {
            g.drawImage(arm, jointPos[i].x - armDx, jointPos[i].y,
                       Graphics.BOTTOM | Graphics.LEFT);
        }
        
        int legIndex = partIndex[1];
        Image leg = legImages[legIndex];
        g.drawImage(leg, legPos.x - (leg.getWidth() / 2), legPos.y, 
                    Graphics.BOTTOM | Graphics.LEFT);
        
        Block bodyPos = jointPos[3];
        Image body = overlayImages[0];
        int dx = body.getWidth() / 2;
        g.drawImage(body, bodyPos.x - dx, bodyPos.y, 
                    Graphics.BOTTOM | Graphics.LEFT);
        
        if (highlighted) {
            // The highlight and sleep overlays use TOP anchors and fixed pixel offsets from the
            // body point, so they do not follow changes in image size.
            g.drawImage(overlayImages[5], bodyPos.x - 16, bodyPos.y - 14, 
                        Graphics.TOP | Graphics.LEFT);
        }
        
        if (!awake) {
            g.drawImage(overlayImages[4], bodyPos.x - 10, bodyPos.y - 46, 
                        Graphics.TOP | Graphics.LEFT);
        }
        
        Image eyes;
        if (eyeState == 0) {
            eyes = overlayImages[2]; 
        } else {
            eyes = overlayImages[3]; 
        }
        
        g.drawImage(eyes, bodyPos.x - 35, bodyPos.y - 42, 
                    Graphics.BOTTOM | Graphics.LEFT);
    }
}
