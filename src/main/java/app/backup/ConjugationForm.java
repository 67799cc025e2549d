/*
 * Catalogue of every conjugation form the app offers for verbs, adjectives and nouns. Each form
 * pairs string resource identifiers from the generated R.string class (category, long title, short
 * title, description) with one or more string names. The instances are built once in three fixed
 * static arrays. A static initializer then indexes every name of every instance in one shared map,
 * so forName can turn a stored name back into that same instance, while formsFor hands out the
 * whole array for a word type in declaration order. All state is static and the shown code writes
 * it only during class initialization, so callers need no set-up call before using either method.
 */
package app.backup;

import static com.melnofen.akebifree.R.string.*;

import app.grammar.WordType;
import java.util.HashMap;

/**
 * The only constructor is private, so instances exist only in the three arrays below. Callers
 * reach them through forName or formsFor, and every name of a form resolves to one shared object,
 * so identity comparison between looked-up forms works.
 */
public class ConjugationForm {

    /**
     * Verb entries sit in contiguous runs by category, in this order: dictionary, masu, nai,
     * keigo, archaic zu, passive/causative, others, te form, ta form. formsFor returns this very
     * array, so the order here is the order callers receive, and moving a line changes where that
     * form appears. Every verb entry carries exactly one name, which the capacity count in the
     * static block assumes. Names must be unique across all three arrays, because a repeated name
     * is overwritten in the lookup map by whichever entry registers later.
     */
    private static ConjugationForm[] VERB_FORMS = {
        new ConjugationForm(conjugator_category_dictionary, conjugator_long_title_verb_negative_imperative, conjugator_short_title_verb_negative_imperative, conjugator_description_verb_negative_imperative, "VerbNegativeImperative"),
        new ConjugationForm(conjugator_category_dictionary, conjugator_long_title_verb_emphatic_nominalization, conjugator_short_title_verb_emphatic_nominalization, conjugator_description_verb_emphatic_nominalization, "VerbEmphaticNominalization"),
        new ConjugationForm(conjugator_category_dictionary, conjugator_long_title_verb_nominalization, conjugator_short_title_verb_nominalization, conjugator_description_verb_nominalization, "VerbNominalization"),
        new ConjugationForm(conjugator_category_dictionary, conjugator_long_title_verb_nominalization_can_do, conjugator_short_title_verb_nominalization_can_do, conjugator_description_verb_nominalization_can_do, "VerbNominalizationCanDo"),
        new ConjugationForm(conjugator_category_dictionary, conjugator_long_title_verb_nominalization_occasionally, conjugator_short_title_verb_nominalization_occasionally, conjugator_description_verb_nominalization_occasionally, "VerbNominalizationOccasionally"),
        new ConjugationForm(conjugator_category_dictionary, conjugator_long_title_verb_nominalization_decide_to, conjugator_short_title_verb_nominalization_decide_to, conjugator_description_verb_nominalization_decide_to, "VerbNominalizationDecideTo"),
        new ConjugationForm(conjugator_category_dictionary, conjugator_long_title_verb_nominalization_was_decided, conjugator_short_title_verb_nominalization_was_decided, conjugator_description_verb_nominalization_was_decided, "VerbNominalizationWasDecided"),
        new ConjugationForm(conjugator_category_dictionary, conjugator_long_title_verb_before, conjugator_short_title_verb_before, conjugator_description_verb_before, "VerbBefore"),
        new ConjugationForm(conjugator_category_dictionary, conjugator_long_title_verb_as_soon_as, conjugator_short_title_verb_as_soon_as, conjugator_description_verb_as_soon_as, "VerbAsSoonAs"),
        new ConjugationForm(conjugator_category_dictionary, conjugator_long_title_verb_without_intent, conjugator_short_title_verb_without_intent, conjugator_description_verb_without_intent, "VerbWithoutIntent"),
        new ConjugationForm(conjugator_category_dictionary, conjugator_long_title_verb_idealistic_should, conjugator_short_title_verb_idealistic_should, conjugator_description_verb_idealistic_should, "VerbIdealisticShould"),
        new ConjugationForm(conjugator_category_dictionary, conjugator_long_title_verb_formal_negative_volitional, conjugator_short_title_verb_formal_negative_volitional, conjugator_description_verb_formal_negative_volitional, "VerbFormalNegativeVolitional"),
        new ConjugationForm(conjugator_category_dictionary, conjugator_long_title_verb_seems_that, conjugator_short_title_verb_seems_that, conjugator_description_verb_seems_that, "VerbSeemsThat"),
        new ConjugationForm(conjugator_category_dictionary, conjugator_long_title_verb_heard_that, conjugator_short_title_verb_heard_that, conjugator_description_verb_heard_that, "VerbHeardThat"),
        new ConjugationForm(conjugator_category_dictionary, conjugator_long_title_verb_apparently, conjugator_short_title_verb_apparently, conjugator_description_verb_apparently, "VerbApparently"),

        new ConjugationForm(conjugator_category_masu, conjugator_long_title_verb_masu_stem, conjugator_short_title_verb_masu_stem, conjugator_description_verb_masu_stem, "VerbMasuStem"),
        new ConjugationForm(conjugator_category_masu, conjugator_long_title_verb_desire_first_person, conjugator_short_title_verb_desire_first_person, conjugator_description_verb_desire_first_person, "VerbDesireFirstPerson"),
        new ConjugationForm(conjugator_category_masu, conjugator_long_title_verb_desire_third_person, conjugator_short_title_verb_desire_third_person, conjugator_description_verb_desire_third_person, "VerbDesireThirdPerson"),
        new ConjugationForm(conjugator_category_masu, conjugator_long_title_verb_strong_negative_desire, conjugator_short_title_verb_strong_negative_desire, conjugator_description_verb_strong_negative_desire, "VerbStrongNegativeDesire"),
        new ConjugationForm(conjugator_category_masu, conjugator_long_title_verb_strong_negative_desire_casual, conjugator_short_title_verb_strong_negative_desire_casual, conjugator_description_verb_strong_negative_desire_casual, "VerbStrongNegativeDesireCasual"),
        new ConjugationForm(conjugator_category_masu, conjugator_long_title_verb_while, conjugator_short_title_verb_while, conjugator_description_verb_while, "VerbWhile"),
        new ConjugationForm(conjugator_category_masu, conjugator_long_title_verb_tends_to, conjugator_short_title_verb_tends_to, conjugator_description_verb_tends_to, "VerbTendsTo"),
        new ConjugationForm(conjugator_category_masu, conjugator_long_title_verb_way_of_doing, conjugator_short_title_verb_way_of_doing, conjugator_description_verb_way_of_doing, "VerbWayOfDoing"),
        new ConjugationForm(conjugator_category_masu, conjugator_long_title_verb_looks_like, conjugator_short_title_verb_looks_like, conjugator_description_verb_looks_like, "VerbLooksLike"),
        new ConjugationForm(conjugator_category_masu, conjugator_long_title_verb_yakuza_super_rude, conjugator_short_title_verb_yakuza_super_rude, conjugator_description_verb_yakuza_super_rude, "VerbYakuzaSuperRude"),
        new ConjugationForm(conjugator_category_masu, conjugator_long_title_verb_difficult_to, conjugator_short_title_verb_difficult_to, conjugator_description_verb_difficult_to, "VerbDifficultTo"),
        new ConjugationForm(conjugator_category_masu, conjugator_long_title_verb_easy_to, conjugator_short_title_verb_easy_to, conjugator_description_verb_easy_to, "VerbEasyTo"),
        new ConjugationForm(conjugator_category_masu, conjugator_long_title_verb_too_much, conjugator_short_title_verb_too_much, conjugator_description_verb_too_much, "VerbTooMuch"),
        new ConjugationForm(conjugator_category_masu, conjugator_long_title_verb_go_and_do, conjugator_short_title_verb_go_and_do, conjugator_description_verb_go_and_do, "VerbGoAndDo"),
        new ConjugationForm(conjugator_category_masu, conjugator_long_title_verb_come_and_do, conjugator_short_title_verb_come_and_do, conjugator_description_verb_come_and_do, "VerbComeAndDo"),
        new ConjugationForm(conjugator_category_masu, conjugator_long_title_verb_polite, conjugator_short_title_verb_polite, conjugator_description_verb_polite, "VerbPolite"),
        new ConjugationForm(conjugator_category_masu, conjugator_long_title_verb_polite_negative, conjugator_short_title_verb_polite_negative, conjugator_description_verb_polite_negative, "VerbPoliteNegative"),
        new ConjugationForm(conjugator_category_masu, conjugator_long_title_verb_polite_past, conjugator_short_title_verb_polite_past, conjugator_description_verb_polite_past, "VerbPolitePast"),
        new ConjugationForm(conjugator_category_masu, conjugator_long_title_verb_polite_negative_past, conjugator_short_title_verb_polite_negative_past, conjugator_description_verb_polite_negative_past, "VerbPoliteNegativePast"),
        new ConjugationForm(conjugator_category_masu, conjugator_long_title_verb_polite_volitional, conjugator_short_title_verb_polite_volitional, conjugator_description_verb_polite_volitional, "VerbPoliteVolitional"),
        new ConjugationForm(conjugator_category_masu, conjugator_long_title_verb_polite_connective, conjugator_short_title_verb_polite_connective, conjugator_description_verb_polite_connective, "VerbPoliteConnective"),
        new ConjugationForm(conjugator_category_masu, conjugator_long_title_verb_polite_conditional, conjugator_short_title_verb_polite_conditional, conjugator_description_verb_polite_conditional, "VerbPoliteConditional"),
        new ConjugationForm(conjugator_category_masu, conjugator_long_title_verb_polite_imperative, conjugator_short_title_verb_polite_imperative, conjugator_description_verb_polite_imperative, "VerbPoliteImperative"),
        new ConjugationForm(conjugator_category_masu, conjugator_long_title_verb_polite_imperative_short, conjugator_short_title_verb_polite_imperative_short, conjugator_description_verb_polite_imperative_short, "VerbPoliteImperativeShort"),

        new ConjugationForm(conjugator_category_nai, conjugator_long_title_verb_negative, conjugator_short_title_verb_negative, conjugator_description_verb_negative, "VerbNegative"),
        new ConjugationForm(conjugator_category_nai, conjugator_long_title_verb_without_doing, conjugator_short_title_verb_without_doing, conjugator_description_verb_without_doing, "VerbWithoutDoing"),
        new ConjugationForm(conjugator_category_nai, conjugator_long_title_verb_negative_te_form, conjugator_short_title_verb_negative_te_form, conjugator_description_verb_negative_te_form, "VerbNegativeTeForm"),
        new ConjugationForm(conjugator_category_nai, conjugator_long_title_verb_negative_ta_form, conjugator_short_title_verb_negative_ta_form, conjugator_description_verb_negative_ta_form, "VerbNegativeTaForm"),
        new ConjugationForm(conjugator_category_nai, conjugator_long_title_verb_negative_conditional, conjugator_short_title_verb_negative_conditional, conjugator_description_verb_negative_conditional, "VerbNegativeConditional"),
        new ConjugationForm(conjugator_category_nai, conjugator_long_title_verb_negative_wish, conjugator_short_title_verb_negative_wish, conjugator_description_verb_negative_wish, "VerbNegativeWish"),
        new ConjugationForm(conjugator_category_nai, conjugator_long_title_verb_negative_volitional, conjugator_short_title_verb_negative_volitional, conjugator_description_verb_negative_volitional, "VerbNegativeVolitional"),
        new ConjugationForm(conjugator_category_nai, conjugator_long_title_verb_dont_have_to_informal, conjugator_short_title_verb_dont_have_to_informal, conjugator_description_verb_dont_have_to_informal, "VerbDontHaveToInformal"),
        new ConjugationForm(conjugator_category_nai, conjugator_long_title_verb_compulsion, conjugator_short_title_verb_compulsion, conjugator_description_verb_compulsion, "VerbCompulsion"),
        new ConjugationForm(conjugator_category_nai, conjugator_long_title_verb_compulsion_informal, conjugator_short_title_verb_compulsion_informal, conjugator_description_verb_compulsion_informal, "VerbCompulsionInformal"),
        new ConjugationForm(conjugator_category_nai, conjugator_long_title_verb_obligation, conjugator_short_title_verb_obligation, conjugator_description_verb_obligation, "VerbObligation"),
        new ConjugationForm(conjugator_category_nai, conjugator_long_title_verb_obligation_alt, conjugator_short_title_verb_obligation_alt, conjugator_description_verb_obligation_alt, "VerbObligationAlt"),
        new ConjugationForm(conjugator_category_nai, conjugator_long_title_verb_obligation_informal, conjugator_short_title_verb_obligation_informal, conjugator_description_verb_obligation_informal, "VerbObligationInformal"),

        new ConjugationForm(conjugator_category_keigo, conjugator_long_title_verb_honorific, conjugator_short_title_verb_honorific, conjugator_description_verb_honorific, "VerbHonorific"),
        new ConjugationForm(conjugator_category_keigo, conjugator_long_title_verb_humble, conjugator_short_title_verb_humble, conjugator_description_verb_humble, "VerbHumble"),

        new ConjugationForm(conjugator_category_archaic_zu, conjugator_long_title_verb_archaic_negative, conjugator_short_title_verb_archaic_negative, conjugator_description_verb_archaic_negative, "VerbArchaicNegative"),
        new ConjugationForm(conjugator_category_archaic_zu, conjugator_long_title_verb_without_doing_formal, conjugator_short_title_verb_without_doing_formal, conjugator_description_verb_without_doing_formal, "VerbWithoutDoingFormal"),
        new ConjugationForm(conjugator_category_archaic_zu, conjugator_long_title_verb_archaic_negative_alt, conjugator_short_title_verb_archaic_negative_alt, conjugator_description_verb_archaic_negative_alt, "VerbArchaicNegativeAlt"),
        new ConjugationForm(conjugator_category_archaic_zu, conjugator_long_title_verb_casual_masculine_negative, conjugator_short_title_verb_casual_masculine_negative, conjugator_description_verb_casual_masculine_negative, "VerbCasualMasculineNegative"),

        new ConjugationForm(conjugator_category_passive_causative, conjugator_long_title_verb_passive, conjugator_short_title_verb_passive, conjugator_description_verb_passive, "VerbPassive"),
        new ConjugationForm(conjugator_category_passive_causative, conjugator_long_title_verb_causative, conjugator_short_title_verb_causative, conjugator_description_verb_causative, "VerbCausative"),
        new ConjugationForm(conjugator_category_passive_causative, conjugator_long_title_verb_causative_alt, conjugator_short_title_verb_causative_alt, conjugator_description_verb_causative_alt, "VerbCausativeAlt"),
        new ConjugationForm(conjugator_category_passive_causative, conjugator_long_title_verb_causative_passive, conjugator_short_title_verb_causative_passive, conjugator_description_verb_causative_passive, "VerbCausativePassive"),
        new ConjugationForm(conjugator_category_passive_causative, conjugator_long_title_verb_causative_passive_alt, conjugator_short_title_verb_causative_passive_alt, conjugator_description_verb_causative_passive_alt, "VerbCausativePassiveAlt"),

        new ConjugationForm(conjugator_category_others, conjugator_long_title_verb_imperative, conjugator_short_title_verb_imperative, conjugator_description_verb_imperative, "VerbImperative"),
        new ConjugationForm(conjugator_category_others, conjugator_long_title_verb_conditional, conjugator_short_title_verb_conditional, conjugator_description_verb_conditional, "VerbConditional"),
        new ConjugationForm(conjugator_category_others, conjugator_long_title_verb_wish, conjugator_short_title_verb_wish, conjugator_description_verb_wish, "VerbWish"),
        new ConjugationForm(conjugator_category_others, conjugator_long_title_verb_potential, conjugator_short_title_verb_potential, conjugator_description_verb_potential, "VerbPotential"),
        new ConjugationForm(conjugator_category_others, conjugator_long_title_verb_volitional, conjugator_short_title_verb_volitional, conjugator_description_verb_volitional, "VerbVolitional"),

        new ConjugationForm(conjugator_category_te_form, conjugator_long_title_verb_te_form, conjugator_short_title_verb_te_form, conjugator_description_verb_te_form, "VerbTeForm"),
        new ConjugationForm(conjugator_category_te_form, conjugator_long_title_verb_give_outside, conjugator_short_title_verb_give_outside, conjugator_description_verb_give_outside, "VerbGiveOutside"),
        new ConjugationForm(conjugator_category_te_form, conjugator_long_title_verb_give_inside, conjugator_short_title_verb_give_inside, conjugator_description_verb_give_inside, "VerbGiveInside"),
        new ConjugationForm(conjugator_category_te_form, conjugator_long_title_verb_receive, conjugator_short_title_verb_receive, conjugator_description_verb_receive, "VerbReceive"),
        new ConjugationForm(conjugator_category_te_form, conjugator_long_title_verb_continuing_change_of_state, conjugator_short_title_verb_continuing_change_of_state, conjugator_description_verb_continuing_change_of_state, "VerbContinuingChangeOfState"),
        new ConjugationForm(conjugator_category_te_form, conjugator_long_title_verb_continuous_action, conjugator_short_title_verb_continuous_action, conjugator_description_verb_continuous_action, "VerbContinuousAction"),
        new ConjugationForm(conjugator_category_te_form, conjugator_long_title_verb_preparatory_action, conjugator_short_title_verb_preparatory_action, conjugator_description_verb_preparatory_action, "VerbPreparatoryAction"),
        new ConjugationForm(conjugator_category_te_form, conjugator_long_title_verb_completed_action, conjugator_short_title_verb_completed_action, conjugator_description_verb_completed_action, "VerbCompletedAction"),
        new ConjugationForm(conjugator_category_te_form, conjugator_long_title_verb_completed_action_casual, conjugator_short_title_verb_completed_action_casual, conjugator_description_verb_completed_action_casual, "VerbCompletedActionCasual"),
        new ConjugationForm(conjugator_category_te_form, conjugator_long_title_verb_completed_action_casual_alt, conjugator_short_title_verb_completed_action_casual_alt, conjugator_description_verb_completed_action_casual_alt, "VerbCompletedActionCasualAlt"),
        new ConjugationForm(conjugator_category_te_form, conjugator_long_title_verb_im_glad_that, conjugator_short_title_verb_im_glad_that, conjugator_description_verb_im_glad_that, "VerbImGladThat"),
        new ConjugationForm(conjugator_category_te_form, conjugator_long_title_verb_try_and_see, conjugator_short_title_verb_try_and_see, conjugator_description_verb_try_and_see, "VerbTryAndSee"),
        new ConjugationForm(conjugator_category_te_form, conjugator_long_title_verb_favour_request, conjugator_short_title_verb_favour_request, conjugator_description_verb_favour_request, "VerbFavourRequest"),
        new ConjugationForm(conjugator_category_te_form, conjugator_long_title_verb_changed_state, conjugator_short_title_verb_changed_state, conjugator_description_verb_changed_state, "VerbChangedState"),
        new ConjugationForm(conjugator_category_te_form, conjugator_long_title_verb_after_doing, conjugator_short_title_verb_after_doing, conjugator_description_verb_after_doing, "VerbAfterDoing"),
        new ConjugationForm(conjugator_category_te_form, conjugator_long_title_verb_state_change, conjugator_short_title_verb_state_change, conjugator_description_verb_state_change, "VerbStateChange"),
        new ConjugationForm(conjugator_category_te_form, conjugator_long_title_verb_must_not, conjugator_short_title_verb_must_not, conjugator_description_verb_must_not, "VerbMustNot"),
        new ConjugationForm(conjugator_category_te_form, conjugator_long_title_verb_must_not_alt, conjugator_short_title_verb_must_not_alt, conjugator_description_verb_must_not_alt, "VerbMustNotAlt"),
        new ConjugationForm(conjugator_category_te_form, conjugator_long_title_verb_must_not_alt2, conjugator_short_title_verb_must_not_alt2, conjugator_description_verb_must_not_alt2, "VerbMustNotAlt2"),
        new ConjugationForm(conjugator_category_te_form, conjugator_long_title_verb_suggestive_alt, conjugator_short_title_verb_suggestive_alt, conjugator_description_verb_suggestive_alt, "VerbSuggestiveAlt"),
        new ConjugationForm(conjugator_category_te_form, conjugator_long_title_verb_permissive, conjugator_short_title_verb_permissive, conjugator_description_verb_permissive, "VerbPermissive"),
        new ConjugationForm(conjugator_category_te_form, conjugator_long_title_verb_permissive_alt, conjugator_short_title_verb_permissive_alt, conjugator_description_verb_permissive_alt, "VerbPermissiveAlt"),
        new ConjugationForm(conjugator_category_te_form, conjugator_long_title_verb_even_if, conjugator_short_title_verb_even_if, conjugator_description_verb_even_if, "VerbEvenIf"),
        new ConjugationForm(conjugator_category_te_form, conjugator_long_title_verb_apologetic, conjugator_short_title_verb_apologetic, conjugator_description_verb_apologetic, "VerbApologetic"),

        new ConjugationForm(conjugator_category_ta_form, conjugator_long_title_verb_ta_form, conjugator_short_title_verb_ta_form, conjugator_description_verb_ta_form, "VerbTaForm"),
        new ConjugationForm(conjugator_category_ta_form, conjugator_long_title_verb_reason, conjugator_short_title_verb_reason, conjugator_description_verb_reason, "VerbReason"),
        new ConjugationForm(conjugator_category_ta_form, conjugator_long_title_verb_etc, conjugator_short_title_verb_etc, conjugator_description_verb_etc, "VerbEtc"),
        new ConjugationForm(conjugator_category_ta_form, conjugator_long_title_verb_if, conjugator_short_title_verb_if, conjugator_description_verb_if, "VerbIf"),
        new ConjugationForm(conjugator_category_ta_form, conjugator_long_title_verb_just_happened, conjugator_short_title_verb_just_happened, conjugator_description_verb_just_happened, "VerbJustHappened"),
        new ConjugationForm(conjugator_category_ta_form, conjugator_long_title_verb_suggestive, conjugator_short_title_verb_suggestive, conjugator_description_verb_suggestive, "VerbSuggestive"),
    };

