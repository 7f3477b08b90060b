package edu.sellania.its.gateway.portalview;

import edu.sellania.api.client.user.model.EnrolledClass;
import edu.sellania.api.client.user.model.EnrolledTerm;
import edu.sellania.api.client.user.model.MeetingPattern;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds the terms sorted newest first (index 0 is newest) and a term-code-to-QuarterData map.
 * currentTermCode decides which terms count as current, future or past. The constructor sorts the
 * caller's array in place.
 */
public class ClassesData {
    // Class members
    private Map<String, QuarterData> termToQuarterDataMap;
    private List<EnrolledTerm> enrolledTermsList;
    private String currentTermCode;

    // Constant definitions
    private static final String MONDAY = "Monday";
    private static final String TUESDAY = "Tuesday";
    private static final String WEDNESDAY = "Wednesday";
    private static final String THURSDAY = "Thursday";
    private static final String FRIDAY = "Friday";
    private static final String SATURDAY = "Saturday";
    private static final String SUNDAY = "Sunday";

    public ClassesData() {
        this.enrolledTermsList = new ArrayList<>();
        this.termToQuarterDataMap = new HashMap<>();

    }

    /**
     * Creates a new ClassesData object given a list of terms, which is sorted here in
     * descending order.
     *
     * @param enrolledTerms the list of enrolled terms and classes
     * @param currentTerm   the EnrolledTerm object representing the current quarter. *Will* be null
     *                      if not currently enrolled in a class for the quarter.
     * @param nextTerm      the EnrolledTerm object representing the next quarter. *Will* be null if
     *                      not currently enrolled in the next quarter.
     */
    public ClassesData(EnrolledTerm[] enrolledTerms, EnrolledTerm currentTerm, EnrolledTerm
            nextTerm) {

        // Sort enrolled terms list
        Arrays.sort(enrolledTerms, new EnrolledTermComparator());

        // Store the list as an ArrayList.
        this.enrolledTermsList = new ArrayList<>(Arrays.asList(enrolledTerms));

        // Update the current/future term code (or default value if not enrolled)
        if (currentTerm != null) {
            // A current term takes precedence over the next term.
            currentTermCode = currentTerm.getTerm().getTermCode();
        } else if (nextTerm != null) {
            // With no current term, the code is assumed to be two below the next term's, e.g. next
            // "2178" gives "2176". If both terms are null the code stays null, and then no term is
            // current or future.
            currentTermCode = "" + (Integer.parseInt(nextTerm.getTerm().getTermCode()) - 2);
        }

        // Generate the term code to quarter data mapping object
        termToQuarterDataMap = new HashMap<>();
        for (EnrolledTerm term : enrolledTermsList) {
            QuarterData quarterData = new QuarterData(term, this);
            termToQuarterDataMap.put(term.getTerm().getTermCode(), quarterData);

            // Recompute the cumulative gpa if needed
            if (!quarterData.isCurrentQuarter() && !quarterData.isFutureQuarter()) {
                this.updateCumulativeGPA();
            }
        }
    }

    /**
     * Gets the EnrolledTerm array list that the object wraps.
     *
     * @return the EnrolledTerm array list that the ClassesData object is wrapping.
     */
    public List<EnrolledTerm> getEnrolledTermsList() {
        return enrolledTermsList;
    }

    private void setEnrolledTermsList(EnrolledTerm[] enrolledTermsList) {

    }

    /**
     * Sorts the enrolledTermsList in descending order, so index 0 is the newest quarter.
     */
    public static void sortEnrolledTermsList(EnrolledTerm[] enrolledTermsList) {
        // Sorts the given array in place, newest first.
        Arrays.sort(enrolledTermsList, new EnrolledTermComparator());
    }

    /**
     * Sets the current term code.
     *
     * @param currentTermCode the current term code
     */
    public void setCurrentTermCode(String currentTermCode) {
        this.currentTermCode = currentTermCode;
    }

