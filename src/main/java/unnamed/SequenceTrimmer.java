/*
 * Shortens a sequence of flag and value pairs to a target length while keeping its shape. trim
 * works on copies. It repeatedly collapses the best-scored run of four or more equal unflagged
 * values to three entries with a -1 marker in the middle, then does the same for runs of flagged
 * values, and if the sequence is still too long it cuts one end and marks the cut with -1. The
 * result is exposed through compactFlags, compactValues and compactLength, while the input arrays
 * and length stay as given.
 */
package unnamed;

public final class SequenceTrimmer {
    public int minValue;
    public int maxValue;
    private boolean[] boolFlags;
    private byte[] byteValues;
    private boolean[] compactFlags;
    private byte[] compactValues;
    public int length;
    public int compactLength;

    /**
     * The arrays are kept by reference, not copied, and length rather than the array size bounds
     * the sequence.
     */
    public SequenceTrimmer(int length, boolean[] flags, byte[] values, int minValue, int maxValue) {
        this.boolFlags = flags;
        this.byteValues = values;
        this.length = length;
        this.minValue = minValue;
        this.maxValue = maxValue;
    }

    public final boolean getFlag(int index) {
        return this.boolFlags[index];
    }

    public final byte getValue(int index) {
        return this.byteValues[index];
    }

    public final boolean getCompactFlag(int index) {
        return this.compactFlags[index];
    }

    public final byte getCompactValue(int index) {
        return this.compactValues[index];
    }