    /**
     * Adjective entries use 0 as their category instead of one of the category resource constants
     * used for verbs. Each carries two names, with the na-adjective name first and the i-adjective
     * name second. Both names resolve to this same instance through forName, so for example
     * AdjNaPast and AdjIPast return one object. The capacity count in the static block assumes
     * exactly two names per adjective entry.
     */
    private static ConjugationForm[] ADJECTIVE_FORMS = {
        new ConjugationForm(0, conjugator_long_title_adj_negative, conjugator_short_title_adj_negative, conjugator_description_adj_negative, "AdjNaNegative", "AdjINegative"),
        new ConjugationForm(0, conjugator_long_title_adj_past, conjugator_short_title_adj_past, conjugator_description_adj_past, "AdjNaPast", "AdjIPast"),
        new ConjugationForm(0, conjugator_long_title_adj_past_negative, conjugator_short_title_adj_past_negative, conjugator_description_adj_past_negative, "AdjNaPastNegative", "AdjIPastNegative"),
        new ConjugationForm(0, conjugator_long_title_adj_conjunctive, conjugator_short_title_adj_conjunctive, conjugator_description_adj_conjunctive, "AdjNaConjunctive", "AdjIConjunctive"),
        new ConjugationForm(0, conjugator_long_title_adj_negative_conjunctive, conjugator_short_title_adj_negative_conjunctive, conjugator_description_adj_negative_conjunctive, "AdjNaNegativeConjunctive", "AdjINegativeConjunctive"),
        new ConjugationForm(0, conjugator_long_title_adj_adverbial, conjugator_short_title_adj_adverbial, conjugator_description_adj_adverbial, "AdjNaAdverbial", "AdjIAdverbial"),
        new ConjugationForm(0, conjugator_long_title_adj_conditional, conjugator_short_title_adj_conditional, conjugator_description_adj_conditional, "AdjNaConditional", "AdjIConditional"),
        new ConjugationForm(0, conjugator_long_title_adj_negative_conditional, conjugator_short_title_adj_negative_conditional, conjugator_description_adj_negative_conditional, "AdjNaNegativeConditional", "AdjINegativeConditional"),
        new ConjugationForm(0, conjugator_long_title_adj_when_conditional, conjugator_short_title_adj_when_conditional, conjugator_description_adj_when_conditional, "AdjNaWhenConditional", "AdjIWhenConditional"),
        new ConjugationForm(0, conjugator_long_title_adj_negative_when, conjugator_short_title_adj_negative_when, conjugator_description_adj_negative_when, "AdjNaNegativeWhen", "AdjINegativeWhen")
    };

