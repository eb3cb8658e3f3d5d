/*
 * Holds fixed colour values as ints, grouped into small immutable holders (Text, Accent, Primary,
 * Background), and hands them out through the single Companion instance, as in
 * ConstraintColor.Companion.getText().getStrong(). Each holder is built once when the class loads,
 * and every getter returns that same instance.
 */
package com.dj.api.component.ui;

/**
 * The component library's shared colour tokens.
 */
public class ConstraintColor {

    /**
     * Companion's constructor is private, so this field is its only instance; its getters just
     * return the static holders below.
     */
    public static final Companion Companion = new Companion();

    /**
     * The holders' constructors are package-private, so code outside this package can read these
     * values but cannot build other sets.
     */
    private static final Text TEXT = new Text(0xFF222222, 0xFF999999);
    /**
     * Accent and Primary are built from the same int value.
     */
    private static final Accent ACCENT = new Accent(0xFFFF5B45);
    private static final Primary PRIMARY = new Primary(0xFFFF5B45);
    private static final Background BACKGROUND = new Background(0xFFFFFFFF, 0xFFF5F5F5);

    public static final class Companion {
        private Companion() {
        }

        public Text getText() {
            return TEXT;
        }

        public Accent getAccent() {
            return ACCENT;
        }

        public Primary getPrimary() {
            return PRIMARY;
        }

        public Background getBackground() {
            return BACKGROUND;
        }
    }

    public static final class Text {
        private final int strong;
        private final int soft;

        Text(int strong, int soft) {
            this.strong = strong;
            this.soft = soft;
        }

        public int getStrong() {
            return strong;
        }

        public int getSoft() {
            return soft;
        }
    }

    public static final class Accent {
        private final int color;

        Accent(int color) {
            this.color = color;
        }

        public int getColor() {
            return color;
        }
    }

    public static final class Primary {
        private final int color;

        Primary(int color) {
            this.color = color;
        }

        public int getColor() {
            return color;
        }
    }

    public static final class Background {
        private final int color;
        private final int soft;

        Background(int color, int soft) {
            this.color = color;
            this.soft = soft;
        }

        public int getColor() {
            return color;
        }

        public int getSoft() {
            return soft;
        }
    }
}
