import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Canvas for one play session. Each start of a level spawns a thread that runs the loop in run()
 * until running is cleared, or until the next start interrupts it.
 */
public class MainCanvas extends FullCanvas implements Runnable {
    
    /** Normal gameplay state */
    private static final int STATE_GAME = 1;
    
    /** Level completion state */
    private static final int STATE_WIN = 2;
    
    /** Level introduction state */
    private static final int STATE_LEVEL_INTRO = 3;
    
    /** Game over state */
    private static final int STATE_GAME_OVER = 5;
    
    /** Help screen state, shown before the first level */
    private static final int STATE_HELP = 6;

    /** Number of game levels */
    private static final int MAX_LEVEL = 4;

    /** Game objects */
    private ScreenManager navigator;
    private int lastLevel;
    
    /** Game state tracking */
    private boolean running;
    private Thread loop;
    private boolean menuOpen;
    private int menuIndex;
    private int blinkPhase;
    private int fadeStep;
    private int gameState;
    
    /** Level tracking */
    private int level;
    private static final String[] levelNames = { "1", "2", "3", "4" };
    
    /** Screen dimensions */
    private int width, height;
    
    /** Images */
    private Image failImage;
    private Image passImage;
    private Image helpImage;
    
    /** Game screens */
    private TextScreen highScores;
    private GameScene gameScene;
    private GameScreen mainMenu;
    
    /**
     * Creates a new game canvas with references to game components
     * 
     * @param mainMenu Reference to main menu
     * @param highScores Reference to high scores screen
     */
    public MainCanvas(GameScreen mainMenu, TextScreen highScores) {
        this.running = false;
        this.menuOpen = false;
        this.menuIndex = 0;
        this.blinkPhase = 0;
        this.fadeStep = 0;
        this.level = 1;
        this.lastLevel = 1;
        this.gameState = STATE_GAME;
        this.failImage = null;
        this.passImage = null;
        this.helpImage = null;
        this.gameScene = null;
        this.navigator = null;
        
        // The size is read once here, and every full repaint below uses these cached values.
        this.width = getWidth();
        this.height = getHeight();
        this.mainMenu = mainMenu;
        this.highScores = highScores;
    }
    
    /**
     * Loads game images and creates game scene
     */
    public void loadResources() {
        // If a load fails, the remaining fields stay null. A null gameScene then fails on the
        // first setLevel, and a null image fails when its state is drawn.
        try {
            gameScene = new GameScene(width, height);
            passImage = ResourceLoader.loadImage("pass.png");
            helpImage = ResourceLoader.loadImage("help.png");
        } catch (Exception ex) {
            System.out.println("error loading the scene images in maincanvas");
        }
    }
    
    /**
     * Sets the navigator for screen transitions
     * 
     * @param navigator Screen manager for navigation
     */
    public void setNavigator(ScreenManager navigator) {
        this.navigator = navigator;
    }
    
    /**
     * Paints the canvas contents
     * 
     * @param g Graphics context for drawing
     */
    public void paint(Graphics g) {
        drawState(g);
    }
    
    /**
     * Starts a new game
     */
    private void startGame() {
        running = true;
        menuOpen = false;
        blinkPhase = 0;
        level = 1;
    }
    
    /**
     * Sets the current level
     * 
     * @param level Level number (1-4)
     */
    private void setLevel(int level) {
        this.level = level;
        // Recording the level here lets continueGame resume at the last level reached, including
        // the one entered after a win.
        lastLevel = this.level;
        gameScene.startLevel(level);
    }
    
    /**
     * Loads the game over image
     */
    private void loadFailImage() {
        try {
            failImage = ResourceLoader.loadImage("fail.png");
        } catch (Exception ex) {
            System.out.println("error loading end picture");
        }
    }
    
    /**
     * Starts a new game from level 1
     */
    public void startNewGame() {
        startLevel(1);
    }
    
    /**
     * Continues the last played level
     */
    public void continueGame() {
        startLevel(lastLevel);
    }
    
    /**
     * Starts a specific level
     * 
     * @param level Level number to start
     */
    private void startLevel(int level) {
        // Out-of-range levels are ignored, so continueGame before any play restarts level 1.
        if (level < 1 || level > MAX_LEVEL) return;
        
        // Don't start a new level if game is already running
        if (running) return;
        
        // Only one loop should run at a time. The earlier thread may still be asleep, and would
        // go on once running is set again, so it is interrupted, which ends it, before that.
        if (loop != null) loop.interrupt();
        
        // startGame resets level to 1, so setLevel must come after it.
        startGame();
        setLevel(level);
        
        // If it's level 1, show help screen first
        if (this.level == 1) {
            setState(STATE_HELP);
        } else {
            setState(STATE_LEVEL_INTRO);
        }
        
        loop = new Thread(this);
        loop.start();
    }
    
