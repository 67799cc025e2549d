/*
 * Holds a base string paired with its reading, optionally divided into aligned chunks that each
 * carry integer flag bits. baseSplits and readingSplits hold chunk lengths and flags holds one
 * value per chunk; null for all three stands for a single chunk, and a non-null splits array is
 * expected to have at least two entries, as the concat and trim helpers assert. The append,
 * prepend and trim methods build new instances through static helpers that splice these parallel
 * arrays. iterator turns them back into Part objects by walking running offsets into both strings.
 */
package text.furigana;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;

/**
 * Every transforming method returns a new instance (withFlag with zero returns this) and fills
 * that instance's private arrays directly, replacing the constructors' single-chunk defaults.
 */
public final class Furigana implements Serializable, Iterable<Furigana.Part> {

    public final String base;
    public final String reading;
    private int[] baseSplits;        // Lengths of chunks of the base string, null if only one chunk
    private int[] readingSplits;     // Likewise
    /**
     * Null means one chunk with flag 0; a one-element array gives the flag of a single unsplit
     * chunk.
     */
    private int[] flags;             // The flags for each chunk

    /**
     * The reading equals the base, so the instance is a single unflagged chunk whose text needs no
     * separate reading.
     */
    public Furigana(String base) {
        // Null arguments fail with AssertionError rather than NullPointerException.
        if (base == null) {
            throw new AssertionError();
        }

        this.base = base;
        this.baseSplits = null;
        this.reading = base;
        this.readingSplits = null;
        this.flags = null;
    }

    public Furigana(String base, String reading) {
        if (base == null || reading == null) {
            throw new AssertionError();
        }

        this.base = base;
        this.baseSplits = null;
        this.reading = reading;
        this.readingSplits = null;
        this.flags = null;
    }

    public Furigana(String base, String reading, int flag) {
        if (base == null || reading == null) {
            throw new AssertionError();
        }

        this.base = base;
        this.baseSplits = null;
        this.reading = reading;
        this.readingSplits = null;
        // A zero flag is stored as null, which gives the same state as the two-argument
        // constructor.
        this.flags = (flag == 0 ? null : new int[]{flag});
    }

    private static int sum(int[] array) {
        int sum = 0;

        for (int i = 0; i < array.length; i++) {
            sum += array[i];
        }

        return sum;
    }

    /**
     * Adjusts chunk lengths after cutting characters from the start (trimStart) or end (trimEnd)
     * of originalString, with each cut given as zero or a negative count. Whole chunks inside a
     * cut are dropped, and the remaining amount is taken from the first and last surviving chunks.
     * When other is given, its flags are sliced to the same surviving chunk range, so flags follow
     * the splits passed here.
     */
    private static int[] trimSplits(String originalString, int[] splits, int trimStart, int trimEnd,
                                    Furigana other) {
        if (trimStart == 0 && trimEnd == 0) {
            return splits;
        }

        // The cuts are negative, so this is the length left over; for example, length 9 with
        // trimEnd -5 leaves 4.
        int resultLength = originalString.length() + trimStart + trimEnd;

        if (resultLength == 0) {
            if (other != null) { // None of our splits survive
                other.flags = null;
            }
            return null;
        } else if (resultLength < 0) {
            throw new AssertionError();
        }

        // Null splits means one chunk, and cutting one chunk still leaves one chunk, so null is
        // kept.
        if (splits == null) {
            return null;
        }

        if (splits.length == 0 || splits.length == 1) {
            throw new AssertionError();
        }

        int beginClosest = 0;

        if (trimStart < 0) {
            // Drops leading chunks wholly inside the cut and shrinks the remaining cut by each
            // dropped length, stopping at the first chunk not shorter than what is left to cut.
            for (; -trimStart > splits[beginClosest]; beginClosest++) {
                trimStart += splits[beginClosest];
            }
        }

        int endClosest = splits.length - 1;

        if (trimEnd < 0) {
            // For splits [2,3,4] and trimEnd -5, the chunk of 4 is dropped, leaving trimEnd -1 and
            // endClosest 1; the slice [2,3] then becomes [2,2], which sums to 4.
            for (; -trimEnd > splits[endClosest]; endClosest--) {
                trimEnd += splits[endClosest];
            }
        }

        if (endClosest < beginClosest) {
            throw new AssertionError();
        }

        // A single surviving chunk is represented by null splits, with flags cut down to that one
        // entry.
        if (beginClosest == endClosest) {
            if (splits[endClosest] + trimStart + trimEnd < 0) {
                throw new AssertionError();
            }

            if (other != null) {
                other.flags = sliceSplits(other.flags, beginClosest, endClosest);
            }

            return null;
        }

        int[] result = sliceSplits(splits, beginClosest, endClosest);
        // trimStart and trimEnd now hold the leftover negative amounts taken from the two boundary
        // chunks.
        result[0] += trimStart;
        result[result.length - 1] += trimEnd;

        if (other != null) {
            other.flags = sliceSplits(other.flags, beginClosest, endClosest);
        }

        return result;
    }

