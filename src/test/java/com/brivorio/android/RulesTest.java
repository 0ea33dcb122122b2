package com.brivorio.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.brivorio.android.entity.JobItem;
import com.telnovik.android.jsonparser.JsonParser;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.junit.Test;

/**
 * The rules that the job lists and every portal call rest on.
 */
public class RulesTest extends AppTestBase {

	private static String age(long minutesAgo) {
		String published = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
				.format(new Date(System.currentTimeMillis() - minutesAgo * 60000 - 1000));
		return new JobItem(1, "t", "s", "l", "c", published, "e", "null", "u").getTimeSincePublish();
	}

	@Test
	public void jobAgeIsToldInTheLargestUnitUnderItsLimit() {
		assertEquals("59m ago", age(59));
		assertEquals("1h ago", age(90));
		assertEquals("29d ago", age(29 * 24 * 60));
		assertEquals("6wks ago", age(45 * 24 * 60));
		assertEquals("0m ago", new JobItem(1, "t", "s", "l", "c", "not a date", "e", "null", "u").getTimeSincePublish());
	}

	@Test
	public void jsonParserGivesNullWhenTheRequestOrTheParseFails() {
		JsonParser parser = new JsonParser();
		assertTrue(parser.getJSONFromUrl("http://portal.example/api/latestjobs.php", false) instanceof JSONArray);
		assertNull(parser.getJSONFromUrl("http://portal.example/api/latestjobs.php", true));
		assertNull(parser.getJSONFromUrl("http://portal.example/api/missing.php", true));
		stopPortal();
		assertNull(parser.getJSONFromUrl("http://portal.example/api/latestjobs.php", false));
	}
}
