import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;

public final class RepaintTask extends TimerTask {
    private BubbleGame bg;

    public RepaintTask(BubbleGame paramBubbleGame) {
        this.bg = paramBubbleGame;
    }

    /**
     * The counter advances only during play, but the region is repainted even when paused.
     */
    public final void run() {
        if (!BubbleGame.isPaused(this.bg) && !BubbleGame.isWon(this.bg) && !BubbleGame.isLost(this.bg)) {
            BubbleGame.setCounter(bg, BubbleGame.getCounter(bg)+1);
        }

        this.bg.repaint(121, 183, 55, 25);
    }
}
