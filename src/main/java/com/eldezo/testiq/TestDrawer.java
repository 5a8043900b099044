/*
 * Builds a quiz screen in code by creating views and adding them to LinearLayouts that are either
 * looked up by id in the held Activity or passed in by the caller. drawQuestionOnly and
 * drawAnswersOnly lay out a question and its answer grid; drawBothAnswers and
 * drawBothAnswersForExplanation lay out rows comparing given and correct answers, followed by an
 * optional explanation. Answer views get ids 1, 2, 3… and progress-bar cells get ids 11, 12…, so
 * the progress setters only work after initializeProgressBar has run. Images are found by drawable
 * name through getIdentifier and loaded by Glide at fixed sizes. manageViewBackground supplies the
 * rounded border that every method uses.
 */
package com.eldezo.testiq;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.Collections;

import me.grantland.widget.AutofitHelper;

/**
 * Holds no state except the Activity, so every method adds new views on each call and never
 * removes old ones; calling a draw method twice on the same layout duplicates its content.
 */
public class TestDrawer {

    /**
     * Used as the Context for every new view, as the source of resources and display metrics, for
     * findViewById lookups, and as the Glide request owner.
     */
    private Activity activity;

    TestDrawer(Activity activity) {
        this.activity = activity;
    }

    /**
     * Adds an optional text view and then an optional image to the layout with id layoutID, in
     * that order; either part is skipped when its attribute is null.
     */
    void drawQuestionOnly(Question question, int layoutID, boolean semitransparent) {

        // za sliku
        BitmapFactory.Options bmo = null;

        // baner za pitanje( tekst / slika)
        LinearLayout banerLayout = activity.findViewById(layoutID);
        LinearLayout.LayoutParams layoutParams;

        // za sliku
        String imgSrc = question.getQuestionAttributes().getInputPicture();

        // Both the text and the image use MATCH_PARENT with weight 1.0, so when both are present
        // they split the banner equally along its orientation.
        if (question.getQuestionAttributes().getQuestionText() != null) {
            layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
            layoutParams.gravity = Gravity.CENTER;

            if (semitransparent) {

                TextView textView = new TextView(activity);
                // The one-argument setTextSize uses sp, so this is a fixed 20sp label with no
                // resizing.
                textView.setTextSize(20);
                textView.setText(question.getQuestionAttributes().getQuestionText());
                textView.setGravity(Gravity.CENTER);

                banerLayout.addView(textView, layoutParams);
            }
            else {

                // This is the non-semitransparent path: AutoResizeTextView is given a 20–80 range
                // and a 40 start size before resizeText is called.
                AutoResizeTextView autoResizeTextView = new AutoResizeTextView(activity);
                autoResizeTextView.setText(question.getQuestionAttributes().getQuestionText());
                autoResizeTextView.setGravity(Gravity.CENTER);
                autoResizeTextView.setMaxTextSize(80);
                autoResizeTextView.setMinTextSize(20);
                autoResizeTextView.setTextSize(40);
                autoResizeTextView.resizeText();

                banerLayout.addView(autoResizeTextView, layoutParams);
            }
        }

        if (imgSrc != null) {
            ImageView imageView = new ImageView(activity);

            // bmo samo da uzme dimenzije slike
            bmo = new BitmapFactory.Options();
            // With inJustDecodeBounds set, decodeResource only fills outWidth and outHeight and
            // allocates no pixels; those two numbers are all the following orientation test needs.
            bmo.inJustDecodeBounds = true;
            BitmapFactory.decodeResource(activity.getResources(), activity.getResources().getIdentifier(imgSrc, "drawable", activity.getPackageName()), bmo);

            // pocetna orijentacija je vertikalna
            banerLayout.setOrientation(LinearLayout.VERTICAL);

            // ako je slika visa nego sira ili je zadat flag "H" -> hocemo horizontalnu orijentaciju
            if (bmo.outHeight > bmo.outWidth || question.getQuestionAttributes().getInputPictFlag().equals("H") ) {
                banerLayout.setOrientation(LinearLayout.HORIZONTAL);
            }

            // Glide loads asynchronously, so the ImageView is added empty and fills in later;
            // override caps the decoded size at 512×512 to bound memory.
            Glide.with(activity).load(activity.getResources().getIdentifier(question.getQuestionAttributes().getInputPicture(), "drawable", activity.getPackageName())).override(512, 512).into(imageView);
            layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
            layoutParams.gravity = Gravity.CENTER;
            banerLayout.addView(imageView, layoutParams);
        }
    }