    /**
     * Shows the pause menu
     */
    public synchronized void showPauseMenu() {
        menuOpen = true;
        this.repaint(0, 0, width, height);
    }
    
    /**
     * Hides the pause menu
     */
    public synchronized void hidePauseMenu() {
        menuOpen = false;
        this.repaint(0, 0, width, height);
    }
    
    /**
     * Stops the game loop
     */
    public void stopGame() {
        running = false;
    }
    
    /**
     * Returns to the main menu
     */
    private void returnToMenu() {
        stopGame();
        mainMenu.setAnimating(true);
        navigator.setCurrent(mainMenu);
        navigator.display.setCurrent(mainMenu);
    }
    
    /**
     * Sets the current game state
     * 
     * @param state New game state
     */
    private void setState(int state) {
        gameState = state;
        blinkPhase = 0;
        fadeStep = 0;
    }
    
    /**
     * Handles game key presses
     * 
     * @param keyCode Key code from the device
     */
    private void handleGameKey(int keyCode) {
        switch (keyCode) {
            case KEY_NUM1:
                gameScene.handleInput(1);
                break;
            case KEY_NUM3:
                gameScene.handleInput(0);
                break;
            case KEY_NUM4:
                gameScene.handleInput(2);
                break;
            case KEY_NUM6:
                gameScene.handleInput(4);
                break;
            case KEY_NUM7:
                gameScene.handleInput(5);
                break;
            case KEY_NUM9:
                gameScene.handleInput(3);
                break;
        }
    }
    
    /**
     * Handles key presses
     * 
     * @param keyCode Key code from the device
     */
    public void keyPressed(int keyCode) {
        if (menuOpen) {
            handleMenuKey(keyCode);
            return;
        }
        
        // These are the FullCanvas soft key codes. They open the pause menu in every state, before
        // any game key is handled.
        if (keyCode == -7 || keyCode == -6) {
            showPauseMenu();
            return;
        }
        
        int action = getGameAction(keyCode);
        
        // During play every key goes to the scene, so FIRE does not advance any screen.
        if (gameState == STATE_GAME) {
            handleGameKey(keyCode);
            return;
        }
        
        if (action == FIRE) {
            if (gameState == STATE_HELP) {
                setState(STATE_LEVEL_INTRO);
            } else if (gameState == STATE_LEVEL_INTRO) {
                setState(STATE_GAME);
            } else if (gameState == STATE_WIN) {
                // After the last level, level is MAX_LEVEL + 1, so FIRE ends the loop instead of
                // showing an intro for a level that does not exist.
                if (level <= MAX_LEVEL) {
                    setState(STATE_LEVEL_INTRO);
                } else {
                    stopGame();
                }
            } else if (gameState == STATE_GAME_OVER) {
                stopGame();
            }
        }
    }
    
    /**
     * Handles key releases
     * 
     * @param keyCode Key code from the device
     */
    public void keyReleased(int keyCode) {
        if (gameState == STATE_GAME) {
        }
    }
    
    /**
     * Handles menu key presses
     * 
     * @param keyCode Key code from the device
     */
    public void handleMenuKey(int keyCode) {
        // This must match the number of '&'-separated items built in drawPauseMenu.
        final int NUM_MENU_ITEMS = 6;
        
        // -7 closes the menu, while -6 is treated as Select.
        if (keyCode == -7) {
            hidePauseMenu();
            return;
        }
        
        int action = getGameAction(keyCode);
        if (keyCode == -6) {
            action = FIRE;
        }
        
        switch (action) {
        case UP:
            // Navigate up the menu
            menuIndex = (menuIndex + NUM_MENU_ITEMS - 1) % NUM_MENU_ITEMS;
            this.repaint(0, 0, width, height);
            break;
            
        case DOWN:
            // Navigate down the menu
            menuIndex = (menuIndex + 1) % NUM_MENU_ITEMS;
            this.repaint(0, 0, width, height);
            break;
            
        case FIRE:
            // Index 0 is "Main Menu". Other items are passed on with an offset of one, so index 1
            // becomes handleMenuItem(2).
            if (menuIndex == 0) {
                // Return to main menu
                returnToMenu();
                return;
            }
            
            // Display the selected menu option
            navigator.setCurrent(this);
            mainMenu.handleMenuItem(menuIndex + 1);
            
            // If it's the music toggle option (index 4)
            if (menuIndex == 4) {
                this.repaint(); // Force immediate update
            }
            break;
        }
    }
    
