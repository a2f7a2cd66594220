/*
 * Types text out one character at a time through a Handler, which runs on the looper of the thread
 * that creates the view. animateText resets the text, index and pending callbacks, then schedules
 * characterAdder, which shows one more character and reposts itself until the whole text shows.
 * delay is read at each post, so setCharacterDelay also changes an animation already running.
 */
package com.raldelia.expensemanager;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView that types its text out: animateText shows one character more after each pause of
 * setCharacterDelay milliseconds until the whole text shows.
 */
public class TypeWriter extends TextView {
    private CharSequence text = "";
    private int index;
    private long delay = 150;
    private final Handler handler = new Handler();
    private final Runnable characterAdder = new Runnable() {
        @Override
        public void run() {
            // Pre-increment: for "abc" the first run shows "a", the third shows "abc", and index 3
            // is no longer below length 3, so nothing is reposted.
            setText(text.subSequence(0, ++index));
            if (index < text.length()) {
                handler.postDelayed(characterAdder, delay);
            }
        }
    };

    public TypeWriter(Context context) {
        super(context);
    }

    public TypeWriter(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void animateText(CharSequence text) {
        this.text = text;
        index = 0;
        setText("");
        // Removing any pending run first means a second call restarts from the first character,
        // instead of two chains advancing the same index.
        handler.removeCallbacks(characterAdder);
        if (text.length() > 0) {
            handler.postDelayed(characterAdder, delay);
        }
    }

    public void setCharacterDelay(long millis) {
        delay = millis;
    }
}
