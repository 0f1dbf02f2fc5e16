/*
 * Checks the configuration sync against a local Backend that serves a copied configuration
 * directory. Each test edits files in that copy, SdkFixture.start() performs the first load,
 * SdkFixture.syncFromAlarm() runs a sync, and the outcome is read from InMemoryPhrasesHolder,
 * PhraseRepository, ConfigurationUpdateProcessMonitor or OnDemandRepository. Order matters: the
 * edits made before a sync are what the server offers in it.
 */
package com.teltevik.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.teltevik.SdkFixture;
import com.teltevik.SdkFixture.Backend;
import com.teltevik.Storage.phrase.PhraseRepository;
import com.teltevik.data.InMemoryPhrasesHolder;
import com.teltevik.example.ExampleApp;
import com.teltevik.service.configuration.ConfigurationFileUpdaterStatus;
import com.teltevik.service.configuration.ConfigurationFileUpdaterStatus.ProcessState;
import com.teltevik.service.configuration.ConfigurationUpdateProcessMonitor;
import com.teltevik.service.configuration.onDemand.OnDemandRepository;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = ExampleApp.class)
public class TeltevikIntentServiceTest {

	/**
	 * The sync job: the first start parses the bundled files (backend down) into the database and
	 * the app's memory; a later sync brings an added phrase and a changed one from the server.
	 */
	@Test
	public void firstStartLoadsBundledFilesThenASyncBringsTheServersChangesIntoTheApp() throws Exception {
		Path config = SdkFixture.configCopy();
		// The backend is created but not started until after the edit, so the first start cannot
		// reach it and the phrases come from the bundled files.
		try (Backend backend = new Backend()) {
			SdkFixture.start();
			assertNotNull(InMemoryPhrasesHolder.getPhrase("pizza"));
			assertEquals("{1={\"ids\":[\"3374\"]}}", emoticons("pizza"));
			assertNull(InMemoryPhrasesHolder.getPhrase("sushi"));

			// The replacement stops before pizza's closing brackets, so the original brackets
			// close the new pizza entry, while the inserted sushi entry is complete in itself.
			edit(config.resolve("teltevik_emoticons_english"), "\"pizza\": {\"\": {\"1\": {\"ids\": [\"3374\"]",
					"\"sushi\": {\"\": {\"1\": {\"ids\": [\"3375\"]}}}, \"pizza\": {\"\": {\"1\": {\"ids\": [\"3376\"]");
			backend.start(config);
			SdkFixture.syncFromAlarm();
			assertNotNull(InMemoryPhrasesHolder.getPhrase("sushi"));
			assertEquals("{1={\"ids\":[\"3376\"]}}", emoticons("pizza"));
			assertEquals("{4={\"search\":\"-1\"}}", String.valueOf(PhraseRepository.getInstance().getById("pizza").getAnimationsProviderToAssetId()));
		}
	}

	/** An unchanged ETag fetches nothing; a file the server fails to serve leaves its old data. */
	@Test
	public void unchangedFilesAreNotFetchedAndAFileTheServerFailsToServeKeepsItsOldData() throws Exception {
		Path config = SdkFixture.configCopy();
		// Started at once, so the first start and the following sync see the same files and every
		// updater finds its ETag unchanged.
		try (Backend backend = new Backend().start(config)) {
			SdkFixture.start();
			SdkFixture.syncFromAlarm();
			Map<String, ConfigurationFileUpdaterStatus> statuses = ConfigurationUpdateProcessMonitor.getInstance().getUpdaterToStatus(); // of the last sync
			assertEquals(7, statuses.size());
			for (ConfigurationFileUpdaterStatus status : statuses.values()) {
				assertEquals(ProcessState.SUCCESS_ALREADY_UP_TO_DATE, status.getEndState());
			}

			// With the English file gone the server cannot serve it, while the general file gains
			// a new phrase, omg, inserted before lol, so one sync holds both a failure and a
			// change.
			Files.delete(config.resolve("teltevik_emoticons_english"));
			edit(config.resolve("teltevik_emoticons_general"), "\"lol\"", "\"omg\": {\"\": {\"2\": {\"ids\": [\"1192\"]}}}, \"lol\"");
			SdkFixture.syncFromAlarm();
			assertNotNull(InMemoryPhrasesHolder.getPhrase("omg"));
			assertEquals(ProcessState.FAILED, statuses.entrySet().stream().filter(e -> e.getKey().contains("-emoticons-english-"))
					.findFirst().get().getValue().getEndState());
			// Pizza keeps the ids it had before, 3374, even though its file failed in this sync.
			assertNotNull(InMemoryPhrasesHolder.getPhrase("pizza"));
			assertEquals("{1={\"ids\":[\"3374\"]}}", emoticons("pizza"));
		}
	}

	/** An on-demand configuration set that the server marks deleted is removed on the next sync. */
	@Test
	public void aSetTheServerMarksDeletedIsRemoved() throws Exception {
		Path config = SdkFixture.configCopy();
		try (Backend backend = new Backend().start(config)) {
			SdkFixture.start();
			assertNotNull(OnDemandRepository.getInstance().getById(OnDemandRepository.TEMP));
			// Only the action changes, from add to delete; the ETag stays bundled-1.
			edit(config.resolve("teltevik_config"), "\"teltevik_on_demand_config\", \"ETag\": \"bundled-1\", \"action\": \"add\"",
					"\"teltevik_on_demand_config\", \"ETag\": \"bundled-1\", \"action\": \"delete\"");
			SdkFixture.syncFromAlarm();
			assertNull(OnDemandRepository.getInstance().getById(OnDemandRepository.TEMP));
		}
	}

	private static String emoticons(String phrase) {
		return String.valueOf(PhraseRepository.getInstance().getById(phrase).getEmoticonsProviderToAssetId());
	}

	private static void edit(Path file, String from, String to) throws Exception {
		// String.replace changes every occurrence of from. When from is absent, the file is
		// written back unchanged and only the later assertions show it.
		Files.writeString(file, Files.readString(file).replace(from, to));
	}
}
