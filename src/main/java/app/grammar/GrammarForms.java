/*
 * Builds a fixed catalogue of deinflection rules and lets callers fetch one by its rule name. Each
 * SingleReadingRule joins a rule name, a base rule from the conjugation packages, a WordType and
 * one or two suffix strings. Verb, na-adjective, i-adjective and other rules sit in four arrays,
 * which a static block joins into allForms. On the first call to find, every non-null entry of
 * allForms is put into a HashMap keyed by ruleName, and later calls only read that map. Correct
 * results depend on the static fields being set up in the order they are declared.
 */
package app.grammar;

import app.honorific.DeinflectRule;
import app.honorific.rule.SingleReadingRule;
import app.honorific.rule.NounHonorificRule;
import conjugation.forms.HonorificRules;
import conjugation.forms.HumbleRules;
import conjugation.forms.ImperativeRules;
import conjugation.forms.IrregularForms;
import conjugation.forms.KuruForms;
import conjugation.forms.MasuStemRules;
import conjugation.forms.IdentityRules;
import conjugation.forms.CausativeRules;
import conjugation.forms.PassiveRules;
import conjugation.forms.SuruForms;
import conjugation.forms.TeTaForms;
import conjugation.forms.VolitionalForms;
import conjugation.rules.adjective.AdjectiveRules;

import java.util.HashMap;

public final class GrammarForms {

	/**
	 * Maps ruleName to rule and stays empty until the first find call fills it from allForms. If
	 * two entries shared a ruleName, put would keep the one that comes later in allForms.
	 */
	private static final HashMap<String,DeinflectRule> formCache = new HashMap<>();
	
	/**
	 * Returns the rule registered under exactly the name s, or throws a NullPointerException whose
	 * message is s when no entry in allForms has that name, so callers never get null back.
	 * Calling this static method first initialises the class, so allForms is already complete when
	 * the cache is built.
	 */
	public static DeinflectRule find(String s){
		
		// The lookup table is filled on first use
		if (formCache.size() == 0){
			
			for (DeinflectRule r : allForms){
				// Without this check a null slot would throw at r.ruleName partway through the
				// loop, leaving the map partly filled and non-empty, so later calls would not
				// refill it.
				if (r != null)
					formCache.put(r.ruleName, r);
			}
		}
		
		DeinflectRule rule = formCache.get(s);
		
		if (rule == null)
			throw new NullPointerException(s);
		
		return rule;
		
	}
	
	/**
	 * These bases are declared above the rule arrays because static initialisers run top to
	 * bottom; moved below the arrays, they would still be null when the SingleReadingRule objects
	 * are built. The field names are only labels, and each rule receives the value on the right,
	 * for example passiveBase holds KuruForms.instance and conditionalBase holds
	 * PassiveRules.instance.
	 */
	private static final DeinflectRule verbBase = IdentityRules.instance;
	private static final DeinflectRule desireBase = MasuStemRules.instance;
	private static final DeinflectRule negativeBase = IrregularForms.positive;
	private static final DeinflectRule nominalBase = HonorificRules.instance;
	private static final DeinflectRule negativeNominalBase = HumbleRules.instance;
	private static final DeinflectRule archaicNegativeBase = IrregularForms.negative;
	private static final DeinflectRule passiveBase = KuruForms.instance;
	private static final DeinflectRule causativeBase = CausativeRules.instance;
	private static final DeinflectRule causativePassiveBase = ImperativeRules.instance;
	private static final DeinflectRule conditionalBase = PassiveRules.instance;
	private static final DeinflectRule potentialBase = SuruForms.instance;
	private static final DeinflectRule volitionalBase = VolitionalForms.instance;
	private static final DeinflectRule auxiliaryBase = TeTaForms.teForm;
	private static final DeinflectRule reasonBase = TeTaForms.taForm;
	private static final DeinflectRule completedBase = TeTaForms.empty;
	private static final DeinflectRule adjectiveIBase = AdjectiveRules.instance;
	
