package com.melnofen.akebifree.activities;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.android.material.tabs.TabLayout;

/**
 * Editor screen made of tabs: each section is a view under a tab, and only the selected one is
 * shown. Sections are named by string ids, which subclasses test in onTabChanged.
 */
public class ToolbarActivity extends BaseActivity2 implements TabLayout.OnTabSelectedListener {
	private TabLayout tabs;
	private FrameLayout sections;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);

		tabs = new TabLayout(this);
		tabs.setTabMode(TabLayout.MODE_SCROLLABLE);
		tabs.addOnTabSelectedListener(this);
		root.addView(tabs, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		sections = new FrameLayout(this);
		root.addView(sections, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1.0f));

		setContentView(root);
	}

	public ListView addSection(String id, int titleRes) {
		return (ListView) addSection(id, titleRes, new ListView(this));
	}

	/**
	 * The first section added is the one shown until another tab is chosen.
	 */
	public View addSection(String id, int titleRes, View view) {
		view.setTag(id);
		view.setVisibility(sections.getChildCount() == 0 ? View.VISIBLE : View.GONE);
		sections.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		tabs.addTab(tabs.newTab().setText(titleRes).setTag(id));
		return view;
	}

	/**
	 * Null while no section exists.
	 */
	public String getCurrentTab() {
		TabLayout.Tab tab = tabs.getTabAt(tabs.getSelectedTabPosition());
		return tab == null ? null : (String) tab.getTag();
	}

	public void onTabChanged(String id) {
	}

	@Override
	public void onTabSelected(TabLayout.Tab tab) {
		String id = (String) tab.getTag();
		for (int i = 0; i < sections.getChildCount(); i++) {
			View section = sections.getChildAt(i);
			section.setVisibility(id.equals(section.getTag()) ? View.VISIBLE : View.GONE);
		}
		onTabChanged(id);
	}

	@Override
	public void onTabUnselected(TabLayout.Tab tab) {
	}

	@Override
	public void onTabReselected(TabLayout.Tab tab) {
	}
}
