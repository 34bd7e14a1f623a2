/*
 * Placeholder until issue 9 (laser level) completes this screen.
 */
package com.dalsatec.laserlevel.libgdx;

import com.badlogic.gdx.ScreenAdapter;

/**
 * The laser level's libGDX screen, the first one LibGDXMain sets.
 */
public class ScreenLaserLevel extends ScreenAdapter {

    public ScreenLaserLevel(LibGDXMain game) {
    }
}
