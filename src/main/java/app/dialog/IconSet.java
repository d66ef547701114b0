package app.dialog;

/**
 * Icons drawn inline with text by TextView and MessageBox; every caller passes null.
 */
public final class IconSet {
}
