/*
 * Central table of the kanji attributes the display offers. infos holds one instance per
 * attribute; categoryTitles and categoryCodes group attribute codes into six titled categories;
 * getInfo maps a code back to its instance through a lazily built HashMap. Each code shows its
 * category: general attributes use plain thousands, while category k, for k from 1 to 5, uses k
 * times 10,000,000 plus an entry number times 1,000. A new attribute needs both an infos instance
 * and its code in a categoryCodes row, since getInfo only finds codes that are present in infos.
 */
package app.kanji.display;

import com.melnofen.akebimodel.swig.CharacterSet;
import com.melnofen.akebimodel.swig.CharacterSet2;
import com.melnofen.akebimodel.swig.ClassicMode;
import com.melnofen.akebimodel.swig.KanjiIndexType;
import com.melnofen.akebimodel.swig.SkipMode;

import com.melnofen.akebifree.R;

import java.util.HashMap;

public class KanjiInfoRegistry {
	/**
	 * Six category title resource ids, matched by index with the six rows of categoryCodes.
	 */
	public static final int[] categoryTitles = {
		R.string.kanjiview_category_general,
		R.string.kanjiview_category_dictionary_references,
		R.string.kanjiview_category_query_codes,
		R.string.kanjiview_category_code_points,
		R.string.kanjiview_category_radicals,
		R.string.kanjiview_category_variants
	};
	
	/**
	 * Attribute codes listed per category, in the order written rather than in numeric order: the
	 * general row places 11000 between 8000 and 9000. For example, 10003000 is category 1
	 * (dictionary references), entry 3, and 50009000 is category 5, entry 9. The row sizes 12, 24,
	 * 5, 4, 2 and 9 add up to 56, the number of instances in infos.
	 */
	public static final int[][] categoryCodes = {
		{1000, 2000, 3000, 3500, 4000, 5000, 6000, 7000, 8000, 11000, 9000, 10000},
		{10001000, 10002000, 10003000, 10004000, 10005000, 10006000, 10007000, 10008000, 10009000, 10010000, 
		 10011000, 10012000, 10013000, 10014000, 10015000, 10016000, 10017000, 10018000, 10019000, 10020000, 
		 10021000, 10022000, 10023000, 10024000},
		{20001000, 20002000, 20003000, 20004000, 20005000},
		{30001000, 30002000, 30003000, 30004000},
		{40001000, 40002000},
		{50001000, 50002000, 50003000, 50004000, 50005000, 50006000, 50007000, 50008000, 50009000}
	};
	
