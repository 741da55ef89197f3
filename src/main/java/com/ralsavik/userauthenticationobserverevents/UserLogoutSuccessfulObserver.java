/*
 * Holds one lazily created shared Observable; raiseNotification passes the given object to every
 * observer registered on it.
 */
package com.ralsavik.userauthenticationobserverevents;

import java.util.Observable;

public class UserLogoutSuccessfulObserver extends Observable {
    static UserLogoutSuccessfulObserver self = null;

    public static UserLogoutSuccessfulObserver getSharedInstance() {
        if (self == null) {
            self = new UserLogoutSuccessfulObserver();
        }
        return self;
    }

    public void raiseNotification(Object dataObject) {
        // Without setChanged, notifyObservers would skip all observers, because Observable only
        // notifies when its changed flag is set.
        setChanged();
        notifyObservers(dataObject);
    }
}