	/**
	 * Six of the base rules (desireBase, nominalBase, negativeNominalBase, causativePassiveBase,
	 * auxiliaryBase, reasonBase) also appear here as entries, so find can return them by their
	 * ruleName. verbBase, negativeBase, archaicNegativeBase, passiveBase, causativeBase,
	 * conditionalBase, potentialBase, volitionalBase and completedBase are used only as bases and
	 * are in no array. The entries use two constructor shapes: four arguments ending in one
	 * suffix, or six arguments ending in a boolean and two strings, with the kana string first.
	 */
	public static final DeinflectRule[] verbForms = {
			
		new SingleReadingRule("VerbNegativeImperative", verbBase, WordType.None, "な"),
		new SingleReadingRule("VerbEmphaticNominalization", verbBase, WordType.CommonNoun, "の"),
		
		new SingleReadingRule("VerbNominalization", verbBase, WordType.CommonNoun, true, "こと","事"),
		new SingleReadingRule("VerbNominalizationCanDo", verbBase, WordType.VerbIchidan, true,"ことができる","事が出来る"),
		new SingleReadingRule("VerbNominalizationOccasionally", verbBase, WordType.VerbGodanRuIrregular, true,"ことがある","事が有る"),
		new SingleReadingRule("VerbNominalizationDecideTo", verbBase, WordType.VerbSuruIrregular, true,"ことにする","事に為る"),
		new SingleReadingRule("VerbNominalizationWasDecided", verbBase, WordType.VerbGodanRu,true,"ことになる","事になる"),
		
		new SingleReadingRule("VerbBefore", verbBase, WordType.Adverb, false, "まえに","前に"),
		new SingleReadingRule("VerbAsSoonAs", verbBase, WordType.Expression,false, "がはやいか","が早いか"),
		new SingleReadingRule("VerbWithoutIntent", verbBase, WordType.Expression,true,"ともなく","とも無く"),
		
		new SingleReadingRule("VerbIdealisticShould", verbBase, WordType.Auxilary,true,"べき","可き"),
		new SingleReadingRule("VerbFormalNegativeVolitional", verbBase, WordType.Auxilary, "まい"),
		
		new SingleReadingRule("VerbSeemsThat", verbBase, WordType.AdjectiveNa, "みたい"),
		new SingleReadingRule("VerbHeardThat", verbBase, WordType.Adverb,true,"そう","然う"),
		new SingleReadingRule("VerbApparently", verbBase, WordType.AdjectiveI,"らしい"),
		
		desireBase,
		
		new SingleReadingRule("VerbDesireFirstPerson", desireBase, WordType.AdjectiveI, "たい"),
		new SingleReadingRule("VerbDesireThirdPerson", desireBase, WordType.VerbGodanRu,"たがる"),

		new SingleReadingRule("VerbStrongNegativeDesire", desireBase, WordType.NaiForm, "はしない"),
		new SingleReadingRule("VerbStrongNegativeDesireCasual", desireBase, WordType.NaiForm,"やしない"),
		
		new SingleReadingRule("VerbWhile", desireBase, WordType.None,true, "ながら", "乍ら"),
		
		new SingleReadingRule("VerbTendsTo", desireBase, WordType.CommonNoun,true,"がち","勝ち"),
		new SingleReadingRule("VerbWayOfDoing", desireBase, WordType.CommonNoun,false,"かた","方"),
				
		new SingleReadingRule("VerbLooksLike", desireBase, WordType.AdjectiveNa, "そう"),
		new SingleReadingRule("VerbYakuzaSuperRude", desireBase, WordType.VerbGodanRu, "やがる"),
		
		new SingleReadingRule("VerbDifficultTo", desireBase, WordType.AdjectiveI,true,"にくい","難い"),
		new SingleReadingRule("VerbEasyTo", desireBase, WordType.AdjectiveI,true,"やすい","易い"),
		
		new SingleReadingRule("VerbTooMuch", desireBase, WordType.VerbIchidan,false,"すぎる","過ぎる"),
		
		new SingleReadingRule("VerbGoAndDo", desireBase, WordType.VerbGodanIkuYukuSpecial,false,"にいく","に行く"),
		new SingleReadingRule("VerbComeAndDo", desireBase, WordType.VerbKuru,false,"にくる","に来る"),
				
		new SingleReadingRule("VerbPolite", desireBase, WordType.Auxilary, "ます"),
		new SingleReadingRule("VerbPoliteNegative", desireBase, WordType.Auxilary, "ません"),		
		new SingleReadingRule("VerbPolitePast", desireBase, WordType.Auxilary,"ました"),
		new SingleReadingRule("VerbPoliteNegativePast", desireBase, WordType.Auxilary,"ませんでした"),
		new SingleReadingRule("VerbPoliteVolitional", desireBase, WordType.Auxilary, "ましょう"),
		new SingleReadingRule("VerbPoliteConnective", desireBase, WordType.Auxilary, "まして"),
		new SingleReadingRule("VerbPoliteConditional", desireBase, WordType.Auxilary, "ますれば"),
		
		new SingleReadingRule("VerbPoliteImperative", desireBase, WordType.Expression, false, "なさい","為さい"),	
		new SingleReadingRule("VerbPoliteImperativeShort", desireBase, WordType.Expression, "な"),
		
		new SingleReadingRule("VerbNegative", negativeBase, WordType.NaiForm, "ない"), 
		new SingleReadingRule("VerbWithoutDoing", negativeBase, WordType.Expression, "ないで"),
		new SingleReadingRule("VerbNegativeTeForm", negativeBase, WordType.TeForm, "なくて"),
		
		new SingleReadingRule("VerbNegativeTaForm", negativeBase, WordType.Unknown, "なかった"), 
		new SingleReadingRule("VerbNegativeConditional", negativeBase, WordType.Unknown, "なければ"), 
		new SingleReadingRule("VerbNegativeWish", negativeBase, WordType.Unknown, "なければよかった"), 
		new SingleReadingRule("VerbNegativeVolitional", negativeBase, WordType.Unknown, "なかろう"), 
		
		new SingleReadingRule("VerbDontHaveToInformal", negativeBase, WordType.AdjectiveYoiIi, "なくていい"),
		new SingleReadingRule("VerbCompulsion", negativeBase, WordType.NaiForm, "なくてはいけない"),
		new SingleReadingRule("VerbCompulsionInformal", negativeBase, WordType.Unknown, "なくちゃ"),
		
		new SingleReadingRule("VerbObligation", negativeBase, WordType.NaiForm, "なければならない"),
		new SingleReadingRule("VerbObligationAlt", negativeBase, WordType.NaiForm, "なければいけない"),
		new SingleReadingRule("VerbObligationInformal", negativeBase, WordType.Unknown, "なきゃ"),
		
		nominalBase,
		negativeNominalBase,
		
		new SingleReadingRule("VerbArchaicNegative", archaicNegativeBase, WordType.Unknown,  "ず" ),
		new SingleReadingRule("VerbWithoutDoingFormal", archaicNegativeBase, WordType.Adverb, "ずに" ),
		new SingleReadingRule("VerbArchaicNegativeAlt", archaicNegativeBase, WordType.Unknown, "ぬ"),
		new SingleReadingRule("VerbCasualMasculineNegative", archaicNegativeBase, WordType.Unknown, "ん"),

		new SingleReadingRule("VerbPassive", passiveBase, WordType.VerbIchidan,  "れる" ),
		new SingleReadingRule("VerbCausative", causativeBase, WordType.VerbIchidan,  "せる" ),
		new SingleReadingRule("VerbCausativeAlt", causativeBase, WordType.VerbGodanSu,  "す" ),
		
		new SingleReadingRule("VerbCausativePassive", causativeBase, WordType.VerbIchidan,  "せられる" ),
		new SingleReadingRule("VerbCausativePassiveAlt", causativeBase, WordType.VerbIchidan,  "される" ),
		
		causativePassiveBase,
		
		new SingleReadingRule("VerbConditional", conditionalBase, WordType.Unknown, "ば"),
		new SingleReadingRule("VerbWish", conditionalBase, WordType.Unknown, "ばよかった"),
		
		new SingleReadingRule("VerbPotential", potentialBase, WordType.VerbIchidan, "る"),
		new SingleReadingRule("VerbVolitional", volitionalBase, WordType.Unknown, "う"),
		
		auxiliaryBase,
		
		new SingleReadingRule("VerbGiveOutside",auxiliaryBase, WordType.VerbIchidan,true,"あげる","挙げる"),
		new SingleReadingRule("VerbGiveInside", auxiliaryBase,WordType.VerbIchidan,true, "くれる","呉れる"),
		new SingleReadingRule("VerbReceive", auxiliaryBase,WordType.VerbGodanU, false,"もらう","貰う"),
		new SingleReadingRule("VerbContinuingChangeOfState", auxiliaryBase, WordType.VerbGodanIkuYukuSpecial, false,"いく","行く"),
		
		new SingleReadingRule("VerbContinuousAction", auxiliaryBase, WordType.VerbIchidan,false, "いる","居る"),
		new SingleReadingRule("VerbPreparatoryAction",auxiliaryBase, WordType.VerbGodanKu,false,"おく","置く"),
		new SingleReadingRule("VerbCompletedAction", auxiliaryBase, WordType.VerbGodanU,true,"しまう","仕舞う"),
		
		new SingleReadingRule("VerbCompletedActionCasual", completedBase, WordType.VerbGodanU, "ゃう"),
		new SingleReadingRule("VerbCompletedActionCasualAlt", completedBase, WordType.VerbGodanU,"まう"),
		
		new SingleReadingRule("VerbImGladThat", auxiliaryBase, WordType.Unknown, "よかった"),
		new SingleReadingRule("VerbTryAndSee", auxiliaryBase,WordType.VerbIchidan,false, "みる","見る"), 
		new SingleReadingRule("VerbFavourRequest", auxiliaryBase, WordType.AdjectiveI,true,"ほしい","欲しい"),
		
		new SingleReadingRule("VerbChangedState", auxiliaryBase, WordType.VerbGodanRuIrregular,true,"ある","有る"),
		
		new SingleReadingRule("VerbAfterDoing", auxiliaryBase, WordType.Unknown, "から"),
		new SingleReadingRule("VerbStateChange", auxiliaryBase, WordType.VerbKuru,false, "くる","来る"),

		new SingleReadingRule("VerbMustNot", auxiliaryBase, WordType.NaiForm,"はならない"),
		new SingleReadingRule("VerbMustNotAlt", auxiliaryBase, WordType.NaiForm,true,"はいけない","は行けない"),
		new SingleReadingRule("VerbMustNotAlt2", auxiliaryBase, WordType.AdjectiveNa,true,"はだめ","は駄目"),
		
		new SingleReadingRule("VerbSuggestiveAlt", auxiliaryBase, WordType.Unknown,"は"),
		new SingleReadingRule("VerbPermissive", auxiliaryBase, WordType.AdjectiveYoiIi,"もいい"),
		new SingleReadingRule("VerbPermissiveAlt", auxiliaryBase, WordType.Expression,true,"もかまわない","も構わない"),
		new SingleReadingRule("VerbEvenIf", auxiliaryBase, WordType.Unknown,"も"),
		
		new SingleReadingRule("VerbApologetic", auxiliaryBase, WordType.Auxilary,true,"すみません","済みません"),		
		
		reasonBase,
		
		new SingleReadingRule("VerbReason", reasonBase,  WordType.Unknown, "から" ),
		new SingleReadingRule("VerbEtc", reasonBase,  WordType.Unknown, "り" ),
		new SingleReadingRule("VerbIf", reasonBase,  WordType.Unknown, "ら" ),
		new SingleReadingRule("VerbJustHappened", reasonBase, WordType.Unknown, "ばかり" ),
		
		new SingleReadingRule("VerbSuggestive", reasonBase, WordType.AdjectiveYoiIi,"ほうがいい"),
		
	};

