/*
 * Holds the grade details of one enrolled class parsed from JSON: unit counts, current and
 * previous grade, grade points and repeat information. Each @Key field maps to the JSON key of the
 * same name.
 */
package edu.sellania.api.client.user.model;

import com.google.api.client.util.Key;

import java.math.BigDecimal;

public class EnrolledClassGrade {
    /**
     * The unit counts are ints, so an absent key reads 0, which cannot be told apart from a real
     * zero.
     */
    @Key
    private int unitsAttempted;
    @Key
    private int unitsEarned;
    @Key
    private int unitsGraded;
    /**
     * grade and previousGrade are kept as strings, so no numeric conversion happens here.
     */
    @Key
    private String grade;
    @Key
    private String previousGrade;
    /**
     * BigDecimal keeps the decimal value exactly as parsed, without floating-point rounding, and
     * stays null when the key is absent.
     */
    @Key
    private BigDecimal gradePoints;
    @Key
    private String basisEnrollCode;
    /**
     * repeatCode and repeatDescription form a code and description pair, like those in
     * EnrolledClass.
     */
    @Key
    private String repeatCode;
    @Key
    private String repeatDescription;

    public int getUnitsAttempted() {
        return unitsAttempted;
    }

    public void setUnitsAttempted(final int unitsAttempted) {
        this.unitsAttempted = unitsAttempted;
    }

    public int getUnitsEarned() {
        return unitsEarned;
    }

    public void setUnitsEarned(final int unitsEarned) {
        this.unitsEarned = unitsEarned;
    }

    public int getUnitsGraded() {
        return unitsGraded;
    }

    public void setUnitsGraded(final int unitsGraded) {
        this.unitsGraded = unitsGraded;
    }

    public String getGrade() {
        return grade;
    }

    public void setGrade(final String grade) {
        this.grade = grade;
    }

    public String getPreviousGrade() {
        return previousGrade;
    }

    public void setPreviousGrade(final String previousGrade) {
        this.previousGrade = previousGrade;
    }

    public BigDecimal getGradePoints() {
        return gradePoints;
    }

    public void setGradePoints(final BigDecimal gradePoints) {
        this.gradePoints = gradePoints;
    }

    public String getBasisEnrollCode() {
        return basisEnrollCode;
    }

    public void setBasisEnrollCode(final String basisEnrollCode) {
        this.basisEnrollCode = basisEnrollCode;
    }

    public String getRepeatCode() {
        return repeatCode;
    }

    public void setRepeatCode(final String repeatCode) {
        this.repeatCode = repeatCode;
    }

    public String getRepeatDescription() {
        return repeatDescription;
    }

    public void setRepeatDescription(final String repeatDescription) {
        this.repeatDescription = repeatDescription;
    }
}