    /**
     * Gets the QuarterData object associated with the given term code.
     *
     * @param termCode the term code of the quarter
     * @return the QuarterData associated with the term, or null if it doesn't exist
     */
    public QuarterData getQuarterData(String termCode) {
        return termToQuarterDataMap.get(termCode);
    }

    /**
     * Gets the computed GPA for the Term at the given index.
     *
     * @return the GPA for the term
     */
    private String getGPA(int index) {
        // Per-term GPA, as opposed to the cumulative getCpsloGrade value.
        return enrolledTermsList.get(index).getTermGrade().getGpa().toString();

    }

    /**
     * Gets the cumulative GPA as a string. Returns "No cumulative GPA yet" if no GPA has been
     * computed yet.
     *
     * @return the cumulative GPA as a string
     */
    public String getCumulativeGPA() {
        String result = "No cumulative GPA yet";
        final int lastGradedIndex = getLastGradedQuarterIndex();

        if (lastGradedIndex >= 0) {
            // The cumulative GPA comes from the most recent past term only.
            result = enrolledTermsList.get(lastGradedIndex).getCpsloGrade().getGpa().toString();
        }
        return result;
    }

    /**
     * Updates the cumulative GPAs for the current and future quarters.
     */
    public void updateCumulativeGPA() {
        int index = 0;
        // Relies on descending order, where current and future terms come before every past term.
        // The list must not be empty. The walk stops at the first past term or at a term not yet
        // in the map.
        QuarterData current = getQuarterData(enrolledTermsList.get(index).getTerm()
                .getTermCode());
        while (current != null && (current.isCurrentQuarter() || current.isFutureQuarter())) {
            current.updateCumulativeGPA(this.getCumulativeGPA());
            current = getQuarterData(enrolledTermsList.get(++index).getTerm()
                    .getTermCode());
        }
    }

    /**
     * Returns true if the quarter at the given index is the current quarter (as determined by
     * currentTermCode).
     */
    public boolean isCurrentQuarter(int index) {
        return isCurrentQuarter(enrolledTermsList.get(index).getTerm().getTermCode());
    }

    /**
     * Returns true if term code is the current quarter (as determined by currentTermCode).
     *
     * @param termCode the term code of the quarter to test
     */
    public boolean isCurrentQuarter(String termCode) {
        // False for every term while currentTermCode is null.
        return termCode.equals(currentTermCode);
    }

    /**
     * Returns true if the quarter at the given index is a future quarter (as determined by
     * currentTermCode).
     */
    public boolean isFutureQuarter(int index) {
        return isFutureQuarter(enrolledTermsList.get(index).getTerm().getTermCode());
    }

    /**
     * Returns true if term code is a future quarter (as determined by currentTermCode).
     *
     * @param termCode the term code of the quarter to test
     */
    public boolean isFutureQuarter(String termCode) {
        boolean result = false;
        // With no current term known, no term counts as future.
        if (currentTermCode == null) {
            // No current term known
        } else if (Integer.parseInt(termCode) > Integer.parseInt(currentTermCode)) {
            result = true;
        } else {
            result = false;
        }

        return result;
    }

    /**
     * Returns the index of the current quarter, or 0 if it is not in the list.
     *
     * @return the current quarter index
     */
    public int getCurrentQuarterIndex() {
        // 0 also means not found. A match at index 0 leaves the loop running, but the result is
        // still 0.
        int result = 0;
        for (int currentIndex = 0; currentIndex < enrolledTermsList.size() && result == 0;
             currentIndex++) {
            if (isCurrentQuarter(currentIndex)) {
                result = currentIndex;
            }
        }

        return result;
    }

    /**
     * Returns the most recent graded quarter's index, or -1 if not found.
     */
    private int getLastGradedQuarterIndex() {
        // The first past term in descending order is the most recent one; -1 when every term is
        // current or future.
        int result = -1;
        for (int currentIndex = 0; currentIndex < enrolledTermsList.size() && result == -1;
             currentIndex++) {
            // Update result if it's neither the current nor a future quarter
            if (!isCurrentQuarter(currentIndex) && !isFutureQuarter(currentIndex)) {
                result = currentIndex;
            }
        }

        return result;
    }

