package com.prinenor.darklands;

import nativegame.NativeGame;

import org.junit.Test;

/**
 * The README's start: launches DarkLands as Android does and prints what the native game received.
 * Its name keeps it out of the test run; `mvn test -Dtest=StartGame` runs it.
 */
public class StartGame extends GameHosts {
    @Test
    public void start() {
        launch();
        // Prints each call in the order received; nothing is asserted, so this only shows output.
        for (String call : NativeGame.received)
            System.out.println("native game received: " + call);
    }
}
