/*
 * Robolectric tests that drive the loader through a subclass whose getHttpParams takes canned
 * Observable replies from a queue and records the page and the params of each request. A Recorder
 * listener logs each callback as a short string and keeps the last result, plus the page and
 * refresh flag of the last completion. Each test queues its replies, starts a load, then calls
 * await, which lets the main looper run until the expected number of events has arrived.
 * getHttpParams removes from the head of the queue, so a test must queue one reply for each
 * request it starts.
 */
package com.solvotra.qwapp.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.selsaza.core.interfaces.IExe;
import com.selsaza.core.interfaces.IHttpResult;
import com.selsaza.core.network.HttpRequest;
import com.selsaza.core.network.OnHttpLoadingListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import rx.Observable;

/** The request pipeline: BaseRetrofitLoadData over _BaseRequestData, as the app's LoadData uses it. */
@RunWith(RobolectricTestRunner.class)
public class BaseRetrofitLoadDataTest {

    /** Answers each request from a queue and records the page asked for. */
    static class FakeLoadData extends BaseRetrofitLoadData<String, String> {
        final List<Observable<IHttpResult<String>>> replies = new ArrayList<>();
        final List<Integer> pages = new ArrayList<>();
        /**
         * Each request's array is kept by reference, so a test can use assertSame to check that a
         * reload reused the first call's array.
         */
        final List<Object[]> params = new ArrayList<>();

        FakeLoadData() {
            super("Api");
        }

        @Override
        protected Observable<IHttpResult<String>> getHttpParams(String uid, Object[] params) {
            // Read inside getHttpParams, so it holds the page the request is being built for,
            // whether or not that request later succeeds.
            pages.add(_getNextPage());
            this.params.add(params);
            return replies.remove(0);
        }
    }

    /**
     * events holds "start", "error:<isAPIError>:<message>" or "complete:<data>" in arrival order,
     * and await counts these entries.
     */
    static class Recorder implements OnHttpLoadingListener<String, IHttpResult<String>> {
        final List<String> events = new ArrayList<>();
        IHttpResult<String> last;
        int page;
        boolean refresh;

        @Override
        public void onLoadStart(String id, HttpRequest request) {
            events.add("start");
        }

        @Override
        public void onLoadError(String id, HttpRequest request, IHttpResult<String> result, boolean isAPIError, String errorMessage) {
            events.add("error:" + isAPIError + ":" + errorMessage);
            // Set even when the result is null, so assertNull(last) after a network failure shows
            // that the listener got no result.
            last = result;
        }

        @Override
        public void onLoadComplete(String id, HttpRequest request, IHttpResult<String> result) {
            events.add("complete:" + result.getData());
            last = result;
            // Read from the request at completion, so tests can check which page a success
            // belonged to and whether it was a refresh.
            page = request.currentPage;
            refresh = request.isRefresh;
        }
    }

    /**
     * ret is always "200". The tests treat error_code "0" as success, and any other code as an API
     * error whose message is msg.
     */
    static Observable<IHttpResult<String>> reply(String code, String msg, String data) {
        JSONResult<String> r = new JSONResult<>();
        r.ret = "200";
        r.error_code = code;
        r.msg = msg;
        r.data = data;
        return Observable.just(r);
    }

