// Stand-in for the Nokia phone's Sound: empty, the MIDlet only tests that it exists.
package com.nokia.mid.sound;

public class Sound {
}
