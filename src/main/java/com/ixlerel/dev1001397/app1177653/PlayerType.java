package com.ixlerel.dev1001397.app1177653;

/** How the player gets its audio: the tracks are streamed (or played from the app and the cache). */
public enum PlayerType {
    STREAM
}
