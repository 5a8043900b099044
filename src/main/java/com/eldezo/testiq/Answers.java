/*
 * Reads the locale-specific answers asset once in the constructor and keeps, for one test, each
 * question's correct option numbers and its explanation text, in file order. Each line is split on
 * "~": field 0 selects the test, field 2 holds comma-separated integers, and an optional field 3
 * holds the explanation. The getters expose the lists the constructor built.
 */
package com.eldezo.testiq;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class Answers {

    private ArrayList<ArrayList<Integer>> correctAnswers;
    private ArrayList<String> explanation;
    private int totalQuestionCount;

    Answers(Context cntxt, int testNum) throws IOException {

        String testNumValue = String.valueOf(testNum);

        // The asset name joins "answers", a dash, the R.string.locale value and ".txt". If the
        // asset is missing, open throws IOException out of the constructor.
        InputStream in = cntxt.getAssets().open("answers" + '-' + cntxt.getString(R.string.locale) + ".txt");
        BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
        totalQuestionCount = 0;
        try
        {
            StringBuilder sb = new StringBuilder();
            String line = reader.readLine();
            correctAnswers = new ArrayList<>();
            explanation = new ArrayList<>();
            while (line != null)
            {
                String[] array = sb.append(line).toString().split("~");
                // A matching line must have at least three fields and only integers in field 2, or
                // parsing throws. Example: with testNum 3, the line "3~q~1,4~Because" adds [1, 4]
                // and "Because".
                if (array[0].equals(testNumValue)){
                    String[] arrayStr = array[2].split(",");
                    correctAnswers.add(new ArrayList<Integer>());

                    for (String s : arrayStr){
                        // Before the increment below, totalQuestionCount equals the index of the
                        // list just added.
                        correctAnswers.get(totalQuestionCount).add(Integer.parseInt(s));
                    }

                    // An explanation is kept only when a line has exactly four fields. Any other
                    // field count stores an empty string, so both lists stay the same length.
                    if (array.length == 4)
                        explanation.add(array[3]);
                    else
                        explanation.add("");

                    totalQuestionCount++;
                }

                line = reader.readLine();
                sb = new StringBuilder();
            }
        }
        finally
        {
            reader.close();
        }
    }

    public ArrayList<ArrayList<Integer>> getCorrectAnswers()
    {
        return correctAnswers;
    }

    public int getTotalQuestionCount()
    {
        return totalQuestionCount;
    }

    public ArrayList<String> getExplanations()
    {
        return explanation;
    }
}