    /**
     * E.g. "CSC 101-01 (Lab) (Waitlisted)". Any component other than "Lecture" counts as a lab.
     */
    public static String makeFriendlyClassLabel(EnrolledClass enrolledClass) {
        String friendlyClassLabel = enrolledClass.getSubjectCode() + " " + enrolledClass
                .getCourseCatalogNumber() + "-" + enrolledClass.getSection();

        if (isLab(enrolledClass)) {
            friendlyClassLabel += " (Lab)";
        }

        if (isWaitlisted(enrolledClass)) {
            friendlyClassLabel += " (Waitlisted)";
        }

        if (isDropped(enrolledClass)) {
            friendlyClassLabel += " (Dropped)";
        }

        return friendlyClassLabel;
    }

    public static String makeFriendlyDayString(MeetingPattern meetingPattern) {
        return makeFriendlyDayString(meetingPattern.getDays());
    }

    /**
     * Day letters: R is Thursday and U is Sunday, e.g. "MWRF" gives "Monday, Wednesday, Thursday,
     * Friday". An unknown letter adds an empty name but still adds a separator.
     */
    private static String makeFriendlyDayString(String dayCodeString) {
        String prependString = "";
        StringBuilder resultBuilder = new StringBuilder();

        for (int i = 0; i < dayCodeString.length(); i++) {
            String currentDayString = "";
            char currentDayChar = dayCodeString.charAt(i);
            switch (currentDayChar) {
                case 'M':
                    currentDayString = MONDAY;
                    break;
                case 'T':
                    currentDayString = TUESDAY;
                    break;
                case 'W':
                    currentDayString = WEDNESDAY;
                    break;
                case 'R':
                    currentDayString = THURSDAY;
                    break;
                case 'F':
                    currentDayString = FRIDAY;
                    break;
                case 'S':
                    currentDayString = SATURDAY;
                    break;
                case 'U':
                    currentDayString = SUNDAY;
                    break;
            }

            resultBuilder.append(prependString).append(currentDayString);
            prependString = ", ";
        }
        return resultBuilder.toString();
    }

    public static String makeFriendlyRoomNumber(MeetingPattern meetingPattern) {
        String buildingNumber = removeLeadingZeroes(meetingPattern.getFacilityBuildingCode());
        String roomNumber = removeLeadingZeroes(meetingPattern.getFacilityRoom());
        return buildingNumber + "-" + roomNumber;
    }

    public static String makeFriendlyRoomName(MeetingPattern meetingPattern) {
        String uglyBuildingName = meetingPattern.getFacilityDescription();
        // Drops the last space-separated word of the description. The description must contain a
        // space, or substring gets index -1 and throws.
        String buildingName = uglyBuildingName.substring(0, uglyBuildingName.lastIndexOf(" "));
        String roomNumber = removeLeadingZeroes(meetingPattern.getFacilityRoom());
        return buildingName + " " + roomNumber;
    }

    public static String removeLeadingZeroes(String string) {
        // The lookahead keeps a lone zero: "007" gives "7" and "000" gives "0".
        return string.replaceFirst("^0+(?!$)", "");
    }

    public static boolean isDropped(EnrolledClass enrolledClass) {
        return enrolledClass.getEnrollmentStatus().getStatusCode().equals("D");
    }

    public static boolean isWaitlisted(EnrolledClass enrolledClass) {
        return enrolledClass.getEnrollmentStatus().getStatusCode().equals("W");
    }

    public static boolean isLab(EnrolledClass enrolledClass) {
        return !enrolledClass.getComponentDescription().equals("Lecture");
    }

    /**
     * A Comparator for the EnrolledTerm objects.
     */
    private static class EnrolledTermComparator implements Comparator<EnrolledTerm> {
        @Override
        public int compare(EnrolledTerm lhs, EnrolledTerm rhs) {
            // Descending string order matches numeric order only when the term codes have equal
            // length.
            return lhs.getTerm().getTermCode().compareTo(rhs.getTerm().getTermCode()) * -1;
        }
    }
}
