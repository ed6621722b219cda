// Stand-in for the Nokia phone's FullCanvas: empty, the MIDlet only tests that it exists.
package com.nokia.mid.ui;

public class FullCanvas {
}
