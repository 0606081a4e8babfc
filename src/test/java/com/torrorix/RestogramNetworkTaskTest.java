/*
 * Checks how the network task turns HTTP replies into models and listener results. A local HTTP
 * server, started once when the class loads, answers every request with whatever the static body
 * holds, so canned() must set body before run() fires the task. run() wires a listener into a
 * three-slot array and waits until a status arrives. The request code and the activity mode
 * together pick the parser, and page cursors land in the shared Constants.nextInstagramUrl and
 * nextVinePage, which later asserts read back.
 */
package com.torrorix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import com.sun.net.httpserver.HttpServer;
import com.torrorix.activities.ActivityMode;
import com.torrorix.activities.Constants;
import com.torrorix.activities.FollowProfileActivity;
import com.torrorix.activities.ReposterManager;
import com.torrorix.reposter.models.FeedModel;
import com.torrorix.reposter.models.SuggestionModel;
import com.torrorix.reposter.models.UserModel;
import com.torrorix.reposter.net.RestogramNetworkTask;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RestogramNetworkTaskTest {

	/**
	 * Read by the server's handler at request time, so each response is whatever the last canned()
	 * call stored.
	 */
	private static String body;
	/**
	 * Initialised after body, so the server is running before any test uses it; the value is the
	 * root URL on the port the system picked.
	 */
	private static final String CANNED = canned();

	/** A server that answers every GET with the body the test set. */
	private static String canned() {
		try {
			// Port 0 lets the system pick a free port and backlog 0 takes the system default;
			// binding to the loopback address keeps the server local to this machine.
			HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
			server.createContext("/", ex -> {
				byte[] b = body.getBytes(StandardCharsets.UTF_8);
				// A length of -1 tells HttpServer there is no body, which is how the empty-body
				// case below reaches the task; 0 would mean a chunked reply instead.
				ex.sendResponseHeaders(200, b.length == 0 ? -1 : b.length);
				try (OutputStream out = ex.getResponseBody()) {
					out.write(b);
				}
			});
			server.start();
			return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
		} catch (IOException e) {
			// Turned unchecked because a static initialiser cannot throw IOException, so a failure
			// here stops the class from loading.
			throw new IllegalStateException(e);
		}
	}

	/** Runs one task and returns {status, message, result} as its listener got them. */
	private static Object[] run(ActivityMode mode, int code, String... params) {
		// Slots are status, message and result; status doubles as the done flag, so the wait below
		// ends only once the listener delivers a non-null status.
		Object[] got = new Object[3];
		RestogramNetworkTask task = new RestogramNetworkTask();
		task.setListener((c, status, message, result) -> {
			got[0] = status;
			got[1] = message;
			got[2] = result;
		});
		// Request code and mode are set before execute, as together they pick how the reply is
		// parsed.
		task.setRequest_code(code);
		task.setActivityMode(mode);
		task.execute(params);
		AppRun.waitFor(() -> got[0] != null);
		return got;
	}

	private static Object[] canned(ActivityMode mode, int code, String json) {
		// Lets tests write JSON with single quotes; every apostrophe becomes a double quote, so
		// canned values cannot contain one.
		body = json.replace('\'', '"');
		return run(mode, code, CANNED);
	}

	/**
	 * A parse failure comes back as status false, a message starting 'Invalid Response String '
	 * and no result, unlike the refusals in the header test, which report true.
	 */
	private static void assertFailed(Object[] got) {
		assertEquals(false, got[0]);
		assertTrue(((String) got[1]).startsWith("Invalid Response String "));
		assertNull(got[2]);
	}

	private static final String USER = "'user':{'username':'u','profile_picture':'p','id':'7'}";
	private static final String IMAGES = "'images':{'low_resolution':{'url':'l'},'standard_resolution':{'url':'h'},'thumbnail':{'url':'t'}}";

	@Test
	public void instagramFeedPagesReadTypesTimesCaptionsAndTheNextUrl() {
		// Request code 501 reads a media feed; the three items cover a full picture, a non-image
		// type with a video URL and a caption without an author.
		List<FeedModel> feed = (List<FeedModel>) canned(ActivityMode.INSTAGRAM, 501, "{'pagination':{'next_url':'N'},'data':["
				+ "{'type':'image','created_time':'1400000000'," + USER + "," + IMAGES + ",'caption':{'text':'c','from':{'username':'w'}}},"
				+ "{'type':'carousel','created_time':'1','videos':{'standard_resolution':{'url':'v'}}," + USER + "," + IMAGES + "},"
				+ "{'type':'image','created_time':'1'," + USER + "," + IMAGES + ",'caption':{'text':'c'}}]}")[2];
		assertEquals("N", Constants.nextInstagramUrl);
		FeedModel picture = feed.get(0);
		assertEquals(FeedModel.TYPE_PICTURE, picture.getType());
		// Created times arrive in seconds: '1400000000' times 1000 gives 1400000000000
		// milliseconds.
		assertEquals(1400000000000L, picture.getCreated_time());
		assertEquals("t l h", picture.getThumbnail() + " " + picture.getImageUrlLow() + " " + picture.getImageUrlHigh());
		assertEquals("u 7 p", picture.getUsername() + " " + picture.getUserid() + " " + picture.getProfile_image_url());
		assertEquals("c w", picture.getCaption() + " " + picture.getCaptionusername());
		assertEquals(FeedModel.TYPE_VIDEO, feed.get(1).getType()); // every type but "image" is a video
		assertEquals("v", feed.get(1).getVideoUrl());
		assertEquals("", feed.get(1).getCaption());
		assertEquals("", feed.get(2).getCaption()); // a caption with no author counts as none

		// An empty data array still yields a list, just an empty one.
		assertTrue(((List<?>) canned(ActivityMode.INSTAGRAM, 501, "{'data':[]}")[2]).isEmpty());
		assertNull(Constants.nextInstagramUrl); // no pagination: no next page
		// One item without a user fails the whole page rather than being skipped.
		assertFailed(canned(ActivityMode.INSTAGRAM, 501, "{'data':[{'type':'image','created_time':'1'," + IMAGES + "}]}"));
	}

	@Test
	public void vineFeedPagesReadLocalTimesAndTheNextPage() throws Exception {
		// Vine records carry a local timestamp with a fractional part, and a single thumbnailUrl
		// serves as the thumbnail and both picture sizes.
		String record = "{'videoUrl':'v','created':'2014-05-25T10:20:30.000000','thumbnailUrl':'t','username':'u',"
				+ "'avatarUrl':'a','userId':'7','description':'d'}";
		List<FeedModel> feed = (List<FeedModel>) canned(ActivityMode.VINE, 501, "{'data':{'nextPage':2,'records':[" + record + "]}}")[2];
		// The numeric nextPage 2 is kept as the string "2".
		assertEquals("2", Constants.nextVinePage);
		FeedModel video = feed.get(0);
		// The expected value is parsed in the default time zone without the fraction, so the task
		// must read the timestamp as local time.
		assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse("2014-05-25 10:20:30").getTime(), video.getCreated_time());
		assertEquals("video t t t v", video.getType() + " " + video.getThumbnail() + " " + video.getImageUrlLow() + " "
				+ video.getImageUrlHigh() + " " + video.getVideoUrl());
		assertEquals("u 7 a d u", video.getUsername() + " " + video.getUserid() + " " + video.getProfile_image_url() + " "
				+ video.getCaption() + " " + video.getCaptionusername());

		// A reply without nextPage clears the cursor the page before left behind.
		canned(ActivityMode.VINE, 501, "{'data':{'records':[]}}");
		assertNull(Constants.nextVinePage);
		// Swapping the date for 'May ' makes it unparseable, which fails the whole reply.
		assertFailed(canned(ActivityMode.VINE, 501, "{'data':{'records':[" + record.replace("2014-05-25T", "May ") + "]}}"));
	}

	@Test
	public void userListsUsersAndTagSuggestionsFailWholeOnAMissingField() {
		String user = "{'username':'u','bio':'b','website':'w','full_name':'f','id':'7','profile_picture':'p'}";
		// Code 503 reads an Instagram user list; 504 below reads Vine users from data.records.
		List<UserModel> users = (List<UserModel>) canned(ActivityMode.INSTAGRAM, 503,
				"{'pagination':{'next_url':'N'},'data':[" + user + "]}")[2];
		assertEquals("u 7 p", users.get(0).getUsername() + " " + users.get(0).getId() + " " + users.get(0).getProfile_picture());
		assertEquals("N", Constants.nextInstagramUrl);
		// The second user lacks bio, and that one incomplete user fails the whole list.
		assertFailed(canned(ActivityMode.INSTAGRAM, 503, "{'data':[" + user + "," + user.replace("'bio':'b',", "") + "]}"));
		List<UserModel> vine = (List<UserModel>) canned(ActivityMode.VINE, 504,
				"{'data':{'nextPage':'null','records':[{'username':'u','userId':'7','avatarUrl':'a'}]}}")[2];
		assertEquals("u 7 a", vine.get(0).getUsername() + " " + vine.get(0).getId() + " " + vine.get(0).getProfile_picture());
		// The literal string 'null' is stored as given; the scroll loader later treats it as no
		// next page.
		assertEquals("null", Constants.nextVinePage);
		// Records that are not inside a data object count as malformed.
		assertFailed(canned(ActivityMode.VINE, 504, "{'records':[]}"));
		assertFailed(canned(ActivityMode.INSTAGRAM, 505, "{'data':" + user + "}")); // no counts

		// Code 506 reads tag suggestions; Instagram gives a numeric media_count, Vine only a tag
		// name, so its count stays 0.
		List<SuggestionModel> tags = (List<SuggestionModel>) canned(ActivityMode.INSTAGRAM, 506,
				"{'data':[{'name':'sun','media_count':3}]}")[2];
		assertEquals("sun 3", tags.get(0).getName() + " " + tags.get(0).getMedia_count());
		// A non-numeric count fails the reply.
		assertFailed(canned(ActivityMode.INSTAGRAM, 506, "{'data':[{'name':'sun','media_count':'many'}]}"));
		tags = (List<SuggestionModel>) canned(ActivityMode.VINE, 506, "{'data':{'records':[{'tag':'sun'}]}}")[2];
		assertEquals("sun 0", tags.get(0).getName() + " " + tags.get(0).getMedia_count());
	}

	@Test
	public void vineKeyGoesInTheHeaderAndRefusalsFailuresAndUnlistedCodesGiveNoResult() throws Exception {
		// The second parameter is the Vine key, sent in a header; with it the graph timeline
		// answers with four posts.
		String graph = Constants.getVineApi() + "/timelines/graph";
		assertEquals(4, ((List<?>) run(ActivityMode.VINE, 501, graph, "vinekey-sunny")[2]).size());
		// Each case here gives status true and no result: no Vine key, a rejected Instagram token,
		// a closed port, an empty body and the unlisted request code 502.
		for (Object[] refused : new Object[][] { run(ActivityMode.VINE, 501, graph),
				run(ActivityMode.INSTAGRAM, 501, Constants.get_User_Feed_Url("bad-token", "self")),
				run(ActivityMode.INSTAGRAM, 501, BrowseTest.closedPortUrl()), canned(ActivityMode.INSTAGRAM, 501, ""),
				run(ActivityMode.INSTAGRAM, 502, Constants.get_User_Feed_Url("token-sunny", "self")) }) {
			assertEquals(true, refused[0]);
			assertNull(refused[2]);
		}
	}

	private static int settled(ListView list) {
		// Waits a fixed 300 ms of wall time before counting, so a late extra page would still show
		// up in the count.
		long until = System.currentTimeMillis() + 300;
		AppRun.waitFor(() -> System.currentTimeMillis() > until);
		return BrowseTest.rows(list);
	}

	@Test
	public void scrollLoaderAsksTheNextPageOnceAtTheEndAndNothingPastTheLast() {
		// Both sessions are stored so each mode has credentials for the loop below.
		new ReposterManager(RuntimeEnvironment.getApplication()).storeInstagramAccessToken("token-sunny", "1001", "sunny_days", "");
		new ReposterManager(RuntimeEnvironment.getApplication()).setVineKey("vinekey-sunny");
		for (ActivityMode mode : ActivityMode.values()) {
			FollowProfileActivity screen = AppRun.start(new Intent(RuntimeEnvironment.getApplication(), FollowProfileActivity.class)
					.putExtra("type", "following").putExtra("user", "1005").putExtra("activity_mode", mode));
			ListView list = (ListView) screen.findViewById(R.id.follow_list_view);
			AppRun.waitFor(() -> BrowseTest.rows(list) == 5); // the second page came when the end showed
			// First visible 0 plus 5 visible reaches the total of 5, so the end shows; after the
			// last page this must ask for nothing.
			screen.onScroll(list, 0, 5, 5);
			Constants.nextVinePage = "null"; // counts as no next page
			screen.onScroll(list, 0, 5, 5);
			assertEquals(5, settled(list));

			// Setting both cursors by hand makes one more page available in each mode.
			Constants.nextInstagramUrl = Constants.get_User_Follows_Url("token-sunny", "1005") + "&page=2";
			Constants.nextVinePage = "2";
			screen.onScroll(list, 0, 4, 5); // the end is not on screen
			assertEquals(5, settled(list));
			screen.onScroll(list, 0, 5, 5);
			screen.onScroll(list, 0, 5, 5); // still loading: no second request
			AppRun.waitFor(() -> BrowseTest.rows(list) == 6);
			// The settle wait confirms that two scrolls at the end added exactly one page of one
			// row, not two.
			assertEquals(6, settled(list));
		}
	}
}
