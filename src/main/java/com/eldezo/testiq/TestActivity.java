/*
 * Runs one timed test screen: it shows one question at a time, lets the user pick answers and move
 * between questions, then hands the test number and remaining time to the result screen. onCreate
 * builds the Test and TestDrawer and starts a 30-minute countdown. onStart reads the saved
 * question index and calls drawQuestion, which renders the question, wires answer clicks to
 * imageClick and saves the index. The Prev, Next and next-unanswered handlers each clear the
 * screen with refreshQuestion before drawing another question, while imageClick records selections
 * and updates progress and button highlights. finishTest can be reached from the timer, the
 * next-unanswered button or the back-press dialog; it clears the saved position, stops the timer
 * and closes the screen.
 */
package com.eldezo.testiq;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.SystemClock;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.appodeal.ads.Appodeal;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.IOException;
import java.util.Random;
import java.util.Vector;

public class TestActivity extends Activity
{
    /**
     * Index shared by the navigation handlers, drawQuestion and imageClick; drawQuestion saves it
     * under "currquestion" on every draw so onStart can reopen the same question.
     */
    private int currentQuestionNumber; // 0-based
    private Test currentTest;
    private TestDrawer testDrawer;
    /**
     * Every back-press confirmation dialog is kept here so finishTest can dismiss any that are
     * still showing before the activity finishes.
     */
    private Vector<AlertDialog> dialogs = new Vector<>();
    private CountDownTimer countDownTimer;
    private int isStopped = 0; // -1 - test finished while activity stopped; 0 - it is ok; 1 - stopped
    private Tracker mTracker;
    /**
     * The three navigation handlers ignore clicks within 500 ms of the last accepted one; for
     * example, a tap at 10300 ms after one accepted at 10000 ms is dropped.
     */
    private long mLastClickTime = 0; // for buttons press control
    /**
     * Question index at which drawQuestion shows an Appodeal interstitial once; it is picked in
     * onCreate and set to -1 after the ad is shown.
     */
    private int questionNumToShowInterstitialAd;
    //-----------------------------------------------------------------------------------------------------

    private void switchControls(boolean enable)
    {
        findViewById(R.id.bPrev).setEnabled(enable);
        findViewById(R.id.bNext).setEnabled(enable);
        findViewById(R.id.bButNextUn).setEnabled(enable);
    }
    //-----------------------------------------------------------------------------------------------------

    public void removeButtonExtraAttributes(int resourceId)//method for insert back to previous values of buttons(getting rid of android default attr.)
    {
        View actualView = findViewById(resourceId);
        // Dropping the current background first lets manageViewBackground start from a blank view,
        // which undoes any green highlight that imageClick put on the button.
        actualView.setBackground(null);
        TestDrawer.manageViewBackground(actualView, ContextCompat.getColor(this, R.color.common_color),
                ContextCompat.getColor(this, R.color.common_color), 10);
    }
    //-----------------------------------------------------------------------------------------------------

    public void refreshQuestion()//method for refresh question layout and next,prev buttons attributes
    {
        ImageButton nextButton = findViewById(R.id.bNext);
        ImageButton prevButton = findViewById(R.id.bPrev);
        removeButtonExtraAttributes(R.id.bNext);
        removeButtonExtraAttributes(R.id.bPrev);
        removeButtonExtraAttributes(R.id.bButNextUn);
        nextButton.setVisibility(View.VISIBLE);
        prevButton.setVisibility(View.VISIBLE);
        LinearLayout questionLayout = findViewById(R.id.questionLayout);
        LinearLayout answersLayout = findViewById(R.id.answerLayout);
        // Both layouts are emptied so that the next drawQuestion adds its views to a blank screen;
        // otherwise the old and new question views would both stay present.
        questionLayout.removeAllViewsInLayout();
        answersLayout.removeAllViewsInLayout();
        questionLayout.setBackground(null);
        answersLayout.setBackground(null);
        TestDrawer.manageViewBackground(findViewById(R.id.bButNextUn), ContextCompat.getColor(this, R.color.common_color),
                ContextCompat.getColor(this, R.color.common_color), 10);
    }
    //-----------------------------------------------------------------------------------------------------

