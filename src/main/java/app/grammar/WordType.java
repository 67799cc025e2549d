/*
 * Classifies words and suffix results by part of speech and conjugation class, with three
 * predicates that group the constants.
 */
package app.grammar;

public enum WordType {

	None,
	Unknown,
	TeForm,
	
	Particle,
	Conjunction,
	Expression,
	Adverb,
	Auxilary,
	CommonNoun,

	AdjectiveNa,
	AdjectiveI,
	AdjectiveYoiIi,
	
	NaiForm,
	
	
	VerbYodanRu,
	VerbIchidan,
	VerbGodanAru,
	VerbGodanBu,
	VerbGodanGu,
	VerbGodanKu,
	VerbGodanMu,
	VerbGodanNu,
	VerbGodanRu,
	VerbGodanRuIrregular,
	VerbGodanSu,
	VerbGodanTsu,
	VerbGodanU,
	VerbGodanUSpecial,
	VerbGodanIkuYukuSpecial,
	VerbKuru,
	VerbSuru,
	VerbSuruIrregular,
	VerbSuruSpecial;

	
	/**
	 * Returns true only for AdjectiveI, AdjectiveNa and AdjectiveYoiIi; NaiForm returns false even
	 * though adjective rules can produce it.
	 */
	public boolean isAdjective(){
		switch (this){
			case AdjectiveI:
			case AdjectiveNa:
			case AdjectiveYoiIi:
				return true;
			default:
				return false;
		}
	}
	
	public boolean isNoun(){
		return this == CommonNoun;
	}
	
	/**
	 * The switch lists all nineteen constants whose names start with Verb, while TeForm and
	 * NaiForm return false. A new verb class must be added here, or isVerb returns false for it.
	 */
	public boolean isVerb(){
		switch (this){
			case VerbYodanRu:
			case VerbIchidan:
			case VerbGodanAru:
			case VerbGodanBu:
			case VerbGodanGu:
			case VerbGodanKu:
			case VerbGodanMu:
			case VerbGodanRu:
			case VerbGodanSu:
			case VerbGodanTsu:
			case VerbGodanU:
			case VerbGodanUSpecial:
			case VerbGodanNu:
			case VerbKuru:
			case VerbSuru:
			case VerbSuruSpecial:
			case VerbSuruIrregular:
			case VerbGodanRuIrregular:
			case VerbGodanIkuYukuSpecial:
				return true;
			default:
				return false;
		}
	}
	
}