    /**
     * Joins the chunk lists of two strings, first expanding a null list into one chunk covering
     * that string's full length; for example, "ab" with null and "cde" with [1,2] gives [2,1,2].
     */
    private static int[] concatSplits(String base1, int[] baseSplits1, String base2, int[] baseSplits2) {
        if (baseSplits1 == null && baseSplits2 == null) {
            return new int[]{base1.length(), base2.length()};
        }

        if (baseSplits1 == null) {
            if (baseSplits2.length < 2) {
                throw new AssertionError();
            }
            int[] splits = new int[baseSplits2.length + 1];
            splits[0] = base1.length();
            System.arraycopy(baseSplits2, 0, splits, 1, baseSplits2.length);
            return splits;
        }

        if (baseSplits2 == null) {
            if (baseSplits1.length < 2) {
                throw new AssertionError();
            }
            int[] splits = Arrays.copyOf(baseSplits1, baseSplits1.length + 1);
            splits[baseSplits1.length] = base2.length();
            return splits;
        }

        if (baseSplits2.length < 2 || baseSplits1.length < 2) {
            throw new AssertionError();
        }

        int[] splits = Arrays.copyOf(baseSplits1, baseSplits1.length + baseSplits2.length);
        System.arraycopy(baseSplits2, 0, splits, baseSplits1.length, baseSplits2.length);
        return splits;
    }

    /**
     * Copies the inclusive index range begin..end into a new array; null passes through, so absent
     * flags stay absent.
     */
    private static int[] sliceSplits(int[] splits, int begin, int end) {
        if (splits == null) {
            return null;
        }
        int[] result = new int[end - begin + 1];
        System.arraycopy(splits, begin, result, 0, result.length);
        return result;
    }

    /**
     * A null side counts as exactly one chunk with flag 0, so it contributes a single 0 entry.
     */
    private static int[] concatFlags(int[] flags1, int[] flags2) {
        if (flags1 == null && flags2 == null) {
            return new int[]{0, 0};
        }

        if (flags1 == null) {
            int[] flags = new int[flags2.length + 1];
            flags[0] = 0;
            System.arraycopy(flags2, 0, flags, 1, flags2.length);
            return flags;
        }

        if (flags2 == null) {
            int[] flags = Arrays.copyOf(flags1, flags1.length + 1);
            flags[flags1.length] = 0;
            return flags;
        }

        int[] flags = Arrays.copyOf(flags1, flags1.length + flags2.length);
        System.arraycopy(flags2, 0, flags, flags1.length, flags2.length);
        return flags;
    }

    /**
     * Cuts lengthBase characters off the end of base and lengthReading off the end of reading;
     * substring throws StringIndexOutOfBoundsException if either count exceeds its string's
     * length.
     */
    public Furigana trimEnds(int lengthBase, int lengthReading) {
        Furigana result = new Furigana(base.substring(0, base.length() - lengthBase),
                                       reading.substring(0, reading.length() - lengthReading));
        // flags must be set on result before the reading trim, because trimSplits slices
        // result.flags there. The base trim passes null, so the flags are sliced once, by the
        // reading's chunk range. When nothing is cut, the array stays shared with this instance.
        result.flags = flags;
        result.baseSplits = trimSplits(base, baseSplits, 0, -lengthBase, null);
        result.readingSplits = trimSplits(reading, readingSplits, 0, -lengthReading, result);

        return result;
    }

    public Furigana append(Furigana another) {
        // A suffix whose base equals its reading is added as one unflagged chunk, so any chunks or
        // flags it carried are not kept.
        if (another.base.equals(another.reading)) {
            return appendSame(another.base);
        }

        Furigana result = new Furigana(base + another.base, reading + another.reading);
        result.flags = concatFlags(flags, another.flags);
        result.baseSplits = concatSplits(base, baseSplits, another.base, another.baseSplits);
        result.readingSplits = concatSplits(reading, readingSplits, another.reading, another.readingSplits);
        return result;
    }

    public Furigana appendSame(String suffix) {
        // For 食/た plus べる, the result is 食べる/たべる with base and reading splits [1,2] and flags
        // [0,0].
        Furigana result = new Furigana(base + suffix, reading + suffix);
        result.flags = concatFlags(flags, null);
        result.baseSplits = concatSplits(base, baseSplits, suffix, null);
        result.readingSplits = concatSplits(reading, readingSplits, suffix, null);
        return result;
    }

    public Furigana appendWithFlag(String suffixBase, String suffixReading, int flag) {
        if (suffixBase.equals(suffixReading)) {
            return appendSame(suffixBase);
        }

        Furigana result = new Furigana(base + suffixBase, reading + suffixReading);
        // A zero flag is passed as null, which concatFlags turns into a 0 entry for the new chunk.
        result.flags = concatFlags(flags, (flag == 0 ? null : new int[]{flag}));
        result.baseSplits = concatSplits(base, baseSplits, suffixBase, null);
        result.readingSplits = concatSplits(reading, readingSplits, suffixReading, null);
        return result;
    }

