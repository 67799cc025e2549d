/*
 * Searches outward from a root candidate for deinflection paths of up to a given number of rule
 * steps. Each step asks RuleRegistry for the rules indexed under a word's text and keeps those
 * that find words. Level by level, the end words of the newest paths are expanded again and the
 * longer chains are added to the results. Every path found at any depth is returned, starting with
 * the empty path for the root itself.
 */
package app.honorific;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import text.furigana.Candidate;
import text.furigana.SuffixTrie;

public class PathSearch {
    /**
     * A distance of 0 or less gives only the empty path. A distance of 1 gives one expansion of
     * the root, with the empty path first.
     */
    public static DeinflectPath[] generatePaths(Candidate root, int distance, boolean deep) {
        DeinflectPath empty = new DeinflectPath(new DeinflectRule[0], new Candidate[] {root});
        if (distance <= 0) {
            return new DeinflectPath[] { empty };
        } else if (distance == 1) {
            DeinflectPath[] otherPaths = expandWord(root, deep);
            DeinflectPath[] result = new DeinflectPath[otherPaths.length + 1];
            System.arraycopy(otherPaths, 0, result, 1, otherPaths.length);
            result[0] = empty;
            return result;
        } else {
            ArrayList<DeinflectPath> paths = new ArrayList<DeinflectPath>();
            paths.add(empty);
            // Maps each word at the current frontier to the paths that reached it, so a word
            // shared by many paths is expanded once per level.
            HashMap<Candidate, ArrayList<DeinflectPath>> cache = new HashMap<Candidate, ArrayList<DeinflectPath>>();
            {
                ArrayList<DeinflectPath> pathList = new ArrayList<DeinflectPath>();
                pathList.add(empty);
                cache.put(empty.wordAt(0), pathList);
            }
            // E.g. with distance 2, level 0 expands the root and records one-rule paths, and level
            // 1 expands each word those paths reached and records two-rule paths.
            for (int level = 0; level < distance; level++) {
                HashMap<Candidate, ArrayList<DeinflectPath>> newCache = new HashMap<Candidate, ArrayList<DeinflectPath>>();
                for (Map.Entry<Candidate, ArrayList<DeinflectPath>> entry : cache.entrySet()) {
                    DeinflectPath[] extendedPaths = expandWord(entry.getKey(), deep);
                    ArrayList<DeinflectPath> existingPaths = entry.getValue();
                    for (int j = 0, pathCount = existingPaths.size(); j < pathCount; j++) {
                        DeinflectPath startPath = existingPaths.get(j);
                        for (DeinflectPath endPath : extendedPaths) {
                            Candidate[] words = endPath.getWords();
                            // The new path keeps only the extension's words, while its chain holds
                            // all rules in order.
                            DeinflectPath newPath = new DeinflectPath(startPath.chain.concat(endPath.chain), words);
                            paths.add(newPath);
                            // A path with several words is filed under each of them, so it is
                            // extended from each at the next level.
                            for (Candidate word : words) {
                                ArrayList<DeinflectPath> pathList;
                                if (newCache.containsKey(word)) {
                                    pathList = newCache.get(word);
                                } else {
                                    pathList = new ArrayList<DeinflectPath>();
                                    newCache.put(word, pathList);
                                }
                                pathList.add(newPath);
                            }
                        }
                    }
                }
                // Only this level's new paths are carried on; older paths stay in the results but
                // are not extended again.
                cache = newCache;
            }
            return paths.toArray(new DeinflectPath[paths.size()]);
        }
    }
    
    private static DeinflectPath[] expandWord(Candidate word, boolean deep) {
        ArrayList<DeinflectPath> paths = new ArrayList<DeinflectPath>();
        // Each rule that finds at least one word becomes a one-rule path holding those words.
        for (Iterator<SuffixTrie.TrieEntry<DeinflectRule>> ruleIter = RuleRegistry.rulesFor(word.text); ruleIter.hasNext();) {
            DeinflectRule rule = ruleIter.next().value;
            Candidate[] complete = rule.findWords(word, deep);
            if (complete.length > 0) {
                paths.add(new DeinflectPath(new DeinflectRule[] { rule }, complete));
            }
        }
        return paths.toArray(new DeinflectPath[paths.size()]);
    }
}
