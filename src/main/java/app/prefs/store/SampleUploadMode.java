/*
 * Three upload modes; EnumPref stores each constant by its position, so their order matters.
 */
package app.prefs.store;

public enum SampleUploadMode  {
    DontSend,
    OnlyOnWifi,
    AnyTime
}