    public boolean endsMatch() {
        // An empty base or reading gives false before charAt is reached.
        return !(base.length() == 0 || reading.length() == 0) &&
                base.charAt(base.length() - 1) == reading.charAt(reading.length() - 1);
    }

    public int minLength() {
        return Math.min(base.length(), reading.length());
    }

    public Furigana prependSame(String prefix) {
        // The prefix becomes a new leading chunk with flag 0, placed in front of the existing
        // chunks.
        Furigana result = new Furigana(prefix + base, prefix + reading);
        result.flags = concatFlags(null, flags);
        result.baseSplits = concatSplits(prefix, null, base, baseSplits);
        result.readingSplits = concatSplits(prefix, null, reading, readingSplits);
        return result;
    }

    public boolean endsWith(Furigana another) {
        // Compares only the two strings, not chunk boundaries or flags.
        return base.endsWith(another.base) && reading.endsWith(another.reading);
    }

    /** Returns a copy in which the given flag bits are set on every chunk. */
    public Furigana withFlag(int flag) {
        // Zero adds no bits, so the same instance is returned instead of a copy.
        if (flag == 0) {
            return this;
        }

        Furigana result = new Furigana(base, reading);

        // The split arrays are shared with this instance, while flags gets a fresh array so the OR
        // does not touch the original.
        result.baseSplits = this.baseSplits;
        result.readingSplits = this.readingSplits;
        result.flags = this.flags;
        if (result.flags != null) {
            result.flags = new int[this.flags.length];
            for (int i = 0; i < this.flags.length; i++) {
                result.flags[i] = (this.flags[i] | flag);
            }
        } else {
            // With no flags array, the flag becomes the single entry for the whole string.
            result.flags = new int[]{flag};
        }

        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }

        Furigana that = (Furigana) obj;

        // Splits and flags are ignored, so instances with the same strings but different chunking
        // compare equal, consistent with hashCode.
        return base.equals(that.base) && reading.equals(that.reading);
    }

    @Override
    public int hashCode() {
        return base.hashCode() * 31 + reading.hashCode();
    }

    @Override
    public Iterator<Part> iterator() {
        // Anything beyond null splits with null or one-element flags is treated as multi-chunk.
        if (baseSplits != null || readingSplits != null ||
           (flags != null && flags.length != 1)) {
            // If the arrays differ in length or their sums don't match the strings, the whole text
            // comes back as one Part with flag Integer.MIN_VALUE. That value has neither of the
            // low bits Part reads, so both of its booleans are false.
            if (baseSplits == null || readingSplits == null || flags == null ||
                baseSplits.length != readingSplits.length ||
                baseSplits.length != flags.length ||
                sum(baseSplits) != base.length() ||
                sum(readingSplits) != reading.length()) {
                return Collections.singleton(
                        new Part(base, reading, Integer.MIN_VALUE)
                ).iterator();
            }

            return new Iterator<Part>() {

                // i indexes the next chunk, and baseStart and readingStart are the running offsets
                // into the two strings.
                int i = 0;
                int baseStart = 0;
                int readingStart = 0;

                @Override
                public boolean hasNext() {
                    return i < baseSplits.length;
                }

                @Override
                public Part next() {
                    if (i < baseSplits.length) {
                        // With base 食べる and splits [1,2], the first call takes substring 0..1 and
                        // the second takes 1..3.
                        int baseEnd = baseStart + baseSplits[i];
                        int readingEnd = readingStart + readingSplits[i];

                        Part part = new Part(base.substring(baseStart, baseEnd),
                                             reading.substring(readingStart, readingEnd), flags[i]);
                        i++;
                        baseStart = baseEnd;
                        readingStart = readingEnd;
                        return part;
                    } else {
                        return null;
                    }
                }

                @Override
                public void remove() {
                    throw new UnsupportedOperationException();
                }

            };
        } else {
            // For a single chunk the flag is 0 when flags is null, otherwise its one entry.
            return Collections.singleton(
                    new Part(base, reading, (flags == null ? 0 : flags[0]))
            ).iterator();
        }
    }

    @Override
    public String toString() {
        // Chunk boundaries and flags do not appear in this text.
        return base + "/" + reading;
    }

    /**
     * One aligned chunk of text and reading, with the chunk's integer flags reduced to its two low
     * bits.
     */
    public static final class Part {

        public final String surface;
        public final String reading;
        public final boolean flagOne;
        public final boolean flagTwo;

        public Part(String surface, String reading, int flags) {
            this.surface = surface;
            this.reading = reading;
            // Bit 0 sets flagOne and bit 1 sets flagTwo; no other bits are kept in the fields.
            this.flagOne = (flags & 1) != 0;
            this.flagTwo = (flags & 2) != 0;
            int flagNegative = 0x80000000 & flags;
        }

    }

}
