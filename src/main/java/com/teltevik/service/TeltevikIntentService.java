/*
 * Fetches configuration-file descriptions, either from a raw resource bundled with the app or from
 * the backend. It turns each JSON entry into a TeltevikConfigurationSet and hands each set to a
 * file updater, whose progress ConfigurationUpdateProcessMonitor tracks. doWakefulWork registers
 * an event listener, starts the fetch and arms a 20-minute timer. The
 * ConifgurationFileUpdatersDone event then decides the next step: fetch from the network, fall
 * back to it, or build the in-memory structures. stop() ends the service on a null or failing
 * network response.
 */
package com.teltevik.service;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.util.Pair;
import android.text.TextUtils;

import com.teltevik.Log;
import com.teltevik.Storage.configuration.GeneralConfigurationRepository;
import com.teltevik.data.TeltevikPrivateConfig;
import com.teltevik.data.TeltevikStatics;
import com.teltevik.service.applicationEvents.EventAggregator;
import com.teltevik.service.applicationEvents.IEvent;
import com.teltevik.service.applicationEvents.IEventListener;
import com.teltevik.service.applicationEvents.events.ConifgurationFileUpdatersDone;
import com.teltevik.service.commands.TeltevikConfigurationCommand;
import com.teltevik.service.commands.ITeltevikRequestCommand;
import com.teltevik.service.configuration.TeltevikConfigurationFilesNames;
import com.teltevik.service.configuration.TeltevikConfigurationSet;
import com.teltevik.service.configuration.TeltevikFileParserProvider;
import com.teltevik.service.configuration.TeltevikFileUpdater;
import com.teltevik.service.configuration.TeltevikFileUpdaterProvider;
import com.teltevik.service.configuration.TeltevikInMemoryDataStructureCreator;
import com.teltevik.service.configuration.BaseTeltevikFileParser;
import com.teltevik.service.configuration.ConfigurationUpdateProcessMonitor;
import com.teltevik.service.configuration.onDemand.InputStreamProvider;
import com.teltevik.service.helper.ConfigHelper;
import com.teltevik.service.task.TeltevikJsonFetcher;
import com.teltevik.service.utils.TeltevikAction;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * This service is responsible for fetching the configuration files and parsing them into
 * in-memory data structures. It performs this work as a wakeful intent (which
 * means that the device is woken up in order to carry this task).
 * 
 */
public class TeltevikIntentService extends WakefulIntentService implements IStoppableService {
    private final static String TAG = "TeltevikIntentService";
    /**
     * 20 * 60 * 1000 = 1200000 ms. After this delay the timer callback builds the in-memory
     * structures, whatever state the updaters are in.
     */
    private final static int MAX_HANGING_TIME = 20 * 60 * 1000; //20 min

    /**
     * Only one timer is kept: setTerminationTimer cancels the previous one, and stop() cancels and
     * clears it.
     */
    private Timer timer = null;
    /**
     * Created together with the service instance, so runnables posted to it run on the thread that
     * constructed the service rather than on the Timer thread.
     */
    Handler handler = new Handler();

    public TeltevikIntentService() {
        super("TeltevikIntentService");
    }

    @Override
    protected void doWakefulWork(Intent intent) {
        Log.i(TAG, "DoWakefulWork started");
        // Returns once fetching has started. Parsing and updating continue asynchronously and
        // report back through the registered event listener.
        fetchConfigFiles();

        // Armed after the fetch starts, so the in-memory structures are still built after
        // MAX_HANGING_TIME even if no completion event arrives.
        setTerminationTimer(MAX_HANGING_TIME);
    }

