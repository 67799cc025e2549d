/*
 * Holds a table of ending-swap rules and applies it in both directions: expand rewrites a
 * dictionary-form reading into its inflected form, and wordsFor rewrites surface text back into
 * dictionary-form candidates. The constructor buckets the rules by their resulting word type, so
 * wordsFor scans only the rules that could have produced a typed candidate. Subclasses supply the
 * rule list, a name and an inner rule for the DeinflectRule base. The list is usually built with
 * the kuru and suru helpers plus one rule per conjugation table entry.
 */
package app.honorific.rule;

import app.grammar.WordType;
import app.honorific.DeinflectRule;
import app.honorific.Deinflector;
import text.furigana.Candidate;
import text.furigana.Furigana;
import text.furigana.InflectedWord;
import text.furigana.ReadingQuality;

import java.util.ArrayList;

/**
 * A declarative representation for deinflecting/inflecting a word.
 */
public class InflectionRules extends DeinflectRule {

  /** A rule describing how to change a word ending. */
  public static class Rule {

    /** The ending in dictionary form and the ending in surface form. */
    public final Furigana dictionaryForm, surfaceForm;
    /**
     * fromPos is the word type of the dictionary ending and toPos the type after the change;
     * expand emits toPos, wordsFor emits fromPos, and rulesByPos is keyed on toPos.
     */
    public final WordType fromPos, toPos;
    /** Only rules with this set are used when expanding a word. */
    public final boolean requiresMatch;
    public final boolean isLeaf;
    final boolean isTerminal;
    /** Reading qualities added to the result when this rule is applied. */
    public final ReadingQuality[] extraFlags;

    /**
     * Builds a rule from Furigana endings with no extra flags; isTerminal defaults to true.
     */
    public Rule(WordType fromPos, WordType toPos, Furigana dictionaryForm,
        Furigana surfaceForm, boolean requiresMatch, boolean isLeaf) {

      this.fromPos = fromPos;
      this.toPos = toPos;
      this.dictionaryForm = dictionaryForm;
      this.surfaceForm = surfaceForm;
      this.requiresMatch = requiresMatch;
      this.isLeaf = isLeaf;
      this.extraFlags = new ReadingQuality[0];
      this.isTerminal = true;
    }

    /**
     * Same as above, but the caller chooses isTerminal; the kuru and suru helpers pass false.
     */
    public Rule(WordType fromPos, WordType toPos, Furigana dictionaryForm,
        Furigana surfaceForm, boolean requiresMatch, boolean isLeaf, boolean isTerminal) {

      this.fromPos = fromPos;
      this.toPos = toPos;
      this.dictionaryForm = dictionaryForm;
      this.surfaceForm = surfaceForm;
      this.requiresMatch = requiresMatch;
      this.isLeaf = isLeaf;
      this.extraFlags = new ReadingQuality[0];
      this.isTerminal = isTerminal;
    }

    /**
     * In the flag variant, requiresMatch and isLeaf are forced to true and the single flag becomes
     * the whole extraFlags array.
     */
    public Rule(WordType fromPos, WordType toPos, Furigana dictionaryForm,
            Furigana surfaceForm, ReadingQuality flag, boolean isTerminal) {

      this.fromPos = fromPos;
      this.toPos = toPos;
      this.dictionaryForm = dictionaryForm;
      this.surfaceForm = surfaceForm;
      this.requiresMatch = true;
      this.isLeaf = true;
      this.extraFlags = new ReadingQuality[] {flag};
      this.isTerminal = isTerminal;
    }

    /**
     * Kana-only endings are wrapped in Furigana, requiresMatch is true, no flags are added and the
     * rule is terminal.
     */
    public Rule(WordType fromPos, WordType toPos, String dictionaryForm, String surfaceForm) {
      this.fromPos = fromPos;
      this.toPos = toPos;
      this.dictionaryForm = new Furigana(dictionaryForm);
      this.surfaceForm = new Furigana(surfaceForm);
      this.requiresMatch = true;
      this.isLeaf = true;
      this.extraFlags = new ReadingQuality[0];
      this.isTerminal = true;
    }

