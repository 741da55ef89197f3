package com.ralsavik.publisher.notifications;

/**
 * This class is responsible to store registration information helpful for notification send as well as notification raise
 */
public class Notification {

    /**
     * contains reference to client who want to do registration
     */
    public Object clientClass;
    /**
     * contains event name on which client can receive data
     */
    public String eventHandlerMethodName;
}
