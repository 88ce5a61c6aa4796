/*
 * Timer tick: while the game is not paused, won or lost it adds one to the game's counter; every
 * tick repaints one fixed region.
 */
import java.util.TimerTask;

public final class RepaintTask extends TimerTask {
    private BubbleGame game;

    public RepaintTask(BubbleGame game) {
        this.game = game;
    }

    public final void run() {
        if (!BubbleGame.isPaused(this.game) && !BubbleGame.isWon(this.game) && !BubbleGame.isLost(this.game)) {
            BubbleGame.setCounter(game, BubbleGame.getCounter(game)+1);
        }

        this.game.repaint(121, 183, 55, 25);
    }
}
