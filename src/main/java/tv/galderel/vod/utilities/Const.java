package tv.galderel.vod.utilities;

/** Fixed values of the forms. */
public final class Const {

    /** The age choices of sign-up; an entry that is not a number sends no age. */
    public static final String[] AGES = {"-", "18", "25", "35", "45", "55", "65"};
    public static final String[] GENDERS = {"-", "Female", "Male"};

    private Const() {
    }

    /** The border of a form's field groups, in pixels. */
    public static int getBorderWidth() {
        return 2;
    }

    public static float getCornerRadius() {
        return 8f;
    }
}
