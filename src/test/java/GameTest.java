import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.function.Consumer;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;

/** The title menu and the game, reached through the portal's Start. */
public class GameTest {
    private MenuScreen title;

    @Before
    public void openTitleMenu() {
        Suite.start();
        GameMenu portal = (GameMenu) Suite.current();
        portal.keyPressed(Suite.FIRE);
        Suite.waitFor(() -> Suite.current() instanceof MenuScreen);
        title = (MenuScreen) Suite.current();
    }

    private BubbleGame newGame() {
        title.keyPressed(Suite.FIRE);
        // showNotify sets the level up, then starts the game's thread
        Suite.waitFor(() -> Suite.current() instanceof BubbleGame && Suite.field(Suite.current(), "thread") != null);
        return (BubbleGame) Suite.current();
    }

    private static int pixel(Consumer<Graphics> paint, int x, int y) {
        Image screen = Image.createImage(240, 320);
        paint.accept(screen.getGraphics());
        int[] rgb = new int[1];
        screen.getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0] & 0xFFFFFF;
    }

    private static int grid(BubbleGame game, int row, int col) {
        return ((int[][]) Suite.field(game, "grid"))[row][col];
    }

    /** Whether the painted game shows this file's image where the game draws its end image. */
    private static boolean shows(BubbleGame game, String file) throws IOException {
        int[] drawn = new int[1];
        Image.createImage(file).getRGB(drawn, 0, 1, 2, 30, 1, 1);
        return pixel(game::paint, 72, 150) == (drawn[0] & 0xFFFFFF);
    }

    /**
     * Waits until the dropped pair has landed and any group it cleared has fallen and settled. Within
     * a frame the three flags can all be false before the row slides, so they must be twice, 200 ms
     * apart.
     */
    private static void waitForStill(BubbleGame game) throws InterruptedException {
        for (int i = 0; i < 2; i++) {
            Thread.sleep(200);
            Suite.waitFor(() -> Suite.field(game, "moving").equals(false)
                    && Suite.field(game, "animating").equals(false) && Suite.field(game, "clearing").equals(false));
        }
    }

    /** The threads now running a game loop, less the given ones (loops of earlier tests' games). */
    private static Set<Thread> loops(Set<Thread> others) {
        Set<Thread> threads = new HashSet<>();
        for (Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet()) {
            for (StackTraceElement e : t.getValue()) {
                if (e.getClassName().equals("BubbleGame") && e.getMethodName().equals("run")) {
                    threads.add(t.getKey());
                }
            }
        }
        threads.removeAll(others);
        return threads;
    }

    @Test
    public void helpShowsItsTextAndTheRightSoftKeyGoesBack() {
        int menuCorner = pixel(title::paint, 230, 5);
        title.keyPressed(Suite.DOWN);
        title.keyPressed(Suite.FIRE);
        assertEquals(0x000000, pixel(title::paint, 230, 5));
        title.keyPressed(Suite.RIGHT_SOFT);
        assertEquals(menuCorner, pixel(title::paint, 230, 5));
        assertTrue(menuCorner != 0);
    }

    @Test
    public void newGameLoadsTheBallImagesAndShowsTheFirstLevel() {
        BubbleGame game = newGame();
        assertEquals(21, ((Vector<?>) Suite.field(game, "images")).size());
        assertEquals(1, Suite.field(game, "screen"));
    }

    @Test
    public void theCursorStaysOnTheBoardAndFireSwapsThePair() {
        BubbleGame game = newGame();
        game.keyPressed(Suite.LEFT);
        assertEquals(0, Suite.field(game, "cursorCol"));
        for (int i = 0; i < 6; i++) {
            game.keyPressed(Suite.RIGHT);
        }
        assertEquals(4, Suite.field(game, "cursorCol"));
        // level 1 starts with blue, red at columns 4 and 5 of the cursor row
        game.keyPressed(Suite.FIRE);
        assertEquals(0, grid(game, 1, 4));
        assertEquals(6, grid(game, 1, 5));
    }

    @Test
    public void aSpecialBallLandingByItsColourClearsTheGroupAndScores() {
        BubbleGame game = newGame();
        game.keyPressed(Suite.RIGHT);
        game.keyPressed(Suite.RIGHT);
        // two yellows drop into columns 2 and 3; the next pair, red and a special yellow, waits above
        game.keyPressed(Suite.DOWN);
        Suite.waitFor(() -> Suite.field(game, "cursorRow").equals(0));
        assertEquals(3, grid(game, 2, 2));
        assertEquals(3, grid(game, 3, 3));
        assertEquals(1, grid(game, 0, 3) / 3);
        game.keyPressed(Suite.DOWN);
        // the special yellow lands between the two yellows: the three clear, worth (60 - 20) * 1
        Suite.waitFor(() -> Suite.field(game, "score").equals(40));
    }

    @Test
    public void pauseStopsTheGameLoopAndResumeRunsExactlyOne() {
        Set<Thread> others = loops(new HashSet<>());
        BubbleGame game = newGame();
        Suite.waitFor(() -> loops(others).size() == 1);
        for (int round = 0; round < 3; round++) {
            game.keyPressed(Suite.UP);
            assertSame(Boolean.TRUE, Suite.field(game, "paused"));
            Suite.waitFor(() -> loops(others).isEmpty());
            game.keyPressed(Suite.UP);
            Suite.waitFor(() -> loops(others).size() == 1);
        }
    }

    @Test
    public void aFullBoardShowsLostAndGoesBackAndAClearedBoardShowsWinAndPlaysOn() throws Exception {
        BubbleGame game = newGame();
        // level 1's pieces fill the top row after three rounds of drops at columns 0, 2 and 4
        for (int drop = 0; drop < 9; drop++) {
            for (int i = 0; i < 4; i++) {
                game.keyPressed(Suite.LEFT);
            }
            for (int i = 0; i < drop % 3 * 2; i++) {
                game.keyPressed(Suite.RIGHT);
            }
            game.keyPressed(Suite.DOWN);
            waitForStill(game);
        }
        assertTrue(shows(game, "/lost.png"));
        game.keyPressed(Suite.FIRE);
        Suite.waitFor(() -> Suite.current() == title);

        assertSame(game, newGame());
        int[][] grid = (int[][]) Suite.field(game, "grid");
        for (int[] row : grid) {
            Arrays.fill(row, -1);
        }
        // two yellows at the bottom, two special yellows above them in the cursor row
        grid[6][2] = grid[6][3] = 3;
        grid[1][2] = grid[1][3] = 4;
        game.keyPressed(Suite.RIGHT);
        game.keyPressed(Suite.RIGHT);
        game.keyPressed(Suite.DOWN);
        Suite.waitFor(() -> Suite.field(game, "lost").equals(true));
        assertTrue(shows(game, "/win.png"));
        game.keyPressed(Suite.FIRE);
        assertEquals(2, Suite.field(game, "screen"));
        assertEquals(9, grid(game, 6, 0));
    }
}
