/*
 * Receives RetrieveClassesTask's progress calls and its result, all on the main thread.
 */
package edu.sellania.its.gateway.portalview;

import edu.sellania.api.client.user.model.EnrolledClass;

public interface RetrieveClassesCallback {

    public void hideProgressDialog();

    public void showProgressDialog();

    public void updateClassList(String termCode, EnrolledClass[] enrolledClasses);
}
