/*
 * A setting that renders itself as a string, as CategoryOrdering and LanguageOrdering do through
 * OrderingParser.
 */
package app.settings;

public interface Persistable
{
	String serialize();
}
