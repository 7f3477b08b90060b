/*
 * Holds one term's class list and GPA strings, plus whether ClassesData rates the term current or
 * future. The constructor reads the term code and GPAs from an EnrolledTerm and starts with an
 * empty class list, which the three-argument constructor or setClassList later fills. The array
 * form of setClassList sorts by class label and removes dropped classes. Cumulative GPA updates
 * only reach current and future quarters.
 */
package edu.sellania.its.gateway.portalview;

import edu.sellania.api.client.user.model.EnrolledClass;
import edu.sellania.api.client.user.model.EnrolledTerm;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.ListIterator;

public class QuarterData {

    private String termCode;
    private List<EnrolledClass> classList;
    private String cumulativeGpa = "-1";
    private String quarterGpa = "-1";
    private boolean isCurrentQuarter = false;
    private boolean isFutureQuarter = false;

    public QuarterData(EnrolledTerm enrolledTerm, ClassesData classesData) {
        termCode = enrolledTerm.getTerm().getTermCode();
        isCurrentQuarter = classesData.isCurrentQuarter(enrolledTerm.getTerm().getTermCode());
        isFutureQuarter = classesData.isFutureQuarter(enrolledTerm.getTerm().getTermCode());

        quarterGpa = enrolledTerm.getTermGrade().getGpa().toString();
        classList = new ArrayList<>();
        //Past quarters carry their own cumulative GPA; current and future ones take the shared value
        if (!isCurrentQuarter && !isFutureQuarter) {
            cumulativeGpa = enrolledTerm.getCpsloGrade().getGpa().toString();
            classesData.updateCumulativeGPA();
        } else {
            cumulativeGpa = classesData.getCumulativeGPA();
        }
    }

    public QuarterData(EnrolledTerm enrolledTerm, ClassesData classesData, List<EnrolledClass> courseList) {
        this(enrolledTerm, classesData);
        // The given list replaces the empty one as it is, without sorting or removing dropped
        // classes.
        classList = courseList;
    }

    public String getTermCode() {
        return termCode;
    }

    public List<EnrolledClass> getClassList() {
        return classList;
    }

    public void setClassList(List<EnrolledClass> classList) {
        this.classList = classList;
    }

    public void setClassList(EnrolledClass[] classArray) {
        // The caller's array is sorted in place; copying it into an ArrayList lets
        // removeDroppedClasses delete entries, which the fixed-size Arrays.asList view would
        // reject.
        Arrays.sort(classArray, new ClassListComparator());
        classList = new ArrayList<>(Arrays.asList(classArray));
        removeDroppedClasses(classList);
    }

    public String getCumulativeGpa() {
        return cumulativeGpa;
    }

    public void updateCumulativeGPA(String gpa) {
        // Past quarters keep the cumulative GPA read from their own term.
        if (isCurrentQuarter || isFutureQuarter) {
            cumulativeGpa = gpa;
        }
    }

    public String getQuarterGpa() {
        return quarterGpa;
    }

    public boolean isCurrentQuarter() {
        return isCurrentQuarter;
    }

    public boolean isFutureQuarter() {
        return isFutureQuarter;
    }

    public static void removeDroppedClasses(List<EnrolledClass> classList) {
        ListIterator<EnrolledClass> iterator = classList.listIterator();
        while (iterator.hasNext()) {
            if (ClassesData.isDropped(iterator.next())) {
                // Removing through the iterator avoids a ConcurrentModificationException while
                // walking the list.
                iterator.remove();
            }
        }
    }

    private static class ClassListComparator implements Comparator<EnrolledClass> {
        //Orders the class list alphabetically. Nothing fancy. Done on string equivalency, meaning
        //'A' comes before 'a'
        public int compare(EnrolledClass o1, EnrolledClass o2) {
            // For example, "CPE 101" sorts before "CSC 101" because 'P' comes before 'S'.
            return o1.getClassLabel().compareTo(o2.getClassLabel());
        }
    }
}
