package com.teltevik.service.configuration;

/**
 * Callbacks through which a parser reports a file's outcome. Of the ProcessState values, only
 * PENDING is treated as unfinished.
 */
public interface IParsingStatusNotifier
{
    /**
     * Reports the current status of the parsing process.
     *
     * @param success - boolean value that notifies if the works has done successfully
     * @param configurationSet - the parsed configuration set that this method notifies about its parsing process
     * @param failureDescription - the description of the failure that occurred
     * @param endState - enum that specify the end state of the process; success or fail, and if the file parsed from the local config file or from the network.
     */
    public void reportStatus(boolean success, TeltevikConfigurationSet configurationSet, String failureDescription, ConfigurationFileUpdaterStatus.ProcessState endState);

    /**
     * Reports the end of a file's update process with its final state, separately from
     * reportStatus.
     */
    public void notifyEndOfUpdateProcess(TeltevikConfigurationSet configurationSet, boolean isUpdateProcessStarted, ConfigurationFileUpdaterStatus.ProcessState endState);
}
