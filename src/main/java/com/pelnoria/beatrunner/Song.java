package com.pelnoria.beatrunner;

/**
 * One song as the handlers report it; JsonMusic turns it into the JSON handed to the game.
 */
public class Song {
    public String Name;

    public String Singer;

    public String Path;

    // milliseconds
    public int Length;

    // bytes
    public long Size;
}