    /**
     * The single noun entry also uses 0 as its category and has one name. Its shortTitle slot is
     * given the long-title resource, so shortTitle and longTitle hold the same identifier for this
     * form.
     */
    private static ConjugationForm[] NOUN_FORMS = {
        new ConjugationForm(0, conjugator_long_title_noun_honorific, conjugator_long_title_noun_honorific, conjugator_description_noun_honorific, "NounHonorific")
    };

    /**
     * Index from every form name to its instance. It is filled only by the static block below and
     * is read only by forName, so it stays null until class initialization has run the
     * registrations.
     */
    private static HashMap<String, ConjugationForm> FORMS_BY_NAME;

    /**
     * String resource identifier for the group this form is listed under, taken from the category
     * constants for verbs. It is 0 for every adjective and noun form, which is not one of those
     * constants.
     */
    public final int category;
    /**
     * String resource identifier of the full title shown for this form.
     */
    public final int longTitle;
    /**
     * String resource identifier of the abbreviated title. For the noun entry it equals longTitle.
     */
    public final int shortTitle;
    /**
     * String resource identifier of the explanatory text for this form.
     */
    public final int description;
    /**
     * Lookup keys under which forName finds this instance: one for verb and noun forms, two for
     * adjective forms. Each array is the one Java builds for that constructor call, so no two
     * instances share it. It is still mutable, and changing an element after class initialization
     * would not update the map, which was filled from the original values.
     */
    public final String[] names;

