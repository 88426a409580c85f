/*
 * Pages through results ten at a time. advance rebuilds the page, emitting a back entry when past
 * the first page, then the subclass's content, then a forward entry when the target lies more than
 * ten beyond the position. step acts on the chosen direction. At the last loaded page, when more
 * results are expected, it switches to screen 13 instead of paging.
 */
package unnamed;

public abstract class Stepper extends BaseScreen {

    private static final String backAction = Stepper.resources.getString((short) 55);
    private static final String forwardAction = Stepper.resources.getString((short) 56);

    public int position = 0;
    public int length = 0;
    public int target = 0;
    public int offset = 0;

    public String keyName;
    public String valueName;

    public int lowerBound = -1;
    public int upperBound = -1;

    public boolean moved;
    public boolean finished;

    public final void advance() {
        reset();
        finished = false;

        if (position > 0) {
            emit(backAction);
        }

        onAdvanced();

        // The forward entry appears only when position + 10 < target, so at position 30 with
        // target 40 no forward entry is emitted.
        if (position + 10 < target) {
            emit(forwardAction);
        }
    }

    public abstract void onAdvanced();

    public boolean step() {
        int nextPos = position + 10;
        String direction = getDirection();
        boolean result = true;

        // nextPos is capped at length, so the page-boundary test below compares against the length
        // rounded down to a multiple of ten.
        if (nextPos > length) {
            nextPos = length;
        }

        if (direction.equals(backAction)) {
            position -= 10;
            advance();
        } else if (direction.equals(forwardAction)) {
            // Example: length 25, position 10 and target 40 give nextPos 20, which equals 25 − 5.
            // The result is phase 2, retryDelay 15 and position 20, and then screen 13 opens.
            if (length - length % 10 == nextPos && target > length) {
                game.phase = 2;
                game.retryDelay = 20 - length % 10;
                position += 10;
                moved = true;
                navigator.switchTo(13, true);
            } else if (length > nextPos) {
                position += 10;
                advance();
            }
        } else {
            result = false;
        }

        return result;
    }

    public final boolean canContinue() {
        int idx = currentIndex();
        // Only the first index after finishing blocks continuation.
        if (idx == 0 && finished) {
            return false;
        }
        return true;
    }

    public final int currentIndex() {
        int result = getCount();
        // Subtracts 2 or 1 from the count for the boundary rows that are above the position, then
        // adds position − 1 once past the first page. With no bounds (-1), count 3 at position 10
        // gives 12.
        if (result > upperBound && upperBound > lowerBound && upperBound > position) {
            result -= 2;
        } else if (result > lowerBound && result < upperBound && lowerBound >= 0 && lowerBound >= position) {
            result--;
        }
        if (position > 0) {
            result += position - 1;
        }
        return result;
    }

    public abstract String getDirection();

    public abstract int getCount();

    public abstract void reset();

    public abstract void emit(String direction);

    public abstract void emitLast(String direction);
}
