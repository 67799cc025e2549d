/*
 * Element subtype that Group lists ahead of its branches in getNodeAt.
 */
package app.ui.model;

public abstract class Leaf extends Element {
}
