/*
 * Keeps a game board's state in public arrays that callers read and write directly; setPattern is
 * the only logic, filling one of the pair tables from random numbers or from the colors array.
 * Before setPattern is called with 2 or 3, colors[0] and colors[1] (and colors[2] for 3) must
 * already hold the wanted values, since those cases copy them and add 1 to some. A new Random is
 * made on each call, and case 1 writes one value into all six cells of patternD.
 */
import java.util.Random;

/**
 * Holds a 7x6 board, the cursor and target rows, the colors in play, and the pieces (pairs of
 * ball images) that setPattern fills.
 */
public final class BoardState {
    public int[][] board = new int[7][6];
    public int cursorRow = 0;
    public int targetRow = 0;
    /**
     * Read by setPattern cases 2 and 3 as base values; some cells get value + 1.
     */
    public int[] colors = new int[4];
    public int[][] patternA = new int[8][2];
    public int[][] patternB = new int[6][2];
    public int[][] patternC = new int[9][2];
    public int[][] patternD = new int[3][2];
    public int colorCount = 0;

    /**
     * count picks patternD (1), patternC (2) or patternB (3), and other values change nothing.
     * For 1, level picks the value range. patternA is never set here.
     */
    public final void setPattern(int count, int level) {
        Random random = new Random();
        switch (count) {
            case 1: // patternD
                switch (level) {
                    case 1:
                        int indexValue = 0;
                        int blockLogicOffset = 0;
                        indexValue = random.nextInt() % 3;
                        blockLogicOffset = random.nextInt() % 4;
                        // Java's % keeps the dividend's sign, so nextInt() % 3 lies in -2..2;
                        // negating folds it into 0..2, e.g. -7 % 3 = -1 becomes 1.
                        if (indexValue < 0) {
                            indexValue = -indexValue;
                        }
                        // Every remainder except exactly 1 becomes 0, so the offset is 0 or 1.
                        if (blockLogicOffset != 1) {
                            blockLogicOffset = 0;
                        }
                        // rowIndex / 2 and rowIndex % 2 walk rows 0..2 and both columns, so all
                        // six cells get one value; level 1 gives 0, 1, 3, 4, 6 or 7.
                        for (int rowIndex = 0; rowIndex < 6; rowIndex++) {
                            patternD[rowIndex / 2][rowIndex % 2] = indexValue * 3 + blockLogicOffset;
                        }
                        break;
                    case 2:
                        indexValue = 0;
                        blockLogicOffset = 0;
                        indexValue = random.nextInt() % 3;
                        blockLogicOffset = random.nextInt() % 4;
                        if (indexValue < 0) {
                            indexValue = -indexValue;
                        }
                        if (blockLogicOffset != 1) {
                            blockLogicOffset = 0;
                        }
                        for (int rowIndex = 0; rowIndex < 6; rowIndex++) {
                            // Same draw as level 1 shifted by 3, giving 3 to 10; e.g. index 2 with
                            // offset 1 gives 2*3+3+1 = 10.
                            patternD[rowIndex / 2][rowIndex % 2] = indexValue * 3 + 3 + blockLogicOffset;
                        }
                        break;
                    case 3:
                        indexValue = 0;
                        blockLogicOffset = 0;
                        // Level 3 draws the index from 0..3, so values reach 12 and 13.
                        indexValue = random.nextInt() % 4;
                        blockLogicOffset = random.nextInt() % 4;
                        if (indexValue < 0) {
                            indexValue = -indexValue;
                        }
                        if (blockLogicOffset != 1) {
                            blockLogicOffset = 0;
                        }
                        for (int rowIndex = 0; rowIndex < 6; rowIndex++) {
                            patternD[rowIndex / 2][rowIndex % 2] = indexValue * 3 + 3 + blockLogicOffset;
                        }
                        break;
                }
                break;
            case 2: // patternC
                // Built from colors[0] and colors[1] only. With colors {2,4}, the first pair is
                // (5,2).
                patternC[0][0] = colors[1] + 1;
                patternC[0][1] = colors[0];
                patternC[1][0] = colors[0];
                patternC[1][1] = colors[0] + 1;
                patternC[2][0] = colors[0];
                patternC[2][1] = colors[1];
                patternC[3][0] = colors[1] + 1;
                patternC[3][1] = colors[0];
                patternC[4][0] = colors[0];
                patternC[4][1] = colors[1];
                patternC[5][0] = colors[0];
                patternC[5][1] = colors[0];
                patternC[6][0] = colors[0] + 1;
                patternC[6][1] = colors[0];
                patternC[7][0] = colors[1];
                patternC[7][1] = colors[1] + 1;
                patternC[8][0] = colors[0];
                patternC[8][1] = colors[0];
                break;
            case 3: // patternB
                // Uses colors[0] to colors[2]; colors[3] is not read here.
                patternB[0][0] = colors[2] + 1;
                patternB[0][1] = colors[1];
                patternB[1][0] = colors[1];
                patternB[1][1] = colors[2];
                patternB[2][0] = colors[2];
                patternB[2][1] = colors[1] + 1;
                patternB[3][0] = colors[1];
                patternB[3][1] = colors[0];
                patternB[4][0] = colors[0] + 1;
                patternB[4][1] = colors[1];
                patternB[5][0] = colors[1];
                patternB[5][1] = colors[0];
                break;
            default:
                break;
        }
    }
}