	/**
	 * These ten rules pass null where the other arrays pass a base rule, and add
	 * WordType.AdjectiveNa as a fourth argument; this constructor shape appears only in this
	 * array, and each rule takes a single suffix.
	 */
	public static final DeinflectRule[] adjectiveNaForms = {
		new SingleReadingRule("AdjNaNegative", null, WordType.NaiForm, WordType.AdjectiveNa,  "じゃない" ),
		new SingleReadingRule("AdjNaPast", null, WordType.Unknown, WordType.AdjectiveNa, "だった" ),
		new SingleReadingRule("AdjNaPastNegative", null, WordType.Unknown, WordType.AdjectiveNa, "じゃなかった" ),	
		new SingleReadingRule("AdjNaConjunctive", null, WordType.Unknown, WordType.AdjectiveNa,  "で" ),
		new SingleReadingRule("AdjNaNegativeConjunctive", null, WordType.Unknown, WordType.AdjectiveNa, "じゃなくて" ),
		new SingleReadingRule("AdjNaAdverbial", null, WordType.Unknown, WordType.AdjectiveNa, "に" ),
		new SingleReadingRule("AdjNaConditional", null, WordType.Unknown, WordType.AdjectiveNa, "なら" ),
		new SingleReadingRule("AdjNaNegativeConditional", null, WordType.Unknown, WordType.AdjectiveNa, "じゃなければ" ),
		new SingleReadingRule("AdjNaWhenConditional", null, WordType.Unknown, WordType.AdjectiveNa,  "だったら" ),
		new SingleReadingRule("AdjNaNegativeWhen", null, WordType.Unknown, WordType.AdjectiveNa, "じゃなかったら" ),
	};
	