    public Rule(WordType fromPos, WordType toPos, String dictionaryForm, String surfaceForm,
        ReadingQuality flag) {
      this.fromPos = fromPos;
      this.toPos = toPos;
      this.dictionaryForm = new Furigana(dictionaryForm);
      this.surfaceForm = new Furigana(surfaceForm);
      this.requiresMatch = true;
      this.isLeaf = true;
      this.extraFlags = new ReadingQuality[] {flag};
      this.isTerminal = true;
    }

    /**
     * Kana-only variant with a caller-chosen isTerminal; the helpers below pass false here.
     */
    public Rule(WordType fromPos, WordType toPos, String dictionaryForm, String surfaceForm,
        boolean isTerminal) {
      this.fromPos = fromPos;
      this.toPos = toPos;
      this.dictionaryForm = new Furigana(dictionaryForm);
      this.surfaceForm = new Furigana(surfaceForm);
      this.requiresMatch = true;
      this.isLeaf = true;
      this.extraFlags = new ReadingQuality[0];
      this.isTerminal = isTerminal;
    }

    /**
     * Left-pads val with spaces to cols characters; a longer value is appended whole, because ct
     * is then negative and the loop does not run.
     */
    private static void appendPadded(StringBuilder builder, String val, int cols) {
      final int ct = cols - val.length();
      for (int i = 0; i < ct; ++i) {
        builder.append(" ");
      }
      builder.append(val);
    }

    /**
     * Renders one rule as a comma-separated row of right-aligned columns, 20 wide for types and
     * endings and 6 for the booleans.
     */
    @Override public String toString() {
      final StringBuilder everything = new StringBuilder();
      appendPadded(everything, fromPos.toString(), 20);
      everything.append(",");
      appendPadded(everything, toPos.toString(), 20);
      everything.append(",");
      appendPadded(everything, requiresMatch + "", 6);
      everything.append(",");
      appendPadded(everything, isLeaf + "", 6);
      everything.append(",");
      appendPadded(everything, isTerminal + "", 6);
      everything.append(",");
      appendPadded(everything, dictionaryForm.toString(), 20);
      everything.append(",");
      appendPadded(everything, surfaceForm.toString(), 20);
      return everything.toString();
    }
  }

  /**
   * Full list in declaration order; expand always scans it, and wordsFor falls back to it for
   * untyped candidates.
   */
  private final Rule[] rules;
  /**
   * rulesByPos[t.ordinal()] holds the rules whose toPos is t, in their original order.
   */
  private final Rule[][] rulesByPos;

  public InflectionRules(String name, DeinflectRule inner, Rule[] rules) {
    super(name, inner);
    this.rules = rules;

    // Partition rules by word type for quick lookup.
    final int numWordTypes = WordType.values().length;
    final Rule[][] partitioned = new Rule[numWordTypes][];
    final int[] lengths = new int[numWordTypes];
    // Three passes: count rules per toPos, allocate exact-size buckets while resetting the counts
    // so they serve as write cursors, then place each rule at its cursor. E.g. toPos ordinals
    // [2,0,2] give lengths [1,0,2] and buckets {r1},{},{r0,r2}.
    for (int i = 0, len = rules.length; i < len; ++i) {
      lengths[rules[i].toPos.ordinal()] += 1;
    }
    for (int i = 0; i < numWordTypes; ++i) {
      partitioned[i] = new Rule[lengths[i]];
      lengths[i] = 0;
    }
    for (final Rule rule : rules) {
      final int typeOrd = rule.toPos.ordinal();
      partitioned[typeOrd][lengths[typeOrd]++] = rule;
    }
    rulesByPos = partitioned;
  }

