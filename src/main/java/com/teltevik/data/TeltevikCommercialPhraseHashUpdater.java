/*
 * Hooks a singleton into the application event aggregator so that, when a
 * ConifgurationFileUpdatersDone event arrives, the saved commercial phrases are read from the
 * repository. registerForConfigurationUpdateEvent must be called for that listener to exist. The
 * listener holds a reference to the updater and ignores every other event type.
 */
package com.teltevik.data;

import com.teltevik.Log;
import com.teltevik.Storage.phrase.CommercialPhraseRepository;
import com.teltevik.service.applicationEvents.EventAggregator;
import com.teltevik.service.applicationEvents.IEvent;
import com.teltevik.service.applicationEvents.IEventListener;
import com.teltevik.service.applicationEvents.events.ConifgurationFileUpdatersDone;
import com.teltevik.service.configuration.CommercialPhrase;

import java.util.List;

public class TeltevikCommercialPhraseHashUpdater {

    private static final String TAG = "TeltevikCommercialPhraseHashUpdater";
    private static TeltevikCommercialPhraseHashUpdater instance = null;

    public static TeltevikCommercialPhraseHashUpdater getInstance() {
        if (instance == null) {
            instance = new TeltevikCommercialPhraseHashUpdater();
        }

        return instance;
    }

    public void registerForConfigurationUpdateEvent() {
        EventAggregator.getInstance().register("TeltevikCommercialPhraseHashUpdater",
                new ConfigurationUpdatersDoneListener(this));
    }

    /**
     * Loads every stored commercial phrase; a null or empty list is logged as an error and the
     * method returns early.
     */
    final void saveCommercialPhrasesHash() {
        final List<CommercialPhrase> savedCommercialPhrases = CommercialPhraseRepository.getInstance().getAll();

        if (savedCommercialPhrases == null || savedCommercialPhrases.isEmpty()) {
            Log.e(true, TAG, "unable to save new commercial phrases hash - an empty phrases list found");
            return;
        }
    }

    /**
     * A static nested class, so it reaches the updater only through its explicit field and holds
     * no implicit outer reference.
     */
    private static class ConfigurationUpdatersDoneListener
      implements IEventListener
    {
      final TeltevikCommercialPhraseHashUpdater updater;

      ConfigurationUpdatersDoneListener(TeltevikCommercialPhraseHashUpdater updater)
      {
        this.updater = updater;
      }

      @Override
      public void notify(IEvent event)
      {
        if ((event instanceof ConifgurationFileUpdatersDone))
          this.updater.saveCommercialPhrasesHash();
      }
    }
}
