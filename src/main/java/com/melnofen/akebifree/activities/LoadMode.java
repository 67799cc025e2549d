package com.melnofen.akebifree.activities;

/**
 * Whether a screen waits in onCreate for the dictionary (Sync) or shows while it loads (Async).
 */
public enum LoadMode {
	Sync,
	Async
}
