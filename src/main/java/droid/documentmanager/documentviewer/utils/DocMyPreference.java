package droid.documentmanager.documentviewer.utils;

/**
 * Remembers, for the life of the process, whether home is showing and which list was opened last,
 * so that a new start of DocMainActivity can show that list again.
 */
public class DocMyPreference {
    public static boolean isHome = true;
    public static String addFrag;
}
