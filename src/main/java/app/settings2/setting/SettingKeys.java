/*
 * Declares the fixed settings as static constants, each pairing the key string of its stored
 * option with a type and a default. SettingsStore looks values up by these keys, so changing a key
 * string makes get miss the options already stored and return the default. Counters default to 0,
 * times to epoch zero, and ids to -1.
 */
package app.settings2.setting;

import app.settings2.IntSet;
import app.settings2.StringSet;

import java.util.Date;

public final class SettingKeys {
    /**
     * The default is the empty string, returned until a value is stored.
     */
    public static final StringSetting lastAckedVersion = new StringSetting("LastAckdVersion", "");

    /**
     * These seven counters are incremented by the usage listener in SettingsStore, one per event
     * type.
     */
    public static final IntSetting imeUses = new IntSetting("Analytics_NumberOfIMEUses", 0);
    public static final IntSetting kanjiTests = new IntSetting("Analytics_NumberOfKanjiTests", 0);
    public static final IntSetting flashcardUses = new IntSetting("Analytics_NumberOfFlashcardUses", 0);
    public static final IntSetting radicalSelections = new IntSetting("Analytics_NumberOfRadicalSelections", 0);
    public static final IntSetting partialMaskSearches = new IntSetting("Analytics_NumberOfPartialMaskSearches", 0);
    public static final IntSetting handwritingUses = new IntSetting("Analytics_NumberOfHWUses", 0);
    public static final IntSetting searches = new IntSetting("Analytics_NumberOfSearches", 0);
    public static final DateSetting lastBasicTime = new DateSetting("Analytics_LastBasicTime", new Date(0));
    public static final DateSetting lastHandwritingTime = new DateSetting("Analytics_LastHandwritingTime", new Date(0));
    /**
     * Count and sum are kept as separate int settings, each starting at 0.
     */
    public static final IntSetting urlLatencyCount = new IntSetting("Analytics_UrlLatencyCount", 0);
    public static final IntSetting urlLatencySum = new IntSetting("Analytics_UrlLatencySum", 0);
    public static final IntSetting fbLatencyCount = new IntSetting("Analytics_FbLatencyCount", 0);
    public static final IntSetting fbLatencySum = new IntSetting("Analytics_FbLatencySum", 0);
    /**
     * The default comes from SampleBatchSetting, which builds a new SampleBatch with epoch-zero
     * time.
     */
    public static final SampleBatchSetting handwritingSampleDrops = new SampleBatchSetting("Analytics_HandwritingSampleDrops");

    static {
        // created but never stored in a field
        new BooleanSetting("ShowHandwritingSampleNotice", true);
    }

    public static final DateSetting showSurveyTime = new DateSetting("ShowSurveyTime", new Date(0));
    public static final BooleanSetting surveyToBottom = new BooleanSetting("SurveyToBottom", false);

    /**
     * The default pinned set has six entries. Every get that falls back to it shares this one
     * instance; add and remove return new sets rather than changing it.
     */
    public static final IntSetSetting kanjiViewInfosPinned = new IntSetSetting(
            "KanjiView_InfosPinned",
            new IntSet(new Integer[]{1000, 2000, 3500, 4000, 7000, 11000}));
    public static final DateSetting kanjiTimeLastStagnated = new DateSetting("Kanji_TimeLastStagnated", new Date(0));
    public static final DateSetting kanjiTimeLastUnknownElevated = new DateSetting("Kanji_TimeLastUnknownElevated", new Date(0));

    /**
     * -1 is the default here and for the model ids below.
     */
    public static final LongSetting activeList = new LongSetting("Lists_ActiveList", -1L);

    public static final BooleanSetting flashcardShowHidden = new BooleanSetting("FlashcardDialog_ShowHidden", false);
    public static final IntSetting flashcardQuestionMode = new IntSetting("FlashcardDialog_QuestionMode", 0);
    public static final IntSetting flashcardOrderMode = new IntSetting("FlashcardDialog_OrderMode", 0);

    public static final LongSetting ankiWordModelId = new LongSetting("Anki_DefaultWordModelId", -1L);
    public static final LongSetting ankiKanjiModelId = new LongSetting("Anki_DefaultKanjiModelId", -1L);
    public static final LongSetting ankiExampleModelId = new LongSetting("Anki_DefaultExampleModelId", -1L);

    /**
     * The default lists twelve names, and their order here is the iteration order of the default
     * set.
     */
    public static final StringSetSetting pinnedConjugators = new StringSetSetting(
            "PinnedConjugators",
            new StringSet(new String[] {
                    "VerbTeForm", "VerbPolite", "VerbNegative", "VerbHonorific", "VerbHumble", "VerbPassive", "VerbCausative",
                    "AdjNaNegative", "AdjNaPast", "AdjNaConjunctive", "AdjNaConditional",
                    "NounHonorific"}));
}
