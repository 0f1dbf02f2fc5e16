/*
 * Tests each storage repository against a fresh database that is opened before every test and
 * destroyed after it. Each save is given the same callback, which appends its success flag to a
 * list shared across the test; other callbacks append read values, ids or parser states to that
 * list. Each test then compares the whole list in call order, so the assertions expect every
 * callback to have run before the line that reads the list. The helpers build phrase,
 * primary-phrase and metadata rows with the few fields each test varies.
 */
package com.teltevik.Storage;

import static org.junit.Assert.*;

import android.app.Application;

import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.teltevik.AssetType;
import com.teltevik.Storage.DbTest.TestDbModel;
import com.teltevik.Storage.DbTest.TestRepository;
import com.teltevik.Storage.assets.AssetMetaDataRepository;
import com.teltevik.Storage.blob.BlobRepository;
import com.teltevik.Storage.configuration.GeneralConfigurationRepository;
import com.teltevik.Storage.phrase.AssetVersionInfo;
import com.teltevik.Storage.phrase.AssetVersionRepository;
import com.teltevik.Storage.phrase.CommercialPhraseRepository;
import com.teltevik.Storage.phrase.PhraseDbModel;
import com.teltevik.Storage.phrase.PhraseDbModel$Adapter;
import com.teltevik.Storage.phrase.PhraseRepository;
import com.teltevik.Storage.phrase.PrimaryPhraseRepository;
import com.teltevik.data.AssetId;
import com.teltevik.data.AssetProvider;
import com.teltevik.data.PhraseInfo;
import com.teltevik.data.TeltevikStatics;
import com.teltevik.service.configuration.AssetMetaData;
import com.teltevik.service.configuration.BaseTeltevikFileParser;
import com.teltevik.service.configuration.CommercialPhrase;
import com.teltevik.service.configuration.ConfigurationFileUpdaterStatus.ProcessState;
import com.teltevik.service.configuration.IParsingStatusNotifier;
import com.teltevik.service.configuration.PhrasesHashUpdater;
import com.teltevik.service.configuration.PrimaryPhraseInfo;
import com.teltevik.service.configuration.TeltevikConfigurationSet;
import com.teltevik.service.configuration.TeltevikFileParserProvider;
import com.teltevik.service.configuration.onDemand.OnDemandRepository;
import com.teltevik.service.utils.TeltevikAction;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StorageRepositoriesTest {

	/**
	 * Holds every callback's output in call order, mixing Booleans, strings, ids, parser end
	 * states and nulls, so the expected lists below read as a trace of the calls.
	 */
	private final List<Object> results = new ArrayList<>();
	/**
	 * Passed to every save and upsert; the flag it records is false when a save fails, as in the
	 * last test.
	 */
	private final TeltevikAction<Boolean> record = new TeltevikAction<Boolean>() {
		@Override
		public void call(Boolean ok) {
			results.add(ok);
		}
	};

	/**
	 * Runs before each test, so every repository used below works on a database opened for this
	 * test's application.
	 */
	@Before
	public void openDb() {
		Application app = RuntimeEnvironment.getApplication();
		TeltevikDbCreator.isInitialize = false; // a new application (and database file) per test
		TeltevikStatics.init(app, app, true); // as the sync service process opens it
	}

	/**
	 * Destroying the database here lets the next test's openDb start from an empty one.
	 */
	@After
	public void closeDb() {
		TeltevikDbCreator.destory();
	}

	/**
	 * Parses a JSON object into name-to-element maps, for both inputs and expected values, so
	 * comparisons are by parsed structure and not by string form; for example, {"1":{"ids":["5"]}}
	 * maps key "1" to an object holding an ids array.
	 */
	private static Map<String, JsonElement> map(String json) {
		return new com.google.gson.Gson().fromJson(json, new TypeToken<Map<String, JsonElement>>() {}.getType());
	}

	/**
	 * The sub-phrase is always empty. A null map argument leaves that kind of mapping null, which
	 * the upsert test uses to send a row that carries no emoticons map.
	 */
	private static PhraseInfo phrase(String phrase, String language, String emoticons, String animations) {
		PhraseInfo info = new PhraseInfo();
		info.setPhrase(phrase);
		info.setSubPhrase("");
		info.setLanguage(language);
		info.setEmoticonsProviderToAssetId(emoticons == null ? null : map(emoticons));
		info.setAnimationsProviderToAssetId(animations == null ? null : map(animations));
		return info;
	}

	/**
	 * The type is always Emoticons, so the lookup with Animations in the composite-key test must
	 * miss.
	 */
	private static PrimaryPhraseInfo primary(String id, AssetProvider provider, String language, String text) {
		PrimaryPhraseInfo info = new PrimaryPhraseInfo();
		info.type = AssetType.Emoticons;
		info.assetId = id;
		info.provider = provider;
		info.language = language;
		info.primaryPhrase = text;
		return info;
	}

	/**
	 * The category is always "Unknown" and isLocked is true; isAnimated is left at its default,
	 * which the read-back test expects to be false.
	 */
	private static AssetMetaData meta(AssetType type, AssetProvider provider, String id, String unicode) {
		AssetMetaData data = new AssetMetaData(new AssetId(type, provider, "Unknown", id));
		data.isLocked = true;
		data.emojiUnicode = unicode;
		return data;
	}

	/**
	 * Saves one row through each of the eight repositories, expects eight true flags, then reads
	 * each row back through its own getter.
	 */
	@Test
	public void everyRowKindSavedThroughItsRepositoryReadsBack() throws Exception {
		PhraseRepository.getInstance().upsert(Collections.singletonList(phrase("love", "English", "{\"1\":{\"ids\":[\"5\"]}}", null)), record);
		PrimaryPhraseRepository.getInstance().save(Collections.singletonList(primary("5", AssetProvider.Teltevik, "English", "love")), record);
		CommercialPhraseRepository.getInstance().save(Collections.singletonList(new CommercialPhrase("cola", "77", AssetType.Emoticons, "1")), record);
		AssetVersionRepository.getInstance().save(new AssetVersionInfo("Emoticons", "English", "3.1"), record);
		AssetMetaDataRepository.getInstance().save(Collections.singletonList(meta(AssetType.Emoticons, AssetProvider.Teltevik, "5", "1f600-1f3fb")), record);
		GeneralConfigurationRepository.getInstance().save("general_configuration", "{\"version\":\"2\"}", record);
		BlobRepository.getInstance().saveBlob("emoji", new ArrayList<>(Arrays.asList("a", "b")), record);
		OnDemandRepository.getInstance().save("{\"Emoticons\":{\"Food\":{\"order\":2,\"icon_name\":\"pizza\",\"packs\":{}}}}", record);
		assertEquals(Collections.nCopies(8, true), results);

		PhraseInfo love = PhraseRepository.getInstance().getById("love");
		assertEquals("English", love.getLanguage());
		assertEquals(map("{\"1\":{\"ids\":[\"5\"]}}"), love.getEmoticonsProviderToAssetId());
		assertTrue(love.fromDb);
		// The stored row has category "Unknown", but the lookup passes "x" and still finds it, so
		// the test expects the category not to be part of the key.
		assertEquals("love", PrimaryPhraseRepository.getInstance().get(new AssetId(AssetType.Emoticons, AssetProvider.Teltevik, "x", "5"), "English").primaryPhrase);
		CommercialPhrase cola = CommercialPhraseRepository.getInstance().getAll().get(0);
		assertEquals(Arrays.asList("cola", "77", AssetType.Emoticons, "1"), Arrays.asList(cola.getPhrase(), cola.getAsserId(), cola.getAssetType(), cola.getProvider()));
		assertEquals("3.1", AssetVersionRepository.getInstance().getVersion(AssetType.Emoticons, "English"));
		AssetMetaData five = AssetMetaDataRepository.getInstance().getByPrimaryKey(AssetType.Emoticons, "5", AssetProvider.Teltevik);
		// The first code point comes from the first hex segment of "1f600-1f3fb", giving 0x1f600.
		assertEquals(Arrays.asList(true, false, 0x1f600), Arrays.asList(five.isLocked, five.isAnimated, five.codepointsRepresentation[0]));
		assertEquals("{\"version\":\"2\"}", GeneralConfigurationRepository.getInstance().get("general_configuration"));
		assertEquals(Arrays.asList("a", "b"), BlobRepository.getInstance().getBlob("emoji"));
		// The on-demand save takes no id, yet the row is read back under "temp".
		assertEquals("pizza", OnDemandRepository.getInstance().getById("temp").getMappingForAssetType(AssetType.Emoticons).getMappingForSuperCategory("Food").icon_name);
	}

	/** A commercial phrases file without phrases, and a phrases hash with no phrases stored, still report back. */
	@Test
	public void savesWithNothingToSaveStillReportBack() {
		TeltevikConfigurationSet set = new TeltevikConfigurationSet();
		set.setType("commercial_phrases");
		BaseTeltevikFileParser parser = TeltevikFileParserProvider.getInstance().provide(set);
		parser.setProcessStatusNotifier(new IParsingStatusNotifier() {
			@Override
			public void reportStatus(boolean success, TeltevikConfigurationSet configurationSet, String failureDescription, ProcessState endState) {
				results.add(endState);
			}

			@Override
			public void notifyEndOfUpdateProcess(TeltevikConfigurationSet configurationSet, boolean isUpdateProcessStarted, ProcessState endState) {
			}
		});
		parser.parse(set, "{\"phrases\":{}}");
		PhrasesHashUpdater.getInstance().savePhrasesHash(record);
		// The parser's end state is recorded first; the phrase hash save then reports false
		// because no phrases are stored.
		assertEquals(Arrays.asList(ProcessState.SUCCESS_FROM_NETWORK, false), results);
	}

	/**
	 * Upserts the same phrase three times, then deletes one language's emoticons column, checking
	 * which columns each step keeps.
	 */
	@Test
	public void phraseUpsertTakesNewMapsKeepsOthersAndLanguageDeleteBlanksOnlyItsColumn() throws Exception {
		PhraseRepository phrases = PhraseRepository.getInstance();
		phrases.upsert(Arrays.asList(phrase("love", "English", "{\"1\":{\"ids\":[\"5\"]}}", null), phrase("amor", "Spanish", "{\"1\":{\"ids\":[\"6\"]}}", null)), record);
		// Replaces the English emoticons map, so ids change from 5 to 9.
		phrases.upsert(Collections.singletonList(phrase("love", "English", "{\"1\":{\"ids\":[\"9\"]}}", null)), record);
		// Carries no emoticons map, so the earlier one (ids 9) must survive while the animations
		// map is added.
		phrases.upsert(Collections.singletonList(phrase("love", "English", null, "{\"4\":{\"search\":\"-1\"}}")), record);
		assertEquals(map("{\"1\":{\"ids\":[\"9\"]}}"), phrases.getById("love").getEmoticonsProviderToAssetId());
		assertEquals(map("{\"4\":{\"search\":\"-1\"}}"), phrases.getById("love").getAnimationsProviderToAssetId());

		TeltevikConfigurationSet english = new TeltevikConfigurationSet();
		english.setLanguage("English");
		// Only English rows lose their emoticons map; the animations map and the Spanish row stay,
		// and this call adds nothing to results, so three flags remain from the three upserts.
		phrases.deleteConfigSetByLanguage(english, "emoticons");
		assertNull(phrases.getById("love").getEmoticonsProviderToAssetId());
		assertNotNull(phrases.getById("love").getAnimationsProviderToAssetId());
		assertNotNull(phrases.getById("amor").getEmoticonsProviderToAssetId());
		assertEquals(Arrays.asList(true, true, true), results);
	}

	@Test
	public void storedPhraseMapsRoundTripAndProjectionLoadsOnlyItsColumns() throws Exception {
		// The search text holds a comma, an equals sign, braces and escaped quotes, to show the
		// stored form round-trips exactly.
		String places = "{\"5\":{\"search\":\"pizza, pasta = {good} \\\"food\\\"\",\"place_categories\":[\"4d4b\"],\"ids\":[]},\"4\":{\"reference\":\"love\"}}";
		PhraseInfo info = phrase("eat", "English", null, null);
		info.setPlacesInfoRawJson(map(places));
		PhraseRepository.getInstance().upsert(Collections.singletonList(info), record);
		PhraseInfo read = PhraseRepository.getInstance().getAll().get(0);
		assertEquals(map(places), read.getPlacesInfoRawJson());
		assertNull(read.getEmoticonsProviderToAssetId());
		// Loading only the named columns leaves the places map null even though it is stored.
		PhraseInfo projected = PhraseRepository.getInstance().getAll("phrase", "subPhrase").get(0); // as the phrase hash reads them
		assertEquals(Arrays.asList("eat", "", null), Arrays.asList(projected.getPhrase(), projected.getSubPhrase(), projected.getPlacesInfoRawJson()));
	}

	@Test
	public void byIdBindsCompositeKeysInPrimaryKeyOrderAndSaveReplacesTheRow() throws Exception {
		PrimaryPhraseRepository primaries = PrimaryPhraseRepository.getInstance();
		primaries.save(Arrays.asList(primary("5", AssetProvider.Teltevik, "English", "lve"), primary("5", AssetProvider.Teltevik, "Spanish", "amor"),
				primary("5", AssetProvider.Emoji, "English", "heart")), record);
		// Saving the English Teltevik row again replaces "lve" with "love" and leaves the other
		// two rows as they were.
		primaries.save(Collections.singletonList(primary("5", AssetProvider.Teltevik, "English", "love")), record);
		assertEquals("love", primaries.get(new AssetId(AssetType.Emoticons, AssetProvider.Teltevik, "x", "5"), "English").primaryPhrase);
		assertEquals("amor", primaries.get(new AssetId(AssetType.Emoticons, AssetProvider.Teltevik, "x", "5"), "Spanish").primaryPhrase);
		assertEquals("heart", primaries.get(new AssetId(AssetType.Emoticons, AssetProvider.Emoji, "x", "5"), "English").primaryPhrase);
		assertNull(primaries.get(new AssetId(AssetType.Animations, AssetProvider.Teltevik, "x", "5"), "English"));

		AssetMetaDataRepository.getInstance().save(Arrays.asList(meta(AssetType.Emoticons, AssetProvider.Teltevik, "5", "1f600"), meta(AssetType.Emoticons, AssetProvider.Emoji, "5", "2764")), record);
		assertEquals("2764", AssetMetaDataRepository.getInstance().getByPrimaryKey(AssetType.Emoticons, "5", AssetProvider.Emoji).emojiUnicode);

		// The type is stored as "EMOTICONS" but is found through AssetType.Emoticons; a language
		// with no row yields an empty string, not null.
		AssetVersionRepository.getInstance().save(new AssetVersionInfo("EMOTICONS", "Spanish", "7"), record);
		assertEquals("7", AssetVersionRepository.getInstance().getVersion(AssetType.Emoticons, "Spanish"));
		assertEquals("", AssetVersionRepository.getInstance().getVersion(AssetType.Emoticons, "English"));

		PhraseRepository.getInstance().upsert(Collections.singletonList(phrase("love", "English", "{\"1\":{\"ids\":[\"5\"]}}", null)), record);
		PhraseRepository.getInstance().getByIdAsync("love", new TeltevikAction<PhraseInfo>() {
			@Override
			public void call(PhraseInfo info) {
				results.add(info.getPhrase());
			}
		});
		// No row is stored under "none", so the callback records null.
		GeneralConfigurationRepository.getInstance().get("none", new TeltevikAction<String>() {
			@Override
			public void call(String configuration) {
				results.add(configuration);
			}
		});
		// The adapter's existence check looks a row up by phrase: "love" was upserted above,
		// "hate" never was.
		PhraseDbModel$Adapter adapter = new PhraseDbModel$Adapter();
		PhraseDbModel model = new PhraseDbModel();
		model.phrase = "love";
		results.add(adapter.exists(model));
		model.phrase = "hate";
		results.add(adapter.exists(model));
		// Five true flags come from the two primary saves, the metadata save, the version save and
		// the phrase upsert; then come the async phrase, the null configuration and the two
		// existence checks.
		assertEquals(Arrays.asList(true, true, true, true, true, "love", null, true, false), results);
	}

	@Test
	public void deletesByWhereAndDeleteAll() throws Exception {
		AssetMetaDataRepository assets = AssetMetaDataRepository.getInstance();
		assets.save(Arrays.asList(meta(AssetType.Emoticons, AssetProvider.Teltevik, "5", null), meta(AssetType.Emoticons, AssetProvider.Emoji, "6", null),
				meta(AssetType.Emoji, AssetProvider.Emoji, "7", null)), record);
		// Removes the Emoticons rows of both providers and keeps the Emoji-type row.
		assets.delete(AssetType.Emoticons);
		assertNull(assets.getByPrimaryKey(AssetType.Emoticons, "5", AssetProvider.Teltevik));
		assertNull(assets.getByPrimaryKey(AssetType.Emoticons, "6", AssetProvider.Emoji));
		assertNotNull(assets.getByPrimaryKey(AssetType.Emoji, "7", AssetProvider.Emoji));

		OnDemandRepository.getInstance().save("{}", record);
		OnDemandRepository.getInstance().delete("temp");
		assertNull(OnDemandRepository.getInstance().getById("temp"));

		// A storage built directly on the metadata model empties its whole table when delete gets
		// no arguments.
		TeltevikStorage<com.teltevik.Storage.assets.AssetsMetaDataDbModel> storage = new TeltevikStorage<>(com.teltevik.Storage.assets.AssetsMetaDataDbModel.class);
		storage.delete();
		assertEquals(0, storage.getAll().size());
		// Only the two saves report flags; the deletes take no callback.
		assertEquals(Arrays.asList(true, true), results);
	}

	@Test
	public void failedSaveReachesItsActionAsFalseAndLeavesTheTableUsable() {
		// The first two models share id "1", so their batch fails.
		TestDbModel first = new TestDbModel(), second = new TestDbModel(), third = new TestDbModel();
		first.id = second.id = "1";
		first.name = "name1";
		third.id = "2";
		third.name = "name2";
		TeltevikAction<TestDbModel> found = new TeltevikAction<TestDbModel>() {
			@Override
			public void call(TestDbModel model) {
				results.add(model == null ? null : model.id);
			}
		};
		TestRepository.getInstance().saveAll(Arrays.asList(first, second), record); // same primary key: the insert aborts
		TestRepository.getInstance().saveAll(Collections.singletonList(third), record);
		// Neither row of the failed batch is kept, so the search for "name1" records null, while
		// the later batch with "name2" was stored.
		TestRepository.getInstance().getByName("name1", found);
		TestRepository.getInstance().getByName("name2", found);
		BlobRepository.getInstance().saveBlob("broken", new Object(), record); // not serialisable
		// Traced: false for the duplicate batch, true for the third model, null and "2" from the
		// two searches, false for the blob that cannot be serialised.
		assertEquals(Arrays.asList(false, true, null, "2", false), results);
		assertNull(BlobRepository.getInstance().getBlob("broken"));
	}
}
