/*
 * Base for tests in which the editor or search must fetch from a local server. Before each test it
 * points DataConfig's Bing settings at that server, and after each test it stops the server.
 */
package oblevan.greetingscards;

import bing.BingSearchServer;

import org.junit.After;
import org.junit.Before;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.IOException;

// Serves stubs/bing/images through the Bing stand-in, and runs AsyncTasks at once.
public abstract class ServerTest {
    BingSearchServer server;

    @Before
    public void startServer() throws IOException {
        server = new BingSearchServer(new File("stubs/bing/images"));
        DataConfig.BING_URL = server.url("/images/search");
        DataConfig.BING_API_KEY = "key";
        DataConfig.useBing = true;
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void stopServer() {
        server.stop();
    }
}
