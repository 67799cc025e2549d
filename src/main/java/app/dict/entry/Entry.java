/*
 * Models a dictionary entry as an observable list of senses, each holding a part of speech and a
 * list of tags, and writes them out through DataWriter. A sense must be built for its entry and
 * then passed to addSense, which registers the entry's tracker on it so the sense's notifications
 * reach that tracker. A tag resolves its abbreviation to a description through the tagPairs table
 * once, at construction. fillModel turns each sense into a Frame of tag descriptions plus a
 * part-of-speech style key and appends it to a page.
 */
package app.dict.entry;

import app.observable.ChangeForwarder;
import app.observable.ObservableBase;
import app.observable.Observer;
import app.data.ref.Document;
import app.data.ref.Frame;
import app.data.ref.ResourceKey;
import app.data.ref.Text;
import app.stream.DataWriter;
import app.stream.Writable;
import app.dict.loader.NativeDictionary;

import java.util.ArrayList;
import java.util.HashMap;

public class Entry extends ObservableBase implements Writable
{
	// Alternating tag abbreviations and their descriptions
	public static final String[] tagPairs = {"abbr", "Abreviated form", "adj", "Adjective", "adj-f", "Adjctive with noun or verb acting prenominally", "adj-i", "い adjective", "adj-kari", "かり adjective (old)",
		"adj-ku", "く adjective (old)", "adj-nari", "なり adjective (old)", "adj-na", "な adjective", "adj-no", "の adjective", "adj-pn", "Pre-noun adjective", "adj-s", "Special adjective",
		"adj-shiku", "しく adjective (old)", "adj-t", "たる adjective", "adv", "Adverb", "adv-n", "Adverbial noun", "adv-to", "と adverb", "an", "Adjectival noun", "anat", "Anatomical term",
		"archit", "Architectural term", "astron", "Astronomical term", "arch", "Out of usage", "ateji", "Ateji", "aux", "Auxiliary", "aux-v", "Auxiliary verb",
		"aux-adj", "Auxiliary adjective", "baseb", "Baseball term", "biol", "Biology term", "bot", "Botany term", "Buddh", "Buddhist word", "bus", "Business term",
		"c", "Company name", "chem", "Chemistry term", "chn", "Childish", "col", "Coloquial", "comp", "Computer Related", "conj", "Conjunction", "ctr", "Counter", "derog", "Derogatory", "econ",
		"Economics term", "ek", "Exclusively Kanji", "engr", "Engineering term", "exp", "Expression", "f", "Female given name", "fam", "Familiar", "fem",
		"Female word", "finc", "Finance term", "food", "Food word", "g", "Unisex given name", "geol", "Geological term", "geom", "Geometry term", "gikun", "Gikun", 
		"gram", "Grammar", "h", "Full name of a person", "hob", "Hokkaido dialect", "hon", "Honorific form", "hum", "Humble form", "id", "Idiom", "int", "Interjection", 
		"iK", "Irregular kanji usage", "ik", "Irregular kana usage", "io", "Irregular okurigana usage", "iv", "Irregular verb", "joc", "Jocular, Humorous term", "ksb", "Kansai dialect", "ktb", "Kantou dialect", "kyb", "Kyoto dialect", "kyu", "Kyuushuu dialect", "law", "Law term", 
		"ling", "Linguistic word", "m", "Male given name", "m-sl", "Manga slang", "MA", "Martial arts word", "male", "Male term", "male-sl", "Male slang", 
		"math", "Mathematical word", "med", "Medical term", "mil", "Military word", "music", "Music term", "n", "Common noun", "n-adv", "Adverbial noun", "n-pr", "Proper noun", 
		"n-pref", "Prefix noun", "n-suf", "Suffix noun", "n-t", "Temporal noun", "nab", "Nagano dialect", "neg", "Negative", "neg-v", "Negative verb", 
		"num", "Numeral", "ng", "Neutral gender", "o", "Organization name", "obs", "Obsolete", "obsc", "Obscure", "oK", "Obsolete kanji usage", "ok", "Obsolete kana usage", 
		"on-mim", "Onomatopoeic or mimetic word", "osk", "Osaka dialect", "p", "Place name", "P", "High usage", "physics", "Physics terminology", "pn", "Pronoun", "poet", "Poetical term", "pol", "Polite", "pr", "Product name", "pref", "Prefix", "proverb", "Proverb",
		"prt", "Particle", "qv", "See another entry", "rare", "Rare", "rkb", "Ryukyuan language", "s", "Surname", "sens", "Sensitive", "Shinto", "Shinto term", 
		"sl", "Slang", "sports", "Sports term", "st", "Station name", "suf", "Suffix", "sumo", "Sumo term", "thb", "Touhoku dialect", "tsb", "Tosa dialect", "tsug", "Tsugaru dialect", 
		"u", "Unclassified name", "uK", "Uncommonly written in kana", "uk", "Uncommonly written in kanji", "v-unspec", "Unspecified verb", 
		"v1", "Ichidan verb", "v2a-s", "Nidan verb: う ending (old)", "v2b-k", "Nidan verb (upper class): ぶ ending (old)", 
		"v2b-s", "Nidan verb (lower class): ぶ ending (old)", "v2d-k", "Nidan verb (upper class): づ ending (old)", "v2d-s", "Nidan verb (lower class): づ ending (old)", "v2g-k", "Nidan verb (upper class): ぐ ending (old)", "v2g-s", "Nidan verb (lower class): ぐ ending (old)", 
		"v2h-k", "Nidan verb (upper class): ふ ending (old)", "v2h-s", "Nidan verb (lower class): ふ ending (old)", "v2k-k", "Nidan verb (upper class): く ending (old)", 
		"v2k-s", "Nidan verb (lower class): く ending (old)", "v2m-k", "Nidan verb (upper class): む ending (old)", "v2m-s", "Nidan verb (lower class): む ending (old)", "v2n-s", "Nidan verb (lower class): ぬ ending (old)", "v2r-k", "Nidan verb (upper class): る ending (old)", "v2r-s", "Nidan verb (lower class): る ending (old)", "v2s-s", "Nidan verb (lower class): す ending (old)", 
		"v2t-k", "Nidan verb (upper class): つ ending (old)", "v2t-s", "Nidan verb (lower class): つ ending (old)", "v2w-s", "Nidan verb (lower class): う ending and ゑ conjugation (old)", 
		"v2y-k", "Nidan verb (upper class): ゆ ending (old)", "v2y-s", "Nidan verb (lower class): ゆ ending (old)", "v2z-s", "Nidan verb (lower class): ず ending (old)", "v4b", "Yondan verb: ぶ ending (old)",
		"v4g", "Yondan verb: ぐ ending (old)", "v4h", "Yondan verb: ふ ending (old)", "v4k", "Yondan verb: く ending (old)", "v4m", "Yondan verb: む ending (old)", 
		"v4n", "Yondan verb: ぬ ending (old)", "v4r", "Yondan verb: る ending (old)", "v4s", "Yondan verb: す ending (old)", "v4t", "Yondan verb: つ ending (old)", "v5aru", "Godan verb: ある ending", 
		"v5b", "Godan verb: ぶ ending", "v5g", "Godan verb: ぐ ending", "v5k", "Godan verb: く ending", "v5k-s", "Godan verb: いく or ゆく ending", 
		"v5m", "Godan verb: む ending", "v5n", "Godan verb: ぬ ending", "v5r", "Godan verb: る ending", "v5r-i", "Godan verb: る ending (irregular)", 
		"v5s", "Godan verb: す ending", "v5t", "Godan verb: つ ending", "v5u", "Godan verb: う ending", "v5u-s", "Godan verb: う ending (special)", "v5uru", "Godan verb: うる ending (old)", 
		"v5z", "Godan verb: ず ending", "vi", "Intransitive verb", "vk", "くる verb", "vn", "Irregular nu verb", "vr", "Irregular ru verb, plain form ends with -り", 
		"vs", "This + する is a verb", "vs-c", "す verb - precursor to the modern する", "vs-i", "する verb (irregular)", "vs-s", "する verb (special)", "vt", "Transitive verb", 
		"vulg", "Vulgar term", "vz", "Ichidan ずる verb", "X", "Vulgar term (sexual)", "zool", "Zoology term"};

