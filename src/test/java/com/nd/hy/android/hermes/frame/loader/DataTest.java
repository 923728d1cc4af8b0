/*
 * Robolectric tests of the loaders and ModelDao against a real ActiveAndroid table. setUp waits
 * for HermesApp and builds an empty Host page to own a LoaderManager. It then saves four notes
 * whose rank is the digit in the title: a1, b2, c3 and d2. Loader tests start a loader through the
 * page and idle the main looper until its listener has collected enough updates. DAO tests read
 * the whole table back with allTitles.
 */
package com.nd.hy.android.hermes.frame.loader;

import android.database.Cursor;

import com.activeandroid.Model;
import com.activeandroid.query.Select;
import com.nd.hy.android.hermes.frame.loader.util.ProviderCriteria;
import com.nd.hy.android.hermes.frame.view.HermesActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static com.nd.hy.android.hermes.frame.MainLooper.idleUntil;
import static com.nd.hy.android.hermes.frame.MainLooper.idleUntilReady;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class DataTest {

    public static class Note extends Model {
        String title;
        int rank;

        public Note() {
        }

        Note(String title, int rank) {
            this.title = title;
            this.rank = rank;
        }
    }

    /** A model whose save fails when its field holds a value the table cannot store. */
    public static class Tagged extends Model {
        Object tag;
    }

    /**
     * A page with no content of its own; it only supplies the LoaderManager the loaders run in.
     */
    public static class Host extends HermesActivity {
        @Override
        protected void onBaseCreate(android.os.Bundle savedInstanceState) {
        }

        @Override
        protected void afterCreate(android.os.Bundle savedInstanceState) {
        }
    }

    private Host host;

    @Before
    public void setUp() {
        // The database opens on HermesApp's background thread, so notes can only be saved once the
        // app is ready.
        idleUntilReady();
        host = Robolectric.buildActivity(Host.class).setup().get();
        for (String title : Arrays.asList("a1", "b2", "c3", "d2")) {
            // The rank is the title's digit: for d2, the character 2 minus the character 0 gives
            // 2.
            new Note(title, title.charAt(1) - '0').save();
        }
    }

    /** Starts the loader through the page's LoaderManager and collects what its listener gets. */
    private <T> List<T> updatesOf(AbsLoader<T> loader, List<T> updates, int count) {
        // Each call takes a fresh id, so the LoaderManager starts a new loader instead of reusing
        // one.
        host.getSupportLoaderManager().initLoader(HermesActivity.genLoaderId(), null, loader);
        // Waits for at least count deliveries; more may arrive, so callers read from the start of
        // the list.
        idleUntil(() -> updates.size() >= count);
        return updates;
    }

    private static List<String> titles(List<Note> notes) {
        List<String> titles = new ArrayList<>();
        for (Note note : notes) {
            titles.add(note.title);
        }
        return titles;
    }

    private static List<String> allTitles() {
        return titles(new Select().from(Note.class).execute());
    }

    @Test
    public void cursorLoaderFiltersSortsAndReloads() {
        List<List<String>> seen = new ArrayList<>();
        IUpdateListener<Cursor> listener = cursor -> {
            List<String> titles = new ArrayList<>();
            while (cursor.moveToNext()) {
                titles.add(cursor.getString(cursor.getColumnIndex("title")));
            }
            seen.add(titles);
        };
        // Only ranks above 1 match, so a1 is left out; title DESC orders the rest as d2, c3, b2.
        BasicCursorLoader<Note> loader = new BasicCursorLoader<>(Note.class, listener,
                new ProviderCriteria("rank > ?", new String[]{"1"}, "title DESC"));
        host.getSupportLoaderManager().initLoader(HermesActivity.genLoaderId(), null, loader);
        idleUntil(() -> seen.size() == 1);
        assertEquals(Arrays.asList("d2", "c3", "b2"), seen.get(0));

        // Replacing the c3 row with e5 through ModelDao makes the running loader deliver again
        // without a restart. The wait is for the first delivery that holds e5.
        new ModelDao<>(Note.class, "title = ?", new String[]{"c3"}).update(new Note("e5", 5));
        idleUntil(() -> seen.get(seen.size() - 1).contains("e5"));
        // After the change, the rows ranked above 1 are b2, d2 and e5, and title DESC sorts them
        // as e5, d2, b2.
        assertEquals(Arrays.asList("e5", "d2", "b2"), seen.get(seen.size() - 1));
    }

    @Test
    public void dataLoaderGivesTheFirstMatchOrNull() {
        List<Note> found = new ArrayList<>();
        BasicDataLoader<Note> loader = new BasicDataLoader<>(Note.class, found::add);
        // Both b2 and d2 have rank 2; sorted by title descending, the first match is d2.
        loader.setSelection("rank = ?", new String[]{"2"}).setSortOrder("title DESC");
        assertEquals("d2", updatesOf(loader, found, 1).get(0).title);

        List<Note> none = new ArrayList<>();
        // No note has rank 9, so the single delivery is null rather than no delivery at all.
        assertNull(updatesOf(new BasicDataLoader<>(Note.class, none::add,
                new ProviderCriteria("rank = ?", new String[]{"9"}, null)), none, 1).get(0));
    }

    @Test
    public void listLoaderGivesAllMatchesAgainOnASecondDelivery() {
        List<List<Note>> lists = new ArrayList<>();
        BasicListLoader<Note> loader = new BasicListLoader<>(Note.class, lists::add,
                new ProviderCriteria("rank = ?", new String[]{"2"}, "title"));
        int id = HermesActivity.genLoaderId();
        host.getSupportLoaderManager().initLoader(id, null, loader);
        idleUntil(() -> lists.size() == 1);
        // initLoader with an id already in use reuses that loader. The LoaderManager hands its
        // loaded list to the listener again at once, so no wait is needed before the size check.
        host.getSupportLoaderManager().initLoader(id, null, loader);

        assertEquals(2, lists.size());
        assertEquals(Arrays.asList("b2", "d2"), titles(lists.get(0)));
        assertEquals(Arrays.asList("b2", "d2"), titles(lists.get(1)));
    }

    @Test
    public void updateReplacesMatchingRowsInOneTransaction() {
        ModelDao<Note> dao = new ModelDao<>(Note.class, "rank = ?", new String[]{"2"});
        // Both rank-2 rows, b2 and d2, are deleted and the one new note is saved in their place.
        dao.update(new Note("x2", 2));
        assertEquals(Arrays.asList("a1", "c3", "x2"), allTitles());

        // A null model only deletes the matching rows, which are now just x2.
        dao.update(null);
        assertEquals(Arrays.asList("a1", "c3"), allTitles());

        // One stored Tagged row gives the rollback something to keep.
        new Tagged().save();
        Tagged unstorable = new Tagged();
        unstorable.tag = new Object();
        try {
            // The update's delete and its failing save share one transaction, so the row stored
            // above is expected to survive.
            new ModelDao<>(Tagged.class).update(unstorable);
        } catch (ClassCastException expected) {
            // the save failed, so the delete before it is rolled back
        }
        assertEquals(1, new Select().from(Tagged.class).execute().size());
    }

    @Test
    public void updateListKeepsRowsBeforeBegin() {
        ModelDao<Note> dao = new ModelDao<>(Note.class);
        // Begin 2 keeps the first two rows, a1 and b2, and replaces c3 and d2 with y and z.
        dao.updateList(Arrays.asList(new Note("y", 0), new Note("z", 0)), 2);
        assertEquals(Arrays.asList("a1", "b2", "y", "z"), allTitles());

        // A begin past the last row keeps every row and only appends w.
        dao.updateList(Collections.singletonList(new Note("w", 0)), 9);
        assertEquals(Arrays.asList("a1", "b2", "y", "z", "w"), allTitles());
    }
}
