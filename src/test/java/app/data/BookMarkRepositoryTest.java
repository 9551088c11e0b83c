/*
 * Runs BookMarkRepository against the Robolectric application's files folder, with one file that
 * exists on disk and one path that is never created.
 */
package app.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.app.resource.models.actionfile.FileInfo;

import java.io.File;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Favorites are stored, found by path (ignoring case), counted while their file exists and removed.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BookMarkRepositoryTest {

    @Test
    public void bookmarksAFileAndRemovesIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File kept = new File(app.getFilesDir(), "notes.txt");
        File gone = new File(app.getFilesDir(), "gone.txt");
        // createNewFile returning true proves notes.txt was absent before, so the count below
        // cannot come from a leftover file.
        assertTrue(kept.createNewFile());
        BookMarkRepository repository = new BookMarkRepository(app);

        repository.addBookMark(new FileInfo(kept.getPath(), kept.getName()));
        // gone.txt is bookmarked without ever being created, which is what lets the count exclude
        // it.
        repository.addBookMark(new FileInfo(gone.getPath(), gone.getName()));

        assertTrue(repository.isBookMarked(kept.getPath().toUpperCase()));
        // The count is 1, not 2, because only notes.txt exists on disk.
        assertEquals(1, repository.countExistingBookMarks());

        // Removal uses a fresh FileInfo with the same path, so matching is by path rather than
        // object identity; the other bookmark stays.
        repository.removeBookMarks(Collections.singletonList(new FileInfo(kept.getPath(), kept.getName())));
        assertFalse(repository.isBookMarked(kept.getPath()));
        assertTrue(repository.isBookMarked(gone.getPath()));
    }
}