	/**
	 * One instance per attribute, each built with its code. The classes in this package that have
	 * fixed codes take no arguments. The parameterized ones take a code, a name, a short name
	 * where one exists, help, and the enum value they select. DictionaryRefInfo supplies its own
	 * shared help string, and the two RadicalDictInfo entries use the constructor without a short
	 * name, so their short name equals their name. QueryCodeInfo sets the misclassification flag
	 * only on the second SKIP entry, the only combination setMode accepts besides false.
	 */
	public static final KanjiInfo[] infos = {
		new FrequencyInfo (), new GradeInfo (), new JlptInfo (), new TanosJlptInfo (),
		new StrokesInfo (), new NanoriInfo (), new RadicalNamesInfo (), new RadicalsInfo (), new UnicodeInfoFormatter (true),
		new UnicodeInfoFormatter (false), new KnowledgeInfo (), new InActiveListInfo (), 

		new DictionaryRefInfo (10001000, R.string.kanji_info_nelson_c, R.string.kanji_info_nelson_c_short, KanjiIndexType.kNelsonClassic),
		new DictionaryRefInfo (10002000, R.string.kanji_info_halpern_njecd, R.string.kanji_info_halpern_njecd_short, KanjiIndexType.kHalpernNjecd),
		new DictionaryRefInfo (10003000, R.string.kanji_info_halpern_kkld, R.string.kanji_info_halpern_kkld_short, KanjiIndexType.kHalpernKkld),
		new DictionaryRefInfo (10004000, R.string.kanji_info_halpern_kkd, R.string.kanji_info_halpern_kkd_short, KanjiIndexType.kHalpernKkd),
		new DictionaryRefInfo (10005000, R.string.kanji_info_halpern_kkld2, R.string.kanji_info_halpern_kkld2_short, KanjiIndexType.kHalpernKkld2),
		new DictionaryRefInfo (10006000, R.string.kanji_info_heisig, R.string.kanji_info_heisig_short, KanjiIndexType.kHeisig),
		new DictionaryRefInfo (10007000, R.string.kanji_info_heisig6, R.string.kanji_info_heisig6_short, KanjiIndexType.kHeisig6),
		new DictionaryRefInfo (10008000, R.string.kanji_info_gakken, R.string.kanji_info_gakken_short, KanjiIndexType.kGakken),
		new DictionaryRefInfo (10009000, R.string.kanji_info_oneill_kk, R.string.kanji_info_oneill_kk_short, KanjiIndexType.kOneillKk),
		new DictionaryRefInfo (10010000, R.string.kanji_info_henshall, R.string.kanji_info_henshall_short, KanjiIndexType.kHenshall),
		new DictionaryRefInfo (10011000, R.string.kanji_info_sh_kk, R.string.kanji_info_sh_kk_short, KanjiIndexType.kSpahnHadamitzkyKk),
		new DictionaryRefInfo (10012000, R.string.kanji_info_jf_cards, R.string.kanji_info_jf_cards_short, KanjiIndexType.kJfCards),
		new DictionaryRefInfo (10013000, R.string.kanji_info_tutt_cards, R.string.kanji_info_tutt_cards_short, KanjiIndexType.kTuttCards),
		new DictionaryRefInfo (10014000, R.string.kanji_info_kanji_in_context, R.string.kanji_info_kanji_in_context_short, KanjiIndexType.kKanjiInContext),
		new DictionaryRefInfo (10015000, R.string.kanji_info_kodansha_compact, R.string.kanji_info_kodansha_compact_short, KanjiIndexType.kKodansha),
		new DictionaryRefInfo (10016000, R.string.kanji_info_maniette, R.string.kanji_info_maniette_short, KanjiIndexType.kManiette),
		new DictionaryRefInfo (10017000, R.string.kanji_info_sakade, R.string.kanji_info_sakade_short, KanjiIndexType.kSakade),
		new DictionaryRefInfo (10018000, R.string.kanji_info_henshall3, R.string.kanji_info_henshall3_short, KanjiIndexType.kHenshall3),
		new DictionaryRefInfo (10019000, R.string.kanji_info_crowley, R.string.kanji_info_crowley_short, KanjiIndexType.kCrowley),
		new DictionaryRefInfo (10020000, R.string.kanji_info_nelson_n, R.string.kanji_info_nelson_n_short, KanjiIndexType.kNelsonNew),
		new DictionaryRefInfo (10021000, R.string.kanji_info_oneill_names, R.string.kanji_info_oneill_names_short, KanjiIndexType.kONeillNames),
		new DictionaryRefInfo (10022000, R.string.kanji_info_moro, R.string.kanji_info_moro_short, KanjiIndexType.kMoro),
		new DictionaryRefInfo (10023000, R.string.kanji_info_busy_people, R.string.kanji_info_busy_people_short, KanjiIndexType.kBusyPeople),
		new DictionaryRefInfo (10024000, R.string.kanji_info_sh_kk2, R.string.kanji_info_sh_kk2_short, KanjiIndexType.kSpahnHadamitzkyKk2),
		
		new QueryCodeInfo (20001000, R.string.kanji_info_qc_skip, R.string.kanji_info_qc_skip_short, R.string.kanji_info_qc_skip_help, SkipMode.kSkip, false),
		new QueryCodeInfo (20002000, R.string.kanji_info_qc_skip_misclass, R.string.kanji_info_qc_skip_misclass_short, R.string.kanji_info_qc_skip_misclass_help, SkipMode.kSkip, true),
		new QueryCodeInfo (20003000, R.string.kanji_info_qc_sh, R.string.kanji_info_qc_sh_short, R.string.kanji_info_qc_sh_help, SkipMode.kSpahnHadamitzky, false),
		new QueryCodeInfo (20004000, R.string.kanji_info_qc_four_corner, R.string.kanji_info_qc_four_corner_short, R.string.kanji_info_qc_four_corner_help, SkipMode.kFourCorner, false),
		new QueryCodeInfo (20005000, R.string.kanji_info_qc_deroo, R.string.kanji_info_qc_deroo_short, R.string.kanji_info_qc_deroo_help, SkipMode.kDeroo, false),
		new CodePointInfo (30001000, R.string.kanji_info_cp_jis208, R.string.kanji_info_cp_jis208_short, R.string.kanji_info_cp_jis208_help, CharacterSet.kJis208),
		new CodePointInfo (30002000, R.string.kanji_info_cp_jis212, R.string.kanji_info_cp_jis212_short, R.string.kanji_info_cp_jis212_help, CharacterSet.kJis212),
		new CodePointInfo (30003000, R.string.kanji_info_cp_jis213, R.string.kanji_info_cp_jis213_short, R.string.kanji_info_cp_jis213_help, CharacterSet.kJis213),
		new CodePointInfo (30004000, R.string.kanji_info_cp_unicode, R.string.kanji_info_cp_unicode_short, R.string.kanji_info_cp_unicode_help, CharacterSet.kUnicode),
		new RadicalDictInfo (40001000, R.string.kanji_info_rd_classical, R.string.kanji_info_rd_classical_help, ClassicMode.kClassical),
		new RadicalDictInfo (40002000, R.string.kanji_info_rd_nelson_classic, R.string.kanji_info_rd_nelson_classic_help, ClassicMode.kNelsonClassic),		
		new KanjiVnColumn (50001000, R.string.kanji_info_vn_jis208, R.string.kanji_info_vn_jis208_short, CharacterSet2.kJis208), 
		new KanjiVnColumn (50002000, R.string.kanji_info_vn_jis212, R.string.kanji_info_vn_jis212_short, CharacterSet2.kJis212), 
		new KanjiVnColumn (50003000, R.string.kanji_info_vn_jis213, R.string.kanji_info_vn_jis213_short, CharacterSet2.kJis213), 
		new KanjiVnColumn (50004000, R.string.kanji_info_vn_deroo, R.string.kanji_info_vn_deroo_short, CharacterSet2.kDeroo), 
		new KanjiVnColumn (50005000, R.string.kanji_info_vn_njecd, R.string.kanji_info_vn_njecd_short, CharacterSet2.kNjecd), 		
		new KanjiVnColumn (50006000, R.string.kanji_info_vn_sh, R.string.kanji_info_vn_sh_short, CharacterSet2.kSpahnHadamitzky), 
		new KanjiVnColumn (50007000, R.string.kanji_info_vn_oneill, R.string.kanji_info_vn_oneill_short, CharacterSet2.kONeill), 		
		new KanjiVnColumn (50008000, R.string.kanji_info_vn_nelson_c, CharacterSet2.kNelsonClassic), 
		new KanjiVnColumn (50009000, R.string.kanji_info_vn_unicode, R.string.kanji_info_vn_unicode_short, CharacterSet2.kUnicode), 
	};
	
	/**
	 * Map from code to instance, empty until getInfo first fills it from infos.
	 */
	private static final HashMap<Integer, KanjiInfo> infoByCode = new HashMap<Integer, KanjiInfo> (); 
	
	public static KanjiInfo getInfo (int code) {
		// The lookup table is filled on first use
		if (infoByCode.size () == 0) {
			// The size is checked again under the lock, so a second caller that waited here does
			// not fill the map a second time.
			synchronized (infoByCode) {
				if (infoByCode.size () == 0) {
					// The map is filled in infos order, and HashMap.put overwrites, so a repeated
					// code would resolve to the later instance.
					for (KanjiInfo info: infos) {
						infoByCode.put (info.getCode (), info);
					}
				}
			}
		}
		// A code that is absent from infos gives null from HashMap.get, so callers must handle a
		// null result.
		return infoByCode.get (code);
	}
}
