package com.dalsatec.laserlevel.libgdx;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.Disposable;

/**
 * One of ActorCustomAngle's three handles: arm ends at index 0 and 2, the vertex at 1. It is drawn
 * as a red ring centred on its place; ActorCustomAngle moves it, so it takes no touches itself and
 * never hides a button.
 */
public class ActorDraggableCircle extends Actor implements Disposable {

    private static final int SIZE = 48;

    public final int index;
    /**
     * Each handle owns its ring texture, released in dispose.
     */
    private final Texture texture;

    public ActorDraggableCircle(float x, float y, int index) {
        this.index = index;
        Pixmap pixmap = new Pixmap(SIZE, SIZE, Pixmap.Format.RGBA8888);
        pixmap.setColor(Color.RED);
        pixmap.fillCircle(SIZE / 2, SIZE / 2, SIZE / 2 - 1);
        // Without blending the clear inner disk replaces the red, leaving a ring.
        pixmap.setBlending(Pixmap.Blending.None);
        pixmap.setColor(Color.CLEAR);
        pixmap.fillCircle(SIZE / 2, SIZE / 2, SIZE / 2 - 6);
        texture = new Texture(pixmap);
        pixmap.dispose();
        setSize(SIZE, SIZE);
        // Centred on the touch point, as ActorCustomAngle places the handles while dragging.
        setPosition(x - SIZE / 2f, y - SIZE / 2f);
        setTouchable(Touchable.disabled);
    }

    public void draw(Batch batch) {
        batch.draw(texture, getX(), getY(), getWidth(), getHeight());
    }

    @Override
    public void dispose() {
        texture.dispose();
    }
}