    /**
     * Draws the level introduction animation
     * 
     * @param g Graphics context for drawing
     */
    private void drawLevelIntro(Graphics g) {
        // The black rectangle grows from the centre as fadeStep goes from 0 to 6. With width 176
        // and fadeStep 3, xMargin is 88 and x is 44. At 6 it covers the whole screen.
        int xMargin = (fadeStep * width) / 6;
        int yMargin = (fadeStep * height) / 6;
        
        int x = (width - xMargin) / 2;
        int y = (height - yMargin) / 2;
        
        g.setColor(0x000000);
        g.fillRect(x, y, xMargin, yMargin);
        
        // The text only appears once the fade has covered the screen.
        if (fadeStep >= 6) {
            g.setColor(0xFFFFFF);
            // levelNames is indexed from 0, so level must be between 1 and MAX_LEVEL here.
            g.drawString("Level" + levelNames[level - 1], 
                         width / 2, height / 2, 
                         Graphics.HCENTER | Graphics.TOP);
            
            g.drawString("Press Key 5 to start", 
                         width / 2, height / 2 + 50, 
                         Graphics.HCENTER | Graphics.TOP);
        }
    }
    
    /**
     * Draws the game end screen
     * 
     * @param g Graphics context for drawing
     */
    private void drawEndScreen(Graphics g) {
        // failImage is only loaded once the level is lost, in loadFailImage.
        g.drawImage(failImage, 0, 0, Graphics.TOP | Graphics.LEFT);
    }
    
    /**
     * Draws the current game state
     * 
     * @param g Graphics context for drawing
     */
    private void drawState(Graphics g) {
        if (gameState == STATE_GAME) {
            gameScene.paint(g);
        } else if (gameState == STATE_LEVEL_INTRO) {
            drawLevelIntro(g);
        } else if (gameState == STATE_HELP) {
            g.drawImage(helpImage, 0, 0, Graphics.TOP | Graphics.LEFT);
        } else if (gameState == STATE_WIN) {
            g.drawImage(passImage, 0, 0, Graphics.TOP | Graphics.LEFT);
        } else if (gameState == STATE_GAME_OVER) {
            drawEndScreen(g);
        }
        
        // The menu is drawn after the state, so it sits on top of it.
        if (menuOpen) {
            drawPauseMenu(g);
        }
    }
    
    /**
     * Draws the pause menu
     * 
     * @param g Graphics context for drawing
     */
    public void drawPauseMenu(Graphics g) {
        g.setFont(ResourceLoader.smallFont);
        
        // Draw menu soft keys
        TextScreen.drawSoftKeys(g, 0xFF00, "Select", "Back", width, height);
        
        // The music item shows the setting it switches to
        String menuOptions = "Main Menu&Rules&High Scores&About&Music:On&Exit&";
        if (mainMenu.isMusicOn()) {
            menuOptions = "Main Menu&Rules&High Scores&About&Music:Off&Exit&";
        }
        
        // Draw menu options
        GameScreen.drawOptionsBox(g, menuOptions, 0xFF00, 0x80FF80, width, height, menuIndex);
    }
    
    /**
     * Pauses the game
     */
    public void pause() {
        stopGame();
    }
    
    /**
     * Updates the game state
     */
    public void update() {
        if (gameState == STATE_GAME) {
            gameScene.update();
        } else if (gameState == STATE_GAME_OVER) {
            // While the game-over screen is shown, blinkPhase alternates between 0 and 1.
            blinkPhase = (blinkPhase + 1) % 2;
        } else if (gameState == STATE_LEVEL_INTRO) {
            // The fade stops at 6. Because of the guard, the % 7 never wraps.
            if (fadeStep < 6) {
                fadeStep = (fadeStep + 1) % 7;
            }
        }
    }
    
