/*
 * Holds one enrolled class parsed from JSON: identifiers, paired code and description strings,
 * enrollment status, grade details, instructor and meeting patterns. Every @Key field is filled
 * from the JSON key of the same name, and every setter only stores its argument, so the object
 * enforces no rules of its own. It is the result type of the single-class request in User and the
 * element type of EnrolledClassList.items.
 */
package edu.sellania.api.client.user.model;

import com.google.api.client.util.Key;

public class EnrolledClass {
    @Key
    private String kind;
    /**
     * Has the same name as the {classLabel} placeholder in User's single-class request path.
     */
    @Key
    private String classLabel;
    /**
     * This and the other code fields down to classStatusDescription are plain strings. No enum
     * conversion takes place, so whatever value the service sends passes through unchanged.
     */
    @Key
    private String subjectCode;
    @Key
    private String subjectDescription;
    @Key
    private String courseCatalogNumber;
    @Key
    private String courseCatalogDescription;
    @Key
    private String section;
    @Key
    private String termCode;
    @Key
    private String termDescription;
    @Key
    private String role;
    @Key
    private String componentCode;
    @Key
    private String componentDescription;
    @Key
    private String classStatusCode;
    @Key
    private String classStatusDescription;
    /**
     * This and the other nested objects stay null when their key is absent from the response, so
     * check before dereferencing them.
     */
    @Key
    private EnrollmentStatus enrollmentStatus;
    /**
     * The JSON key is gradeInformation, the field name, while its type is EnrolledClassGrade.
     */
    @Key
    private EnrolledClassGrade gradeInformation;
    @Key
    private Instructor instructor;
    /**
     * Stays null, not empty, when meetingPatterns is absent from the response.
     */
    @Key
    private MeetingPattern[] meetingPatterns;

    public String getKind() {
        return kind;
    }

    public void setKind(final String kind) {
        this.kind = kind;
    }

    public String getClassLabel() {
        return classLabel;
    }

    public void setClassLabel(final String classLabel) {
        this.classLabel = classLabel;
    }

    public String getSubjectCode() {
        return subjectCode;
    }

    public void setSubjectCode(final String subjectCode) {
        this.subjectCode = subjectCode;
    }

    public String getSubjectDescription() {
        return subjectDescription;
    }

    public void setSubjectDescription(final String subjectDescription) {
        this.subjectDescription = subjectDescription;
    }

    public String getCourseCatalogNumber() {
        return courseCatalogNumber;
    }

    public void setCourseCatalogNumber(final String courseCatalogNumber) {
        this.courseCatalogNumber = courseCatalogNumber;
    }

    public String getCourseCatalogDescription() {
        return courseCatalogDescription;
    }

    public void setCourseCatalogDescription(final String courseCatalogDescription) {
        this.courseCatalogDescription = courseCatalogDescription;
    }

    public String getSection() {
        return section;
    }

    public void setSection(final String section) {
        this.section = section;
    }

    public String getTermCode() {
        return termCode;
    }

    public void setTermCode(final String termCode) {
        this.termCode = termCode;
    }

    public String getTermDescription() {
        return termDescription;
    }

    public void setTermDescription(final String termDescription) {
        this.termDescription = termDescription;
    }

    public String getRole() {
        return role;
    }

    public void setRole(final String role) {
        this.role = role;
    }

    public String getComponentCode() {
        return componentCode;
    }

    public void setComponentCode(final String componentCode) {
        this.componentCode = componentCode;
    }

    public String getComponentDescription() {
        return componentDescription;
    }

    public void setComponentDescription(final String componentDescription) {
        this.componentDescription = componentDescription;
    }

    public String getClassStatusCode() {
        return classStatusCode;
    }

    public void setClassStatusCode(final String classStatusCode) {
        this.classStatusCode = classStatusCode;
    }

    public String getClassStatusDescription() {
        return classStatusDescription;
    }

    public void setClassStatusDescription(final String classStatusDescription) {
        this.classStatusDescription = classStatusDescription;
    }

    public EnrollmentStatus getEnrollmentStatus() {
        return enrollmentStatus;
    }

    public void setEnrollmentStatus(final EnrollmentStatus enrollmentStatus) {
        this.enrollmentStatus = enrollmentStatus;
    }

    public EnrolledClassGrade getGradeInformation() {
        return gradeInformation;
    }

    public void setGradeInformation(final EnrolledClassGrade gradeInformation) {
        this.gradeInformation = gradeInformation;
    }

    public Instructor getInstructor() {
        return instructor;
    }

    public void setInstructor(final Instructor instructor) {
        this.instructor = instructor;
    }

    /**
     * Returns the stored array itself, so changes to its elements show up in this object.
     */
    public MeetingPattern[] getMeetingPatterns() {
        return meetingPatterns;
    }

    /**
     * Keeps a reference to the caller's array without copying it.
     */
    public void setMeetingPatterns(final MeetingPattern[] meetingPatterns) {
        this.meetingPatterns = meetingPatterns;
    }
}
