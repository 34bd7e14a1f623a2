/*
 * Builds scene2d button and check box styles from atlas regions. Each String overload looks its
 * names up in AssetManager.atlas and hands the regions to the matching TextureRegion overload, so
 * those overloads need AssetManager.load to have set the atlas first. The TextureRegion overloads
 * wrap each region in a new TextureRegionDrawable and fill only the style fields their arguments
 * cover, leaving the rest null. getImageButtonsArray and getCheckBoxStyle build on the same
 * lookup.
 */
package com.dalsatec.laserlevel.libgdx.ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.CheckBox;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton.ImageButtonStyle;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Array;

public class ButtonStyleUtils {
    /**
     * Text style with an up and a pressed image; the label is white normally and turns firebrick
     * while pressed. No checked image is set, so a checked button keeps its up look.
     */
    public static TextButton.TextButtonStyle getTextButtonStyleWithFont(TextureRegion activeButtonDrawable, TextureRegion pressedButtonDrawable, BitmapFont fontButtons) {
        TextButton.TextButtonStyle style = new TextButton.TextButtonStyle();
        style.up = new TextureRegionDrawable(activeButtonDrawable);
        style.fontColor = Color.WHITE;
        style.down = new TextureRegionDrawable(pressedButtonDrawable);
        style.downFontColor = Color.FIREBRICK;
        style.font = fontButtons;
        return style;
    }

    /**
     * Adds a checked image to the two-image case; checkedFontColor stays white, so only pressing
     * turns the text firebrick.
     */
    public static TextButton.TextButtonStyle getTextButtonStyleWithFont(TextureRegion activeButtonDrawable, TextureRegion pressedButtonDrawable, TextureRegion checkedButtonDrawable, BitmapFont fontButtons) {
        TextButton.TextButtonStyle style = new TextButton.TextButtonStyle();
        style.up = new TextureRegionDrawable(activeButtonDrawable);
        style.fontColor = Color.WHITE;
        style.down = new TextureRegionDrawable(pressedButtonDrawable);
        style.checked = new TextureRegionDrawable(checkedButtonDrawable);
        style.checkedFontColor = Color.WHITE;
        style.downFontColor = Color.FIREBRICK;
        style.font = fontButtons;
        return style;
    }

    /**
     * Region names resolve against AssetManager.atlas, and findRegion returns null for a name that
     * is not there.
     */
    public static TextButton.TextButtonStyle getTextButtonStyleWithFont(String buttonIdle, String buttonPressed, BitmapFont fontButtons) {
        TextureRegion textureRegionActive = AssetManager.atlas.findRegion(buttonIdle);
        TextureRegion textureRegionPressed = AssetManager.atlas.findRegion(buttonPressed);
        return getTextButtonStyleWithFont(textureRegionActive, textureRegionPressed, fontButtons);
    }

    public static TextButton.TextButtonStyle getTextButtonStyleWithFont(String buttonIdle, String buttonPressed, String buttonChecked, BitmapFont fontButtons) {
        TextureRegion textureRegionActive = AssetManager.atlas.findRegion(buttonIdle);
        TextureRegion textureRegionPressed = AssetManager.atlas.findRegion(buttonPressed);
        TextureRegion textureRegionChecked = AssetManager.atlas.findRegion(buttonChecked);
        return getTextButtonStyleWithFont(textureRegionActive, textureRegionPressed, textureRegionChecked, fontButtons);
    }

    /**
     * Image style with up, pressed and checked backgrounds; the button's state picks among them,
     * and pressed takes precedence over checked.
     */
    public static ImageButtonStyle getImageButtonStyle(TextureRegion activeButtonDrawable, TextureRegion pressedButtonDrawable, TextureRegion selectedButtonDrawable) {
        ImageButtonStyle style = new ImageButtonStyle();
        style.up = new TextureRegionDrawable(activeButtonDrawable);
        style.down = new TextureRegionDrawable(pressedButtonDrawable);
        style.checked = new TextureRegionDrawable(selectedButtonDrawable);
        return style;
    }

