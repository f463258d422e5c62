/*
 * A Serializable record for one numbered name entry. It holds the Arabic form, translation,
 * transcription, explanation and reference text, plus a selection flag. Callers change the fields
 * through the setters after construction.
 */
package com.selvario.allahnames.pojo;

import java.io.Serializable;

public class Name implements Serializable {

    private String arabicName;
    private String translationName;
    private String transcriptionName;
    private String explanation;
    private String reference;

    private int num;
    private boolean isSelected;

    /**
     * Five of the six arguments are Strings taken by position, so callers must keep the order:
     * Arabic, translation, transcription, explanation, reference. The selection flag always starts
     * false.
     */
    public Name(int num, String ar, String en, String tr, String ex, String ref) {
        this.num = num;
        this.arabicName = ar;
        this.translationName = en;
        this.transcriptionName = tr;
        this.explanation = ex;
        this.reference = ref;
        this.isSelected = false;
    }

    public String getArabicName() {
        return arabicName;
    }

    public String getExplanation() {
        return explanation;
    }

    public int getNum() {
        return num;
    }

    public String getReference() {
        return reference;
    }

    public String getTranscriptionName() {
        return transcriptionName;
    }

    public String getTranslationName() {
        return translationName;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setArabicName(String arabicName) {
        this.arabicName = arabicName;
    }

    public void setExplanation(String explanation) {
        this.explanation = explanation;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public void setReference(String reference) {
        this.reference = reference;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public void setTranscriptionName(String transcriptionName) {
        this.transcriptionName = transcriptionName;
    }

    public void setTranslationName(String translationName) {
        this.translationName = translationName;
    }

    @Override
    public String toString() {
        // Joins the number and translation with a dash. For example, num 5 and translation "The
        // Holy" give "5-The Holy", and a null translation gives "5-null".
        return num+"-"+translationName;
    }
}
