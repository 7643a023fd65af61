package com.belronor.android.framework.app.survey;

/**
 * An active survey: its id and its question.
 */
public class Survey {
    private final String mId;
    private final String mQuestion;

    Survey(String id, String question) {
        mId = id;
        mQuestion = question;
    }

    public String getId() {
        return mId;
    }

    public String getQuestion() {
        return mQuestion;
    }
}
