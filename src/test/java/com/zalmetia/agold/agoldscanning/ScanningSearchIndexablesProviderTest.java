/*
 * Queries the app's settings-search content provider, whose authority is the package name, on each
 * of its contract paths. The raw path must give exactly one row with the app's title, icon and a
 * MAIN intent aimed at MainActivity. The site-map path must pair that row's class name with
 * MainActivity, and the XML-resource and non-indexable-key paths must be empty. The second test
 * installs a bare package under the settings package name and expects the screen title to remain
 * empty.
 */
package com.zalmetia.agold.agoldscanning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.Uri;
import android.provider.SearchIndexablesContract;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class ScanningSearchIndexablesProviderTest {
    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    private Cursor query(String path) {
        // The projection, selection and sort order are all null, so the provider decides the
        // columns.
        return resolver.query(Uri.parse("content://com.zalmetia.agold.agoldscanning/" + path),
                null, null, null, null);
    }

    @Test
    public void settingsSearchGetsOneRawRowAndItsSiteMapPair() {
        Cursor raw = query(SearchIndexablesContract.INDEXABLES_RAW_PATH);
        assertEquals(1, raw.getCount());
        raw.moveToFirst();
        assertEquals("Scanning", raw.getString(SearchIndexablesContract.COLUMN_INDEX_RAW_TITLE));
        // With no settings package installed, the screen title is expected to be empty.
        assertEquals("", raw.getString(SearchIndexablesContract.COLUMN_INDEX_RAW_SCREEN_TITLE));
        assertEquals(R.drawable.ic_settings_scanning, raw.getInt(SearchIndexablesContract.COLUMN_INDEX_RAW_ICON_RESID));
        assertEquals("android.intent.action.MAIN", raw.getString(SearchIndexablesContract.COLUMN_INDEX_RAW_INTENT_ACTION));
        assertEquals("com.zalmetia.agold.agoldscanning",
                raw.getString(SearchIndexablesContract.COLUMN_INDEX_RAW_INTENT_TARGET_PACKAGE));
        assertEquals(MainActivity.class.getName(),
                raw.getString(SearchIndexablesContract.COLUMN_INDEX_RAW_INTENT_TARGET_CLASS));

        Cursor pairs = query(SearchIndexablesContract.SITE_MAP_PAIRS_PATH);
        assertTrue(pairs.moveToFirst());
        // Column 0 of the pair is the parent, which must match the raw row's class name so that
        // settings can attach MainActivity beneath it.
        assertEquals(raw.getString(SearchIndexablesContract.COLUMN_INDEX_RAW_CLASS_NAME), pairs.getString(0));
        assertEquals(MainActivity.class.getName(), pairs.getString(pairs.getColumnIndex("child_class")));

        assertEquals(0, query(SearchIndexablesContract.INDEXABLES_XML_RES_PATH).getCount());
        assertEquals(0, query(SearchIndexablesContract.NON_INDEXABLES_KEYS_PATH).getCount());
    }

    @Test
    public void settingsWithoutTheTitleStringGiveAnEmptyScreenTitle() {
        // The installed package carries only a name and no string resources, so no screen title
        // can be looked up in it, and the provider is expected to fall back to an empty one rather
        // than fail.
        PackageInfo settings = new PackageInfo();
        settings.packageName = "com.android.settings";
        Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(settings);

        Cursor raw = query(SearchIndexablesContract.INDEXABLES_RAW_PATH);
        assertTrue(raw.moveToFirst());
        assertEquals("", raw.getString(SearchIndexablesContract.COLUMN_INDEX_RAW_SCREEN_TITLE));
    }
}
