/*
 * Event wrapping a map from updater key to that updater's status, with queries over their end
 * states. Both public checks first reject a null or empty map. They then scan every entry: one
 * looks for any SUCCESS_FROM_LOCAL_CONFIG, the other requires FAILED for all. toString delegates
 * formatting to ConfigurationUpdateProcessMonitor.
 */
package com.teltevik.service.applicationEvents.events;

import com.teltevik.service.applicationEvents.IEvent;
import com.teltevik.service.configuration.ConfigurationFileUpdaterStatus;
import com.teltevik.service.configuration.ConfigurationFileUpdaterStatus.ProcessState;
import com.teltevik.service.configuration.ConfigurationUpdateProcessMonitor;

import java.util.Map;

/**
 * this event indicates that all configuration file updaters has been completed their job and
 * (the state of the task/updater may be failed/completed successfully)
 */
public class ConifgurationFileUpdatersDone extends IEvent{

    /**
     * Null when built with the no-argument constructor; the getter returns the same reference
     * passed to the constructor.
     */
    private Map<String,ConfigurationFileUpdaterStatus> updaterToStatus;



    public ConifgurationFileUpdatersDone() {
    }

    public ConifgurationFileUpdatersDone(Map<String,ConfigurationFileUpdaterStatus> updaterToStatus) {
        this.updaterToStatus = updaterToStatus;
    }

    public Map<String, ConfigurationFileUpdaterStatus> getUpdaterToStatus() {
        return updaterToStatus;
    }

    /**
     * Example: {a: FAILED, b: SUCCESS_FROM_LOCAL_CONFIG} returns true; a null or empty map returns
     * false.
     */
    public boolean isLocalParseCompleted() {
        return !isEmpty() && isUpdatersEndStateMatchAtLeasrOne(ProcessState.SUCCESS_FROM_LOCAL_CONFIG);
    }

    private boolean isUpdatersEndStateMatchAtLeasrOne(ProcessState state) {
        boolean match = false;
        for (Map.Entry<String, ConfigurationFileUpdaterStatus> updaterToState : updaterToStatus.entrySet()) {
            // Once a match is found the flag stays true, while the loop still visits the remaining
            // entries.
            match = updaterToState.getValue().getEndState() == state ? true : match;
        }
        return match;
    }

    /**
     * Indicates if all updaters end state is equals to state param
     */
    private boolean isUpdatersEndStateMatch(ProcessState state) {
        boolean match = true;
        for (Map.Entry<String, ConfigurationFileUpdaterStatus> updaterToState : updaterToStatus.entrySet()) {
            // Once any entry differs the flag stays false; an empty map returns true, which is why
            // the public caller checks isEmpty first.
            match = updaterToState.getValue().getEndState() != state ? false : match;
        }
        return match;
    }

    private boolean isEmpty() {
        return updaterToStatus == null || updaterToStatus.isEmpty();
    }

    @Override
    public String toString() {
        return ConfigurationUpdateProcessMonitor.updatersStatusToString(updaterToStatus);
    }

    /**
     * Indicates if all updaters has end failed
     */
    public boolean isAllLocalParsedFilesFailed() {
        // Example: {a: FAILED, b: FAILED} gives true, and {a: FAILED, b:
        // SUCCESS_FROM_LOCAL_CONFIG} gives false.
        return !isEmpty() && isUpdatersEndStateMatch(ProcessState.FAILED);
    }
}
