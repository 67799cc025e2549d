package text.furigana;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Keys are indexed from their last char backwards, so a lookup yields every stored key that is a
 * suffix of the query.
 */
public class SuffixTrie<T> {
  /**
   * A leaf still accepts an entry while it holds at most this many, so it splits on the 26th
   * continuing key.
   */
  public static int LEAF_CAPACITY = 24;

  final TrieNode<T> root = new TrieNode<>();

  public Iterator<TrieEntry<T>> suffixIterator(String key) {
    return new TrieIterator<>(key, root);
  }

  public void add(String key, T value) {
    root.insert(new TrieEntry<>(key, value), 0);
  }

  private static class TrieIterator<T> implements Iterator<TrieEntry<T>> {
    private final String key;
    private int matched;
    private TrieNode<T> node;
    private Iterator<TrieEntry<T>> children;
    private TrieEntry<T> pending;

    public TrieIterator(String key, TrieNode<T> root) {
      this.key = key;
      matched = 0;
      node = root;
      children = node.entries.iterator();
      // The first result is fetched eagerly, so hasNext only checks pending.
      pending = advance();
    }

    private TrieEntry<T> advance() {
      if (node == null) return null;
      // A split node keeps only keys ending at it, so its entries are yielded unfiltered, shortest
      // suffixes first.
      while (node.children != null) {
        // return already matched entries
        if (children.hasNext()) return children.next();
        if (matched == key.length()) break; // need to make sure we don't cycle to (key out of bounds)
        // Descends by the next char from the end: after one char of "たべる" matched, it follows 'べ'.
        node = childOf(node, key.charAt(key.length()-1 - matched));
        if (node == null) break;
        matched++;
        children = node.entries.iterator();
      }
      // return matching entries from current children
      while (children.hasNext()) {
        TrieEntry<T> entry = children.next();
        if (matchesSuffixFrom(key, entry.key, matched)) return entry;
      }
      // Terminal state: later calls return null at once.
      node = null;
      children = null;
      matched = -1;
      return null;
    }

    private static <T> TrieNode<T> childOf(TrieNode<T> node, char c) {
      // The high byte picks one of 256 pages, the low byte the node within that page.
      TrieNode<T>[] page = node.children[c >> 8];
      if (page == null) return null;
      return page[c & 0xFF];
    }

    private static boolean matchesSuffixFrom(String key, String tested, int matched) {
      int max = tested.length();
      int keyLength = key.length();
      // A key longer than the query cannot be its suffix.
      if (keyLength < max) return false; // tested are longer than original
      // The first matched chars were already compared on the way down.
      for (int i = matched; i < max; i++) {
        if (key.charAt(keyLength - 1 - i) != tested.charAt(max - 1 - i)) return false;
      }
      return true;
    }

    @Override
    public boolean hasNext() {
      return pending != null;
    }

    @Override
    public TrieEntry<T> next() {
      TrieEntry<T> tmp = pending;
      pending = advance();
      return tmp;
    }

    @Override
    public void remove() {
      throw new UnsupportedOperationException();
    }
  }


  private static class TrieNode<T> {
    // children are paged by the high byte, then the low byte of the char
    private TrieNode<T>[][] children;
    private ArrayList<TrieEntry<T>> entries = new ArrayList<>(LEAF_CAPACITY);

    @SuppressWarnings("unchecked")
    private void split(int level) {
      // 256 pages cover the whole char range. Pages are allocated only when first used.
      children = (TrieNode<T>[][]) new TrieNode[256][];

      // move entries to children (skip entries that end at this level; those will stay)
      int i = 0, j = 0;
      while(i < entries.size()) {
        TrieEntry<T> entry = entries.get(i++);

        // Keys exactly level chars long have no char left to branch on, so they stay here.
        if (entry.key.length() == level) {
          entries.set(j++, entry);
          continue;
        }

        insertChild(entry, level);
      }

      // delete fetched (copied) entries
      if (j == 0)
        entries.clear();
      else
        for (i = entries.size()-1; i >= j; i--)
        entries.remove(i);
    }

    private void insertChild(TrieEntry<T> entry, int level) {
      // level counts chars from the end: level 0 is the last char, so "たべる" at level 1 gives 'べ'.
      char c = entry.key.charAt(entry.key.length() - 1 - level);
      int idx = c >> 8;
      int idx2 = c & 0xFF;
      TrieNode<T>[] page = children[idx];
      if (page == null) {
        page = new TrieNode[256];
        children[idx] = page;
      }
      TrieNode<T> leaf = page[idx2];
      if (leaf == null) {
        leaf = new TrieNode<>();
        page[idx2] = leaf;
      }
      leaf.insert(entry, level + 1);
    }

    public void insert(TrieEntry<T> entry, int level) {
      // The duplicate check is by identity. add() always creates a new entry, so equal keys are
      // stored twice.
      if (entry.key.length() == level) {
        int max = entries.size();
        for (int i = 0; i < max; i++)
          if (entries.get(i) == entry) return; // already added
        // if level pointer is at end of key, then we should just keep the key here
        entries.add(entry);
        return;
      }

      if (children == null) {
        // Keys ending here were added above without this check, so a leaf can exceed
        // LEAF_CAPACITY.
        if (entries.size() <= LEAF_CAPACITY) {
          // if capacity isn't exceeded, then can simply add here (children not needed just yet)
          entries.add(entry);
          return;
        }
        // otherwise, sort entries into children array
        split(level);
      }
      insertChild(entry, level);
    }

  }


  public static class TrieEntry<T> {
    public final String key;
    public final T value;

    private TrieEntry(String key, T value) {
      this.key = key;
      this.value = value;
    }
  }
}
