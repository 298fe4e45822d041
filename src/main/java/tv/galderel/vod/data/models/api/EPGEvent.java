/*
 * A guide event: its id and the program asset it shows.
 */
package tv.galderel.vod.data.models.api;

import java.io.Serializable;

public class EPGEvent implements Serializable {
    public Integer id;
    public Asset program;
}
