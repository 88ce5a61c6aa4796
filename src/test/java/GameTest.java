import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.function.Consumer;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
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

    /** Empties every cell of the game's board, the cursor row too, and returns the board. */
    private static int[][] emptyBoard(BubbleGame game) {
        int[][] grid = (int[][]) Suite.field(game, "grid");
        for (int[] row : grid) {
            Arrays.fill(row, -1);
        }
        return grid;
    }

    /** Whether the painted game shows this file's image where it draws it at (left, top). */
    private static boolean shows(BubbleGame game, String file, int left, int top) throws IOException {
        int[] drawn = new int[1];
        Image.createImage(file).getRGB(drawn, 0, 1, 2, 30, 1, 1);
        return pixel(game::paint, left + 2, top + 30) == (drawn[0] & 0xFFFFFF);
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
    public void theTitleMenuAlsoStartsAsAMidletOfItsOwn() {
        Suite.start("myMidlet", MenuScreen.class);
    }

    @Test
    public void newGameLoadsTheBallImagesAndShowsTheFirstLevel() throws Exception {
        // with an image missing the title menu stays, and the next press loads them all
        File lost = new File(GameTest.class.getResource("/lost.png").toURI());
        File away = new File(lost.getPath() + ".away");
        assertTrue(lost.renameTo(away));
        try {
            title.keyPressed(Suite.FIRE);
        } finally {
            assertTrue(away.renameTo(lost));
        }
        assertSame(title, Suite.current());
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
    public void oneLandingThatClearsSevenGroupsScoresThemAll() {
        BubbleGame game = newGame();
        int[][] grid = emptyBoard(game);
        // a special yellow and a yellow drop onto six pairs of a special and a plain ball
        grid[1][0] = 4;
        grid[1][1] = 3;
        System.arraycopy(new int[] { 7, 6, 4, 3, 7, 6 }, 0, grid[5], 0, 6);
        System.arraycopy(new int[] { 4, 3, 7, 6, 4, 3 }, 0, grid[6], 0, 6);
        game.keyPressed(Suite.DOWN);
        // 14 cells: (14 * 20 - 7 * 20) * 7
        Suite.waitFor(() -> Suite.field(game, "score").equals(980));
    }

    @Test
    public void theGameShownAgainAfterAnInterruptionGoesOnWithItsOneLoopAndTimer() throws Exception {
        Set<Thread> others = loops(new HashSet<>());
        BubbleGame game = newGame();
        game.keyPressed(Suite.RIGHT);
        // red and yellow land in columns 1 and 2 of row 2
        game.keyPressed(Suite.DOWN);
        waitForStill(game);
        Object timer = Suite.field(game, "timer"), background = Suite.field(game, "backgroundImage");
        Display display = (Display) Suite.field(game, "display");
        display.setCurrent(new Form("Call"));
        Suite.waitFor(() -> Suite.current() instanceof Form);
        display.setCurrent(game);
        // showNotify loads the background again
        Suite.waitFor(() -> Suite.field(game, "backgroundImage") != background);
        assertEquals(1, Suite.field(game, "cursorCol"));
        assertEquals(3, grid(game, 2, 2));
        assertSame(timer, Suite.field(game, "timer"));
        assertEquals(1, loops(others).size());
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
        assertTrue(shows(game, "/lost.png", 70, 120));
        game.keyPressed(Suite.FIRE);
        Suite.waitFor(() -> Suite.current() == title);

        assertSame(game, newGame());
        assertTrue(shows(game, "/bg1.png", 0, 0));
        for (int level = 2; level <= 3; level++) {
            int[][] grid = emptyBoard(game);
            // two yellows at the bottom, two special yellows above them in the cursor row
            int cursorRow = (Integer) Suite.field(game, "cursorRow");
            grid[6][2] = grid[6][3] = 3;
            grid[cursorRow][2] = grid[cursorRow][3] = 4;
            game.keyPressed(Suite.RIGHT);
            game.keyPressed(Suite.RIGHT);
            game.keyPressed(Suite.DOWN);
            Suite.waitFor(() -> Suite.field(game, "won").equals(true));
            assertTrue(shows(game, "/win.png", 70, 120));
            game.keyPressed(Suite.FIRE);
            assertEquals(level, Suite.field(game, "screen"));
            // each level has its own background, and rows 2 and 6 full
            assertTrue(shows(game, "/bg" + level + ".png", 0, 0));
            assertEquals(3, grid(game, 2, 5));
            assertEquals(level * 3 + 3, grid(game, 6, 5));
        }
    }
}
