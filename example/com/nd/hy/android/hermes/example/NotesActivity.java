/*
 * Builds a page that is a single TextView. Once afterCreate runs, it starts a list loader over the
 * Note table with the page as listener, and it posts a background action that saves three notes.
 * Each list the loader delivers is rendered by onUpdate as one note text a line. The count the
 * action returns is logged by Stored on success, or the error message on failure.
 */
package com.nd.hy.android.hermes.example;

import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import com.nd.hy.android.hermes.frame.action.Action;
import com.nd.hy.android.hermes.frame.action.RequestCallback;
import com.nd.hy.android.hermes.frame.loader.BasicListLoader;
import com.nd.hy.android.hermes.frame.loader.IUpdateListener;
import com.nd.hy.android.hermes.frame.loader.ModelDao;
import com.nd.hy.android.hermes.frame.view.HermesActivity;

import java.util.Arrays;
import java.util.List;

/**
 * Stores a few notes in the background and shows the notes table, one note a line.
 */
public class NotesActivity extends HermesActivity implements IUpdateListener<List<Note>> {

    private TextView mNotesView;

    @Override
    protected void onBaseCreate(Bundle savedInstanceState) {
        mNotesView = new TextView(this);
        setContentView(mNotesView);
    }

    @Override
    protected void afterCreate(Bundle savedInstanceState) {
        getSupportLoaderManager().initLoader(genLoaderId(), null, new BasicListLoader<Note>(Note.class, this));
        postAction(new StoreNotes(), new Stored());
    }

    @Override
    public void onUpdate(List<Note> notes) {
        StringBuilder text = new StringBuilder();
        // A null list renders as empty text instead of failing the loop.
        for (Note note : notes == null ? Arrays.<Note>asList() : notes) {
            text.append(note.text).append('\n');
        }
        mNotesView.setText(text);
    }

    public CharSequence getShownText() {
        return mNotesView.getText();
    }

    static class StoreNotes implements Action<Integer> {
        @Override
        public Integer execute() {
            List<Note> notes = Arrays.asList(new Note("Buy milk"), new Note("Call Ann"), new Note("Water the plants"));
            // With begin 0 no existing row is kept, so the table ends up holding just these three
            // notes.
            new ModelDao<Note>(Note.class).updateList(notes, 0);
            return notes.size();
        }
    }

    public static class Stored implements RequestCallback<Integer> {
        @Override
        public void onSuccess(Integer count) {
            // Runs on the main thread; count is the list size StoreNotes.execute returned, here 3.
            Log.i("NotesActivity", "stored " + count + " notes");
        }

        @Override
        public void onFail(ErrorType errorType) {
            Log.e("NotesActivity", errorType.getMessage());
        }
    }
}
