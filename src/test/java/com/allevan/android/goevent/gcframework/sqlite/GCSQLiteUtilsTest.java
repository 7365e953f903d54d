/*
 * Runs four threads at once, each parsing and formatting its own SQLite datetime text two thousand
 * times. Any parser state shared between threads would show up as a string that differs from its
 * input.
 */
package com.allevan.android.goevent.gcframework.sqlite;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GCSQLiteUtilsTest {

    /** The loaders parse show times on their threads while the main thread parses too. */
    @Test
    public void datesParsedOnSeveralThreadsAtOnceStayRight() throws Exception {
        ExecutorService threads = Executors.newFixedThreadPool(4);
        List<Future<?>> runs = new ArrayList<>();
        for (int t = 0; t < 4; t++) {
            final int hour = 10 + t;
            runs.add(threads.submit(() -> {
                // Each thread has a different hour. For example t = 2 gives hour 12, a day digit
                // of 12 % 3 = 0 and the time 12:30:00, so no two threads share an input.
                String text = "2026-07-1" + (hour % 3) + " " + hour + ":30:00";
                for (int i = 0; i < 2000; i++) {
                    assertEquals(text, GCSQLiteUtils.sqliteDatetimeString(GCSQLiteUtils.datetimeFromSQLiteDate(text)));
                }
                return null;
            }));
        }
        for (Future<?> run : runs) {
            // get() rethrows a worker's assertion failure wrapped in an ExecutionException, so a
            // wrong round trip fails the test here.
            run.get();
        }
        threads.shutdown();
    }
}
