package app.kanji.display;

import com.melnofen.akebimodel.swig.CharacterSet;
import com.melnofen.akebimodel.swig.CharacterSet2;
import com.melnofen.akebimodel.swig.ClassicMode;
import com.melnofen.akebimodel.swig.KanjiIndexType;
import com.melnofen.akebimodel.swig.SkipMode;

import app.dict.AppResourceIds;

import java.util.HashMap;

public class KanjiInfoRegistry {
	/**
	 * Category headings, one for each row of categoryCodes. The two arrays are matched by index,
	 * so they must keep the same length and order.
	 */
	public static final int[] categoryTitles = {
		AppResourceIds.kanjiview_category_general,
		AppResourceIds.kanjiview_category_dictionary_references,
		AppResourceIds.kanjiview_category_query_codes,
		AppResourceIds.kanjiview_category_code_points,
		AppResourceIds.kanjiview_category_radicals,
		AppResourceIds.kanjiview_category_variants
	};
	
	/**
	 * Codes for each category, in the order listed here. The general row is not numeric: 11000
	 * comes before 9000. Each code must equal getCode of an entry in infos, or getInfo returns
	 * null for it. Outside the general row, the leading digits give the group: 10001000 and up are
	 * dictionary references, 20001000 query codes, 30001000 code points, 40001000 radical
	 * dictionaries and 50001000 variants. Codes step by 1000, which leaves gaps such as the one
	 * 3500 uses between 3000 and 4000.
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
	 * Every known info. getInfo indexes these by code, so if two share a code, the later one in
	 * this array wins. All of them are built during class initialization. A constructor that
	 * throws, such as QueryCodeInfo with misclassOnly set for a mode other than kSkip, makes the
	 * whole class fail to load.
	 */
	public static final KanjiInfo[] infos = {
		new FrequencyInfo (), new GradeInfo (), new JlptInfo (), new TanosJlptInfo (),
		new StrokesInfo (), new NanoriInfo (), new RadicalNamesInfo (), new RadicalsInfo (), new UnicodeInfoFormatter (true),
		new UnicodeInfoFormatter (false), new KnowledgeInfo (), new InActiveListInfo (), 

		new DictionaryRefInfo (10001000, AppResourceIds.kanji_info_nelson_c, AppResourceIds.kanji_info_nelson_c_short, KanjiIndexType.kNelsonClassic),
		new DictionaryRefInfo (10002000, AppResourceIds.kanji_info_halpern_njecd, AppResourceIds.kanji_info_halpern_njecd_short, KanjiIndexType.kHalpernNjecd),
		new DictionaryRefInfo (10003000, AppResourceIds.kanji_info_halpern_kkld, AppResourceIds.kanji_info_halpern_kkld_short, KanjiIndexType.kHalpernKkld),
		new DictionaryRefInfo (10004000, AppResourceIds.kanji_info_halpern_kkd, AppResourceIds.kanji_info_halpern_kkd_short, KanjiIndexType.kHalpernKkd),
		new DictionaryRefInfo (10005000, AppResourceIds.kanji_info_halpern_kkld2, AppResourceIds.kanji_info_halpern_kkld2_short, KanjiIndexType.kHalpernKkld2),
		new DictionaryRefInfo (10006000, AppResourceIds.kanji_info_heisig, AppResourceIds.kanji_info_heisig_short, KanjiIndexType.kHeisig),
		new DictionaryRefInfo (10007000, AppResourceIds.kanji_info_heisig6, AppResourceIds.kanji_info_heisig6_short, KanjiIndexType.kHeisig6),
		new DictionaryRefInfo (10008000, AppResourceIds.kanji_info_gakken, AppResourceIds.kanji_info_gakken_short, KanjiIndexType.kGakken),
		new DictionaryRefInfo (10009000, AppResourceIds.kanji_info_oneill_kk, AppResourceIds.kanji_info_oneill_kk_short, KanjiIndexType.kOneillKk),
		new DictionaryRefInfo (10010000, AppResourceIds.kanji_info_henshall, AppResourceIds.kanji_info_henshall_short, KanjiIndexType.kHenshall),
		new DictionaryRefInfo (10011000, AppResourceIds.kanji_info_sh_kk, AppResourceIds.kanji_info_sh_kk_short, KanjiIndexType.kSpahnHadamitzkyKk),
		new DictionaryRefInfo (10012000, AppResourceIds.kanji_info_jf_cards, AppResourceIds.kanji_info_jf_cards_short, KanjiIndexType.kJfCards),
		new DictionaryRefInfo (10013000, AppResourceIds.kanji_info_tutt_cards, AppResourceIds.kanji_info_tutt_cards_short, KanjiIndexType.kTuttCards),
		new DictionaryRefInfo (10014000, AppResourceIds.kanji_info_kanji_in_context, AppResourceIds.kanji_info_kanji_in_context_short, KanjiIndexType.kKanjiInContext),
		new DictionaryRefInfo (10015000, AppResourceIds.kanji_info_kodansha_compact, AppResourceIds.kanji_info_kodansha_compact_short, KanjiIndexType.kKodansha),
		new DictionaryRefInfo (10016000, AppResourceIds.kanji_info_maniette, AppResourceIds.kanji_info_maniette_short, KanjiIndexType.kManiette),
		new DictionaryRefInfo (10017000, AppResourceIds.kanji_info_sakade, AppResourceIds.kanji_info_sakade_short, KanjiIndexType.kSakade),
		new DictionaryRefInfo (10018000, AppResourceIds.kanji_info_henshall3, AppResourceIds.kanji_info_henshall3_short, KanjiIndexType.kHenshall3),
		new DictionaryRefInfo (10019000, AppResourceIds.kanji_info_crowley, AppResourceIds.kanji_info_crowley_short, KanjiIndexType.kCrowley),
		new DictionaryRefInfo (10020000, AppResourceIds.kanji_info_nelson_n, AppResourceIds.kanji_info_nelson_n_short, KanjiIndexType.kNelsonNew),
		new DictionaryRefInfo (10021000, AppResourceIds.kanji_info_oneill_names, AppResourceIds.kanji_info_oneill_names_short, KanjiIndexType.kONeillNames),
		new DictionaryRefInfo (10022000, AppResourceIds.kanji_info_moro, AppResourceIds.kanji_info_moro_short, KanjiIndexType.kMoro),
		new DictionaryRefInfo (10023000, AppResourceIds.kanji_info_busy_people, AppResourceIds.kanji_info_busy_people_short, KanjiIndexType.kBusyPeople),
		new DictionaryRefInfo (10024000, AppResourceIds.kanji_info_sh_kk2, AppResourceIds.kanji_info_sh_kk2_short, KanjiIndexType.kSpahnHadamitzkyKk2),
		
		new QueryCodeInfo (20001000, AppResourceIds.kanji_info_qc_skip, AppResourceIds.kanji_info_qc_skip_short, AppResourceIds.kanji_info_qc_skip_help, SkipMode.kSkip, false),
		new QueryCodeInfo (20002000, AppResourceIds.kanji_info_qc_skip_misclass, AppResourceIds.kanji_info_qc_skip_misclass_short, AppResourceIds.kanji_info_qc_skip_misclass_help, SkipMode.kSkip, true),
		new QueryCodeInfo (20003000, AppResourceIds.kanji_info_qc_sh, AppResourceIds.kanji_info_qc_sh_short, AppResourceIds.kanji_info_qc_sh_help, SkipMode.kSpahnHadamitzky, false),
		new QueryCodeInfo (20004000, AppResourceIds.kanji_info_qc_four_corner, AppResourceIds.kanji_info_qc_four_corner_short, AppResourceIds.kanji_info_qc_four_corner_help, SkipMode.kFourCorner, false),
		new QueryCodeInfo (20005000, AppResourceIds.kanji_info_qc_deroo, AppResourceIds.kanji_info_qc_deroo_short, AppResourceIds.kanji_info_qc_deroo_help, SkipMode.kDeroo, false),
		new CodePointInfo (30001000, AppResourceIds.kanji_info_cp_jis208, AppResourceIds.kanji_info_cp_jis208_short, AppResourceIds.kanji_info_cp_jis208_help, CharacterSet.kJis208),
		new CodePointInfo (30002000, AppResourceIds.kanji_info_cp_jis212, AppResourceIds.kanji_info_cp_jis212_short, AppResourceIds.kanji_info_cp_jis212_help, CharacterSet.kJis212),
		new CodePointInfo (30003000, AppResourceIds.kanji_info_cp_jis213, AppResourceIds.kanji_info_cp_jis213_short, AppResourceIds.kanji_info_cp_jis213_help, CharacterSet.kJis213),
		new CodePointInfo (30004000, AppResourceIds.kanji_info_cp_unicode, AppResourceIds.kanji_info_cp_unicode_short, AppResourceIds.kanji_info_cp_unicode_help, CharacterSet.kUnicode),
		new RadicalDictInfo (40001000, AppResourceIds.kanji_info_rd_classical, AppResourceIds.kanji_info_rd_classical_help, ClassicMode.kClassical),
		new RadicalDictInfo (40002000, AppResourceIds.kanji_info_rd_nelson_classic, AppResourceIds.kanji_info_rd_nelson_classic_help, ClassicMode.kNelsonClassic),		
		new KanjiVnColumn (50001000, AppResourceIds.kanji_info_vn_jis208, AppResourceIds.kanji_info_vn_jis208_short, CharacterSet2.kJis208), 
		new KanjiVnColumn (50002000, AppResourceIds.kanji_info_vn_jis212, AppResourceIds.kanji_info_vn_jis212_short, CharacterSet2.kJis212), 
		new KanjiVnColumn (50003000, AppResourceIds.kanji_info_vn_jis213, AppResourceIds.kanji_info_vn_jis213_short, CharacterSet2.kJis213), 
		new KanjiVnColumn (50004000, AppResourceIds.kanji_info_vn_deroo, AppResourceIds.kanji_info_vn_deroo_short, CharacterSet2.kDeroo), 
		new KanjiVnColumn (50005000, AppResourceIds.kanji_info_vn_njecd, AppResourceIds.kanji_info_vn_njecd_short, CharacterSet2.kNjecd), 		
		new KanjiVnColumn (50006000, AppResourceIds.kanji_info_vn_sh, AppResourceIds.kanji_info_vn_sh_short, CharacterSet2.kSpahnHadamitzky), 
		new KanjiVnColumn (50007000, AppResourceIds.kanji_info_vn_oneill, AppResourceIds.kanji_info_vn_oneill_short, CharacterSet2.kONeill), 		
		new KanjiVnColumn (50008000, AppResourceIds.kanji_info_vn_nelson_c, CharacterSet2.kNelsonClassic), 
		new KanjiVnColumn (50009000, AppResourceIds.kanji_info_vn_unicode, AppResourceIds.kanji_info_vn_unicode_short, CharacterSet2.kUnicode), 
	};
	
	/**
	 * Filled on first use from infos; an empty map means it has not been built yet.
	 */
	private static final HashMap<Integer, KanjiInfo> infoByCode = new HashMap<Integer, KanjiInfo> (); 
	
	public static KanjiInfo getInfo (int code) {
		// The lookup table is filled on first use
		if (infoByCode.size () == 0) {
			synchronized (infoByCode) {
				// The size is checked again under the lock so only one thread fills the map.
				if (infoByCode.size () == 0) {
					for (KanjiInfo info: infos) {
						infoByCode.put (info.getCode (), info);
					}
				}
			}
		}
		// An unknown code returns null.
		return infoByCode.get (code);
	}
}