    /**
     * Main game loop
     */
    public void run() {
        // One thread runs this loop per started level. Frames are spaced at least MIN_DELAY ms
        // apart, and the scene ticks roughly once per second.
        long cycleStart, cycleDelta;
        long lastTick, tickBuffer = 0;
        boolean firstCycle = true;
        
        lastTick = System.currentTimeMillis();
        final int MIN_DELAY = 150;
        
        try {
            boolean exitToMainMenu = false;
            
            while (running) {
                // With the menu open during play, control falls to the last branch, which holds
                // the tick clock still.
                if (gameState == STATE_GAME && !menuOpen) {
                    // Normal game loop
                    cycleStart = System.currentTimeMillis();
                    cycleDelta = cycleStart - lastTick;
                    
                    // The scene is ticked once at least 999 ms have passed, and only while the
                    // level is not over.
                    if (cycleDelta >= 999) {
                        lastTick = System.currentTimeMillis();
                        if (!gameScene.isOver()) {
                            gameScene.tick();
                        }
                    }
                    
                    update();
                    
                    this.repaint(0, 0, width, height);
                    this.serviceRepaints();
                    
                    // Checking whether the level has ended
                    if (gameScene.isOver()) {
                        // The final frame is held for 1.5 s before the result screen.
                        Thread.sleep(1500); // Pause for a moment
                        
                        if (gameScene.isLevelComplete()) {
                            if (level < MAX_LEVEL) {
                                // The elapsed time is read before setLevel starts the next level
                                // on the scene.
                                int levelTime = gameScene.getElapsedTime();
                                highScores.setLevelScore(level, levelTime);
                                if (highScores.isNewHighScore()) {
                                    navigator.setCurrent(this);
                                    highScores.showNameEntry();
                                }
                                
                                // The level is advanced before entering STATE_WIN. The pass screen
                                // then leads to the intro of the new level, and lastLevel already
                                // points at it.
                                setLevel(level + 1);
                                setState(STATE_WIN);
                                this.repaint(0, 0, width, height);
                            } else {
                                // Return to the main menu for completed game
                                int levelTime = gameScene.getElapsedTime();
                                highScores.setLevelScore(level, levelTime);
                                if (highScores.isNewHighScore()) {
                                    navigator.setCurrent(this);
                                    highScores.showNameEntry();
                                }
                                
                                // MAX_LEVEL + 1 marks the game as finished, so FIRE on the pass
                                // screen stops the loop.
                                level = MAX_LEVEL + 1;
                                setState(STATE_WIN);
                                this.repaint(0, 0, width, height);
                                
                                // This only takes effect once the loop ends, which happens when
                                // FIRE or the pause menu clears running.
                                exitToMainMenu = true;
                            }
                        } else {
                            loadFailImage();
                            setState(STATE_GAME_OVER);
                            
                            exitToMainMenu = true;
                        }
                    }
                    
                    // The remaining frame time is slept off: a 40 ms cycle sleeps 110 ms.
                    cycleDelta = System.currentTimeMillis() - cycleStart;
                    if (cycleDelta < MIN_DELAY) {
                        Thread.sleep(MIN_DELAY - cycleDelta);
                    } else {
                        Thread.yield();
                    }
                } else if (gameState == STATE_LEVEL_INTRO) {
                    // Animazione dell'introduzione di livello
                    if (fadeStep < 6) {
                        update();
                        this.repaint(0, 0, width, height);
                    }
                    // The intro advances one step every 150 ms, so the fade lasts about 0.9 s.
                    Thread.sleep(MIN_DELAY);
                } else if (gameState == STATE_GAME_OVER) {
                    // Animazione della schermata di game over
                    update();
                    Thread.sleep(MIN_DELAY);
                    this.repaint(0, 0, width, height);
                } else {
                    if (firstCycle == true) {
                        // The gap since the last tick is measured only on the first such cycle of
                        // this thread.
                        tickBuffer = System.currentTimeMillis() - lastTick;
                        firstCycle = false;
                    }
                    
                    // lastTick is kept tickBuffer behind the clock, so time spent paused or on
                    // help/pass screens does not count toward the next tick.
                    lastTick = System.currentTimeMillis() - tickBuffer;
                    
                    Thread.sleep(50);
                }
            }
            
            // Torna al menu principale se il gioco è finito
            if (exitToMainMenu) {
                // Reimposta lo stato del menu principale prima di mostrarlo
                mainMenu.setAnimating(true);
                
                // Torna al menu principale
                navigator.setCurrent(mainMenu);
                // Both the navigator's record and the actual display are switched to the main
                // menu.
                navigator.display.setCurrent(mainMenu);
            }
        } catch (InterruptedException ex) {}
    }
}
