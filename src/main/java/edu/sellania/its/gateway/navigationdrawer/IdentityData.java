/*
 * Value object that pairs a display name with an EmplID and returns both unchanged through the
 * IdentityDataProvider getters.
 */
package edu.sellania.its.gateway.navigationdrawer;

public class IdentityData implements IdentityDataProvider {

    private String name;
    private String emplId;

    public IdentityData(String name, String emplId) {
        this.name = name;
        this.emplId = emplId;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getEmplId() {
        return emplId;
    }
}
