/*
 * Shared string keys: the preferences file name, and the local broadcast action and operation
 * extra used for database-update messages.
 */
package uk.org.mibenia.placestovisit;

public final class Constants {

    public static final String PREFS_NAME = "uk.org.mibenia.placestovisit.Settings";
    public static final String DATABASE_UPDATE_ACTION = "databaseUpdate";
    public static final String DATABASE_UPDATE_OPERATION = "operation";

}