    /**
     * Varargs lets adjective entries pass two names while verb and noun entries pass one; Java
     * packs the trailing strings into a new array for each call. A call with no names would give
     * an empty array, leaving the form listed by formsFor but unreachable through forName.
     */
    private ConjugationForm(int category, int longTitle, int shortTitle, int description, String... names) {
        this.category = category;
        this.longTitle = longTitle;
        this.shortTitle = shortTitle;
        this.description = description;
        this.names = names;
    }

    /**
     * Lookup is exact and case-sensitive against the keys put in by registerAll. Example:
     * forName("VerbTeForm") returns the entry whose category is conjugator_category_te_form, while
     * "verbteform" or any unregistered name returns null. A null argument also returns null, since
     * no null key is ever stored.
     */
    public static ConjugationForm forName(String name) {
        // HashMap.get yields null on a miss, so callers must handle null rather than expect an
        // exception.
        return FORMS_BY_NAME.get(name);
    }

    /**
     * Registers each name of each form in the given array. HashMap.put replaces an earlier mapping
     * for the same key, so two forms sharing a name would not raise an error; the later one would
     * silently win.
     */
    private static void registerAll(ConjugationForm[] forms) {
        // Iteration follows array order, so within one array a duplicated name would end up
        // pointing to the later entry.
        for (ConjugationForm f : forms)
            for (String name : f.names)
                FORMS_BY_NAME.put(name, f);
    }

