/*
 * Gives read access to a name and an EmplID, and a callback type for delivering an IdentityData.
 */
package edu.sellania.its.gateway.navigationdrawer;

public interface IdentityDataProvider {

    String getName();

    String getEmplId();

    interface IdentityDataReceiver {

        void receiveData(IdentityData data);
    }
}
