package com.pelvelin.smarthome;

/**
 * The lifecycle callbacks a screen remembers having passed through last.
 */
public class LifeCycle {

    public enum LifeCycleType {
        None, OnCreate, OnResume, OnPause, OnDetach
    }
}
