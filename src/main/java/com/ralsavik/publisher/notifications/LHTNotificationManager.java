/*
 * Routes named events from senders to registered receivers by reflection. One process-wide
 * instance keeps a map from lower-cased event name to a list of Notification entries, each pairing
 * a receiver object with a handler method name. registerForEvent appends entries and the
 * unregister methods remove them. raiseNotification looks up the list for an Action's name and
 * invokes each receiver's handler with that Action. Names match case-insensitively because every
 * key is lower-cased both when stored and when looked up.
 */
package com.ralsavik.publisher.notifications;

import com.ralsavik.publisher.utility.UtilityFunctons;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Lite notification management system to communicate between client classes.
 * It uses basic java functionality to send notification using reflection to client classes
 */
public class LHTNotificationManager {

    /**
     * Shared instance of manager
     */
    static LHTNotificationManager notificationManager;
    /**
     * All notifications and it's client classes
     */
    HashMap<String,ArrayList<Notification>> registeredClients;

    /**
     * Constructor
     */
    public LHTNotificationManager()
    {
        // Keys are always lower-cased event names, and a present key always maps to a non-empty
        // list: registration adds one entry, and both unregister paths drop the key rather than
        // leave it empty.
        registeredClients=new HashMap<String, ArrayList<Notification>>();
    }

    /**
     * It provide shared instance of LHTNotificationManager
     * @return return shared instance
     */
    public static LHTNotificationManager getSharedInstance()
    {
        // Created lazily on the first call; every later call returns the same object and therefore
        // sees the same registrations.
        if (notificationManager==null)
        {
            notificationManager= new LHTNotificationManager();
        }

        return notificationManager;
    }

    /**
     * To register client for particular event
     * @param notificationObj contains information from client side for which client needs to be registered and event handler(method) name on which data will forwarded
     * @param notificationName reference to client's event name for which it needs to be registered
     * @return result true/false for success/fail registration
     */
    public boolean registerForEvent(Notification notificationObj,String notificationName)
    {
        boolean result=false;
        // A null entry or name returns false and changes nothing.
        if (notificationObj != null && notificationName != null )
        {
            ArrayList<Notification> notifications=new ArrayList<Notification>();
            // An event seen for the first time gets a fresh list; otherwise the stored list is
            // extended in place and put back under the same key.
            if (registeredClients.containsKey(notificationName.toLowerCase())==false)
            {
              notifications=new ArrayList<Notification>();
            }
            else
            {
               notifications=registeredClients.get(notificationName.toLowerCase());
            }

            // There is no duplicate check: registering the same receiver twice under one name adds
            // two entries, so its handler then runs twice per raise.
            notifications.add(notificationObj);

            registeredClients.put(notificationName.toLowerCase(),notifications);

            result=true;
        }

        return result;
    }


    /**
     * To unregister client from particular notification event
     * @param self contains clients reference to find accurate client in lists which is actually
     *             need to be removed
     * @param notificationName reference to event name for which it needs o be unRegistered
     * @return result true/false for unRegistration success/fail
     */
    public boolean unRegisterForEvent(Object self, String notificationName)
    {
        boolean result=false;
        if (self != null  && notificationName != null)
        {
            // Event names are stored in lower case
            String key = notificationName.toLowerCase();
            if (registeredClients.containsKey(key)==false)
            {
                UtilityFunctons.LHTLogs("There is no notification with "+notificationName+" name.",true);
            }
            else
            {
                ArrayList<Notification> notificationActions=registeredClients.get(key);
                // Walks backwards so that removing an element does not shift the ones not yet
                // visited; a forward loop would skip the element after each removal.
                for (int index=notificationActions.size()-1;index>=0;index--)
                {
                    // Matches by reference identity, not equals, and removes every entry for that
                    // object under this name, whatever its handler method name.
                    if (notificationActions.get(index).clientClass==self)
                    {
                        notificationActions.remove(index);
                    }
                }
                // Dropping the emptied list keeps the rule that a present key has receivers, so
                // raiseNotification logs instead of looping over nothing.
                if (notificationActions.isEmpty())
                {
                    registeredClients.remove(key);
                }

                // True whenever the name exists, even if no entry belonged to self.
                result=true;

            }

        }

        return result;
    }

    /**
     * To unregister all client from particular notification
     * @param notificationType reference to notification
     * @return result true/false for success or fail
     */
    public boolean unRegisterAllForEventOfType(String notificationType)
    {
        boolean result=false;
        // A null or unknown name returns false; otherwise the whole receiver list goes at once.
        if (notificationType != null  && registeredClients.containsKey(notificationType.toLowerCase()))
        {
                registeredClients.remove(notificationType.toLowerCase());
                result=true;

        }

        return result;
    }

    /**
     * Used to raise notification from any corner of application
     * @param actionObj contains notification data and listeners information
     */
    public void raiseNotification(Action actionObj)
    {

        // actionObj and its notificationName must be non-null, since the name is lower-cased
        // before the lookup.
        if (registeredClients.containsKey(actionObj.notificationName.toLowerCase()))
        {
            ArrayList<Notification> registeredNotifications = registeredClients.get(actionObj.notificationName.toLowerCase());
            for (int index=0;index<registeredNotifications.size();index++)
            {
                try
                {

                    // The handler is found on the receiver's runtime class by name with exactly
                    // one Object parameter; getDeclaredMethod does not see inherited methods and
                    // setAccessible is never called, so the handler must be declared on that class
                    // and be accessible from here.
                    Method eventHandlerMethod = registeredNotifications.get(index).clientClass.getClass().getDeclaredMethod(registeredNotifications.get(index).eventHandlerMethodName, Object.class);
                    eventHandlerMethod.invoke(registeredNotifications.get(index).clientClass, actionObj);

                }catch (Exception e)
                {
                    // A failure for one receiver is only printed, so the remaining receivers still
                    // get the Action.
                    e.printStackTrace();
                }

            }
        }
        else
        {
            // Reached when no receiver is registered under this name.
            UtilityFunctons.LHTLogs("NO client has registered or invalid notification Type",true);
        }

    }

    /**
     * Categories an Action may carry in its type field.
     */
    enum NotificationType
    {
        UI_Basses_Notifications,
        Web_Based_Notifications,
        Hardware_Related_Notifications
    }

}
