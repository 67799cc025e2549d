/*
 * Runs the home screen: buttons open lists, search, search history, kanji grid, tutorials and
 * feedback, and a typed query is handed to the search screen. A tutorial overlay, switched on by
 * the "tut" extra, hides the options menu and several buttons. Once user data arrives, it migrates
 * settings, schedules or places the survey button, seeds the language order on a fresh install,
 * shows first-run dialogs and may focus the search field. The survey button is detached in
 * onCreate and is only put back by restoreSurvey, at the slot surveyPosition selects.
 */
package com.melnofen.akebifree.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import app.handwriting.ServiceProvider;
import app.dialog.FirstRunDialogs;
import app.tutorial.AkebiTutorial;
import app.tutorial.Tutorial;
import app.ui.view.TextLocale;
import app.dict.loader.DictionarySession;
import app.dict.loader.UserDataStore;
import app.anki.model.DatabaseAccess;
import app.settings2.SettingsStore;
import app.settings2.setting.SettingKeys;
import app.settings.LanguageOrdering;
import app.settings.PopupMode;
import app.settings.PrefStore;
import app.prefs.store.Pref;
import app.prefs.store.Prefs;

import com.melnofen.akebifree.R;
import com.melnofen.akebifree.activities.kanjigrid.KanjiGridActivity;
import com.melnofen.akebifree.activities.lists.ListsActivity;
import com.melnofen.akebifree.activities.preferences.PreferenceUtils;
import com.melnofen.akebifree.activities.search.SearchActivity;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class AkebiActivity extends BaseActivity {
	private Tutorial tutorial;

	private View surveyButton;
	private ViewGroup surveyParent;

	/**
	 * Each navigation listener starts its screen and then replaces the default transition with a
	 * slide in from the right.
	 */
	private View.OnClickListener feedbackClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(AkebiActivity.this, FeedbackActivity.class);

			startActivity(intent);

			overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
		}
	};

	/**
	 * Reinserts the detached survey button. Position 2 appends it after the parent's other
	 * children, 1 puts it at index 1, and 0 leaves it out. The getParent() check makes repeated
	 * calls harmless, since Android refuses to add a view that already has a parent.
	 */
	private void restoreSurvey() {
		if (surveyButton != null && surveyParent != null && surveyButton.getParent() == null) {
			if (surveyPosition == 2) {
				surveyParent.addView(surveyButton);
			} else if (surveyPosition == 1) {
				surveyParent.addView(surveyButton, 1);
			}

		}
	}

	/**
	 * Stays 0 until onUserDataLoaded finds the survey due.
	 */
	private int surveyPosition = 0;

	/**
	 * Maps ISO 639-2 terminology codes to their bibliographic forms, so German's "deu" from
	 * Locale.getISO3Language() becomes "ger". Codes with no separate form, such as "jpn" or "eng",
	 * come back unchanged.
	 */
	private static String toBibliographicLanguageCode(String code) {
		switch(code) {
			case "sqi":
				return "alb";
			case "hye":
				return "arm";
			case "eus":
				return "baq";
			case "mya":
				return "bur";
			case "zho":
				return "chi";
			case "ces":
				return "cze";
			case "nld":
				return "dut";
			case "fra":
				return "fre";
			case "kat":
				return "geo";
			case "deu":
				return "ger";
			case "ell":
				return "gre";
			case "isl":
				return "ice";
			case "mkd":
				return "mac";
			case "msa":
				return "may";
			case "mri":
				return "mao";
			case "fas":
				return "per";
			case "ron":
				return "rum";
			case "slk":
				return "slo";
			case "bod":
				return "tib";
			case "cym":
				return "wel";
			default:
				return code;
		}
	}

	@Override
	public void onDictionaryLoaded(DictionarySession session) {
		super.onDictionaryLoaded(session);

		SettingsStore settings = session.getUserData().getStoreProvider();

		// Marks "3.00" as acknowledged in the store from getStoreProvider(), skipping the write
		// when that value is already there.
		String last = settings.get(SettingKeys.lastAckedVersion);

		if(!last.equals("3.00")) {
			settings.set(SettingKeys.lastAckedVersion, "3.00");
		}
	}

	@Override
	public void onUserDataLoaded(final UserDataStore userData) {
		super.onUserDataLoaded(userData);

		SettingsStore settings2 = userData.getStatsStore();

		PrefStore settings = userData.getDataStore();
		// Anki integration left Latent is promoted to Full once DatabaseAccess reports its
		// database installed; any other mode is kept.
		if (settings.get(Prefs.ankiIntegration) == PopupMode.Latent && DatabaseAccess.isDatabaseInstalled(this)) {
			settings.put(Prefs.ankiIntegration, PopupMode.Full);
		}

		// A zero timestamp means the survey time was never set, so the first load only schedules
		// it.
		if (settings2.get(SettingKeys.showSurveyTime).getTime() == 0) {
			// Show after a day of use
			Date time = new Date(Calendar.getInstance().getTime().getTime() + 24 * 60 * 60 * 1000L);
			// The stored time is now plus 86,400,000 ms; the L suffix keeps the product in long
			// arithmetic.
			settings2.set(SettingKeys.showSurveyTime, time);
		} else if (!new Date().before(settings2.get(SettingKeys.showSurveyTime))) {
			// Once it is due, the survey shows near the top until it has been opened, then last
			surveyPosition = settings2.get(SettingKeys.surveyToBottom) ? 2 : 1;
		}

		final String lastAckedVersion = settings2.get(SettingKeys.lastAckedVersion);

		// An empty acknowledged version marks a fresh install. Since "" also differs from "3.00",
		// needsUpgrade is true then as well.
		boolean noVersion = lastAckedVersion.equals("");

		final boolean needsUpgrade = !lastAckedVersion.equals("3.00");

		// On a fresh install, put the system language before English
		final Pref<LanguageOrdering> languagePref = Prefs.languagePref;
		LanguageOrdering prefOrder = settings.get(languagePref);
		// Only a fresh install whose order still equals the default is changed, so an ordering the
		// user chose is kept. For example, a French locale gives "fra", which maps to "fre", and
		// the order becomes {"fre", "eng"}. An English locale leaves the default.
		if (noVersion && prefOrder.equals(languagePref.defaultValue)) {
			String system = toBibliographicLanguageCode(Locale.getDefault().getISO3Language());
			if (!"eng".equals(system)) {
				settings.put(languagePref, new LanguageOrdering(new String[] { system, "eng" }));
			}
		}

		final boolean searchFocus = settings.get(Prefs.keyboardPopupStartup);

		// Dialogs, focus and view insertion are posted to the UI thread, whichever thread delivers
		// this callback.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Skipped when the launching intent carries "sfr" as true. The second argument is
				// true for an upgrade from an earlier acknowledged version and false on a fresh
				// install.
				if (!getIntent().getBooleanExtra("sfr", false) && (needsUpgrade || noVersion)) {
					FirstRunDialogs.showFirstRun(AkebiActivity.this, !noVersion);
				}

				if(searchFocus) {
					EditText edt = (EditText) findViewById(R.id.main_edt_search);

					if(edt != null) {
						edt.requestFocus();
					}
				}

				restoreSurvey();
			}});
	}

	private View.OnClickListener surveyClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			// Opening the survey sets surveyToBottom, so from then on a due survey is appended
			// last instead of at index 1. The write is skipped if no store is returned.
			SettingsStore settings = ServiceProvider.getTokenizer(AkebiActivity.this);
			if (settings != null) {
				settings.set(SettingKeys.surveyToBottom, true);
			}

			Intent surveyIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://survey.example/go/9weaUVH821P0"));
			startActivity(surveyIntent);
		}
	};

	private View.OnClickListener listsClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(AkebiActivity.this, ListsActivity.class);

			// The "tut" flag from this screen's own intent is forwarded, so a tutorial run
			// continues into the next screen.
			intent.putExtra("tut", getIntent().getBooleanExtra("tut", false));

			startActivity(intent);

			overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
		}
	};

	private MenuItem.OnMenuItemClickListener aboutMenuListener = new MenuItem.OnMenuItemClickListener() {
		@Override
		public boolean onMenuItemClick(MenuItem paramMenuItem) {
			Intent intent = new Intent(AkebiActivity.this, AboutActivity.class);

			startActivity(intent);

			return true;
		}
	};

	private MenuItem.OnMenuItemClickListener optionsMenuListener = new MenuItem.OnMenuItemClickListener() {
		@Override
		public boolean onMenuItemClick(MenuItem paramMenuItem) {
			PreferenceUtils.startPreferences(AkebiActivity.this);

			return true;
		}
	};

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning false while the tutorial overlay is visible keeps the options menu from being
		// shown.
		if (tutorial.isVisible()) {
			return false;
		} else {
			MenuInflater inflater = getMenuInflater();
			inflater.inflate(R.menu.main_actionbar, menu);

			menu.findItem(R.id.main_ab_options).setOnMenuItemClickListener(optionsMenuListener);

			menu.findItem(R.id.main_ab_about).setOnMenuItemClickListener(aboutMenuListener);

			return true;
		}
	}

	private View.OnClickListener tutorialClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			Intent intent = new Intent(AkebiActivity.this, TutorialSelectActivity.class);

			startActivity(intent);

			overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
		}
	};
	private View.OnClickListener searchHistoryClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(AkebiActivity.this, SearchHistoryActivity.class);

			startActivity(intent);

			overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
		}
	};

	private View.OnClickListener searchClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			EditText edtSearch = (EditText) findViewById(R.id.main_edt_search);

			Intent intent = new Intent(AkebiActivity.this, SearchActivity.class);
			intent.putExtra("tut", getIntent().getBooleanExtra("tut", false));
			// The query is copied into the intent before the field is cleared, so returning here
			// shows an empty box.
			intent.putExtra("QUERY", edtSearch.getText().toString());
			edtSearch.setText("");

			startActivity(intent);

			overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
		}
	};

	private TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {

		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			// Only the search action starts a search. Passing null works because the listener
			// never reads its view. Returning false leaves the event unconsumed.
			if (actionId == EditorInfo.IME_ACTION_SEARCH) {
				searchClickListener.onClick(null);
			}

			return false;
		}
	};

	private View.OnClickListener kanjiGridClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(AkebiActivity.this, KanjiGridActivity.class);

			startActivity(intent);

			overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		tutorial = new Tutorial(this);

		// The content view comes from the tutorial, so it must exist before setContentView.
		View content = tutorial.inflate(this, R.layout.home);

		setContentView(content);

		boolean tut = getIntent().getBooleanExtra("tut", false);

		tutorial.setVisible(tut);

		tutorial.onStepChanged(new AkebiTutorial(tutorial));

		surveyButton = findViewById(R.id.main_btn_survey);
		// The parent is remembered and the button removed, so the button stays hidden until
		// restoreSurvey places it. The layout must give it a ViewGroup parent.
		surveyParent = (ViewGroup) surveyButton.getParent();

		surveyParent.removeView(surveyButton);

		restoreSurvey();

		findViewById(R.id.main_btn_lists).setOnClickListener(listsClickListener);
		findViewById(R.id.main_btn_kanjigrid).setOnClickListener(kanjiGridClickListener);
		findViewById(R.id.main_btn_search).setOnClickListener(searchClickListener);
		findViewById(R.id.main_btn_tutorial).setOnClickListener(tutorialClickListener);
		findViewById(R.id.main_btn_feedback).setOnClickListener(feedbackClickListener);
		findViewById(R.id.main_btn_search_history).setOnClickListener(searchHistoryClickListener);
		surveyButton.setOnClickListener(surveyClickListener);

		// In tutorial mode only the lists, search and search history buttons remain.
		if (tut) {
			findViewById(R.id.main_btn_kanjigrid).setVisibility(View.GONE);
			findViewById(R.id.main_btn_tutorial).setVisibility(View.GONE);
			findViewById(R.id.main_btn_feedback).setVisibility(View.GONE);
			surveyButton.setVisibility(View.GONE);
		}

		getSupportActionBar().setTitle(getResources().getString(R.string.akebi));

		EditText edt = (EditText) findViewById(R.id.main_edt_search);
		TextLocale.setViewLocale(edt);
		// Focusing is left to onUserDataLoaded, which requests it only when keyboardPopupStartup
		// is on.
		edt.clearFocus();
		edt.setOnEditorActionListener(editorActionListener);
	}

	@Override
	public LoadMode getLoadMode() {
		return LoadMode.Async;
	}
}
