/*
 * Holds one list entry's stored state as read by the list cache readers. applyTo copies it onto a
 * WordEntry, taking the date from updatedAt as milliseconds.
 */
package app.cache.lists;

import app.wordlist.WordEntry;

import java.util.Date;

class ListRecordState {
	public boolean visible;
		public int count;
	public int total;
	public int position;
	public long createdAt;
	public long updatedAt;

	void applyTo(WordEntry cell) {
		cell.setMarked(visible);
		cell.setScore(count);
		cell.setStrength(total);
		cell.setMistakes(position);
		cell.setDate(new Date(updatedAt));
	}
}
