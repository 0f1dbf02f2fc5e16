/*
 * Turns a configuration file's JSON text into an object of the subclass's type and hands it to the
 * subclass for saving, reporting the outcome through a status notifier. Network text enters
 * through parse(set, String) and raw resources through parse(set, InputStreamProvider). Both end
 * in the protected parse, which runs Gson and then the subclass's parseInner.
 * setProcessStatusNotifier has to be called before any parse, because every success and failure
 * report goes through that notifier.
 */
package com.teltevik.service.configuration;

import android.support.annotation.NonNull;

import com.teltevik.Log;
import com.teltevik.Storage.DbException;
import com.teltevik.service.configuration.onDemand.InputStreamProvider;
import com.teltevik.service.utils.TeltevikGsonProvider;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Locale;

/**
 * Represents a parser for the configuration files, parsing a json string into an object and saving it.
 */
public abstract class BaseTeltevikFileParser<T> {


    /**
     * Target class handed to Gson, fixed by the subclass constructor; CommercialPhrasesParser, for
     * example, passes CommercialPhrases.class.
     */
    private final Class<T> type;
    private IParsingStatusNotifier processStatusNotifier;

    protected BaseTeltevikFileParser(Class<T> type) {
        this.type = type;
    }

    public Class<T> getMyType(){
        return type;
    }

    /**
     * @return can this parser parse the configuration set.
     */
    public abstract boolean canParse(TeltevikConfigurationSet configSet);

    public abstract String getTag();


    public void setProcessStatusNotifier(IParsingStatusNotifier statusNotifier){
        this.processStatusNotifier = statusNotifier;
    }

    protected void reportSuccess(ConfigurationFileUpdaterStatus.ProcessState state, TeltevikConfigurationSet configurationSet){
        processStatusNotifier.reportStatus(true, configurationSet, "update process ended successfully", state);
    }

    /**
     * Logs the error under the subclass tag and reports FAILED; t may be null, as when the
     * operation counter reports an unsuccessful save.
     */
    protected void reportFailure(Throwable t, String msg, TeltevikConfigurationSet configurationSet){
        Log.e(true, getTag(), msg, t);
        processStatusNotifier.reportStatus(false, configurationSet, msg, ConfigurationFileUpdaterStatus.ProcessState.FAILED);

    }

    /**
     * parse the received string from the network.
     * @param configurationSet
     * @param parseMe
     */
    public void parse(final TeltevikConfigurationSet configurationSet, String parseMe) {
        // Text from the network is parsed with local set to false, so success is later reported as
        // SUCCESS_FROM_NETWORK; any exception, including Gson syntax errors, becomes a failure
        // report instead of reaching the caller.
        try {
            parse(configurationSet, parseMe, false);
        } catch (Throwable t) {
            reportFailure(t, "unable to persist network configuration file", configurationSet);
        }
    }

    /**
     * parse a local file.
     * @param configurationSet
     * @param provider is used to read the file.
     */
    public void parse(final TeltevikConfigurationSet configurationSet, InputStreamProvider provider) {
        try {
            InputStream inputStream = provider.getStream();
            // The whole stream is buffered in memory in 4096-byte chunks and only then decoded as
            // UTF-8, so a multi-byte character split across two chunks is still decoded correctly.
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            try {
                int len;
                byte[] buffer = new byte[4096];
                while ((len = inputStream.read(buffer)) > 0) {
                    byteArrayOutputStream.write(buffer, 0, len);
                }
            } finally {
                // Closing in finally releases the resource even when reading fails; the failure
                // itself falls to the catches below.
                inputStream.close();
            }
            // Here local is true, which selects SUCCESS_FROM_LOCAL_CONFIG on success.
            parse(configurationSet, new String(byteArrayOutputStream.toByteArray(), "UTF-8"), true);
        } catch (UnsupportedEncodingException e) {
            // The more specific catches come first so that encoding and missing-file problems get
            // their own messages; anything else falls to the general one.
            reportFailure(e, "Unsupported encoding of local configuration file", configurationSet);
        } catch (FileNotFoundException e) {
            reportFailure(e, "unable to find local configuration file", configurationSet);
        } catch (Throwable t) {
            reportFailure(t, "unable to persist local configuration file", configurationSet);
        }
    }

    protected void parse(final TeltevikConfigurationSet configurationSet, String parseMe, final boolean local) throws DbException {
        // Gson builds the object of the subclass's type, and the result goes straight to
        // parseInner with the same local flag and set.
        T configFile = TeltevikGsonProvider.getGson().fromJson(parseMe, getMyType());
        parseInner(configFile, local, configurationSet);
    }

    /**
     * Builds a counter for subclasses, which register each pending save with
     * addAnotherOperationToFollow and then call startMonitoring. The wrapped action turns the
     * Boolean it receives into a report: true gives a success state chosen by local, and false
     * gives a failure whose message names the source, e.g. "unable to persist network
     * configuration file".
     */
    protected OperationCounter getOperationsCounter(final boolean local, final TeltevikConfigurationSet configurationSet) {
        return new OperationCounter(new NonThrowingTeltevikAction<Boolean>(getTag(),"parse", "") {
            @Override
            public void innerCall(Boolean success) {
                if (success) {
                    reportSuccess(
                            local ? ConfigurationFileUpdaterStatus.ProcessState.SUCCESS_FROM_LOCAL_CONFIG : ConfigurationFileUpdaterStatus.ProcessState.SUCCESS_FROM_NETWORK,
                            configurationSet);
                } else {
                    reportFailure(null, String.format(Locale.US, "unable to persist %s configuration file", (local ? "local" : "network")), configurationSet);
                }
            }
        });
    }

    /**
     * Subclasses save the parsed object here; local and configSet are passed on so they can build
     * the operation counter that reports the result.
     */
    protected abstract void parseInner(@NonNull T configFile, boolean local, TeltevikConfigurationSet configSet) throws DbException;

}
