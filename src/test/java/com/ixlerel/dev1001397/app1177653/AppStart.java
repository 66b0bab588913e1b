package com.ixlerel.dev1001397.app1177653;


import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PorterDuffColorFilter;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * The README's start command: runs the app in Robolectric from a launcher entry of the manifest
 * (the first, or the one named by -Dlauncher=<class name>), lets its playlist load, prints what
 * the screen shows and writes a picture of it to target/app-start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class AppStart {

    @Test
    public void start() throws Exception {
        AppHost host = new AppHost();
        Activity activity = host.launch(System.getProperty("launcher"));
        System.out.println(describe(activity));
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream("target/app-start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** The screen's title, list rows and control states, one per line. */
    static String describe(Activity activity) {
        StringBuilder text = new StringBuilder(activity.getTitle()).append('\n');
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recycler);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            text.append(row.isActivated() ? " > " : "   ").append(texts(row)).append('\n');
        }
        text.append("Track: ").append(texts(activity.findViewById(R.id.music_controls))).append('\n');
        SeekBar seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
        text.append("Seek bar: ").append(seekBar.isEnabled() ? seekBar.getProgress() + "/" + seekBar.getMax() : "off");
        text.append(", buttons: ").append(activity.findViewById(R.id.play).getVisibility() == View.VISIBLE ? "play" : "pause");
        text.append(", shuffle ").append(isLit(activity, R.id.indicator_shuffle) ? "on" : "off");
        text.append(", repeat ").append(isLit(activity, R.id.indicator_repeat) ? "on" : "off");
        return text.append('\n').toString();
    }

    /** True when an indicator has the play button's colour, which marks a mode that is on. */
    static boolean isLit(Activity activity, int indicatorId) {
        PorterDuffColorFilter play = (PorterDuffColorFilter) ((ImageView) activity.findViewById(R.id.play)).getColorFilter();
        PorterDuffColorFilter indicator = (PorterDuffColorFilter) ((ImageView) activity.findViewById(indicatorId)).getColorFilter();
        return indicator.getColor() == play.getColor();
    }

    /** The visible texts of a view and its children, joined by " | ". */
    static String texts(View view) {
        if (view instanceof TextView) {
            return view.getVisibility() == View.VISIBLE ? ((TextView) view).getText().toString() : "";
        }
        StringBuilder joined = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                String part = texts(((ViewGroup) view).getChildAt(i));
                if (part.length() > 0) {
                    joined.append(joined.length() > 0 ? " | " : "").append(part);
                }
            }
        }
        return joined.toString();
    }
}
