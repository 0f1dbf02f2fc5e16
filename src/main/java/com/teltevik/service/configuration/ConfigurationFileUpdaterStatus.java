/*
 * Holds one configuration file updater's outcome as a success flag, a description and an end
 * state, with no setters after construction, and ProcessState lists the end states an updater can
 * report.
 */
package com.teltevik.service.configuration;

public class ConfigurationFileUpdaterStatus
{
    private boolean success;
    private String statusDescription;
    private ProcessState endState;

    public ConfigurationFileUpdaterStatus(boolean success, String statusDescription, ProcessState endState)
    {
        this.success = success;
        this.statusDescription = statusDescription;
        this.endState = endState;
    }

    public boolean isSuccess()
    {
        return success;
    }

    public String getStatusDescription()
    {
        return statusDescription;
    }

    public ProcessState getEndState()
    {
        return endState;
    }

    public enum ProcessState
    {
        SUCCESS_FROM_NETWORK,
        SUCCESS_FROM_LOCAL_CONFIG,
        ABORTED,
        FAILED,
        DELETED,
        SUCCESS_ALREADY_UP_TO_DATE,
        PENDING;

        /**
         * Only PENDING is unfinished: FAILED, ABORTED, DELETED and each SUCCESS_ state return
         * true.
         */
        public boolean isFinishState()
        {
            boolean result = true;

            result = this != PENDING;

            return result;
        }
    }
}
