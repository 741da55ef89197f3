/*
 * Holds one lazily created shared Observable; raiseNotification passes the given object to every
 * observer registered on it.
 */
package com.ralsavik.userauthenticationobserverevents;

import java.util.Observable;

public class UserLoginSuccessfulObserver extends Observable {
    static UserLoginSuccessfulObserver self = null;

    public static UserLoginSuccessfulObserver getSharedInstance() {
        if (self == null) {
            self = new UserLoginSuccessfulObserver();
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