    private void setTerminationTimer(final int delay) {
        // Each call starts a new Timer thread named after TAG; a previous one is cancelled first.
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer(TAG);
        timer.schedule(new TimerTask() {

            @Override
            public void run() {
                // The TimerTask runs on the timer's own thread; posting to handler moves the
                // logging and structure creation onto the handler's thread.
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        Log.i(TAG, "stopping service after " + delay + " milliseconds");
                        Log.i(TAG, ConfigurationUpdateProcessMonitor
                                .updatersStatusToString(ConfigurationUpdateProcessMonitor
                                        .getInstance().getUpdaterToStatus()));
                        // Runs on the timeout path. The monitor status logged just above shows
                        // which updaters had finished by then.
                        TeltevikInMemoryDataStructureCreator.getInstance().create(
                                TeltevikIntentService.this);
                    }
                });
            }
        }, delay);
    }

    /**
     * Starts the fetching process.
     * At first checks if it should use pre-installed files or fetch the files from the network.
     * If it should use pre-installed files - it tries to parse them,
     * otherwise it fetches from the network.
     * If parsing the pre-installed files didn't start it falls back to fetching from the network.
     *  
     */
    private void fetchConfigFiles() {
        // Registered before any fetch begins, so a completion event from a fast local parse
        // reaches the listener.
        registerForFileUpdaterFinishEvent();

        if (shouldUsePreInstalledFiles()) {
            // A false result covers three cases: a missing resource, unreadable JSON, or an
            // exception while persisting. Each of them falls through to the network.
            if (parsePreInstalledFiles()) {
                // we are parsing the local files
                Log.i(TAG, "parsing pre installed files process started");
            } else {
                // pre installed files failed to be parsed
                startFetchingFromNetwork();
            }
        } else {
            startFetchingFromNetwork();
        }
    }

    final void startFetchingFromNetwork() {

        Log.i(TAG, "start fetching from network");

        ITeltevikRequestCommand command = new TeltevikConfigurationCommand();
        command.setCallback(getConfigurationCallback());

        // The fetch completes asynchronously, and its result arrives in the callback built by
        // getConfigurationCallback.
        TeltevikJsonFetcher.getInstance().fetchJsonArray(command);
    }

    private void registerForFileUpdaterFinishEvent() {
        EventAggregator.getInstance().register(TAG, new IEventListener() {

            @Override
            public void notify(IEvent event) {
                // Events of any other type reaching this listener are ignored.
                if (event instanceof ConifgurationFileUpdatersDone) {
                    Log.i(TAG, "Received ConifgurationFileUpdatersDone event");
                    ConifgurationFileUpdatersDone eventAsConfigurationDone = (ConifgurationFileUpdatersDone) event;

                    printUpdatersStatusTolog(eventAsConfigurationDone);

                    // There are three outcomes: local parsing completed, every local file failed,
                    // or any other completion. The last one is handled as the end of a
                    // network-driven update.
                    if (eventAsConfigurationDone.isLocalParseCompleted()) {

                        // Unless the config forces bundled files, the local data is built with
                        // create() without passing the service, and a network fetch then starts.
                        if (!TeltevikPrivateConfig.getInstance().forcePreInstallParsing) {
                            Log.i(TAG,
                                    "Pre-installed files parsing is done - now trying to fetch from server");
                            TeltevikInMemoryDataStructureCreator.getInstance().create();
                            startFetchingFromNetwork();
                        } else {
                            TeltevikInMemoryDataStructureCreator.getInstance().create(
                                    TeltevikIntentService.this);
                            Log.i(TAG,
                                    "Pre-installed files parsing is done, not taking from server because forced to use pre-installed");
                        }
                    } else if(eventAsConfigurationDone.isAllLocalParsedFilesFailed()) {
                    	//fail-over logic if all local files parsed failed
                    	Log.i(TAG, "Could not parse any of the pre-installed files, trying to fetch from network.");
                    	// Fail-over path: with no usable bundled file, the service still tries the
                    	// backend.
                    	startFetchingFromNetwork();
                    }
                    else {
                        Log.i(TAG,
                                "Configuration files parsing is done - now creating in-memory structure and closing the service");
                        TeltevikInMemoryDataStructureCreator.getInstance().create(
                                TeltevikIntentService.this);
                    }
                }
            }
        });
    }

    final void printUpdatersStatusTolog(ConifgurationFileUpdatersDone event) {
        Map<?, ?> updaterToStatusMap = event.getUpdaterToStatus();

        // A null or empty map logs a cycle without updates instead of a count.
        if (updaterToStatusMap != null && !updaterToStatusMap.isEmpty()) {
            Log.i(TAG, "Finished configuration update cycle, number of updaters returned: "
                    + updaterToStatusMap.size());
            Log.i(TAG, event.toString());
        } else {
            Log.i(TAG, "Finished configuration update cycle without any updates");
        }
    }

    /**
     * Tries to parse pre-installed configuration files if there is one.
     * 
     * @return true if the file exists and parsing it was successful, false otherwise
     */
    private boolean parsePreInstalledFiles() {
        // Stays false unless the resource is found, its JSON parses, and persisting returns
        // without throwing.
        boolean success = false;
        try {
            final Context appContext = TeltevikStatics.getApplicationContext();
            final String packageName = appContext.getPackageName();
            // getIdentifier returns 0 when the app's package has no raw resource named
            // teltevik_config, which selects the warning branch below.
            final int resourceId = appContext.getResources().getIdentifier("teltevik_config", "raw",
                    packageName);
            if (resourceId > 0) {
                // Each getStream call opens a fresh stream on the raw resource.
                InputStreamProvider inputStreamProvider = new InputStreamProvider() {

                    @Override
                    public InputStream getStream() {
                        return appContext.getResources().openRawResource(resourceId);
                    }
                };

                JSONArray configFiles = parsePreInstalledConfig(inputStreamProvider);

                if (configFiles != null) {
                    // Passing true marks every set as local configuration.
                    List<TeltevikConfigurationSet> sets = parseConfiguration(configFiles, true);
                    persistConfiguration(sets);
                    // Success means the updaters were started, not that they finished; completion
                    // is reported through the event listener.
                    success = true;
                }
            } else {
                Log.w(false, TAG, "Config file doesn't exist in raw assets");
            }
        } catch (Exception e) {
            Log.e(false, TAG, "Unable to parse pre-installed configuration files");
        }

        return success;
    }

    private JSONArray parsePreInstalledConfig(InputStreamProvider inputStreamProvider) {
        JSONArray json = null;

        try {
            InputStream inputStream = inputStreamProvider.getStream();

            ByteArrayOutputStream output = new ByteArrayOutputStream();

            // Reads in 4096-byte chunks and appends each one to the in-memory buffer; a
            // non-positive count from read, such as -1 at end of stream, ends the loop.
            byte[] rawArray = new byte[4096];
            int bytesRead = -1;

            try {
                while ((bytesRead = inputStream.read(rawArray)) > 0) {
                    output.write(rawArray, 0, bytesRead);
                }
            } finally {
                // Closing in finally releases the resource stream even when a read throws.
                inputStream.close();
            }
            // The bytes are decoded as UTF-8 only after the whole resource has been read, so
            // multi-byte characters split across chunks still decode correctly.
            String jsonString = new String(output.toByteArray(), "UTF-8");
            // Any read or JSON error is caught below and leaves json null, which
            // parsePreInstalledFiles treats as failure.
            json = new JSONArray(jsonString);

        } catch (Exception e) {
            Log.e(false, TAG, "Unable to parse pre-installed configuration files");
        }
        return json;
    }

    /**
     * Determines if the SDK should use pre-installed files for parsing or take
     * them from the server.
     * 
     * @return true if it should use the pre-installed files, false if it should take them from the network
     */
    private boolean shouldUsePreInstalledFiles() {
        // If forced to parse pre-installed files, or if there is no
        // configuration yet, return true

        boolean result;
        // Forced bundled parsing takes precedence over any saved configuration.
        if (TeltevikPrivateConfig.getInstance().forcePreInstallParsing) {
            result = true;
        } else {
        	String fileKey = TeltevikConfigurationFilesNames.generalConfiguration;
			String result2 = GeneralConfigurationRepository.getInstance().get(fileKey);
			// A null or empty stored general configuration means nothing has been saved yet, so
			// the bundled files are used first.
			result = TextUtils.isEmpty(result2);  //return true if no configuration was saved yet
        }
        return result;
    }

    TeltevikAction<JSONArray> getConfigurationCallback() {
        return new TeltevikAction<JSONArray>() {

            @Override
            public void call(JSONArray value) {

                // A null array stops the service without any parsing.
                if (value == null) {
                    stop();
                } else {
                    try {
                        // The raw array is saved before parsing, so it stays stored even if
                        // parsing or persisting then throws.
                        saveConfiguration(value);

                        List<TeltevikConfigurationSet> configurationSets = parseConfiguration(value,
                                false);
                        persistConfiguration(configurationSets);
                    } catch (Throwable t) {
                        Log.e(true, TAG,
                                "Something went wrong while trying to parse configuration from server",
                                t);
                        // Any failure while saving, parsing or starting the updaters stops the
                        // service.
                        stop();
                    }
                }
            }
        };
    }

    final void saveConfiguration(JSONArray array) {
        Log.i(TAG, "Saving received configuration: " + array.toString());
        ConfigHelper.saveConfigurationsCollection(array);
    }

    /**
     * Synchronized, so a local persist and a network persist cannot interleave their monitor
     * resets and tracking.
     */
    final synchronized void persistConfiguration(List<TeltevikConfigurationSet> configurationSets) {
        TeltevikFileUpdaterProvider updaterProvider = TeltevikFileUpdaterProvider.getInstance();
        TeltevikFileParserProvider parserProvider = TeltevikFileParserProvider.getInstance();
        ConfigurationUpdateProcessMonitor updateProcessMonitor = ConfigurationUpdateProcessMonitor
                .getInstance();

        List<Pair<TeltevikFileUpdater, TeltevikConfigurationSet>> updaters = new ArrayList<Pair<TeltevikFileUpdater, TeltevikConfigurationSet>>();

        // Resetting first clears tracking from an earlier cycle before the new session keys are
        // added.
        updateProcessMonitor.reset();

        for (TeltevikConfigurationSet configurationSet : configurationSets) {
            TeltevikFileUpdater updater = updaterProvider.provide(configurationSet);
            BaseTeltevikFileParser parser = parserProvider.provide(configurationSet);
            // Sets without an updater are logged and skipped, so they are neither tracked nor
            // updated. The parser is attached to the updater exactly as the parser provider
            // returned it.
            if (updater != null) {
                updateProcessMonitor.track(updater.getUpdateSessionKey(configurationSet));
                updater.setParser(parser);
                updaters.add(new Pair<TeltevikFileUpdater, TeltevikConfigurationSet>(updater,
                        configurationSet));
            } else {

                Log.i(TAG, "Did not find updater for file: " + configurationSet.getType());
            }
        }

        // Every session key is tracked and monitoring is started before the first update call, so
        // the monitor has the full set registered before any updater runs.
        updateProcessMonitor.startMonitoring();
        // see ConifgurationFileUpdatersDone and the
        // TeltevikInMemoryDataStructureCreator
        for (Pair<TeltevikFileUpdater, TeltevikConfigurationSet> entry : updaters) {
            TeltevikFileUpdater updater = entry.first;
            TeltevikConfigurationSet configurationSet = entry.second;
            Log.i(TAG, updater.getUpdateSessionKey(configurationSet) + " update process started.");
            updater.update(configurationSet);
        }
    }

    final List<TeltevikConfigurationSet> parseConfiguration(JSONArray array, boolean localConfig) {
        List<TeltevikConfigurationSet> result = new ArrayList<TeltevikConfigurationSet>();

        // Entries that are not JSON objects are skipped. Missing keys become empty strings through
        // optString, and action defaults to add. For example, [{"type":"x"}, 5] gives one set with
        // type x, action add and the other fields empty.
        for (int i = 0; i < array.length(); i++) {
            JSONObject arrayEntry = array.optJSONObject(i);
            if (arrayEntry != null) {
                TeltevikConfigurationSet current = new TeltevikConfigurationSet();
                current.seteTag(arrayEntry.optString("ETag"));
                current.setLanguage(arrayEntry.optString("language"));
                current.setUrl(arrayEntry.optString("url"));
                current.setType(arrayEntry.optString("type"));
                current.setAction(arrayEntry.optString("action", "add"));
                current.setLocalConfig(localConfig);
                result.add(current);
            }
        }
        return result;
    }

    @Override
    public void stop() {
        Log.i(TAG, "calling stopself() on service");
        // Cancelling the timer first keeps its callback from running after the service has been
        // told to stop.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        stopSelf();
    }
}
