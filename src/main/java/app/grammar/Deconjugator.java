/*
 * Wraps PathSearch.generatePaths so callers can deconjugate either a Candidate or a raw string,
 * always passing false as its third argument.
 */
package app.grammar;

import app.honorific.DeinflectPath;
import app.honorific.PathSearch;
import text.furigana.Candidate;

public final class Deconjugator {
		
	public static DeinflectPath[] deconjugate(Candidate c, int depth){		
		return PathSearch.generatePaths(c, depth, false);
	}
	
	public static DeinflectPath[] deconjugate(String furi, int depth){		
		return deconjugate(new Candidate(furi),depth);
	}
	
}