    public void nextUnButtonClick(View view)//button listener method
    {
        // elapsedRealtime is a monotonic clock, so changing the wall-clock time cannot block or
        // unblock clicks here.
        if (SystemClock.elapsedRealtime() - mLastClickTime < 500)//if it is too fast just ignore
            return;
        mLastClickTime = SystemClock.elapsedRealtime();
        int start;
        testDrawer.setQuestionFocusInProgressBar(currentQuestionNumber, false);//set focus to actual question num in progress bar to empty status
        refreshQuestion();
        if (currentTest.ifAllAnswered())//if all answered then just finish the test
        {
            finishTest();
        } else {
            start = currentTest.isLastAnsweredQuestion(currentQuestionNumber) ? 0 : currentQuestionNumber + 1;//for the last unanswered question the search starts again from the beginning
            // Scans forward for the first unanswered question. If none is found from start onward,
            // currentQuestionNumber keeps its value and that question is redrawn. Example: with 10
            // questions, at index 3, with 4 and 5 answered and 6 open, the index becomes 6.
            for (int i = start; i < currentTest.getTotalQuestionNumber(); ++i) {
                if (!currentTest.getQuestionByNum(i).isAnswered()) {
                    currentQuestionNumber = i;
                    break;
                }
            }
            try {
                drawQuestion(currentTest.getQuestionByNum(currentQuestionNumber));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
    //-----------------------------------------------------------------------------------------------------

    public void nextButtonClick(View view)//button listener method
    {
        if (SystemClock.elapsedRealtime() - mLastClickTime < 500)//if it is too fast just ignore
            return;
        mLastClickTime = SystemClock.elapsedRealtime();
        testDrawer.setQuestionFocusInProgressBar(currentQuestionNumber, false);//set focus to actual question num in progress bar to empty status
        refreshQuestion();
        try {
            Question actualQuestion = currentTest.getNextQuestion(currentQuestionNumber);
            // getNextQuestion returns null past the last question; in that case the index is left
            // unchanged and nothing is drawn.
            if (actualQuestion != null) {
                ++currentQuestionNumber;
                drawQuestion(actualQuestion);//call draw question method for new question position
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    //-----------------------------------------------------------------------------------------------------

    public void prevButtonClick(View view)//button listener method
    {
        if (SystemClock.elapsedRealtime() - mLastClickTime < 500)//if it is too fast just ignore
            return;
        mLastClickTime = SystemClock.elapsedRealtime();
        testDrawer.setQuestionFocusInProgressBar(currentQuestionNumber, false);//set focus to actual question num in progress bar to empty status
        refreshQuestion();
        try {
            // A null result before the first question likewise leaves the index unchanged.
            Question actualQuestion = currentTest.getPreviousQuestion(currentQuestionNumber);
            if (actualQuestion != null) {
                --currentQuestionNumber;
                drawQuestion(actualQuestion);//call draw question method for new question position
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    //-----------------------------------------------------------------------------------------------------

    public void imageClick(View currentImageView)//method for listen user clicks on answers image buttons
    {
        int prevSelAnswID = currentTest.getQuestionByNum(currentQuestionNumber).getSelectedAnswer().addAnswer(currentImageView.getId());//function return previous selected answer button for replace background decoration
        if (prevSelAnswID == 0)//if is equal just add current id to selected answer array and nothing more
            TestDrawer.manageViewBackground(currentImageView, Color.YELLOW, Color.TRANSPARENT, 10);
        else {
            // A non-zero result is the id of a selection that was pushed out, so it is greyed.
            // Every answer still selected is then repainted yellow, and the clicked view is
            // painted separately only when it was not the one removed.
            TestDrawer.manageViewBackground(findViewById(prevSelAnswID), Color.LTGRAY, Color.TRANSPARENT, 10);
            for (int i = 0; i < currentTest.getQuestionByNum(currentQuestionNumber).getSelectedAnswer().getAnswers().length; ++i)//mark all selected answers as yellow
                TestDrawer.manageViewBackground(findViewById(currentTest.getQuestionByNum(currentQuestionNumber).getSelectedAnswer().getAnswers()[i]), Color.YELLOW, Color.TRANSPARENT, 10);
            if (prevSelAnswID != currentImageView.getId())//if another answer was replaced, mark the clicked one as yellow
                TestDrawer.manageViewBackground(currentImageView, Color.YELLOW, Color.TRANSPARENT, 10);
        }
        // The selection is copied into the question's user answers on every click, so drawQuestion
        // can restore it through setSelectedAnswerParameters after the user navigates away and
        // back.
        currentTest.getQuestionByNum(currentQuestionNumber).setUserAnswers(currentTest.getQuestionByNum(currentQuestionNumber).getSelectedAnswer().getAnswers());
        currentTest.getQuestionByNum(currentQuestionNumber).setIsAnswered(currentTest.getQuestionByNum(currentQuestionNumber).getSelectedAnswer().allAnswersSelected());
        // Once enough answers are chosen, the buttons hint at the next step. Finish is shown when
        // every question is done. Next is highlighted when this is not the last answered question
        // and either this is the last question or the following one is still open. Otherwise the
        // next-unanswered button is highlighted.
        if (currentTest.getQuestionByNum(currentQuestionNumber).getSelectedAnswer().allAnswersSelected()) {
            currentTest.getQuestionByNum(currentQuestionNumber).setIsAnswered(true);//set this question as answered
            testDrawer.setQuestionStatusInProgressBar(currentQuestionNumber, true);//set this question as answered in progress bar
            if (currentTest.ifAllAnswered()) {
                ((Button) findViewById(R.id.bButNextUn)).setText(getString(R.string.finish_test_button));
                TestDrawer.manageViewBackground(findViewById(R.id.bButNextUn), Color.GREEN, ContextCompat.getColor(this, R.color.common_color), 10);
            } else if (!currentTest.isLastAnsweredQuestion(currentQuestionNumber) && (currentTest.isLastQuestion(currentQuestionNumber) || !currentTest.getNextQuestion(currentQuestionNumber).isAnswered()))
                TestDrawer.manageViewBackground(findViewById(R.id.bNext), Color.GREEN, ContextCompat.getColor(this, R.color.common_color), 10);
            else
                TestDrawer.manageViewBackground(findViewById(R.id.bButNextUn), Color.GREEN, ContextCompat.getColor(this, R.color.common_color), 10);
            // The answer highlights are then reset to the common color across getAnswerTotalCount
            // entries, so a completed question shows no yellow marks.
            for (int i = 0; i < currentTest.getQuestionByNum(currentQuestionNumber).getSelectedAnswer().getAnswerTotalCount(); ++i)
                TestDrawer.manageViewBackground(findViewById(currentTest.getQuestionByNum(currentQuestionNumber).getSelectedAnswer().getAnswers()[i]),
                        ContextCompat.getColor(this, R.color.common_color), Color.TRANSPARENT, 10);
        } else {
            // When the selection falls below complete, the completed state is undone: the progress
            // mark is cleared and the button label and colors go back to their defaults.
            testDrawer.setQuestionStatusInProgressBar(currentQuestionNumber, false);//set this question as not answered in progress bar
            currentTest.getQuestionByNum(currentQuestionNumber).setIsAnswered(false);
            ((Button) findViewById(R.id.bButNextUn)).setText(getString(R.string.find_unanswered_button));
            TestDrawer.manageViewBackground(findViewById(R.id.bButNextUn), ContextCompat.getColor(this, R.color.common_color),
                    ContextCompat.getColor(this, R.color.common_color), 10);
            TestDrawer.manageViewBackground(findViewById(R.id.bNext), ContextCompat.getColor(this, R.color.common_color),
                    ContextCompat.getColor(this, R.color.common_color), 10);
        }
    }

    //-----------------------------------------------------------------------------------------------------

    void drawQuestion(final Question currentQuestion) throws IOException//puts the question, its answers and progress bar state on screen
    {
        // Drawing runs as an AsyncTask, but doInBackground only posts the real work back to the UI
        // thread, because views may be touched only there. The task mainly wraps that work with
        // the spinner and the disabled buttons.
        new AsyncTask<Void, Void, Void>() {
            protected void onPreExecute() {
                switchControls(false);
                // The interstitial is shown once, when the question being drawn matches the
                // precomputed index; setting the index to -1 keeps it from matching again.
                if(Appodeal.isLoaded(Appodeal.INTERSTITIAL)&&questionNumToShowInterstitialAd==currentQuestionNumber)
                {
                    Appodeal.show(TestActivity.this, Appodeal.INTERSTITIAL);
                    questionNumToShowInterstitialAd=-1;
                }

                ProgressBar progBar = new ProgressBar(TestActivity.this);
                progBar.setIndeterminate(true);
                RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                relativeParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                // The fixed id 200 lets onPostExecute find and remove this spinner. It must not
                // collide with the answer view ids 1..n that are wired below.
                progBar.setId(200);
                ((RelativeLayout) findViewById(R.id.mainRelativeLayout)).addView(progBar, relativeParams);
            }

            protected Void doInBackground(Void... arg0) {
                TestActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        testDrawer.setQuestionFocusInProgressBar(currentQuestionNumber, true);//set focus to actual question num in progress bar
                        // Saving the index on every draw is what lets onStart return to the same
                        // question after a stop or restart.
                        SharedPreferences.Editor prefsEditor = getSharedPreferences("currentTest", MODE_PRIVATE).edit();
                        prefsEditor.putInt("currquestion", currentQuestionNumber);
                        prefsEditor.apply();
                        testDrawer.drawQuestionOnly(currentQuestion, R.id.questionLayout, false);
                        testDrawer.drawAnswersOnly(currentQuestion);//draw answers for selected question
                        // Binds imageClick to the views with ids 1 through the count from the
                        // question attributes, so the answer views drawn just before must carry
                        // exactly those ids.
                        for (int i = 1; i <= currentTest.getQuestionByNum(currentQuestionNumber).getQuestionAttributes().getTotalOptionNumber(); ++i)
                            findViewById(i).setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                    imageClick(v);
                                }
                            });
                        currentQuestion.getSelectedAnswer().setSelectedAnswerParameters(currentQuestion.getQuestionAttributes().
                                getCorrectAnswerCount(), currentQuestion.getUserAnswers(), TestActivity.this);//outside class, set parameters for selected answers buttons
                    }
                });

                return null;
            }


            protected void onPostExecute(Void result) {
                super.onPostExecute(result);
                RelativeLayout mainRelLay = findViewById(R.id.mainRelativeLayout);
                switchControls(true);
                mainRelLay.removeView(findViewById(200));
                // Prev is hidden on the first question and Next on the last; refreshQuestion makes
                // both visible again before the next draw.
                if (currentQuestionNumber == 0)
                    findViewById(R.id.bPrev).setVisibility(View.INVISIBLE);
                if (currentTest.isLastQuestion(currentQuestionNumber)) {
                    ImageButton nextButt = findViewById(R.id.bNext);
                    Button nextUnansw = findViewById(R.id.bButNextUn);
                    nextButt.setVisibility(View.INVISIBLE);
                    // On the last question, the next-unanswered button becomes a finish button
                    // once every question is answered.
                    if (currentTest.ifAllAnswered())
                        nextUnansw.setText(getString(R.string.finish_test_button));
                }
            }
        }.execute();
    }
    //-----------------------------------------------------------------------------------------------------

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);
        mTracker = ((MainApplication) getApplication()).getTracker();
        // Shows the Appodeal top banner when the screen opens; onResume resumes the same type.
        Appodeal.show(this, Appodeal.BANNER_TOP);


        testDrawer = new TestDrawer(this);
        refreshQuestion();
        // The test number comes from the launching intent and defaults to 1; finishTest forwards
        // the same number to the result screen.
        currentTest = new Test(this, getIntent().getIntExtra("testnum", 1));
        // Picks the interstitial question between a quarter and three quarters of the way in: with
        // 20 questions, nextInt(10) plus 5 gives an index from 5 to 14. nextInt needs a positive
        // bound, so the test must have at least two questions.
        questionNumToShowInterstitialAd = new Random().nextInt(currentTest.getTotalQuestionNumber()/2)+currentTest.getTotalQuestionNumber()/4;
        testDrawer.initializeProgressBar(currentTest.getTotalQuestionNumber());

        PackageNameConstants.buttonEffect(this, findViewById(R.id.bNext));
        PackageNameConstants.buttonEffect(this, findViewById(R.id.bPrev));
        PackageNameConstants.buttonEffect(this, findViewById(R.id.bButNextUn));

        // isRunning is absent only until onResume sets it to 1 (finishTest later sets it to 0), so
        // only that first launch wipes the saved position and answers.
        if (getIntent().getIntExtra("isRunning", -1) == -1) {//if activity started first time and was not any restart etc.
            SharedPreferences sPref = getSharedPreferences("currentTest", MODE_PRIVATE);
            sPref.edit().clear().commit();
            SharedPreferences sPref2 = getSharedPreferences("currentUserAnswerFile", MODE_PRIVATE);
            sPref2.edit().clear().apply();
        }
        // The timer is started only in onCreate, so it keeps counting across stop and restart.
        startTimer();
    }
    //-----------------------------------------------------------------------------------------------------

    private void startTimer()//countdown timer updating the timer field every second (30 min)
    {
        // Counts down 30 minutes (1800000 ms) and ticks every second; when it reaches zero, the
        // test is finished. Each tick keeps the time left in the intent, so a recreated screen
        // goes on from there.
        countDownTimer = new CountDownTimer(getIntent().getLongExtra("timeLeft", 1800000), 1000) {
            private TextView timer = findViewById(R.id.timer);

            public void onTick(long millisUntilFinished) {
                // Formats the remaining time as minutes:seconds with the seconds padded to two
                // digits: 125000 ms left gives 2:05, and 754000 ms gives 12:34.
                String timeText = ((millisUntilFinished / 1000) % 60) < 10 ? (millisUntilFinished / 60000) + "" + ":0" + ((millisUntilFinished / 1000) % 60) : (millisUntilFinished / 60000)
                        + "" + ":" + ((millisUntilFinished / 1000) % 60);
                timer.setText(timeText);
                getIntent().putExtra("timeLeft", millisUntilFinished);
            }

            public void onFinish() {
                finishTest();
            }
        };
        countDownTimer.start();
    }
    //-----------------------------------------------------------------------------------------------------

    public void finishTest()//This method runs when timer stopped, when all questions are answered or when user confirms finishing the test
    {
        getIntent().putExtra("isRunning", 0);//set running 0, because test no more running
        SharedPreferences sPref = getSharedPreferences("currentTest", MODE_PRIVATE);//clear only current test prefs, other results prefs not clear
        sPref.edit().clear().apply();
        TextView timerView = findViewById(R.id.timer);//get time from timer field, this needed for calculating test results time
        Intent nextActivity = new Intent(this, TestResultActivity.class);
        nextActivity.putExtra("testnum", getIntent().getIntExtra("testnum", 1));//send test num
        // The text passed on is the remaining time shown by the countdown, not the time spent.
        nextActivity.putExtra("testtime", timerView.getText());//send time to separate activity/class, for the purpose to fill test result field
        nextActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(nextActivity);
        for (AlertDialog item : dialogs)//all dialogs, for example confirm to finish test while user press back button, clear that
            if (item.isShowing())
                item.dismiss();
        // Cancelling the timer keeps onFinish from calling finishTest a second time after the test
        // has already ended another way.
        countDownTimer.cancel();
        // As in drawQuestion, the interstitial is shown only if it is already loaded.
        if(Appodeal.isLoaded(Appodeal.INTERSTITIAL))Appodeal.show(this, Appodeal.INTERSTITIAL);
        finish();
    }
    //-----------------------------------------------------------------------------------------------------
    @Override
    public void onStart()
    {
        super.onStart();
        // -1 means no saved position, either because this is a fresh start or because finishTest
        // cleared it; any other value reopens that question with its saved answers.
        currentQuestionNumber = getSharedPreferences("currentTest", MODE_PRIVATE).getInt("currquestion", -1); // get test last question number from sharedpreferences
        if (currentQuestionNumber == -1)
            currentQuestionNumber = 0;
        else {
            refreshQuestion();
            // The answers must be restored before drawQuestion, so the selections are present when
            // setSelectedAnswerParameters applies them.
            currentTest.restoreUserAnswersFromFile();//restore all selected answers from file
        }
        try {
            drawQuestion(currentTest.getQuestionByNum(currentQuestionNumber));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    //-----------------------------------------------------------------------------------------------------

    @Override
    public void onResume()
    {
        super.onResume();
        Appodeal.onResume(this, Appodeal.BANNER_TOP);
        Log.d("myLogs", "Question num: " + (currentQuestionNumber+1));
        // Each resume reports the current question, counted from 1, as a screen view to the
        // analytics tracker.
        mTracker.setScreenName("Question num: " + (currentQuestionNumber+1));
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

        // Marks the test as running on the intent; onCreate checks this extra to decide whether to
        // clear saved progress.
        getIntent().putExtra("isRunning", 1);
    }
    //-----------------------------------------------------------------------------------------------------

    @Override
    public void onStop()
    {
        super.onStop();
        // isStopped is set to 1 here and reset to 0 in onRestart unless it holds -1.
        isStopped = 1;
    }
    //-----------------------------------------------------------------------------------------------------

    @Override
    public void onDestroy()
    {
        countDownTimer.cancel();
        super.onDestroy();
    }
    //-----------------------------------------------------------------------------------------------------

    @Override
    public void onPause()
    {
        getIntent().putExtra("isPaused", 1);
        super.onPause();
    }
    //-----------------------------------------------------------------------------------------------------

    @Override
    public void onRestart()
    {
        super.onRestart();
        if (isStopped == -1)//if test was finished while activity stopped, then finish() function will be called
            finishTest();
        else isStopped = 0;
    }
    //-----------------------------------------------------------------------------------------------------

    @Override
    public void onBackPressed()//when user press back button while this activity
    {
        // Back does not leave directly but asks for confirmation. Yes finishes the test; No calls
        // onResume, which sends the analytics screen view again and sets isRunning back to 1.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.finish_test_confirm));
        builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                finishTest();
            }
        });
        builder.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                onResume();
            }
        });
        // Each shown dialog is kept so that finishTest can dismiss it; repeated back presses add
        // more entries to the list.
        dialogs.add(builder.show());
    }
    //-----------------------------------------------------------------------------------------------------
}
