/*
 * Keeps one Observable per notification name, created when the first observer registers, and
 * forwards each post to the observers registered under that name. Registration, removal and lookup
 * are synchronized on the center. Delivery happens after the lock is released, so observers run on
 * the posting thread without holding it.
 */
package com.zalribex.zs.utils.notifications;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

/**
 * App-wide event hub: observers register for a notification name and get a ZSNotification in
 * update() each time that name is posted. Posts are delivered on the calling thread.
 */
public class ZSNotificationCenter {

    private static final ZSNotificationCenter instance = new ZSNotificationCenter();

    private final Map<String, NamedObservable> observables = new HashMap<>();

    public static ZSNotificationCenter getInstance() {
        return instance;
    }

    /**
     * Observable notifies nobody unless setChanged() was called first, so post() sets it each
     * time; notifyObservers clears it again.
     */
    private static class NamedObservable extends Observable {
        void post(Object data) {
            setChanged();
            notifyObservers(data);
        }
    }

    public synchronized void addObserver(String notification, Observer observer) {
        NamedObservable observable = observables.get(notification);
        if (observable == null) {
            observable = new NamedObservable();
            observables.put(notification, observable);
        }
        observable.addObserver(observer);
    }

    public synchronized void removeObserver(String notification, Observer observer) {
        NamedObservable observable = observables.get(notification);
        if (observable != null) observable.deleteObserver(observer);
    }

    /**
     * Drops every name together with its observers, so later posts reach no one until someone
     * registers again.
     */
    public synchronized void clearObservers() {
        observables.clear();
    }

    public void postNotification(String notification, Object params) {
        NamedObservable observable;
        synchronized (this) {
            observable = observables.get(notification);
        }
        // A name that nobody ever registered for is silently dropped.
        if (observable != null) observable.post(new ZSNotification(notification, params));
    }
}