	/**
	 * Kept in insertion order, which is the order fillModel emits frames and write serializes
	 * them.
	 */
	private ArrayList<Sense> senses;
	/**
	 * Created once per entry and registered on every sense passed to addSense.
	 */
	private Observer tracker;
	
	static
	{
		new HashMap<>();
	}
	
	public Entry()
	{
		senses = new ArrayList<Sense>();
		tracker = new ChangeForwarder(this, 1, ChangeForwarder.ForwardMode.AlwaysAsChange);
	}
	
	/**
	 * Returns an empty entry when globalMeaning is the empty string, otherwise one with a single
	 * sense whose part of speech is globalMeaning; a null argument throws NullPointerException
	 * from equals.
	 */
	public static Entry createEntry(String globalMeaning)
	{
		Entry e = new Entry();
	
		if (!globalMeaning.equals(""))
		{
			Sense s = new Sense(e);
			// Assigned directly rather than through setPartOfSpeech, so no change notification is
			// raised for this initial value.
			s.partOfSpeech = globalMeaning;
			e.addSense(s);
		}
		
		return e;
	}
	
	/**
	 * Scans keys at even positions and returns the value after the first exact, case-sensitive
	 * match, or null if none; for example "adj-na" gives "な adjective", while "iK" and "ik" are
	 * distinct keys. The table must keep an even length or the last key would read past the end.
	 */
	public static String expandTag(String alias)
	{
		for (int k = 0; k < tagPairs.length; k+=2)
			if (tagPairs[k].equals(alias))
				return tagPairs[k + 1];
		
		return null;
	}
	
