package edu.sellania.its.gateway.portalview;

/**
 * Provides caching for a ClassesData object.
 */
public class ClassesCache {
    // Stored data
    private ClassesData classesData;

    /**
     * Gets the ClassesData object within the cache.
     */
    public ClassesData getClassesData() {
        // Returns null until setClassesData has been called; a later set replaces the stored
        // object.
        return classesData;
    }

    /**
     * Updates the ClassesData object within the cache.
     */
    public void setClassesData(ClassesData classesData) {
        this.classesData = classesData;
    }
}
