/*
 * Tracks a batch of configuration file updaters and announces when all of them have finished.
 * Callers reset the monitor, track each updater key (which stores a PENDING status), then call
 * startMonitoring, which fixes the target count at the map size and registers an event listener;
 * report later replaces an updater's status. Each ConfigurationFileProcessDoneEvent raises a
 * shared finished count, and when it equals the target a ConifgurationFileUpdatersDone event
 * carrying the status map is sent through the EventAggregator.
 */
package com.teltevik.service.configuration;

import com.teltevik.Log;
import com.teltevik.service.applicationEvents.EventAggregator;
import com.teltevik.service.applicationEvents.IEvent;
import com.teltevik.service.applicationEvents.IEventListener;
import com.teltevik.service.applicationEvents.events.ConfigurationFileProcessDoneEvent;
import com.teltevik.service.applicationEvents.events.ConifgurationFileUpdatersDone;

import java.util.HashMap;
import java.util.Map;

public class ConfigurationUpdateProcessMonitor
{
    // region Fields
    private static final String TAG = "TeltevikConfigurationUpdateProcessMonitor";
    private static ConfigurationUpdateProcessMonitor instance;
    /**
     * Keyed by updater key; getUpdaterToStatus returns this map itself, so callers see later
     * reports through it.
     */
    Map<String, ConfigurationFileUpdaterStatus> updaterToStatus = new HashMap<>();
    /**
     * Static, so these counters outlive any single call and only reset sets them back to zero.
     */
    static  int numberOfUpdatersToTrack;
    static int numberOfUpdatersFinished;
    // endregion

    // region Singleton
    private ConfigurationUpdateProcessMonitor()
    {
    }

    /**
     * Creates the single instance on the first call and returns that same object afterwards.
     */
    public static ConfigurationUpdateProcessMonitor getInstance()
    {
        if (instance == null)
        {
            instance = new ConfigurationUpdateProcessMonitor();
        }

        return instance;
    }
    // endregion

    public void reset()
    {
        this.updaterToStatus.clear();
        numberOfUpdatersToTrack = 0;
        numberOfUpdatersFinished = 0;
        Log.i(TAG, "Monitor was reset");
    }

    public void startMonitoring()
    {
        // Counted at call time, so keys tracked after this line do not raise the target; with zero
        // keys no listener is registered and no done event is sent.
        numberOfUpdatersToTrack = updaterToStatus.size();

        if(numberOfUpdatersToTrack == 0)
        {
            Log.i(TAG, "monitor was started without file updater to track after - aborting");
        }
        else
        {
            Log.i(TAG, "monitoring after " + numberOfUpdatersToTrack + " file updaters");
            EventAggregator.getInstance().register(TAG, new IEventListener()
            {
                @Override
                public void notify(IEvent event)
                {
                    // Events of any other type fall through as null and are ignored.
                    ConfigurationFileProcessDoneEvent configurationFileProcessDoneEvent = event instanceof ConfigurationFileProcessDoneEvent ? (ConfigurationFileProcessDoneEvent) event : null;
                    if(configurationFileProcessDoneEvent != null)
                    {
                        numberOfUpdatersFinished ++;
                        Log.i(TAG, "ConfigurationFileProcessDoneEvent received.");

                        // Exact equality: with 3 tracked updaters the done event is sent on the
                        // third done event, not on a fourth.
                        if(numberOfUpdatersFinished == numberOfUpdatersToTrack)
                        {
                            // All file updaters has finished their process
                            Log.i(TAG, "firing ConifgurationFileUpdatersDone event. number of updaters Finished = " + numberOfUpdatersFinished);
                            EventAggregator.getInstance().notify(new ConifgurationFileUpdatersDone(updaterToStatus));
                        }
                    }
                }
            });
        }
    }

    /**
     * Overwrites the PENDING entry left by track; a key that was never tracked adds a new entry.
     */
    public void report(String key, ConfigurationFileUpdaterStatus status)
    {
        Log.i(TAG, "report received for key:" + key);
        updaterToStatus.put(key, status);
    }

    public void track(String key)
    {
        Log.i(TAG, "adding track for " + key);
        updaterToStatus.put(key, new ConfigurationFileUpdaterStatus(false, "started update process", ConfigurationFileUpdaterStatus.ProcessState.PENDING));
    }

    public Map<String, ConfigurationFileUpdaterStatus> getUpdaterToStatus()
    {
        return updaterToStatus;
    }

    /**
     * Builds one line per entry with success flag, description and end state; a null or empty map
     * yields the fixed message instead.
     */
    public static String updatersStatusToString(Map<String, ConfigurationFileUpdaterStatus> updaterToStatus)
    {
        String result = "Unable to print updaters status since the collection is null or empty";

        if(updaterToStatus != null && !updaterToStatus.isEmpty())
        {
            StringBuilder stringBuilder = new StringBuilder();

            for (Map.Entry<String, ConfigurationFileUpdaterStatus> updaterToStatusEntry : updaterToStatus.entrySet())
            {
                String currentUpdaterName = updaterToStatusEntry.getKey();
                ConfigurationFileUpdaterStatus currentStatus = updaterToStatusEntry.getValue();
                stringBuilder.append("updater: ").append(currentUpdaterName).append(" was ").append("succeeded: ").append(currentStatus.isSuccess()).append(" ")
                        .append("description: ").append(currentStatus.getStatusDescription()).append(" ")
                        .append("process end state:").append(currentStatus.getEndState().toString())
                        .append("\n");
            }

            result = stringBuilder.toString();
        }

        return result;
    }
}
