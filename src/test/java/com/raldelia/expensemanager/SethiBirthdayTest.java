/*
 * Builds the birthday activity and checks, at set moments on the main looper's clock, the typed
 * title, the picture the image switcher shows, the counter text and whether the overview frame is
 * visible. Each advance() call moves time on from where the previous call stopped, so every step
 * passes only the gap to the next checkpoint.
 */
package com.raldelia.expensemanager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

public class SethiBirthdayTest extends AppTest {

    /**
     * Moves the paused main looper's clock forward by the given milliseconds and runs whatever
     * falls due in that span.
     */
    private static void advance(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Reads the resource id that the current ImageView's drawable was created from, so the shown
     * picture can be compared with an R.drawable id.
     */
    private static int image(ImageSwitcher switcher) {
        return shadowOf(((ImageView) switcher.getCurrentView()).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void typesTheTitleSwitchesPicturesAndRevealsTheOverview() {
        SethiBirthday activity = Robolectric.buildActivity(SethiBirthday.class).setup().get();
        TextView title = activity.findViewById(R.id.text_view_1);
        ImageSwitcher pictures = activity.findViewById(R.id.image_switcher);
        TextView counter = activity.findViewById(R.id.text_counter);
        View overview = activity.findViewById(R.id.frame_wrapper);

        advance(800);
        assertEquals("Happy", title.getText().toString());
        assertEquals(R.drawable.image_1, image(pictures));
        // The offsets add up: 800 plus 2300 puts the clock at 3100 ms after setup, and the next
        // steps add 2350 and 11600 to reach 5450 and 17050.
        advance(3100 - 800);
        assertEquals(R.drawable.image_3, image(pictures));
        assertEquals("Happy\nBirthday\nRobi", title.getText().toString());
        assertEquals(" ", counter.getText().toString());
        advance(5450 - 3100);
        assertEquals("19\tYears of Age\n5 Years of Friendship", counter.getText().toString());
        assertEquals("Happy\nBirthday\nRobin!!!", title.getText().toString());
        // At 5450 ms the title and counter are complete but the overview frame is still hidden; it
        // shows only by 17050 ms.
        assertEquals(View.GONE, overview.getVisibility());
        advance(17050 - 5450);
        assertEquals(R.drawable.image_11, image(pictures));
        assertEquals(View.VISIBLE, overview.getVisibility());
    }
}
