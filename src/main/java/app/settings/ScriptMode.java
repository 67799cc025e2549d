/*
 * Which scripts the word display may use, and how each script's text is taken from a Selection.
 * The text methods return null when their script is off or when the hint would add nothing.
 */
package app.settings;

import app.backup.VerbFormResolver;
import app.ui.model.Branch;
import app.ui.model.Element;
import app.ui.model.Group;
import app.ui.model.Leaf;
import app.ui.model.Selection;

public enum ScriptMode
{
	Kanji,

	Kana,

	Romaji, KanaAndKanji, RomajiAndKana, RomajiAndKanji, RomanjiKanaAndKanji;

	/**
	 * True for Kanji, KanaAndKanji, RomajiAndKanji and RomanjiKanaAndKanji. The other two allows
	 * methods exclude modes in the same way.
	 */
	public boolean allowsKanji()
	{
		return this != Kana && this != Romaji && this != RomajiAndKana;
	}

	public boolean allowsKana()
	{
		return this != Kanji && this != Romaji && this != RomajiAndKanji;
	}

	public boolean allowsRomaji()
	{
		return this != Kana && this != Kanji && this != KanaAndKanji;
	}

	/**
	 * Kanji modes get the display text, modes with kana but no kanji get the branch text, and
	 * Romaji gets null.
	 */
	public String pickText(Selection selection)
	{
		if (allowsKanji())
			return selection.getDisplayText();
		else if (allowsKana())
			return selection.getDisplayBranchText();
		else
			return null;
	}

	/**
	 * Only KanaAndKanji and RomanjiKanaAndKanji return the node name.
	 */
	public String kanaText(Selection selection)
	{
		if (!allowsKana())
			return null;
		if (allowsKanji())
			return selection.getNodeName();
		return null;
	}

	public String romajiHint(Selection selection)
	{
		if (!allowsRomaji())
			return null;

		String text = selection.getDisplayBranchText();
		String resolved = VerbFormResolver.resolveVerbForm(selection);
		// A resolved form equal to the branch text adds nothing, so no hint is given.
		if (resolved.equals(text))
			return null;
		else
			return resolved;
	}

	public String readingHint(Selection selection)
	{
		if (!allowsKanji())
			return null;
		// A hint applies only when the selected node is not a Leaf and the displayed node is not a
		// Branch.
		Element node = selection.getNode();
		if (node instanceof Leaf)
			return null;

		Element displayNode = selection.getDisplayNode();
		if (displayNode instanceof Branch)
			return null;

		Group parent = displayNode.getParent();
		Element mostCommonLeaf = null;
		// highest ranked sibling of the displayed node
		for (int i = 0, size = parent.getLeafCount(); i < size; i++)
		{
			Element sibling = parent.getLeafAt(i);
			if (sibling == displayNode)
				continue;
			// The strict comparison keeps the earliest sibling when ranks are equal.
			if (mostCommonLeaf == null || mostCommonLeaf.getRank() < sibling.getRank())
				mostCommonLeaf = sibling;
		}
		if (mostCommonLeaf == null)
			return null;

		String text = mostCommonLeaf.getName();
		if (text.length() == 1 && ((text.charAt(0) >= 0xff10 && text.charAt(0) <= 0xff19) || (text.charAt(0) >= '0' && text.charAt(0) <= '9')))
			return null; // a single full-width or ASCII digit

		// The sibling is suggested only if its rank is nonzero and not below the displayed node's
		// rank.
		if (mostCommonLeaf.getRank() == 0 ||
				mostCommonLeaf.getRank() < displayNode.getRank())
		{
			return null;
		}
		return mostCommonLeaf.getName();
	}
}
