/*
 * Holds one set of unit counts, GPA and grade-point totals parsed from JSON. EnrolledTerm uses it
 * for three separate fields, and each @Key field maps to the JSON key of the same name.
 */
package edu.sellania.api.client.user.model;

import com.google.api.client.util.Key;

import java.math.BigDecimal;

public class Grade {
    @Key
    private int unitsAttempted;
    @Key
    private int unitsEarned;
    @Key
    private int unitsGraded;
    /**
     * gpa and gradePoints are BigDecimal, so decimal values survive exactly; both stay null when
     * absent, while the int fields read 0.
     */
    @Key
    private BigDecimal gpa;
    @Key
    private BigDecimal gradePoints;
    /**
     * Unlike gradePoints, this is an int and reads 0 when its key is absent.
     */
    @Key
    private int gradePointsDeficient;

    /**
     * The gpa accessors come first even though the field follows the unit counts; declaration
     * order has no effect on JSON mapping.
     */
    public BigDecimal getGpa() {
        return gpa;
    }

    public void setGpa(final BigDecimal gpa) {
        this.gpa = gpa;
    }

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

    public BigDecimal getGradePoints() {
        return gradePoints;
    }

    public void setGradePoints(final BigDecimal gradePoints) {
        this.gradePoints = gradePoints;
    }

    public int getGradePointsDeficient() {
        return gradePointsDeficient;
    }

    public void setGradePointsDeficient(final int gradePointsDeficient) {
        this.gradePointsDeficient = gradePointsDeficient;
    }
}
