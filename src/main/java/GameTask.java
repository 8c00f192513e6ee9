/*
 * Each timer tick bumps the shared GameScreen.ticks counter and asks the canvas to repaint.
 */
import java.util.TimerTask;

public class GameTask extends TimerTask {
    public GameScreen game;

    public GameTask(GameScreen game) {
        this.game = game;
    }

    public void run() {
        GameScreen.ticks++;
        SoccerManager.canvas.repaint();
    }

    public void start(int interval) {
        game.timer.schedule(this, interval, interval);
    }
}
