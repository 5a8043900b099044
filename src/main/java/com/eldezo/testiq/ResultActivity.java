/*
 * Shows per-question explanations for a finished test in a RecyclerView and limits how many are
 * visible until the user unlocks more. The visible count, explanationCount, is what getItemCount
 * returns. It starts at 3 and is restored from SharedPreferences in onCreate. It grows by three
 * when a rewarded video finishes or an interstitial closes, and it becomes every answer once the
 * test is bought for 360 coins. Each change is saved and followed by notifyDataSetChanged so rows
 * rebind. The last visible row carries the unlock, promo and navigation buttons.
 */
package com.eldezo.testiq;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.appodeal.ads.Appodeal;
import com.appodeal.ads.InterstitialCallbacks;
import com.appodeal.ads.RewardedVideoCallbacks;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.vlonjatg.progressactivity.ProgressFrameLayout;

import java.io.IOException;

public class ResultActivity extends Activity
{
    private Test test;
    private Answers answers;
    private TestDrawer testDrawer;
    /**
     * Test number from the launching intent; it keys every per-test preference entry read and
     * written here.
     */
    private int testNum;
    private ExplanationAdapter mAdapter;
    /**
     * Number of explanation rows shown, which is always the adapter's item count; bindExplanation
     * reads it at list index explanationCount-1 to pick the last row, so it must not exceed the
     * answer count.
     */
    private int explanationCount = 3;
    /**
     * The "userData" preferences hold the coin balance, the per-test opened count and unlock flag,
     * and the promo marker.
     */
    private SharedPreferences prefs;
    private Tracker mTracker;
    /**
     * Shows a loading state while ShopManager prepares a purchase for a missing coin amount.
     */
    private ProgressFrameLayout progressFrameLayout;

    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_result);
        Intent intent = getIntent();
        // When the intent carries no "testnum" extra, test 1 is shown.
        testNum = intent.getIntExtra("testnum", 1);
        mTracker = ((MainApplication) getApplication()).getTracker();
        progressFrameLayout = findViewById(R.id.progress);
        testDrawer = new TestDrawer(this);

        Appodeal.show(this, Appodeal.BANNER_BOTTOM);

        prefs = getSharedPreferences("userData", Context.MODE_PRIVATE);
        // the stored value is one more than the number of opened explanations; 0 means nothing stored yet
        explanationCount = prefs.getInt("openedFreeForTest"+String.valueOf(testNum), 0) == 0 ? 3 : prefs.getInt("openedFreeForTest"+String.valueOf(testNum), 0) - 1;

        // The interstitial counts as a reward: closing it unlocks three more explanations, the
        // same as a finished rewarded video.
        InterstitialCallbacks isCallbacks = new InterstitialCallbacks() {
            @Override
            public void onInterstitialLoaded(boolean isPrecache) {}

            @Override
            public void onInterstitialFailedToLoad() {
                mTracker.setScreenName("onInterstitialFailedToLoad");
                mTracker.send(new HitBuilders.ScreenViewBuilder().build());
            }

            @Override
            public void onInterstitialShown() {
                mTracker.setScreenName("onInterstitialShownAndRewarded!");
                mTracker.send(new HitBuilders.ScreenViewBuilder().build());
            }

            @Override
            public void onInterstitialClicked() {
                mTracker.setScreenName("onInterstitialClicked!!!");
                mTracker.send(new HitBuilders.ScreenViewBuilder().build());
            }

            @Override
            public void onInterstitialClosed() {
                mTracker.setScreenName("onInterstitialRewarded!");
                mTracker.send(new HitBuilders.ScreenViewBuilder().build());
                rewardWithThreeExplanations();
            }
        };

        Appodeal.setInterstitialCallbacks(isCallbacks);

        RecyclerView explanationRecyclerView = findViewById(R.id.explanation_recycler_view);
        explanationRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        test = new Test(this, testNum);
        try
        {
            answers = new Answers(this, testNum);
            // A test already bought shows every explanation instead of the restored free count.
            if (prefs.getBoolean(String.valueOf(testNum)+"_isExplanationOpened", false))
                explanationCount = answers.getCorrectAnswers().size();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        // The adapter is created only after explanationCount is final, so the first layout pass
        // already uses the restored count.
        mAdapter = new ExplanationAdapter();
        explanationRecyclerView.setAdapter(mAdapter);
    }

    /**
     * The rewarded-video callbacks are registered again on every start. onDestroy clears both
     * callback slots.
     */
    @Override
    protected void onStart() {
        super.onStart();
        Appodeal.show(this, Appodeal.BANNER_BOTTOM);
        RewardedVideoCallbacks rvCallbacks = new RewardedVideoCallbacks() {
            @Override
            public void onRewardedVideoLoaded() {
                mTracker.setScreenName("onRewardedVideoAdLoaded");
                mTracker.send(new HitBuilders.ScreenViewBuilder().build());
            }

            @Override
            public void onRewardedVideoFailedToLoad() {
                mTracker.setScreenName("onRewardedVideoFailedToLoad");
                mTracker.send(new HitBuilders.ScreenViewBuilder().build());
            }

            @Override
            public void onRewardedVideoShown() {}

            @Override
            public void onRewardedVideoClosed(boolean finished) {
            }

            @Override
            public void onRewardedVideoFinished(int amount, String name) {
                mTracker.setScreenName("onRewardedVideoRewarded!");
                mTracker.send(new HitBuilders.ScreenViewBuilder().build());
                rewardWithThreeExplanations();
            }
        };
        Appodeal.setRewardedVideoCallbacks(rvCallbacks);

        // Re-reads the unlock flag so that an unlock saved while the activity was stopped shows
        // when the user returns.
        if (prefs.getBoolean(String.valueOf(testNum)+"_isExplanationOpened", false))
        {
            explanationCount = answers.getCorrectAnswers().size();
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Adds three rows, caps them at the number of answers, and saves the count plus one so
     * onCreate can tell a stored value from "nothing stored". For example, 3 shown with 10 answers
     * gives 6, saved as 7. 9 shown gives 12, capped to 10, saved as 11.
     */
    private void rewardWithThreeExplanations() {
        Toast.makeText(ResultActivity.this, getString(R.string.three_questions_opened), Toast.LENGTH_LONG).show();
        explanationCount += 3;
        if (explanationCount > answers.getCorrectAnswers().size())
            explanationCount = answers.getCorrectAnswers().size();
        prefs.edit().putInt("openedFreeForTest"+String.valueOf(testNum), explanationCount + 1).apply();
        mAdapter.notifyDataSetChanged();
    }

    public void onResume() {
        super.onResume();
        Appodeal.onResume(this, Appodeal.BANNER);
    }

    /**
     * Hides the banner while stopped; onStart shows it again.
     */
    public void onStop() {
        super.onStop();
        Appodeal.hide(this, Appodeal.BANNER_BOTTOM);
    }

    /**
     * Buying every explanation costs 360 coins. With 100 coins the shop opens for the 260 missing;
     * with 500 coins a toast reports 140 left and the test unlocks at once.
     */
    public void getAllExplanations(View view)
    {
        if (prefs.getInt("coinAmount", 0) < 360)
        {
            progressFrameLayout.showLoading();
            int amount = 360 - prefs.getInt("coinAmount", 0);
            new ShopManager(this, amount, testNum).initShopList();
        }
        else
        {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(ResultActivity.this, getString(R.string.coins_left, prefs.getInt("coinAmount", 0) - 360),
                            Toast.LENGTH_SHORT).show();
                }
            });
            openCurrentTestExplanation();
        }
    }

    /**
     * Sets the unlock flag and subtracts 360 from the stored balance. getAllExplanations calls
     * this only once the balance is at least 360. It then hides the buy button and shows all rows.
     */
    public void openCurrentTestExplanation() {
        // testNum+"_isExplanationOpened" builds the same key as the String.valueOf form read
        // elsewhere.
        prefs.edit().putBoolean(testNum+"_isExplanationOpened", true).apply();
        prefs.edit().putInt("coinAmount", prefs.getInt("coinAmount", 0) - 360).apply();
        findViewById(R.id.bGetAllExplanations).setVisibility(View.GONE);
        explanationCount = answers.getCorrectAnswers().size();
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Click handler that closes the result screen.
     */
    public void leaveTest(View view)
    {
        finish();
    }

    /**
     * Holds one explanation row. The holder is recycled, so onBindViewHolder must clear the views
     * that bindExplanation adds before it rebinds.
     */
    private class ExplanationHolder extends RecyclerView.ViewHolder
    {
        private LinearLayout questionLayout;
        private LinearLayout answerLayout;
        private LinearLayout questionNumLayout;
        private LinearLayout mainItemLayout;
        private LinearLayout resultLayout;

        LinearLayout getQuestionLayout() {
            return questionLayout;
        }

        LinearLayout getAnswerLayout() {
            return answerLayout;
        }

        LinearLayout getQuestionNumLayout() {
            return questionNumLayout;
        }

        LinearLayout getMainItemLayout() {
            return mainItemLayout;
        }

        LinearLayout getResultLayout() {
            return resultLayout;
        }

        /**
         * Finds the row's containers once. The question container is forced vertical so that the
         * number label stacks above the drawn question.
         */
        ExplanationHolder(View itemView)
        {
            super(itemView);
            questionLayout = itemView.findViewById(R.id.qExplLayout);
            questionLayout.setOrientation(LinearLayout.VERTICAL);
            answerLayout = itemView.findViewById(R.id.aExplLayout);
            questionNumLayout = itemView.findViewById(R.id.nExplLayout);
            resultLayout = itemView.findViewById(R.id.resultLayout);
            mainItemLayout = itemView.findViewById(R.id.mainLayoutItem);
        }

        /**
         * Adds a question number label and draws the question at the same index, then draws the
         * correct answer and explanation from the answer lists. Index 0 is labeled 1.
         */
        void bindExplanation(final int position)
        {
            TextView questionNumView = new TextView(ResultActivity.this);
            questionNumView.setGravity(Gravity.CENTER);
            questionNumView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 30);
            questionNumView.setText(getString(R.string.question_num).concat(String.valueOf(position+1)));
            questionLayout.addView(questionNumView);
            Question question = test.getQuestionByNum(position);
            testDrawer.drawQuestionOnlyForExplanation(question, questionLayout);
            testDrawer.drawBothAnswersForExplanation(answerLayout, question, answers.getCorrectAnswers().get(position), answers.getExplanations().get(position));

            // Only the last visible row of a test that isn't yet unlocked gets the buy-all button,
            // priced at 360.
            if (position == explanationCount-1 && !prefs.getBoolean(String.valueOf(testNum)+"_isExplanationOpened", false))
            {
                Button showAll = mainItemLayout.findViewById(R.id.bGetAllExplanations);
                showAll.setVisibility(View.VISIBLE);
                showAll.setText(getString(R.string.getAllExplanations, 360));
                TestDrawer.manageViewBackground(showAll, ContextCompat.getColor(mainItemLayout.getContext(), R.color.common_color),
                        ContextCompat.getColor(mainItemLayout.getContext(), R.color.common_color),
                        0);
                PackageNameConstants.buttonEffect(mainItemLayout.getContext(), showAll);
            }
        }
    }

    /**
     * Binds rows 0 to explanationCount-1; each notifyDataSetChanged after the count changes
     * rebinds them all.
     */
    private class ExplanationAdapter extends RecyclerView.Adapter<ExplanationHolder>
    {
        @Override
        public ExplanationHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View v = inflater.inflate(R.layout.list_item_explanation, parent, false);
            return new ExplanationHolder(v);
        }

        @Override
        public void onBindViewHolder(final ExplanationHolder holder, final int position)
        {
            // The margins are reset to zero on each bind, because a recycled holder may have been
            // the last row and still carry the 200-pixel bottom margin.
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) holder.getMainItemLayout().getLayoutParams();
            params.setMargins(0, 0, 0, 0);

            holder.getResultLayout().setVisibility(View.GONE);

            // Views added by an earlier bind are removed and every optional button is hidden
            // first, or a recycled row would show stacked content or stale buttons.
            holder.getQuestionLayout().removeAllViews();
            holder.getAnswerLayout().removeAllViews();
            holder.getQuestionNumLayout().removeAllViews();
            holder.getMainItemLayout().findViewById(R.id.bGetAllExplanations).setVisibility(View.GONE);
            holder.getMainItemLayout().findViewById(R.id.bReturn).setVisibility(View.GONE);
            holder.getMainItemLayout().findViewById(R.id.show).setVisibility(View.GONE);
            holder.getMainItemLayout().findViewById(R.id.bExplainAllPromo).setVisibility(View.GONE);
            holder.getMainItemLayout().findViewById(R.id.line_separator).setVisibility(View.VISIBLE);
            holder.bindExplanation(position);

            // The last visible row gets extra bottom space and the navigation button. While
            // locked, it also gets the ad button and possibly the promo button.
            if (holder.getAdapterPosition() == explanationCount - 1)
            {
                params.setMargins(0, 0, 0, 200);
                Button mainMenu = holder.getMainItemLayout().findViewById(R.id.bReturn);
                if (!prefs.getBoolean(String.valueOf(testNum)+"_isExplanationOpened", false))
                {
                    Button adLinkButton = holder.getMainItemLayout().findViewById(R.id.show);
                    adLinkButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mTracker.setScreenName("FREE_ANSWERS_CLICK");
                            mTracker.send(new HitBuilders.ScreenViewBuilder().build());
                            // Chooses the ad from the clicked row's position. With 3 rows the
                            // position is 2, 2/3=0, 0%3=0, so a loaded rewarded video plays. With
                            // 6 rows the position is 5, 5/3=1, 1%3=1, so the interstitial is shown
                            // instead. If that isn't loaded, a toast is
                            // shown.
                            if (Appodeal.isLoaded(Appodeal.REWARDED_VIDEO)
                                    && (holder.getAdapterPosition() / 3) % 3 == 0) Appodeal.show(ResultActivity.this, Appodeal.REWARDED_VIDEO);
                            else if (Appodeal.isLoaded(Appodeal.INTERSTITIAL)) Appodeal.show(ResultActivity.this, Appodeal.INTERSTITIAL);
                            else Toast.makeText(ResultActivity.this, getString(R.string.no_chartboost_available), Toast.LENGTH_SHORT).show();
                        }
                    });
                    adLinkButton.setVisibility(View.VISIBLE);
                    TestDrawer.manageViewBackground(adLinkButton, ContextCompat.getColor(holder.getMainItemLayout().getContext(), R.color.common_color),
                            ContextCompat.getColor(holder.getMainItemLayout().getContext(), R.color.common_color),
                            0);
                    PackageNameConstants.buttonEffect(holder.getMainItemLayout().getContext(), adLinkButton);

                    // The promo shows only while no test is stored under "freeTestNum" and the
                    // promoted package is not installed.
                    if (prefs.getInt("freeTestNum", 0) == 0 &&
                            !MainApplication.isPackageInstalled(MainActivity.packageNameForInstall, getPackageManager()))
                    {
                        Button promo = holder.getMainItemLayout().findViewById(R.id.bExplainAllPromo);
                        promo.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mTracker.setScreenName("PROMO_BUTTON_CLICK");
                                mTracker.send(new HitBuilders.ScreenViewBuilder().build());
                                // Saves this test number under "freeTestNum", which hides the
                                // promo on later binds, then opens the store listing.
                                prefs.edit().putInt("freeTestNum", testNum).apply();
                                startActivity(new Intent(Intent.ACTION_VIEW,
                                        Uri.parse("market://details?id=" + MainActivity.packageNameForInstall + "&referrer=utm_source%3Diqpromo")));
                            }
                        });
                        promo.setVisibility(View.VISIBLE);
                        TestDrawer.manageViewBackground(promo, ContextCompat.getColor(holder.getMainItemLayout().getContext(), R.color.common_color),
                                ContextCompat.getColor(holder.getMainItemLayout().getContext(), R.color.common_color),
                                0);
                        PackageNameConstants.buttonEffect(holder.getMainItemLayout().getContext(), promo);
                    }

                    // The navigation button's text depends on whether the test has been unlocked.
                    mainMenu.setText(getString(R.string.after_another_test));
                }
                else mainMenu.setText(getString(R.string.to_next_test));
                mainMenu.setVisibility(View.VISIBLE);
                TestDrawer.manageViewBackground(mainMenu, ContextCompat.getColor(holder.getMainItemLayout().getContext(), R.color.common_color),
                        ContextCompat.getColor(holder.getMainItemLayout().getContext(), R.color.common_color),
                        0);
                PackageNameConstants.buttonEffect(holder.getMainItemLayout().getContext(), mainMenu);
            }
        }

        @Override
        public int getItemCount() {
            return explanationCount;
        }
    }

    /**
     * Both callback slots are cleared here because the anonymous callbacks capture this activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        Appodeal.setInterstitialCallbacks(null);
        Appodeal.setRewardedVideoCallbacks(null);
    }
}
