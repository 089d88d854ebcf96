/*
 * Robolectric unit tests that build model and request objects directly, with no activity. They
 * cover WallpapersData's pub-date filter, UrlFactory's weekday folders, cache entries made even
 * for no-cache answers, and separate retry policies per request. They also cover
 * MergeRecyclerAdapter forwarding child moves and ignoring cleared children, WallpapersData saved
 * and loaded with its cache keys, and Jackson mapping of wallpapers and apps.
 */
package com.melmevel.wallpapers.model;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Cache;
import com.android.volley.Header;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.TimeoutError;
import com.melmevel.wallpapers.UrlFactory;
import com.melmevel.wallpapers.adapter.MergeRecyclerAdapter;
import com.melmevel.wallpapers.data.App;
import com.melmevel.wallpapers.data.Wallpaper;
import com.melmevel.wallpapers.data.Wallpapers;
import com.melmevel.wallpapers.request.HttpHeaderParserPreventNoCache;
import com.melmevel.wallpapers.request.Requests;
import com.melmevel.wallpapers.utils.JsonUtils;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The rules the gallery's feeds rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedRulesTest {

    /**
     * Only id and pub date are set; the filter tests need nothing more.
     */
    private static Wallpaper wallpaper(String id, String pubDate) {
        Wallpaper wallpaper = new Wallpaper();
        wallpaper.setId(id);
        wallpaper.setPubDate(pubDate);
        return wallpaper;
    }

    /**
     * Ids in list order, read after the data's own filtering.
     */
    private static List<String> ids(WallpapersData data) {
        List<String> ids = new ArrayList<>();
        for (Wallpaper wallpaper : data.getWallpapersList()) {
            ids.add(wallpaper.getId());
        }
        return ids;
    }

    @Test
    public void filterPubDateDropsOnlyTheLeadingRunOfFutureWallpapers() {
        // Only the leading "future" entry is dropped: today's date, even with suffix -998, counts
        // as published and ends the run, so the later future entry is kept.
        String today = new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date());
        WallpapersData data = new WallpapersData();
        data.setWallpapersList(Arrays.asList(wallpaper("future", "2099-01-01-001"), wallpaper("later-today", today + "-998"),
                wallpaper("past", "2020-01-01-001"), wallpaper("future-after-past", "2099-01-01-001")));
        assertEquals(Arrays.asList("later-today", "past", "future-after-past"), ids(data));

        // A null pub date also ends the leading run, so the future entry after it stays.
        data.setWallpapersList(Arrays.asList(wallpaper("undated", null), wallpaper("future", "2099-01-01-001")));
        assertEquals(Arrays.asList("undated", "future"), ids(data));

        // A list made only of future wallpapers filters to empty, and the data then reports not
        // loaded.
        data.setWallpapersList(Collections.singletonList(wallpaper("future", "2099-01-01-001")));
        assertFalse(data.isLoaded());
    }

    @Test
    public void urlNamesYesterdaysWeekdayFolderLessTheOffset() {
        String[] days = {"sun", "mon", "tue", "wed", "thu", "fri", "sat"};
        // DAY_OF_WEEK is 1 for Sunday, so subtracting 1 indexes days. The folder is (today + 6 -
        // offset) % 7, which is yesterday less the offset: on Wednesday (3), offset 0 gives 9 % 7
        // = 2, "tue", and offset 5 gives 4, "thu". The +6 keeps the sum non-negative up to offset
        // 5.
        int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1;
        for (int offset = 0; offset <= 5; offset++) {
            String folder = days[(today + 6 - offset) % 7];
            assertEquals("https://files.sample-studio.example/wallpapers/redvelvet/" + folder + "/3.json", UrlFactory.recent(3, offset));
        }
    }

    @Test
    public void noCacheAnswerStillMakesACacheEntry() {
        byte[] body = "{}".getBytes(StandardCharsets.UTF_8);
        // Despite no-cache and no-store, the entry must keep the body, ETag and Last-Modified. Its
        // soft and hard TTLs both equal now plus the second argument in seconds (60 gives 60000
        // ms), so it is not expired.
        NetworkResponse noCache = new NetworkResponse(200, body, false, 0, Arrays.asList(
                new Header("Cache-Control", "no-cache, no-store"), new Header("ETag", "\"v1\""),
                new Header("Last-Modified", "Tue, 01 Dec 2026 10:00:00 GMT")));
        long before = System.currentTimeMillis();
        Cache.Entry entry = HttpHeaderParserPreventNoCache.parseCacheHeaders(noCache, 60);
        assertNotNull(entry);
        assertArrayEquals(body, entry.data);
        assertEquals("\"v1\"", entry.etag);
        assertTrue(entry.lastModified > 0);
        assertTrue(entry.softTtl >= before + 60000 && entry.softTtl <= System.currentTimeMillis() + 60000);
        assertEquals(entry.softTtl, entry.ttl);
        assertFalse(entry.isExpired());

        // With max-age=600 and 0 as the argument, the soft TTL is not in the future while the hard
        // TTL still covers the 600 s from the header.
        NetworkResponse maxAge = new NetworkResponse(200, body, false, 0, Collections.singletonList(new Header("Cache-Control", "max-age=600")));
        entry = HttpHeaderParserPreventNoCache.parseCacheHeaders(maxAge, 0);
        assertTrue(entry.softTtl <= System.currentTimeMillis());
        assertTrue(entry.ttl >= before + 600000);
    }

    @Test
    public void eachRequestRetriesOnItsOwnPolicy() throws Exception {
        String url = "https://files.sample-studio.example/wallpapers/redvelvet/sun/0.json";
        // Two requests for the same URL; a retry on the first must leave the second at a 5000 ms
        // timeout and no retries, so they share no policy object.
        Request<Wallpapers> first = Requests.requestByGet(url, Wallpapers.class, null, null);
        Request<Wallpapers> second = Requests.requestByGet(url, Wallpapers.class, null, null);
        first.cancel();
        second.cancel();
        first.getRetryPolicy().retry(new TimeoutError());
        assertEquals(5000, second.getRetryPolicy().getCurrentTimeout());
        assertEquals(0, second.getRetryPolicy().getCurrentRetryCount());
    }

    @Test
    public void mergedListForwardsMovesAndForgetsClearedChildren() {
        // A child adapter with three items; it never creates views, since only counts and
        // notifications matter here.
        RecyclerView.Adapter<RecyclerView.ViewHolder> child = new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return null;
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            }

            @Override
            public int getItemCount() {
                return 3;
            }
        };
        MergeRecyclerAdapter merged = new MergeRecyclerAdapter();
        // The View added first takes merged position 0, shifting child positions by one, so a
        // child move 0 to 2 must arrive as 1 to 3.
        merged.add(new View(RuntimeEnvironment.getApplication()));
        merged.add(child);
        List<String> moves = new ArrayList<>();
        merged.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                moves.add(fromPosition + ">" + toPosition);
            }
        });
        child.notifyItemMoved(0, 2);
        assertEquals(Collections.singletonList("1>3"), moves);

        // After clear, a notification from the former child must not bring its items back: the
        // merged count stays 0.
        merged.clear();
        child.notifyItemChanged(0);
        assertEquals(0, merged.getItemCount());
    }

    @Test
    public void savedDataLoadsBackWithItsCacheKeys() {
        // MainStore is initialised with the application so save and load have somewhere to read
        // and write.
        MainStore.getInstance().onCreate(RuntimeEnvironment.getApplication(), null);
        Wallpaper premium = wallpaper("b", "2020-01-01-001");
        premium.setIsPremium(true);
        List<Wallpaper> list = Arrays.asList(wallpaper("a", "2020-01-01-002"), premium);
        WallpapersData saved = new WallpapersData();
        saved.setWallpapersList(list);
        saved.save(42);
        WallpapersData loaded = new WallpapersData();
        loaded.load(42);
        assertFalse("a key that was never loaded is not written", loaded.isLoaded());

        // Loads first, then issues one request, which adds one cache key; the list and index are
        // then set again and saved.
        saved.load(42);
        saved.request("https://files.sample-studio.example/wallpapers/redvelvet/sun/0.json", null, null);
        saved.cancelRequests();
        saved.setWallpapersList(list);
        saved.setIndex(1);
        saved.save(42);

        loaded.load(42);
        assertEquals(Arrays.asList("a", "b"), ids(loaded));
        assertTrue(loaded.getWallpaper(1).getIsPremium());
        assertEquals(1, loaded.getIndex());
        // After the round trip the cache key set must match, holding the single key from the one
        // request.
        assertEquals(saved.m_cacheKeysSet, loaded.m_cacheKeysSet);
        assertEquals(1, loaded.m_cacheKeysSet.size());
    }

    @Test
    public void jsonMapsWallpapersAndAppsIgnoringUnknownFields() throws Exception {
        // "width" and "updated" have no mapping and must be ignored; the color "#102030" must come
        // back as the opaque ARGB value 0xFF102030.
        Wallpapers feed = JsonUtils.OBJECT_MAPPER.readValue("{\"data\":[{\"id\":\"x1\",\"title\":\"T\",\"image_url\":\"i\","
                + "\"thumbnail_url\":\"t\",\"ratio\":0.5,\"tags\":[\"a\",\"b\"],\"pub_date\":\"2026-12-01-001\",\"color\":\"#102030\","
                + "\"is_premium\":true,\"width\":90}],\"updated\":\"today\"}", Wallpapers.class);
        Wallpaper wallpaper = feed.getWallpapersList().get(0);
        assertEquals("x1", wallpaper.getId());
        assertEquals("t", wallpaper.getThumbnailUrl());
        assertEquals(0.5f, wallpaper.getImageRatio(), 0f);
        assertEquals(Arrays.asList("a", "b"), wallpaper.getTagsList());
        assertEquals("2026-12-01-001", wallpaper.getPubDate());
        assertTrue(wallpaper.getIsPremium());
        assertEquals(0xFF102030, wallpaper.getPrettyColor());

        App app = JsonUtils.OBJECT_MAPPER.readValue("{\"group\":\"g\",\"icon\":\"i\",\"package\":\"com.example.g\",\"title\":\"G\","
                + "\"is_visible\":false,\"portrait_size\":5}", App.class);
        assertEquals("com.example.g", app.getPackageName());
        assertEquals("g", app.getGroup());
        assertFalse(app.getIsVisible());
        assertEquals(5, app.getPortraitSize());
        // Serialising the app writes the JSON name "package" back, so the mapping holds in both
        // directions.
        assertTrue(JsonUtils.OBJECT_MAPPER.writeValueAsString(app).contains("\"package\":\"com.example.g\""));
    }
}
