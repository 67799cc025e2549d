/*
 * Turns integer counts into a set of shades of one colour. normalize takes log1p of each count and
 * rescales it so the largest count maps to 0 and the smallest to 1, with a squared curve between;
 * toColors uses those values to mix the base colour toward a version blended with white.
 * nodeColors and parentColors take their counts from node rank and parent total length;
 * mapAndNormalize takes them from a caller-supplied mapper.
 */
package app.ui.view;

import app.data.ref.BaseRef;
import app.util.AppUtils;

import java.util.List;

public class ColorScale {
	
    public static <T> double[] mapAndNormalize(ValueMapper<T> mapper, List<T> objects) {
    	int[] tmp = new int[objects.size()];
    	for (int i = 0; i < tmp.length; i++) {
    		tmp[i] = mapper.map(objects.get(i));
    	}
    	return normalize(tmp);
    }

	public static double[] normalize(int[] counts) {
		double[] normalized = new double[counts.length];
		double min = Double.MAX_VALUE;
		double max = -Double.MAX_VALUE;
		for (int i = 0; i < counts.length; i++) {
			// log1p keeps a count of 0 at 0 and shrinks the gap between large counts.
			double a = Math.log1p(counts[i]);
			if (a < min) min = a;
			if (a > max) max = a;
			normalized[i] = a;
		}
		double denom = (max - min);
		// When all counts are equal, or there is only one, every entry becomes 0.5. Empty input
		// gives an empty array.
		if (denom == 0.0) for (int i = 0; i < counts.length; i++) normalized[i] = 0.5;
		else for (int i = 0; i < counts.length; i++) {
			// proportion of the range - 1 (to invert the domain (upside down smiley face))
			double a = 1 - (1 - (normalized[i] - min) / denom);
			// Squaring the range proportion x gives 1 - x squared: with counts {0, 3}, log1p gives
			// 0 and about 1.386, so x is 0 and 1 and the results are 1 and 0.
			a *= a;
			// invert again
			normalized[i] = 1 - a;
		}
		return normalized;
	}

	public static int[] toColors(double[] normalized, int colour) {
		int[] colors = new int[normalized.length];
		// r is the base colour blended with a mostly opaque white, the far end of the mix.
		int r = AppUtils.blendOpaque(colour, 0xd0ffffff);
		for (int i = 0; i < colors.length; i++) {
			
			double fraction = normalized[i];
					
			// The fraction is halved, so the mix goes at most halfway toward r; smaller counts,
			// with higher normalized values, go further.
			colors[i] = AppUtils.interpolateColor(colour, r,
					fraction / 2);
		}
		return colors;
	}
	
	public static int[] toColors(int[] counts, int toMix) {
		double[] normalized = normalize(counts);
		return toColors(normalized, toMix);
	}
	
	public static int[] nodeColors(BaseRef[] matches, int baseColor) {
		int[] tmp = new int[matches.length];
		for (int i = 0; i < matches.length; ++i) tmp[i] = matches[i].getNode().getRank();
		return toColors(tmp, baseColor);
	}
	
	public static int[] parentColors(BaseRef[] matches, int baseColor) {
		int[] tmp = new int[matches.length];
		for (int i = 0; i < matches.length; ++i) tmp[i] = matches[i].getNode().getParent().getTotalLength();
		return toColors(tmp, baseColor);
	}
	
	public interface ValueMapper<T> {
		public int map(T value);
	}
}
