package edu.sellania.its.gateway.notifications;

/**
 * Enum representing the notifications actions available from within the app.
 */
public enum NotificationAction {
    MARK_AS_READ, 
    DISMISS 
}
