package com.pelvelin.config;

import com.pelvelin.config.rtkconfig.FileOps;
import com.realtek.simpleconfiglib.SCLibrary;

/**
 * Holds the one configuration library instance of the app and the files floor-lamp setup keeps, so
 * every setup screen talks to the same library state.
 */
public class SmartConfigHandler {
    private static SmartConfigHandler instance;

    private final SCLibrary scLib = new SCLibrary();
    private final FileOps fileOps = new FileOps();

    public static synchronized SmartConfigHandler getInstance() {
        if (instance == null) {
            instance = new SmartConfigHandler();
        }
        return instance;
    }

    public SCLibrary getSCLib() {
        return scLib;
    }

    public FileOps getFileOps() {
        return fileOps;
    }
}
