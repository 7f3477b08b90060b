package edu.sellania.its.gateway.navigationschema;

/**
 * Marker interface for the Navigational Hierarchy used by the Application.
 */
public interface NavigationalHierarchy
{
}
