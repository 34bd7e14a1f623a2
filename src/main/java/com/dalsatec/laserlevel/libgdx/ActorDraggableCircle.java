/*
 * Placeholder until issue 9 (laser level) completes this actor: it keeps its place and index but
 * draws nothing yet.
 */
package com.dalsatec.laserlevel.libgdx;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Disposable;

/**
 * One of ActorCustomAngle's three handles: arm ends at index 0 and 2, the vertex at 1.
 */
public class ActorDraggableCircle extends Actor implements Disposable {

    public final int index;

    public ActorDraggableCircle(float x, float y, int index) {
        setPosition(x, y);
        this.index = index;
    }

    public void draw(Batch batch) {
    }

    @Override
    public void dispose() {
    }
}
