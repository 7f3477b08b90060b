/*
 * Holds a person's record for one term parsed from JSON: the term, a career code, three Grade
 * summaries, and indicators for standing, probation, enrollment eligibility and withdrawal. Every
 * @Key field takes the JSON key of the same name, and every accessor only reads or stores its
 * field. It is the result type of User's single-term enrollment request.
 */
package edu.sellania.api.client.user.model;

import com.google.api.client.util.Key;

public class EnrolledTerm {
    @Key
    private String kind;
    @Key
    private Term term;
    @Key
    private String academicCareerCode;
    /**
     * These three fields share the Grade type but come from separate JSON keys, so termGrade,
     * cpsloGrade and higherEdGrade can each be null independently.
     */
    @Key
    private Grade termGrade;
    @Key
    private Grade cpsloGrade;
    @Key
    private Grade higherEdGrade;
    /**
     * The flags are strings rather than booleans, so they carry whatever value the service sends,
     * and any test must compare the string form.
     */
    @Key
    private String eligibleToEnrollFlag;
    @Key
    private String deansListFlag;
    @Key
    private String academicProbationFlag;
    /**
     * The action code and its description arrive as a pair; compare the code rather than the
     * description.
     */
    @Key
    private String academicStandingActionCode;
    @Key
    private String academicStandingActionDescription;
    @Key
    private String classLevelDescription;
    /**
     * withdrawFlag and withdrawDescription form the same kind of pair.
     */
    @Key
    private String withdrawFlag;
    @Key
    private String withdrawDescription;
    /**
     * Kept as a String, not DateTime, so no date parsing happens here and callers must parse it
     * themselves.
     */
    @Key
    private String academicStandingActionDate;

    public String getKind() {
        return kind;
    }

    public void setKind(final String kind) {
        this.kind = kind;
    }

    public Term getTerm() {
        return term;
    }

    public void setTerm(final Term term) {
        this.term = term;
    }

    public String getAcademicCareerCode() {
        return academicCareerCode;
    }

    public void setAcademicCareerCode(final String academicCareerCode) {
        this.academicCareerCode = academicCareerCode;
    }

    public Grade getTermGrade() {
        return termGrade;
    }

    public void setTermGrade(final Grade termGrade) {
        this.termGrade = termGrade;
    }

    public Grade getCpsloGrade() {
        return cpsloGrade;
    }

    public void setCpsloGrade(final Grade cpsloGrade) {
        this.cpsloGrade = cpsloGrade;
    }

    public Grade getHigherEdGrade() {
        return higherEdGrade;
    }

    public void setHigherEdGrade(final Grade higherEdGrade) {
        this.higherEdGrade = higherEdGrade;
    }

    public String getEligibleToEnrollFlag() {
        return eligibleToEnrollFlag;
    }

    public void setEligibleToEnrollFlag(final String eligibleToEnrollFlag) {
        this.eligibleToEnrollFlag = eligibleToEnrollFlag;
    }

    public String getDeansListFlag() {
        return deansListFlag;
    }

    public void setDeansListFlag(final String deansListFlag) {
        this.deansListFlag = deansListFlag;
    }

    public String getAcademicProbationFlag() {
        return academicProbationFlag;
    }

    public void setAcademicProbationFlag(final String academicProbationFlag) {
        this.academicProbationFlag = academicProbationFlag;
    }

    public String getAcademicStandingActionCode() {
        return academicStandingActionCode;
    }

    public void setAcademicStandingActionCode(final String academicStandingActionCode) {
        this.academicStandingActionCode = academicStandingActionCode;
    }

    public String getAcademicStandingActionDescription() {
        return academicStandingActionDescription;
    }

    public void setAcademicStandingActionDescription(final String academicStandingActionDescription) {
        this.academicStandingActionDescription = academicStandingActionDescription;
    }

    public String getClassLevelDescription() {
        return classLevelDescription;
    }

    public void setClassLevelDescription(final String classLevelDescription) {
        this.classLevelDescription = classLevelDescription;
    }

    public String getWithdrawFlag() {
        return withdrawFlag;
    }

    public void setWithdrawFlag(final String withdrawFlag) {
        this.withdrawFlag = withdrawFlag;
    }

    public String getWithdrawDescription() {
        return withdrawDescription;
    }

    public void setWithdrawDescription(final String withdrawDescription) {
        this.withdrawDescription = withdrawDescription;
    }

    public String getAcademicStandingActionDate() {
        return academicStandingActionDate;
    }

    public void setAcademicStandingActionDate(final String academicStandingActionDate) {
        this.academicStandingActionDate = academicStandingActionDate;
    }
}
