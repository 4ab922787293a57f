package paladin.com.mantra.data.models.network;

import df.c_2;

/**
 * height and width are ints that read 0 when unset.
 */
public class Photo {
    @c_2("height")
    private int height;
    @c_2("width")
    private int width;
    @c_2("photo_reference")
    private String photoReference;
}
