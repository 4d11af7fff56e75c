// Stand-in for the phone maker's full-screen canvas, which no registry serves: a plain Canvas that
// puts itself in full-screen mode, and nothing more.
package com.hellomoto.fullscreen;

import javax.microedition.lcdui.Canvas;

public abstract class FullCn extends Canvas {

    public FullCn() {
        setFullScreenMode(true);
    }
}
