import java.util.Random;

/**
 * Holds a 7x6 board, the cursor, and coordinate pairs filled by setPattern.
 */
public final class BoardState {
    public int[][] board = new int[7][6];
    public int selectedRow = 0;
    public int selectedCol = 0;
    public int[] origin = new int[4];
    public int[][] patternA = new int[8][2];
    public int[][] patternB = new int[6][2];
    public int[][] patternC = new int[9][2];
    public int[][] patternD = new int[3][2];
    public int moveCount = 0;

    /**
     * paramInt1 picks patternD (1), patternC (2) or patternB (3), and other values change nothing.
     * For 1, paramInt2 picks the value range. patternA is never set here.
     */
    public final void setPattern(int paramInt1, int paramInt2) {
        Random random = new Random();
        switch (paramInt1) {
            case 1: // patternD
                switch (paramInt2) {
                    case 1:
                        int indexValue = 0;
                        int blockLogicOffset = 0;
                        // nextInt() % 3 can be negative in Java, so the sign is dropped, giving 0
                        // to 2.
                        indexValue = random.nextInt() % 3;
                        blockLogicOffset = random.nextInt() % 4;
                        if (indexValue < 0) {
                            indexValue = -indexValue;
                        }
                        // The offset is 1 only when the raw remainder is exactly 1, otherwise 0.
                        if (blockLogicOffset != 1) {
                            blockLogicOffset = 0;
                        }
                        for (int rowIndex = 0; rowIndex < 6; rowIndex++) {
                            // All three pairs get one value from {0,1,3,4,6,7}.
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
                            // The same as case 1 shifted by 3, giving 3 to 10.
                            patternD[rowIndex / 2][rowIndex % 2] = indexValue * 3 + 3 + blockLogicOffset;
                        }
                        break;
                    case 3:
                        indexValue = 0;
                        blockLogicOffset = 0;
                        // indexValue here runs 0 to 3, so values reach 3, 4, 6, 7, 9, 10, 12 or
                        // 13.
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
                // Built from origin[0] and origin[1] only. With origin {2,4}, the first pair is
                // (5,2).
                patternC[0][0] = origin[1] + 1;
                patternC[0][1] = origin[0];
                patternC[1][0] = origin[0];
                patternC[1][1] = origin[0] + 1;
                patternC[2][0] = origin[0];
                patternC[2][1] = origin[1];
                patternC[3][0] = origin[1] + 1;
                patternC[3][1] = origin[0];
                patternC[4][0] = origin[0];
                patternC[4][1] = origin[1];
                patternC[5][0] = origin[0];
                patternC[5][1] = origin[0];
                patternC[6][0] = origin[0] + 1;
                patternC[6][1] = origin[0];
                patternC[7][0] = origin[1];
                patternC[7][1] = origin[1] + 1;
                patternC[8][0] = origin[0];
                patternC[8][1] = origin[0];
                break;
            case 3: // patternB
                // Uses origin[0] to origin[2]; origin[3] is not read here.
                patternB[0][0] = origin[2] + 1;
                patternB[0][1] = origin[1];
                patternB[1][0] = origin[1];
                patternB[1][1] = origin[2];
                patternB[2][0] = origin[2];
                patternB[2][1] = origin[1] + 1;
                patternB[3][0] = origin[1];
                patternB[3][1] = origin[0];
                patternB[4][0] = origin[0] + 1;
                patternB[4][1] = origin[1];
                patternB[5][0] = origin[1];
                patternB[5][1] = origin[0];
                break;
            default:
                break;
        }
    }
}
