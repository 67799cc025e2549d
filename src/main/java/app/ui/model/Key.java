package app.ui.model;

/**
 * Used to identify groups unambiguously.
 */
public interface Key {
}