    /**
     * Does nothing if already short enough. Any exception leaves no compact sequence (compactLength 0).
     */
    public final void trim(int targetLength) {
        try {
            // This early return leaves compactLength and the compact arrays from any earlier call
            // untouched.
            if (this.length <= targetLength) {
                return;
            }
            this.compactLength = 0;

            boolean[] flags = new boolean[this.length];
            byte[] values = new byte[this.length];
            // These are the outermost flagged indices, used later to score runs by their distance
            // from flagged entries.
            int rightmostTrue = Integer.MIN_VALUE;
            int leftmostTrue = Integer.MAX_VALUE;

            for (int idx = 0; idx < this.length; ++idx) {
                flags[idx] = this.boolFlags[idx];
                values[idx] = this.byteValues[idx];
                if (this.boolFlags[idx]) {
                    if (idx > rightmostTrue) {
                        rightmostTrue = idx;
                    }

                    if (idx < leftmostTrue) {
                        leftmostTrue = idx;
                    }
                }
            }

            int currentLength = this.length;
            // runs of unset flags are collapsed first, runs of set flags afterwards
            boolean trueRuns = false;

            while (true) {
                boolean runFound = false;
                int runStartIdx = 0;
                int bestRunStart = -1;
                int bestScore = Integer.MIN_VALUE;
                int bestRunLength = Integer.MIN_VALUE;
                // prev starts as entry 0, and the idx > 0 tests stop entry 0 from matching itself.
                boolean prevFlag = flags[0];
                byte prevValue = values[0];

                for (int idx = 0; idx < currentLength; ++idx) {
                    boolean currentFlag = flags[idx];
                    byte currentValue = values[idx];
                    if (!trueRuns) {
                        if (!currentFlag) {
                            // A run starts at the last unflagged entry whose value differs from
                            // the one before. Flagged entries do not move runStartIdx, but they
                            // set prevFlag, so the next unflagged entry starts a new run.
                            if (idx > 0 && !prevFlag && currentValue == prevValue) {
                                // At least four equal entries are needed, since collapsing to
                                // three saves only the length minus three.
                                if (idx - runStartIdx >= 3) {
                                    runFound = true;
                                    int runEnd = idx;
                                    int runLength = idx - runStartIdx + 1;
                                    int score;
                                    // The score is the distance from the nearest flagged boundary.
                                    // Between the flags it is the smaller gap on either side,
                                    // before them the gap to leftmostTrue, and otherwise the
                                    // distance past rightmostTrue. The highest score wins, so runs
                                    // far from flagged data are collapsed first.
                                    if (runEnd < rightmostTrue && runStartIdx > leftmostTrue) {
                                        score = Math.min(runStartIdx - leftmostTrue, rightmostTrue - runEnd);
                                    } else if (runEnd < rightmostTrue && runEnd < leftmostTrue) {
                                        score = Math.min(leftmostTrue - runEnd, rightmostTrue - runEnd);
                                    } else {
                                        score = Math.min(runStartIdx - leftmostTrue, runStartIdx - rightmostTrue);
                                    }

                                    // The second test lets a run replace its own shorter entry as
                                    // idx extends it, e.g. start 0 recorded with length 4 and then
                                    // length 5.
                                    if (score > bestScore || runStartIdx == bestRunStart && runLength > bestRunLength) {
                                        bestRunLength = runLength;
                                        bestScore = score;
                                        bestRunStart = runStartIdx;
                                    }
                                }
                            } else {
                                runStartIdx = idx;
                            }
                        }
                    } else if (currentFlag) {
                        if (idx > 0 && prevFlag && currentValue == prevValue) {
                            if (idx - runStartIdx >= 3) {
                                runFound = true;
                                int runLength = idx - runStartIdx + 1;
                                // Flagged runs are not scored: the first qualifying run wins and
                                // is kept while it grows.
                                if (bestRunStart == -1 || runStartIdx == bestRunStart && runLength > bestRunLength) {
                                    bestRunLength = runLength;
                                    bestRunStart = runStartIdx;
                                }
                            }
                        } else {
                            runStartIdx = idx;
                        }
                    }

                    prevFlag = currentFlag;
                    prevValue = currentValue;
                }

                if (runFound) {
                    // shrink the run to three entries, the middle one marked with -1
                    values[bestRunStart + 1] = -1;
                    flags[bestRunStart + 1] = trueRuns;
                    int shift = bestRunLength - 3;

                    for (int idx = bestRunStart + 3; idx < currentLength - shift; ++idx) {
                        values[idx] = values[idx + shift];
                        flags[idx] = flags[idx + shift];
                    }

                    // Each further pass rescans from the start, because the shift has moved the
                    // indices.
                    if ((currentLength -= shift) > targetLength) {
                        continue;
                    }
                } else {
                    // Once no unflagged run is left, the loop rescans for flagged runs and never
                    // returns to the first phase.
                    if (!trueRuns) {
                        trueRuns = true;
                        continue;
                    }

                    // With no run left in either phase, one end is cut off. If the first flag lies
                    // nearer the start than the last flag lies to the end, the tail goes and the
                    // last kept entry becomes the marker. Otherwise the head goes, entry 0 becomes
                    // the marker, and the last targetLength-1 entries move up behind it.
                    if (leftmostTrue < this.length - rightmostTrue) {
                        currentLength = targetLength;
                        values[currentLength - 1] = -1;
                        flags[currentLength - 1] = flags[currentLength - 2];
                    } else {
                        int shift = currentLength - targetLength;
                        currentLength = targetLength;
                        values[0] = -1;
                        flags[0] = flags[1];

                        for (int idx = 1; idx < currentLength; ++idx) {
                            values[idx] = values[idx + shift];
                            flags[idx] = flags[idx + shift];
                        }
                    }
                }

                break;
            }

            // Only the used prefix is copied, into new arrays of exactly currentLength.
            this.compactValues = new byte[currentLength];
            this.compactFlags = new boolean[currentLength];

            for (int idx = 0; idx < currentLength; ++idx) {
                this.compactValues[idx] = values[idx];
                this.compactFlags[idx] = flags[idx];
            }

            this.compactLength = currentLength;
        } catch (ArrayIndexOutOfBoundsException ignored) {
        } catch (NullPointerException ignored) {
        } catch (Throwable ignored) {
        }
    }
}
