/*
 * Shows an angle as text that can be turned in place. A Label sits inside a transform-enabled
 * Container, the Group is sized and centred on the label's first text, and rotate turns the
 * wrapper.
 */
package com.dalsatec.laserlevel.libgdx.ui;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Label.LabelStyle;

import java.text.DecimalFormat;

public class ContainerRotatable extends Group {

    public boolean isAccuracyDigit = true;
    private Container wrapper;
    private Label label;
    private DecimalFormat decimalFormat;

    public ContainerRotatable(float angle, LabelStyle labelStyle, DecimalFormat df, boolean isAccuracy) {
        super();
        decimalFormat = df;
        label = new Label(angle + "", labelStyle);
        setWidth(label.getWidth());
        setHeight(label.getHeight());
        setOrigin(label.getWidth() / 2f, label.getHeight() / 2f);
        addActor(label);
        wrapper = new Container(label);
        wrapper.setTransform(true);
        addActor(wrapper);
        isAccuracyDigit = isAccuracy;
    }

    /**
     * With isAccuracyDigit set, the raw float is printed, so 12.5 gives 12.5°; otherwise the
     * DecimalFormat passed in shapes the digits.
     */
    public void setText(float angle) {
        if (isAccuracyDigit) {
            label.setText(angle + "°");
        } else {
            label.setText(decimalFormat.format(angle) + "°");
        }
    }

    public void rotate(float angle) {
        // Maps the angle to 90 minus it: 90 leaves the text upright, while 0 turns it by 90
        // degrees.
        wrapper.setRotation(-angle + 90f);
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);
    }

}
