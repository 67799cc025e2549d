/*
 * Writable object that also provides a title string.
 */
package app.ui.model;

import app.stream.Writable;

public abstract class Titled implements Writable {
    public abstract String getTitle();
}
