/*
 * Holds a question's text, type and answer, and provides a lookup that maps an integer code to one
 * of a given set of answers. Subclasses supply the constructor values; answer is the only field
 * that is not final.
 */
package com.sellaren.ips.internal.obfuscated;

public abstract class Question {
    protected final String text;
    protected final Questionnaire.Type type;
    protected Answer answer;

    protected Question(String text, Questionnaire.Type type, Answer answer) {
        this.text = text;
        this.type = type;
        this.answer = answer;
    }

    /**
     * Linear search that returns the first answer whose code matches, so with duplicate codes the
     * earliest one in the array wins. An empty array or an unknown code raises
     * InvalidDataException, while a null array or a null element throws NullPointerException.
     */
    public static Answer findAnswer(int answerCode, Answer[] answers) throws InvalidDataException {
        Answer result = null;

        for (Answer answer : answers) {
            if (answer.getCode() == answerCode) {
                result = answer;
                break;
            }
        }

        if (result == null) {
            throw new InvalidDataException("answer int " + answerCode + " is undefined.");
        }
        return result;
    }

    public Questionnaire.Type getType() {
        return type;
    }

    public Answer getAnswer() {
        return answer;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        // Compares exact classes, so two different subclasses are never equal even with the same
        // fields.
        if (other == null || getClass() != other.getClass()) {
            return false;
        }

        Question that = (Question) other;

        if (answer == null ? that.answer != null : !answer.equals(that.answer)) {
            return false;
        }
        if (text == null ? that.text != null : !text.equals(that.text)) {
            return false;
        }
        return type == that.type;
    }

    @Override
    public int hashCode() {
        // Null fields add 0; the answer's hash starts from 31 instead of 1.
        int result = 31 + (answer == null ? 0 : answer.hashCode());
        result = 31 * result + (text == null ? 0 : text.hashCode());
        result = 31 * result + (type == null ? 0 : type.hashCode());
        return result;
    }
}