    static {
        // adjective forms carry two names each (na- and i-adjective)
        int numberOfForms = VERB_FORMS.length + 2 * ADJECTIVE_FORMS.length + NOUN_FORMS.length;
        // The count is of names, not forms: each verb and noun entry adds one and each adjective
        // entry adds two, so the 10 adjective entries add 20. The sum is passed as the initial
        // capacity, which HashMap rounds up to a power of two.
        FORMS_BY_NAME = new HashMap<>(numberOfForms);

        // Static initializers run top to bottom, and this block sits after the three array
        // initializers, so the arrays are already built when they are registered. Moving the block
        // above them would make registerAll iterate a null array, and class initialization would
        // fail with a NullPointerException.
        registerAll(VERB_FORMS);
        // Registering after the verbs means an adjective name equal to a verb name would take over
        // that key.
        registerAll(ADJECTIVE_FORMS);
        // Nouns are registered last, so on any name clash the noun entry is what forName returns.
        registerAll(NOUN_FORMS);
    }

    /**
     * Returns the shared static array itself for verbs, adjectives and nouns, so every caller gets
     * the same array object. A write into it would change what all later callers see, though
     * forName would still find the original instances because the map holds them directly. Any
     * other word type gets a fresh empty array, never null, so callers can loop without a check.
     */
    public static ConjugationForm[] formsFor(WordType wordType) {
        // The checks run in the order verb, adjective, noun, and the first true one decides, so a
        // type reporting more than one of these gets the first matching array. A null wordType
        // throws NullPointerException here.
        if (wordType.isVerb())
            return VERB_FORMS;
        else if (wordType.isAdjective())
            return ADJECTIVE_FORMS;
        else if (wordType.isNoun())
            return NOUN_FORMS;
        else
            return new ConjugationForm[0];
    }
}
