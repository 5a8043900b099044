/*
 * Shows the outcome of a finished test and a scrolling list of per-question explanations, some of
 * them locked. onCreate reads the user's saved choices, compares them with the correct answers and
 * computes an IQ value. It awards coins only for improvement on the best previous score and saves
 * progress to preferences before it builds the list. The adapter puts a summary card at position 0
 * and explanation cards after it; explanationCount limits how many appear. Rewarded or
 * interstitial ads, a coin purchase, or sharing the IQ image to a VK wall raise that limit or
 * publish the result.
 */
package com.eldezo.testiq;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.appodeal.ads.Appodeal;
import com.appodeal.ads.InterstitialCallbacks;
import com.appodeal.ads.RewardedVideoCallbacks;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.vk.sdk.VKAccessToken;
import com.vk.sdk.VKCallback;
import com.vk.sdk.VKSdk;
import com.vk.sdk.api.VKApi;
import com.vk.sdk.api.VKError;
import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.VKRequest;
import com.vk.sdk.api.VKResponse;
import com.vk.sdk.api.model.VKApiPhoto;
import com.vk.sdk.api.model.VKAttachments;
import com.vk.sdk.api.model.VKPhotoArray;
import com.vk.sdk.api.model.VKWallPostResult;
import com.vk.sdk.api.photo.VKImageParameters;
import com.vk.sdk.api.photo.VKUploadImage;
import com.vlonjatg.progressactivity.ProgressFrameLayout;

import java.io.IOException;
import java.util.ArrayList;

import me.grantland.widget.AutofitHelper;

import static android.util.TypedValue.COMPLEX_UNIT_SP;
import static com.eldezo.testiq.PackageNameConstants.ANSWERCOUNTtoIQ;
import static com.eldezo.testiq.PackageNameConstants.buttonEffect;
import static com.eldezo.testiq.PackageNameConstants.resultIntervals;

public class TestResultActivity extends Activity {

    /**
     * delta is the number of newly gained correct answers returned by calculateCoins; the coins
     * shown and added are delta * 10. IQ is assigned when the summary card is bound and later read
     * by the wall-posting code.
     */
    private int testNum, delta, correctAnswersCount, IQ;
    private Test test;
    private Answers answers;

    private RecyclerView mExplanationRecyclerView;
    private ExplanationAdapter mAdapter;
    private SharedPreferences prefs;
    private boolean isAdFromButton = false;
    private TestDrawer testDrawer;

    private ArrayList<ArrayList<Integer>> userAnswers;
    private ProgressFrameLayout progressFrameLayout;
    /**
     * One flag per question, true when every correct option was chosen; its length sets the upper
     * bound of explanationCount.
     */
    private boolean[] userResult;
    /**
     * Number of list items, including the summary card at position 0, so a value of 4 shows the
     * summary plus three explanations. It is capped at userResult.length + 1.
     */
    private int explanationCount;

    private Tracker mTracker;

    /**
     * Reads answers from the "currentUserAnswerFile" preferences, keyed by testnum * 1000 +
     * question number, so question 7 of test 3 is stored under "3007". The answers field must
     * already be set, because padding lengths come from its correct-answer lists.
     */
    private ArrayList<ArrayList<Integer>> getUserAnswers(Context ctx, int testnum, int totalQ) {
        SharedPreferences prefs = ctx.getSharedPreferences("currentUserAnswerFile", Context.MODE_PRIVATE);
        ArrayList<ArrayList<Integer>> userAnswers = new ArrayList<>();
        for (int i = 1; i < totalQ + 1; i++) {
            String userAnswerString = prefs.getString(String.valueOf(testnum * 1000 + i), "");
            if (userAnswerString.equals("")) {
                for (int k = 0; k < answers.getCorrectAnswers().get(i - 1).size(); k++) {
                    userAnswers.add(new ArrayList<Integer>());
                    userAnswers.get(i - 1).add(-1);
                }
            } else {
                // A stored answer is a ";"-separated list of chosen option indexes;
                // Integer.parseInt throws if any piece is not numeric.
                String[] userAnswerStringParsed = userAnswerString.split(";");
                userAnswers.add(new ArrayList<Integer>());
                for (String anUserAnswerStringParsed : userAnswerStringParsed) {
                    userAnswers.get(i - 1).add(Integer.parseInt(anUserAnswerStringParsed));
                }
                // Pads with -1 so the list is at least as long as the correct-answer list. For
                // example, a saved "4" on a question with two correct options becomes [4, -1].
                if (userAnswerStringParsed.length < answers.getCorrectAnswers().get(i - 1).size()) {
                    for (int k = 0; k < answers.getCorrectAnswers().get(i - 1).size() - userAnswerStringParsed.length; k++) {
                        userAnswers.get(i - 1).add(-1);
                    }
                }
            }
        }
        return userAnswers;
    }

