import java.util.Timer;

import javax.microedition.lcdui.Graphics;

/**
 * The game screen: shows the splash centred on black and repaints it every tick.
 */
public class GameScreen {
    static int ticks;
    Timer timer;
    SoccerManager midlet;
    Sprite splash;

    public GameScreen(SoccerManager midlet) {
        this.midlet = midlet;
    }

    public void initialize() {
        midlet.loadFile(0);
        splash = midlet.loadSprite("splash");
        GameCanvas.setBacklight(true);
        showSplash();
    }

    public void showSplash() {
        // A cancelled Timer accepts no further tasks, so each start takes a new one.
        timer = new Timer();
        new GameTask(this).start(100);
    }

    public void paintScreen(Graphics g) {
        int w = SoccerManager.canvas.getWidth();
        int h = SoccerManager.canvas.getHeight();
        midlet.setColor(g, 0, 0, 0);
        g.fillRect(0, 0, w, h);
        splash.draw(g, (w - splash.getWidth()) / 2, (h - splash.getHeight()) / 2);
    }

    public void keyPressed(int key) {
        // 16 is the right soft key and the cancel command.
        if (key == 16) {
            midlet.destroyApp(true);
        }
    }

    public void keyReleased(int key) {
    }

    public void pointerPressed(int x, int y) {
    }

    public void destroy() {
    }
}
