/*
 * Declares a fixed set of settings as static Pref constants, each pairing a SharedPreferences key
 * with its default, so callers read a setting with pref.read(sp) and save it with
 * pref.write(value, editor). The constant's type decides the stored form: a native boolean or
 * string for BooleanPref and StringPref, decimal text for IntPref, position text for EnumPref, and
 * each settings class's own text form for the ordering and rate prefs.
 */
package app.prefs.store;

import app.settings.CategoryOrdering;
import app.settings.DisplayPolicy;
import app.settings.KeyboardPolicy;
import app.settings.LanguageOrdering;
import app.settings.PopupMode;
import app.settings.Rate;
import app.settings.ScriptMode;

public final class Prefs {
    /**
     * Keys must stay distinct, because two constants sharing a key would overwrite each other's
     * stored value and could fail to parse it.
     */
    public static final BooleanPref analyticsEnabled = new BooleanPref("pref_main_analytics", false);
    /**
     * EnumPref saves SampleUploadMode.DontSend as "0", its position in values(), so reordering the
     * enum's constants would change the meaning of settings already stored.
     */
    public static final EnumPref<SampleUploadMode> handwritingSamples = new EnumPref<>("pref_main_handwriting_samples", SampleUploadMode.DontSend, SampleUploadMode.values());

    public static final LanguagePref languagePref = new LanguagePref("pref_main_language_preferences", new LanguageOrdering());

    public static final StringPref singleUnknownSymbols = new StringPref("pref_search_single_unknowns", "?.,。、？＋+=@#_/＿＝＃＠");
    public static final StringPref multiUnknownSymbols = new StringPref("pref_search_multi_unknowns", "*＊!！");
    public static final BooleanPref ignoreSearchCase = new BooleanPref("pref_search_ignore_search_case", false);
    /**
     * Stored as text, so the default 1 is written as "1", and a stored value that is not an
     * integer reads back as 1.
     */
    public static final IntPref autocompleteNumRows = new IntPref("pref_search_autocomplete_num_rows", 1);
    public static final BooleanPref autoPaste = new BooleanPref("pref_search_auto_paste", true);
    public static final BooleanPref startKeyboard = new BooleanPref("pref_search_start_keyboard", false);

    public static final IntPref exampleTextSize = new IntPref("pref_main_example_text_size", 18);
    public static final CategoryPref wordviewCategory = new CategoryPref("pref_main_wordview_category_preferences", new CategoryOrdering());
    public static final BooleanPref keyboardPopupStartup = new BooleanPref("pref_main_keyboard_popup_startup", true);
    public static final EnumPref<DisplayPolicy> keyboardResultClose = new EnumPref<>("pref_search_keyboard_result_close", DisplayPolicy.LandscapeOnly, DisplayPolicy.values());
    public static final EnumPref<KeyboardPolicy> keyboardPopupClear = new EnumPref<>("pref_search_keyboard_popup_clear", KeyboardPolicy.IfKeyboardUsedPreviously, KeyboardPolicy.values());
    public static final BooleanPref resultAlwaysInDialog = new BooleanPref("pref_search_result_always_in_dialog", false);
    public static final IntPref drawerMaxHeight = new IntPref("pref_search_drawer_max_height", 200);

    public static final IntPref committedMinimum = new IntPref("pref_kanjigrid_committed_minimum", 100);
    /**
     * Each RatePref is written with Rate.toString and read with Rate.parse, and it falls back to
     * this Rate(0.0, Day) default when parsing returns null.
     */
    public static final RatePref introductionRate = new RatePref("pref_kanjigrid_introduction_rate", new Rate(0.0, Rate.TimeUnit.Day));
    public static final RatePref stagnationRate = new RatePref("pref_kanjigrid_stagnation_rate", new Rate(0.0, Rate.TimeUnit.Day));
    public static final IntPref correctScore = new IntPref("pref_kanjigrid_correct_score", 20);
    public static final IntPref incorrectScore = new IntPref("pref_kanjigrid_incorrect_score", 4);
    public static final BooleanPref committedStagnation = new BooleanPref("pref_kanjigrid_committed_stagnation", false);
    public static final BooleanPref stagnationToUnknown = new BooleanPref("pref_kanjigrid_stagnation_to_unknown", false);

    /**
     * These three share ScriptMode and its values() array but use separate keys, so each one is
     * read and written independently.
     */
    public static final EnumPref<ScriptMode> romajiModeResults = new EnumPref<>("pref_main_romaji_mode_results", ScriptMode.KanaAndKanji, ScriptMode.values());
    public static final EnumPref<ScriptMode> romajiModeWordTitle = new EnumPref<>("pref_main_romaji_mode_word_title", ScriptMode.KanaAndKanji, ScriptMode.values());
    public static final EnumPref<ScriptMode> romajiModeExamples = new EnumPref<>("pref_main_romaji_mode_examples", ScriptMode.KanaAndKanji, ScriptMode.values());
    public static final EnumPref<PopupMode> ankiIntegration = new EnumPref<>("pref_main_anki_integration", PopupMode.Latent, PopupMode.values());
}
