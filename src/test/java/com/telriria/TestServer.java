package com.telriria;

import com.telriria.utils.Config;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedDeque;
import java.util.stream.Collectors;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/** The tests' server: answers each path with the bodies a test gives and records what came. */
public class TestServer extends Dispatcher {

    public final MockWebServer server = new MockWebServer();
    private final Map<String, Deque<String>> answers = new ConcurrentHashMap<>();
    private final List<RecordedRequest> pending = Collections.synchronizedList(new ArrayList<>());
    private final List<RecordedRequest> recorded = Collections.synchronizedList(new ArrayList<>());

    public TestServer() throws IOException {
        server.setDispatcher(this);
        server.start();
        // Each server has its own free port. Any object that reads SERVER_URL must be made after
        // this line.
        Config.SERVER_URL = "http://127.0.0.1:" + server.getPort() + "/DMCenter";
    }

    /** Answers paths that hold the part with these bodies in turn; the last one stays. */
    public void answer(String part, String... bodies) {
        // A second answer for the same part replaces the first one and its queue.
        answers.put(part, new ConcurrentLinkedDeque<>(List.of(bodies)));
    }

    @Override
    public MockResponse dispatch(RecordedRequest request) {
        // recorded keeps every request for all(); pending loses each one as it is awaited.
        recorded.add(request);
        pending.add(request);
        // ConcurrentHashMap has no set order. Where two parts both match a path, the answer is not
        // fixed, so parts should not overlap.
        for (Map.Entry<String, Deque<String>> answer : answers.entrySet()) {
            if (request.getPath().contains(answer.getKey())) {
                Deque<String> bodies = answer.getValue();
                // Polls until one body is left, then repeats it: answer("x", "a", "b") gives a, b,
                // b, b...
                return new MockResponse().setBody(bodies.size() > 1 ? bodies.poll() : bodies.peek());
            }
        }
        // Unanswered upgrade checks hear "apk not exist", so no download starts; every other path
        // gets {"code":200}.
        return new MockResponse().setBody(request.getPath().contains("getNewestApkVersion") ? "apk not exist" : "{\"code\":200}");
    }

    /** The first request not yet awaited whose path holds the part, waited for up to 15 s. */
    public RecordedRequest await(String part) throws InterruptedException {
        // 750 rounds of 20 ms make the 15 s.
        for (int i = 0; i < 750; i++) {
            // Iterating a synchronized list is not synchronized by itself, so the list is locked
            // by hand.
            synchronized (pending) {
                for (RecordedRequest request : pending) {
                    if (request.getPath().contains(part)) {
                        // Returns at once after the remove, so the loop never goes on over the
                        // changed list.
                        pending.remove(request);
                        return request;
                    }
                }
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no request to " + part);
    }

    /** The requests so far whose path holds the part. */
    public List<RecordedRequest> all(String part) {
        synchronized (recorded) {
            return recorded.stream().filter(request -> request.getPath().contains(part)).collect(Collectors.toList());
        }
    }
}
