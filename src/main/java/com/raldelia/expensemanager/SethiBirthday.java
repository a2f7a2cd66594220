/*
 * Plays a timed greeting screen: a typewriter title, an image slideshow, a fast age and friendship
 * counter, and finally a reveal of a picture and overview text. onCreate sets up views, fonts and
 * animations, then schedules every step at once as delayed runnables. These are 11 image swaps
 * posted on the switcher, 20 counter updates on the counter view, and one reveal on a Handler.
 * onDestroy cancels the pending reveal.
 */
package com.raldelia.expensemanager;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

public class SethiBirthday extends Activity
{
    private TypeWriter titleText;
    private ImageSwitcher imageSwitcher;
    private ImageView profilePic;
    private TextView overviewText,counterText;
    private LinearLayout frame;
    private Handler handler;

    /**
     * Slideshow frames in display order; the loop in onCreate posts one swap per entry.
     */
    private final int[] imageArr = {R.drawable.image_1,R.drawable.image_2,R.drawable.image_3,
            R.drawable.image_4,R.drawable.image_5,R.drawable.image_6,R.drawable.image_7,R.drawable.image_8,
            R.drawable.image_9,R.drawable.image_10,R.drawable.image_11};

    /**
     * Counter captions indexed by age. The friendship figure stays 0 through index 14, then climbs
     * by one per entry to 5 at index 19.
     */
    private final String[] years = { "0\tYears of Age\n0 Years of Friendship", "1\tYear of Age\n0 Years of Friendship",
            "2\tYears of Age\n0 Years of Friendship", "3\tYears of Age\n0 Years of Friendship",
            "4\tYears of Age\n0 Years of Friendship", "5\tYears of Age\n0 Years of Friendship",
            "6\tYears of Age\n0 Years of Friendship", "7\tYears of Age\n0 Years of Friendship",
            "8\tYears of Age\n0 Years of Friendship", "9\tYears of Age\n0 Years of Friendship",
            "10\tYears of Age\n0 Years of Friendship", "11\tYears of Age\n0 Years of Friendship",
            "12\tYears of Age\n0 Years of Friendship", "13\tYears of Age\n0 Years of Friendship",
            "14\tYears of Age\n0 Years of Friendship", "15\tYears of Age\n1 Years of Friendship",
            "16\tYears of Age\n2 Years of Friendship", "17\tYears of Age\n3 Years of Friendship",
            "18\tYears of Age\n4 Years of Friendship", "19\tYears of Age\n5 Years of Friendship"};

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.happy_birthday_sethi);

        titleText = (TypeWriter)findViewById(R.id.text_view_1);

        imageSwitcher = (ImageSwitcher)findViewById(R.id.image_switcher);

        counterText = (TextView)findViewById(R.id.text_counter);
        // A single space keeps the counter blank until the first caption arrives at 3.5 s.
        counterText.setText(" ");

        profilePic = (ImageView)findViewById(R.id.profile_pic);

        overviewText = (TextView)findViewById(R.id.overview_text);

        //adding animation to the switches
        Animation in = AnimationUtils.loadAnimation(this,android.R.anim.slide_in_left);
        Animation out = AnimationUtils.loadAnimation(this,android.R.anim.slide_out_right);

        // Each swap slides the new image in from the left while the old one slides out to the
        // right.
        imageSwitcher.setInAnimation(in);
        imageSwitcher.setOutAnimation(out);

        imageSwitcher.setFactory(new ViewSwitcher.ViewFactory()
        {
            @Override
            public View makeView()
            {
                // ImageSwitcher calls this factory to build the child views it alternates between.
                // FIT_CENTER with adjusted view bounds scales each picture to fit while keeping
                // its aspect ratio.
                ImageView image = new ImageView(getApplicationContext());

                image.setScaleType(ImageView.ScaleType.FIT_CENTER);

                image.setLayoutParams(new ImageSwitcher.LayoutParams
                        (FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));

                image.setAdjustViewBounds(true);

                return image;
            }
        });

        // Both fonts are loaded by path from the app's assets folder.
        Typeface ptSans = Typeface.createFromAsset(getAssets(),"fonts/pt_sans.ttf");
        Typeface indieFlower = Typeface.createFromAsset(getAssets(),"fonts/IndieFlower.ttf");

        titleText.setTypeface(ptSans);
        overviewText.setTypeface(indieFlower);

        titleText.setCharacterDelay(150);
        // The title is cleared first so that animateText starts from empty text.
        titleText.setText("");
        titleText.animateText("Happy\nBirthday\nRobin!!!");

        //switch to the next image every 1.5 seconds
        for(int i = 0; i < imageArr.length; i++)
        {
            // Image i appears at i × 1.5 s, so the last of the 11, index 10, shows at 15 s.
            final int temp = i;

            imageSwitcher.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    imageSwitcher.setImageResource(imageArr[temp]);
                }
            }, i * 1500);
        }

        //text counter for years
        for (int i = 0; i < years.length; i++)
        {
            final int temp = i;

            counterText.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {

                    // Captions are posted 100 ms apart starting at 3.5 s, so the 20 of them run
                    // from 3500 ms for index 0 to 5400 ms for index 19. The counter then rests on
                    // the last caption while the slideshow continues.
                    counterText.setText(years[temp]);
                }
            },3500 + i * 100);
        }

        //code for delay after last ImageSwitcher image to display profile pic and overview text
        handler = new Handler();
        // The reveal is posted on its own Handler at 17000 ms, two seconds after the last image.
        // Keeping it on this handler lets onDestroy remove it.
        handler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                cleanPage();
            }
        },17000);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // A screen left before 17 s does not reveal the overview.
        handler.removeCallbacksAndMessages(null);
    }

    //removes some elements and displays overview text
    private void cleanPage()
    {
        //set the visibility of linearlayout to visible
        frame = (LinearLayout)findViewById(R.id.frame_wrapper);
        // The wrapper is made visible first so the scale-up animation below can be seen on the
        // picture and the overview text.
        frame.setVisibility(View.VISIBLE);

        //initialize and start scale_up animation
        Animation anim = AnimationUtils.loadAnimation(getApplicationContext(),R.anim.scale_up);
        // The one loaded Animation instance is started on both views.
        overviewText.startAnimation(anim);
        profilePic.startAnimation(anim);

    }
}
