package utils;

import android.text.method.LinkMovementMethod;

/**
 * Link movement for the commentary text: a tapped link opens as LinkMovementMethod's do.
 */
public class TextLinkMovement extends LinkMovementMethod {

    private static TextLinkMovement instance;

    public static TextLinkMovement getInstance() {
        if (instance == null) {
            instance = new TextLinkMovement();
        }
        return instance;
    }
}
