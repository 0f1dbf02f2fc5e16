/*
 * Runs one update of a configuration set: it deletes the set, skips it when its etag is unchanged,
 * or reads its JSON from a raw resource or the network and passes the text to the attached parser.
 * The updater acts as the parser's status notifier, so outcomes come back through reportStatus.
 * That method stores the etag on success, reports to ConfigurationUpdateProcessMonitor, and for
 * finish states publishes a ConfigurationFileProcessDoneEvent. setParser must be called before an
 * update that reads a file, since both read paths use the parser field.
 */
package com.teltevik.service.configuration;

import android.content.Context;

import com.teltevik.Log;
import com.teltevik.Storage.DbException;
import com.teltevik.data.TeltevikStatics;
import com.teltevik.service.applicationEvents.EventAggregator;
import com.teltevik.service.applicationEvents.events.ConfigurationFileProcessDoneEvent;
import com.teltevik.service.commands.TeltevikSimpleRequestCommand;
import com.teltevik.service.configuration.onDemand.InputStreamProvider;
import com.teltevik.service.helper.ConfigHelper;
import com.teltevik.service.task.TeltevikJsonFetcher;
import com.teltevik.service.utils.TeltevikAction;
import com.google.gson.JsonSyntaxException;

import java.io.InputStream;

public abstract class TeltevikFileUpdater implements IParsingStatusNotifier {

    /**
     * Shared by both read paths; it gets this updater as its notifier just before each parse.
     */
    protected BaseTeltevikFileParser parser;

    /**
     * receive the needed info for preforming the update
     *
     * @param configurationSet
     */
    public synchronized void update(TeltevikConfigurationSet configurationSet) {
        // A null set is reported as ABORTED, and getUpdateSessionKey then falls back to the tag
        // alone.
        if (configurationSet == null) {
            Log.e(false, getTag(), "can't run without configuration set being set.");
            reportStatus(false, null, "can't run without configuration set being set.", ConfigurationFileUpdaterStatus.ProcessState.ABORTED);
            return;
        }
        try {
            Context context = TeltevikStatics.getApplicationContext();
            // Delete is checked first and never fetches or parses; the action comparison ignores
            // case.
            if (configurationSet.getAction().equalsIgnoreCase("delete")) {
                deleteRecord(configurationSet);
            } else {
                // Stored etags are keyed by type and language, e.g. type "emoticons" and language
                // "en" give the key "emoticons_en".
                String eTag = ConfigHelper.getInstance().getConfigEtag(context,
                        configurationSet.getType() + "_" + configurationSet.getLanguage());
                String newEtag = configurationSet.geteTag();
                // Local sets are always parsed again regardless of etag; only network sets can be
                // skipped.
                if (configurationSet.isLocalConfig()) {
                    updateFile(configurationSet);
                } else {
                    // Matching etags, compared ignoring case, mean the file is already current, so
                    // no fetch is made and SUCCESS_ALREADY_UP_TO_DATE is reported.
                    if (eTag.equalsIgnoreCase(newEtag)) {
                        Log.i(getTag(), "same etag:  " + newEtag + " for " + configurationSet.getType()
                                + "_" + configurationSet.getLanguage() + " found - no need to fetch new file. Local: "
                                + configurationSet.isLocalConfig());
                        reportStatus(true, configurationSet, "Config set already up to date.", ConfigurationFileUpdaterStatus.ProcessState.SUCCESS_ALREADY_UP_TO_DATE);
                    } else {
                        updateFile(configurationSet);
                    }
                }
            }
        } catch (Throwable t) {
            // Any exception from the steps above is logged and reported as FAILED instead of being
            // passed to the caller.
            Log.e(true, getTag(), "unable to fetch file", t);
            reportStatus(false, configurationSet, "Unable to fetch file", ConfigurationFileUpdaterStatus.ProcessState.FAILED);
        }
    }

