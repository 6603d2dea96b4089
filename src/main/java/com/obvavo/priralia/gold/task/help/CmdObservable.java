/*
 * Wraps setChanged and notifyObservers, since notifying without setChanged reaches no observer.
 */
package com.obvavo.priralia.gold.task.help;

import java.util.Observable;

public class CmdObservable extends Observable {

    public void sendCommand(Object object){
        setChanged();
        notifyObservers(object);
    }
}