    /**
     * Permissions requested at VK login: wall posting and photo upload are both needed by
     * postTestResultOnWallVK and makePost.
     */
    private static String[] sMyScope = new String[]{
            "wall",
            "photos"};

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // VKSdk.onActivityResult returns false when the result is not from its login flow; only
        // then is the result passed to the superclass.
        if (!VKSdk.onActivityResult(requestCode, resultCode, data, new VKCallback<VKAccessToken>() {
            @Override
            public void onResult(VKAccessToken res) {
                // A successful login from onClickVK continues straight into publishing, so the
                // user does not have to tap again.
                postTestResultOnWallVK();
            }

            @Override
            public void onError(VKError error) {
                // Toasts must be shown on the main thread, and the SDK callbacks are not assumed
                // to run there, so every message is posted through runOnUiThread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(TestResultActivity.this, getString(R.string.smth_went_wrong_vk), Toast.LENGTH_SHORT).show();
                    }
                });
            }
        })) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Draws the "my IQ" text over the R.drawable.iq image and uploads it as a JPEG at quality 0.9.
     * On success it attaches the uploaded photo to a wall post built by makePost. It relies on the
     * IQ field having been set when the summary card was bound.
     */
    private void postTestResultOnWallVK() {
        final Toast toast = Toast.makeText(TestResultActivity.this, getString(R.string.publish_in_process_vk), Toast.LENGTH_SHORT);
        toast.show();
        // Looks up the text description for the current IQ value; this is the same map the summary
        // card uses.
        final String iqText = PackageNameConstants.resultIntervals.get(String.valueOf(IQ));
        TestDrawer td = new TestDrawer(TestResultActivity.this);
        final Bitmap photo = td.writeTextOnDrawable(BitmapFactory.decodeResource(getResources(), R.drawable.iq),
                getString(R.string.my_IQ, IQ, iqText)).getBitmap();
        VKRequest request = VKApi.uploadWallPhotoRequest(new VKUploadImage(photo, VKImageParameters.jpgImage(0.9f)), 0, 0);
        request.executeWithListener(new VKRequest.VKRequestListener() {
            @Override
            public void onComplete(VKResponse response) {
                // The bitmap is recycled only after the upload completes; on error it is left to
                // the garbage collector.
                photo.recycle();
                // The upload response is taken to hold at least one photo, and the first one
                // becomes the attachment.
                VKApiPhoto photoModel = ((VKPhotoArray) response.parsedModel).get(0);
                VKAttachments attachments = new VKAttachments(photoModel);
                // The message is a store-page address built from the running app's package name,
                // so it stays correct if the package is renamed.
                makePost(attachments, "https://play.google.com/store/apps/details?id=" + MainApplication.getContext().getPackageName() + "&referrer=utm_source%3Dvk");
            }

            @Override
            public void onError(VKError error) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(TestResultActivity.this, getString(R.string.smth_went_wrong_vk), Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }

    /**
     * Creates a wall post with the given attachment and text and reports success or failure with a
     * toast. setModelClass makes the response parse as a VKWallPostResult.
     */
    private void makePost(VKAttachments attachments, String message) {
        VKRequest post = VKApi.wall().post(VKParameters.from("owner_id", null, "attachments", attachments, "message", message));
        post.setModelClass(VKWallPostResult.class);
        post.executeWithListener(new VKRequest.VKRequestListener() {
            @Override
            public void onComplete(VKResponse response) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(TestResultActivity.this, getString(R.string.post_published_success_vk), Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onError(VKError error) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(TestResultActivity.this, getString(R.string.smth_went_wrong_vk), Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }

    /**
     * Click handler bound from the layout. When the user is logged out, login starts, and its
     * result comes back through onActivityResult, which then publishes.
     */
    public void onClickVK(View v) {
        if (!VKSdk.isLoggedIn()) {
            VKSdk.login(this, sMyScope);
        } else {
            postTestResultOnWallVK();
        }
    }

    /**
     * Holds the five layouts of one list item. The same item layout serves both the summary card
     * and explanation cards; onBindViewHolder chooses which parts are visible.
     */
    private class ExplanationHolder extends RecyclerView.ViewHolder {
        private LinearLayout questionLayout, resultLayout, answerLayout, questionNumLayout, mainItemLayout;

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

        ExplanationHolder(View v) {
            super(v);
            questionLayout = v.findViewById(R.id.qExplLayout);
            answerLayout = v.findViewById(R.id.aExplLayout);
            questionNumLayout = v.findViewById(R.id.nExplLayout);
            resultLayout = v.findViewById(R.id.resultLayout);
            mainItemLayout = v.findViewById(R.id.mainLayoutItem);
        }

        /**
         * Fills an explanation card for list position `position`. Position 0 is the summary, so
         * question data is read at index position - 1; for example, position 1 shows question 0.
         * The caller must first clear the child layouts, because this method only adds views.
         */
        void bindExplanation(int position) {
            TextView qNum = new TextView(TestResultActivity.this);

            qNum.setGravity(Gravity.END);
            qNum.setTextSize(COMPLEX_UNIT_SP, 30);
            // The label uses the list position directly, so numbering starts at 1 even though
            // question indexes start at 0.
            qNum.setText(getString(R.string.question_num).concat(String.valueOf(position)));

            // Weights 0.8 and 1.2 split the number row between the label and the status icon.
            LinearLayout.LayoutParams tvQNum = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT, 0.8f);
            ImageView ivQ = testDrawer.drawQuestionStatus(userResult[position - 1]);
            AutofitHelper.create(qNum).setMaxLines(1);
            tvQNum.gravity = Gravity.END;
            questionNumLayout.addView(qNum, tvQNum);
            LinearLayout.LayoutParams ivParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT, 1.2f);
            ivParams.gravity = Gravity.START;
            questionNumLayout.setGravity(Gravity.START);
            questionNumLayout.addView(ivQ, ivParams);
            Question question = test.getQuestionByNum(position - 1);
            testDrawer.drawQuestionOnlyForExplanation(question, questionLayout);
            testDrawer.drawBothAnswers(answerLayout, userResult[position - 1], userAnswers.get(position - 1), answers.getCorrectAnswers().get(position - 1), question, answers.getExplanations().get(position - 1));
            // On the last visible card, while the full explanation has not been bought, shows the
            // button that unlocks every explanation for 360 coins. The same price is used in
            // getAllExplanations and openCurrentTestExplanation.
            if (position == explanationCount - 1 && !prefs.getBoolean(String.valueOf(testNum).concat("_isExplanationOpened"), false)) {
                final Button bGetAllExplanations = mainItemLayout.findViewById(R.id.bGetAllExplanations);
                bGetAllExplanations.setVisibility(View.VISIBLE);
                bGetAllExplanations.setText(getString(R.string.getAllExplanations, 360));
                TestDrawer.manageViewBackground(bGetAllExplanations, ContextCompat.getColor(mainItemLayout.getContext(), R.color.common_color),
                        ContextCompat.getColor(mainItemLayout.getContext(), R.color.common_color), 0);
                buttonEffect(mainItemLayout.getContext(), bGetAllExplanations);
            }
        }
    }

    /**
     * Item count comes from explanationCount, so raising that field and calling
     * notifyDataSetChanged reveals more cards.
     */
    private class ExplanationAdapter extends RecyclerView.Adapter<ExplanationHolder> {

        @Override
        public ExplanationHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
            View view = layoutInflater.inflate(R.layout.list_item_explanation, parent, false);
            return new TestResultActivity.ExplanationHolder(view);
        }

        /**
         * Holders are recycled, so each bind first resets margins, hides every optional button and
         * removes the views added by the previous bind. Without that, recycled cards would show
         * duplicated or leftover content.
         */
        @Override
        public void onBindViewHolder(final ExplanationHolder holder, int position) {

            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) holder.getMainItemLayout().getLayoutParams();
            params.setMargins(0, 0, 0, 0);
            final LinearLayout resultLayout = holder.getResultLayout();
            resultLayout.setVisibility(View.GONE);
            holder.getQuestionLayout().removeAllViews();
            holder.getAnswerLayout().removeAllViews();
            holder.getQuestionNumLayout().removeAllViews();

            holder.getMainItemLayout().findViewById(R.id.bGetAllExplanations).setVisibility(View.GONE);
            holder.getMainItemLayout().findViewById(R.id.bReturn).setVisibility(View.GONE);
            holder.getMainItemLayout().findViewById(R.id.show).setVisibility(View.GONE);
            holder.getMainItemLayout().findViewById(R.id.bExplainAllPromo).setVisibility(View.GONE);
            // Position 0 is the summary card; every other position is an explanation.
            if (holder.getAdapterPosition() == 0) {

                resultLayout.setVisibility(View.VISIBLE);
                // The VK share button stays visible only when the locale resource is "ru", "uk" or
                // "kk".
                if (!getString(R.string.locale).equals("ru") &&
                        !getString(R.string.locale).equals("uk") &&
                        !getString(R.string.locale).equals("kk")) {
                    resultLayout.findViewById(R.id.bVkShare).setVisibility(View.GONE);
                }
                TextView tvResult = resultLayout.findViewById(R.id.testTextResult);
                // Stores IQ in the field here, which is the value postTestResultOnWallVK later
                // reads.
                IQ = ANSWERCOUNTtoIQ(correctAnswersCount);
                tvResult.setText(getString(R.string.test_finished_message, IQ,
                        correctAnswersCount,
                        answers.getTotalQuestionCount()).concat(System.getProperty("line.separator")).
                        concat(getString(R.string.your_IQ, resultIntervals.get(String.valueOf(IQ)))));
                TextView tvCoinResult = resultLayout.findViewById(R.id.testCoinResult);
                // Shows coins from this attempt only; delta is 0 when the score did not beat the
                // saved best.
                tvCoinResult.setText(getString(R.string.test_coins_earned, delta * PackageNameConstants.coinMultiplier));
                holder.getMainItemLayout().findViewById(R.id.line_separator).setVisibility(View.GONE);
            } else {
                holder.getMainItemLayout().findViewById(R.id.line_separator).setVisibility(View.VISIBLE);
                holder.bindExplanation(position);
            }

            // Extra work for the last visible card: a 200-pixel bottom margin and the return
            // button. While explanations remain locked, it also adds the ad button and possibly
            // the promo button.
            if (holder.getAdapterPosition() == explanationCount - 1) {
                params.setMargins(0, 0, 0, 200);
                final Button bReturn = holder.getMainItemLayout().findViewById(R.id.bReturn);
                if (!prefs.getBoolean(String.valueOf(testNum).concat("_isExplanationOpened"), false)) {
                    final Button bShowNext = holder.getMainItemLayout().findViewById(R.id.show);
                    bShowNext.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mTracker.setScreenName("FREE_ANSWERS_CLICK");
                            mTracker.send(new HitBuilders.ScreenViewBuilder().build());

                            // Marks that the ad came from this button, so onInterstitialClosed
                            // grants the three explanations. Other interstitials closing before
                            // this flag is set give no reward.
                            isAdFromButton = true;
                            // The ad format depends on the clicked card's position. With
                            // explanationCount 4 the last position is 3, 3 / 3 = 1 and 1 % 3 = 1,
                            // so the interstitial is tried. With explanationCount 10, 9 / 3 = 3 and
                            // 3 % 3 = 0, so the rewarded video is tried first if loaded.
                            if (Appodeal.isLoaded(Appodeal.REWARDED_VIDEO) && (holder.getAdapterPosition() / 3) % 3 == 0) {
                                Appodeal.show(TestResultActivity.this, Appodeal.REWARDED_VIDEO);
                            } else if (Appodeal.isLoaded(Appodeal.INTERSTITIAL)) {
                                Appodeal.show(TestResultActivity.this, Appodeal.INTERSTITIAL);
                            } else {
                                Toast.makeText(TestResultActivity.this, getString(R.string.no_chartboost_available), Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                    bShowNext.setVisibility(View.VISIBLE);
                    TestDrawer.manageViewBackground(bShowNext, ContextCompat.getColor(holder.getMainItemLayout().getContext(), R.color.common_color),
                            ContextCompat.getColor(holder.getMainItemLayout().getContext(), R.color.common_color), 0);
                    buttonEffect(holder.getMainItemLayout().getContext(), bShowNext);
                    // The promo button appears only while "freeTestNum" is still 0 and the named
                    // package is not installed. A click stores testNum there, which hides the
                    // button on later binds when testNum is nonzero.
                    if (prefs.getInt("freeTestNum", 0) == 0 &&
                            !MainApplication.isPackageInstalled(MainActivity.packageNameForInstall, getPackageManager())) {
                        final Button bExplainAllPromo = holder.getMainItemLayout().findViewById(R.id.bExplainAllPromo);
                        bExplainAllPromo.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mTracker.setScreenName("PROMO_BUTTON_CLICK");
                                mTracker.send(new HitBuilders.ScreenViewBuilder().build());
                                prefs.edit().putInt("freeTestNum", testNum).apply();
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + MainActivity.packageNameForInstall + "&referrer=utm_source%3Diqpromo")));
                            }
                        });
                        bExplainAllPromo.setVisibility(View.VISIBLE);
                        TestDrawer.manageViewBackground(bExplainAllPromo, ContextCompat.getColor(holder.getMainItemLayout().getContext(), R.color.common_color),
                                ContextCompat.getColor(holder.getMainItemLayout().getContext(), R.color.common_color), 0);
                        buttonEffect(holder.getMainItemLayout().getContext(), bExplainAllPromo);
                    }
                    // The return button text depends on whether explanations are still locked.
                    bReturn.setText(getString(R.string.after_another_test));
                } else {
                    bReturn.setText(getString(R.string.to_next_test));
                }
                bReturn.setVisibility(View.VISIBLE);
                TestDrawer.manageViewBackground(bReturn, ContextCompat.getColor(holder.getMainItemLayout().getContext(), R.color.common_color),
                        ContextCompat.getColor(holder.getMainItemLayout().getContext(), R.color.common_color), 0);
                buttonEffect(holder.getMainItemLayout().getContext(), bReturn);
            }
        }

        @Override
        public int getItemCount() {
            return explanationCount;
        }
    }

    /**
     * Awards the difference between this score and the best saved score for the test, and saves
     * the new best. With nothing saved, the stored value reads as -1, so 0 correct still beats it
     * and 0 is saved. Example: first attempt with 12 correct gives 12; a later 15 gives 3; a later
     * 10 gives 0 and leaves 15 saved.
     */
    private int calculateCoins(int answerCount) {
        int ans, savedCorrAnswers = prefs.getInt(String.valueOf(testNum).concat("_corrAnsw"), -1);
        ans = 0;
        if (savedCorrAnswers < answerCount) {
            // Reads the saved value again with default 0, so a first attempt gains its full count
            // instead of count + 1.
            ans = answerCount - prefs.getInt(String.valueOf(testNum).concat("_corrAnsw"), 0);
            prefs.edit().putInt(String.valueOf(testNum).concat("_corrAnsw"), answerCount).apply();
        }
        return ans;
    }

    /**
     * Turns the remaining time "m:ss" into seconds used out of 30 minutes. For "12:05", minutes =
     * 12 and the leading zero sends "05" to the single-digit branch, giving 5 seconds; the result
     * is 1800 - 725 = 1075. A null string throws from split and returns the full 1800.
     */
    private int transformTime(String timeString) {
        int minutes, seconds;
        try {
            minutes = Integer.valueOf(timeString.split(":")[0]);
            String secondsFormatted = timeString.split(":")[1];
            if (secondsFormatted.startsWith("0")) {
                // For a value such as "05", only the second character is read.
                seconds = Character.getNumericValue(secondsFormatted.charAt(1));
            } else {
                seconds = Integer.valueOf(secondsFormatted);
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
            return 30 * 60;
        }
        return 30 * 60 - (minutes * 60 + seconds);
    }

    /**
     * Must run after calculateCoins, because it uses delta to add delta * 10 coins. The best IQ
     * and its time are replaced only when strictly exceeded, so a tie keeps the earlier time.
     */
    private void saveAllDataLocally() {
        prefs.edit().putInt(String.valueOf(testNum).concat("_totalAnsw"), answers.getTotalQuestionCount()).apply();
        int IQ = ANSWERCOUNTtoIQ(correctAnswersCount);
        // "testtime" is the remaining time passed by the screen that started this one.
        int timeInSeconds = transformTime(getIntent().getStringExtra("testtime"));
        if (prefs.getInt(String.valueOf(testNum).concat("_IQ"), 0) < IQ) {
            prefs.edit().putInt(String.valueOf(testNum).concat("_IQ"), IQ).apply();
            prefs.edit().putInt(String.valueOf(testNum).concat("time"), timeInSeconds).apply();
        }
        prefs.edit().putInt("coinAmount", prefs.getInt("coinAmount", 0) + delta * PackageNameConstants.coinMultiplier).apply();
    }

    /**
     * Opens three more explanation cards, clamped to the question count plus the summary. For
     * example, 11 questions and explanationCount 10 give 13, which is clamped to 12. The count is
     * saved per test, so a later visit starts from it instead of 4.
     */
    private void rewardWithThreeExplanations() {
        Toast.makeText(TestResultActivity.this, getString(R.string.three_questions_opened), Toast.LENGTH_LONG).show();
        explanationCount += 3;
        if (explanationCount > userResult.length + 1) {
            explanationCount = userResult.length + 1;
        }
        prefs.edit().putInt("openedFreeForTest" + String.valueOf(testNum), explanationCount).apply();
        // Rebinding every item moves the last-card buttons to the new last position.
        mAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_result);

        // The test number defaults to 1 when the extra is missing; every preferences key below is
        // scoped by it.
        testNum = getIntent().getIntExtra("testnum", 1);

        mTracker = ((MainApplication) this.getApplication()).getTracker();

        progressFrameLayout = findViewById(R.id.progress);
        prefs = getSharedPreferences("userData", Context.MODE_PRIVATE);
        // A stored value of 0 means nothing was unlocked yet, so the default of 4 (summary plus
        // three explanations) is used.
        explanationCount = prefs.getInt("openedFreeForTest" + String.valueOf(testNum), 0) == 0 ? 4 : prefs.getInt("openedFreeForTest" + String.valueOf(testNum), 0);
        // The interstitial callbacks send analytics screen names, and a close event rewards only
        // when isAdFromButton was set by the ad button.
        Appodeal.setInterstitialCallbacks(new InterstitialCallbacks() {

            @Override
            public void onInterstitialLoaded(boolean b) {
            }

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
                if (isAdFromButton)
                    rewardWithThreeExplanations();
            }

        });
        try {
            testDrawer = new TestDrawer(this);
            // Answers must exist before getUserAnswers, which reads its correct-answer lists for
            // padding.
            answers = new Answers(this, testNum);

            ArrayList<ArrayList<Integer>> correctAnswers = answers.getCorrectAnswers();
            userAnswers = getUserAnswers(this, testNum, answers.getTotalQuestionCount());
            userResult = new boolean[correctAnswers.size()];
            correctAnswersCount = 0;
            // a question counts as correct only if every correct answer was chosen
            outer:
            for (int i = 0; i < correctAnswers.size(); i++) {
                // Only inclusion is checked, so extra wrong choices do not fail a question:
                // correct {2} with chosen {2, 5} counts as correct.
                for (int k = 0; k < correctAnswers.get(i).size(); k++) {
                    if (!userAnswers.get(i).contains(correctAnswers.get(i).get(k))) {
                        userResult[i] = false;
                        continue outer;
                    }
                }
                correctAnswersCount++;
                userResult[i] = true;
            }
            // A test whose explanations were already bought shows every question, overriding the
            // free-unlock count read above.
            if (prefs.getBoolean(String.valueOf(testNum).concat("_isExplanationOpened"), false)) {
                explanationCount = userResult.length + 1;
            }
            // Coins are computed and saved before the list is built. Showing this screen again for
            // the same answers therefore adds no further coins, because the best score already
            // matches.
            delta = calculateCoins(correctAnswersCount);
            saveAllDataLocally();

            mExplanationRecyclerView = findViewById(R.id.explanation_recycler_view);
            mExplanationRecyclerView.setLayoutManager(new LinearLayoutManager(this));

            // The Test object is built after scoring because only the explanation cards need its
            // question data.
            test = new Test(this, getIntent().getIntExtra("testnum", 1));

            mAdapter = new ExplanationAdapter();

            mExplanationRecyclerView.setAdapter(mAdapter);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlocks every explanation for this test: it saves the purchase flag, deducts 360 coins and
     * hides the unlock button. The summary plus all questions are then shown. The key built from
     * testNum + "_isExplanationOpened" matches the key read elsewhere.
     */
    public void openCurrentTestExplanation() {
        prefs.edit().putBoolean(testNum + "_isExplanationOpened", true).apply();
        prefs.edit().putInt("coinAmount", prefs.getInt("coinAmount", 0) - 360).apply();
        // findViewById returns the first matching button in the activity; only the last visible
        // card shows one.
        findViewById(R.id.bGetAllExplanations).setVisibility(View.GONE);
        explanationCount = userResult.length + 1;
        mAdapter.notifyDataSetChanged();
    }

    public void leaveTest(View v) {
        finish();
    }

    /**
     * With enough coins, the unlock happens at once. Otherwise the shop opens with the shortfall;
     * for example, 200 coins gives a delta of 160. Completion there is picked up through the flag
     * check in onStart.
     */
    public void getAllExplanations(View v) {
        int explanationPrice = 360;
        if (prefs.getInt("coinAmount", 0) < explanationPrice) {
            progressFrameLayout.showLoading();
            final int delta = explanationPrice - prefs.getInt("coinAmount", 0);
            ShopManager shopManager = new ShopManager(this, delta, testNum);
            shopManager.initShopList();
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Displays the balance that will remain after the 360 deduction, computed
                    // before openCurrentTestExplanation applies it.
                    Toast.makeText(TestResultActivity.this, getString(R.string.coins_left, prefs.getInt("coinAmount", 0) - 360), Toast.LENGTH_SHORT).show();
                }
            });

            openCurrentTestExplanation();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The bottom banner is shown while the screen is visible and hidden again in onStop.
        Appodeal.show(this, Appodeal.BANNER_BOTTOM);
        // Rewarded-video callbacks are registered on every start. A finished video always grants
        // three explanations, without checking isAdFromButton.
        Appodeal.setRewardedVideoCallbacks(new RewardedVideoCallbacks() {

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
            public void onRewardedVideoShown() {
            }

            @Override
            public void onRewardedVideoFinished(int i, String s) {
                mTracker.setScreenName("onRewardedVideoRewarded!");
                mTracker.send(new HitBuilders.ScreenViewBuilder().build());
                rewardWithThreeExplanations();
            }

            @Override
            public void onRewardedVideoClosed(boolean finished) {
            }
        });
        // Re-checks the purchase flag on each start, so an unlock completed on another screen
        // shows every question when the user returns.
        if (prefs.getBoolean(String.valueOf(testNum).concat("_isExplanationOpened"), false)) {
            explanationCount = userResult.length + 1;
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        Appodeal.hide(this, Appodeal.BANNER_BOTTOM);
    }

    @Override
    public void onResume() {
        super.onResume();
        Appodeal.onResume(this, Appodeal.BANNER);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Detaches the adapter and clears both ad callback registrations, which are anonymous
        // objects holding this activity. Later ad events therefore cannot reach a destroyed
        // screen.
        mExplanationRecyclerView.setAdapter(null);
        Appodeal.setInterstitialCallbacks(null);
        Appodeal.setRewardedVideoCallbacks(null);
        System.gc();
    }
}
