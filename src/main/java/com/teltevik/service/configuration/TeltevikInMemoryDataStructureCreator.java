/*
 * Saves the phrases hash through PhrasesHashUpdater and then stops the service that asked for it.
 * create passes an action whose normal call publishes ConifgurationFileUpdatersDone over
 * IPCEventPublisher and then stops the service. The action also carries a catch callback that
 * stops the service. If the save call itself throws, the error is logged and the service is
 * stopped as well.
 */
package com.teltevik.service.configuration;

import com.teltevik.Log;
import com.teltevik.Storage.IPCEventPublisher;
import com.teltevik.service.IStoppableService;
import com.teltevik.service.applicationEvents.events.ConifgurationFileUpdatersDone;

public class TeltevikInMemoryDataStructureCreator {
    private final static String TAG = "TeltevikInMemoryDataStructureCreator";
    private static TeltevikInMemoryDataStructureCreator instance = null;

    private TeltevikInMemoryDataStructureCreator() {
    }

    public static TeltevikInMemoryDataStructureCreator getInstance() {
        if (instance == null) {
            instance = new TeltevikInMemoryDataStructureCreator();
        }
        return instance;
    }

    /**
     * With no calling service there is nothing to stop; only the save and publish take place.
     */
    public void create() {
        create(null);
    }

    public void create(final IStoppableService callingService) {
        try {
            PhrasesHashUpdater.getInstance().savePhrasesHash(
                    new NonThrowingTeltevikAction<Boolean>(TAG, "stopService", "",
                            new NonThrowingTeltevikAction.OnCatchCallback() {
                                @Override
                                public void onCatch(Throwable throwable) {
                                    stopService(callingService);
                                }
                            }) {
                        @Override
                        public void innerCall(Boolean aBoolean) {
                            // Publishing comes before stopping, so listeners hear that the updates
                            // are done before the service is stopped.
                            IPCEventPublisher.getInstance().publish(new ConifgurationFileUpdatersDone());
                            stopService(callingService);
                        }
                    });

        } catch (Throwable t) {
            Log.e(true, TAG, "error was thrown while trying to save in memory structure");
            stopService(callingService);
        }
    }

    /**
     * Calls on the original service in order to stop it.
     *
     * @param callingService is the service called us (the original caller).
     */
    final void stopService(IStoppableService callingService) {
        // A null service, as passed by create(), is skipped.
        if (callingService != null)
            callingService.stop();
    }
}
