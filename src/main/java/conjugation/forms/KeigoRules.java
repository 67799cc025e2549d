/*
 * Base for honorific and humble verb forms. Construction indexes each HonorificVerb.expanded entry
 * twice. Entries are indexed by base word under type → SuffixRules for expand, and by the
 * subclass's chosen form under type → SuffixTrie for collectWords. Verbs with an entry are
 * rewritten from it. Other verbs go through MasuStemRules and are wrapped by the subclass's
 * buildForm, and collectWords reverses both paths. Subclasses supply the pattern choice, affixing,
 * affix stripping and result type.
 */
package conjugation.forms;

import app.grammar.WordType;
import app.honorific.CandidateList;
import app.honorific.DeinflectRule;
import app.honorific.Deinflector;
import app.honorific.HonorificVerb;
import text.furigana.Candidate;
import text.furigana.Furigana;
import text.furigana.InflectedWord;
import text.furigana.SuffixRules;
import text.furigana.SuffixTrie;
import text.furigana.WordKey;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Honorific/humble forms.
 */
public abstract class KeigoRules extends DeinflectRule {

  /**
   * selectPattern runs here, inside the superclass constructor, so subclass versions must only
   * read their argument; the two maps already exist, because field initializers run right after
   * super().
   */
  protected KeigoRules(String name) {
    super(name, IdentityRules.instance);
    for (final HonorificVerb e : HonorificVerb.expanded) {
      indexEntries(indexByPos, e, e.base, e.baseIsAlt);
      indexForms(formMapByPos, e, selectPattern(e));
    }
  }

  /**
   * Maps a base word type to suffix rules over base readings; lookupEntry consults it.
   */
  private final HashMap<WordType, SuffixRules<HonorificVerb>> indexByPos =
      new HashMap<WordType, SuffixRules<HonorificVerb>>();
  /**
   * Maps a form's word type to a trie keyed by both spellings of that form; collectMatches walks
   * it.
   */
  private final HashMap<WordType, SuffixTrie<HonorificVerb>> formMapByPos =
      new HashMap<WordType, SuffixTrie<HonorificVerb>>();

  /**
   * Returns the entry whose base matches the key's reading within the key's own word type, or null
   * when that type has no entries or nothing matches.
   */
  private static HonorificVerb lookupEntry(HashMap<WordType,
      SuffixRules<HonorificVerb>> indexByPos, WordKey wordKey) {
    final SuffixRules<HonorificVerb> pos = indexByPos.get(wordKey.wordType);
    if (pos == null) return null;
    final SuffixRules.SuffixRule<HonorificVerb> rule = pos.find(wordKey.reading);
    if (rule == null) return null;
    return rule.value;
  }

  /**
   * Trims both lengths of the entry's base reading off the word, appends the form's reading and
   * takes the form's word type.
   */
  private WordKey applyAffix(Furigana wordKey, WordKey base, WordKey result) {
    Furigana base2 = wordKey.trimEnds(
        base.reading.base.length(), base.reading.reading.length());
    return new WordKey(base2.append(result.reading), result.wordType);
  }

  /**
   * Each trie key ending wordKey is replaced by the verb's kana base reading and typed as the
   * base, so kanji and kana spellings of a form both come back in kana.
   */
  private void collectMatches(String wordKey,
      SuffixTrie<HonorificVerb> formMap, ArrayList<Candidate> results) {
    final Iterator<SuffixTrie.TrieEntry<HonorificVerb>> matches = formMap.suffixIterator(wordKey);
    while (matches.hasNext()) {
      final SuffixTrie.TrieEntry<HonorificVerb> match = matches.next();
      final String base = wordKey.substring(0, wordKey.length() - match.key.length());
      final String ending = match.value.base.reading.reading;
      final WordType nextPos = match.value.base.wordType;
      results.add(new Candidate(base + ending, nextPos));
    }
  }

