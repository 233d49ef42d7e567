package com.tencent.fantasy;

import com.kwai.gameserver.KwaiGameServer;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;

/**
 * Base of the tests that run the game against the Kwai game server stand-in on 127.0.0.1: the
 * server lives for the test class, the game activity for each test.
 */
public abstract class GameServerTest {
    protected static KwaiGameServer server;
    protected MainActivity activity;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new KwaiGameServer(KwaiGameServer.DEFAULT_PORT);
        server.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /**
     * Stops the server, runs the step, and starts a new one.
     */
    protected static void withServerDown(ThrowingRunnable step) throws Exception {
        server.stop();
        try {
            step.run();
        } finally {
            server = new KwaiGameServer(KwaiGameServer.DEFAULT_PORT);
            server.start();
        }
    }

    public interface ThrowingRunnable {
        void run() throws Exception;
    }

    @Before
    public void startGame() throws Exception {
        activity = GameHarness.startGame();
    }

    @After
    public void endGame() {
        activity.finish();
    }
}
