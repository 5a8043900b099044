/*
 * Robolectric tests drive TestActivity for test 1 with real clicks and the main looper's clock.
 * They check answer marking, the limit on picks kept in shared preferences, the back prompt and
 * the 30-minute timer. The controller field holds the screen under test; start replaces it, and
 * tap, click and drawn act on whatever it holds, so start must run first.
 */
package com.eldezo.testiq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class TestActivityTest {
    /**
     * Answer view ids to tap for each question of test 1, in order; answer buttons carry ids from
     * 1 up, and the fourth question takes two.
     */
    private static final int[][] RIGHT_ANSWERS = {{2}, {3}, {1}, {2, 4}, {2}, {3}, {1}, {2}};

    private ActivityController<TestActivity> controller;

    private TestActivity start() throws InterruptedException {
        // setup runs create, start and resume, so the screen is live before drawn starts waiting;
        // the extra testnum 1 picks the test.
        controller = Robolectric.buildActivity(TestActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TestActivity.class).putExtra("testnum", 1)).setup();
        return drawn();
    }

    /** Waits until the question is drawn and the spinner is gone. */
    private TestActivity drawn() throws InterruptedException {
        final TestActivity activity = controller.get();
        Screens.until(() -> activity.findViewById(200) == null
                && ((LinearLayout) activity.findViewById(R.id.questionLayout)).getChildCount() > 0);
        return activity;
    }

    /**
     * Unlike click, this does not wait for a redraw, so it fits taps that leave the screen, such
     * as the finish tap.
     */
    private void tap(int button) {
        // Taps closer than 500 ms apart are ignored.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        // Goes through the controller, so after a recreate the tap reaches the new activity.
        controller.get().findViewById(button).performClick();
    }

    private TestActivity click(int button) throws InterruptedException {
        tap(button);
        return drawn();
    }

    private static CharSequence questionText(TestActivity activity) {
        return ((TextView) ((LinearLayout) activity.findViewById(R.id.questionLayout)).getChildAt(0)).getText();
    }

    private static String picks(int question) {
        // Picks of question n, counted from 1, sit under key 1000 + n, so question 4 reads "1004";
        // each picked id is followed by ";", and no picks read as "".
        return RuntimeEnvironment.getApplication().getSharedPreferences("currentUserAnswerFile", 0).getString(String.valueOf(1000 + question), "");
    }

    @Test
    public void answeringEveryQuestionFinishesOnTheResultScreen() throws InterruptedException {
        TestActivity activity = start();
        assertTrue(((LinearLayout) activity.findViewById(R.id.questionLayout)).getChildAt(0) instanceof AutoResizeTextView);
        assertEquals("Which number comes next: 2, 4, 8, 16, ?", questionText(activity));
        assertEquals("32", ((AutoResizeTextView) activity.findViewById(2)).getText().toString());
        for (int question = 0; question < RIGHT_ANSWERS.length; question++) {
            if (question > 0) {
                click(R.id.bNext);
            }
            if (question == 2) {
                assertTrue("picture answers", activity.findViewById(1) instanceof ImageView);
            }
            for (int answer : RIGHT_ANSWERS[question]) {
                activity.findViewById(answer).performClick();
            }
            // Question cells use ids 11 + index, so index 0 is view 11 and index 7 is view 18; an
            // answered cell is filled with common_color.
            int cellColor = ((GradientDrawable) activity.findViewById(11 + question).getBackground()).getColor().getDefaultColor();
            assertEquals(ContextCompat.getColor(activity, R.color.common_color), cellColor);
        }
        Button nextUnanswered = activity.findViewById(R.id.bButNextUn);
        assertEquals(activity.getString(R.string.finish_test_button), nextUnanswered.getText().toString());

        // tap, not click: the activity finishes here and no new question is drawn.
        tap(R.id.bButNextUn);
        Intent result = shadowOf(activity).getNextStartedActivity();
        assertEquals(TestResultActivity.class.getName(), result.getComponent().getClassName());
        assertEquals(1, result.getIntExtra("testnum", 0));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void picksStopAtTheAnswerCountAndSurviveAStop() throws InterruptedException {
        TestActivity activity = start();
        // Question 1 takes one answer, so picking 1 then 2 leaves only "2;".
        activity.findViewById(1).performClick();
        activity.findViewById(2).performClick();
        assertEquals("one answer: the new pick replaces the old", "2;", picks(1));

        click(R.id.bNext);
        activity.findViewById(3).performClick();
        click(R.id.bNext);
        click(R.id.bNext);
        // Question 4 takes two answers: picks 1 and 2, then 3 replaces 2, the latest, giving
        // "1;3;".
        for (int answer = 1; answer <= 3; answer++) {
            activity.findViewById(answer).performClick();
        }
        assertEquals("two answers: the third replaces the last", "1;3;", picks(4));

        // Two steps back from question 4 land on question 2, whose pick 3 was made above.
        click(R.id.bPrev);
        click(R.id.bPrev);
        controller.pause().stop();
        controller.restart().resume();
        activity = drawn();
        assertEquals("Which word does not belong with the others?", questionText(activity));
        // The restored pick is known: tapping it again takes it back.
        activity.findViewById(3).performClick();
        assertEquals("", picks(2));

        // With question 2 empty again, the button lands on question 3, the first unanswered one
        // after the current one.
        click(R.id.bButNextUn);
        assertEquals("the next unanswered question", "Which answer has the same shape?", questionText(activity));
    }

    @Test
    public void backAsksBeforeFinishingAndTheTimerFinishesAfterThirtyMinutes() throws InterruptedException {
        TestActivity activity = start();
        activity.onBackPressed();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(activity).getNextStartedActivity());

        // 61 s of the 30 minutes gone leaves 28:59, so the minutes read 28.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertTrue(((TextView) activity.findViewById(R.id.timer)).getText().toString().startsWith("28:"));
        // 29 more minutes make 30:01 in all, past the limit, so the timer has started the result
        // screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(29));
        Intent result = shadowOf(activity).getNextStartedActivity();
        assertEquals(TestResultActivity.class.getName(), result.getComponent().getClassName());

        // The old instance is kept as replaced so that after the recreate its timer can be checked
        // separately from the new one.
        TestActivity replaced = start();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(20));
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        // 20 of 30 minutes gone leaves 10:00; a reading of 9 minutes shows the recreated screen
        // goes on from the time left and does not start over at 30.
        assertTrue("the time left goes on", ((TextView) controller.get().findViewById(R.id.timer)).getText().toString().startsWith("9:"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10));
        assertTrue("the new screen's timer ends the test", controller.get().isFinishing());
        assertFalse("the old screen's timer stopped", replaced.isFinishing());
        shadowOf(replaced).clearNextStartedActivities();

        TestActivity second = start();
        second.onBackPressed();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(TestResultActivity.class.getName(), shadowOf(second).getNextStartedActivity().getComponent().getClassName());
    }
}
