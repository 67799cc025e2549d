/*
 * Turns typed romaji into kana step by step and exposes the result as a CharSequence, so it can
 * sit wherever text is read. The input is split into segments, and each segment maps a run of
 * input to its output. The rules come from three static tables and are built once, on the first
 * match, then shared by every instance. On each edit, onTextChanged re-matches only the segments
 * from a little before the edit until matching lines up again with the old segments. It then tells
 * the listener which range of segment indices changed. The output string is rebuilt from the
 * segment outputs only when it is read after a change.
 */
package app.handwriting;

import android.text.Editable;
import android.text.TextWatcher;

import app.backup.CharClasses;

import java.util.ArrayList;

public class RomajiBuffer implements CharSequence, TextWatcher {
	/**
	 * Pairs a romaji key with the kana it produces; ordering compares keys only.
	 */
	private static class RomajiRule implements Comparable<RomajiRule> {
		public String romaji;
		public String kana;
		public RomajiRule( String romaji, String kana ) {
			this.romaji = romaji;
			this.kana = kana;
		}
		@Override
		public int compareTo(RomajiRule another) {
			return romaji.compareTo( another.romaji );
		}
	}
	/**
	 * Rules kept in insertion order; matching takes the first key that fits, so order decides
	 * which key wins.
	 */
	private static ArrayList<RomajiRule> rules;
	/**
	 * Length of the longest key added so far; it stays 0 until the rules are first built.
	 */
	private static int longestKey;
	/**
	 * One matched run: input offsets start to end (end exclusive), the romaji consumed, the text
	 * it produces, and its position in the list.
	 */
	public static class Segment {
		public int getEnd() {
			return end;
		}
		public void setInput(String input) {
			this.input = input;
		}
		public void setEnd(int end) {
			this.end = end;
		}
		public int getIndex() {
			return index;
		}
		public void setOutput(String output) {
			this.output = output;
		}
		public void setIndex(int index) {
			this.index = index;
		}
		public String getInput() {
			return input;
		}
		public void setStart(int start) {
			this.start = start;
		}
		public int getStart() {
			return start;
		}
		public String getOutput() {
			return output;
		}
		private int start;
		private int end;
		private String input;
		private String output;
		/**
		 * Stays -1 until onTextChanged numbers the list; removing a segment that still has -1
		 * throws.
		 */
		private int index = -1;
		public void release() {
			;
		}

	};
	/**
	 * Key and output pairs, read two at a time, with no doubled form. These rules go in last, and
	 * within the table "nn" and "n'" come before "n", so a bare "n" is tried only after them.
	 */
	private static String[] baseKanaTable = {
		"nya", "\u306b\u3083",
		"nyu", "\u306b\u3085",
		"nyo", "\u306b\u3087",
		"NYA", "\u30cb\u30e3",
		"NYU", "\u30cb\u30e5",
		"NYO", "\u30cb\u30e7",
		"na", "\u306a",
		"ni", "\u306b",
		"nu", "\u306c",
		"ne", "\u306d",
		"no", "\u306e",
		"NA", "\u30ca",
		"NI", "\u30cb",
		"NU", "\u30cc",
		"NE", "\u30cd",
		"NO", "\u30ce",
		"A", "\u30a2",
		"I", "\u30a4",
		"U", "\u30a6",
		"E", "\u30a8",
		"O", "\u30aa",
		"N'", "\u30f3",
		"NN", "\u30f3",
		"a", "\u3042",
		"i", "\u3044",
		"u", "\u3046",
		"e", "\u3048",
		"o", "\u304a",
		"n'", "\u3093",
		"nn", "\u3093",
		"-", "\u30fc",
		"n", "\u3093",
		"N", "\u30f3",
	};
	/**
	 * Lowercase keys. Each key also gives a doubled rule, with its first letter repeated and a
	 * fixed character put before the output.
	 */
	private static String[] hiraganaTable = {
		"lke", "\u30f6",
		"lka", "\u30f5",
		"lwu", "\u30ee",
		"LKE", "\u30f6",
		"LKA", "\u30f5",
		"LWU", "\u30ee",
		"ka", "\u304b",
		"ki", "\u304d",
		"ku", "\u304f",
		"ke", "\u3051",
		"ko", "\u3053",
		"ta", "\u305f",
		"chi", "\u3061",
		"ti", "\u3061",
		"tsu", "\u3064",
		"tu", "\u3064",
		"te", "\u3066",
		"to", "\u3068",
		"sa", "\u3055",
		"si", "\u3057",
		"shi", "\u3057",
		"su", "\u3059",
		"se", "\u305b",
		"so", "\u305d",
		"cya", "\u3061\u3083",
		"cyu", "\u3061\u3085",
		"cyo", "\u3061\u3087",
		"chya", "\u3061\u3083",
		"chyu", "\u3061\u3085",
		"chyo", "\u3061\u3087",
		"cha", "\u3061\u3083",
		"chu", "\u3061\u3085",
		"cho", "\u3061\u3087",
		"sya", "\u3057\u3083",
		"syu", "\u3057\u3085",
		"syo", "\u3057\u3087",
		"shya", "\u3057\u3083",
		"shyu", "\u3057\u3085",
		"shyo", "\u3057\u3087",
		"sha", "\u3057\u3083",
		"shu", "\u3057\u3085",
		"sho", "\u3057\u3087",
		"ha", "\u306f",
		"hi", "\u3072",
		"hu", "\u3075",
		"he", "\u3078",
		"ho", "\u307b",
		"ba", "\u3070",
		"bi", "\u3073",
		"bu", "\u3076",
		"be", "\u3079",
		"bo", "\u307c",
		"pa", "\u3071",
		"pi", "\u3074",
		"pu", "\u3077",
		"pe", "\u307a",
		"po", "\u307d",
		"ma", "\u307e",
		"mi", "\u307f",
		"mu", "\u3080",
		"me", "\u3081",
		"mo", "\u3082",
		"za", "\u3056",
		"zi", "\u3058",
		"zu", "\u305a",
		"ze", "\u305c",
		"zo", "\u305e",
		"ja", "\u3058\u3083",
		"jya", "\u3058\u3083",
		"ji", "\u3058",
		"ju", "\u3058\u3085",
		"jyu", "\u3058\u3085",
		"je", "\u3058\u3047",
		"jye", "\u3058\u3047",
		"jo", "\u3058\u3087",
		"jyo", "\u3058\u3087",
		"xa", "\u3041",
		"xi", "\u3043",
		"xu", "\u3045",
		"xe", "\u3047",
		"xo", "\u3049",
		"la", "\u3041",
		"li", "\u3043",
		"lu", "\u3045",
		"le", "\u3047",
		"lo", "\u3049",
		"ra", "\u3089",
		"ri", "\u308a",
		"ru", "\u308b",
		"re", "\u308c",
		"ro", "\u308d",
		"wa", "\u308f",
		"wi", "\u3046\u3043",
		"wu", "\u3046",
		"we", "\u3046\u3047",
		"wo", "\u3092",
		"da", "\u3060",
		"di", "\u3062",
		"dzu", "\u3065",
		"du", "\u3065",
		"de", "\u3067",
		"do", "\u3069",
		"fa", "\u3075\u3041",
		"fi", "\u3075\u3043",
		"fu", "\u3075",
		"fe", "\u3075\u3047",
		"fo", "\u3075\u3049",
		"ga", "\u304c",
		"gi", "\u304e",
		"gu", "\u3050",
		"ge", "\u3052",
		"go", "\u3054",
		"rya", "\u308a\u3083",
		"ryu", "\u308a\u3085",
		"ryo", "\u308a\u3087",
		"bya", "\u3073\u3083",
		"byu", "\u3073\u3085",
		"byo", "\u3073\u3087",
		"kya", "\u304d\u3083",
		"kyu", "\u304d\u3085",
		"kyo", "\u304d\u3087",
		"pya", "\u3074\u3083",
		"pyu", "\u3074\u3085",
		"pyo", "\u3074\u3087",
		"mya", "\u307f\u3083",
		"myu", "\u307f\u3085",
		"myo", "\u307f\u3087",
		"zya", "\u3058\u3083",
		"zyu", "\u3058\u3085",
		"zyo", "\u3058\u3087",
		"dya", "\u3062\u3083",
		"dyu", "\u3062\u3085",
		"dyo", "\u3062\u3087",
		"gya", "\u304e\u3083",
		"gyu", "\u304e\u3085",
		"gyo", "\u304e\u3087",
		"hya", "\u3072\u3083",
		"hyu", "\u3072\u3085",
		"hyo", "\u3072\u3087",
		"tya", "\u3061\u3083",
		"tyu", "\u3061\u3085",
		"tyo", "\u3061\u3087",
		"ya", "\u3084",
		"yu", "\u3086",
		"yo", "\u3088",
	};
	/**
	 * Uppercase counterpart of the lowercase table, doubled the same way with its own prefix
	 * character.
	 */
	private static String[] katakanaTable = {
		"KA", "\u30ab",
		"KI", "\u30ad",
		"KU", "\u30af",
		"KE", "\u30b1",
		"KO", "\u30b3",
		"TA", "\u30bf",
		"CHI", "\u30c1",
		"TI", "\u30c1",
		"TSU", "\u30c4",
		"TU", "\u30c4",
		"TE", "\u30c6",
		"TO", "\u30c8",
		"SA", "\u30b5",
		"SI", "\u30b7",
		"SHI", "\u30b7",
		"SU", "\u30b9",
		"SE", "\u30bb",
		"SO", "\u30bd",
		"CYA", "\u30c1\u30e3",
		"CYU", "\u30c1\u30e5",
		"CYO", "\u30c1\u30e7",
		"CHYA", "\u30c1\u30e3",
		"CHYU", "\u30c1\u30e5",
		"CHYO", "\u30c1\u30e7",
		"CHA", "\u30c1\u30e3",
		"CHU", "\u30c1\u30e5",
		"CHO", "\u30c1\u30e7",
		"SYA", "\u30b7\u30e3",
		"SYU", "\u30b7\u30e5",
		"SYO", "\u30b7\u30e7",
		"SHYA", "\u30b7\u30e3",
		"SHYU", "\u30b7\u30e5",
		"SHYO", "\u30b7\u30e7",
		"SHA", "\u30b7\u30e3",
		"SHU", "\u30b7\u30e5",
		"SHO", "\u30b7\u30e7",
		"HA", "\u30cf",
		"HI", "\u30d2",
		"HU", "\u30d5",
		"HE", "\u30d8",
		"HO", "\u30db",
		"BA", "\u30d0",
		"BI", "\u30d3",
		"BU", "\u30d6",
		"BE", "\u30d9",
		"BO", "\u30dc",
		"PA", "\u30d1",
		"PI", "\u30d4",
		"PU", "\u30d7",
		"PE", "\u30da",
		"PO", "\u30dd",
		"MA", "\u30de",
		"MI", "\u30df",
		"MU", "\u30e0",
		"ME", "\u30e1",
		"MO", "\u30e2",
		"ZA", "\u30b6",
		"ZI", "\u30b8",
		"ZU", "\u30ba",
		"ZE", "\u30bc",
		"ZO", "\u30be",
		"JA", "\u30b8\u30e3",
		"JYA", "\u30b8\u30e3",
		"JI", "\u30b8",
		"JU", "\u30b8\u30e5",
		"JYU", "\u30b8\u30e5",
		"JE", "\u30b8\u30a7",
		"JYE", "\u30b8\u30a7",
		"JO", "\u30b8\u30e7",
		"JYO", "\u30b8\u30e7",
		"XA", "\u30a1",
		"XI", "\u30a3",
		"XU", "\u30a5",
		"XE", "\u30a7",
		"XO", "\u30a9",
		"LA", "\u30a1",
		"LI", "\u30a3",
		"LU", "\u30a5",
		"LE", "\u30a7",
		"LO", "\u30a9",
		"RA", "\u30e9",
		"RI", "\u30ea",
		"RU", "\u30eb",
		"RE", "\u30ec",
		"RO", "\u30ed",
		"WA", "\u30ef",
		"WI", "\u30a6\u30a3",
		"WU", "\u30a6",
		"WE", "\u30a6\u30a7",
		"WO", "\u30f2",
		"DA", "\u30c0",
		"DI", "\u30c2",
		"DZU", "\u30c5",
		"DU", "\u30c5",
		"DE", "\u30c7",
		"DO", "\u30c9",
		"FA", "\u30d5\u30a1",
		"FI", "\u30d5\u30a3",
		"FU", "\u30d5",
		"FE", "\u30d5\u30a7",
		"FO", "\u30d5\u30a9",
		"GA", "\u30ac",
		"GI", "\u30ae",
		"GU", "\u30b0",
		"GE", "\u30b2",
		"GO", "\u30b4",
		"RYA", "\u30ea\u30e3",
		"RYU", "\u30ea\u30e5",
		"RYO", "\u30ea\u30e7",
		"BYA", "\u30d3\u30e3",
		"BYU", "\u30d3\u30e5",
		"BYO", "\u30d3\u30e7",
		"KYA", "\u30ad\u30e3",
		"KYU", "\u30ad\u30e5",
		"KYO", "\u30ad\u30e7",
		"PYA", "\u30d4\u30e3",
		"PYU", "\u30d4\u30e5",
		"PYO", "\u30d4\u30e7",
		"MYA", "\u30df\u30e3",
		"MYU", "\u30df\u30e5",
		"MYO", "\u30df\u30e7",
		"ZYA", "\u30b8\u30e3",
		"ZYU", "\u30b8\u30e5",
		"ZYO", "\u30b8\u30e7",
		"DYA", "\u30c2\u30e3",
		"DYU", "\u30c2\u30e5",
		"DYO", "\u30c2\u30e7",
		"GYA", "\u30ae\u30e3",
		"GYU", "\u30ae\u30e5",
		"GYO", "\u30ae\u30e7",
		"HYA", "\u30d2\u30e3",
		"HYU", "\u30d2\u30e5",
		"HYO", "\u30d2\u30e7",
		"TYA", "\u30c1\u30e3",
		"TYU", "\u30c1\u30e5",
		"TYO", "\u30c1\u30e7",
		"YA", "\u30e4",
		"YU", "\u30e6",
		"YO", "\u30e8",
	};
	private ArrayList<Segment> segments = new ArrayList<Segment>();
	/**
	 * Inverted sense: true means output already matches the segments, and false asks for a rebuild
	 * on the next read.
	 */
	private boolean dirty = true;
	private StringBuilder output = new StringBuilder();
	/**
	 * When set, each edit is lowercased before matching, so only lowercase keys can match.
	 */
	private boolean lowercaseInput = false;
	private StringBuilder input = new StringBuilder();
	private ChangeListener listener;
	/**
	 * Last change:
	 *   [firstChange]: the index of the first segment that was changed
	 *   [insertCount]: the number of segments that were inserted
	 *   [deleteCount]: the number of segments that were removed
	 */
	int firstChange;
	int insertCount;
	int deleteCount;
	public RomajiBuffer() {		
	}
	public RomajiBuffer( ChangeListener changeListener, boolean lowercaseInput ) {
		listener = changeListener;
		this.lowercaseInput = lowercaseInput;
	}
	/**
	 * Finds the segment that starts at index in input. If segment is non-null and already
	 * describes exactly this match, the method returns null instead of a new segment.
	 */
	private static Segment matchSegment(Segment segment, CharSequence input, int index) {
		String next;
		String maindelta = "";
		initRules();
		next = input.toString().substring(index);
		String romaji = null;
		String kana = null;
		int endIndex = -1;
		// The first rule in list order that prefixes the rest of the input wins, not the longest
		// key overall. Doubled keys such as "kka" go in just before "ka", so they are tried first.
		for( int i = 0; i < rules.size(); i++ ) {
			RomajiRule rule = rules.get(i);
			if( next.startsWith(rule.romaji) ) {
				romaji = rule.romaji;
				kana = rule.kana;
				endIndex = index + rule.romaji.length();
				break;
			}
		}
		// With no rule, one character passes through unchanged, or two when it starts a surrogate
		// pair, so the scan always moves forward.
		if( endIndex == -1 ) {
			if( Character.isHighSurrogate(input.charAt(index)) ) {
				//surrogate pair
				endIndex = index + 2;
			}
			else {
				endIndex = index + 1;
			}
			maindelta = input.subSequence(index, endIndex).toString();
			romaji = maindelta;
			kana = maindelta;
		}

		// All four fields must match for the existing segment to count as the same match; a change
		// in any one of them makes a new segment.
		if( segment == null || !segment.getInput().equals( romaji ) || segment.getStart() != index || segment.getEnd() != endIndex || !segment.getOutput().equals( kana ) ) {
			Segment retval = new Segment();
			retval.setStart( index );
			retval.setEnd( endIndex );
			retval.setOutput( kana );
			retval.setInput(romaji);
			return retval;
		}

		return null;
	}
	/**
	 * Converts a whole string with no segment state. Passing null means matchSegment always
	 * returns a new segment, which advances by at least one character. For example, "kaq" gives
	 * the kana for "ka" followed by an unchanged "q".
	 */
	static public String romajiToKana( String text ) {
		StringBuilder builder = new StringBuilder();
		int index = 0;
		while( index < text.length() ) {
			Segment segment = matchSegment( null, text, index );
			index = segment.getEnd();
			builder.append( segment.getOutput() );
		}
		return builder.toString();
	}
	public static interface ChangeListener {
		public void onRangeChanged( int first, int delete, int insert );
	}
	private static void addRule( String romaji, String katakana ) {
		if( romaji.length() > longestKey ) {
			longestKey = romaji.length();
		}
		rules.add( new RomajiRule( romaji, katakana ) );
	}
	/**
	 * Shifts, in place, every character that CharClasses.isHiragana accepts; other characters are
	 * left as they are.
	 */
	static public void normalizeLetters( StringBuilder input ) {
		for( int i = 0; i < input.length(); i++ ) {
			char ch = input.charAt(i);
			if( CharClasses.isHiragana( ch ) ) {
				input.setCharAt( i, shiftLetter( ch ) );
			}
		}
	}
	static public char shiftLetter( char letter ) {
		// offset from a hiragana letter to its katakana form
		return (char) (letter + 96);       
	}
	/**
	 * Keeps the lowest changed segment index seen since resetCounters and counts one inserted
	 * segment.
	 */
	private void recordChange( int replaceIndex ) {
		if( ( replaceIndex < firstChange ) || firstChange == -1 ) {
			firstChange = replaceIndex;
		}
		insertCount++;
	}
	private void rebuildOutput() {
		if( dirty ) {
			return;
		}
		// Joins the segment outputs in list order, so the result reflects the segments, not the
		// raw input.
		output.setLength( 0 );
		for( int i = 0; i < segments.size(); i++ ) {
			Segment segment = segments.get(i);
			output.append( segment.getOutput() );
		}
		dirty = true;
	}