    /**
     * Up image only, so pressed and checked states fall back to it and the button shows no visual
     * state change. AssetManager.load builds all its button styles through this path.
     */
    public static ImageButtonStyle getImageButtonStyle(TextureRegion activeButtonDrawable) {
        ImageButtonStyle style = new ImageButtonStyle();
        style.up = new TextureRegionDrawable(activeButtonDrawable);
        return style;
    }

    /**
     * Up and pressed images; with no checked image, a checked button draws its up image.
     */
    public static ImageButtonStyle getImageButtonStyle(TextureRegion activeButtonDrawable, TextureRegion pressedButtonDrawable) {
        ImageButtonStyle style = new ImageButtonStyle();
        style.up = new TextureRegionDrawable(activeButtonDrawable);
        style.down = new TextureRegionDrawable(pressedButtonDrawable);
        return style;
    }

    public static ImageButtonStyle getImageButtonStyleViaStrings(String buttonIdle) {
        TextureRegion textureRegionActive = AssetManager.atlas.findRegion(buttonIdle);
        return getImageButtonStyle(textureRegionActive);
    }

    public static ImageButtonStyle getImageButtonStyleViaStrings(String buttonIdle, String buttonPressed) {
        TextureRegion textureRegionActive = AssetManager.atlas.findRegion(buttonIdle);
        TextureRegion textureRegionPressed = AssetManager.atlas.findRegion(buttonPressed);
        return getImageButtonStyle(textureRegionActive, textureRegionPressed);
    }

    public static ImageButtonStyle getImageButtonStyleViaStrings(String buttonIdle, String buttonPressed, String buttonSelect) {
        TextureRegion textureRegionActive = AssetManager.atlas.findRegion(buttonIdle);
        TextureRegion textureRegionPressed = AssetManager.atlas.findRegion(buttonPressed);
        TextureRegion textureRegionSelect = AssetManager.atlas.findRegion(buttonSelect);
        return getImageButtonStyle(textureRegionActive, textureRegionPressed, textureRegionSelect);
    }

    /**
     * Looks the three regions up once and builds one style that every created button shares, so a
     * change to one button's style shows on all of them. A count of zero or less returns an empty
     * array; a count of 3 gives three buttons at indices 0 to 2.
     */
    public static Array<ImageButton> getImageButtonsArray(String buttonIdle, String buttonPressed, String buttonSelect, int count) {
        Array<ImageButton> imageButtonArray = new Array<>();
        TextureRegion textureRegionActive = AssetManager.atlas.findRegion(buttonIdle);
        TextureRegion textureRegionPressed = AssetManager.atlas.findRegion(buttonPressed);
        TextureRegion textureRegionSelect = AssetManager.atlas.findRegion(buttonSelect);
        ImageButtonStyle styleItem = getImageButtonStyle(textureRegionActive, textureRegionPressed, textureRegionSelect);

        for (int i = 0; i < count; i++) {
            imageButtonArray.add(new ImageButton(styleItem));
        }

        return imageButtonArray;
    }

    /**
     * The first argument is the region for the unchecked box and the second the region for the
     * checked one, mapped to checkboxOff and checkboxOn. The label font is
     * AssetManager.fontButton, so both the atlas and the fonts must be loaded first.
     */
    public static CheckBox.CheckBoxStyle getCheckBoxStyle(String unchecked, String checked) {
        CheckBox.CheckBoxStyle style = new CheckBox.CheckBoxStyle();
        TextureRegion textureRegionUnchecked = AssetManager.atlas.findRegion(unchecked);
        TextureRegion textureRegionChecked = AssetManager.atlas.findRegion(checked);
        style.font = AssetManager.fontButton;
        style.checkboxOn = new TextureRegionDrawable(textureRegionChecked);
        style.checkboxOff = new TextureRegionDrawable(textureRegionUnchecked);
        return style;
    }
}
