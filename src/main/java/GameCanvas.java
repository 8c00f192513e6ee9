/*
 * Nokia full-screen canvas that hands painting, key presses, key releases and pointer taps to the
 * shared SoccerManager.game, and does nothing while that field is null. Keys become internal
 * numbers before they are forwarded. Digits keep their values 0 to 9, directions become 10 to 13,
 * fire and send become 14, the two soft keys become 15 and 16, and any other key becomes -1.
 * setBacklight switches the device lights fully on or off.
 */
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
        // Explicit key codes are checked before game actions, so a digit key that the device also
        // reports as a direction still returns its digit.
        if (key == KEY_SEND) {
            return 14;
        } else if (key == KEY_SOFTKEY1) {
            return 15;
        } else if (key == KEY_SOFTKEY2) {
            return 16;
        } else if (key == KEY_NUM0) {
            return 0;
        } else if (key == KEY_NUM1) {
            return 1;
        } else if (key == KEY_NUM2) {
            return 2;
        } else if (key == KEY_NUM3) {
            return 3;
        } else if (key == KEY_NUM4) {
            return 4;
        } else if (key == KEY_NUM5) {
            return 5;
        } else if (key == KEY_NUM6) {
            return 6;
        } else if (key == KEY_NUM7) {
            return 7;
        } else if (key == KEY_NUM8) {
            return 8;
        } else if (key == KEY_NUM9) {
            return 9;
        }
        switch (SoccerManager.canvas.getGameAction(key)) {
            case UP:
                return 10;
            case LEFT:
                return 12;
            case RIGHT:
                return 13;
            case DOWN:
                return 11;
            case FIRE:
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
        // Light 0 is set to brightness 100 when on and 0 when off.
        DeviceControl.setLights(0, on ? 100 : 0);
    }
}