  private static void indexForms(HashMap<WordType, SuffixTrie<HonorificVerb>> indexByPos,
      HonorificVerb key, WordKey honorific) {
    // Verbs with no form for this subclass are not indexed.
    if (honorific == null) return;
    SuffixTrie<HonorificVerb> dict = indexByPos.get(honorific.wordType);
    if (dict == null) {
      indexByPos.put(honorific.wordType, dict = new SuffixTrie<HonorificVerb>());
    }
    dict.add(honorific.reading.base, key);
    dict.add(honorific.reading.reading, key);
  }

  private static void indexEntries(HashMap<WordType, SuffixRules<HonorificVerb>> indexByPos,
      HonorificVerb key, WordKey honorific, boolean keyIsAlt) {
    if (honorific == null) return;
    SuffixRules<HonorificVerb> dict = indexByPos.get(honorific.wordType);
    if (dict == null) {
      indexByPos.put(honorific.wordType, dict = new SuffixRules<HonorificVerb>());
    }
    dict.add(honorific.reading, keyIsAlt, key);
  }

  protected abstract WordKey selectPattern(HonorificVerb value);
  protected abstract Furigana buildForm(InflectedWord wordKey);
  protected abstract String stripAffix(String wordKey, boolean isFullSuffix);
  protected abstract WordType getPos();

  @Override protected InflectedWord[] expand(Deinflector self, InflectedWord wordKey) {
    // Null or non-inflectable input gives null, not an empty array.
    if (wordKey == null) return null;
    if (!isInflectable(wordKey.key)) return null;

    // Verbs that have their own form.
    final HonorificVerb verb = lookupEntry(indexByPos, wordKey.key);
    // A listed verb whose pattern is null yields an empty array and never falls back to the
    // masu-stem path.
    if (verb != null) {
      WordKey pattern = selectPattern(verb);
      if (pattern != null) {
        return new InflectedWord[] {new InflectedWord(
            applyAffix(wordKey.key.reading, verb.base, pattern))};
      }
      return new InflectedWord[0];
    }

    // Otherwise build the form from the masu stem.
    CandidateList candidates = self.deinflect(MasuStemRules.instance);
    InflectedWord[] expanded = new InflectedWord[candidates.size()];
    for (int i = 0; i < expanded.length; ++i) {
      InflectedWord candidate = candidates.get(i);
      expanded[i] = new InflectedWord(buildForm(candidate), getPos(), candidate.forms);
    }
    return expanded;
  }

  @Override protected String[] ownTags() {
    return new String[0];
  }

  @Override protected Candidate[] collectWords(Candidate surfaceForm, boolean isFullSuffix) {
    // Null or empty text gives null rather than an empty array.
    if (surfaceForm == null || surfaceForm.text.length() == 0) return null;

    ArrayList<Candidate> results = new ArrayList<Candidate>();
    // Untyped input searches every trie, while typed input searches only the trie for its own
    // type.
    if (surfaceForm.wordType == WordType.None || surfaceForm.wordType == WordType.Unknown) {
      for (final SuffixTrie<HonorificVerb> forms : formMapByPos.values()) {
        collectMatches(surfaceForm.text, forms, results);
      }
    } else {
      final SuffixTrie<HonorificVerb> forms = formMapByPos.get(surfaceForm.wordType);
      if (forms != null) {
        collectMatches(surfaceForm.text, forms, results);
      }
    }
    // Affix stripping applies only when the input type is None, Unknown or this subclass's result
    // type; the stripped stem is then looked up as CommonNoun, the type MasuStemRules produces.
    if (surfaceForm.wordType == WordType.None
        || surfaceForm.wordType == WordType.Unknown
        || surfaceForm.wordType == getPos()) {
      String humblinified = stripAffix(surfaceForm.text, isFullSuffix);
      if (humblinified != null) {
        Candidate[] replaced = MasuStemRules.instance.findWords(
            new Candidate(humblinified, WordType.CommonNoun), isFullSuffix);
        if (replaced != null) Collections.addAll(results, replaced);
      }
    }
    return results.toArray(new Candidate[results.size()]);
  }
}
