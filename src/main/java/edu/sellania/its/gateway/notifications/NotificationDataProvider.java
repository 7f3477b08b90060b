package edu.sellania.its.gateway.notifications;

/**
 * Interface for objects that require notification data.
 */
public interface NotificationDataProvider {

    /**
     * Interface specifying how attached objects can receive updated
     * notification information. Objects requiring updated information should
     * implement this interface.
     */
    public interface Receiver {

        /**
         * Sets the number of notifications available when updated from the
         * network.
         * 
         * @param unreadCount the number of unread notifications, or -1 on error
         */
        void setNotificationCount(int unreadCount);
    }

    /**
     * Gives the last active number of notifications. The number returned should
     * not be represented as the current count, it is just the last saved count
     * received from the server.
     * 
     * @return the number of messages that have not been read
     */
    int getUnreadNotificationCount();
}
