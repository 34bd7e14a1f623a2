/*
 * A scene2d group that shows a numeric angle as text which can be turned independently of the
 * group. setText formats the value with the supplied DecimalFormat and adds a degree sign, and
 * rotate turns a transforming Container that holds the label.
 */
package com.dalsatec.anglemeter.anglemeterview;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Label;

import java.text.DecimalFormat;

public class RotatableActor extends Group {
    private Container<Label> wrapper;
    private Label label;
    private DecimalFormat decimalFormat;

    public RotatableActor(Label.LabelStyle labelStyle, DecimalFormat decimalFormat) {

        this.decimalFormat = decimalFormat;

        label = new Label("", labelStyle);
        setWidth(label.getWidth());
        setHeight(label.getHeight());
        // Origin at the centre of the label's initial size, which is measured with empty text.
        setOrigin(label.getWidth()/2f, label.getHeight()/2f);
        addActor(label);

        wrapper = new Container<>(label);
        // Without transform the Container would not apply its rotation when drawing the label.
        wrapper.setTransform(true);
        addActor(wrapper);
    }

    public void setText(float angle) {

        label.setText(decimalFormat.format(angle) + "°");
    }

    public void setDecimalFormat(DecimalFormat decimalFormat) {
        this.decimalFormat = decimalFormat;
    }

    public void setLabelStyleFont(BitmapFont font) {
        label.setStyle(new Label.LabelStyle(font, Color.WHITE));
    }

    public void rotate(float rotation) {
        // Mirrors the given rotation and offsets it by 90 degrees, e.g. rotate(30) sets the
        // wrapper to 60 degrees.
        wrapper.setRotation(-rotation+90);
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);

    }
}
