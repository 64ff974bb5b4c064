/*
 * Holds a single lazily created instance that gives access to a static list of controllers. On the
 * first request it calls Model.getInstance before creating the instance.
 */
package de.zaltafen.sensqdroid.Configuration;

import de.zaltafen.sensqdroid.Logic.Controller;
import de.zaltafen.sensqdroid.Logic.Model;
import de.zaltafen.sensqdroid.System.ForegroundService;

import java.util.ArrayList;

public class LogicConfiguration {

    private static LogicConfiguration instance = null;
    /**
     * The list is static and returned directly, so any change a caller makes is seen by every
     * caller.
     */
    private static ArrayList<Controller> controllerConfiguration = new ArrayList<>();
    private LogicConfiguration(){
    }

    public static LogicConfiguration getInstance(ForegroundService foregroundService){
        if (instance == null) {
            // This runs only on the first call, and its result is discarded.
            Model.getInstance();
            instance = new LogicConfiguration();
        }
        return instance;
    }

    public ArrayList<Controller> getControllerConfiguration() {
        return controllerConfiguration;
    }

}