  /**
   * Adds three non-terminal kuru rules (kana, 来 and 來) whose surface is init+next; e.g. init こ and
   * next さ turn くる into こさ and 来る into 来さ.
   */
  protected static void addKuruRules(ArrayList<Rule> rules,
      String init, String next, WordType toPos) {
    rules.add(new Rule(WordType.VerbKuru, toPos, "くる", init+next, false));
    rules.add(new Rule(WordType.VerbKuru, toPos,
        new Furigana("くる", "来る"), new Furigana(init+next, "来"+next), true, true, false));
    rules.add(new Rule(WordType.VerbKuru, toPos,
        new Furigana("くる", "來る"), new Furigana(init+next, "來"+next), true, true, false));
  }

  /**
   * Adds a kana する rule and one 為る spelling, both non-terminal; 為 is kept before next unless init
   * is empty. E.g. init し and next ろ give しろ and 為ろ.
   */
  protected static void addSuruRules(ArrayList<Rule> rules,
      String init, String next, WordType toPos) {
    rules.add(new Rule(WordType.VerbSuruIrregular,
        toPos, "する", init+next, false));
    rules.add(new Rule(WordType.VerbSuruIrregular,
        toPos, new Furigana("する", "為る"),
        new Furigana(init+next, (init.length() == 0 ? "" : "為") + next), true, true, false));
  }

  /**
   * A word is produced by each rule that has requiresMatch set, a fromPos equal to the key's type
   * (or Unknown or None), and a dictionary ending that ends the reading. Expand trims that
   * ending's base and reading lengths, appends the surface ending, types the result toPos and adds
   * the rule's flags to the key's forms. E.g. たべる as VerbIchidan under the rule る→"" becomes たべ as
   * CommonNoun.
   */
  @Override
  protected InflectedWord[] expand(Deinflector self, InflectedWord wordKey) {
    ArrayList<InflectedWord> bases = new ArrayList<InflectedWord>();
    for (Rule rule : rules) {
      if ((wordKey.key.wordType == rule.fromPos
          || rule.fromPos == WordType.Unknown
          || rule.fromPos == WordType.None)
          && rule.requiresMatch
          && wordKey.key.reading.endsWith(rule.dictionaryForm)) {
        ReadingQuality[] flags = wordKey.forms;
        if (rule.extraFlags != null) {
          flags = appendAll(flags, rule.extraFlags);
        }
        bases.add(new InflectedWord(wordKey.key.reading
              .trimEnds(rule.dictionaryForm.base.length(), rule.dictionaryForm.reading.length())
              .append(rule.surfaceForm), rule.toPos, flags));
      }
    }
    return bases.toArray(new InflectedWord[bases.size()]);
  }

  @Override protected Candidate[] wordsFor(Candidate wordKey) {
    final Rule[] applicableRules;
    // A typed candidate only needs the rules producing that type; None and Unknown use every rule,
    // which is the only path to rules whose toPos is None or Unknown.
    if (wordKey.wordType != WordType.None && wordKey.wordType != WordType.Unknown) {
      applicableRules = rulesByPos[wordKey.wordType.ordinal()];
    } else {
      applicableRules = rules;
    }

    final ArrayList<Candidate> bases = new ArrayList<Candidate>();
    String surfaceText = wordKey.text;
    for (int i = 0, len = applicableRules.length; i < len; ++i) {
      final Rule rule = applicableRules[i];
      // Only the kana reading of each ending is compared, and requiresMatch is not checked, so
      // rules skipped by expand still apply here. An empty suffix matches any text: たべ with the
      // rule る→"" gives たべる as VerbIchidan.
      final String suffix = rule.surfaceForm.reading;
      if (surfaceText.endsWith(suffix)) {
        bases.add(new Candidate(
            surfaceText.substring(0, surfaceText.length() - suffix.length())
            + rule.dictionaryForm.reading,
            rule.fromPos));
      }
    }
    return bases.toArray(new Candidate[bases.size()]);
  }
}
