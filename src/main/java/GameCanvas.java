import com.nokia.mid.ui.DeviceControl;
import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Graphics;

public class GameCanvas extends FullCanvas {

    protected final void paint(Graphics g) {
        if (SoccerManager.game != null) {
            SoccerManager.game.paintScreen(g);
        }
    }

    // Maps device key codes to the game's internal key numbers
    protected final int mapKey(int key) {
        if (key == -10) {
            return 14;
        } else if (key == -6) {
            return 15;
        } else if (key == -7) {
            return 16;
        } else if (key == 48) {
            return 0;
        } else if (key == 49) {
            return 1;
        } else if (key == 50) {
            return 2;
        } else if (key == 51) {
            return 3;
        } else if (key == 52) {
            return 4;
        } else if (key == 53) {
            return 5;
        } else if (key == 54) {
            return 6;
        } else if (key == 55) {
            return 7;
        } else if (key == 56) {
            return 8;
        } else if (key == 57) {
            return 9;
        }
        switch (SoccerManager.canvas.getGameAction(key)) {
            case 1:
                return 10;
            case 2:
                return 12;
            case 5:
                return 13;
            case 6:
                return 11;
            case 8:
                return 14;
            default:
                return -1;
        }
    }

    protected final void keyPressed(int keyCode) {
        if (SoccerManager.game != null) {
            SoccerManager.game.keyPressed(mapKey(keyCode));
        }

    }

    protected final void keyReleased(int keyCode) {
        if (SoccerManager.game != null) {
            SoccerManager.game.keyReleased(mapKey(keyCode));
        }

    }

    protected final void pointerPressed(int x, int y) {
        if (SoccerManager.game != null) {
            SoccerManager.game.pointerPressed(x, y);
        }

    }

    public static final void setBacklight(boolean on) {
        // Light 0 is the display backlight, at level 100 or 0.
        DeviceControl.setLights(0, on ? 100 : 0);
    }
}