    /**
     * Polls up to 200 times, 10 ms apart (about 2 s), and idles the main looper each time so
     * callbacks posted there can run. It then checks the exact count, so an extra event fails too,
     * and the failure message lists the events.
     */
    static void await(Recorder recorder, int events) throws InterruptedException {
        for (int i = 0; i < 200 && recorder.events.size() < events; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(recorder.events.toString(), events, recorder.events.size());
    }

    @Test
    public void refreshStartsThenCompletesWithTheData() throws Exception {
        FakeLoadData loadData = new FakeLoadData();
        Recorder recorder = new Recorder();
        loadData._setOnLoadingListener(recorder);
        loadData.replies.add(reply("0", "", "goods"));

        // The extra arguments reach getHttpParams as its params array, in order. The true result
        // means the request was started.
        assertTrue(loadData._refreshData("SELSAZA", 7));
        await(recorder, 2);

        assertEquals(Arrays.asList("start", "complete:goods"), recorder.events);
        assertEquals(Arrays.asList("SELSAZA", 7), Arrays.asList(loadData.params.get(0)));
        // A refresh loads page 1.
        assertEquals(1, recorder.page);
        assertTrue(recorder.refresh);
    }

    @Test
    public void apiErrorHandsItsResultOn() throws Exception {
        FakeLoadData loadData = new FakeLoadData();
        Recorder recorder = new Recorder();
        loadData._setOnLoadingListener(recorder);
        loadData.replies.add(reply("1002", "登录已失效", null));

        loadData._refreshData();
        await(recorder, 2);

        // Code "1002" gives isAPIError true with the reply's msg, and the reply itself is handed
        // to the listener.
        assertEquals("error:true:登录已失效", recorder.events.get(1));
        assertEquals("1002", recorder.last.getCode());
    }

    @Test
    public void networkErrorGivesItsMessageAndReloadRepeatsTheRequest() throws Exception {
        FakeLoadData loadData = new FakeLoadData();
        Recorder recorder = new Recorder();
        loadData._setOnLoadingListener(recorder);
        // Observable.error stands for a lost connection. The test expects the fixed no-response
        // message with isAPIError false.
        loadData.replies.add(Observable.<IHttpResult<String>>error(new ConnectException()));
        loadData.replies.add(reply("0", "", "back"));

        loadData._refreshData("k");
        await(recorder, 2);
        assertEquals("error:false:服务器无响应,请稍后重试", recorder.events.get(1));
        assertNull(recorder.last);

        // With no arguments, _reLoadData repeats the last request and its params, and consumes the
        // second queued reply.
        assertTrue(loadData._reLoadData());
        await(recorder, 4);
        assertEquals("complete:back", recorder.events.get(3));
        assertSame(loadData.params.get(0), loadData.params.get(1));
    }

    @Test
    public void pagingCountsFromOneAndRefreshStartsOver() throws Exception {
        FakeLoadData loadData = new FakeLoadData();
        Recorder recorder = new Recorder();
        loadData._setOnLoadingListener(recorder);

        // Before any params are set, a reload returns false. _setRequestParams() with no arguments
        // then makes reloads possible.
        assertFalse("nothing to reload before params are set", loadData._reLoadData(true));
        loadData._setRequestParams();
        for (int i = 0; i < 4; i++) loadData.replies.add(reply("0", "", "p" + i));

        // Refresh, next, next, refresh asks for pages 1, 2, 3 and then 1 again. The last
        // completion reports page 1.
        loadData._reLoadData(true);
        await(recorder, 2);
        loadData._reLoadData(false);
        await(recorder, 4);
        assertEquals(2, recorder.page);
        assertFalse(recorder.refresh);
        loadData._reLoadData(false);
        await(recorder, 6);
        loadData._reLoadData(true);
        await(recorder, 8);

        assertEquals(Arrays.asList(1, 2, 3, 1), loadData.pages);
        assertEquals(1, recorder.page);
    }

    @Test
    public void aFailedPageKeepsThePageLoadedBefore() throws Exception {
        FakeLoadData loadData = new FakeLoadData();
        Recorder recorder = new Recorder();
        loadData._setOnLoadingListener(recorder);
        loadData.replies.add(reply("0", "", "p1"));
        // The "500" reply fails page 2, so the following _reLoadData(false) asks for page 2 again,
        // giving 1, 2, 2.
        loadData.replies.add(reply("500", "busy", null));
        loadData.replies.add(reply("0", "", "p2"));

        loadData._refreshData();
        await(recorder, 2);
        loadData._reLoadData(false);
        await(recorder, 4);
        loadData._reLoadData(false);
        await(recorder, 6);

        assertEquals(Arrays.asList(1, 2, 2), loadData.pages);
    }

    @Test
    public void busyLoaderRefusesAndExtraRunsOnceOnSuccess() throws Exception {
        FakeLoadData loadData = new FakeLoadData();
        Recorder recorder = new Recorder();
        loadData._setOnLoadingListener(recorder);
        loadData.replies.add(reply("0", "", "a"));
        loadData.replies.add(reply("0", "", "b"));
        final List<String> extra = new ArrayList<>();

        // The extra callback belongs to this request only. The later reload's reply "b" does not
        // reach it.
        assertTrue(loadData._refreshDataWithExtra(new IExe<String>() {
            @Override
            public void success(IHttpResult<String> result) {
                extra.add(result.getData());
            }
        }, "id", 1));
        // Called while the first request is still running, so it is refused. Reply "b" is still
        // queued for the reload that follows.
        assertFalse("a second request while loading is refused", loadData._refreshData("id", 2));
        await(recorder, 2);
        loadData._reLoadData(true);
        await(recorder, 4);

        assertEquals(Arrays.asList("a"), extra);
    }

    @Test
    public void cancelSilencesTheRunningRequest() throws Exception {
        FakeLoadData loadData = new FakeLoadData();
        Recorder recorder = new Recorder();
        loadData._setOnLoadingListener(recorder);
        loadData.replies.add(reply("0", "", "late"));

        loadData._refreshData();
        // Cancelled right after starting. The loop idles the looper for about 200 ms without
        // asserting a count, so a late completion would still show up in events.
        loadData._cancelLoadData();
        for (int i = 0; i < 20; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertEquals(Arrays.asList("start"), recorder.events);
    }
}
