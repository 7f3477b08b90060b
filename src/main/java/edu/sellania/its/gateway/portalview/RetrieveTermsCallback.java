/*
 * Implemented by ClassesFragment to receive RetrieveTermListTask's progress calls and its loaded
 * ClassesData.
 */
package edu.sellania.its.gateway.portalview;

public interface RetrieveTermsCallback {

    public void hideProgressDialog();

    public void showProgressDialog();

    public void updateClassesData(ClassesData classesData);
}