    /**
     * Delegates removal to the subclass; success reports DELETED, which makes reportStatus store
     * an empty etag, so a later set carrying a real etag no longer matches and is fetched again.
     */
    private void deleteRecord(TeltevikConfigurationSet configurationSet) {
        Log.i(getTag(), "Delete action found for file: " + configurationSet.getType() + "_" + configurationSet.getLanguage());
        try {
            removeConfigurationSet(configurationSet);
            reportStatus(true, configurationSet, "Deleted config set.", ConfigurationFileUpdaterStatus.ProcessState.DELETED);
        } catch (Throwable t) {
            Log.e(true, getTag(), "unable to delete record", t);
            reportStatus(false, configurationSet, "Unable to delete file", ConfigurationFileUpdaterStatus.ProcessState.FAILED);
        }
    }

    public void setParser(BaseTeltevikFileParser parser) {
        this.parser = parser;
    }

    /**
     * Stores the set's own etag, the value that later updates compare against.
     */
    protected void updateEtag(TeltevikConfigurationSet configurationSet) {
        updateEtag(configurationSet, configurationSet.geteTag());
    }

    private void updateFile(TeltevikConfigurationSet configurationSet) {
        if (configurationSet.isLocalConfig()) {
            updateFromLocalFiles(configurationSet);
        } else {
            updateFromServer(configurationSet);
        }
    }

    private void updateFromLocalFiles(TeltevikConfigurationSet configurationSet) {
        final Context context = TeltevikStatics.getApplicationContext();
        final String packageName = context.getPackageName();
        final String preInstalledTeltevikFile = configurationSet.getUrl();
        // The set's url is used as a raw resource name; getIdentifier returns 0 when no such
        // resource exists, and that case is reported as FAILED without parsing.
        final int rawResourceId = context.getResources().getIdentifier(preInstalledTeltevikFile, "raw", packageName);
        if (rawResourceId <= 0) {
            Log.w(false, getTag(), "Config file doesn't exist in raw assets");
            reportStatus(false, configurationSet, "Config file doesn't exist in raw assets", ConfigurationFileUpdaterStatus.ProcessState.FAILED);
        } else {
            try {
                // The notifier is attached first so the parser's reports reach reportStatus.
                parser.setProcessStatusNotifier(this);
                parser.parse(configurationSet, new InputStreamProvider() {
                    @Override
                    public InputStream getStream() {
                        // The resource is opened only when the parser asks for the stream, and the
                        // parser closes it after reading.
                        return context.getResources().openRawResource(rawResourceId);
                    }
                });
            } catch (Throwable t) {
                Log.e(false, getTag(), "unable to parse pre installed file content");
                reportStatus(false, configurationSet, "unable to parse pre installed file content", ConfigurationFileUpdaterStatus.ProcessState.FAILED);
            }
        }
    }

    private void updateFromServer(final TeltevikConfigurationSet configSet) {
        TeltevikSimpleRequestCommand command = new TeltevikSimpleRequestCommand();
        command.setUrl(configSet.getUrl());
        // The callback runs when the fetch completes; a null or empty body is reported as FAILED
        // without calling the parser.
        command.setCallback(new TeltevikAction<String>() {
            @Override
            public void call(String res) {
                if (res == null || res.length() <= 0) {
                    Log.e(true, getTag(), "received null or empty response when fetching json configuration");
                    reportStatus(false, configSet, "received null or empty response when fetching json configuration. updater key" + getUpdateSessionKey(configSet), ConfigurationFileUpdaterStatus.ProcessState.FAILED);
                    return;
                }
                try {
                    Log.d(getTag(), "Trying to fetch the received string with gson.");
                    // TeltevikFileUpdater.this is needed because inside the anonymous callback
                    // this would refer to the callback.
                    parser.setProcessStatusNotifier(TeltevikFileUpdater.this);
                    parser.parse(configSet, res);
                } catch (JsonSyntaxException e) {
                    Log.e(true, getTag(), "unable to fetch json configuration. updater key" + getUpdateSessionKey(configSet), e);
                    reportStatus(false, configSet, "unable to fetch json configuration. updater key" + getUpdateSessionKey(configSet), ConfigurationFileUpdaterStatus.ProcessState.FAILED);
                } catch (Throwable t) {
                    Log.e(true, getTag(), "Exception thrown while trying to parse. updater key" + getUpdateSessionKey(configSet), t);
                    reportStatus(false, configSet, "Exception thrown while trying to parse. updater key" + getUpdateSessionKey(configSet), ConfigurationFileUpdaterStatus.ProcessState.FAILED);
                }
            }
        });
        TeltevikJsonFetcher.getInstance().fetchJsonString(command);
    }