	/**
	 * All ten rules share adjectiveIBase, which holds AdjectiveRules.instance; like verbBase, it
	 * is not an entry of any array, so find cannot return it.
	 */
	public static final DeinflectRule[] adjectiveIForms = {

		new SingleReadingRule("AdjINegative", adjectiveIBase, WordType.NaiForm,"くない"),
		new SingleReadingRule("AdjIPast", adjectiveIBase, WordType.Unknown,"かった"),
		new SingleReadingRule("AdjIPastNegative", adjectiveIBase, WordType.Unknown,"くなかった"),
		new SingleReadingRule("AdjIConjunctive", adjectiveIBase, WordType.Unknown,"くて"),
		new SingleReadingRule("AdjINegativeConjunctive", adjectiveIBase, WordType.Unknown,"くなくて"),
		new SingleReadingRule("AdjIAdverbial", adjectiveIBase, WordType.Unknown,"く"),
		new SingleReadingRule("AdjIConditional", adjectiveIBase, WordType.Unknown,"ければ"),
		new SingleReadingRule("AdjINegativeConditional", adjectiveIBase, WordType.Unknown,"くなければ"),
		new SingleReadingRule("AdjIWhenConditional", adjectiveIBase, WordType.Unknown,"かったら"),
		new SingleReadingRule("AdjINegativeWhen", adjectiveIBase, WordType.Unknown, "くなかったら"),
		
	};
		
