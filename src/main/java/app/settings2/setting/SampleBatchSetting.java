/*
 * Stores a SampleBatch as its timestamp in epoch milliseconds followed by one newline-prefixed
 * entry per line. For example, time 5 with lines a and b encodes to "5\na\nb".
 */
package app.settings2.setting;

import app.settings2.SampleBatch;

import java.util.Date;

public final class SampleBatchSetting extends Setting<SampleBatch> {
    SampleBatchSetting (String key) {
        super(key, new SampleBatch());
    }

    @Override public SampleBatch fromObject (Object obj) {
        return (SampleBatch) obj;
    }

    @Override public SampleBatch parse (String value) {
        try {
            final String[] parts = value.split("\n");
            // The first part is the timestamp and the rest are lines. split drops trailing empty
            // strings, so trailing empty lines are not restored.
            final String[] lines = new String[parts.length - 1];
            System.arraycopy(parts, 1, lines, 0, lines.length);
            return new SampleBatch(new Date(Long.parseLong(parts[0])), lines);
        } catch (NumberFormatException e) {
            // Empty text, or text whose first part is not numeric, falls back to the default
            // batch.
            return defaultValue;
        }
    }

    @Override public String encode (SampleBatch batch) {
        final StringBuilder builder = new StringBuilder();
        builder.append(batch.timestamp.getTime());
        for (String line : batch.lines) {
            builder.append("\n").append(line);
        }
        return builder.toString();
    }
}
