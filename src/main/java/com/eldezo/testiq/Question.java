/*
 * Models one question of a test: it parses the question's description lines into text, a picture
 * and a matrix of answer items, and tracks which answers the user has picked. Picks are kept as
 * view ids in SelectedAnswer, which caps them at the question's correct-answer count. Once set,
 * they are saved to the preferences file under the key testNum * 1000 + questionNumber.
 * restoreQuestionAnswers reads that entry back, so a revisited question shows its earlier choice
 * and counts as answered when the choice is complete.
 */
package com.eldezo.testiq;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

public class Question {
    private SharedPreferences currentFile; //preferences file
    private int questionNumber;//current question number
    private int testNum; //current test
    private boolean isAnswered;
    private int[] userAnswers;
    private QuestionAttributes questionAttributes;
    private SelectedAnswer selectedAnswer;
    
    /**
     * If QuestionAttributes throws IOException, selectedAnswer is left null as well, because it is
     * created afterwards.
     */
    Question(SharedPreferences currentFile, int testNum, List<String> questionStringList, int questionNumber) {
        this.currentFile = currentFile;
        this.questionNumber = questionNumber;
        this.testNum = testNum;
        try {
            questionAttributes = new QuestionAttributes(questionStringList);
            selectedAnswer = new SelectedAnswer();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public QuestionAttributes getQuestionAttributes() {
        return questionAttributes;
    }

    public SelectedAnswer getSelectedAnswer() {
        return selectedAnswer;
    }

    public boolean isAnswered() {
        return isAnswered;
    }

    public int[] getUserAnswers() {
        return userAnswers;
    }

    /**
     * Keeps the given array itself and writes it to the preferences file at once, so memory and
     * storage stay in step.
     */
    public void setUserAnswers(int[] newUserAnswers) {
        userAnswers = newUserAnswers;
        setUserAnswerInFile(newUserAnswers);
    }

    public void setIsAnswered(boolean newIsAnswered) {
        isAnswered = newIsAnswered;
    }

    public int[] getUserAnswersFromFile() {
        // The key packs test and question together: test 3, question 7 gives "3007", which holds
        // only while a test has fewer than 1000 questions.
        String strAnswers = currentFile.getString(String.valueOf(testNum * 1000 +  questionNumber), "");
        if (strAnswers.equals("")) return null;
        // The saved form is "a;b;"; split drops the trailing empty item, so "12;15;" yields two
        // answers.
        String[] stringAnswers = strAnswers.split(";");
        int[] intAnswers = new int[stringAnswers.length];
        for (int i = 0; i < stringAnswers.length; i++) intAnswers[i] = Integer.parseInt(stringAnswers[i]);
        // Sorted so the result has the same ascending order that SelectedAnswer.getAnswers
        // produces.
        Arrays.sort(intAnswers);
        return intAnswers;
    }

    public void restoreQuestionAnswers() {
        int[] answers = getUserAnswersFromFile();
        if (answers != null) {
            userAnswers = answers;
            // A partial selection is restored but leaves the question unanswered; only a count
            // equal to the correct-answer count marks it answered.
            if (answers.length == questionAttributes.getCorrectAnswerCount()) setIsAnswered(true);
        }
    }

    public void setUserAnswerInFile(int[] newUserAnswers) {
        SharedPreferences.Editor editor = currentFile.edit();
        String strNewUserAnswers = "";
        for (int newUserAnswer : newUserAnswers) {
            strNewUserAnswers += String.valueOf(newUserAnswer) + ";";
        }
        editor.putString(String.valueOf(testNum * 1000 + questionNumber), strNewUserAnswers); //put answers in form answer1;answer2;
        // apply writes to disk asynchronously, but the in-memory preferences return the new value
        // at once.
        editor.apply();
    }

    /**
     * Parses lines of the form PREFIX:value, where value is everything after the first colon.
     */
    public class QuestionAttributes { //question detailed data
        private int totalOptionNumber = 0;
        private int maxAnswerRowLength = 0;
        private String inputPictFlag = ""; //resizing option
        private String inputPicture = null;
        private List<List<String>> answerMatrix;
        private List<String> answerTypes; //P - picture; T - text
        private int correctAnswerCount;
        private String questionText;

        QuestionAttributes(List<String> questionStringList) throws IOException {
            answerMatrix = new ArrayList<List<String>>(); //test data container with lines as answer rows, items as rows` items
            answerTypes = new ArrayList<String>();
            int k = 0;

            //process each line in questionStringList file
            for (String inputLine : questionStringList) {

                if (inputLine.startsWith("ANSWER_COUNT")) { //get correct answer count
                    // The second ";" field of the value is the number of answers to pick, so
                    // "ANSWER_COUNT:x;2" gives 2; a missing second field throws
                    // ArrayIndexOutOfBoundsException.
                    correctAnswerCount = Integer.parseInt(inputLine.substring(inputLine.indexOf(":") + 1, inputLine.length()).split(";")[1]);
                } else if (inputLine.startsWith("INPUT_TEXT")) {
                    questionText = inputLine.substring(inputLine.indexOf(":") + 1, inputLine.length()).trim();
                } else if (inputLine.startsWith("INPUT_PICT")) {
                    // The picture name comes first; an optional second field becomes the resizing
                    // flag, which otherwise stays "".
                    String[] inputPictString = inputLine.substring(inputLine.indexOf(":") + 1, inputLine.length()).trim().split(";"); //get param
                    inputPicture = inputPictString[0];
                    if (inputPictString.length > 1) //flag is optional
                        inputPictFlag = inputPictString[1];
                } else if (inputLine.startsWith("ANSWER_PICT") || inputLine.startsWith("ANSWER_TEXT")) { //working with answers only
                    // Each ANSWER line forms one row whose ";"-separated items are trimmed below.
                    String[] answerRowString = inputLine.substring(inputLine.indexOf(":") + 1, inputLine.length()).split(";"); //get answers row for divide

                    if (answerRowString.length > maxAnswerRowLength) //get max answer row length
                        maxAnswerRowLength = answerRowString.length; //set max length

                    answerMatrix.add(new ArrayList<String>()); //add new row

                    // answerTypes holds one entry per row, parallel to answerMatrix.
                    if (inputLine.startsWith("ANSWER_PICT"))
                        answerTypes.add("P");
                    else
                        answerTypes.add("T");

                    for (String anAnswerRowString : answerRowString) { //working with the last added row
                        answerMatrix.get(k).add(anAnswerRowString.trim()); //get each item in row
                        // Counts items across all rows, so rows of 3 and 2 items give 5.
                        totalOptionNumber++;
                    }
                    // k is always the index of the row just added, because rows are only ever
                    // appended here.
                    k++; //simulate k-lines iterations
                }
            }
        }

        public String getInputPictFlag() {
            return inputPictFlag;
        }

        public int getMaxAnswerRowLength() {
            return maxAnswerRowLength;
        }

        public List<List<String>> getAnswerMatrix() {
            return answerMatrix;
        }

        public String getQuestionText() {
            return questionText;
        }

        public String getInputPicture() {
            return inputPicture;
        }

        public int getCorrectAnswerCount() {
            return correctAnswerCount;
        }

        public int getTotalOptionNumber() {
            return totalOptionNumber;
        }

        public List<String> getAnswerTypes() {
            return answerTypes;
        }

        public String getAnswerById(int intId) {
            // Ids are 1-based and count row by row: with rows of 3 and 2 items, id 4 is the first
            // item of the second row. An id out of range returns "".
            for (int i = 0, intCounter = 1; i < answerMatrix.size(); i++) {
                for (int j = 0; j < answerMatrix.get(i).size(); j++, intCounter++) {
                    if (intCounter == intId) return answerMatrix.get(i).get(j);
                }
            }
            return "";
        }
    }
    
    public class SelectedAnswer {
        private LinkedList<Integer> answerListId; //answers ids
        private int answerTotalCount;

        /**
         * Must run before addAnswer, which relies on the list created here. Restored ids are view
         * ids: a complete set is painted in the common colour, a partial set in yellow.
         */
        public void setSelectedAnswerParameters (int answerTotalCount, int[] answers, Activity activity) {

            this.answerTotalCount = answerTotalCount;
            answerListId = new LinkedList<>();

            if (answers != null) {
                for (int intAnswer : answers) {
                    //fill LinkedList
                    answerListId.add(intAnswer);
                    if (answers.length == answerTotalCount) {
                        TestDrawer.manageViewBackground(activity.findViewById(intAnswer), ContextCompat.getColor(activity, R.color.common_color), 0, 5);
                    } else {
                        TestDrawer.manageViewBackground(activity.findViewById(intAnswer), Color.YELLOW, 0, 5);
                    }
                }
            }
        }

        /**
         * Toggles a pick and returns the id whose view should be unmarked. An existing id is
         * removed and returned; a new id under the limit returns 0; at the limit the most recent
         * pick is replaced. With a limit of 2 and picks [5, 8], adding 9 leaves [5, 9] and returns
         * 8.
         */
        int addAnswer(int intId) {
            if (answerListId.contains(intId)) {
                answerListId.remove(answerListId.indexOf(intId));
                return intId;
            } else if (answerListId.size() < answerTotalCount) {
                answerListId.addLast(intId);
                return 0;
            } else {
                int intRemovedId = answerListId.removeLast();
                answerListId.addLast(intId);
                return intRemovedId;
            }
        }

        boolean allAnswersSelected() {
            return answerListId.size() == answerTotalCount;
        }

        int[] getAnswers() {
            // Copies the picks into a new array sorted ascending, whatever order they were made
            // in.
            int[] answers = new int[answerListId.size()];
            for (int i = 0; i < answerListId.size(); i++) {
                answers[i] = answerListId.get(i);
            }
            Arrays.sort(answers);
            return answers;
        }

        int getAnswerTotalCount() {
            return answerTotalCount;
        }
    }

}
