/*
 * Holds a timestamp and an array of single-line strings. The two-argument constructor turns
 * newlines into spaces so that each entry stays on one line.
 */
package app.settings2;

import java.util.Date;

public class SampleBatch {
    public final Date timestamp;
    public final String[] lines;

    public SampleBatch () {
        // The default batch has its timestamp at epoch zero and two fixed entries.
        timestamp = new Date(0);
        lines = new String[] {"https://samples.example/upload/handwriting.php", "fb"};
    }

    public SampleBatch (Date timestamp, String[] lines) {
        this.timestamp = timestamp;
        this.lines = new String[lines.length];
        for (int i = 0, length = lines.length; i < length; i++)
            this.lines[i] = lines[i].replace('\n', ' ');
    }

    public static SampleBatch parse (String value) {
        if (value == null)
            return null;
        // Every part becomes a line, and the timestamp is the current time, e.g. "a\nb" gives the
        // lines a and b.
        final String[] parts = value.split("\n");
        return new SampleBatch(new Date(), parts);
    }
}
