package com.teltevik.data;

import com.teltevik.service.applicationEvents.IEvent;
import com.teltevik.service.applicationEvents.IEventListener;
import com.teltevik.service.applicationEvents.events.ConifgurationFileUpdatersDone;

class TeltevikCommercialPhraseHashUpdater$1
  implements IEventListener
{
  final TeltevikCommercialPhraseHashUpdater this$0;

  TeltevikCommercialPhraseHashUpdater$1(TeltevikCommercialPhraseHashUpdater updater)
  {
    this.this$0 = updater;
  }

  @Override
  public void notify(IEvent event)
  {
    // Other event types are ignored; only the end of the configuration file updates triggers the
    // save.
    if ((event instanceof ConifgurationFileUpdatersDone))
      this.this$0.saveCommercialPhrasesHash();
  }
}