	public void fillModel(NativeDictionary dict, Document page)
	{
	   	// Produces one frame per sense, in sense order, appended after any frames already on the
	   	// page.
	   	for (Sense s : senses)
    	{
       		Frame item = new Frame();
    			
    		 // Links hold the expanded tag names in tag order; unknown tags contribute their raw
    		 // abbreviation, since Tag falls back to it.
    		 for (int k = 0, count = s.getTagCount(); k < count; k++)
    	     	item.getLinks().add(new Text(s.getTag(k).getExpandedName()));
    			
    		 // Each frame gets one style keyed by the converter's English entry and the sense's
    		 // part of speech, which is the empty string for a sense never given one.
    		 item.getStyles().add(new ResourceKey(dict.getConverter().getEnglishEntry(), s.getPartOfSpeech()));
    			
          	   page.getFrames().add(item);
    	}
	}
	
	public void addSense(Sense s)
	{
		// Rejects senses constructed for a different entry, so every sense in the list has this
		// entry as owner; the check runs before registration, so a rejected sense is left
		// unobserved.
		if (s.owner != this)
			throw new RuntimeException();
		
		s.register(tracker);
		senses.add(s);
		
		invalidated(3);
	}
	
	@Override
	public void write(DataWriter dw)
	{
		// Only senses are written; the tracker is not part of the serialized form.
		dw.writeObjects(senses);
	}
	
	public static class Sense extends ObservableBase implements Writable
	{
		/**
		 * Starts empty rather than null, so setPartOfSpeech can compare with equals on the first
		 * call.
		 */
		private String partOfSpeech = "";
		private ArrayList<Tag> tags;
		/**
		 * Fixed at construction; read by Entry.addSense to check that the sense belongs to that
		 * entry.
		 */
		private Entry owner;
		
		public Sense(Entry owner)
		{
			tags = new ArrayList<Tag>();
			this.owner = owner;
		}
		
		public void addTag(Tag t)
		{
			// Duplicates are allowed and kept in insertion order, which fillModel and write
			// follow.
			tags.add(t);
			invalidated(2);
		}

		@Override
		public void write(DataWriter dw)
		{
			dw.writeString(partOfSpeech);
			dw.writeObjects(tags);
		}

		public void setPartOfSpeech(String partOfSpeech)
		{
			// Setting the current value again raises no notification, so observers only hear about
			// real changes.
			if (!this.partOfSpeech.equals(partOfSpeech)) 
			{
				this.partOfSpeech = partOfSpeech;
				changed(1);
			}
		}

		/**
		 * Throws IndexOutOfBoundsException unless 0 <= k < getTagCount().
		 */
		public Tag getTag(int k)
		{
			return tags.get(k);
		}

		public int getTagCount()
		{
			return tags.size();
		}

		public String getPartOfSpeech()
		{
			return partOfSpeech;
		}
	}
	
	public static class Tag implements Writable
	{
		private String abbreviation;
		private String expandedName;
		private int index;
		
		private Tag()
		{
			abbreviation = null;
			expandedName = null;
			index = -1;
		}
		
		/**
		 * An alias not in tagPairs, say "foo", yields both abbreviation and expandedName "foo";
		 * the index is stored as given and is read only by write.
		 */
		public Tag(String alias, int index)
		{	
			resolveTag(alias, index);
		}
		
		// Falls back to the abbreviation itself when the tag is unknown
		private void resolveTag(String alias, int index)
		{
			expandedName = expandTag(alias);
			
			if (expandedName == null)
				expandedName = alias;
			
			abbreviation = alias;
			this.index = index;
		}

		@Override
		public void write(DataWriter dw)
		{
			// The expanded name is not written, as it follows from the abbreviation through
			// expandTag; only abbreviation and index are stored, in that order.
			dw.writeString(abbreviation);
			dw.writeInt(index);
		}
	
		public String getExpandedName()
		{
			return expandedName;
		}
	}
}
