package com.valrevio.animehyper;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubs.WebStub;

/** Shared by the tests: the web stand-in, Picasso's provider, waiting on the moving clock. */
final class TestSupport {

    static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The host's part: the web stand-in runs and Picasso gets its context. */
    static void host() throws Exception {
        WebStub.start();
        WebStub.clear();
        Robolectric.setupContentProvider(PicassoProvider.class);
    }

    /** Moves the main looper's clock in small steps until the condition holds (10 s real at most). */
    static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (condition.getAsBoolean()) return;
            try { Thread.sleep(5); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
        fail("condition not reached");
    }

    /** Moves the main looper's clock by ms. */
    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * The cache files the splash and the first Home load write behind the hidden addresses: images
     * "im", categories "cat", animes "anm" and ads "ads" (covers are indexes into "im").
     */
    static void catalogue() {
        Context c = app();
        Utils.WriteInFile("im", "[{\"smallCover\":\"https://cdn.example/s0.png\",\"largeCover\":\"https://cdn.example/l0.png\",\"adCover\":\"https://cdn.example/a0.png\"}]", c);
        Utils.WriteInFile("cat", "{\"0\":\"Action\",\"1\":\"Drama\",\"2\":\"Comedy\"}", c);
        Utils.WriteInFile("anm", "[" + anime("Naruto", "2002", "TV", "ninja", "0") + "," + anime("Bleach", "2004", "TV", "shinigami", "1") + "]", c);
        Utils.WriteInFile("ads", "[{\"name\":\"Monster\",\"cover\":\"0\",\"year\":\"2004\",\"type\":\"TV\",\"story\":\"A doctor\",\"epList\":[\"https://web.facebook.com/m/1/\"],\"tags\":[\"thriller\"]}]", c);
        Utils.catalogueSaved = true;
    }

    static String anime(String name, String year, String type, String tag, String category) {
        return "{\"name\":\"" + name + "\",\"cover\":\"0\",\"year\":\"" + year + "\",\"type\":\"" + type + "\",\"epList\":[\"https://web.facebook.com/" + name + "/1/\"],\"tags\":[\"" + tag + "\"],\"category\":[\"" + category + "\"]}";
    }
}