    // za objasnjenje
    void drawQuestionOnlyForExplanation(Question question, LinearLayout banerLayout) {

        // Unlike drawQuestionOnly, the caller supplies the layout, the text height wraps its
        // content at 30sp, and the orientation is always vertical whatever the image shape.
        LinearLayout.LayoutParams layoutParams;

        // ako postoji text
           if (question.getQuestionAttributes().getQuestionText() != null ) {
               layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
               layoutParams.gravity = Gravity.CENTER;

               TextView clueTextView = new TextView(activity);

               clueTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 30);
               clueTextView.setText(question.getQuestionAttributes().getQuestionText());
               clueTextView.setGravity(Gravity.CENTER);

               banerLayout.addView(clueTextView, layoutParams);
           }

        // ako postoji slika
          if (question.getQuestionAttributes().getInputPicture() != null ) {
            ImageView imageView = new ImageView(activity);

            // orijentacija je vertikalna
            banerLayout.setOrientation(LinearLayout.VERTICAL);

            Glide.with(activity).load(activity.getResources().getIdentifier(question.getQuestionAttributes().getInputPicture(), "drawable", activity.getPackageName())).override(512, 512).into(imageView);

            // da bih mogao da namestim odstojanje
            layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.gravity = Gravity.CENTER;
            // The 80 px side margins are raw pixels, not dp. With adjustViewBounds the image
            // height follows its scaled aspect ratio inside the narrowed width.
            layoutParams.setMargins(80, 0, 80, 0);

            imageView.setAdjustViewBounds(true);
            banerLayout.addView(imageView, layoutParams);
        }
    }

    // crta status pitanja (tacno ili netacno)
    public ImageView drawQuestionStatus(boolean status) {

        // Returns an unattached view; the caller has to add it to a layout. Both icons are
        // requested at 64×64.
        ImageView answerStatusImgView = new ImageView(activity);

        if(status) {
            Glide.with(activity).load(R.drawable.correct).override(64, 64).into(answerStatusImgView);
        } else {
            Glide.with(activity).load(R.drawable.incorrect).override(64, 64).into(answerStatusImgView);
        }

        return  answerStatusImgView;
    }

    // crta samo ponudjene odgovore
    void drawAnswersOnly(Question question) {

        // Each row of the answer matrix becomes one horizontal LinearLayout. The row's entry in
        // getAnswerTypes chooses pictures ("P") or text, so that list needs at least as many
        // entries as the matrix has rows.
        LinearLayout optionsLayout = activity.findViewById(R.id.answerLayout);
        LinearLayout.LayoutParams optionsLayoutParam;
        LinearLayout rowJLayout;
        // Ids run across all rows in row-major order. For example, rows of 3 and 2 options get ids
        // 1,2,3 and then 4,5, so the id of a tapped view identifies its option.
        int optionIDCounter = 1;

        for (int optionNum = 0; optionNum < question.getQuestionAttributes().getAnswerMatrix().size(); optionNum++) {

            rowJLayout = new LinearLayout(activity);
            optionsLayoutParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
            rowJLayout.setOrientation(LinearLayout.HORIZONTAL);
            // da lepo stoji u sredini
            rowJLayout.setGravity(Gravity.CENTER_HORIZONTAL);

            // broj opcija u redu
            int rowColumns = question.getQuestionAttributes().getAnswerMatrix().get(optionNum).size();

            // ako je red slike
            if (question.getQuestionAttributes().getAnswerTypes().get(optionNum).equals("P")) {

                for (int optionColumn = 0; optionColumn < rowColumns; optionColumn++) {

                    ImageView answerImage = new ImageView(activity);
                    answerImage.setId(optionIDCounter);
                    LinearLayout.LayoutParams optionParam;

                    Glide.with(activity).load(activity.getResources().getIdentifier(question.getQuestionAttributes().getAnswerMatrix().get(optionNum).get(optionColumn), "drawable", activity.getPackageName())).override(256, 256).into(answerImage);

                    // A row shorter than the longest row gets fixed-width cells centred with equal
                    // gaps. With a 1080 px screen, a longest row of 4 and this row of 2:
                    // optionWidth = 270, sum = 540, diff = 540, margin = 540/3 = 180. The layout
                    // is then 180+270+180+270+180 = 1080, with the last cell also taking the right
                    // margin.
                    if (question.getQuestionAttributes().getAnswerMatrix().get(optionNum).size() < question.getQuestionAttributes().getMaxAnswerRowLength()) {
                        // red je kraci od najduzeg: fiksna sirina opcije i jednake margine izmedju njih

                        int phoneWidth = activity.getResources().getDisplayMetrics().widthPixels;

                        int optionWidth = phoneWidth/question.getQuestionAttributes().getMaxAnswerRowLength();

                        optionParam = new LinearLayout.LayoutParams(optionWidth, LinearLayout.LayoutParams.MATCH_PARENT);
                        answerImage.setAdjustViewBounds(true);

                        int sum = rowColumns*optionWidth;
                        int diff = phoneWidth-sum;
                        int margin = diff/(rowColumns+1);

                        if (optionColumn != rowColumns-1) {
                            optionParam.setMargins(margin, 0, 0, 0);
                        } else {
                            optionParam.setMargins(margin, 0, margin, 0);
                        }
                        optionParam.gravity = Gravity.CENTER;
                    } else {
                        // A full-length row instead shares the width equally through weight 1.0,
                        // with 5 px left and bottom gaps.
                        optionParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
                        optionParam.setMargins(5, 0, 0, 5);
                    }

                    // padding da okvir ne prekrije sliku
                    answerImage.setPadding(5,5,5,5);

                    // Only clickability is set here; no listener is attached in this method.
                    answerImage.setClickable(true);
                    rowJLayout.addView(answerImage, optionParam);

                    manageViewBackground(answerImage, Color.LTGRAY, Color.TRANSPARENT, 5);

                    optionIDCounter++;
                }
            } else {
                // ako su opcije tekst

                for (int optionColumn = 0; optionColumn < rowColumns; optionColumn++) {

                    AutoResizeTextView answerTextView = new AutoResizeTextView(activity);

                    answerTextView.setId(optionIDCounter);
                    answerTextView.setGravity(Gravity.CENTER);

                    LinearLayout.LayoutParams optionParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
                    optionParam.setMargins(10, 0, 10, 5);
                    answerTextView.setPadding(5,5,5,5);

                    answerTextView.setClickable(true);

                    // 45sp is the starting size. The posted Runnable below may later limit the
                    // line count, and AutofitHelper then shrinks the text to fit.
                    answerTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 45);

                    // Declared final so the anonymous Runnable can capture it.
                    final String MY_TEXT = question.getQuestionAttributes().getAnswerMatrix().get(optionNum).get(optionColumn);
                    answerTextView.setText(MY_TEXT);

                    // najvise onoliko redova koliko ima reci duzih od jednog znaka
                    answerTextView.post(new Runnable() {
                        public void run() {

                            String[] tokens = MY_TEXT.split(" ");
                            int len = tokens.length;

                            for(String token:tokens) {
                                if(token.length() == 1) {
                                    len--;
                                }
                            }

                            if(len < answerTextView.getLineCount()) {
                                AutofitHelper.create(answerTextView).setMaxLines(len);
                            }
                        }
                    });

                    rowJLayout.addView(answerTextView, optionParam);

                    manageViewBackground(answerTextView, Color.LTGRAY, Color.TRANSPARENT, 5);

                    optionIDCounter++;
                }
            }
            // Each row has weight 1.0, so rows share the answer layout's height equally regardless
            // of how many options they hold.
            optionsLayout.addView(rowJLayout, optionsLayoutParam);
        }
    }

    /**
     * Shows a header label, then one row for each correct answer, then the explanation if it is
     * not empty. Sorting changes the caller's list in place.
     */
    public void drawBothAnswersForExplanation(LinearLayout layout, Question question, ArrayList<Integer> correctAnswerIDs, String explanation) {

        // sortiramo ID-eve odgovora
        Collections.sort(correctAnswerIDs);

        // da svaki objekat bude na sred i sa istim parametrima
        LinearLayout allAnswersLayout = new LinearLayout(activity);
        allAnswersLayout.setOrientation(LinearLayout.HORIZONTAL);

        // The full display width in pixels sets each answer row's height to width/2; a 1080 px
        // wide screen gives 540 px tall rows.
        Display display = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        float width  = outMetrics.widthPixels;

        LinearLayout.LayoutParams allAnswersLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
        layoutParams.gravity = Gravity.CENTER;

        TextView correctAnswersIndicatorLabel = new TextView(activity);

        // jednina ili mnozina prema broju tacnih
        if(correctAnswerIDs.size() == 1) {
            correctAnswersIndicatorLabel.setText(activity.getString(R.string.correct_answer));
        } else {
            correctAnswersIndicatorLabel.setText(activity.getString(R.string.correct_answers));
        }

        correctAnswersIndicatorLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        correctAnswersIndicatorLabel.setGravity(Gravity.CENTER);

        layout.addView(allAnswersLayout, allAnswersLayoutParams);
        allAnswersLayout.addView(correctAnswersIndicatorLabel, layoutParams);

        // .. j indikuje red *j*
        for (int j = 0; j < correctAnswerIDs.size(); j++) {

            LinearLayout rowJLayout = new LinearLayout(activity);
            rowJLayout.setOrientation(LinearLayout.HORIZONTAL);

            LinearLayout.LayoutParams paramsRowsGlobal = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) width/2, 1.0f);

            ImageView correctAnswerImage = new ImageView(activity);
            // Both an image view and a text view are created for every row, but only one gets
            // content; ViewNullToValue later picks the filled one.
            AutoResizeTextView correctAnswerTextView = new AutoResizeTextView(activity);

            // The returned string serves both as a drawable name and as the text to show.
            String correctAnswerStringID = question.getQuestionAttributes().getAnswerById(correctAnswerIDs.get(j));

            // slika ako postoji drawable i naziv pocinje sa "p", inace tekst
            int resID = activity.getResources().getIdentifier(correctAnswerStringID, "drawable", activity.getPackageName());
            // A picture is used only when a drawable with that name exists (getIdentifier returns
            // 0 otherwise) and the name starts with "p" or "P". For example, text "Paris" with no
            // such drawable is shown as text, and so is a drawable named "circle".
            if (resID != 0 && correctAnswerStringID.toLowerCase().startsWith("p")) {
                Glide.with(activity).load(resID).override(512, 512).into(correctAnswerImage);

                correctAnswerImage.setAdjustViewBounds(true);
                manageViewBackground(correctAnswerImage, Color.GREEN, Color.TRANSPARENT, 5);
            } else {
                correctAnswerTextView.setGravity(Gravity.CENTER);
                correctAnswerTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 50);

                final String MY_TEXT = correctAnswerStringID;
                correctAnswerTextView.setText(MY_TEXT);

                correctAnswerTextView.post(new Runnable() {
                    public void run() {

                        String[] tokens = MY_TEXT.split(" ");
                        int len = tokens.length;

                        for(String token:tokens) {
                            if(token.length() == 1) {
                                len--;
                            }
                        }

                        if(len < correctAnswerTextView.getLineCount()) {
                            AutofitHelper.create(correctAnswerTextView).setMaxLines(len);
                        }
                    }
                });

                manageViewBackground(correctAnswerTextView, Color.GREEN, Color.TRANSPARENT, 5);
            }

            // The image branch leaves the text view blank, so ViewNullToValue returns the image;
            // the text branch makes it return the text view.
            ViewNullToValue(correctAnswerImage, correctAnswerTextView).setPadding(5,5,5,5);

            params.setMargins(30, 5, 30, 5);
            params.gravity = Gravity.CENTER;

            rowJLayout.addView(ViewNullToValue(correctAnswerImage, correctAnswerTextView), params);
            layout.addView(rowJLayout, paramsRowsGlobal);

        }
        // explanation must be non-null. An empty string adds nothing; otherwise the label is the
        // R.string.explanation text, a space, and the explanation.
        if (!explanation.equals(""))
        {
            LinearLayout.LayoutParams textViewParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
            textViewParams.gravity = Gravity.CENTER;

            TextView explanationLabel = new TextView(activity);
            textViewParams.gravity = Gravity.CENTER;

            explanationLabel.setTextSize(25);
            explanationLabel.setText(activity.getString(R.string.explanation).concat(" ").concat(explanation));

            layout.addView(explanationLabel, textViewParams);
        }
    }

    /**
     * Draws a two-column table with the user's answers on the left and the correct ones on the
     * right. Both lists are sorted in place and then paired by position, so checkedAnswerIDs needs
     * at least as many entries as correctAnswerIDs. For example, correct [3,1] and checked [2,-1]
     * become [1,3] and [-1,2], so row 0 pairs "no answer" with answer 1.
     */
    public void drawBothAnswers(LinearLayout layout, boolean answerStatus, ArrayList<Integer> checkedAnswerIDs, ArrayList<Integer> correctAnswerIDs, Question question, String explanation) {

        // sortiramo ID-eve odgovora
        Collections.sort(checkedAnswerIDs);
        Collections.sort(correctAnswerIDs);

        // da svaki objekat bude na sred i sa istim parametrima
        LinearLayout allAnswersLayout = new LinearLayout(activity);
        allAnswersLayout.setOrientation(LinearLayout.HORIZONTAL);

        Display display = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        float width  = outMetrics.widthPixels;

        LinearLayout.LayoutParams allAnswersLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
        layoutParams.gravity = Gravity.CENTER;

        TextView answerIndicatorLabel = new TextView(activity);
        TextView correctAnswersIndicatorLabel = new TextView(activity);

        // jednina ili mnozina prema broju tacnih
        if(correctAnswerIDs.size() == 1) {
            answerIndicatorLabel.setText(activity.getString(R.string.user_answer));
            correctAnswersIndicatorLabel.setText(activity.getString(R.string.correct_answer));
        } else {
            answerIndicatorLabel.setText(activity.getString(R.string.user_answers));
            correctAnswersIndicatorLabel.setText(activity.getString(R.string.correct_answers));
        }

        answerIndicatorLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        correctAnswersIndicatorLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);

        answerIndicatorLabel.setGravity(Gravity.CENTER);
        correctAnswersIndicatorLabel.setGravity(Gravity.CENTER);

        layout.addView(allAnswersLayout, allAnswersLayoutParams);
        allAnswersLayout.addView(answerIndicatorLabel, layoutParams);
        allAnswersLayout.addView(correctAnswersIndicatorLabel, layoutParams);

        // .. j indikuje red *j*
        for (int j = 0; j < correctAnswerIDs.size(); j++) {

            LinearLayout rowJLayout = new LinearLayout(activity);
            rowJLayout.setOrientation(LinearLayout.HORIZONTAL);

            LinearLayout.LayoutParams paramsRowsGlobal = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            // One params object is shared by both columns in a row; weight 1.0 gives each half the
            // width, and the height is half the screen width.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) width/2, 1.0f);

            ImageView correctAnswerImage = new ImageView(activity);
            ImageView userAnswerImage = new ImageView(activity);

            AutoResizeTextView correctAnswerTextView = new AutoResizeTextView(activity);
            AutoResizeTextView userAnswerTextView = new AutoResizeTextView(activity);

            String correctAnswerStringID = question.getQuestionAttributes().getAnswerById(correctAnswerIDs.get(j));
            String userAnswerStringID = question.getQuestionAttributes().getAnswerById(checkedAnswerIDs.get(j));

            // slika ako postoji drawable i naziv pocinje sa "p", inace tekst
            int resID = activity.getResources().getIdentifier(correctAnswerStringID, "drawable", activity.getPackageName());
            if (resID != 0 && correctAnswerStringID.toLowerCase().startsWith("p")) {
                Glide.with(activity).load(resID).override(512, 512).into(correctAnswerImage);

                correctAnswerImage.setAdjustViewBounds(true);
                manageViewBackground(correctAnswerImage, Color.GREEN, Color.TRANSPARENT, 5);
            } else {
                correctAnswerTextView.setGravity(Gravity.CENTER);
                correctAnswerTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 50);

                final String MY_TEXT = correctAnswerStringID;
                correctAnswerTextView.setText(MY_TEXT);

                correctAnswerTextView.post(new Runnable() {
                    public void run() {

                        String[] tokens = MY_TEXT.split(" ");
                        int len = tokens.length;

                        for(String token:tokens) {
                            if(token.length() == 1) {
                                len--;
                            }
                        }

                        if(len < correctAnswerTextView.getLineCount()) {
                            AutofitHelper.create(correctAnswerTextView).setMaxLines(len);
                        }
                    }
                });

                manageViewBackground(correctAnswerTextView, Color.GREEN, Color.TRANSPARENT, 5);
            }

            // -1 znaci da korisnik nije odgovorio
            if(checkedAnswerIDs.get(j) == -1) {
                Glide.with(activity).load(R.drawable.noanswer).override(300, 300).into(userAnswerImage);

                userAnswerImage.setAdjustViewBounds(true);
            } else {

                resID = activity.getResources().getIdentifier(userAnswerStringID, "drawable", activity.getPackageName());

                // The same picture-or-text rule as for correct answers applies, but user pictures
                // are requested at 256×256 instead of 512×512.
                if (resID != 0 && userAnswerStringID.toLowerCase().startsWith("p")) {
                    Glide.with(activity).load(resID).override(256, 256).into(userAnswerImage);

                    userAnswerImage.setAdjustViewBounds(true);
                } else {
                    userAnswerTextView.setGravity(Gravity.CENTER);
                    userAnswerTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 50);

                    final String MY_TEXT = userAnswerStringID;
                    userAnswerTextView.setText(MY_TEXT);

                    userAnswerTextView.post(new Runnable() {
                        public void run() {

                            String[] tokens = MY_TEXT.split(" ");
                            int len = tokens.length;

                            for(String token:tokens) {
                                if(token.length() == 1) {
                                    len--;
                                }
                            }

                            if(len < userAnswerTextView.getLineCount()) {
                                AutofitHelper.create(userAnswerTextView).setMaxLines(len);
                            }
                        }
                    });
                }
            }

            // The single answerStatus flag colours every user cell the same, green or red, while
            // correct cells are always green.
            if(answerStatus) {
                manageViewBackground(ViewNullToValue(userAnswerImage, userAnswerTextView), Color.GREEN, Color.TRANSPARENT, 5);
            } else {
                manageViewBackground(ViewNullToValue(userAnswerImage, userAnswerTextView), Color.RED, Color.TRANSPARENT, 5);
            }

            ViewNullToValue(userAnswerImage, userAnswerTextView).setPadding(5,5,5,5);

            ViewNullToValue(correctAnswerImage, correctAnswerTextView).setPadding(5,5,5,5);

            params.setMargins(5, 5, 5, 5);
            params.gravity = Gravity.CENTER;

            // The user cell is added before the correct cell, which puts it on the left under the
            // first header label.
            rowJLayout.addView(ViewNullToValue(userAnswerImage, userAnswerTextView), params);
            rowJLayout.addView(ViewNullToValue(correctAnswerImage, correctAnswerTextView), params);
            layout.addView(rowJLayout, paramsRowsGlobal);

        }
        if (!explanation.equals(""))
        {
            LinearLayout.LayoutParams textViewParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
            textViewParams.gravity = Gravity.CENTER;

            TextView explanationLabel = new TextView(activity);
            textViewParams.gravity = Gravity.CENTER;

            explanationLabel.setTextSize(25);
            explanationLabel.setText(activity.getString(R.string.explanation).concat(" ").concat(explanation));

            layout.addView(explanationLabel, textViewParams);
        }
    }


    // vraca view sa tekstom ako tekst nije prazan, inace drugi view
    public View ViewNullToValue(View mainView, View helpView) {
        // Returns whichever of the two views is a non-blank AutoResizeTextView, falling back to
        // the other view. In this file it is always called as (ImageView, AutoResizeTextView), so
        // the second branch runs and the text view wins whenever its trimmed text is non-empty.
        // When neither argument is an AutoResizeTextView the result is null, so at least one of
        // the two must be one before setPadding or addView is called on the result.
        if(mainView instanceof AutoResizeTextView) {
            if(((AutoResizeTextView)mainView).getText().toString().trim().equals("")) {
                return helpView;
            } else {
                return mainView;
            }
        } else {
            if(helpView instanceof AutoResizeTextView) {
                if(((AutoResizeTextView)helpView).getText().toString().trim().equals("")) {
                    return mainView;
                } else {
                    return helpView;
                }
            } else {
                return null;
            }
        }
    }

    // okvir sa zaobljenim uglovima kao pozadina
    public static void manageViewBackground(View view, int strokeColor, int fillColor, int strokeWidth) {

        // The default GradientDrawable shape is a rectangle. Corner radius and stroke width are
        // raw pixels, so a transparent fill gives an outline and an equal stroke and fill give a
        // solid cell.
        GradientDrawable gradientDrawable = new GradientDrawable();

        // Specify radius for the corners of the rectangle
        gradientDrawable.setCornerRadius(15);
        gradientDrawable.setStroke(strokeWidth, strokeColor);

        gradientDrawable.setColor(fillColor);

        // move to background drawable
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            view.setBackgroundDrawable(gradientDrawable);
        } else {
            view.setBackground(gradientDrawable);
        }

    }

    /**
     * Draws each "~"-separated part of tagLine on its own line, starting at baseline y and moving
     * down one line step each time.
     */
    private void drawMultiLineTextOnImage(String tagLine, float x, float y, Paint tagPaint, Canvas canvas)
    {
        String[] tagLineTokens = tagLine.split("~");
        // ascent is negative, so the height is descent minus ascent. For a height of 40 the step
        // is 40 + 4 = 44, giving baselines y, y+44, y+88.
        float currentTextHeight = -tagPaint.ascent() + tagPaint.descent();

        if(tagPaint.getStyle() == Paint.Style.FILL_AND_STROKE || tagPaint.getStyle() == Paint.Style.STROKE) {
            // A stroked style grows the glyphs, so the stroke width is added to keep the lines
            // from touching.
            currentTextHeight = currentTextHeight + tagPaint.getStrokeWidth();
        }
        float intervalPaddingY = currentTextHeight*0.1f;

        // String.split drops trailing empty strings, so the trailing "~" that divideImageText may
        // leave does not add an empty line.
        for (int i = 0; i < tagLineTokens.length; i++) {

            String str = tagLineTokens[i];
            float nextLineY = y + (currentTextHeight + intervalPaddingY) * i;
            canvas.drawText(str, x, nextLineY, tagPaint);
        }
    }

    // deli tekst u redove odvojene sa "~"
    private String divideImageText(String tagLine, int numberOfRows) {

        // Greedily packs words into roughly numberOfRows lines of about length/numberOfRows
        // characters each, ending each line with "~". numberOfRows must be non-zero or the integer
        // division throws. For "one two three four five six" (27 chars, 3 rows, target 9) the
        // result is "one two three~four five~six ", with a trailing space.
        int tagLineLength = tagLine.length();

        String[] tagLineTokens = tagLine.split(" ");

        int tagLineLengthPerRow = tagLineLength / numberOfRows;
        int countTotalTagLineChar = 0;
        String finalString = "";

        for (String token : tagLineTokens) {
            // A word longer than the target gets a line to itself, and the next words start a new
            // count.
            if(token.length() > tagLineLengthPerRow)
            {
                if(countTotalTagLineChar > 0)
                    finalString += "~";
                finalString = finalString + token;

                finalString += "~";
                countTotalTagLineChar = 0;
            }
            else
            {
                String newToken = finalString + token;

                int newCount = countTotalTagLineChar + token.length();

                // The word that reaches or passes the target stays on the current line, and the
                // line is ended after it; so lines can run over the target rather than break
                // early.
                if(newCount >= tagLineLengthPerRow)
                {
                    finalString = newToken;
                    finalString += "~";
                    countTotalTagLineChar = 0;
                }
                else
                {
                    finalString = newToken;
                    finalString += " ";
                    // The +1 counts the space just added after the word.
                    countTotalTagLineChar = newCount + 1;
                }
            }
        }

        return finalString;
    }

    public BitmapDrawable writeTextOnDrawable(Bitmap bitmap, String text) {

        Typeface tf= Typeface.create("Helvetica", Typeface.BOLD);

        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);
        paint.setTypeface(tf);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(convertToPixels(30, activity));

        Rect textRect = new Rect();
        paint.getTextBounds(text, 0, text.length(), textRect);

        // Canvas needs a mutable bitmap, so the text is drawn on an ARGB_8888 copy and the bitmap
        // passed in is left unchanged.
        Bitmap mutableBitmap = Bitmap.createBitmap(bitmap).copy(Bitmap.Config.ARGB_8888, true);

        Canvas canvas = new Canvas(mutableBitmap);

        //Calculate the positions
        int xPos = (int) (canvas.getWidth()/1.35);

        // ascent is negative, so the added term moves the first baseline up by one and a half
        // glyph centre-offsets, to make room for the three lines. For a height of 800, ascent -28
        // and descent 7, this gives 400 + (-10.5 × 3) = 368.5, which truncates to 368.
        int yPos = (int) (canvas.getHeight() / 2  + ((paint.descent() + paint.ascent()) / 2) * 3) ;

        drawMultiLineTextOnImage(divideImageText(text, 3), xPos, yPos, paint, canvas);     // 3 znaci da se tekst deli na 3 reda


        return new BitmapDrawable(activity.getResources(), mutableBitmap);
    }

    /**
     * Converts dp to pixels with the display density, adding 0.5 before truncation to round to the
     * nearest pixel: 30dp at density 2.625 gives 78.75 + 0.5 = 79.25, so 79.
     */
    public static int convertToPixels(int nDP, Activity activity)
    {
        final float conversionScale = activity.getResources().getDisplayMetrics().density;

        return (int) ((nDP * conversionScale) + 0.5f) ;
    }


    /**
     * Adds one equal-weight cell per question with ids 11 to 10+numberOfQuestions. Each cell
     * starts filled with on_click_color because its stroke and fill use the same colour.
     */
    public void initializeProgressBar(int numberOfQuestions) {

        LinearLayout progressLayout = activity.findViewById(R.id.progressLayout);
        int numberingID = 11;

        for (int questionNumber = 0; questionNumber < numberOfQuestions; questionNumber++) {
            ImageView progressImgView = new ImageView(activity);
            manageViewBackground(progressImgView, ContextCompat.getColor(activity, R.color.on_click_color), ContextCompat.getColor(activity, R.color.on_click_color), 1);

            progressImgView.setAdjustViewBounds(true);
            progressImgView.setId(numberingID);

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
            layoutParams.gravity = Gravity.CENTER;

            progressLayout.addView(progressImgView, layoutParams);

            numberingID++;
        }
    }

    public void setQuestionStatusInProgressBar(int questionNumber, boolean status) {

        // questionNumber is zero-based and must be below the count given to initializeProgressBar;
        // otherwise findViewById returns null and the cast view is dereferenced.
        ImageView progressImgView = activity.findViewById(11 + questionNumber);

        progressImgView.setImageResource(android.R.color.transparent);

        if (status) {
            // true fills the cell with common_color; false sets it back to the same on_click_color
            // it started with.
            manageViewBackground(progressImgView, ContextCompat.getColor(activity, R.color.common_color), ContextCompat.getColor(activity, R.color.common_color), 1);
        } else {
            manageViewBackground(progressImgView, ContextCompat.getColor(activity, R.color.on_click_color), ContextCompat.getColor(activity, R.color.on_click_color), 1);
        }

        progressImgView.invalidate();
    }

    /**
     * Starts or stops the blinking on one progress cell, using the same zero-based numbering and
     * precondition as setQuestionStatusInProgressBar.
     */
    public void setQuestionFocusInProgressBar(int questionNumber, boolean animation) {

        ImageView progressImgView = activity.findViewById(11 + questionNumber);
        if(animation) {
            blinkingAnimation(progressImgView);
        } else {
            progressImgView.clearAnimation();
        }

        progressImgView.invalidate();
    }

    public void blinkingAnimation(View view) {
        // Fades from fully visible to invisible; REVERSE with INFINITE repeats then fades back in,
        // so one full blink takes 1000 ms and continues until clearAnimation is called.
        Animation anim = new AlphaAnimation(1.0f, 0.0f);
        anim.setDuration(500); //You can manage the blinking time with this parameter
        anim.setInterpolator(new LinearInterpolator());
        anim.setRepeatCount(Animation.INFINITE);
        anim.setRepeatMode(Animation.REVERSE);
        view.startAnimation(anim);
    }
}