	/**
	 * Record for an external observer the change in this list relative to the external list. The sequence is described in terms of existing
	 * content.
	 */
	private void recordRemoval( int index ) {
		if( ( index < firstChange ) || firstChange == -1 ) {
			firstChange = index;
		}
		deleteCount++;
	}

	/**
	 * Builds the rules only once; calls after the first return at once.
	 */
	private static void initRules() {
		if( rules == null ) {
			rules = new ArrayList<RomajiBuffer.RomajiRule>();
			rules.ensureCapacity( hiraganaTable.length + hiraganaTable.length + katakanaTable.length + katakanaTable.length + baseKanaTable.length );
			for( int i = 0; i < hiraganaTable.length; i += 2 ) {
				// For "ka" this adds "kka", mapping to the prefix character plus the kana for
				// "ka", and then "ka" itself.
				addRule( String.valueOf(hiraganaTable[i].charAt(0)) + hiraganaTable[i], "\u3063" + hiraganaTable[i + 1] );
				addRule( hiraganaTable[i], hiraganaTable[i + 1] );
			}
			for( int i = 0; i < katakanaTable.length; i += 2 ) {
				addRule( String.valueOf(katakanaTable[i].charAt(0)) + katakanaTable[i], "\u30c3" + katakanaTable[i + 1] );
				addRule( katakanaTable[i], katakanaTable[i + 1] );
			}
			for( int i = 0; i < baseKanaTable.length; i += 2 ) {
				addRule( baseKanaTable[i], baseKanaTable[i + 1] );
			}
		}
	}
	/**
	 * firstChange of -1 means no change yet, so the first recorded index always replaces it.
	 */
	private void resetCounters() {
		firstChange = -1;
		insertCount = 0;
		deleteCount = 0;
	}
	public Segment getSegment(int matchedIndex) {
		return segments.get(matchedIndex);
	}
	/**
	 * Deletes the input covered by the last segment and re-matches, so one step can remove several
	 * typed letters, such as all of "kya".
	 */
	public void undo() {
		if( segments.size() == 0 ) {
			return;
		}
		Segment last = segments.get( segments.size()-1 );
		int start = last.getStart();
		int end = last.getEnd();
		input.delete( start, end );
		onTextChanged(input, start, end-start, 0);
	}
	/**
	 * Each append re-matches against the whole internal input, reported as an insertion at the old
	 * end.
	 */
	public void appendChar(char ch) {
		int oldEnd = input.length();
		input.append(ch);
		onTextChanged(input, oldEnd, 0, 1);
	}
	public void appendText( CharSequence text ) {
		int oldEnd = input.length();
		input.append(text);
		onTextChanged(input, oldEnd, 0, text.length());
	}
	@Override
	public void afterTextChanged(Editable arg0) {
	}
	public void clear() {
		// Reports the removal of every segment before the buffers are emptied, and onTextChanged
		// drops all segments for empty text.
		onTextChanged("", 0, input.length(), 0);
		input.setLength(0);
		output.setLength( 0 );
		// Marks the empty output as current, so no rebuild happens.
		dirty = true;
	}
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}
	@Override
	public char charAt(int index) {
		rebuildOutput();
		return output.charAt(index);
	}
	@Override
	public int length() {
		rebuildOutput();
		return output.length();
	}
	@Override
	public void onTextChanged(CharSequence text, int start, int before,
			int count) {
		// Treats text as the whole current input, with start, before and count given as for a
		// TextWatcher. It also marks the output for rebuilding.
		dirty = false;
		if( lowercaseInput ) {
			text = text.toString().toLowerCase();
		}
		// For empty text every segment is dropped, and the listener hears (0, old count, 0) only
		// if there were segments.
		if( text.length() == 0 ) {
			int count2 = segments.size();
			for( int i = 0; i < segments.size(); i++ ) {
				segments.get(i).release();
			}
			segments.clear();
			if( listener != null && count2 != 0 ) {
				listener.onRangeChanged(0, count2, 0);
			}
			return;
		}
		resetCounters();
		// oldEnd is where the replaced range ended in the old text, and delta is how far later
		// segments move: replacing 2 characters with 3 gives delta +1.
		int oldEnd = start + before;
		int delta = count - before;
		// Matching restarts up to longestKey characters before the edit, because a key ending near
		// the edit may now reach into the new text. If that point is below 0, matching starts at
		// offset 0 with segment 0.
		int matchIndex = 0;
		int matchedIndex = 0;
		//now pull anything out whose segments are contained within the replacement range and set the delta for the ones to the right.
		int lookBase = ( start - longestKey );
		for( int i = 0; i < segments.size(); i++ ) {
			Segment seg = segments.get(i);
			// Later matches overwrite earlier ones, so the rightmost segment that contains
			// lookBase is used.
			if( seg.getStart() <= lookBase && lookBase < seg.getEnd() ) {
				//we MIGHT start at this segment, but the NEXT segment might be better
				//We prefer the rightmost segment that contains the lookBase.
				matchIndex = seg.getStart();
				matchedIndex = i;
			}
			// A segment that overlaps the replaced range is dropped; after the decrement, i+1 is
			// the position it had before removal.
			if( seg.getEnd() > start && seg.getStart() < oldEnd ) {
				if( segments.get(i).getIndex() < 0 ) {
					throw new RuntimeException();
				}
				segments.get(i).release();
				segments.remove( i );
				i--;
				recordRemoval( i + 1 );
			}
			else if( seg.getStart() >= oldEnd ) {
				// Segments wholly after the edit move by delta so their offsets line up with the
				// new text.
				seg.setStart( seg.getStart() + delta );
				seg.setEnd( seg.getEnd() + delta );
			}
		}
		int newEnd = start + count;

		// Example: the input is "k", held as one pass-through segment at [0,1), and "a" is
		// appended. Matching starts at offset 0 and builds a new segment "ka" at [0,2), which
		// differs from the old one, so it is inserted at 0. The old "k" now starts before offset 2
		// and is removed from position 1.
		while( matchIndex < text.length() ) {
			Segment existing = null;
			if( matchedIndex < segments.size() ) {
				existing = segments.get(matchedIndex);
			}
			Segment candidate = matchSegment( existing, text, matchIndex );
			// A null result means the existing segment already matches; once that happens at or
			// after the end of the inserted text, every segment to the right is unchanged, so
			// matching stops.
			if( candidate == null ) {
				if( existing.getStart() == matchIndex && matchIndex >= newEnd ) {
					break;
				}
			}
			else if ( candidate != existing ) {
				// The new segment goes in front of the one it replaces, and the loop below removes
				// any segment it now covers.
				segments.add( matchedIndex, candidate );
				existing = candidate;
				recordChange( matchedIndex );
			}
			matchIndex = existing.getEnd();
			++matchedIndex;
			// Drops the following segments that start inside the span just matched, since their
			// input now belongs to another segment.
			while( matchedIndex < segments.size() && segments.get(matchedIndex).getStart() < matchIndex ) {
				if( segments.get(matchedIndex).getIndex() < 0 ) {
					throw new RuntimeException();
				}
				segments.get(matchedIndex).release();
				segments.remove( matchedIndex );
				recordRemoval( matchedIndex );
			}
		}
		// Renumbers the list so each segment's index equals its position, which later removals
		// rely on.
		for( int i = 0; i < segments.size(); i++ ) {
			segments.get(i).setIndex(i);
		}
		if( listener != null ) {
			// For the "ka" example this reports (0, 1, 1): starting at segment 0, one segment
			// removed and one inserted.
			listener.onRangeChanged( firstChange, deleteCount, insertCount );
		}
	}
	@Override
	public CharSequence subSequence(int start, int end) {
		rebuildOutput();
		return output.subSequence(start, end);
	}
	@Override
	public String toString() {
		rebuildOutput();
		return output.toString();
	}
};