    /**
     * On success the etag is saved, an empty one for DELETED, and an exception while saving is
     * only logged. The finally block always reports the status to the monitor and, for a finish
     * state, announces the end of the process, so a failure to store the etag never hides the
     * report.
     */
    @Override
    public void reportStatus(boolean succeeded, TeltevikConfigurationSet configurationSet,
                             String msg, ConfigurationFileUpdaterStatus.ProcessState status) {
        try {
            if (succeeded) {
                if (status == ConfigurationFileUpdaterStatus.ProcessState.DELETED) {
                    updateEtag(configurationSet, "");
                } else {
                    updateEtag(configurationSet);
                }
            }
        } catch (Throwable t) {
            Log.e(true, getTag(), "Error reporting status", t);
        } finally {
            ConfigurationUpdateProcessMonitor.getInstance().report(
                    getUpdateSessionKey(configurationSet),
                    new ConfigurationFileUpdaterStatus(succeeded, msg, status));
            if (status.isFinishState()) {
                notifyEndOfUpdateProcess(configurationSet, succeeded, status);
            }
        }
    }

    /**
     * Writes the etag under the same type_language key that update reads.
     */
    private void updateEtag(TeltevikConfigurationSet configurationSet, String etag) {
        Context context = TeltevikStatics.getApplicationContext();
        ConfigHelper.getInstance().setConfigEtag(context,
                configurationSet.getType() + "_" + configurationSet.getLanguage(),
                etag);
    }

    public abstract boolean canHandle(TeltevikConfigurationSet configurationSet);

    public abstract String getTag();

    /**
     * Called for delete actions; any exception it throws is reported as FAILED.
     */
    protected abstract void removeConfigurationSet(TeltevikConfigurationSet configurationSet) throws DbException;

    /**
     * Logs the end and publishes a ConfigurationFileProcessDoneEvent carrying the session key, so
     * listeners can tell which update finished.
     */
    @Override
    public void notifyEndOfUpdateProcess(TeltevikConfigurationSet set, boolean processSucceeded, ConfigurationFileUpdaterStatus.ProcessState endState) {
        Log.i(getTag(), getTag()
                + " update process has ended for set: "
                + getUpdateSessionKey(set)
                + ". Success: "
                + processSucceeded
                + ". State: "
                + endState);
        /*
        Notifying the event aggregator that one of the TeltevikFileUpdaters is done.
         */
        EventAggregator.getInstance().notify(
                new ConfigurationFileProcessDoneEvent(
                        getUpdateSessionKey(set)));
    }

    /**
     * Builds the key used for monitor reports and done events, and a null set gives just the tag.
     * For tag "T", type "phrases", language "en", etag "abc" and a network set, the key is "
     * T-phrases-en-abc-local:false", with the leading space.
     */
    public String getUpdateSessionKey(TeltevikConfigurationSet configurationSet) {
        return configurationSet == null ? getTag() :
                " " + getTag() + "-" + configurationSet.getType() + "-" +
                        configurationSet.getLanguage() + "-" + configurationSet.geteTag() +
                        "-local:" + configurationSet.isLocalConfig();

    }
}
