/*
 * Holds one shared Observable that broadcasts string commands to every registered observer.
 * Observers join through the inherited addObserver and leave through removeObserver, or all at
 * once through onDestory.
 */
package com.obvavo.priralia.manager;

import java.util.Observable;
import java.util.Observer;

/**
 * The app-wide notice board: observers hear each change the app announces, such as
 * "money_changed" after the balance moves.
 */
public class ApplicationManager extends Observable {
    private static final ApplicationManager INSTANCE = new ApplicationManager();

    public static ApplicationManager getInstance() {
        return INSTANCE;
    }

    public void removeObserver(Observer observer) {
        deleteObserver(observer);
    }

    public void observerUpdata(String cmd) {
        // Observable.notifyObservers does nothing unless the changed flag is set, and it clears
        // the flag afterwards, so every broadcast needs this call first.
        setChanged();
        notifyObservers(cmd);
    }

    public void onDestory() {
        deleteObservers();
    }
}
