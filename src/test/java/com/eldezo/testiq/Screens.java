package com.eldezo.testiq;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Finds what a screen shows, waits for work that ends on the main thread, and finishes test 1. */
class Screens {
    /** The text of the view with the id under the given view. */
    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Saves the picks of test 1 as the test screen does, then opens its result. */
    static TestResultActivity finishTest(String testTime, String... picks) {
        SharedPreferences.Editor answers = RuntimeEnvironment.getApplication().getSharedPreferences("currentUserAnswerFile", 0).edit().clear();
        for (int i = 0; i < picks.length; i++) {
            answers.putString(String.valueOf(1001 + i), picks[i]);
        }
        answers.commit();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TestResultActivity.class)
                .putExtra("testnum", 1).putExtra("testtime", testTime);
        return Robolectric.buildActivity(TestResultActivity.class, intent).setup().get();
    }

    /** The shown view whose text is the given text, or null. */
    static View withText(View root, String text) {
        if (root instanceof TextView && root.isShown() && ((TextView) root).getText().toString().equals(text)) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Runs the main thread's due work until the condition holds, for 30 seconds at most. */
    static void until(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 30_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    /** The card at the position of a list, scrolled into view. */
    static View card(RecyclerView list, int position) {
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return list.findViewHolderForAdapterPosition(position).itemView;
    }
}
