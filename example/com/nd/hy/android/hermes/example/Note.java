/*
 * A stored note: an ActiveAndroid model with one text field.
 */
package com.nd.hy.android.hermes.example;

import com.activeandroid.Model;

public class Note extends Model {

    String text;

    public Note() {
    }

    Note(String text) {
        this.text = text;
    }
}