	/**
	 * Listing NounHonorificRule.instance here puts it into allForms and therefore into the find
	 * cache under its own ruleName.
	 */
	public static final DeinflectRule[] otherForms = {

		NounHonorificRule.instance,
		
	};

	/**
	 * Sized from the four array lengths, which are already set because those arrays are declared
	 * above. With 10 na-adjective rules, 10 i-adjective rules and 1 other rule, the length is
	 * verbForms.length + 21. The slots stay null until the static block below copies the rules in.
	 */
	public static final DeinflectRule[] allForms = new DeinflectRule[
		   verbForms.length 
		+ adjectiveNaForms.length 
		+ adjectiveIForms.length 
		+ otherForms.length 
		];
	
	static {
		
		// The order of this list fixes the layout of allForms: verb rules come first, na-adjective
		// rules start at index verbForms.length, i-adjective rules at verbForms.length + 10, and
		// the noun honorific rule sits last at verbForms.length + 20.
		DeinflectRule[][] lists = {verbForms,adjectiveNaForms,adjectiveIForms,otherForms};
		
		int idx = 0;
		for (DeinflectRule[] r : lists){
			// idx is the next free slot, and adding each array's length after the copy keeps the
			// blocks back to back, so every slot of allForms is written exactly once.
			System.arraycopy(r, 0, allForms, idx, r.length); 
			idx += r.length;
		}
	}
	
}
