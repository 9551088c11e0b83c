/*
 * Checks RecentFileBrowser against a media provider that answers every query with null.
 * NoCursorProvider is registered under the MediaStore authority for this test, so the browser's
 * query gets no cursor. fetchFiles must then return an empty list, and canLoadMore must report
 * that no further page will load.
 */
package com.app.resource.activities.main.recent;

import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.app.resource.activities.base.BaseFileList;
import com.app.resource.activities.base.FileListCallback;
import com.app.resource.models.actionfile.FileInfo;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The recent list ends when the media index gives no cursor, as a provider may.
 */
@RunWith(RobolectricTestRunner.class)
public class RecentFileBrowserTest {

    /**
     * A provider with no data: queries return null, and writes change nothing and report zero
     * rows.
     */
    public static class NoCursorProvider extends android.content.ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void endsWhenTheIndexGivesNoCursor() {
        // Registered under MediaStore.AUTHORITY, so queries on media URIs reach it.
        Robolectric.setupContentProvider(NoCursorProvider.class, MediaStore.AUTHORITY);
        // The callbacks do nothing, because the test reads fetchFiles' return value directly.
        RecentFileBrowser browser = new RecentFileBrowser(RuntimeEnvironment.getApplication(), new FileListCallback() {
            @Override
            public void onListLoaded(BaseFileList list, List<FileInfo> files) {
            }

            @Override
            public void onMoreLoaded(BaseFileList list, List<FileInfo> files) {
            }
        });
        assertTrue(browser.fetchFiles().isEmpty());
        // Checked after fetchFiles, since that call has met the missing cursor.
        assertTrue(!browser.canLoadMore());
    }
}
