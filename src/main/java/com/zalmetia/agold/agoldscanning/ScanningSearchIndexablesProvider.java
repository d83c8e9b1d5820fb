/*
 * Supplies the system settings search with one raw index entry that opens MainActivity. It also
 * supplies a site-map pair placing MainActivity under a settings screen class. The XML-resource
 * and non-indexable-key queries return empty cursors with the expected columns. The screen title
 * is read from the settings package's own string resources at query time.
 */
package com.zalmetia.agold.agoldscanning;

import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.provider.SearchIndexablesContract;
import android.provider.SearchIndexablesProvider;

public class ScanningSearchIndexablesProvider extends SearchIndexablesProvider {
    @Override
    public boolean onCreate() {
        // Nothing needs setting up; returning true reports that the provider loaded.
        return true;
    }

    @Override
    public Cursor queryXmlResources(String[] strings) {
        final MatrixCursor cursor = new MatrixCursor(SearchIndexablesContract.INDEXABLES_XML_RES_COLUMNS);
        return cursor;
    }

    @Override
    public Cursor queryRawData(String[] strings) {
        final MatrixCursor cursor = new MatrixCursor(SearchIndexablesContract.INDEXABLES_RAW_COLUMNS);
        PackageManager packageManager = getContext().getPackageManager();

        // Reads the screen title from the settings app's own resources. If that package is not
        // installed or has no such string, the title is an empty string.
        final String screenTitle = getTitleString(packageManager, "com.android.settings",
                "smart_assistant_title");

        // The values are positional and must follow the column order of INDEXABLES_RAW_COLUMNS.
        // Here the rank is 1, the title is this app's name, and the entry launches MainActivity in
        // this package with the MAIN action under the key sweep_scanning_key.
        Object[] ref = new Object[]{
                1,
                getContext().getResources().getString(R.string.app_name),
                "",
                "",
                "",
                "",
                screenTitle,
                "com.agui.settings.SmartAssistantSettings",
                R.drawable.ic_settings_scanning,
                "android.intent.action.MAIN",
                getContext().getPackageName(),
                MainActivity.class.getName(),
                "sweep_scanning_key",
                0,
                null,
                null
        };
        cursor.addRow(ref);
        return cursor;
    }

    @Override
    public Cursor queryNonIndexableKeys(String[] strings) {
        MatrixCursor cursor = new MatrixCursor(SearchIndexablesContract.NON_INDEXABLES_KEYS_COLUMNS);
        return cursor;
    }

    @Override
    public Cursor querySiteMapPairs() {
        // Links the settings screen class as parent of MainActivity, so search results are placed
        // under that screen.
        final MatrixCursor cursor = new MatrixCursor(SearchIndexablesContract.SITE_MAP_COLUMNS);
        cursor.newRow()
                .add("parent_class", "com.agui.settings.SmartAssistantSettings")
                .add("child_class", "com.zalmetia.agold.agoldscanning.MainActivity");
        return cursor;
    }

    /**
     * getIdentifier returns 0 when the name is missing, and getString(0) then throws
     * Resources.NotFoundException; the catch turns that into the default title.
     */
    private String getTitleString(PackageManager packageManger, String targetPackageName, String resName) {
        String title = "";
        try {
            Resources res = packageManger.getResourcesForApplication(targetPackageName);
            int id = res.getIdentifier(resName, "string", targetPackageName);
            title = res.getString(id);
        } catch (PackageManager.NameNotFoundException | Resources.NotFoundException e) {
            e.printStackTrace();
        }
        return title;
    }
}
