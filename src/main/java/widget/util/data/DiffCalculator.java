/*
 * Computes an edit script that turns a left sequence into a right one and replays it through the
 * EditableSequence callbacks. diff first trims the common prefix and suffix. diffDispatch then
 * solves the middle either with a longest-common-subsequence matrix or, once the matrix would
 * reach 500000 cells, by deleting the whole left middle and inserting the whole right middle. The
 * callbacks arrive as begin, then keep, deleteLeft and insertRight in sequence order, then end.
 */
package widget.util.data;

public class DiffCalculator {

    public static void diff(EditableSequence sequence) {

        int commonStart;

        int leftLength = sequence.getLeftLength();
        int rightLength = sequence.getRightLength();
        int commonLength = Math.min(leftLength, rightLength);

        for (commonStart = 0; commonStart < commonLength; commonStart++) {
            if (!sequence.isEqual(commonStart, commonStart)) {
                break;
            }
        }

        // The suffix scan is capped by what remains after the prefix, so the prefix and suffix
        // never overlap: left aa against right a gives a prefix of 1 and a suffix of 0.
        commonLength -= commonStart;

        int commonEnd;
        for (commonEnd = 0; commonEnd < commonLength; commonEnd++) {
            if (!sequence.isEqual(leftLength - 1 - commonEnd, rightLength - 1 - commonEnd)) {
                break;
            }
        }

        diffDispatch(sequence, commonStart, commonEnd);
    }

    // Large inputs skip the quadratic matrix and are replaced as a whole.
    private static void diffDispatch(EditableSequence sequence, int commonStart, int commonEnd) {
        int leftLength = sequence.getLeftLength();
        int rightLength = sequence.getRightLength();
        // Counts the matrix cells, which is one more than each trimmed middle length multiplied
        // together. The product is computed in long so it cannot overflow int.
        long diffSize = (long) (leftLength - commonStart - commonEnd + 1) * (rightLength - commonStart - commonEnd + 1);
        if (diffSize < 500000) {
            diffMatrix(sequence, commonStart, commonEnd);
        } else {
            replaceAll(sequence, commonStart, commonEnd);
        }
    }

    private static void diffMatrix(EditableSequence sequence, int commonStart, int commonEnd) {
        int leftLength = sequence.getLeftLength();
        int rightLength = sequence.getRightLength();
        int matrixRowCount = leftLength - commonStart - commonEnd + 1;
        int matrixColumnCount = rightLength - commonStart - commonEnd + 1;
        // Each cell keeps the common subsequence length in the low 29 bits
        // and the backtracking direction in the top bits.
        int[] matrix = new int[matrixRowCount * matrixColumnCount];

        // Column j walks the right middle and row k walks the left middle. Row 0 and column 0 stay
        // zero as the empty borders, and cell (k, j) sits at j * matrixRowCount + k.
        int j = 1;
        while (true) {
            if (j >= matrixColumnCount) {
                break;
            }
            int off1 = (j - 1) * matrixRowCount;
            int off2 = j * matrixRowCount;

            int k = 1;
            while (true) {
                if (k >= matrixRowCount) {
                    break;
                }

                int value;
                // A match extends the diagonal length and is marked as diagonal. Otherwise the
                // larger neighbour wins: row k-1 is marked for deleting a left element and column
                // j-1 for inserting a right element. Ties carry no mark.
                if (sequence.isEqual(commonStart + k - 1, commonStart + j - 1)) {
                    value = (matrix[off1 + k - 1] & 0x1FFFFFFF) + 1 | 0x60000000;
                } else {
                    int left = matrix[off2 + k - 1] & 0x1FFFFFFF;
                    int top = matrix[off1 + k] & 0x1FFFFFFF;
                    if (left == top) {
                        value = left | 0x00000000;
                    } else if (left > top) {
                        value = left | 0x40000000;
                    } else {
                        value = top | 0x20000000;
                    }
                }

                matrix[off2 + k] = value;
                k++;
            }

            j++;
        }


        // Backtracks from the last cell until x or y reaches zero, recording one step at a time in
        // reverse. An unmarked tie is recorded as a delete.
        int[] result = new int[matrixColumnCount + matrixRowCount];
        int resultLength = 0;
        int x = matrixRowCount - 1;
        int y = matrixColumnCount - 1;
        while (x != 0 && y != 0) {
            int offset = y * matrixRowCount + x;
            int value;
            switch (matrix[offset] & 0xE0000000) {
                case 0x00000000:
                case 0x40000000:
                    x--;
                    value = 0x40000000;
                    break;

                case 0x20000000:
                    y--;
                    value = 0x20000000;
                    break;

                case 0x60000000:
                    x--;
                    y--;
                    value = 0x60000000;
                    break;

                default:
                    throw new AssertionError("a");
            }
            result[resultLength] = value;
            resultLength++;
        }

        // currentIndex is the position in the right sequence that insertRight receives. Keeps and
        // inserts advance it; deletes do not.
        int currentIndex = 0;
        sequence.begin();
        if (commonStart > 0) {
            sequence.keep(commonStart);
            currentIndex = commonStart;
        }
        // At most one of x and y is nonzero here. Those leading left elements are deleted, or
        // those leading right elements inserted, before the recorded steps replay.
        if (x != 0) {
            sequence.deleteLeft(x);
        } else if (y != 0) {
            sequence.insertRight(currentIndex, y);
            currentIndex += y;
        }

        // Example: left ab against right ac. The prefix a is kept and the 2 by 2 matrix holds one
        // tie cell. Backtracking records one delete and stops with y = 1, so the calls are
        // keep(1), insertRight(1, 1), deleteLeft(1).
        for (int i = resultLength - 1; i >= 0; i--) {
            int operation = result[i];
            switch (operation) {
                case 0x00000000:
                case 0x40000000:
                    sequence.deleteLeft(1);
                    break;

                case 0x20000000:
                    sequence.insertRight(currentIndex, 1);
                    currentIndex++;
                    break;

                case 0x60000000:
                    sequence.keep(1);
                    currentIndex++;
                    break;
            }
        }

        if (commonEnd > 0) {
            sequence.keep(commonEnd);
        }
        sequence.end();
    }

    private static void replaceAll(EditableSequence sequence, int commonStart, int commonEnd) {
        sequence.begin();
        sequence.keep(commonStart);
        sequence.deleteLeft(sequence.getLeftLength() - commonStart - commonEnd);
        sequence.insertRight(commonStart, sequence.getRightLength() - commonStart - commonEnd);
        sequence.keep(commonEnd);
        sequence.end();
    }

    public interface EditableSequence {

        void begin();

        void end();

        int getLeftLength();

        int getRightLength();

        boolean isEqual(int indexLeft, int indexRight);

        void keep(int count);

        void insertRight(int index, int count);

        void deleteLeft(int count);
    }
}
