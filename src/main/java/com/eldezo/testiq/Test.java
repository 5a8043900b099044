/*
 * Builds the questions of one test from the current locale's questions asset and answers
 * navigation queries over them. The constructor scans the lines: a line starting "T<n>Q" for the
 * requested test opens a new question, the lines after it are collected for that question, and the
 * first "T<n+1>Q" line ends the scan. Each question's lines then become a Question backed by the
 * "currentUserAnswerFile" preferences. List positions are zero-based, while the collected line
 * groups are keyed from 1.
 */
package com.eldezo.testiq;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class Test {
    private int totalQuestionNumber = 0;
    /**
     * Body lines of each question keyed from 1 to totalQuestionNumber; the header line itself is
     * not stored.
     */
    private Map<Integer, List<String>> fileLines;
    private ArrayList<Question> questionArrayList;

    public Test(Context context, int testNumber) {
        try {
            InputStream is = context.getAssets().open("questions-" +
                    context.getString(R.string.locale) + ".txt");
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(is,"utf8"));
            StringBuilder stringBuilder = new StringBuilder();
            String line = null;
            boolean startFile = false;
            List<String> stringList = new LinkedList<>();
            fileLines = new HashMap<>();
            try {
                line = bufferedReader.readLine();

                while (line != null) {
                    // stringBuilder holds only the current line and is replaced after each read.
                    stringBuilder.append(line);
                    // questions of the next test end the current one
                    if (stringBuilder.toString().startsWith("T" + (testNumber + 1) + "Q")) {
                        break;
                    }
                    // A line of the previous test turns collection off, so its bodies are not
                    // taken into this test.
                    if (stringBuilder.toString().startsWith("T" + (testNumber - 1) + "Q")) {
                        startFile = false;
                    } else if (stringBuilder.toString().startsWith("T" + testNumber + "Q")) {
                        totalQuestionNumber++;
                        // Each header after the first stores the lines gathered for the question
                        // before it: at the second header, question 1's list goes under key 1 and
                        // a fresh list begins.
                        if (totalQuestionNumber > 1) {
                            fileLines.put(totalQuestionNumber - 1, stringList);
                            stringList = new LinkedList<>();
                        }
                        startFile = true;
                    } else if (startFile) {
                        stringList.add(stringBuilder.toString());
                    }
                    line = bufferedReader.readLine();
                    stringBuilder = new StringBuilder();
                }

                // Stores the last question's lines, which no later header closes; if no header was
                // found, this puts an empty list under key 0.
                fileLines.put(totalQuestionNumber, stringList);

            } finally {
                bufferedReader.close();
            }

        } catch (IOException e) {
            // If the asset cannot be opened, nothing is read, the count stays 0 and the loop below
            // builds no questions.
            e.printStackTrace();
        }
        questionArrayList = new ArrayList<>(totalQuestionNumber);
        SharedPreferences currentUserAnswer = context.getSharedPreferences(
                "currentUserAnswerFile", Context.MODE_PRIVATE);
        // Builds questions numbered 1 to n into list positions 0 to n-1.
        for (int questionNumber = 1; questionNumber < totalQuestionNumber + 1; questionNumber++) {
            Question question = new Question(currentUserAnswer, testNumber,
                    fileLines.get(questionNumber), questionNumber);
            questionArrayList.add(question);
        }
    }

    public int getTotalQuestionNumber() {
        return totalQuestionNumber;
    }

    /**
     * Takes a zero-based position: with 10 questions, position 8 returns the question at 9, and
     * position 9 returns null.
     */
    public Question getNextQuestion(int currentQuestionNumber) {
        if (currentQuestionNumber + 1 < totalQuestionNumber ){
            return questionArrayList.get(currentQuestionNumber + 1);
        }
        return null;
    }

    /**
     * Returns null at position 0 and otherwise the question one position back.
     */
    public Question getPreviousQuestion(int currentQuestionNumber) {
        if (currentQuestionNumber > 0) {
            return questionArrayList.get(currentQuestionNumber - 1);
        }
        return null;
    }

    public Question getQuestionByNum(int questionNumber) {
        return questionArrayList.get(questionNumber);
    }

    public boolean isLastQuestion(int currentQuestionNumber) {
        return currentQuestionNumber == totalQuestionNumber - 1;
    }

    /**
     * True when the current question is the last one or every later question is answered; for
     * example, at position 3 of 5 only position 4 is checked.
     */
    public boolean isLastAnsweredQuestion(int currentQuestionNumber) {
            if (currentQuestionNumber == totalQuestionNumber - 1) {
                return true;
            } else {
                for (int i = currentQuestionNumber + 1; i < totalQuestionNumber; i++) {
                    Question currentQuestion = questionArrayList.get(i);
                    if (!currentQuestion.isAnswered()) return false;
                }
                return true;
            }
    }

    /**
     * Also true for a test with no questions.
     */
    public boolean ifAllAnswered() {
        for (Question question : questionArrayList) {
            if (!question.isAnswered()) return false;
        }
        return true;
    }

    /**
     * Each Question restores its own stored answers from the preferences it was given.
     */
    public void restoreUserAnswersFromFile() {
        for (Question question : questionArrayList) {
            question.restoreQuestionAnswers();
        }
    }
}
