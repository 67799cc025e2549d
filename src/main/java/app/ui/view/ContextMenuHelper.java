/*
 * Shows a list of menu items and reports which one is picked. The implementation is chosen once
 * from the SDK version: a PopupMenu anchored to a view from API 11 on, otherwise a plain item-list
 * dialog. Items are given as pairs of string resource ids, and the listener receives the chosen
 * MenuItemSpec itself.
 */
package app.ui.view;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import app.util.AppUtils;

public final class ContextMenuHelper {
	
	/**
	 * Picked once when the class loads; every showMenu call uses the same implementation.
	 */
	private static final MenuImpl impl = AppUtils.getSdkVersion() >= 11? new PopupMenuImpl(): new DialogMenu();
	
	public static interface ItemClickListener {
		boolean onItemClick(MenuItemSpec spec);
	}
	
	public static void showMenu(Context context, View anchor, MenuItemSpec[] items, ItemClickListener listener) {
		impl.show(context, anchor, items, listener);
	}
	
	public static class MenuItemSpec {
		
		public final int titleRes, condensedTitleRes;

		public MenuItemSpec(int titleRes, int condensedTitleRes) {
			super();
			this.titleRes = titleRes;
			this.condensedTitleRes = condensedTitleRes;
		}
	}
	
	/**
	 * This is used on version 10 or older.
	 *
	 */
	private static class DialogMenu implements MenuImpl {
		@Override
		public void show(Context context, View anchor, final MenuItemSpec[] items, final ItemClickListener listener) {
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			int nItems = items.length;
			CharSequence[] strings = new CharSequence[nItems];
			// Only the full title is shown here. The anchor, the condensed title and the
			// listener's return value are not used.
			for (int i = 0; i < nItems; ++i) strings[i] = context.getString(items[i].titleRes);
			builder.setItems(strings, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					listener.onItemClick(items[which]);
				}
			});
			builder.show();
		}
		
	}
	
	private static class PopupMenuImpl implements MenuImpl {

		@TargetApi(Build.VERSION_CODES.HONEYCOMB)
		@Override
		public void show(Context context, View anchor, final MenuItemSpec[] items, final ItemClickListener listener) {
			PopupMenu popup = new PopupMenu(context, anchor);
			Menu menu = popup.getMenu();
			final int nItems = items.length;
			for (int i = 0; i < nItems; ++i) {
				MenuItemSpec item = items[i];
				// Each item's id is its array index, so the click handler can map the MenuItem
				// back to its spec.
				MenuItem menuItem = menu.add(Menu.NONE, i, Menu.NONE, item.titleRes);
				menuItem.setTitleCondensed(context.getString(item.condensedTitleRes));
			}
			popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
				
				@Override
				public boolean onMenuItemClick(MenuItem item) {
					// The listener's boolean is passed on as whether the click was handled.
					return listener.onItemClick(items[item.getItemId()]);
				}
			});
			// An empty item array shows no popup at all.
			if (menu.size() > 0) popup.show();
		}
		
	}

	private static interface MenuImpl {

		void show(Context context, View anchor, MenuItemSpec[] items, ItemClickListener listener);
	}
}
