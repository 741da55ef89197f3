/*
 * Holds one raised notification's name, payload, sender and type, handed whole to each registered
 * handler.
 */
package com.ralsavik.publisher.notifications;

/**
 * Contains data raised in particular notification
 */
public class Action {
    public String notificationName;
    public Object data;
    public Object caller;
    public LHTNotificationManager.NotificationType type;
}
